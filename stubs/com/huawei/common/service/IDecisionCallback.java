/*
 * Stand-in for the system decision service's result callback interface. Only in-process binders
 * are supported.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IDecisionCallback extends IInterface {
    void onResult(Map result) throws RemoteException;

    /**
     * Base of a local implementation.
     */
    abstract class Stub extends Binder implements IDecisionCallback {
        private static final String DESCRIPTOR = "com.huawei.common.service.IDecisionCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
