/*
 * Defines a one-method Binder callback that carries a single int result code from one process to
 * another. A caller holding a raw IBinder goes through Stub.asInterface: an object in the same
 * process is returned directly, while a remote one is wrapped in Proxy. Proxy.callback writes the
 * interface token and the int into a Parcel and sends it one-way. On the receiving side,
 * Stub.onTransact checks the token and passes the int to the subclass's callback.
 */
package com.huawei.android.backup.backupRemoteService;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 定义远程结果回调接口
 *
 */
public interface IRemoteClientCallback extends IInterface {
    /**
     * 回调接口
     *
     * @param retCode 参数可以是和远程交互API相对应的errorCode或者其他
     * @throws RemoteException 异常
     */
    void callback(int retCode) throws RemoteException;

    /**
     * 本接口的抽象类,在子类具体实现callback方法
     *
     */
    abstract class Stub extends Binder implements IRemoteClientCallback {
        /**
         * Token written by Proxy and checked by onTransact; both sides must use the same string or
         * enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.huawei.android.backup.backupRemoteService.IRemoteClientCallback";

        /**
         * Transaction code shared by Proxy and onTransact; it is the first user code, so it never
         * clashes with INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_callback = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * <br>Class constructor</br>
         *
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when the caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.huawei.android.backup.backupRemoteService.IRemoteClientCallback interface,
         * generating a proxy if needed.
         *
         * @param obj 参数
         * @return obj 如果obj对象为null,返回null,或者先查询本地是否存在需要的结构,如果没有,再返回代理类,
         *         有的话直接返回obj
         */
        public static IRemoteClientCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the Binder lives in this process, so calls can skip
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IRemoteClientCallback)) {
                return (IRemoteClientCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard descriptor query, which lets the other side learn which
                    // interface this Binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callback:
                    // Throws SecurityException if the Parcel was not written with the matching
                    // interface token.
                    data.enforceInterface(DESCRIPTOR);
                    this.callback(data.readInt());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteClientCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void callback(int retCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(retCode);
                    // FLAG_ONEWAY makes the call return without waiting for the remote side, so no
                    // reply Parcel is passed and remote exceptions are not reported back.
                    remote.transact(Stub.TRANSACTION_callback, data, null, Binder.FLAG_ONEWAY);
                } finally {
                    // Returns the Parcel to the pool even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
