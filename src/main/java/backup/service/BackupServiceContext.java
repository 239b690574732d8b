package backup.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.backup.install.PmsUtil;
import app.backup.file2.ArrayUtils;
import app.log.BackupLog;

/**
 * This is a class that save content context
 *
 */
public class BackupServiceContext {
    public static Context appContext = null;

    public static String appVersion = "";

    public static boolean supported = false;

    public static Context getContext() {
        return appContext;
    }

    public static boolean isSupported() {
        return supported;
    }

    /**
     * Returns the support state derived from the socket state and the install helper.
     *
     * @return 1 if supported, otherwise -1
     */
    public static int getSupportState() {
        boolean result = true;
        // The result is 1 when either the socket state or the session check reports support, and
        // -1 only when both fail.
        if (!supported && !PmsUtil.isFinishBackupSessionAvailable()) {
            result = false;
        }
        return result ? 1 : -1;
    }

    /**
     * Refreshes the socket support state; the log shows the state before the refresh.
     */
    public static void initSocketState() {
        boolean apiOk = ArrayUtils.isSocketSupported();
        // This logs the old value of supported, before apiOk overwrites it below.
        BackupLog.logInfo("BackupServiceContext", "initSocketState: isSupport = ", supported);
        supported = apiOk;
    }

    /**
     * Sets the context once and reads the application version.
     *
     * @param context Context of the application
     */
    public static void setContext(Context context) {
        // Only the first non-null context is stored, but every call with a non-null context still
        // refreshes appVersion.
        if (BackupServiceContext.appContext == null) {
            BackupServiceContext.appContext = context;
        }
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // If the package is not found, appVersion keeps its previous value, which is the
                // empty string at startup.
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                appVersion = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                BackupLog.logError("BackupServiceContext", "name not found");
            }
        }
    }
}
