/*
 * Gathers the data used to back up and restore apps built from a base APK plus split APKs, and
 * decides when a restore should warn the user. Locale, ABI bitness and density-bucket helpers
 * describe the device. isShowBundleAppTips compares values stored in an AppModule against the
 * current device through isSameSourceTarget, isLocaleInList and isSameDensityBucket.
 * getBackupSplitApkPaths narrows a package's split APKs to those the base depends on, and
 * getBundleAppApkSize adds their sizes to the base APK size. On the restore side, listApkPaths and
 * getSplitApkPathsFromRecord find saved APKs on storage, and copySplitApkFile copies one through
 * copyStream.
 */
package app.backup.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.WindowManager;

import app.backup.file2.BackupFileHelper;
import app.backup.storage.IoUtils;
import app.cache.model.AppModule;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.content.pm.ApplicationInfoEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 捆绑应用备份工具类
 *
 */
public class BundleAppBackupUtils {
    private static final String LOGTAG = "BundleAppBackupUtils";

    /**
     * Locale拼接分隔符，使用语言-地区方式，例如zh-CN，en-US。
     */
    private static final String LOCALE_JOIN_DELIMITER = ";";

    /**
     * Joins language and country inside one locale entry; a locale with no country still yields a
     * trailing dash, e.g. "en-".
     */
    private static final String LOCALE_DELIMINER = "-";

    /**
     * 默认缺省值为空串
     */
    public static String getPrimaryLocale() {
        Locale locale = null;
        // From Android N the first entry of the user's locale list is used; earlier versions fall
        // back to the default Locale. The result looks like "zh-CN", the same form as the entries
        // built by getLocaleListString.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        if (locale != null) {
            return locale.getLanguage() + LOCALE_DELIMINER + locale.getCountry();
        }

