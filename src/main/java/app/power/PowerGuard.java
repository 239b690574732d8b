/*
 * Holds one process-wide PowerClient built from a Context and passes usage checks to it.
 * getInstance creates the instance on the first call under a class lock. checkUsage adds the
 * stored context and a true flag to the caller's arguments and lets RemoteException propagate.
 */
package app.power;

import android.content.Context;
import android.os.RemoteException;

import app.power.client.PowerClient;

public class PowerGuard {

    public static PowerGuard instance;

    public PowerClient engine;
    public Context context;

    public PowerGuard(Context context, ServiceListener serviceListener) {
        this.engine = null;
        this.context = context;
        this.engine = new PowerClient(context, serviceListener);
    }

    /**
     * Later calls return the first instance, and the context and listener they pass are ignored.
     */
    public static PowerGuard getInstance(final Context context, final ServiceListener serviceListener) {
        synchronized(PowerGuard.class){
            if (null == instance) {
                instance = new PowerGuard(context, serviceListener);
            }
            return instance;
        }
    }

    public boolean checkUsage(String packageName, int pidCount, long duration, String tag) throws RemoteException {
        return this.engine.checkUsage(this.context, true, packageName, pidCount, duration, tag);
    }
}
