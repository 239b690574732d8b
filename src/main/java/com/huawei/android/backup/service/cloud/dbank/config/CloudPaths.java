package com.huawei.android.backup.service.cloud.dbank.config;

import android.content.Context;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;

/**
 * The cloud server's address and the user's backup folders on it. The folders are set at sign-in
 * from the root listing, and kept for every later call.
 */
public class CloudPaths {
    private static String encryptedRoot = "/EncryptedBackup";
    private static String backupRoot = "/PlainBackup";
    private static String baseDir = "";

    /**
     * The server's address: the "cloud_server_url" setting, else the default in the resources.
     */
    public static String getUrl() {
        Context context = HwBackupServiceBaseApplication.getInstance();
        String defaultUrl = context.getString(R.string.cloud_server_url);
        return context.getSharedPreferences("cloud_config", Context.MODE_PRIVATE)
            .getString("cloud_server_url", defaultUrl);
    }

    public static String getEncryptedRoot() {
        return encryptedRoot;
    }

    public static void setEncryptedRoot(String path) {
        encryptedRoot = path;
    }

    public static String getBackupRoot() {
        return backupRoot;
    }

    public static void setBackupRoot(String path) {
        backupRoot = path;
    }

    public static String getBaseDir() {
        return baseDir;
    }

    public static void setBaseDir(String path) {
        baseDir = path;
    }
}
