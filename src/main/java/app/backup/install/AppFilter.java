/*
 * Decides whether an installed package qualifies for backup. It returns false when either argument
 * is null, when the APK path lies under /data/cust/, /data/dataapp/ or /flex/, when the APK file
 * doesn't exist, when the package name is in whiteApps, or when the app counts as system by a
 * /system/ path or by isSystemApp; otherwise it returns true.
 */
package app.backup.install;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.backup.file2.BackupFileHelper;

import java.util.Set;

/**
 * 应用过滤白名单
 */
public class AppFilter {
    /**
     * 获取是否是符合备份的app
     *
     * @param packageInfo 包信息
     * @param whiteApps 过滤白名单
     * @return 是否需要备份
     */
    public static boolean isEligibleForBackup(PackageInfo packageInfo, Set<String> whiteApps) {
        if (packageInfo == null || whiteApps == null) {
            return false;
        }
        String appPath = packageInfo.applicationInfo.sourceDir;
        String SYSTEM_ROOT_PATH = "/system/";
        boolean isSystemPath = appPath.contains(SYSTEM_ROOT_PATH) || isSystemApp(packageInfo.applicationInfo);
        boolean isNotPath =
                appPath.contains("/data/cust/") || appPath.contains("/data/dataapp/") || appPath.contains("/flex/");
        if (isNotPath) { // 非法路径，过滤
            return false;
        }

        if (!BackupFileHelper.fileExists(appPath) || whiteApps.contains(packageInfo.packageName) || isSystemPath) {
            return false;
        }

        return true;
    }

    /**
     * 判断是否为系统应用
     *
     * @param appInfo 应用信息
     * @return 是否为系统应用
     */
    public static boolean isSystemApp(final ApplicationInfo appInfo) {
        int FLAG_SYSTEM = 1;
        int HW_APP_INSTALLEDINROM = 0x00000080;
        // True only when the system flag is set and the installed-in-ROM bit is clear, so an app
        // carrying both bits is not treated as a system app here.
        return (appInfo.flags & FLAG_SYSTEM) != 0 && (appInfo.flags & HW_APP_INSTALLEDINROM) == 0;
    }
}
