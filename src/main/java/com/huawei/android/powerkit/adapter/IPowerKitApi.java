package com.huawei.android.powerkit.adapter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface; the descriptor string in asInterface and the proxy must match the one the
 * service uses.
 */
public interface IPowerKitApi extends IInterface {

    boolean applyForResourceUse(String string, boolean z, String string2, int i, long j, String string3) throws RemoteException;

    public static abstract class Stub extends Binder implements IPowerKitApi {
        public static IPowerKitApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result means the service is in this process, so calls skip the proxy and
            // parceling.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.huawei.android.powerkit.adapter.IPowerKitApi");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IPowerKitApi)) {
                return new Proxy(binder);
            }
            return (IPowerKitApi) queryLocalInterface;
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
            public boolean applyForResourceUse(String string, boolean z, String string2, int i, long j, String string3) throws RemoteException {
                boolean z2 = false;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // Arguments are written in declaration order and read back in the same order,
                    // so reordering breaks the call. The boolean travels as 1 or 0.
                    obtain.writeInterfaceToken("com.huawei.android.powerkit.adapter.IPowerKitApi");
                    obtain.writeString(string);
                    obtain.writeInt(z ? 1 : 0);
                    obtain.writeString(string2);
                    obtain.writeInt(i);
                    obtain.writeLong(j);
                    obtain.writeString(string3);
                    // Transaction code 9 must equal the code the receiving stub dispatches on.
                    this.remote.transact(9, obtain, obtain2, 0);
                    // Rethrows any exception the remote side reported, before the result is read.
                    obtain2.readException();
                    if (obtain2.readInt() != 0) {
                        z2 = true;
                    }
                    boolean z3 = z2;
                    return z3;
                } finally {
                    // Runs even when transact or readException throws, so both pooled parcels are
                    // always returned.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
