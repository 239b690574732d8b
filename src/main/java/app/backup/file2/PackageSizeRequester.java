/*
 * Works out how many bytes an installed package occupies for a given user, for backup sizing.
 * Storage-stats classes and methods are looked up once by reflection in the static block, and each
 * instance binds them to a context's system service. getPackageSize reads the package's
 * application info, handles two packages by summing files on disk, and otherwise goes through
 * queryStorageStats. That method either subtracts cache bytes or, via getExternalAppSize,
 * subtracts the external files, cache and media directory sizes. If any reflective lookup failed,
 * isUnavailable makes the size 0.
 */
package app.backup.file2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.UserHandle;
import android.text.TextUtils;

import app.backup.storage.ContentProviderInvoker;
import c.c.c.error.DataException;
import app.log.BackupLog;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.os.UserHandleEx;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class PackageSizeRequester {
    /**
     * Shared by every instance and left null when the static lookup fails; isUnavailable checks
     * the method handles before any use.
     */
    public static Class<?> storageStatsManagerClass;
    public static Method queryStatsMethod = null;
    public static Method getDataBytesMethod = null;
    public static Method getCacheBytesMethod = null;

    public Object storageManager = null;
    public PackageManager packageManager = null;

    static {
        // Any failure only logs, so a later step that needs a missing handle is blocked by
        // isUnavailable rather than by an exception here.
        try {
            storageStatsManagerClass = Class.forName("android.app.usage.StorageStatsManager");
            Class<?> clazz = Class.forName("android.app.usage.StorageStats");
            queryStatsMethod = storageStatsManagerClass.getMethod("queryStatsForPackage", String.class, String.class, UserHandle.class);
            getDataBytesMethod = clazz.getMethod("getDataBytes");
            getCacheBytesMethod = clazz.getMethod("getCacheBytes");
        } catch (ClassNotFoundException e) {
            BackupLog.logError("RequestPackageSize", "ClassNotFound error");
        } catch (NoSuchMethodException e2) {
            BackupLog.logError("RequestPackageSize", "NoSuchMethod error");
        } catch (SecurityException e3) {
            BackupLog.logError("RequestPackageSize", "Security error");
        } catch (Exception e4) {
            BackupLog.logError("RequestPackageSize", "unknow error");
        }
    }

    @SuppressLint("NewApi")
    public PackageSizeRequester(Context context) {
        // A null context leaves both managers null, so getPackageSize returns 0 through its null
        // check.
        if (context == null) {
            return;
        }
        storageManager = context.getSystemService(storageStatsManagerClass);
        packageManager = context.getPackageManager();
    }

    /**
     * 载入应用大小
     *
     * @param packageName 包名称
     * @param userId      用户id
     * @return 应用大小
     */
    public long getPackageSize(String packageName, int userId) {
        if (TextUtils.isEmpty(packageName)) {
            return 0L;
        }
        String volumeUuid;
        try {
            if (packageManager == null) {
                BackupLog.logInfo("RequestPackageSize", "packageManager is null");
                return 0;
            }
            // Throws NameNotFoundException for a package not installed for this user, which the
            // catch turns into a size of 0.
            ApplicationInfo packageInfo = packageManager.getApplicationInfoAsUser(packageName, 0, userId);
            // Reads the field reflectively; the volume id picks which storage volume the stats
            // query covers.
            volumeUuid = (String) ContentProviderInvoker.wrap(packageInfo).field("volumeUuid").get();
            // 对Memo和Calendar返回数据目录和apk文件的长度
            if ((BackupConstant.p().get("Memo").equals(packageName)
                    || "com.android.providers.calendar".equals(packageName)) && BackupUtils.isSupported()) {
                // For these two packages, the size is the summed size of the data directory tree
                // plus the apk file length, and the stats query is skipped.
                File dataFile = new File(packageInfo.dataDir);
                File apkFile = new File(packageInfo.sourceDir);
                return BackupFileHelper.getTotalSize(dataFile) + apkFile.length();
            }
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError("RequestPackageSize", "NameNotFoundException packageName", packageName);
            return 0;
        } catch (DataException e2) {
            BackupLog.logError("RequestPackageSize", "failed to get field volumeUuid on ApplicationInfo");
            return 0;
        }

        // Any reflective failure below is logged and the method returns 0.
        long packageSize = 0;
        try {
            if (isUnavailable()) {
                return 0;
            }
            packageSize = queryStorageStats(packageName, packageSize, volumeUuid, userId);
        } catch (IllegalAccessException e) {
            BackupLog.logError("RequestPackageSize", "IllegalAccess error");
        } catch (IllegalArgumentException e2) {
            BackupLog.logError("RequestPackageSize", "IllegalArgument error");
        } catch (InvocationTargetException e3) {
            BackupLog.logError("RequestPackageSize", "InvocationTarget error");
        } catch (Exception e5) {
            BackupLog.logError("RequestPackageSize", "unknow error");
        }
        return packageSize;
    }

    /**
     * Uses the calling process's own user id.
     */
    public final long queryStorageStats(String packageName, long packageSize, String volumeUuid)
            throws IllegalAccessException, InvocationTargetException {
        return queryStorageStats(packageName, packageSize, volumeUuid, UserHandleEx.myUserId());
    }

    private long queryStorageStats(String packageName, long packageSize, String volumeUuid, int userId)
            throws IllegalAccessException, InvocationTargetException {
        // The arguments follow the reflected signature: volume id, package name, user handle.
        Object storageStatsObj = queryStatsMethod.invoke(
                storageManager, volumeUuid, packageName, toUserHandle(userId));
        long dataSize = 0;
        long appSize = 0;
        if (storageStatsObj != null) {
            // If the query returns null, both sizes stay 0 and the result is also 0.
            dataSize = (Long) getDataBytesMethod.invoke(storageStatsObj);
            appSize = (Long) getCacheBytesMethod.invoke(storageStatsObj);
        } else {
            BackupLog.logInfo("RequestPackageSize", "storageStatsObj is null");
        }
        // Packages listed as values in the constant map get data bytes minus cache bytes, e.g. 500
        // − 120 = 380.
        if (BackupConstant.p().containsValue(packageName)) {
            packageSize = dataSize - appSize;
        } else {
            // All other packages go through getExternalAppSize.
            packageSize = getExternalAppSize(packageName, dataSize);
        }
        return packageSize;
    }

    /**
     * Takes the stats data size and subtracts the totals of the first external files, cache and
     * media directories, e.g. 500 − 100 − 20 − 30 = 350. An empty directory array adds 0, and a
     * failed reflective call returns 0.
     */
    public final long getExternalAppSize(String packageName, long packageSize) {
        try {
            // app外部存储文件总大小
            long dataSize = 0;
            File[] dataDir = (File[]) ContentProviderInvoker.wrap(Environment.class).
                    method("buildExternalStorageAppFilesDirs", new Object[]{packageName}).get();
            if (dataDir.length > 0) {
                dataSize = BackupFileHelper.getTotalSize(dataDir[0]);
            }
            // app外部存储缓存大小
            long cacheSize = 0;
            File[] cacheDir = (File[]) ContentProviderInvoker.wrap(Environment.class).
                    method("buildExternalStorageAppCacheDirs", new Object[]{packageName}).get();
            if (cacheDir.length > 0) {
                cacheSize = BackupFileHelper.getTotalSize(cacheDir[0]);
            }
            // app外部存储媒体目录总大小
            long otherSize = 0;
            File[] otherDir = (File[]) ContentProviderInvoker.wrap(Environment.class).
                    method("buildExternalStorageAppMediaDirs", new Object[]{packageName}).get();
            if (otherDir.length > 0) {
                otherSize = BackupFileHelper.getTotalSize(otherDir[0]);
            }

            // 存储统计的数据大小 - app外部存储文件总大小 - app外部存储缓存总大小 - app外部存储媒体目录总大小
            packageSize = packageSize - dataSize - cacheSize - otherSize;
        } catch (DataException e) {
            BackupLog.logError("RequestPackageSize", "get appDataSize failed");
            return 0;
        }
        return packageSize;
    }

    public final boolean isUnavailable() {
        if (storageManager == null || queryStatsMethod == null || getDataBytesMethod == null
                || getCacheBytesMethod == null) {
            BackupLog.logInfo("RequestPackageSize", "method is null");
            return true;
        }
        return false;
    }

    /**
     * User 0 maps to the owner handle; any other id is converted by the platform helper.
     */
    public final UserHandle toUserHandle(int userId) {
        if (userId == 0) {
            return UserHandleEx.OWNER;
        }
        return UserHandleEx.getUserHandle(userId);
    }
}
