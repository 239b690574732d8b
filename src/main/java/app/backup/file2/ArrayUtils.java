package app.backup.file2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.backup.crypto.Sha256Util;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Small checks on values, arrays and the device state that many classes share.
 */
public final class ArrayUtils {
    /**
     * Whether app lists show sizes; set when the restore source matches this device.
     */
    public static boolean showSize = false;

    private ArrayUtils() {
    }

    public static void setEnabled(boolean enabled) {
        showSize = enabled;
    }

    public static boolean isShowSize() {
        return showSize;
    }

    /**
     * The hook that getters pass their value through; the value is not changed.
     */
    public static void checkValue(Object value) {
    }

    /**
     * The hook that getters pass a field through before returning it; null passes too, as the
     * getters return unset fields as they are.
     */
    public static void checkNotNull(Object value) {
    }

    /**
     * Null becomes the empty string.
     */
    public static String safeValue(String value) {
        return value == null ? "" : value;
    }

    public static int safeValue(int value) {
        return value;
    }

    public static long safeValue(long value) {
        return value;
    }

    /**
     * A new modifiable list of the array's strings; empty for a null array.
     */
    public static List<String> toList(String[] values) {
        List<String> list = new ArrayList<String>();
        if (values != null) {
            list.addAll(Arrays.asList(values));
        }
        return list;
    }

    /**
     * True for a null or empty array, or when any of its strings is null or empty.
     */
    public static boolean isEmpty(String[] values) {
        return isAnyEmpty(values);
    }

    /**
     * True for a null or empty array of any other type.
     */
    public static boolean isEmpty(Object[] values) {
        return values == null || values.length == 0;
    }

    /**
     * True for a null or empty array, or when any of the strings is null or empty.
     */
    public static boolean isAnyEmpty(String... values) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The start of the backup folders' names in a path (Backup, Backup__<suffix>): the text before
     * it is the folder that holds the backup folders of every user.
     */
    public static String getRecordSeparator() {
        return "/Backup";
    }

