/*
 * When the requested network becomes available, it is recorded on the WifiNetworkBinder and made
 * the network the whole process uses. From M on the binding goes through the binder's
 * ConnectivityManager; below M the older static setProcessDefaultNetwork is used. When the binder
 * reports isWifiOnly, the callback unregisters itself, so it fires once. Otherwise it stays
 * registered and each later availability rebinds the process.
 */
package app.backup.storage;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import app.log.BackupLog;

public class NetworkAvailableCallback extends ConnectivityManager.NetworkCallback {
    public final WifiNetworkBinder networkUtil;
    public NetworkAvailableCallback(WifiNetworkBinder util) {
        networkUtil = util;
    }
    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        BackupLog.logInfo("NetworkUtil", "onAvailable, network = " + network.toString());

        // The network is stored before binding, so the binder already holds it when the process
        // switches over.
        WifiNetworkBinder.setNetwork(networkUtil,network);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BackupLog.logInfo("NetworkUtil", "Version >=23, bindProcessToNetwork ing ...");
            WifiNetworkBinder.getConnectivityManager(networkUtil).bindProcessToNetwork(network);
        } else {
            BackupLog.logInfo("NetworkUtil", "Version <23, setProcessDefaultNetwork ing ...");
            ConnectivityManager.setProcessDefaultNetwork(network);
        }

        if(WifiNetworkBinder.isWifiOnly(networkUtil)){
            BackupLog.logInfo("NetworkUtil", "It need unregistere now. Do unRegCallBack() now!");
            WifiNetworkBinder.getConnectivityManager(networkUtil).unregisterNetworkCallback(NetworkAvailableCallback.this);
        }else{
            BackupLog.logInfo("NetworkUtil", "It need not unregistere now. Wait to call unRegWifiCallback().");
        }

    }
}
