/*
 * Requests a Wi-Fi network with internet capability from ConnectivityManager and waits briefly for
 * a callback to report it. bindToWifi stores the manager, the wifiOnly flag and the callback on
 * the instance, and the callback reaches them through the static accessors. unregisterWifiCallback
 * later releases that request. Only bindToWifi is synchronized, so the other methods can run while
 * it waits.
 */
package app.backup.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import app.log.BackupLog;

public class WifiNetworkBinder {
    private static final String TAG = "NetworkUtil";

    /**
     * Reset to null by bindToWifi and set through setNetwork; bindToWifi polls it to end its wait
     * early.
     */
    public Network network;

    public boolean wifiOnly;

    public ConnectivityManager connectivityManager;

    public ConnectivityManager.NetworkCallback networkCallback;

    // Static accessors used by the network callback
    public static Network setNetwork(WifiNetworkBinder binder, Network network) {
        binder.network = network;
        return network;
    }

    public static boolean isWifiOnly(WifiNetworkBinder binder) {
        return binder.wifiOnly;
    }

    public static ConnectivityManager getConnectivityManager(WifiNetworkBinder binder) {
        return binder.connectivityManager;
    }

    /**
     * Each call returns a new callback bound to this instance, so bindToWifi registers a fresh one
     * every time.
     */
    public final ConnectivityManager.NetworkCallback createNetworkCallback() {
        return new NetworkAvailableCallback(this);
    }

    /**
     * Only logs if no callback registered by bindToWifi is currently outstanding.
     */
    public void unregisterWifiCallback() {
        // Clearing networkCallback after unregistering sends a second call to the log branch
        // instead of unregistering the same callback twice.
        if (connectivityManager != null && networkCallback != null) {
            BackupLog.logInfo(TAG, "unRegWifiCallback(), unregisterNetworkCallback now..");
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        } else {
            BackupLog.logError(TAG, "connectivityManager or networkCallback is null.");
        }
    }

    public synchronized void bindToWifi(Context context, boolean ifWifiOnly) {
        if (context == null) {
            BackupLog.logError(TAG, "bindNetWorkToWifi: context is null");
            return;
        }
        network = null;
        wifiOnly = ifWifiOnly;
        connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            BackupLog.logError(TAG, "connectivityManager is null");
            return;
        }

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest request = builder.build();
        // A callback left by an earlier bindToWifi is unregistered before the new request, so at
        // most one request from this instance stays active.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        networkCallback = createNetworkCallback();
        connectivityManager.requestNetwork(request, networkCallback);
        // Waits at most 5 × 250 ms = 1.25 s for network to become non-null. reTry drops before
        // each sleep, so an interrupt still uses up a try instead of looping forever.
        int reTry = 5;
        while (reTry > 0 && network == null) {
            try {
                BackupLog.logInfo(TAG, "reTry... = " + reTry);
                reTry--;
                Thread.sleep(250);
            } catch (InterruptedException e) {
                BackupLog.logErrorWithCause(TAG, "InterruptedExceptioin:", e);
            }
        }

        // The outcome is judged by the network bound to the whole process, not by the network
        // field. If the wait timed out, the method still only logs and returns normally, so
        // callers get no failure signal.
        Network currentNet = connectivityManager.getBoundNetworkForProcess();
        int currentType;
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(currentNet);
        if (networkInfo == null) {
            // type reported when no network info is available
            currentType = 8;
        } else {
            currentType = networkInfo.getType();
            if (ConnectivityManager.TYPE_WIFI == currentType) {
                BackupLog.logInfo(TAG, "Bind OK! wifi is connected = " + networkInfo.isConnected());
            }
        }
        if (ConnectivityManager.TYPE_WIFI != currentType) {
            BackupLog.logError(TAG, "Careful! wifi not ok, other net is connected, like Mobile, VPN and soon. type = " + currentType);
        }
    }

}
