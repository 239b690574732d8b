/*
 * Measures app storage sizes by querying each package and waiting until its size shows up in a
 * shared map. On SDK versions above 24, a PackageSizeRequester returns the size at once and it is
 * stored directly. On older versions, PackageManager.getPackageSizeInfo gets a
 * PackageStatsObserver that holds this instance, and waitForPackage polls sizeCache for the
 * answer. getPackageSize and getPackageSizes each replace sizeCache with a new map before
 * querying, so results from earlier calls are dropped.
 */
package app.backup.control;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;

import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.PackageSizeRequester;
import app.backup.storage.StorageVolumeUtil;
import app.backup.storage.StringUtil;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PackageSizeUtils {
    public static final Map<String, String> specialPackages = BackupConstant.getPackageNameMap();
    public ConcurrentHashMap<String, Long> sizeCache;
    public PackageSizeRequester sizeProvider;

    public PackageSizeUtils(Context context) {
        if (Build.VERSION.SDK_INT > 24) {
            this.sizeProvider = new PackageSizeRequester(context);
        }
    }

    /**
     * Both getters hand out the same static map without copying it.
     */
    public static Map getPackageMap() {
        return specialPackages;
    }

    public static Map<String, String> getPackageNames() {
        return specialPackages;
    }

    public static void putPackageSize(PackageSizeUtils packageSizeUtils, String pkgName, long size) {
        packageSizeUtils.recordSize(pkgName, size);
    }

    /**
     * Returns 0 for a null context or an empty name. For the package named below, the result of
     * getWechatMediaSize is added even when the wait times out: 100 cached plus 50 gives 150, and
     * no cached size plus 50 gives 50.
     */
    public long getPackageSize(Context context, String pkgName, int userId) {
        long size = 0;
        if (context != null && !StringUtil.isEmpty(pkgName)) {
            this.sizeCache = new ConcurrentHashMap<>();
            queryPackageSize(context.getPackageManager(), pkgName, userId);
            if (waitForPackage(pkgName)) {
                Long cacheSize = this.sizeCache.get(pkgName);
                if (cacheSize != null) {
                    size = cacheSize;
                }
            }
            if ("com.tencent.mm".equals(pkgName)) {
                size += getWechatMediaSize(context);
            }
        }
        return size;
    }

    public long getDataSize(Context context, String module, boolean isApp) {
        BackupFileHelper.DirSizeCounter counter;
        long size = 0;
        if (!(context == null || module == null)) {
            // Adds the size of each module path that exists. Missing paths add nothing, so a
            // module with no files gives 0.
            for (String path : ArrayUtils.getModulePaths(context, module, isApp)) {
                File file = SdCardFileUtils.getSdCardFile(path);
                if (file.exists()) {
                    counter = new BackupFileHelper.DirSizeCounter();
                    size += counter.computeSize(file);
                }
            }
        }
        return size;
    }

    public ConcurrentHashMap<String, Long> getPackageSizes(Context context, Set<String> set) {
        this.sizeCache = new ConcurrentHashMap<>();
        if (context == null) {
            return this.sizeCache;
        }
        PackageManager packageManager = context.getPackageManager();
        // Requested packages are measured first, then each value (not key) of specialPackages. A
        // package whose size doesn't arrive in time is simply absent from the returned map, and
        // each such miss costs the full wait.
        if (set != null) {
            for (String pkg : set) {
                queryPackageSize(packageManager, pkg, UserHandle.myUserId());
                waitForPackage(pkg);
            }
        }
        for (String key : specialPackages.keySet()) {
            String pkgName = specialPackages.get(key);
            queryPackageSize(packageManager, pkgName, UserHandle.myUserId());
            waitForPackage(pkgName);
        }
        return this.sizeCache;
    }

    public final long getWechatMediaSize(Context ctx) {
        // Uses the storage path that getStoragePath returns for 2, followed by the fixed folder. A
        // missing folder gives 0.
        File wechatFile = SdCardFileUtils.getSdCardFile(StorageVolumeUtil.getStoragePath(ctx, 2) + File.separator
            + "/tencent/MicroMsg");
        if (wechatFile.exists()) {
            BackupFileHelper.DirSizeCounter counter = new BackupFileHelper.DirSizeCounter();
            long size = counter.computeSize(wechatFile);
            BackupLog.logInfo("PackageSizeUtils", "getWechatMediaSize size = ", Long.valueOf(size));
            return size;
        }
        BackupLog.logInfo("PackageSizeUtils", "wechat Media File is not exist.");
        return 0;
    }

    public final void recordSize(String pkg, long value) {
        // Creates the map lazily so a size recorded before any query still has a place to go. The
        // next getPackageSize or getPackageSizes call replaces the map anyway.
        if (this.sizeCache == null) {
            this.sizeCache = new ConcurrentHashMap<>();
        }
        this.sizeCache.put(pkg, value);
    }

    // Polls for up to about 5000 ms until the size of the package has been recorded.
    public final boolean waitForPackage(String pkg) {
        if (this.sizeCache == null) {
            return false;
        }
        int count = 0;
        // Each pass sleeps 1 ms and adds one to the count, so the real wait can run longer than
        // 5000 ms. A null map or an interrupt returns false at once.
        while (this.sizeCache.size() == 0 || !this.sizeCache.containsKey(pkg)) {
            if (count >= 5000) {
                return false;
            }
            try {
                Thread.sleep(1);
                count++;
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    public final void queryPackageSize(PackageManager pm, String pkg, int userId) {
        // On these SDK versions the size is recorded before this returns, so the following wait
        // succeeds on its first check. sizeProvider is only built for these versions.
        if (Build.VERSION.SDK_INT > 24) {
            if (this.sizeProvider != null) {
                recordSize(pkg, this.sizeProvider.getPackageSize(pkg, userId));
            }
        } else {
            PackageStatsObserver observer = new PackageStatsObserver(this);
            pm.getPackageSizeInfo(pkg, observer);
        }
    }
}
