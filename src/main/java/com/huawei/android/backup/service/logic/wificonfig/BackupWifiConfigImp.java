/*
 * Backs up saved Wi-Fi networks into a "wifiConfig" store table and restores them through
 * WifiConfigManager. On backup the records come from one of two sources. When a PMS backup session
 * is available, the platform Wi-Fi store file is copied into the app's files area, polled until
 * done and parsed. Otherwise they come from WifiPasswordExtractor. Each record is then enriched
 * with static IP, proxy and hidden-SSID details read by reflection from the live configured
 * networks, and only then written. Restore rebuilds a WifiConfiguration per record, skipping SSIDs
 * already saved on the device, and reapplies static IP and proxy settings with reflection split at
 * API level 21.
 */
package com.huawei.android.backup.service.logic.wificonfig;

import android.content.ContentValues;
import android.content.Context;
import android.net.LinkAddress;
import android.net.RouteInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.backup.common.config.ReflectUtils;
import backup.service.BackupServiceContext;
import com.huawei.android.backup.service.logic.BackupObject;
import app.backup.file2.BackupFileHelper;
import app.backup.install.PmsUtil;
import com.huawei.android.backup.service.logic.installedapps.pms.PMSBackupSessionCallback;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.android.backup.service.utils.BackupConstant;
import app.backup.service.core.logic.utils.CursorValueUtils;
import c.c.c.b.backup.store.StoreHandler;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import com.huawei.wifi.ConfigStreamParser;
import com.huawei.base.backup.wifi.WifiCharsetUtils;
import com.huawei.base.backup.wifi.WifiConfigManager;
import com.huawei.wifi.WifiPasswordExtractor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.compress.utils.IOUtils;

/**
 * The three counters are instance state shared between backupWifiConfigs and writeValues.
 * backupTotal is set before writeValues runs so progress messages can report "n of total".
 */
public class BackupWifiConfigImp extends BackupObject {
    /**
     * API level 21; below it the legacy WifiConfiguration fields and LinkProperties are used, at
     * or above it the IpConfiguration-based accessors.
     */
    private static final int ANDROID_LOLLIPOP = 21;

    private static final String DEST_DIR = "/data/data/com.huawei.KoBackup/files/backup";

    /**
     * Path of the copied store file inside DEST_DIR; each backup and counting path deletes it
     * again.
     */
    private static final String DEST_FILE = "/data/data/com.huawei.KoBackup/files/backup/WifiConfigStore.xml";

    private static final int NEGATIVE_INDEX = 6;

    private static final int SDK_LEVEL = 8;

    private static final int SLEEP_TIME = 100;

    private static final String SRC_DIR = "/data/misc/wifi/WifiConfigStore.xml";

    private static final String TAG = "BackupWifiConfigImp";

    /**
     * With SLEEP_TIME of 100 ms, 600 polls give a wait of about 60 seconds for the PMS copy to
     * finish.
     */
    private static final int WAIT_TIMES = 600;

    /**
     * Incremented for every insert attempt that returns, successful or not, and used as the
     * progress position.
     */
    private int backupCount = 0;

    /**
     * Number of records whose insert returned 1; any value above zero makes the module count as
     * backed up.
     */
    private int backupSuccess = 0;

    private int backupTotal = 0;

    @Override
    public boolean isSupported(Context ctx) {
        return true;
    }

    @Override
    protected int getModuleType() {
        return 1;
    }

    @Override
    protected BackupFileModuleInfo buildBackupFileModuleInfo() {
        return new BackupSystemDataModuleInfo();
    }

    @Override
    protected BackupFileModuleInfo buildBackupFileModuleInfo(Class<? extends BackupObject> backupObjectType) {
        return new BackupSystemDataModuleInfo(backupObjectType);
    }

