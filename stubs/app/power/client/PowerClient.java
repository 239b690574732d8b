/*
 * Stand-in for the client of the system power kit, which keeps an app alive while it works. This
 * host has no power management that stops apps: the client is connected from the start and every
 * request for resource use is granted.
 */
package app.power.client;

import android.content.Context;
import android.os.RemoteException;

import app.power.ServiceListener;

public class PowerClient {
    public PowerClient(Context context, ServiceListener serviceListener) {
        if (serviceListener != null) {
            serviceListener.onServiceConnected();
        }
    }

    /**
     * Asks to use resources for the given time; granted on this host.
     */
    public boolean checkUsage(Context context, boolean isApply, String packageName, int pidCount,
            long duration, String tag) throws RemoteException {
        return true;
    }
}
