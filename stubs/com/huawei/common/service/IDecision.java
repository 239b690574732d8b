/*
 * Stand-in for the system decision service's interface (the service itself is not on this host;
 * binding to it fails, and the app goes on without it). Only in-process binders are supported.
 */
package com.huawei.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IDecision extends IInterface {
    void executeEvent(Map params, IDecisionCallback callback) throws RemoteException;

    /**
     * Base of a local implementation.
     */
    abstract class Stub extends Binder implements IDecision {
        private static final String DESCRIPTOR = "com.huawei.common.service.IDecision";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDecision asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDecision ? (IDecision) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