    /**
     * Chooses the source of network records: the PMS file copy first, then WifiPasswordExtractor,
     * else returns 1 without backing anything up. In the PMS branch every failure ends the session
     * when needed, deletes DEST_FILE and returns 2.
     */
    @Override
    public int onBackup(Context ctx, StoreHandler storeObj, Handler.Callback callback, Object handleTag) {
        int backupResult = 2;
        // One record is announced as the module total before any work, whatever the number of
        // networks found later.
        this.backupFileModuleInfo.setRecordTotal(1);
        if (PmsUtil.isFinishBackupSessionAvailable()) {
            PMSBackupSessionCallback sessionCallback = new PMSBackupSessionCallback();
            boolean isExecuteFinish;
            try {
                // A false return means the copy was never started, so there is no session to
                // finish here, only the partial file to remove.
                if (!PmsUtil.backupFile(ctx, SRC_DIR, DEST_DIR, sessionCallback)) {
                    BackupFileHelper.deleteFilePath(DEST_FILE);
                    return backupResult;
                }
                isExecuteFinish = doWaiteForExecuteFinish(sessionCallback, WAIT_TIMES);
            } catch (IllegalArgumentException e2) {
                BackupLog.logError(TAG, "onBackup: PMS fail, illegal argument");
                // An exception may come from backupFile or from the wait loop, so the session is
                // finished here as well; finishing it again after the wait loop already did is how
                // the code behaves.
                PackageManagerEx.finishBackupSession(sessionCallback.getSessionId());
                BackupFileHelper.deleteFilePath(DEST_FILE);
                return backupResult;
            } catch (Exception e3) {
                BackupLog.logError(TAG, "onBackup: PMS fail.");
                PackageManagerEx.finishBackupSession(sessionCallback.getSessionId());
                BackupFileHelper.deleteFilePath(DEST_FILE);
                return backupResult;
            }
            if (isExecuteFinish) {
                FileInputStream fis = null;
                try {
                    fis = SdCardFileUtils.getSdCardFileInputStream(DEST_FILE);
                    // The parsed records go straight to backupWifiConfigs, which deletes DEST_FILE
                    // itself on each of its paths, so no delete is needed here on success.
                    backupResult = backupWifiConfigs(ctx, storeObj, callback, handleTag, ConfigStreamParser.parseConfigs(fis));
                    return backupResult;
                } catch (FileNotFoundException e) {
                    BackupLog.logError(TAG, "onBackup: FileNotFoundException !");
                    BackupFileHelper.deleteFilePath(DEST_FILE);
                    return backupResult;
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }
            BackupLog.logError(TAG, "onBackup: isExecuteFinish is fail.");
            BackupFileHelper.deleteFilePath(DEST_FILE);
            return backupResult;
        }
        if (BackupServiceContext.isSupported()) {
            // Socket-based path: the extractor supplies the records directly, with no temporary
            // file involved.
            return backupWifiConfigs(ctx, storeObj, callback, handleTag, new WifiPasswordExtractor().getNetworks());
        }
        BackupLog.logError(TAG, "onBackup: not support socket and pms!");
        BackupFileHelper.deleteFilePath(DEST_FILE);
        return 1;
    }

    /**
     * Enriches the records, writes them and maps the outcome. Returns 2 after deleting DEST_FILE
     * when records or store are null or the array is empty. Otherwise the result becomes 1
     * whenever at least one insert succeeded, and is passed through storeHandlerMsgToObjectMsg
     * before returning.
     */
    private int backupWifiConfigs(Context ctx, StoreHandler storeObj, Handler.Callback callback, Object handleTag, ContentValues[] wifiConfigs) {
        int result = 2;
        if (wifiConfigs == null || storeObj == null) {
            BackupLog.logError(TAG, "backupWifiConfigs fail!");
            BackupFileHelper.deleteFilePath(DEST_FILE);
            return result;
        }
        // Must run before writeValues, because it fills the IP, proxy and hiddenSSID keys. For
        // ENCODED_ SSIDs it also rewrites "ssid" to the live SSID; without that,
        // isContentValuesIllegal would reject those records.
        getWifiConfigDetails(ctx, wifiConfigs);
        if (wifiConfigs.length == 0) {
            BackupFileHelper.deleteFilePath(DEST_FILE);
            return result;
        }
        this.backupTotal = wifiConfigs.length;
        result = writeValues(storeObj, callback, handleTag, wifiConfigs);
        if (this.backupSuccess > 0) {
            this.backupFileModuleInfo.setBackupModuleInfo(this.backupSuccess, 8, "wifiConfig");
            result = 1;
        } else {
            // The store is closed only when nothing was written; with at least one success it
            // stays open for the caller.
            storeObj.close();
        }
        BackupFileHelper.deleteFilePath(DEST_FILE);
        return storeHandlerMsgToObjectMsg(result);
    }

    /**
     * Polls every SLEEP_TIME ms for up to tryTimes rounds. Abort is checked first, then finish,
     * then exception. Every return path, including the timeout, finishes the PMS session exactly
     * once, so callers get true only for a completed copy.
     */
    private boolean doWaiteForExecuteFinish(PMSBackupSessionCallback sessionCallback, int tryTimes) {
        while (tryTimes > 0) {
            if (isAbort()) {
                PackageManagerEx.finishBackupSession(sessionCallback.getSessionId());
                BackupLog.logError(TAG, "doWaiteForExecuteFinish: isAbort!");
                return false;
            } else if (sessionCallback.isTaskIdFinish()) {
                PackageManagerEx.finishBackupSession(sessionCallback.getSessionId());
                return true;
            } else if (sessionCallback.isTaskIdException()) {
                PackageManagerEx.finishBackupSession(sessionCallback.getSessionId());
                BackupLog.logError(TAG, "doWaiteForExecuteFinish:mTaskIdException!");
                return false;
            } else {
                SystemClock.sleep(SLEEP_TIME);
                tryTimes--;
            }
        }
        BackupLog.logError(TAG, "doWaiteForExecuteFinish:timeOut!");
        PackageManagerEx.finishBackupSession(sessionCallback.getSessionId());
        return false;
    }

    /**
     * Returns 5 when there is no store, no stored "wifiConfig" records, or the Wi-Fi manager
     * cannot be enabled. Otherwise it returns whatever restoreWifiConfig reports, which is always
     * 3.
     */
    @Override
    public int onRestore(Context ctx, StoreHandler storeObj, Handler.Callback callback, Object handleTag) {
        if (storeObj == null) {
            return 5;
        }
        ContentValues[] wifiConfigs = storeObj.queryRecords("wifiConfig", null, null, null, null);
        if (wifiConfigs == null || wifiConfigs.length < 1) {
            return 5;
        }
        WifiConfigManager mWifiPair = new WifiConfigManager(ctx);
        if (mWifiPair.enable()) {
            // The local network set is taken once, before any record is added, so networks added
            // during this restore are not checked against later duplicates in the same batch.
            int restoreWifiConfig = restoreWifiConfig(mWifiPair, wifiConfigs, getLocalWifiConfigs(mWifiPair), callback, handleTag);
            mWifiPair.close();
            return restoreWifiConfig;
        }
        return 5;
    }

    /**
     * Counts the networks that a backup would produce; a negative count from getBackupItemCount
     * makes this return null instead of a Bundle.
     */
    @Override
    public Bundle onBackupModulesDataItemTotal(Context ctx, long totalSize, int count) {
        int total = getBackupItemCount(ctx);
        if (total < 0) {
            return null;
        }
        Bundle backupItemTotal = new Bundle();
        backupItemTotal.putInt("ModuleCount", total);
        backupItemTotal.putLong("ModuleSize", totalSize);
        return backupItemTotal;
    }

    /**
     * This variant never computes anything; it only logs and returns null.
     */
    @Override
    public Bundle onBackupModulesDataItemTotal(Context ctx, boolean isOldPhone) {
        BackupLog.logError(TAG, "cmcc in one onBackupModulesDataItemTotal");
        return null;
    }

    /**
     * Performs the same PMS copy and wait as onBackup but only counts the entries in the file. It
     * returns -1 when neither source is supported, the copy fails or times out, or the file cannot
     * be opened.
     */
    private int getBackupItemCount(Context ctx) {
        int total = -1;
        if (PmsUtil.isFinishBackupSessionAvailable()) {
            PMSBackupSessionCallback sessionCallback = new PMSBackupSessionCallback();
            boolean isExecuteFinish = false;
            try {
                if (PmsUtil.backupFile(ctx, SRC_DIR, DEST_DIR, sessionCallback)) {
                    isExecuteFinish = doWaiteForExecuteFinish(sessionCallback, WAIT_TIMES);
                }
            } catch (IllegalArgumentException e2) {
                PackageManagerEx.finishBackupSession(sessionCallback.getSessionId());
                BackupLog.logError(TAG, "getBackupItemCount: PMS Exception, illegal argument");
            } catch (Exception e3) {
                PackageManagerEx.finishBackupSession(sessionCallback.getSessionId());
                BackupLog.logError(TAG, "getBackupItemCount: PMS fail.");
            }
            if (isExecuteFinish) {
                FileInputStream fis = null;
                try {
                    fis = SdCardFileUtils.getSdCardFileInputStream(DEST_FILE);
                    total = ConfigStreamParser.countConfigs(fis);
                } catch (FileNotFoundException e) {
                    BackupLog.logError(TAG, "getBackupItemCount: FileNotFoundException !");
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }
            // The copied file is removed on every PMS outcome, including after a successful count,
            // so the next backup copies it afresh.
            BackupFileHelper.deleteFilePath(DEST_FILE);
        } else if (BackupServiceContext.isSupported()) {
            total = new WifiPasswordExtractor().countWifiNetworks();
        } else {
            BackupLog.logError(TAG, "getBackupItemCount: not support socket!!");
        }
        return total;
    }

    /**
     * Walks the stored records in order and reports progress as i + 1 of allCount. A record whose
     * SSID already exists locally is reported with 3 without being added, and an illegal record is
     * only logged. Records that fail to build or add are reported with 5. An exception while
     * building or adjusting a configuration skips that record with no progress message.
     */
    private int restoreWifiConfig(WifiConfigManager mWifiPair, ContentValues[] wifiConfigs, HashSet<Integer> localWifiConfigs, Handler.Callback callback, Object handleTag) {
        int allCount = wifiConfigs.length;
        String[] keys = {"ssid"};
        for (int i = 0; i < allCount; i++) {
            // containsKeys gets the "ssid" key and the hash set from getLocalWifiConfigs, whose
            // entries are built from each local SSID followed by ";".
            if (containsKeys(wifiConfigs[i], keys, localWifiConfigs)) {
                sendMsg(3, i + 1, allCount, callback, handleTag);
            } else if (isContentValuesIllegal(wifiConfigs[i])) {
                BackupLog.logError(TAG, "backup data is illegal");
            } else {
                boolean hiddenSsid = false;
                // Boolean.valueOf is true only for "true" in any letter case, so any other stored
                // text restores the network as not hidden.
                if (wifiConfigs[i].containsKey("hiddenSSID")) {
                    hiddenSsid = Boolean.valueOf(wifiConfigs[i].getAsString("hiddenSSID")).booleanValue();
                }
                WifiConfigManager.WifiCipherType cipherType = getWifiCipherType(wifiConfigs[i]);
                String password = getPassword(wifiConfigs[i]);
                String ssid = wifiConfigs[i].getAsString("ssid");
                String ipAddress = wifiConfigs[i].getAsString("IPAddress");
                String host = wifiConfigs[i].getAsString("Host");
                try {
                    WifiConfiguration config = WifiConfigManager.buildConfiguration(ssid, password, cipherType, hiddenSsid);
                    if (config == null) {
                        sendMsg(5, i + 1, allCount, callback, handleTag);
                    } else {
                        // Static IP and proxy settings are applied to the configuration before
                        // addNetwork, so they are saved together with the network.
                        procWifiConfig(host, ipAddress, wifiConfigs[i], config);
                        if (mWifiPair.addNetwork(config)) {
                            sendMsg(3, i + 1, allCount, callback, handleTag);
                        } else {
                            BackupLog.logError(TAG, "restore WiFi configuration failed!");
                            sendMsg(5, i + 1, allCount, callback, handleTag);
                        }
                    }
                } catch (NumberFormatException e) {
                    BackupLog.logError(TAG, "restoreWifiConfig NumberFormatException");
                } catch (Exception e2) {
                    BackupLog.logError(TAG, "restoreWifiConfig Exception");
                }
            }
        }
        return 3;
    }

    /**
     * Maps stored keys to a cipher type. key_mgmt "NONE" with wep_key0 gives WEP and without it
     * gives no password; "WPA_EAP" gives WPAEPA regardless of keys. Any other key_mgmt with psk
     * gives WPA, otherwise no password.
     */
    private WifiConfigManager.WifiCipherType getWifiCipherType(ContentValues wifiValue) {
        WifiConfigManager.WifiCipherType type = WifiConfigManager.WifiCipherType.WIFICIPHER_NOPASS;
        String keyMgmt = wifiValue.getAsString("key_mgmt");
        String wepKey = wifiValue.getAsString("wep_key0");
        String pskKey = wifiValue.getAsString("psk");
        if ("NONE".equals(keyMgmt)) {
            if (wepKey != null) {
                return WifiConfigManager.WifiCipherType.WIFICIPHER_WEP;
            }
            return type;
        } else if ("WPA_EAP".equals(keyMgmt)) {
            return WifiConfigManager.WifiCipherType.WIFICIPHER_WPAEPA;
        } else {
            if (pskKey != null) {
                return WifiConfigManager.WifiCipherType.WIFICIPHER_WPA;
            }
            BackupLog.logInfo(TAG, "can not happen.");
            return type;
        }
    }

    /**
     * Picks the secret matching getWifiCipherType. For key_mgmt "NONE" it returns wep_key0 or
     * null; for every other key_mgmt it returns psk when present, including for WPA_EAP, and null
     * otherwise.
     */
    private String getPassword(ContentValues wifiValue) {
        String keyMgmt = wifiValue.getAsString("key_mgmt");
        String wepKey = wifiValue.getAsString("wep_key0");
        String pskKey = wifiValue.getAsString("psk");
        if ("NONE".equals(keyMgmt)) {
            if (wepKey == null) {
                return null;
            }
            return wepKey;
        } else if (pskKey != null) {
            return pskKey;
        } else {
            BackupLog.logInfo(TAG, "can not happen.");
            return null;
        }
    }

    /**
     * The presence of IPAddress alone decides whether a static IP is applied, and the presence of
     * Host decides whether a proxy is set. These are the same keys that getStaticIpInfo and
     * getStaticProxySettings write during backup.
     */
    private void procWifiConfig(String host, String ipAddress, ContentValues wifiValues, WifiConfiguration mWifiConfiguration) {
        int prefixLength = 0;
        if (ipAddress != null) {
            String dns1 = wifiValues.getAsString("DNS1");
            String dns2 = wifiValues.getAsString("DNS2");
            String gateway = wifiValues.getAsString("GateWay");
            try {
                // A missing or non-numeric prefix leaves prefixLength at 0; Integer.parseInt(null)
                // also throws NumberFormatException, so an absent key lands here too.
                prefixLength = Integer.parseInt(wifiValues.getAsString("NetworkPrefixLength"));
            } catch (NumberFormatException e) {
                BackupLog.logError(TAG, "parseInt error");
            }
            setStaticIpConfig(mWifiConfiguration,
                new StaticIpInfo(dns1, dns2, gateway, prefixLength, ipAddress));
        }
        if (host != null) {
            try {
                // If Port cannot be parsed, the whole proxy setting is skipped and the network is
                // restored without a proxy.
                setStaticProxySettings(host, mWifiConfiguration, Integer.parseInt(wifiValues.getAsString("Port")), wifiValues.getAsString("ExclusionList"));
            } catch (NumberFormatException e2) {
                BackupLog.logError(TAG, "parseInt error");
            }
        }
    }

    /**
     * A record is rejected when its SSID is null or still carries the "ENCODED_" prefix, meaning
     * getContextValuesIndex found no matching live network. It is also rejected when a hiddenSSID
     * key exists with a null value.
     */
    private boolean isContentValuesIllegal(ContentValues wifiConfig) {
        String mSsid = wifiConfig.getAsString("ssid");
        return mSsid == null || mSsid.startsWith("ENCODED_")
                || (wifiConfig.containsKey("hiddenSSID") && wifiConfig.getAsString("hiddenSSID") == null);
    }

    /**
     * Reflection failures are only logged, so the configuration is still added with whatever was
     * set before the failure. Runtime exceptions are not caught here and reach the catch in
     * restoreWifiConfig.
     */
    private void setStaticProxySettings(String host, WifiConfiguration mWifiConfiguration, int port, String exclusionList) {
        try {
            Class<?> proxySettingsClass;
            // Before API 21, proxySettings is a public field and the proxy object, a
            // ProxyProperties(host, port, exclusionList), is set on the config's linkProperties.
            if (BackupConstant.LocalPhoneInfo.VERSION_SDK < ANDROID_LOLLIPOP) {
                proxySettingsClass = Class.forName("android.net.wifi.WifiConfiguration$ProxySettings");
                Class<?> proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
                Object staticSettings = proxySettingsClass.getDeclaredField("STATIC").get(proxySettingsClass);
                WifiConfiguration.class.getField("proxySettings").set(mWifiConfiguration, staticSettings);
                Object mLinkProperties = WifiConfiguration.class.getField("linkProperties").get(mWifiConfiguration);
                mLinkProperties.getClass().getDeclaredMethod("setHttpProxy", new Class[]{proxyPropertiesClass}).invoke(mLinkProperties, new Object[]{proxyPropertiesClass.getDeclaredConstructor(new Class[]{String.class, Integer.TYPE, String.class}).newInstance(new Object[]{host, Integer.valueOf(port), exclusionList})});
                return;
            }
            // From API 21 the ProxySettings enum lives in IpConfiguration and both the mode and a
            // ProxyInfo(host, port, exclusionList) are set through methods on WifiConfiguration.
            proxySettingsClass = Class.forName("android.net.IpConfiguration$ProxySettings");
            Method proxySettings = WifiConfiguration.class.getDeclaredMethod("setProxySettings", new Class[]{proxySettingsClass});
            Class<?> infoClass = Class.forName("android.net.ProxyInfo");
            proxySettings.invoke(mWifiConfiguration, new Object[]{proxySettingsClass.getField("STATIC").get(proxySettingsClass)});
            WifiConfiguration.class.getDeclaredMethod("setHttpProxy", new Class[]{infoClass}).invoke(mWifiConfiguration, new Object[]{infoClass.getDeclaredConstructor(new Class[]{String.class, Integer.TYPE, String.class}).newInstance(new Object[]{host, Integer.valueOf(port), exclusionList})});
        } catch (ClassNotFoundException e) {
            BackupLog.logError(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException e2) {
            BackupLog.logError(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e3) {
            BackupLog.logError(TAG, "IllegalAccessException");
        } catch (NoSuchMethodException e4) {
            BackupLog.logError(TAG, "NoSuchMethodException");
        } catch (InvocationTargetException e5) {
            BackupLog.logError(TAG, "InvocationTargetException");
        } catch (InstantiationException e6) {
            BackupLog.logError(TAG, "InstantiationException");
        }
    }

    /**
     * Chooses the legacy LinkProperties path or the StaticIpConfiguration path by API level,
     * mirroring how getStaticIpInfo chose the reader during backup.
     */
    private void setStaticIpConfig(WifiConfiguration config, StaticIpInfo mStaticIpInfo) {
        if (BackupConstant.LocalPhoneInfo.VERSION_SDK < ANDROID_LOLLIPOP) {
            setStaticIpAssignment(config, mStaticIpInfo);
        } else {
            setLollipopStaticIpAssignment(config, mStaticIpInfo);
        }
    }

    /**
     * First switches the assignment to STATIC, then builds a StaticIpConfiguration with address
     * and prefix, gateway and DNS list, and installs it with setStaticIpConfiguration. Any failure
     * is logged and leaves the steps already done in place.
     */
    private void setLollipopStaticIpAssignment(WifiConfiguration config, StaticIpInfo mStaticIpInfo) {
        try {
            Object ipAssignment = WifiConfiguration.class.getDeclaredMethod("getIpAssignment", new Class[0]).invoke(config, new Object[0]);
            // The enum class is taken from the current assignment value, so its STATIC constant is
            // read without naming the IpAssignment class; the instance passed to get is ignored
            // for a static field.
            Field declaredField = ipAssignment.getClass().getDeclaredField("STATIC");
            WifiConfiguration.class.getDeclaredMethod("setIpAssignment", new Class[]{ipAssignment.getClass()}).invoke(config, new Object[]{declaredField.get(ipAssignment)});
            Class<?> mIpClass = Class.forName("android.net.StaticIpConfiguration");
            Object mIpInstance = mIpClass.newInstance();
            Field mIpAddress = mIpClass.getDeclaredField("ipAddress");
            mIpAddress.setAccessible(true);
            mIpAddress.set(mIpInstance, ReflectUtils.forClass(LinkAddress.class).create(InetAddress.getByName(mStaticIpInfo.getIpAddress()), Integer.valueOf(mStaticIpInfo.getPrefixLength())));
            mIpAddress.setAccessible(false);
            Field mGateWay = mIpClass.getDeclaredField("gateway");
            mGateWay.setAccessible(true);
            String gateway = mStaticIpInfo.getGateway();
            // A missing gateway stays null rather than being resolved.
            mGateWay.set(mIpInstance, gateway == null ? null : InetAddress.getByName(gateway));
            mGateWay.setAccessible(false);
            Field mDnsServers = mIpClass.getDeclaredField("dnsServers");
            mDnsServers.setAccessible(true);
            ArrayList<InetAddress> dnsServers = new ArrayList<>();
            // DNS1 is always added, and DNS2 only when it is present.
            dnsServers.add(InetAddress.getByName(mStaticIpInfo.getDns1()));
            if (mStaticIpInfo.getDns2() != null) {
                dnsServers.add(InetAddress.getByName(mStaticIpInfo.getDns2()));
            }
            mDnsServers.set(mIpInstance, dnsServers);
            mDnsServers.setAccessible(false);
            WifiConfiguration.class.getDeclaredMethod("setStaticIpConfiguration", new Class[]{mIpClass}).invoke(config, new Object[]{mIpInstance});
        } catch (ClassNotFoundException e) {
            BackupLog.logError(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException e2) {
            BackupLog.logError(TAG, "NoSuchFieldException");
        } catch (Exception e3) {
            BackupLog.logError(TAG, "setLollipopStaticIpAssignment fail.");
        }
    }

    /**
     * Legacy path: sets the public ipAssignment field to STATIC and then adds DNS servers, a route
     * through the gateway and the link address to the config's existing linkProperties.
     */
    private void setStaticIpAssignment(WifiConfiguration config, StaticIpInfo mStaticIpInfo) {
        try {
            Object staticAssignment = Class.forName("android.net.wifi.WifiConfiguration$IpAssignment").getDeclaredField("STATIC").get(null);
            config.getClass().getField("ipAssignment").set(config, staticAssignment);
            Object mLinkProperties = config.getClass().getField("linkProperties").get(config);
            Method dnsAddRouteMethod = mLinkProperties.getClass().getDeclaredMethod("addDns", new Class[]{InetAddress.class});
            dnsAddRouteMethod.invoke(mLinkProperties, new Object[]{InetAddress.getByName(mStaticIpInfo.getDns1())});
            // the second DNS server is optional
            if (mStaticIpInfo.getDns2() != null) {
                dnsAddRouteMethod.invoke(mLinkProperties, new Object[]{InetAddress.getByName(mStaticIpInfo.getDns2())});
            }
            // The route is built from the gateway address alone through ReflectUtils.
            mLinkProperties.getClass().getDeclaredMethod("addRoute", new Class[]{RouteInfo.class}).invoke(mLinkProperties, new Object[]{ReflectUtils.forClass(RouteInfo.class).create(new Object[]{InetAddress.getByName(mStaticIpInfo.getGateway())})});
            mLinkProperties.getClass().getDeclaredMethod("addLinkAddress", new Class[]{LinkAddress.class}).invoke(mLinkProperties, new Object[]{ReflectUtils.forClass(LinkAddress.class).create(InetAddress.getByName(mStaticIpInfo.getIpAddress()), Integer.valueOf(mStaticIpInfo.getPrefixLength()))});
        } catch (ClassNotFoundException e) {
            BackupLog.logError(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException e2) {
            BackupLog.logError(TAG, "NoSuchFieldException");
        } catch (Exception e3) {
            BackupLog.logError(TAG, "setStaticIpAssignment fail.");
        }
    }

    /**
     * Enriches backup records in place with details that the parsed or extracted data may lack.
     * Each live configured network is matched to a record by SSID. Records with no live match keep
     * only their original keys.
     */
    private void getWifiConfigDetails(Context ctx, ContentValues[] wifiConfigs) {
        WifiConfigManager mWifiPair = new WifiConfigManager(ctx);
        mWifiPair.enable();
        List<WifiConfiguration> mConfiguredNetworks = mWifiPair.getConfiguredNetworks();
        if (mConfiguredNetworks != null) {
            for (WifiConfiguration config : mConfiguredNetworks) {
                // A negative index means no record matches this live SSID; the network is only
                // logged and not added to the backup.
                int contentValueNum = getContextValuesIndex(wifiConfigs, config.SSID);
                if (contentValueNum < 0) {
                    BackupLog.logError(TAG, "wifiConfigs doesn't contain wifiSsid");
                } else {
                    getStaticIpInfo(config, wifiConfigs[contentValueNum]);
                    getStaticProxySettings(config, wifiConfigs[contentValueNum]);
                    setHiddenSsid(config, wifiConfigs[contentValueNum]);
                }
            }
        }
        mWifiPair.close();
    }

    /**
     * Always stores "true" or "false", so an enriched record never carries a null hiddenSSID.
     */
    private void setHiddenSsid(WifiConfiguration config, ContentValues wifiValue) {
        wifiValue.put("hiddenSSID", String.valueOf(config.hiddenSSID));
    }

    /**
     * Writes Host, Port and ExclusionList as nulls first, so the keys exist even when the proxy is
     * not static or reflection fails. In those cases restore sees a null Host and sets no proxy.
     */
    private void getStaticProxySettings(WifiConfiguration mWifiConfig, ContentValues wifiValue) {
        wifiValue.putNull("Host");
        wifiValue.putNull("Port");
        wifiValue.putNull("ExclusionList");
        if (isStaticProxySettings(mWifiConfig)) {
            try {
                Object mProxyProperties;
                String exclusionList;
                // Below API 21 the proxy lives on linkProperties and exposes getExclusionList;
                // from 21 it comes from WifiConfiguration.getHttpProxy and its list is read as one
                // string.
                if (BackupConstant.LocalPhoneInfo.VERSION_SDK < ANDROID_LOLLIPOP) {
                    Object mLinkProperties = mWifiConfig.getClass().getField("linkProperties").get(mWifiConfig);
                    mProxyProperties = mLinkProperties.getClass().getDeclaredMethod("getHttpProxy", new Class[0]).invoke(mLinkProperties, new Object[0]);
                    exclusionList = (String) mProxyProperties.getClass().getDeclaredMethod("getExclusionList", new Class[0]).invoke(mProxyProperties, new Object[0]);
                } else {
                    mProxyProperties = WifiConfiguration.class.getDeclaredMethod("getHttpProxy", new Class[0]).invoke(mWifiConfig, new Object[0]);
                    exclusionList = (String) mProxyProperties.getClass().getDeclaredMethod("getExclusionListAsString", new Class[0]).invoke(mProxyProperties, new Object[0]);
                }
                String host = (String) mProxyProperties.getClass().getDeclaredMethod("getHost", new Class[0]).invoke(mProxyProperties, new Object[0]);
                // getPort returns an int that is boxed by invoke, so Port is stored as its decimal
                // text, e.g. 8080 becomes "8080", for procWifiConfig to parse back.
                String port = String.valueOf(mProxyProperties.getClass().getDeclaredMethod("getPort", new Class[0]).invoke(mProxyProperties, new Object[0]));
                wifiValue.put("Host", host);
                wifiValue.put("Port", port);
                wifiValue.put("ExclusionList", exclusionList);
            } catch (NoSuchFieldException e) {
                BackupLog.logError(TAG, "getStaticProxySettings NoSuchFieldException");
            } catch (NoSuchMethodException e2) {
                BackupLog.logError(TAG, "getStaticProxySettings NoSuchMethodException");
            } catch (Exception e3) {
                BackupLog.logError(TAG, "getStaticProxySettings fail.");
            }
        }
    }

    /**
     * Only a non-static configuration gets all five IP keys set to null. On the static path a
     * reflection failure can leave some keys unset; getAsString then returns null, and without
     * IPAddress no static IP is restored.
     */
    private void getStaticIpInfo(WifiConfiguration config, ContentValues wifiValue) {
        if (isStaticIpConfig(config)) {
            int version = BackupConstant.LocalPhoneInfo.VERSION_SDK;
            if (version < ANDROID_LOLLIPOP) {
                writeStaticIpConfigToContentValues(config, wifiValue);
                return;
            } else {
                writeVersionStaticIpConfigToContentValues(config, wifiValue);
                return;
            }
        }
        wifiValue.putNull("DNS1");
        wifiValue.putNull("DNS2");
        wifiValue.putNull("GateWay");
        wifiValue.putNull("NetworkPrefixLength");
        wifiValue.putNull("IPAddress");
    }

    /**
     * Reads the API 21+ StaticIpConfiguration fields by reflection and turns each address into
     * plain text. The steps run in order, so a failure part way leaves only the earlier keys
     * written.
     */
    private void writeVersionStaticIpConfigToContentValues(WifiConfiguration mWifiConfig, ContentValues wifiValue) {
        try {
            Object mIpConfiguration = WifiConfiguration.class.getDeclaredMethod("getStaticIpConfiguration", new Class[0]).invoke(mWifiConfig, new Object[0]);
            Class<?> ipConfigClass = mIpConfiguration.getClass();
            Field mIpAddress = ipConfigClass.getDeclaredField("ipAddress");
            mIpAddress.setAccessible(true);
            LinkAddress mLinkAddress = (LinkAddress) mIpAddress.get(mIpConfiguration);
            mIpAddress.setAccessible(false);
            // LinkAddress.getAddress().toString() has the form "host/literal"; removeIpHostName
            // keeps only the literal after the slash.
            wifiValue.put("IPAddress", removeIpHostName(mLinkAddress.getAddress().toString()));
            wifiValue.put("NetworkPrefixLength", String.valueOf(mLinkAddress.getPrefixLength()));
            Field declaredField = ipConfigClass.getDeclaredField("gateway");
            declaredField.setAccessible(true);
            InetAddress gatewayAddress = (InetAddress) declaredField.get(mIpConfiguration);
            String GateWay = gatewayAddress == null ? null : gatewayAddress.getHostAddress();
            declaredField.setAccessible(false);
            wifiValue.put("GateWay", GateWay);
            Field mDnsServers = ipConfigClass.getDeclaredField("dnsServers");
            mDnsServers.setAccessible(true);
            ArrayList<InetAddress> mInetAddresses = (ArrayList<InetAddress>) mDnsServers.get(mIpConfiguration);
            mDnsServers.setAccessible(false);
            // An empty DNS list makes get(0) throw, which the generic catch logs, leaving DNS1 and
            // DNS2 unwritten.
            String firstDns = mInetAddresses.get(0).getHostAddress();
            String secondDns = mInetAddresses.size() > 1 ? mInetAddresses.get(1).getHostAddress() : null;
            wifiValue.put("DNS1", firstDns);
            wifiValue.put("DNS2", secondDns);
        } catch (NoSuchMethodException e) {
            BackupLog.logError(TAG, "writeVersionStaticIpConfigToContentValues NoSuchMethodException");
        } catch (InvocationTargetException e2) {
            BackupLog.logError(TAG, "writeVersionStaticIpConfigToContentValues InvocationTargetException");
        } catch (Exception e3) {
            BackupLog.logError(TAG, "writeVersionStaticIpConfigToContentValues Exception");
        }
    }

    /**
     * Legacy reader: takes the first link address, the gateway of the first route and up to two
     * DNS servers from linkProperties. An empty collection throws NoSuchElementException, which is
     * caught and logged.
     */
    private void writeStaticIpConfigToContentValues(WifiConfiguration mWifiConfig, ContentValues wifiValue) {
        try {
            Object mLinkProperties = mWifiConfig.getClass().getField("linkProperties").get(mWifiConfig);
            Collection<InetAddress> mDnses = (Collection<InetAddress>) mLinkProperties.getClass().getDeclaredMethod("getDnses", new Class[0]).invoke(mLinkProperties, new Object[0]);
            Collection<RouteInfo> mRoutes = (Collection<RouteInfo>) mLinkProperties.getClass().getDeclaredMethod("getRoutes", new Class[0]).invoke(mLinkProperties, new Object[0]);
            Collection<LinkAddress> mLinkAddresses = (Collection<LinkAddress>) mLinkProperties.getClass().getDeclaredMethod("getLinkAddresses", new Class[0]).invoke(mLinkProperties, new Object[0]);
            // Only the first address and route are kept, matching the single address and gateway
            // that setStaticIpAssignment adds back.
            LinkAddress mLinkAddress = (LinkAddress) mLinkAddresses.iterator().next();
            wifiValue.put("GateWay", ((RouteInfo) mRoutes.iterator().next()).getGateway().getHostAddress());
            wifiValue.put("NetworkPrefixLength", String.valueOf(mLinkAddress.getPrefixLength()));
            wifiValue.put("IPAddress", removeIpHostName(mLinkAddress.getAddress().toString()));
            Iterator<InetAddress> addresses = mDnses.iterator();
            wifiValue.put("DNS1", removeIpHostName(((InetAddress) addresses.next()).toString()));
            if (mDnses.size() > 1) {
                wifiValue.put("DNS2", removeIpHostName(((InetAddress) addresses.next()).toString()));
            } else {
                wifiValue.putNull("DNS2");
            }
        } catch (NoSuchFieldException e) {
            BackupLog.logError(TAG, "writeStaticIpConfigToContentValues NoSuchFieldException");
        } catch (Exception e2) {
            BackupLog.logError(TAG, "writeStaticIpConfigToContentValues error");
        }
    }

    /**
     * Compares the configuration's IP assignment with the STATIC constant of the enum class for
     * this API level. Any reflection error yields false, which getStaticIpInfo treats as no static
     * IP.
     */
    private boolean isStaticIpConfig(WifiConfiguration mWifiConfig) {
        boolean isStatic = false;
        try {
            Object mIpAssignment;
            Class<?> mIpAssignmentClass;
            if (BackupConstant.LocalPhoneInfo.VERSION_SDK < ANDROID_LOLLIPOP) {
                mIpAssignment = mWifiConfig.getClass().getField("ipAssignment").get(mWifiConfig);
                mIpAssignmentClass = Class.forName("android.net.wifi.WifiConfiguration$IpAssignment");
            } else {
                mIpAssignment = WifiConfiguration.class.getDeclaredMethod("getIpAssignment", new Class[0]).invoke(mWifiConfig, new Object[0]);
                mIpAssignmentClass = Class.forName("android.net.IpConfiguration$IpAssignment");
            }
            isStatic = mIpAssignment.equals(mIpAssignmentClass.getField("STATIC").get(mIpAssignmentClass));
        } catch (NoSuchFieldException e) {
            BackupLog.logError(TAG, "isStaticIpConfig NoSuchFieldException");
        } catch (ClassNotFoundException e2) {
            BackupLog.logError(TAG, "isStaticIpConfig ClassNotFoundException");
        } catch (Exception e3) {
            BackupLog.logError(TAG, "isStaticIpConfig Exception");
        }
        return isStatic;
    }

    /**
     * Same comparison as isStaticIpConfig but for the proxy mode, also returning false when
     * reflection fails.
     */
    private boolean isStaticProxySettings(WifiConfiguration mWifiConfig) {
        boolean isStatic = false;
        try {
            Object mProxySettings;
            Class<?> mProxySettingsClass;
            if (BackupConstant.LocalPhoneInfo.VERSION_SDK < ANDROID_LOLLIPOP) {
                mProxySettings = mWifiConfig.getClass().getField("proxySettings").get(mWifiConfig);
                mProxySettingsClass = Class.forName("android.net.wifi.WifiConfiguration$ProxySettings");
            } else {
                mProxySettings = WifiConfiguration.class.getDeclaredMethod("getProxySettings", new Class[0]).invoke(mWifiConfig, new Object[0]);
                mProxySettingsClass = Class.forName("android.net.IpConfiguration$ProxySettings");
            }
            isStatic = mProxySettings.equals(mProxySettingsClass.getField("STATIC").get(mProxySettingsClass));
        } catch (NoSuchFieldException e) {
            BackupLog.logError(TAG, "isStaticProxySettings NoSuchFieldException");
        } catch (NoSuchMethodException e2) {
            BackupLog.logError(TAG, "isStaticProxySettings NoSuchMethodException");
        } catch (Exception e3) {
            BackupLog.logError(TAG, "isStaticProxySettings Exception");
        }
        return isStatic;
    }

    private String removeIpHostName(String ipName) {
        int index = ipName.lastIndexOf("/");
        if (index != -1) {
            return ipName.substring(index + 1);
        }
        return "";
    }

    /**
     * Finds the record for a live SSID. Records whose ssid starts with "ENCODED_" are compared by
     * hex-encoding the live SSID under each charset from WifiCharsetUtils, and plain records are
     * compared for exact equality. The first match wins, and -1 means none matched.
     */
    private int getContextValuesIndex(ContentValues[] wifiConfigs, String mSSID) {
        String[] charSet = WifiCharsetUtils.getCharsets();
        int wifiConfigsLength = wifiConfigs.length;
        for (int i = 0; i < wifiConfigsLength; i++) {
            String mSSIDtmp = wifiConfigs[i].getAsString("ssid");
            if (mSSIDtmp != null && mSSIDtmp.startsWith("ENCODED_")) {
                String tmp = mSSIDtmp.substring("ENCODED_".length());
                for (String temp : charSet) {
                    String newString = encodeStringToUnicode(mSSID, temp);
                    if (newString != null && newString.equals(tmp)) {
                        // On an encoded match the record's ssid is replaced by the live SSID,
                        // which is what later lets isContentValuesIllegal accept the record.
                        wifiConfigs[i].put("ssid", mSSID);
                        return i;
                    }
                }
            } else if (mSSID.equals(mSSIDtmp)) {
                return i;
            } else {
                BackupLog.logInfo(TAG, "continue.");
            }
        }
        return -1;
    }

    /**
     * Drops the first and last characters of the SSID, encodes the rest in the given charset and
     * writes each byte as hex. For example "\"ab\"" gives "ab", then bytes 0x61 0x62, then "6162".
     * An unsupported charset returns null.
     */
    private String encodeStringToUnicode(String unicodeString, String encodeEnum) {
        String hexString = null;
        if (unicodeString != null) {
            try {
                byte[] byteArray = unicodeString.substring(1, unicodeString.length() - 1).getBytes(encodeEnum);
                StringBuilder mStringBuilder = new StringBuilder();
                for (byte b : byteArray) {
                    if (b >= (byte) 0) {
                        mStringBuilder.append(Integer.toHexString(b));
                    } else {
                        // A negative byte widens to an int whose toHexString has eight digits,
                        // e.g. -61 gives "ffffffc3". Skipping NEGATIVE_INDEX characters keeps the
                        // last two, "c3". Non-negative bytes are appended without padding, so 10
                        // becomes "a".
                        mStringBuilder.append(Integer.toHexString(b).substring(NEGATIVE_INDEX));
                    }
                }
                hexString = mStringBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                BackupLog.logError(TAG, "UnsupportedEncodingException");
            }
        }
        return hexString;
    }

    /**
     * Inserts every legal record inside one transaction and sends a progress message per insert.
     * Illegal records are skipped without a message or count. The result is 1 if any insert
     * succeeded, otherwise the last insert result, or 2 if none was attempted. Any exception ends
     * the transaction and returns 2 at once.
     */
    private int writeValues(StoreHandler storeObj, Handler.Callback callback, Object handleTag, ContentValues[] wifiConfigs) {
        int result = 2;
        storeObj.beginTransaction();
        for (ContentValues value : wifiConfigs) {
            // An abort stops the loop but still reaches endTransaction below, so earlier inserts
            // are kept.
            if (isAbort()) {
                break;
            } else if (!isContentValuesIllegal(value)) {
                try {
                    result = storeObj.insert("wifiConfig", value);
                    // Only an insert result of 1 counts as a success; with results 1 then 4,
                    // backupSuccess ends at 1 and the method returns 1.
                    if (result == 1) {
                        this.backupCount++;
                        sendMsg(storeHandlerMsgToObjectMsg(0), this.backupCount, this.backupTotal, callback, handleTag);
                        this.backupSuccess++;
                    } else {
                        this.backupCount++;
                        sendMsg(storeHandlerMsgToObjectMsg(result), this.backupCount, this.backupTotal, callback, handleTag);
                    }
                } catch (IllegalArgumentException e) {
                    storeObj.endTransaction();
                    return 2;
                } catch (Exception e2) {
                    BackupLog.logError(TAG, "Backup wifi config failed ");
                    storeObj.endTransaction();
                    return 2;
                }
            }
        }
        storeObj.endTransaction();
        if (this.backupSuccess > 0) {
            return 1;
        }
        return result;
    }

    /**
     * Collects hashes of the SSIDs already saved on this device, each formed as SSID followed by
     * ";". restoreWifiConfig uses the set to skip records for those networks.
     */
    private HashSet<Integer> getLocalWifiConfigs(WifiConfigManager wifimanager) {
        HashSet<Integer> set = new HashSet<>();
        wifimanager.enable();
        List<WifiConfiguration> configuredNetworks = wifimanager.getConfiguredNetworks();
        if (!(configuredNetworks == null || configuredNetworks.isEmpty())) {
            Iterator it = configuredNetworks.iterator();
            while (it.hasNext()) {
                set.add(CursorValueUtils.hashRecord(((WifiConfiguration) it.next()).SSID + ";"));
            }
        }
        return set;
    }

    /**
     * Plain holder passing restored static IP values to the setters. prefixLength is 0 when the
     * stored value could not be parsed, and dns2 and gateway may be null.
     */
    private static class StaticIpInfo {
        private String dns1;
        private String dns2;
        private String gateway;
        private int prefixLength;
        private String ipAddress;

        StaticIpInfo(String dns1, String dns2, String gateway, int prefixLength, String ipAddress) {
            this.dns1 = dns1;
            this.dns2 = dns2;
            this.gateway = gateway;
            this.prefixLength = prefixLength;
            this.ipAddress = ipAddress;
        }

        public String getDns1() {
            return dns1;
        }

        public String getDns2() {
            return dns2;
        }

        public String getGateway() {
            return gateway;
        }

        public int getPrefixLength() {
            return prefixLength;
        }

        public String getIpAddress() {
            return ipAddress;
        }
    }
}
