/*
 * Holds the samba session state in static fields shared across the process: the command task,
 * current device and file, mount folder, token and listener. It also offers the entry points that
 * start a log-on. autoLogin and deviceLogin store the listener, check saved prefs, init the
 * command task and call logOn. Results then arrive in SambaTaskCallback, pass as messages through
 * ScanHandler and end at the listener. Saved values live in a lazily created "ShareFolder"
 * BackupPrefs, several of them encrypted with TokenCrypto.
 */
package app.sharefolder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import backup.prefs.BackupPrefs;
import app.log.BackupLog;
import app.log.StorageVolumeUtil;
import app.security.token.TokenCrypto;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.SambaCmdTaskImpl;
import com.huawei.hidisk.samba.task.TaskDealCallback;

public class ShareFolderUtil {
    /**
     * Created eagerly; ensureCmdTask builds a new one only if the field has been set to null.
     */
    public static SambaCmdTaskImpl cmdTask = new SambaCmdTaskImpl();
    /**
     * Set by a successful log-on, setCurrentDevice or loadSavedDevice; ScanHandler reads its share
     * folders to find the one to mount.
     */
    public static SambaDevice currentDevice;
    public static BackupPrefs prefs;
    public static boolean rememberPassword;
    public static ScanResultListener listener;
    public static TaskDealCallback callback;
    public static Handler handler;
    public static boolean enabled = true;
    public static SambaDevice mountDevice;
    public static SambaFile currentFile = null;
    /**
     * Name of the share folder to mount after log-on. autoLogin and deviceLogin refuse to log on
     * while the saved value is empty.
     */
    public static String mountFolder = "";
    public static String serverName = "";
    public static String token = "";
    /**
     * Compared by isWifiBssidMatch and kept in plain text; it is filled through setWifiBssid, not
     * from the encrypted prefs entry.
     */
    public static String wifiBssid = "";
    /**
     * -1 marks a failed read in getAvailableSpace; 0 means never read.
     */
    public static long availableSpace = 0;
    public static long totalSpace = 0;

    /**
     * resultCode is a ScanHandler message code or 520 from the login entry points; isSuccess is
     * true only with 273.
     */
    public interface ScanResultListener {
        void onResult(boolean isSuccess, int resultCode);
    }

    public static ScanResultListener getScanListener() {
        return listener;
    }

    static {
        callback = new SambaTaskCallback();
        // A Handler built without a Looper argument binds to the current thread's looper and
        // throws if that thread has none, so this class must first be loaded on a looper thread.
        handler = new ScanHandler();
    }

    /**
     * Lazily opens the prefs with the application context; the lock makes concurrent first calls
     * share one instance.
     */
    public static synchronized BackupPrefs getPrefs() {
        BackupPrefs backupPrefs;
        synchronized (ShareFolderUtil.class) {
            if (prefs == null) {
                prefs = new BackupPrefs(HwBackupBaseApplication.getInstance().getApplicationContext(), "ShareFolder");
            }
            backupPrefs = prefs;
        }
        return backupPrefs;
    }

    public static synchronized SambaCmdTaskImpl ensureCmdTask() {
        SambaCmdTaskImpl sambaCmdTaskImpl;
        synchronized (ShareFolderUtil.class) {
            if (cmdTask == null) {
                cmdTask = new SambaCmdTaskImpl();
            }
            sambaCmdTaskImpl = cmdTask;
        }
        return sambaCmdTaskImpl;
    }

    /**
     * Turns off remember-password and empties the stored auto-login token that autoLogin decrypts
     * and passes to logOn.
     */
    public static void clearLoginInfo() {
        getPrefs().putBoolean("RememberCurUsernameAndPWD", false);
        getPrefs().putString("share_folder_auto_login_token", "");
    }

    public static boolean loadRememberPwd() {
        rememberPassword = getPrefs().getBoolean("RememberCurUsernameAndPWD", false);
        return rememberPassword;
    }

