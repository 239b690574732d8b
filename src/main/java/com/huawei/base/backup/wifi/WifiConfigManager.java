package com.huawei.base.backup.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Reads and adds the phone's configured Wi-Fi networks through the Wi-Fi manager.
 */
public class WifiConfigManager {
    private final WifiManager wifiManager;

    private boolean enabledHere = false;

    /** How a network is secured. */
    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_WPAEPA
    }

    public WifiConfigManager(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Switches Wi-Fi on when it is off. Returns whether it is on.
     */
    public boolean enable() {
        if (wifiManager == null) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            enabledHere = wifiManager.setWifiEnabled(true);
        }
        return wifiManager.isWifiEnabled();
    }

    /**
     * Switches Wi-Fi off again if enable() switched it on.
     */
    public void close() {
        if (wifiManager != null && enabledHere) {
            wifiManager.setWifiEnabled(false);
            enabledHere = false;
        }
    }

    public List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager == null ? null : wifiManager.getConfiguredNetworks();
    }

    public boolean addNetwork(WifiConfiguration config) {
        return wifiManager != null && wifiManager.addNetwork(config) != -1;
    }

    /**
     * Makes a network configuration; ssid and password are as stored, quotes included. Returns
     * null when a secured network has no password.
     */
    public static WifiConfiguration buildConfiguration(String ssid, String password, WifiCipherType type,
            boolean hiddenSsid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.hiddenSSID = hiddenSsid;
        switch (type) {
            case WIFICIPHER_WEP:
                if (password == null) {
                    return null;
                }
                config.wepKeys[0] = password;
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case WIFICIPHER_WPA:
                if (password == null) {
                    return null;
                }
                config.preSharedKey = password;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            case WIFICIPHER_WPAEPA:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                break;
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }
}
