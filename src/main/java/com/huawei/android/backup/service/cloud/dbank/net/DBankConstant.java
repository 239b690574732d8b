/*
 * Holds process-wide settings for the cloud client: a user agent string fixed when the class
 * loads, changeable backup and netdisk paths, and the user authentication URL. The static block
 * needs BackupServiceContext to already hold a context, because only NameNotFoundException is
 * caught there. The paths are plain static fields with no locking.
 */
package com.huawei.android.backup.service.cloud.dbank.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import backup.service.BackupServiceContext;
import app.log.BackupLog;

import java.io.File;

public class DBankConstant {
    public static final String PORT = String.valueOf(443);
    public static final String USER_AGENT;
    private static String backupFilesPath = null;
    private static String backupPath = null;
    private static String netdiskPath = null;
    private static String userAuthUrl = null;

    static {
        String userAgent = "HwBackup";
        Context context = BackupServiceContext.getContext();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            StringBuilder stringBuilder = new StringBuilder();
            // Gives HwBackup/ followed by the app's version name; if the package lookup fails, the
            // agent stays as plain HwBackup.
            stringBuilder.append(userAgent).append("/").append(packageInfo.versionName);
            userAgent = stringBuilder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("DBankConstant", "name not found");
            }
        }
        USER_AGENT = userAgent;
        backupPath = "/Backup";
        netdiskPath = "/Netdisk";
        // Computed once here; later calls to setBackupPath do not change backupFilesPath.
        backupFilesPath = backupPath + File.separator + "backupFiles1";
    }

    public static String getUserAuthUrl() {
        // Null until buildUserAuthUrl has been called.
        return userAuthUrl;
    }

    public static void setNetdiskPath(String path) {
        netdiskPath = path;
    }

    public static String getNetdiskPath() {
        return netdiskPath;
    }

    public static void setBackupPath(String path) {
        backupPath = path;
    }

    public static String getBackupPath() {
        return backupPath;
    }

    public static void setBackupFilesPath(String path) {
        backupFilesPath = path;
    }

    public static String getBackupFilesPath() {
        return backupFilesPath;
    }

    public static void buildUserAuthUrl(String subDomainName) {
        userAuthUrl = buildUrl(subDomainName, "/backup/client/newUserAuth.do?");
    }

    // Appends the sub-domain name to the first label of the host name.
    public static String buildUrl(String subDomainName, String url) {
        String hostName = "backup.cloud.example";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://").append(hostName.substring(0, hostName.indexOf(46))).append(subDomainName).append(hostName.substring(hostName.indexOf(46))).append(":").append(PORT).append(url);
        return stringBuilder.toString();
    }
}
