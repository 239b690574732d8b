/*
 * Static helpers for the backup app: checking whether a package archive belongs to this app,
 * checking connectivity, hashing a file as MD5 hex, detecting rapid repeat calls and storing a
 * long preference. isRapidCall keeps the last call time in a static field shared by all callers in
 * the process.
 */
package com.huawei.android.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import app.log.BackupLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public abstract class CommonUtil {
    private static String lastClickViewIdentifier = "";
    private static long lastClickViewTime;

    /**
     * Compares this app's package name with the one parsed from the archive at filePath. Returns
     * false when the application instance is null, the file cannot be parsed or the names differ.
     */
    public static boolean isSameAppArchive(String filePath) {
        ApplicationInfo applicationInfo;
        boolean result = false;
        Context context = HwBackupBaseApplication.getInstance();
        if (context != null) {
            String selfPackageName = context.getPackageName();
            String archivePackageName = null;
            PackageInfo info = context.getPackageManager()
                    .getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                applicationInfo = info.applicationInfo;
            } else {
                applicationInfo = null;
            }
            if (applicationInfo != null) {
                archivePackageName = applicationInfo.packageName;
            }
            if (selfPackageName != null && selfPackageName.equals(archivePackageName)) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivity == null) {
            BackupLog.logWarn("Util", "couldn't get connectivity manager");
        } else {
            // Stops at the first network in CONNECTED state; a null array or no connected network
            // leaves the result false, which is logged.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                int i = 0;
                while (true) {
                    if (i >= info.length) {
                        break;
                    } else if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isAvailable = true;
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
        if (!isAvailable) {
            BackupLog.logInfo("Util", "Network is not available");
        }
        return isAvailable;
    }

    private static byte[] computeMd5Digest(String filename) throws Exception {
        // Reads the file in 1024-byte chunks until read returns -1 and feeds each chunk into the
        // digest. The stream is closed in finally even when reading throws, and a missing file
        // throws from the constructor.
        InputStream in = new FileInputStream(filename);
        MessageDigest digest;
        try {
            byte[] buffer = new byte[1024];
            digest = MessageDigest.getInstance("MD5");
            int len;
            do {
                len = in.read(buffer);
                if (len > 0) {
                    digest.update(buffer, 0, len);
                }
            } while (len != -1);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return digest.digest();
    }

    public static String getFileMd5(String filename) throws Exception {
        byte[] digest = computeMd5Digest(filename);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Adding 256 forces a three-digit hex string whose first digit is dropped, leaving two
            // lowercase digits with any leading zero. Example: byte 0x0A is 10, 10 + 256 = 266,
            // which is "10a" in hex, so "0a" is appended.
            sb.append(Integer.toString((digest[i] & 255) + 256, 16).substring(1));
        }
        return sb.toString();
    }

    // True when called again less than 800 ms after the previous call.
    public static boolean isRapidCall() {
        // lastClickViewTime starts at 0, so the first call sees a gap equal to the current time
        // and returns false. A gap of zero or less, as with two calls in the same millisecond,
        // also returns false. Each call records its time even when it returns true.
        long currentTimeStamp = System.currentTimeMillis();
        long timeSlice = currentTimeStamp - lastClickViewTime;
        lastClickViewTime = currentTimeStamp;
        if (0.0d >= ((double) timeSlice) || ((double) timeSlice) >= 800.0d) {
            return false;
        }
        return true;
    }

    public static void saveLongPreference(Context context, String keyName, long value) {
        if (context != null && !TextUtils.isEmpty(keyName)) {
            // commit writes synchronously. A null context or empty key is ignored without saving.
            context.getSharedPreferences("file_mgr_sharedpreferences", Context.MODE_PRIVATE).edit()
                    .putLong(keyName, value).commit();
        }
    }
}