        return "";
    }

    /**
     * 格式化所有Locale列表
     * 缺省值为空串
     *
     * @return 填充整个Locale串字段
     */
    public static String getLocaleListString() {
        // Produces entries joined by ';', e.g. locales zh-CN and en-US give "zh-CN;en-US". Before
        // Android N nothing is appended, so the result is an empty string.
        StringBuilder builder = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int count = LocaleList.getDefault().size();
            for (int i = 0; i < count; i++) {
                Locale locale = LocaleList.getDefault().get(i);
                if (locale != null) {
                    builder.append(locale.getLanguage() + LOCALE_DELIMINER + locale.getCountry());
                }

                // The delimiter is added by position, not by whether an entry was written, so a
                // null locale in the middle leaves an empty slot such as "zh-CN;;en-US".
                if (i < count - 1) {
                    builder.append(LOCALE_JOIN_DELIMITER);
                }
            }
        }

        return builder.toString();
    }

    /**
     * 当前系统是否64位
     */
    public static String getAbiBitness() {
        // Returns the string "64" or "32". Before Lollipop only the legacy CPU_ABI string is
        // available, and any ABI containing arm64 counts as 64-bit; from Lollipop on, a non-empty
        // list of supported 64-bit ABIs means 64-bit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // Lollipop before 5.0
            if (Build.CPU_ABI != null) {
                if (Build.CPU_ABI.contains("arm64")) { //根据CPU_ABI判断32位或64位
                    return "64";
                }
            }
            return "32";
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_64_BIT_ABIS.length != 0) {
                return "64";
            } else {
                return "32";
            }
        }
    }

    /**
     * 判断分辨率点阵是否相同
     */
    public static boolean isSameDensityBucket(AppModule appModule) {
        // The module's progress and weight fields are read as the source and target dpi. Only
        // their buckets are compared, so 400 and 480 both map to xxhdpi and count as the same.
        int sourceDpi = appModule.getProgress();
        int targetDpi = appModule.getWeight();

        return getDensityBucket(sourceDpi).equals(getDensityBucket(targetDpi));
    }

    /**
     * @param appModule
     * @return true： 需要提示捆绑应用;false： 不需要提示
     */
    public static boolean isShowBundleAppTips(AppModule appModule) {
        if (appModule == null) {
            BackupLog.logError(LOGTAG, "isShowBundleAppTips: module is null.");
            return false;
        }

        // A tip is shown only for a checked module: always when it is disabled, otherwise when the
        // stored path, locale or density bucket differs from the current one. Unchecked modules
        // never show the tip.
        if (appModule.isChecked()) {
            if (appModule.isEnabled()) {
                // 路径、语言、字体点阵有一不一致，提示是捆绑应用；
                if (!isSameSourceTarget(appModule)
                        || !isLocaleInList(appModule)
                        || !isSameDensityBucket(appModule)) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * 检查当前语言环境是否原备份时也包含
     *
     * @param appModule 应用模型
     * @return true：当前语言包含原备份应用时语言；false：此时语言不包含原备份应用时语言。
     */
    public static boolean isLocaleInList(AppModule appModule) {
        // Label holds the current locale and title holds the ';'-joined list saved at backup time.
        // Matching is exact per entry, so label "en-US" against "zh-CN;en-US" returns true while
        // "en-GB" returns false. An empty value on either side counts as not contained.
        String currentLocale = appModule.getLabel();
        String preLocaleList = appModule.getTitle();
        if (TextUtils.isEmpty(currentLocale) || TextUtils.isEmpty(preLocaleList)) {
            return false;
        }

        String[] preLocaleListarray = preLocaleList.split(LOCALE_JOIN_DELIMITER);
        for (String str: preLocaleListarray) {
            if (currentLocale.equals(str)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 根据dpi获取字体点阵；
     *
     * @param inputDpi dpi
     * @return 字体点阵；
     */
    public static String getDensityBucket(int inputDpi) {
        // Each bound is inclusive, so a dpi equal to a constant falls into that bucket: 120
        // gives "ldpi", 160 gives "mdpi" and 480 gives "xxhdpi". A dpi of 0, as getDensityDpi
        // returns for a null context, gives "ldpi".
        if (inputDpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (inputDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (inputDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (inputDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (inputDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        } else {
            return "xxxhdpi";
        }
    }

    /**
     * 获取当前dpi
     * @param context
     * @return
     */
    public static int getDensityDpi(Context context) {
        if (context == null) {
            BackupLog.logError(LOGTAG, "getDensityDpi: activity is null.");
            return 0;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        // Uses the real metrics of the default display, which cover the whole screen including
        // system decoration, rather than the metrics of an app window.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.densityDpi;
    }

    /**
     * Copies until read signals end of stream with -1, moving data through a 1 MiB buffer and
     * flushing at the end. Neither stream is closed here, so the caller owns closing them.
     */
    public static void copyStream(FileInputStream fileInputStream,
                                   FileOutputStream fileOutputStream) throws IOException {
        final byte[] buf = new byte[1048576];
        int length;

        while ((length = fileInputStream.read(buf)) >= 0) {
            fileOutputStream.write(buf, 0, length);
        }
        fileOutputStream.flush();
    }

    /**
     * 查询应用所有split apk路径
     * @param packageInfo
     * @return
     */
    public static String[] getSplitApkPathsFromInfo(PackageInfo packageInfo) {
        // Returns an empty array rather than null for a null package, for platform versions before
        // O, or when the app has no split source dirs; otherwise it returns the splitSourceDirs
        // array itself.
        String[] allSplitApkPath = new String[0];
        if (packageInfo == null) {
            BackupLog.logError(LOGTAG, "getSplitApkPaths: packageInfo is null.");
            return allSplitApkPath;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return allSplitApkPath;
        }

        String[] arr = packageInfo.applicationInfo.splitSourceDirs;
        if (arr == null || arr.length == 0) {
            return allSplitApkPath;
        }

        return arr;
    }

    /**
     * 获取应用所有分拆版本
     */
    public static String[] getSplitApkPaths(Context context, String appPackageName) {
        String[] splitApkArr = new String[0];
        if (context == null || TextUtils.isEmpty(appPackageName)) {
            BackupLog.logError(LOGTAG, "getSplitApkPaths: context or packageName is null.");
            return splitApkArr;
        }

        // This variant returns empty on O itself too and queries the package manager only on
        // versions above O.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            return splitApkArr;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // A package that isn't installed is logged and leaves packageInfo null, which yields
            // the empty array below.
            packageInfo = pm.getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError(LOGTAG, "getSplitApkPaths: packageInfo is null. packageName = ", appPackageName);
        }
        if (packageInfo == null) {
            return splitApkArr;
        }

        String[] arr = packageInfo.applicationInfo.splitSourceDirs;
        if (arr == null || arr.length == 0) {
            return splitApkArr;
        }

        return arr;
    }

    /**
     * 应用是否存在split apk
     */
    public static boolean hasSplitApks(Context context, String appPackageName) {
        // True only when the package manager reports at least one split source dir for the
        // installed package on a version above O.
        return getSplitApkPaths(context, appPackageName).length > 0;
    }

    /**
     * 获取split apk文件列表
     *
     * @param path sd卡目录
     * @return apk绝对路径列表
     */
    public static List<String> listApkPaths(String path) {
        // Walks the path recursively. A directory contributes every file beneath it that ends in
        // BackupFileHelper's APK suffix, with children visited by canonical path; a matching file
        // contributes itself; anything else, including a missing path, gives an empty list. A
        // child whose canonical path can't be resolved is skipped and the walk goes on.
        List<String> splitApkArr = new ArrayList<String>(0);

        File file = SdCardFileUtils.getSdCardFile(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length <= 0) {
                return splitApkArr;
            }

            for (File exitFile: files) {
                List<String> apkPathList;
                try {
                    apkPathList = listApkPaths(exitFile.getCanonicalPath());
                } catch (IOException e) {
                    BackupLog.logError(LOGTAG, "getSplitApkPaths: getCanonicalPath error.");
                    continue;
                }

                if (apkPathList.size() > 0) {
                    splitApkArr.addAll(apkPathList);
                }
            }
        } else if (file.isFile() && path.endsWith(BackupFileHelper.getApkSuffix())) {
            splitApkArr.add(path);
        } else {
            BackupLog.logDebug(LOGTAG, "getSplitApkPaths: do nothing.");
            return splitApkArr;
        }

        return splitApkArr;
    }

    /**
     * 从记录目录获取应用的split apk路径列表
     */
    public static List<String> getSplitApkPathsFromRecord(String packageName, String appSubDir) {
        List<String> splitApkArr = new ArrayList<String>(0);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appSubDir)) {
            BackupLog.logError(LOGTAG, "getSplitApkPathsFormRecord: packageName or path is empty.");
            return splitApkArr;
        }

        // Saved APKs are looked up under appSubDir/packageName, e.g. "dir" and "com.example" give
        // "dir/com.example".
        String path = appSubDir + File.separator + packageName;
        List<String> splitApkPathList = listApkPaths(path);
        if (splitApkPathList.size() > 0) {
            return splitApkPathList;
        }

        return new ArrayList<String>(0);
    }

    /**
     * 是否原路径和当前要恢复的路径相同
     * @param appModule
     * @return
     */
    public static boolean isSameSourceTarget(AppModule appModule) {
        // Description holds the path recorded at backup and subtitle the path targeted now. If
        // either is empty the check passes, so missing data never triggers the tip on its own.
        String preSourcePath = appModule.getDescription();
        String currentTargetPath = appModule.getSubtitle();
        if (TextUtils.isEmpty(preSourcePath)) {
            return true;
        }
        if (TextUtils.isEmpty(currentTargetPath)) {
            return true;
        }

        return preSourcePath.equals(currentTargetPath);
    }

    /**
     * 获取并生成要备份的捆绑应用apk
     *
     * @param context context
     * @param packageName App包名
     * @param userID user id
     * @return 捆绑应用apk 列表
     */
    public static String[] getBackupSplitApkPaths(Context context, String packageName, int userID) {
        // Returns an empty array on invalid input, for a missing package, or before O. From Q on,
        // the dependency table from ApplicationInfoEx narrows the result; when that call throws,
        // or returns no data, every split path is returned unchanged.
        String[] allSplitApkPath = new String[0];
        if (context == null || TextUtils.isEmpty(packageName)) {
            BackupLog.logError(LOGTAG, "getBackupSplitApkPaths: context or packageName is null.");
            return allSplitApkPath;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            BackupLog.logWarn(LOGTAG, "getBackupSplitApkPaths: Build.VERSION.SDK_INT is before O, can't get split apk paths.");
            return allSplitApkPath;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError(LOGTAG, "getBackupSplitApkPaths: packageInfo is null. packageName = ", packageName);
        }
        if (packageInfo == null) {
            return allSplitApkPath;
        }

        allSplitApkPath = getSplitApkPathsFromInfo(packageInfo);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return allSplitApkPath;
        }

        SparseArray<int[]> hwSplitFlags = null;
        try {
            hwSplitFlags = ApplicationInfoEx.getSplitDependencies(packageInfo.applicationInfo);
        } catch (NoSuchMethodError e) {
            BackupLog.logError(LOGTAG, "call ApplicationInfoEx.getSplitDependencies throws NoSuchMethodError.");
            return allSplitApkPath;
        } catch (Exception e) {
            BackupLog.logError(LOGTAG, "Exception: call ApplicationInfoEx.getSplitDependencies failed.");
            return allSplitApkPath;
        }
        if (hwSplitFlags == null || hwSplitFlags.size() == 0) {
            BackupLog.logError(LOGTAG, "getBackupSplitApkPaths: hwSplitFlags is empty.");
            return allSplitApkPath;
        }

        // With a dependency table but no split paths nothing can be selected, so an empty array is
        // returned.
        if (allSplitApkPath.length <= 0) {
            BackupLog.logError(LOGTAG, "getBackupSplitApkPaths: allSplitApkPath is empty.");
            return new String[0];
        }
        // base package
        int rootIndex = 0;
        // Entries under key 0 are read as split positions offset by one, and values of 0 or less
        // are skipped. For splits [a, b, c] and entries [0, 2, 5], 0 is dropped, 2 picks b and 5
        // is out of range, giving [b].
        int[] baseDependencies = hwSplitFlags.get(rootIndex);
        if (baseDependencies == null || baseDependencies.length == 0) {
            BackupLog.logError(LOGTAG, "getBackupSplitApkPaths: baseDependencies is empty.");
            return allSplitApkPath;
        }

        List<String> splitApkArr = new ArrayList<String>();
        final int begin = 0;
        for (int index = begin; index < baseDependencies.length; index++) {
            int maskIndex = baseDependencies[index];
            if (maskIndex > 0) {
                if (maskIndex - 1 < allSplitApkPath.length) {
                    splitApkArr.add(allSplitApkPath[maskIndex - 1]);
                }
            }
        }

        return splitApkArr.toArray(new String[splitApkArr.size()]);
    }

    /**
     *
     * 计算捆绑应用应用apk 大小
     * @param packageInfo getPackageSizeInfo
     * @return 安装包包大小
     */
    public static long getBundleAppApkSize(Context context, PackageInfo packageInfo) {
        if (packageInfo == null) {
            BackupLog.logError(LOGTAG, "getBundleAppApkSize: packageInfo is null.");
            return 0;
        }

        final String appPackageName = packageInfo.packageName;
        final long defaultSize = 0;
        long beginSize = defaultSize;

        // Sums file lengths: the base APK at sourceDir plus each split chosen by
        // getBackupSplitApkPaths. A file that doesn't exist adds nothing, and a null package gives
        // 0.
        String apkPath = packageInfo.applicationInfo.sourceDir;
        File baseApkFile = SdCardFileUtils.getSdCardFile(apkPath);
        if (baseApkFile.exists()) {
            beginSize += baseApkFile.length();
        }

        int splitApkPath = 1;
        String[] splitApkArr = getBackupSplitApkPaths(context, appPackageName, splitApkPath);
        if (splitApkArr == null) {
            BackupLog.logWarn(LOGTAG, "getBundleAppApkSize: splitApkArr is null.");
            return beginSize;
        }

        for (String path: splitApkArr) {
            File file = SdCardFileUtils.getSdCardFile(path);
            if (file.exists()) {
                beginSize += file.length();
            }
        }

        return beginSize;
    }

    /**
     * 复制split apk文件到目标路径
     *
     * @param destSplitApkPath 源apk文件路径
     * @param srcSplitApkPath 目标apk文件路径
     */
    public static boolean copySplitApkFile(String destSplitApkPath, String srcSplitApkPath) {
        // The first argument is the file read from and the second the file written to. Missing
        // parent directories and the destination file are created first. Any failure returns
        // false, and both streams are closed in finally whether or not the copy succeeded.
        File sourceFile = SdCardFileUtils.getSdCardFile(destSplitApkPath);
        if (!sourceFile.exists()) {
            BackupLog.logError(LOGTAG, "copySplitApkFile: sourceFile is not exists.");
            return false;
        }

        File destFile = SdCardFileUtils.getSdCardFile(srcSplitApkPath);
        File destFileParentFile = SdCardFileUtils.getSdCardFile(destFile.getParent());
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            if (!destFileParentFile.exists()) {
                if (!destFileParentFile.mkdirs()) {
                    BackupLog.logInfo(LOGTAG, "copySplitApkFile: destFileParentFile.mkdirs fail.");
                    return false;
                }
            }
            if (!destFile.exists()) {
                if (!destFile.createNewFile()) {
                    BackupLog.logInfo(LOGTAG, "copySplitApkFile: destFile.createNewFile fail.");
                    return false;
                }
            }
            fis = SdCardFileUtils.getSdCardFileInputStream(sourceFile);
            fos = SdCardFileUtils.getSdCardFileOutputStream(destFile);
            copyStream(fis, fos);

        } catch (IOException ioe) {
            BackupLog.logError(LOGTAG, "copySplitApkFile: copyFile fail, IOException.");
            return false;
        } catch (Exception e) {
            BackupLog.logError(LOGTAG, "copySplitApkFile: copyFile error.");
            return false;
        } finally {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(fis);
        }

        return true;
    }
}