    /**
     * Rebuilds a device from the encrypted name, MAC and IP saved at log-on and makes it the
     * current device. It returns null and leaves currentDevice untouched if the name or MAC
     * decrypts to empty; an empty IP is accepted.
     */
    public static SambaDevice loadSavedDevice() {
        String serverName = TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), getPrefs().getString("ServerName"));
        if (TextUtils.isEmpty(serverName)) {
            return null;
        }
        String macAddress = TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), getPrefs().getString("ServerMacAddress"));
        if (TextUtils.isEmpty(macAddress)) {
            return null;
        }
        String ipAddress = TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), getPrefs().getString("LastNasLoginIP"));
        currentDevice = new SambaDevice(serverName);
        currentDevice.setMacAddress(macAddress);
        currentDevice.setIp(ipAddress);
        return currentDevice;
    }

    /**
     * Returns true as soon as any network reports Wi-Fi type, even alongside mobile data. A null
     * context, service or network list gives false.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            BackupLog.logError("ShareFolderUtil", "context is null.");
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            BackupLog.logError("ShareFolderUtil", "mConnectivityManager is null.");
            return false;
        }
        Network[] networklist = connectivityManager.getAllNetworks();
        if (networklist == null) {
            BackupLog.logError("ShareFolderUtil", "mConnectivityManager is null.");
            return false;
        }
        for (Network net : networklist) {
            if (net != null) {
                NetworkInfo info = connectivityManager.getNetworkInfo(net);
                if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    BackupLog.logInfo("ShareFolderUtil", "Wifi ok! May only wifi or wifi+mobile and soon.");
                    return true;
                }
            }
        }
        BackupLog.logError("ShareFolderUtil", "Wifi is not connected.");
        return false;
    }

    /**
     * A null listener makes this do nothing. Each early failure reports 520 straight to the
     * listener, while a started log-on reports later through SambaTaskCallback. A null cmdTask
     * means no log-on and no result.
     */
    public static void autoLogin(ScanResultListener listener) {
        if (listener != null) {
            setListener(listener);
            // Reads the keys SambaTaskCallback wrote at log-on, where the server key was stored as
            // the token.
            serverName = TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), getPrefs().getString("ServerName", ""));
            mountFolder = getPrefs().getString("fileName", "");
            token = TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), getPrefs().getString("share_folder_auto_login_token", ""));
            if (TextUtils.isEmpty(token)) {
                BackupLog.logInfo("ShareFolderUtil", "Auto login token is enpty");
                getScanListener().onResult(false, 520);
            } else if (TextUtils.isEmpty(serverName)) {
                BackupLog.logInfo("ShareFolderUtil", "ServerName is enpty");
                getScanListener().onResult(false, 520);
            } else if (TextUtils.isEmpty(mountFolder)) {
                BackupLog.logInfo("ShareFolderUtil", "Mount folder is enpty");
                getScanListener().onResult(false, 520);
            } else if (cmdTask != null) {
                // initTask returning 0 means the samba service can be used; any other value is
                // reported as 520.
                if (cmdTask.initTask(callback, HwBackupBaseApplication.getInstance().getApplicationContext()) == 0) {
                    cmdTask.logOn(callback, token);
                    return;
                }
                BackupLog.logInfo("ShareFolderUtil", "not support samba service");
                getScanListener().onResult(false, 520);
            }
        }
    }

    /**
     * Works like autoLogin but logs on with the given device's own credentials. It skips the token
     * and server-name checks, and device must not be null because isRememberPWD is called on it.
     */
    public static void deviceLogin(ScanResultListener listener, SambaDevice device) {
        if (listener != null) {
            setListener(listener);
            mountFolder = getPrefs().getString("fileName", "");
            if (TextUtils.isEmpty(mountFolder)) {
                BackupLog.logInfo("ShareFolderUtil", "Mount folder is enpty");
                getScanListener().onResult(false, 520);
            } else if (cmdTask != null) {
                if (cmdTask.initTask(callback, HwBackupBaseApplication.getInstance().getApplicationContext()) == 0) {
                    cmdTask.logOn(callback, device, device.isRememberPWD());
                } else {
                    BackupLog.logInfo("ShareFolderUtil", "not support samba service");
                    getScanListener().onResult(false, 520);
                }
            }
        }
    }

    public static int initCmdTask() {
        return cmdTask.initTask(callback, HwBackupBaseApplication.getInstance().getApplicationContext());
    }

    public static SambaDevice getDevice() {
        return currentDevice;
    }

    public static SambaFile getSelectedFile() {
        return currentFile;
    }

    /**
     * Returns the argument so the call can be used inline.
     */
    public static SambaFile setCurrentFile(SambaFile currentFile) {
        ShareFolderUtil.currentFile = currentFile;
        return currentFile;
    }

    /**
     * Writes through to prefs, so a later loadRememberPwd reads the same value back.
     */
    public static void setRememberPassword(boolean rememberPW) {
        rememberPassword = rememberPW;
        getPrefs().putBoolean("RememberCurUsernameAndPWD", rememberPassword);
    }

    public static void setCurrentDevice(SambaDevice device) {
        currentDevice = device;
    }

    /**
     * Returns false only when both BSSIDs are known and differ. A null context, a missing Wi-Fi
     * service or connection info, or either BSSID being empty all count as a match.
     */
    public static boolean isWifiBssidMatch(Context context) {
        if (context == null) {
            return true;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        if (wifiManager == null) {
            BackupLog.logWarn("ShareFolderUtil", "isWifiBssidEquals: systemService is null.");
            return true;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            BackupLog.logWarn("ShareFolderUtil", "isWifiBssidEquals: systemService is null.");
            return true;
        }
        String connectionInfoBssid = info.getBSSID();
        String shareFolderWifiBssid = getWifiBssid();
        if (TextUtils.isEmpty(connectionInfoBssid) || TextUtils.isEmpty(shareFolderWifiBssid)) {
            BackupLog.logInfo("ShareFolderUtil", "isWifiBssidEquals: connectionInfoBssid or shareFolderWifiBssid is empty.");
            return true;
        } else if (connectionInfoBssid.equals(shareFolderWifiBssid)) {
            BackupLog.logInfo("ShareFolderUtil", "isWifiBssidEquals: BSSID is equals.");
            return true;
        } else {
            BackupLog.logWarn("ShareFolderUtil", "isWifiBssidEquals: BSSID is not equals");
            return false;
        }
    }

    public static void setWifiBssid(String wifiBssid) {
        ShareFolderUtil.wifiBssid = wifiBssid;
    }

    public static void setEnabled(boolean enabled) {
        ShareFolderUtil.enabled = enabled;
    }

    /**
     * Queries free space at the storage path cached by the last successful mount, storing and
     * returning -1 on an exception. ensureCmdTask is only a null guard; the read itself goes
     * through the cmdTask field.
     */
    public static long getAvailableSpace() {
        if (ensureCmdTask() != null) {
            try {
                availableSpace = cmdTask.getAvailableStorageSpaceTask(StorageVolumeUtil.getCachedStoragePath());
            } catch (Exception e) {
                BackupLog.logInfo("ShareFolderUtil", "availableSpacesize can not get");
                availableSpace = -1;
            }
        }
        return availableSpace;
    }

    /**
     * Unlike getAvailableSpace, a failure keeps the previous value, which is 0 if it was never
     * read.
     */
    public static long getTotalSpace() {
        if (ensureCmdTask() != null) {
            try {
                totalSpace = cmdTask.getTotalStorageSpaceTask(StorageVolumeUtil.getCachedStoragePath());
            } catch (Exception e) {
                BackupLog.logInfo("ShareFolderUtil", "totalSpacesize can not get");
            }
        }
        return totalSpace;
    }

    public static void setServerName(String serverName) {
        ShareFolderUtil.serverName = serverName;
    }

    /**
     * Returns a callback bound to this device, whose unmount success clears the saved token and
     * mount folder.
     */
    public static TaskDealCallback newUnmountCallback(SambaDevice device) {
        return new UnmountCallback(device);
    }

    public static void setToken(String token) {
        ShareFolderUtil.token = token;
    }

    public static String getToken() {
        return token;
    }

    public static SambaDevice getCurrentDevice() {
        return currentDevice;
    }

    public static void setMountDevice(SambaDevice mountDevice) {
        ShareFolderUtil.mountDevice = mountDevice;
    }

    public static SambaDevice getMountDevice() {
        return mountDevice;
    }

    public static TaskDealCallback getCallback() {
        return callback;
    }

    public static SambaCmdTaskImpl getCmdTask() {
        return cmdTask;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static SambaFile getCurrentFile() {
        return currentFile;
    }

    public static void resetCurrentFile(SambaFile currentFile) {
        ShareFolderUtil.currentFile = currentFile;
    }

    public static void setFolderName(String folderName) {
        mountFolder = folderName;
    }

    /**
     * getMountFolder and getFolderName both return this same field.
     */
    public static String getMountFolder() {
        return mountFolder;
    }

    public static String getFolderName() {
        return mountFolder;
    }

    public static String getServerName() {
        return serverName;
    }

    public static String getWifiBssid() {
        return wifiBssid;
    }

    public static void setListener(ScanResultListener listener) {
        ShareFolderUtil.listener = listener;
    }

    public static ScanResultListener getListener() {
        return listener;
    }
}