    /**
     * True while the user's credential storage is still locked, when settings can't be read.
     */
    public static boolean isConfigLocked() {
        Context context = HwBackupServiceBaseApplication.getInstance();
        if (context == null) {
            return false;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager != null && !userManager.isUserUnlocked();
    }

    /**
     * Whether the app data socket of the system backup daemon is there; this host has none.
     */
    public static boolean isSocketSupported() {
        return false;
    }

    /**
     * The reason, running mode and details of a backup on power-down, and the backup device's
     * id; empty when the device is not in that mode, as on this host.
     */
    public static String getBopdReason() {
        return "";
    }

    public static String getBopdRunningMode() {
        return "";
    }

    public static String getBopdInfo() {
        return "";
    }

    public static String getDeviceUuid() {
        return "";
    }

    /**
     * The backup device's id under the name the backup file's phone info reads it by.
     */
    public static String getBopdBackupDevicesUuid() {
        return getDeviceUuid();
    }

    /**
     * The SHA-256 of this device's serial number; empty when the serial can't be read.
     */
    public static String getSnHash() {
        String serial = Build.UNKNOWN;
        try {
            serial = Build.getSerial();
        } catch (SecurityException e) {
            BackupLog.logError("ArrayUtils", "getSnHash: no access to the serial.");
        }
        return Build.UNKNOWN.equals(serial) ? "" : Sha256Util.sha256(serial);
    }

    /**
     * True while the device runs the backup on power-down, which is when it names a running mode.
     */
    public static boolean isBopdMode() {
        return !TextUtils.isEmpty(getBopdRunningMode());
    }

    /**
     * Whether the emergency screen may reset, restart and power off the device: the system
     * property backup.bopd.supported, off unless set.
     */
    public static boolean isBopdSupported() {
        return SystemProperties.getBoolean("backup.bopd.supported", false);
    }

    /**
     * True while the device setup has not finished (device_provisioned is not 1).
     */
    public static boolean isDeviceNotProvisioned() {
        Context context = HwBackupServiceBaseApplication.getInstance();
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 1;
    }

    /**
     * Whether the stored encryption choice is cleared at start; this device keeps it.
     */
    public static boolean shouldResetEncryptSettings() {
        return false;
    }

    /**
     * The device part of a backup folder's name, before the record separator.
     */
    public static String getBackupDirPrefix() {
        return Build.MODEL;
    }

    /**
     * The user part of a backup folder's name, after its "__"; null when unset or empty.
     */
    public static String getBackupDirSuffix() {
        String suffix = BackupFileHelper.getUserSuffix();
        return TextUtils.isEmpty(suffix) ? null : suffix;
    }

    /**
     * The folder that holds a backup's files when no account names one.
     */
    public static String getDefaultDirName() {
        return "backupFiles";
    }

    /**
     * Modules this device leaves out of a backup, those it has no handler for, and those left
     * out when going back to an older version; each a new set the caller may change. This
     * device leaves none out.
     */
    public static Set<String> getExcludedModules() {
        return new HashSet<String>();
    }

    public static Set<String> getUnregisterModules() {
        return new HashSet<String>();
    }

    public static Set<String> getGobackExcludedModules() {
        return new HashSet<String>();
    }

    /**
     * Loads the named class so that its static block runs; a missing class is only logged.
     */
    public static void loadClass(String className) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            BackupLog.logError("ArrayUtils", "loadClass: class not found.");
        }
    }

    /**
     * Packages, apps and names that a backup leaves out; each a new set the caller may change.
     * This device leaves none out.
     */
    public static Set<String> getExcludedPackages() {
        return new HashSet<String>();
    }

    public static Set<String> getExcludedApps() {
        return new HashSet<String>();
    }

    public static Set<String> getExcludedNames() {
        return new HashSet<String>();
    }

    /**
     * The packages that come with the system image.
     */
    public static Set<String> getBuiltinApps() {
        Set<String> apps = new HashSet<String>();
        Context context = HwBackupServiceBaseApplication.getAppContext();
        if (context == null) {
            return apps;
        }
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                apps.add(info.packageName);
            }
        }
        return apps;
    }

    /**
     * Whether the device runs twin copies of apps; this host has none.
     */
    public static boolean isTwinAppSupported() {
        return false;
    }

    /**
     * Whether the run's parameters let an app's data come back from several tar files, kept in
     * the "pkg_appDataTar" folder.
     */
    public static boolean isMultiTarEnabled(Bundle executeParameter) {
        return executeParameter != null && executeParameter.getBoolean("key_multi_tar", false);
    }

    /**
     * True when the backup's storage is gone, as when its card was taken out.
     */
    public static boolean isInvalidLocation(String name, String basePath) {
        return TextUtils.isEmpty(basePath) || !SdCardFileUtils.getSdCardFile(basePath).exists();
    }

    /**
     * A backup folder in the older "HuaweiBackup" tree, and the same folder in the current tree.
     */
    public static String getOldBackupPath(String path) {
        return path == null ? null : path.replace("/Huawei/Backup", "/HuaweiBackup");
    }

    public static String getDefaultPath(String path) {
        return path == null ? null : path.replace("/HuaweiBackup", "/Huawei/Backup");
    }

    /**
     * Whether the device holds the call log and the message store.
     */
    public static boolean isCallLogSupported(Context context) {
        return context != null && context.getPackageManager().resolveContentProvider("call_log", 0) != null;
    }

    public static boolean isSmsSupported(Context context) {
        return context != null && context.getPackageManager().resolveContentProvider("sms", 0) != null;
    }

    /**
     * On 4.4 and later only the default messaging app writes messages; this app keeps that role
     * as it is.
     */
    public static void handleSmsOnKVersion(Context context) {
        BackupLog.logInfo("ArrayUtils", "default sms app kept.");
    }

    /**
     * The columns that the provider gives for uri; an empty array when it cannot be queried.
     */
    public static String[] getColumnNames(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor == null ? new String[0] : cursor.getColumnNames();
        } catch (RuntimeException e) {
            return new String[0];
        }
    }

    /**
     * The user part that names this user's backup folders, as getBackupDirSuffix; empty when
     * unset, so that every user folder matches.
     */
    public static String getDirMatchKey() {
        String suffix = getBackupDirSuffix();
        return suffix == null ? "" : suffix;
    }

    /**
     * Whether this version also keeps backups right below the storage's backup root.
     */
    public static boolean isNewerVersion() {
        return true;
    }

    /**
     * Waits the given milliseconds between two polls; an interrupt ends the wait early.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
