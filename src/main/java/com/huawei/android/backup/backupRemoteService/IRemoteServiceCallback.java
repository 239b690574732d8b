/*
 * Defines a Binder callback that carries three ints, a string, an optional Bundle and an optional
 * IRemoteClientCallback to another process. Stub.asInterface returns a local implementation
 * directly, or else wraps the IBinder in Proxy. Proxy.callback writes the fields into a Parcel in
 * a fixed order and sends them one-way. Stub.onTransact reads them back in that same order and
 * passes them to the subclass's callback. The nested IRemoteClientCallback lets the receiver send
 * an int result back to the sender.
 */
package com.huawei.android.backup.backupRemoteService;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 定义服务远程接口,异步回调的方式返回调用结果
 *
 */
public interface IRemoteServiceCallback extends IInterface {
    /**
     * 具体的回调方法
     *
     * @param position 进度
     * @param totalCount 总数
     * @param transNo 交易号
     * @param shellID shellID
     * @param jsonBundle jsonBundle
     * @param callback callback
     * @throws RemoteException RemoteException
     */
    void callback(int position, int totalCount, int transNo, String shellID, Bundle jsonBundle,
                  IRemoteClientCallback callback) throws RemoteException;

    /**
     * 本接口的抽象类,在子类具体实现callback方法
     *
     */
    abstract class Stub extends Binder implements IRemoteServiceCallback {
        /**
         * Interface token; Proxy writes it and onTransact enforces it, so both must use this exact
         * string.
         */
        private static final String DESCRIPTOR = "com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback";

        /**
         * First user transaction code; it must match on both sides because Proxy sends it and
         * onTransact dispatches on it.
         */
        static final int TRANSACTION_callback = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * <br>Class constructor</br>
         *
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback
         * interface, generating a proxy if needed.
         *
         * @param obj 参数
         * @return obj 如果obj对象为null,返回null,或者先查询本地是否存在需要的结构,如果没有,再返回代理类,
         *         有的话直接返回obj
         */
        public static IRemoteServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the object itself when the Binder belongs to this process, which avoids
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IRemoteServiceCallback)) {
                return (IRemoteServiceCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Fields are read in the order Proxy writes them (int, int, int, string, Bundle
                // flag, Bundle, binder). Changing the order on one side only would shift every
                // value that follows.
                case TRANSACTION_callback:
                    data.enforceInterface(DESCRIPTOR);
                    int srcCount = data.readInt();
                    int totalProcCnt = data.readInt();
                    int retCode = data.readInt();
                    String datatype = data.readString();
                    Bundle bundle;
                    // A flag int of 0 means the sender had no Bundle; any other value means a
                    // Bundle follows and is read with Bundle.CREATOR.
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    IRemoteClientCallback clientCallback =
                            IRemoteClientCallback.Stub.asInterface(data.readStrongBinder());
                    this.callback(srcCount, totalProcCnt, retCode, datatype, bundle, clientCallback);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteServiceCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void callback(int position, int totalCount, int transNo, String shellID, Bundle jsonBundle,
                                 IRemoteClientCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(position);
                    data.writeInt(totalCount);
                    data.writeInt(transNo);
                    data.writeString(shellID);
                    // Writes 1 followed by the Bundle, or just 0 when it is null, matching the
                    // flag test in onTransact.
                    if (((jsonBundle != null))) {
                        data.writeInt(1);
                        jsonBundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which the receiving side turns
                    // back into null.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // One-way call: it returns at once, with no reply Parcel and no remote
                    // exception passed back.
                    remote.transact(Stub.TRANSACTION_callback, data, null, Binder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
