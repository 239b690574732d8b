/*
 * Backs up and restores the device's saved Wi-Fi networks as rows of a "wifiConfig" table. On
 * backup, rows from WifiConfigProvider are first enriched with static IP, proxy and hidden-SSID
 * values read from the live WifiConfiguration list, matched by SSID (including rows whose SSID
 * carries the "ENCODED_" hex form). They are then inserted one by one between params.begin() and
 * params.end(), with a progress message per row. On restore, each row whose SSID is not already
 * configured locally becomes a WifiConfiguration, gets static IP and proxy settings if present,
 * and is added through WifiConfigManager. Below API level 21 public platform fields are used; from
 * 21 on, the same settings are reached by reflection.
 */
package com.huawei.KoBackup.service.logic.wificonfig;

import android.content.ContentValues;
import android.content.Context;
import android.net.LinkAddress;
import android.net.ProxyProperties;
import android.net.RouteInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.IpAssignment;
import android.net.wifi.WifiConfiguration.ProxySettings;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.KoBackup.service.storage.BackupParams;
import com.huawei.KoBackup.service.logic.BaseBackupModule;
import com.huawei.KoBackup.service.logic.wificonfig.WifiConfigManager.WifiCipherType;
import com.huawei.KoBackup.service.utils.BackupConstant;
import com.huawei.KoBackup.service.utils.LogUtil;
import com.huawei.KoBackup.service.utils.ServiceUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BackupWifiConfigImp extends BaseBackupModule {

    private static final String TAG = "BackupWifiConfigImp";

    /**
     * API-level threshold: versionSdk below it (for example 19) selects direct field access on
     * WifiConfiguration, while 21 or higher selects the reflection paths in every static IP and
     * proxy helper.
     */
    private static final int ANDROID_LOLLIPOP = 21;

    /**
     * Number of provider rows, set by onBackup and used as the denominator of every progress
     * message sent by writeValues.
     */
    private int backupTotal = 0;

    /**
     * Progress numerator, pre-incremented before each message, so the first row inserted reports 1
     * of backupTotal; rows skipped as illegal never bump it, so it can end below backupTotal.
     */
    private int backupCount = 0;

    /**
     * Count of rows whose insert returned 1; onBackup uses it to choose between recording module
     * info and rolling back.
     */
    private int backupSucess = 0;

    @Override
    protected int onBackup(Context context, BackupParams params,
            Handler.Callback progressCallback, Object target) {
        // get configured wifi info
        WifiConfigProvider provider = new WifiConfigProvider();
        // Stays 2 and is returned unchanged when the provider yields null, params is null, or
        // there are no rows.
        int result = 2;
        int handleResult = result;
        ContentValues[] wifiConfigs = provider.getWifiConfigs();
        if (null == wifiConfigs || null == params) {
            LogUtil.e(TAG, "getWiFiPasswords fail!");
            return result;
        }
        // static ip and proxy settings
        getWifiConfigDetails(context, wifiConfigs);
        // getWifiConfigDetails has already run at this point, so rows may carry IP, proxy and
        // hiddenSSID keys, and ENCODED_ SSIDs that matched a live network now hold the plain SSID.
        if (0 != wifiConfigs.length) {
            // get total value
            backupTotal = wifiConfigs.length;
            int backupResult = writeValues(params, progressCallback,
                    target, wifiConfigs);

            // A single successful insert is enough for the module to count: with 5 rows and 4
            // inserted, recordTotal becomes 4. With none, the writes from writeValues are rolled
            // back and its last insert result is passed on.
            if (backupSucess > 0) {
                handleResult = 1;
                backupFileModuleInfo.recordTotal = backupSucess ;
                backupFileModuleInfo.sdkSupport = 8;
                backupFileModuleInfo.tables = "wifiConfig";
            } else {
                handleResult = backupResult;
                params.rollback();
            }
            // The chosen handler code is converted by storeHandlerMsgToObjectMsg before it is
            // returned, whether the branch above succeeded or rolled back.
            result = storeHandlerMsgToObjectMsg(handleResult);
        }

        return result;
    }

    @Override
    protected int onRestore(Context context, BackupParams params, Handler.Callback callback, Object target) {
        if (null == params) {
            return 5;
        }
        int restoreSum;
        // Reads every row of the "wifiConfig" table; no selection or ordering is applied.
        ContentValues[] contentValues = params.query("wifiConfig", null, null, null, null);
        if (contentValues == null || contentValues.length < 1) {
            restoreSum = 5;
            return restoreSum;
        }
        // get the local wifi configurations;
        WifiConfigManager localWifiConfigManager = new WifiConfigManager(context);
        // If the local manager cannot be opened, 5 is returned before any row is examined.
        if (false == localWifiConfigManager.open()) {
            restoreSum = 5;
            return restoreSum;
        }

        // Names are built by ServiceUtils.encodeName(SSID + ";") over the currently configured
        // networks; restoreWifiConfig checks the backup rows' "ssid" key against this set to skip
        // networks already present.
        HashSet<String> localConfigNames = getLocalWifiConfigs(context,localWifiConfigManager);

        restoreSum = restoreWifiConfig(localWifiConfigManager, contentValues, localConfigNames, callback, target);

        // Closed only after every row has been processed, because restoreWifiConfig adds networks
        // through this same open manager.
        localWifiConfigManager.close();

        return restoreSum;
    }

    @Override
    protected Bundle onBackupModulesDataItemTotal(Context context,boolean isModulesDataItemSizeTotal) {

        // The count comes from WifiConfigProvider; a negative count yields a null bundle, while
        // zero still yields a bundle holding 0 under "wifiConfig".
        int count = getBackupItemCount(context);
        Bundle bundle = null;
        if (count >= 0) {
            bundle = new Bundle();
            bundle.putInt("wifiConfig", count);
        }
        return bundle;
    }

    @Override
    protected Bundle onBackupModulesDataItemTotal(Context context, Long totalSize, int countHint) {

        // Same provider count as the other overload, but reported under "ModuleCount", with the
        // caller's totalSize passed through as "ModuleSize".
        int count = getBackupItemCount(context);
        Bundle bundle = null;
        if (count >= 0) {
            bundle = new Bundle();
            bundle.putInt("ModuleCount", count);
            bundle.putLong("ModuleSize", totalSize);
        }
        return bundle;
    }

    private int getBackupItemCount(Context context) {
        WifiConfigProvider provider = new WifiConfigProvider();
        return provider.getCount();
    }

    private int writeValues(BackupParams params, Handler.Callback progressCallback,
            Object target, ContentValues[] wifiConfigs) {
        // Holds the last insert result; starting at 2 means a run where every row is skipped
        // returns 2.
        int backupResult = 2;
        // Paired with params.end() on both the normal and the exception exit, so the transaction
        // is always closed before returning.
        params.begin();

        // isAbort() is checked before each row, so an abort stops the loop early but still reaches
        // params.end().
        for (int i = 0; i < wifiConfigs.length && !isAbort(); i++) {
            // Rows with a null SSID, an unresolved ENCODED_ SSID or a null hiddenSSID are skipped
            // without a progress message.
            if (isContentValuesIllegal(wifiConfigs[i])) {
                continue;
            }
            try {
                backupResult = params.insert("wifiConfig",
                        wifiConfigs[i]);
                // Both branches send progress; a successful insert reports
                // storeHandlerMsgToObjectMsg(0), while a failed one reports the converted insert
                // result.
                if (backupResult == 1) {
                    sendMsg(storeHandlerMsgToObjectMsg(0),
                            ++backupCount, backupTotal, progressCallback, target);
                    backupSucess++;
                } else {
                    sendMsg(storeHandlerMsgToObjectMsg(backupResult), ++backupCount,
                            backupTotal, progressCallback, target);
                }
            } catch (Exception e) {
                // Any exception ends the transaction and returns 2 at once, while backupSucess
                // keeps earlier successes, so onBackup can still treat the module as backed up.
                LogUtil.e(TAG, "Backup wifi config failed ");
                params.end();
                return 2;
            }
        }

        params.end();

        // Mirrors onBackup's rule: any success returns 1, otherwise the last insert result is
        // returned.
        if (backupSucess > 0) {
            return 1;
        } else {
            return backupResult;
        }
    }

    /**
     * Restore the wifi config to Wlan Configure Table
     *
     * @return state value
     */
    private int restoreWifiConfig(WifiConfigManager localWifiConfigManager,
            ContentValues[] contentValues, HashSet localConfigs,
            Handler.Callback progressCallback, Object target) {

        int configCount = contentValues.length;
        // Only the "ssid" key is used to decide whether a backed-up network already exists
        // locally.
        String[] configCmpKeys = new String[] { "ssid" };

        for (int i = 0; i < configCount; i++) {
            // Networks already present are reported with code 3 as progress i+1 of configCount and
            // are not added again.
            if (containsKeys(contentValues[i], configCmpKeys, localConfigs)) {
                sendMsg(3, i + 1, configCount,
                        progressCallback, target);
                continue;
            }

            String ssid = contentValues[i].getAsString("ssid");
            String kmgmt = contentValues[i]
                    .getAsString("key_mgmt");
            // WEP key
            String wepKey = contentValues[i].getAsString("wep_key0");
            // WPA key
            String wpaKey = contentValues[i].getAsString("psk");
            String staticIp = contentValues[i].getAsString("IPAddress");
            String hostName = contentValues[i].getAsString("Host");
            boolean hiddenSSID = false;
            // Checked after the fields are read, so the SSID can appear in the log; skipped rows
            // send no progress message.
            if (isContentValuesIllegal(contentValues[i])) {
                LogUtil.e(TAG, "backup data is illegal, ssid : " + ssid);
                continue;
            }
            // getHiddenSSID stores "true" or "false"; Boolean.valueOf returns true only for "true"
            // (any case), and an absent key leaves false.
            if (contentValues[i].containsKey("hiddenSSID")) {
                hiddenSSID = Boolean.valueOf(contentValues[i]
                        .getAsString("hiddenSSID"));
            }
            /**
             * Judge the category of security key
             */
            String password = null;

            // key_mgmt "NONE" with wep_key0 gives WEP and with no WEP key gives open. Any other
            // key_mgmt, including null, gives WPA when psk is present, otherwise open. Example:
            // "WPA_PSK" with a psk yields WPA using the psk as password.
            WifiCipherType type = WifiCipherType.WIFICIPHER_NOPASS;
            if ("NONE".equals(kmgmt)) {
                if (null != wepKey) {
                    type = WifiCipherType.WIFICIPHER_WEP;
                    password = wepKey;
                } else {
                    type = WifiCipherType.WIFICIPHER_NOPASS;
                    password = null;
                }
            } else {
                if (null != wpaKey) {
                    type = WifiCipherType.WIFICIPHER_WPA;
                    password = wpaKey;
                } else {
                    // default value
                    type = WifiCipherType.WIFICIPHER_NOPASS;
                    password = null;
                }
            }

            try {
                WifiConfiguration configuration = WifiConfigManager
                        .createWifiConfiguration(ssid, password, type, hiddenSSID);
                // A null configuration is reported with code 5 and the row is skipped.
                if (configuration == null) {
                    sendMsg(5, i + 1, configCount,
                            progressCallback, target);
                    continue;
                }

                // set static IP
                if (null != staticIp) {
                    String dns1 = contentValues[i].getAsString("DNS1");
                    String dns2 = contentValues[i].getAsString("DNS2");
                    String gateway = contentValues[i].getAsString("GateWay");
                    // A missing prefix length makes Integer.valueOf throw NumberFormatException,
                    // which the catch below logs, so the network is not added and no progress is
                    // sent.
                    int networkPrefixLength = Integer.valueOf(contentValues[i]
                            .getAsString("NetworkPrefixLength"));
                    setStaticIpConfig(configuration, dns1, dns2, gateway, networkPrefixLength,
                            staticIp);
                }

                // set static proxy
                if (null != hostName) {
                    // Port was stored as a string by getStaticProxySettings and is parsed back
                    // here; a non-numeric value ends this row through the catch below.
                    int port = Integer.valueOf(contentValues[i]
                            .getAsString("Port"));
                    String exclusioList = contentValues[i]
                            .getAsString("ExclusionList");
                    setStaticProxySettings(hostName, configuration, port, exclusioList);
                }

                // The result of addNetwork decides between progress code 3 and code 5 for this
                // row.
                if (localWifiConfigManager.addNetwork(configuration)) {
                    sendMsg(3, i + 1, configCount,
                            progressCallback, target);
                } else {
                    LogUtil.e(TAG, "restroe WiFi configuration failed! SSID : " + ssid);
                    sendMsg(5, i + 1, configCount,
                            progressCallback, target);
                }
            } catch (Exception e) {
                // Reflection or parsing failures are logged per row and the loop continues with
                // the next network.
                LogUtil.e(TAG, "restoreWifiConfig Exception");
            }
        }

        // Returns 3 whatever the per-row outcomes were; individual results reach the caller only
        // through progress messages.
        return 3;
    }

    /**
     * A row is legal only if its SSID is non-null and not still in ENCODED_ form, and any
     * hiddenSSID key present holds a non-null value. Example: an ENCODED_ SSID that
     * getContextValuesIndex could not match stays illegal.
     */
    private boolean isContentValuesIllegal(ContentValues values) {
        boolean isIllegal = false;

        String ssid = values.getAsString("ssid");
        if (null == ssid
                || ssid.startsWith("ENCODED_")) {
            isIllegal = true;
        }
        if (values.containsKey("hiddenSSID")
                && null == values.getAsString("hiddenSSID")) {
            isIllegal = true;
        }

        return isIllegal;
    }

    private void setStaticProxySettings(String hostName, WifiConfiguration configuration, int port, String exclusioList)
            throws Exception {
        // Below level 21 the public proxySettings field and linkProperties are set directly;
        // exceptions from either branch propagate to restoreWifiConfig's catch.
        if (BackupConstant.LocalPhoneInfo.versionSdk < ANDROID_LOLLIPOP) {
            configuration.proxySettings = ProxySettings.STATIC;
            ProxyProperties proxyProperties = new ProxyProperties(hostName, port, exclusioList);
            configuration.linkProperties.setHttpProxy(proxyProperties);
        } else {
            // hidden API on L and later, reached through reflection
            Class<?> ProxySettings = Class.forName("android.net.IpConfiguration$ProxySettings");
            Method getProxySettings = WifiConfiguration.class
                    .getDeclaredMethod("getProxySettings");
            Method setProxySettings = WifiConfiguration.class.getDeclaredMethod(
                    "setProxySettings", ProxySettings);
            Object proxySettingObj = getProxySettings.invoke(configuration);
            setProxySettings.invoke(configuration,
                    proxySettingObj.getClass().getDeclaredField("STATIC").get(proxySettingObj));
            // A ProxyInfo(host, port, exclusionList) is built through its declared constructor and
            // set as the configuration's HTTP proxy.
            Class<?> ProxyInfo = Class.forName("android.net.ProxyInfo");
            Constructor<?> constructor = ProxyInfo.getDeclaredConstructor(String.class, int.class, String.class);
            Object ProxyInfoObj = constructor.newInstance(hostName, port,exclusioList);
            Method setHttpProxy = WifiConfiguration.class.getDeclaredMethod("setHttpProxy", ProxyInfo);
            setHttpProxy.invoke(configuration, ProxyInfoObj);
        }
    }

    private void setStaticIpConfig(WifiConfiguration config, String dns1, String dns2,
            String gateway, int networkPrefixLength, String staticIp)
            throws Exception {
        // dns1 is added before dns2, and the first DNS entry is what
        // writeStaticIpConfigToContentValues reads back as DNS1. The gateway becomes a route, and
        // the link address is added through a method made accessible by reflection.
        if (BackupConstant.LocalPhoneInfo.versionSdk < ANDROID_LOLLIPOP) {
            config.ipAssignment = IpAssignment.STATIC;
            config.linkProperties.addDns(InetAddress.getByName(dns1));
            if (dns2 != null) {
                config.linkProperties.addDns(InetAddress.getByName(dns2));
            }
            config.linkProperties.addRoute(new RouteInfo(InetAddress.getByName(gateway)));
            LinkAddress linkAddress = new LinkAddress(InetAddress.getByName(staticIp),
                    networkPrefixLength);
            Method mAddLinkAddress = config.linkProperties.getClass().getDeclaredMethod(
                    "addLinkAddress", LinkAddress.class);
            mAddLinkAddress.setAccessible(true);
            mAddLinkAddress.invoke(config.linkProperties, linkAddress);
        } else {
            // hidden API on L and later, reached through reflection
            Method getIpAssignment = WifiConfiguration.class.getDeclaredMethod("getIpAssignment");
            Class.forName("android.net.IpConfiguration$IpAssignment");
            Object ipAssignment = getIpAssignment.invoke(config);
            Field field = ipAssignment.getClass().getDeclaredField("STATIC");
            Method setIpAssignment = WifiConfiguration.class.getDeclaredMethod("setIpAssignment", ipAssignment.getClass());
            setIpAssignment.invoke(config,field.get(ipAssignment));
            // A new StaticIpConfiguration gets its ipAddress, gateway (null allowed) and DNS list
            // (dns1 then dns2) through private fields, each made accessible only while it is
            // written.
            Class<?> StaticIpConfiguration = Class.forName("android.net.StaticIpConfiguration");
            Object StaticIpConfigurationObj = StaticIpConfiguration.newInstance();
            Field ipAddress = StaticIpConfiguration.getDeclaredField("ipAddress");
            ipAddress.setAccessible(true);
            ipAddress.set(StaticIpConfigurationObj,new LinkAddress(InetAddress.getByName(staticIp), networkPrefixLength));
            ipAddress.setAccessible(false);
            Field gatewayObj = StaticIpConfiguration.getDeclaredField("gateway");
            gatewayObj.setAccessible(true);
            gatewayObj.set(StaticIpConfigurationObj, gateway == null ? null : InetAddress.getByName(gateway));
            gatewayObj.setAccessible(false);
            Field dnsServersObj = StaticIpConfiguration.getDeclaredField("dnsServers");
            dnsServersObj.setAccessible(true);
            ArrayList<InetAddress> dnsServers = new ArrayList<InetAddress>();
            dnsServers.add(InetAddress.getByName(dns1));
            if(dns2!=null){
                dnsServers.add(InetAddress.getByName(dns2));
            }
            dnsServersObj.set(StaticIpConfigurationObj, dnsServers);
            dnsServersObj.setAccessible(false);
            // Setting the filled object last means a failure while building it leaves the
            // configuration's static IP data untouched, though the assignment above is already
            // STATIC.
            Method setStaticIpConfiguration = WifiConfiguration.class.getDeclaredMethod("setStaticIpConfiguration",StaticIpConfiguration);
            setStaticIpConfiguration.invoke(config, StaticIpConfigurationObj);
         }
     }

    private void getWifiConfigDetails(Context context, ContentValues[] wifiConfigs) {
        // get Wlan Config by WifiConfigManager
        WifiConfigManager manager = new WifiConfigManager(context);
        // Uses its own manager instance, opened and closed around the scan; the result of open()
        // is not checked.
        manager.open();

        String wifiSSID = null;
        List<WifiConfiguration> configs = manager.getConfiguredNetworks();
        if (configs != null) {
            // Each live network is matched to a backup row by SSID; rows with no live match keep
            // only the provider's values.
            for (int i = 0; i < configs.size(); i++) {
                wifiSSID = configs.get(i).SSID;
                int index = getContextValuesIndex(wifiConfigs, wifiSSID);
                if (index < 0) {
                    LogUtil.e(TAG, "mWifiConfigs doesn't contain wifiSSID = " + wifiSSID);
                    continue;
                }
                // static IP
                getStaticIPInfo(configs.get(i), wifiConfigs[index]);

                // static proxy
                getStaticProxySettings(configs.get(i), wifiConfigs[index]);
                //get the hidden ssid
                getHiddenSSID(configs.get(i),wifiConfigs[index]);
            }
        }

        manager.close();
    }

    private void getHiddenSSID(WifiConfiguration configs, ContentValues contentValues) {
        boolean hiddenSSID = configs.hiddenSSID;
        // Stored as the string "true" or "false" so restoreWifiConfig can parse it with
        // Boolean.valueOf.
        contentValues.put("hiddenSSID", String.valueOf(hiddenSSID));
    }

    private void getStaticProxySettings(WifiConfiguration configs, ContentValues values) {
        // A proxy that is not static, or a reflection failure, writes null to all three keys,
        // which makes restore skip the proxy because Host is null.
        if (isStaticProxySettings(configs)) {
            String proxyHost = null, proxyPort = null, exclusionList = null;
            if (BackupConstant.LocalPhoneInfo.versionSdk < ANDROID_LOLLIPOP) {
                proxyHost = configs.linkProperties.getHttpProxy().getHost();
                // Port is stored as a string, matching the Integer.valueOf parse done during
                // restore.
                proxyPort = String.valueOf(configs.linkProperties.getHttpProxy()
                        .getPort());
                exclusionList = configs.linkProperties.getHttpProxy().getExclusionList();
            } else {
                try {
                    Method getHttpProxy = WifiConfiguration.class.getDeclaredMethod("getHttpProxy");
                    Class.forName("android.net.ProxyInfo");
                    Object objProxy = getHttpProxy.invoke(configs);
                    Method getHost = objProxy.getClass().getDeclaredMethod("getHost");
                    proxyHost = (String) getHost.invoke(objProxy);
                    Method getPort = objProxy.getClass().getDeclaredMethod("getPort");
                    proxyPort = String.valueOf(getPort.invoke(objProxy));
                    Method getExclusionListAsString = objProxy.getClass().getDeclaredMethod("getExclusionListAsString");
                    exclusionList = (String) getExclusionListAsString.invoke(objProxy);
                } catch (Exception e) {
                    LogUtil.e(TAG, "getStaticProxySettings Exception");
                    values.putNull("Host");
                    values.putNull("Port");
                    values.putNull("ExclusionList");
                    return;
                }
            }
            values.put("Host", proxyHost);
            values.put("Port", proxyPort);
            values.put("ExclusionList", exclusionList);
        } else {
            values.putNull("Host");
            values.putNull("Port");
            values.putNull("ExclusionList");
        }
    }

    private void getStaticIPInfo(WifiConfiguration config, ContentValues values) {
        // When the IP is not static, all five keys are set to null, so restore sees a null
        // IPAddress and skips the static IP setup.
        if (isStaticIpConfig(config)) {
            if (BackupConstant.LocalPhoneInfo.versionSdk < ANDROID_LOLLIPOP) {
                writeStaticIpConfigToContentValues(config, values);
            } else {
                writeLVersionStaticIpConfigToContentValues(config, values);
            }
        } else {
            values.putNull("DNS1");
            values.putNull("DNS2");
            values.putNull("GateWay");
            values.putNull("NetworkPrefixLength");
            values.putNull("IPAddress");
        }
    }

    @SuppressWarnings("unchecked")
    private void writeLVersionStaticIpConfigToContentValues(WifiConfiguration config, ContentValues values) {
        try {
            // The StaticIpConfiguration is fetched through its getter, then its private fields are
            // read. Every put happens after every read, so either all five keys are written or
            // none.
            Method getStaticIpConfiguration = WifiConfiguration.class.getDeclaredMethod("getStaticIpConfiguration");
            Class.forName("android.net.StaticIpConfiguration");
            Object StaticIpConfigurationObj = getStaticIpConfiguration.invoke(config);
            Field ipAddressObj = StaticIpConfigurationObj.getClass().getDeclaredField("ipAddress");
            ipAddressObj.setAccessible(true);
            LinkAddress ipAddress = (LinkAddress) ipAddressObj.get(StaticIpConfigurationObj);
            ipAddressObj.setAccessible(false);
            String ip = removeIPHostName(ipAddress.getAddress().toString());
            String networkPrefixLength = String.valueOf(ipAddress.getNetworkPrefixLength());
            Field gatewayObj = StaticIpConfigurationObj.getClass().getDeclaredField("gateway");
            gatewayObj.setAccessible(true);
            InetAddress gatewayAddress = (InetAddress) gatewayObj.get(StaticIpConfigurationObj);
            String gatewayIp = gatewayAddress == null ? null : gatewayAddress.getHostAddress();
            gatewayObj.setAccessible(false);
            Field dnsServersObj = StaticIpConfigurationObj.getClass().getDeclaredField("dnsServers");
            dnsServersObj.setAccessible(true);
            ArrayList<InetAddress> dnsServers = (ArrayList<InetAddress>) dnsServersObj.get(StaticIpConfigurationObj);
            // The first DNS server must exist; an empty list throws, and the catch leaves the row
            // without any of the five keys.
            String dns1 = dnsServers.get(0).getHostAddress();
            String dns2 = null;
            if (dnsServers.size() > 1) {
                dns2 = dnsServers.get(1).getHostAddress();
            }
            values.put("GateWay", gatewayIp);
            values.put("NetworkPrefixLength", networkPrefixLength);
            values.put("IPAddress", ip);
            values.put("DNS1", dns1);
            values.put("DNS2", dns2);
        } catch (Exception e) {
            LogUtil.e(TAG,"writeLVersionStaticIpConfigToContentValues Exception");
        }
    }

    private void writeStaticIpConfigToContentValues(WifiConfiguration config,ContentValues values) {
        Object[] dnsList = config.linkProperties.getDnses().toArray();
        // Takes the first route and the first link address in array order, and pairs with
        // setStaticIpConfig, which writes exactly one of each.
        RouteInfo routeInfo = (RouteInfo) config.linkProperties.getRoutes().toArray()[0];
        LinkAddress linkAddress = (LinkAddress) config.linkProperties.getLinkAddresses().toArray()[0];
        String gateway = routeInfo.getGateway().getHostAddress();
        String networkPrefixLength = String.valueOf(linkAddress.getNetworkPrefixLength());
        String ip = removeIPHostName(linkAddress.getAddress().toString());
        values.put("DNS1", removeIPHostName(dnsList[0].toString()));
        // DNS2 is written only when exactly two DNS entries exist; with one or three, DNS2 becomes
        // null.
        if (2 == dnsList.length) {
            values.put("DNS2", removeIPHostName(dnsList[1].toString()));
        }else {
            values.putNull("DNS2");
        }
        values.put("GateWay", gateway);
        values.put("NetworkPrefixLength", networkPrefixLength);
        values.put("IPAddress", ip);
    }

    private boolean isStaticIpConfig(WifiConfiguration config) {
        boolean isStaticIP = false;
        if (BackupConstant.LocalPhoneInfo.versionSdk < ANDROID_LOLLIPOP) {
            // Below level 21 the public ipAssignment field is compared with IpAssignment.STATIC
            // directly.
            isStaticIP = config.ipAssignment.equals(IpAssignment.STATIC);
        } else {
            try {
                Method getIpAssignment = WifiConfiguration.class.getDeclaredMethod("getIpAssignment");
                Class.forName("android.net.IpConfiguration$IpAssignment");
                Object ipAssignmentObj = getIpAssignment.invoke(config);
                Field field = ipAssignmentObj.getClass().getDeclaredField("STATIC");
                // The current value is compared with the STATIC constant taken from its own enum
                // class; any reflection failure leaves false, so the row is treated as non-static.
                isStaticIP = ipAssignmentObj.equals(field.get(ipAssignmentObj));
            } catch (Exception e) {
                LogUtil.e(TAG, "isStaticIpConfig Exception");
            }
        }
        return isStaticIP;
    }

    private boolean isStaticProxySettings(WifiConfiguration config) {
        boolean isStaticProxy = false;
        if (BackupConstant.LocalPhoneInfo.versionSdk < ANDROID_LOLLIPOP) {
            isStaticProxy = config.proxySettings.equals(WifiConfiguration.ProxySettings.STATIC);
        } else {
            try {
                Method getProxySettings = WifiConfiguration.class.getDeclaredMethod("getProxySettings");
                Class.forName("android.net.IpConfiguration$ProxySettings");
                Object proxySettingObj = getProxySettings.invoke(config);
                Field field = proxySettingObj.getClass().getDeclaredField("STATIC");
                // Same scheme as isStaticIpConfig, applied to ProxySettings; failures return
                // false.
                isStaticProxy = proxySettingObj.equals(field.get(proxySettingObj));
            } catch (Exception e) {
                LogUtil.e(TAG, "isStaticProxySettings Exception");
            }
        }
        return isStaticProxy;
    }

    private String removeIPHostName(String ip) {
        String temp = ip.substring(ip.lastIndexOf("/") + 1);
        return temp;
    }

    /**
     * Linear search over the rows; the first row that matches wins.
     */
    private int getContextValuesIndex(ContentValues[] wifiConfigs, String wifiSSID) {
        int lengh = wifiConfigs.length;
        for (int i = 0; i < lengh; i++) {
            String dataSSID = wifiConfigs[i]
                    .getAsString("ssid");
            if (dataSSID != null && dataSSID.startsWith("ENCODED_")) {
                // The hex text after the ENCODED_ prefix is compared with the live SSID encoded
                // under each charset in SsidCharsets.CHARSETS. On the first match the row's ssid
                // is replaced by the live SSID, which lets isContentValuesIllegal accept the row
                // later.
                String wifiSSIDEncode = dataSSID.substring("ENCODED_"
                        .length());

                for (String standardCharset : SsidCharsets.CHARSETS) {
                    String result = encodeStringToUnicode(wifiSSID, standardCharset);
                    if (result == null) {
                        continue;
                    }
                    if (result.equals(wifiSSIDEncode)) {
                        wifiConfigs[i].put("ssid", wifiSSID);
                        return i;
                    }
                }
                LogUtil.e(TAG, "unmatched encoded ssid : " + wifiSSIDEncode);
            } else {
                // Plain rows are compared verbatim with the live SSID, including any surrounding
                // quotes it carries.
                if (wifiSSID.equals(dataSSID)) {
                    return i;
                }
            }
        }

        LogUtil.e(TAG, "unmatched wifi SSID : " + wifiSSID);
        // Returns -1 when no row matches, and getWifiConfigDetails then skips the network.
        return -1;
    }

    private String encodeStringToUnicode(String str, String charset) {
        try {
            // Drops the first and last characters, such as the quotes around an SSID. Example:
            // "\"Ab\"" gives "Ab", whose bytes 0x41 0x62 yield "4162".
            String encodedName = str.substring(1, str.length() - 1);
            byte[] bytes = encodedName.getBytes(charset);
            StringBuilder reverseSSID = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Non-negative bytes are written without zero padding, so 0x0A gives "a".
                if (bytes[i] >= 0) {
                    reverseSSID.append(Integer.toHexString(bytes[i]));
                } else {
                    // Negative bytes sign-extend to eight hex digits, and substring(6) keeps the
                    // last two. Example: byte -61 gives "ffffffc3", then "c3".
                    reverseSSID.append(Integer.toHexString(bytes[i]).substring(6));
                }
            }
            return reverseSSID.toString();
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, "UnsupportedEncodingException err");
            return null;
        }
    }

    private HashSet getLocalWifiConfigs(Context context, WifiConfigManager manager) {

        // Identical encoded names collapse into one entry; an empty or null network list yields an
        // empty set.
        HashSet<String> mAddedConfigs = new HashSet<String>();
        manager.open();
        //Get configured networks
        List<WifiConfiguration> configs = manager.getConfiguredNetworks();
        if (configs != null && configs.size() > 0) {
            for (WifiConfiguration config : configs) {
                mAddedConfigs.add(ServiceUtils.encodeName(config.SSID + ";"));
            }
        }

        return mAddedConfigs;
    }

}
