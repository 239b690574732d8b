/*
 * Defines a Binder interface with one call that sends a caller package, an apply flag, a package
 * name, a pid count, a duration and a tag to a remote service and gets back a boolean.
 * Stub.asInterface turns an IBinder into this interface. Proxy packs the arguments into a Parcel,
 * makes the call, and reads back an exception marker and then the result.
 */
package com.huawei.android.powerkit.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPowerKitApi extends IInterface {

    boolean applyForResourceUse(String callerPackage, boolean isApply, String packageName, int pidCount,
            long duration, String tag) throws RemoteException;

    public static abstract class Stub extends Binder implements IPowerKitApi {
        public static IPowerKitApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The same descriptor string is written as the interface token on every proxied call,
            // so the two must stay identical.
            IInterface localInterface = binder.queryLocalInterface("com.huawei.android.powerkit.adapter.IPowerKitApi");
            // No local object, or one of another type, means the binder lives in another process,
            // so calls go through a Proxy.
            if (localInterface == null || !(localInterface instanceof IPowerKitApi)) {
                return new Proxy(binder);
            }
            return (IPowerKitApi) localInterface;
        }

        private static class Proxy implements IPowerKitApi {
            public IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean applyForResourceUse(String callerPackage, boolean isApply, String packageName,
                    int pidCount, long duration, String tag) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.android.powerkit.adapter.IPowerKitApi");
                    data.writeString(callerPackage);
                    // The flag travels as 1 or 0, and the write order is the order the receiving
                    // side reads the fields.
                    data.writeInt(isApply ? 1 : 0);
                    data.writeString(packageName);
                    data.writeInt(pidCount);
                    data.writeLong(duration);
                    data.writeString(tag);
                    // Flags 0 make this a blocking two-way call, and reply holds the answer when
                    // it returns.
                    this.remote.transact(9, data, reply, 0);
                    // readException rethrows any exception the remote side wrote, so it must come
                    // before the result is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
