/*
 * Static helpers that query the package manager and classify file or entry names during app data
 * handling. getVersionCode returns -1 whenever the context, name or lookup fails, and
 * isVersionAtLeast compares that result against a threshold. isValidEntry and shouldFilterFile
 * both reuse isApkOrDexFile and the "lib" name, but they treat "lib" differently. hasMultipleApks
 * looks in the directory holding the app's source file under /data/app/ and counts the .apk files
 * there. The methods share no mutable state and can be called in any order.
 */
package com.zenvevia.common.utils.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.log.BackupLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

/*
 * 客户端公共工具类，维护各种工具接口
 */
public final class AppDataUtils {
    private static final String TAG = "AppDataUtils";
    private static final String POINT_APK = ".apk";

    /**
     * Name suffix matched by isApkOrDexFile; it is package-private, so other classes in this
     * package can read it.
     */
    static final String BASE_APK_REGEX = ".000000";
    private static final String FILE_LIB = "lib";
    private static final String ACTUAL_APP_PREFIX = "/data/app/";

    /**
     * get version code
     *
     * @param ctx     Context
     * @param pkgName pkgName
     * @return int
     */
    public static int getVersionCode(Context ctx, String pkgName) {
        // -1 is the result for a null context, an empty name and a failed lookup alike, so callers
        // cannot tell these cases apart.
        int versionCode = -1;

        if (null == ctx || TextUtils.isEmpty(pkgName)) {
            return versionCode;
        }

        PackageInfo packageInfo;

        try {
            PackageManager pm = ctx.getPackageManager();
            packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (RuntimeException e) {
            BackupLog.logErrorWithCause(TAG, "GET VERSIONCODE ERROR", e);
            packageInfo = null;
        } catch (Exception e) {
            BackupLog.logErrorWithCause(TAG, "GET VERSIONCODE ERROR", e);
            packageInfo = null;
        }

        if (null != packageInfo) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    public static boolean isApkOrDexFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        // The match is case-sensitive, so "classes.dex" returns true and "classes.DEX" returns
        // false.
        if (fileName.endsWith(BASE_APK_REGEX) || fileName.endsWith(".dex")) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError(TAG, "this file may be pipe or dex file");
            }
            return true;
        }
        return false;
    }

    /**
     * has multiple apks
     *
     * @param context Context
     * @param appName appname
     * @return boolean
     */
    public static boolean hasMultipleApks(Context context, String appName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(appName, PackageManager.GET_META_DATA);

            String pkgPath = ai.sourceDir;
            if (TextUtils.isEmpty(pkgPath)) {
                BackupLog.logError(TAG, "get base apk path faild.");
                return false;
            }

            File pkgFile = new File(pkgPath);
            // getCanonicalPath resolves symbolic links, so a source path that resolves outside
            // /data/app/ makes the method return false without listing anything.
            if (!TextUtils.isEmpty(pkgFile.getCanonicalPath()) && !pkgFile.getCanonicalPath()
                    .startsWith(ACTUAL_APP_PREFIX)) {
                return false;
            }

            String pkgRootPath = pkgFile.getParent();
            if (TextUtils.isEmpty(pkgRootPath)) {
                BackupLog.logError(TAG, "get package root path faild.");
                return false;
            }

            File pkgRootFile = new File(pkgRootPath);
            if (!pkgRootFile.isDirectory()) {
                BackupLog.logError(TAG, "get package directory faild.");
                return false;
            }

            // listFiles also returns directories, so a subdirectory whose name ends in .apk is
            // counted too.
            int multipleFlagCount = 0;
            File[] files = pkgRootFile.listFiles();
            if (null == files || 0 == files.length) {
                BackupLog.logError(TAG, "package has no files");
                return false;
            }

            for (File file : files) {
                String path = file.getCanonicalPath();
                if (!TextUtils.isEmpty(path) && path.endsWith(POINT_APK)) {
                    multipleFlagCount++;
                }

                // Returns as soon as a second match is found: base.apk plus one split .apk gives
                // true, and a lone base.apk gives false.
                if (1 < multipleFlagCount) {
                    return true;
                }
            }

            return false;
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError(TAG, "NameNotFoundException: get package path faild.");
            return false;
        } catch (IOException e) {
            BackupLog.logError(TAG, "IOException: get package path faild.");
            return false;
        }
    }

    /**
     * app is installed or not
     *
     * @param context     Context
     * @param packageName String
     * @return true if the app has installed, else false
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (null == context || null == packageName) {
            BackupLog.logError(TAG, "context or packageName is null.");
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            BackupLog.logError(TAG, "packageManager is null.");
            return false;
        }

        // Scans the whole installed list rather than looking up the single name; a null or empty
        // list is treated as not installed.
        List<PackageInfo> installedPackagesInfo = packageManager.getInstalledPackages(PackageManager.GET_SIGNATURES);
        if (installedPackagesInfo == null || installedPackagesInfo.isEmpty()) {
            BackupLog.logError(TAG, "installedPackagesInfo is empty.");
            return false;
        }

        for (PackageInfo packageInfo : installedPackagesInfo) {
            if (packageName.equals(packageInfo.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 过滤条目
     *
     * @param parentPath String
     * @param name       String
     * @param type       int
     * @param appName    String
     * @return boolean
     */
    public static boolean isValidEntry(String parentPath, String name, int type, String appName) {
        // Only type values 4 and 8 pass. Names "." and ".." and any name accepted by
        // isApkOrDexFile are rejected. "lib" is rejected only when parentPath equals appName: with
        // name "lib", parentPath "x" and appName "x" the result is false, and with a null
        // parentPath it is true.
        return (4 == type || 8 == type)
                && !".".equals(name) && !"..".equals(name) && !isApkOrDexFile(name) && (!FILE_LIB.equals(name) ||
                null == parentPath || !parentPath.equals(appName));
    }

    /**
     * Version is at least or not
     *
     * @param context        Context
     * @param versionCodeStd std version code
     * @param packageName    packageName
     * @return boolean
     */
    public static boolean isVersionAtLeast(Context context, int versionCodeStd, String packageName) {
        if (null == context || TextUtils.isEmpty(packageName)) {
            return false;
        }

        // A failed lookup yields -1, so the result is false unless versionCodeStd is -1 or lower.
        int versionCode = getVersionCode(context, packageName);
        return versionCode >= versionCodeStd;
    }

    /**
     * filter pipe or dex file and lib
     *
     * @param entryName entryName
     * @return boolean
     */
    public static boolean shouldFilterFile(String entryName) {
        // A null name is not filtered.
        if (null == entryName) {
            return false;
        }

        // Unlike isValidEntry, this method filters "lib" no matter which directory it is in.
        if (isApkOrDexFile(entryName) || FILE_LIB.equals(entryName)) {
            BackupLog.logError(TAG, "isNeedFilterFile file");
            return true;
        }
        return false;
    }
}
