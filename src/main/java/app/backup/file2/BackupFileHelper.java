/*
 * Keeps static state and helpers for where backup data lives on the device and how it is laid out
 * on disk. initStorage or initLocations must run first, because they fill the four-slot
 * storageLocations array that getRootByType, getLocationType, createAllLocations and
 * buildInfoFilePath read; initStorage also sets the cache-based temp folders. Backup trees are
 * built with makeDirsAndJoin or joinPathWithName, and module stores are obtained from
 * getBackupObject and then opened on a path. Failures go back either as null or false, or as
 * numbered messages sent through BackupCommandHandler to a caller's Handler.Callback. Zip archives
 * are unpacked under a containment check, and pendingDirs is shared between threads under dirLock.
 */
package app.backup.file2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;

import app.backup.control.BackupCommandHandler;
import app.backup.control.PhoneInfo;
import app.backup.control.ProgressRecord;
import app.backup.crypto.EncryptManager;
import backup.info.EncryptInfo;
import backup.info.ModuleInfoHelper;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.IoUtils;
import app.backup.storage.PreferenceStore;
import app.backup.storage.StorageVolumeUtil;
import app.backup.storage.VersionInfo;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.android.backup.service.utils.BackupConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class BackupFileHelper {

    /**
     * Directory filter that is shared under two names; FILE_FILTER refers to this very same
     * instance.
     */
    public static final FileFilter fileFilter = new DirectoryFilter();

    public static final FileFilter FILE_FILTER = fileFilter;

    /**
     * Name filter that getBackupRecord passes to getFileInfoByFilter to choose which entries are
     * reported.
     */
    public static final FilenameFilter nameFilter = new DirectoryNameFilter();

    /**
     * Fair lock guarding pendingDirs; deletePendingDirs holds it only long enough to snapshot and
     * clear the list.
     */
    public static final ReentrantLock dirLock = new ReentrantLock(true);

    /**
     * Paths queued for later deletion; deletePendingDirs reads and clears it only while holding
     * dirLock.
     */
    public static ArrayList<String> pendingDirs = new ArrayList<>();

    /**
     * Set by initStorage to the backup folder of the last non-null slot among 1 to 3;
     * cleanTempDirs derives a second temp path from it.
     */
    public static String huaweiBackupDir = null;

    /**
     * Temp folder under the application's cache directory, set by initStorage and removed by
     * cleanTempDirs; getLocationType reports any path ending in this folder name as type 5.
     */
    public static String onlineTempDir = null;

    /**
     * Cache folder removed by cleanBackupTemp and returned by getBackupTempDir; it stays null
     * until initStorage runs.
     */
    public static String backupTempDir = null;

    public static String tarTempDir = null;

    /**
     * Cleared at the start of initStorage and set again at its end, including the case where no
     * removable location exists.
     */
    public static boolean initialized = false;

    public static String accountName = null;

    public static String userSuffix = null;

    /**
     * Storage roots in slots 0 to 3 as returned by getStoragePaths. Slot 0 is the default root in
     * buildInfoFilePath, slots 1 to 3 receive backup folders in initStorage, and slot 3 is the one
     * logged as the share folder.
     */
    public static String[] storageLocations = new String[4];

    public static String currentPath = "";

    /**
     * Sums file sizes below a directory in parallel; one instance serves a single computeSize
     * call, because its latch opens only once and its pool is shut down afterwards.
     */
    public static class DirSizeCounter {
        /**
         * Nine worker threads; every subdirectory found becomes its own task on this pool.
         */
        public ExecutorService executor = Executors.newFixedThreadPool(9);

        /**
         * Number of directory scans started but not yet finished; computeSize counts the root as
         * one and each subdirectory adds one before it is submitted.
         */
        public final AtomicLong pendingTasks = new AtomicLong();

        public final AtomicLong totalBytes = new AtomicLong();

        /**
         * Opened once, when pendingTasks falls back to zero, which lets computeSize wait for every
         * queued subdirectory.
         */
        public final CountDownLatch doneLatch = new CountDownLatch(1);

        // Scans the given file on behalf of the counter.
        public static void startScan(DirSizeCounter counter, File file) {
            // Static entry point that runs one directory scan on the given counter.
            counter.scanDirectory(file);
        }

        /**
         * Adds the sizes of the direct files to totalBytes and hands each subdirectory to the
         * pool. Example: a root holding two 100-byte files and one folder raises the count from 1
         * to 2 when it submits the folder, adds 200, and drops the count to 1; the folder's own
         * scan later takes it to 0 and opens the latch.
         */
        public final void scanDirectory(File firstPath) {
            long dirBytes = 0L;

            if (firstPath == null) {
                return;
            }
            if (firstPath.isFile()) {
                dirBytes = firstPath.length();
            } else {
                File[] files = firstPath.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile()) {
                            dirBytes += f.length();
                        } else {
                            // Counting up before execute keeps the count from reaching zero while
                            // the subdirectory is still waiting in the queue.
                            pendingTasks.incrementAndGet();
                            executor.execute(new FileTask(this, f));
                        }
                    }
                }
            }
            totalBytes.addAndGet(dirBytes);
            // The decrement comes after totalBytes is updated, so the total is complete when the
            // latch opens.
            if (pendingTasks.decrementAndGet() == 0) {
                doneLatch.countDown();
            }
        }

        /**
         * Scans synchronously from the calling thread, blocks until all subdirectory scans are
         * done, then returns the byte sum. Null returns 0 without touching the pool, an interrupt
         * returns 0, and the pool is shut down in either remaining case.
         */
        public long computeSize(File file) {
            if (file == null) {
                return 0L;
            }
            pendingTasks.incrementAndGet();
            try {
                scanDirectory(file);
                doneLatch.await();
                return totalBytes.get();
            } catch (InterruptedException e) {
                BackupLog.logError("FileHelper", "exception happened when count size");
                return 0L;
            } finally {
                executor.shutdown();
            }
        }
    }

    /**
     * Maps types 2 to 5 onto slots 0 to 3, so type 3 gives storageLocations[1] and type 5 gives
     * slot 3; every other type gives null.
     */
    public static String getLocationPath(int locationType) {
        int index = locationType - 2;
        if (index < 0 || index > 3) {
            return null;
        }
        return storageLocations[index];
    }

    /**
     * Type 1 is the device data directory; types 2, 3 and 4 map to slots 0, 1 and 2, type 8 maps
     * to slot 3, and any other type yields null.
     */
    public static String getRootByType(int type) {
        String root = null;
        switch (type) {
            case 1:
                root = Environment.getDataDirectory().getPath();
                break;

            case 2:
                root = storageLocations[0];
                break;

            case 3:
                root = storageLocations[1];
                break;

            case 4:
                root = storageLocations[2];
                break;
            case 8:
                root = storageLocations[3];
                break;
            default:
                break;
        }

        return root;
    }

    /**
     * Refreshes only the slot array; the temp folders and the initialized flag are left as they
     * are.
     */
    public static void initLocations(Context context) {
        storageLocations = app.log.StorageVolumeUtil.getStoragePaths(context);
    }

    /**
     * Reloads the storage slots, derives the three cache temp folders and creates the backup
     * folder trees on removable locations. It returns false for a null context or when slots 1 to
     * 3 are all empty, and true otherwise.
     */
    public static boolean initStorage(Context context) {
        if (context == null) {
            return false;
        }

        // Cleared first so that isInitialized reads false while slots and folders are being
        // rebuilt.
        initialized = false;
        storageLocations = app.log.StorageVolumeUtil.getStoragePaths(context);
        BackupLog.logInfo("FileHelper", "locations SHARE_FOLDER initSdcardLocation = " + storageLocations[3]);
        onlineTempDir = context.getApplicationContext().getCacheDir().getPath() + "/__online_temp__";
        backupTempDir = context.getApplicationContext().getCacheDir().getPath() + "/__backupFiles1_temp__";
        tarTempDir = context.getApplicationContext().getCacheDir().getPath() + "/__tar_temp__";

        // Slot 0 is not considered here; with slots 1 to 3 all null, no folder is created, yet the
        // flag still ends up true.
        if (storageLocations[1] == null && storageLocations[2] == null && storageLocations[3] == null) {
            initialized = true;
            return false;
        }

        // Each non-null slot overwrites huaweiBackupDir, so the last one wins. createAllLocations
        // walks all three slots on its own, so with two non-null slots it runs twice.
        for (int i = 1; i <= 3; i++) {
            if (storageLocations[i] != null) {
                huaweiBackupDir = storageLocations[i] + "/HuaweiBackup";
                if (!isCmcc(context)) {
                    createAllLocations();
                }
            }
        }

        initialized = true;

        return true;
    }

    /**
     * True only when getCarrierName returns exactly the first carrier constant that
     * isSpecialCarrier also checks.
     */
    public static boolean isCmcc(Context context) {
        return "CMCC".equals(getCarrierName(context));
    }

    /**
     * For slots 1 to 3, renames leftover backup folders and then creates every folder tree listed
     * by getBackupPaths. An IOException at any slot stops the remaining slots.
     */
    public static void createAllLocations() {
        // True from API level 25 on, since N is 24; it selects both the media-style path set and
        // the extra top-level folder.
        boolean createMediaDir = Build.VERSION.SDK_INT > Build.VERSION_CODES.N;
        List<String> cpaths;
        cpaths = getBackupPaths(createMediaDir);
        for (int i = 1; i <= 3; i++) {
            try {
                String location = storageLocations[i];
                BackupLog.logInfo("FileHelper", "isNeedBackupRePath location:" + location);
                // Called before the null check below; renameOldBackups returns false at once for a
                // null location.
                boolean isRenameSuccess = renameOldBackups(location);
                BackupLog.logInfo("FileHelper", "isNeedBackupRePath:" + isRenameSuccess);

                // Null or empty slots are skipped, so only existing roots receive folders.
                if (location != null && !location.isEmpty()) {
                    if (createMediaDir) {
                        makeDirsAndJoin(new String[]{location, "/Huawei"});
                    }
                    for (String cpath : cpaths) {
                        createLocationDirs(i, location, cpath);
                    }
                }
            } catch (IOException e) {
                BackupLog.logError("FileHelper", "createAllLocation io error");
                break;
            }
        }
    }

    /**
     * Fixed extension used to recognise application package files.
     */
    public static String getApkSuffix() {
        return ".apk";
    }

    public static String getUserSuffix() {
        return userSuffix;
    }

    /**
     * Returns a new filter on each call; listFilePaths uses it to pick the entries it reports.
     */
    public static FilenameFilter createApkFilter() {
        return new ApkFilter();
    }

    /**
     * 确保路径存在
     */
    public static boolean ensureDirExists(File f) {
        // Builds missing ancestors first and then f itself. The result of the parent call is not
        // checked, so a failed ancestor shows up as the mkdir of f failing and returning false.
        if (f == null) {
            return false;
        }

        // getParentFile is dereferenced without a check, so f needs a parent component.
        if (!f.getParentFile().exists()) {
            ensureDirExists(f.getParentFile());
        }
        if (!f.exists() && !f.mkdir()) {
            BackupLog.logError("FileHelper", "f.mkdir fail");
            return false;
        }
        return true;
    }

    /**
     * Returns a new filter on each call; getFileInfoBundle lists entries with it.
     */
    public static FilenameFilter createApkDirFilter() {
        return new ApkDirFilter();
    }

    public static String getBackupTempDir() {
        return backupTempDir;
    }

    public static String[] getLocations() {
        // Returns a copy so that callers cannot alter the shared slots; an empty array comes back
        // only when the field itself is null.
        return (storageLocations == null) ? new String[]{} : storageLocations.clone();
    }

    public static boolean fileExists(String path) {
        // Resolves the path through the SD card file helper before testing it.
        File file = SdCardFileUtils.getSdCardFile(path);
        return file.exists();
    }

    public static String getAccountName() {
        return accountName;
    }

    /**
     * userSuffix feeds getBackupPaths; with a suffix set, backup folders are named with a double
     * underscore and that suffix.
     */
    public static void setUserSuffix(String s) {
        userSuffix = s;
    }

    /**
     * The backup password's salt is the user suffix: the folders that the user's backups and media
     * go to are named after it.
     */
    public static void setSalt(String salt) {
        setUserSuffix(salt);
    }

    public static void setAccountName(String s) {
        accountName = s;
    }

    public static boolean hasExternalStorage() {
        // Only slot 1 is checked, and a null or empty value counts as no external storage.
        if (TextUtils.isEmpty(storageLocations[1])) {
            return false;
        }
        return true;
    }

    /**
     * Picks the two folders created on each location, the backup folder and its AutoBackup child.
     * A user suffix wins only while encrypted media is off; otherwise encrypted media selects the
     * plain constant folder, then the API check picks the media-style pair, and the legacy pair is
     * the fallback. Example: suffix abc with encrypted media off gives P__abc and
     * P__abc/AutoBackup, with P the constant folder.
     */
    public static List<String> getBackupPaths(boolean createMediaDir) {
        List<String> list = new ArrayList<String>();
        if (getUserSuffix() != null && !isEncryptMediaEnabled()) {
            list.add(BackupConstant.BackupPath.getHuaweiBackupDirP() + "__" + getUserSuffix());
            list.add(BackupConstant.BackupPath.getHuaweiBackupDirP() + "__" + getUserSuffix() + "/AutoBackup");
        } else if (isEncryptMediaEnabled()) {
            list.add(BackupConstant.BackupPath.getHuaweiBackupDirP());
            list.add(BackupConstant.BackupPath.getHuaweiBackupDirP() + "/AutoBackup");
        } else if (createMediaDir) {
            list.add("/Huawei/Backup");
            list.add("/Huawei/Backup/AutoBackup");
        } else {
            list.add("/HuaweiBackup");
            list.add("/HuaweiBackup/AutoBackup");
        }
        return list;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads the config_info preferences on every call. It is true only when the backup mate is
     * active, the build is not a preset version, the is_setted flag is true and the
     * is_mate_encrypt_media flag is false.
     */
    public static boolean isEncryptMediaEnabled() {
        PreferenceStore store = new PreferenceStore(HwBackupServiceBaseApplication.getAppContext(), "config_info");
        boolean isMateEncryptMedia = store.getBoolean("is_mate_encrypt_media", false);
        boolean isSettedMateEncryptMedia = store.getBoolean("is_setted_mate_encrypt_media", false);
        return BackupMateUtils.isBackupMateActive() && !isMateEncryptMedia && !VersionInfo.isPresetVersion()
                && isSettedMateEncryptMedia;
    }

    /**
     * 如果无媒体文件目录，则删除
     *
     * @param filePath 文件路径
     */
    public static void deleteNoMediaFile(String filePath) {
        // A .nomedia marker keeps Android's media scanner out of a folder, so removing it makes
        // that folder's media visible again. deleteRecursive also copes with a marker that is a
        // directory.
        File noMediaFile = SdCardFileUtils.getSdCardChildFile(filePath, ".nomedia");
        if (noMediaFile.exists()) {
            deleteRecursive(noMediaFile);
        }
    }

    /**
     * Reads the folder name as a timestamp in the device's default time zone and returns epoch
     * milliseconds, or -1 for a null file or a name matching neither pattern.
     */
    public static long parseBackupTime(File f) {
        if (f == null) {
            return -1;
        }
        String fileName = f.getName();

        // The dashed pattern is tried first; SimpleDateFormat.parse(String) also accepts a name
        // that only starts with a matching timestamp and has more text after it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        try {
            Date fileCreateTime = sdf.parse(fileName);
            return fileCreateTime.getTime();
        } catch (ParseException e1) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("FileHelper", "parse exception");
            }
            // Fallback for compact names made of fourteen digits and nothing else between the
            // parts.
            sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                Date fileTime = sdf.parse(fileName);
                return fileTime.getTime();
            } catch (ParseException e2) {
                BackupLog.logError("FileHelper", "File name does not format as yyyyMMddHHmmss, File Name = " + fileName);
                return -1;
            }
        }
    }

    /**
     * Sums file lengths depth-first; a plain file returns its own length, and an unreadable
     * directory counts as 0.
     */
    public static long getTotalSize(File dir) {

        if (dir == null) {
            return 0L;
        }

        if (dir.isFile()) {
            return dir.length();
        }

        long size = 0L;
        File[] files = dir.listFiles();
        if (files == null) {
            return size;
        }
        for (File f : files) {
            size += getTotalSize(f);
        }
        return size;
    }

    /**
     * Newest modification time among the direct children that the FileAttributeWriter filter
     * accepts; it returns 0 when there are none, and subfolders are not descended into.
     */
    public static long getLatestModified(File f) {
        long modifiedTime = 0L;
        File[] files = f.listFiles(new FileAttributeWriter());
        if (files != null) {
            for (File file : files) {
                if (file.lastModified() > modifiedTime) {
                    modifiedTime = file.lastModified();
                }
            }
        }

        return modifiedTime;
    }

    /**
     * Builds one entry per accepted child, valued as newest child time, an underscore and total
     * size in KiB, or returns null when nothing matches. Example: a 5,242,880-byte folder gives
     * 5120 after the size part, and 1,500 bytes gives 1 by integer division.
     */
    public static Bundle getFileInfoBundle(String filePath) {
        if (filePath == null) {
            return null;
        }

        File f = SdCardFileUtils.getSdCardFile(filePath);
        String[] fileNames = f.list(BackupFileHelper.createApkDirFilter());
        if (fileNames == null || fileNames.length == 0) {
            return null;
        }

        Bundle backupFilePath = new Bundle();
        StringBuffer sb = new StringBuffer();
        for (String name : fileNames) {
            File file = SdCardFileUtils.getSdCardFile(filePath + File.separator + name);

            // No need to clear the StringBuilder in first time;
            sb.delete(0, sb.length());
            sb.append(getLatestModified(file));
            sb.append("_");
            sb.append(getTotalSize(file) / 1024L);

            String timeSizeInfo = sb.toString();
            String key = "";
            // The key is the text before the first .zip, so app.zip gives app and a name without
            // .zip is kept whole; a name that starts with .zip keeps the empty key.
            if (name.indexOf(".zip") != 0) {
                key = name.split("\\.zip")[0];
            }
            backupFilePath.putString(key, timeSizeInfo);
        }

        return backupFilePath;
    }

    /**
     * Classifies a path by the storage slot it sits on. Backup folder markers are stripped by
     * recursing on the text before them, so slot1 followed by a marker and a subpath reduces to
     * slot1 and returns 3. Null and unmatched paths return 0.
     */
    public static int getLocationType(String location) {
        if (location == null) {
            BackupLog.logDebug("FileHelper", "location is null");
            return 0;
        }
        // The online temp folder is reported as its own type 5 before any marker is looked for.
        if (location.endsWith("/__online_temp__")) {
            return 5;
        }
        if (location.contains("/HuaweiBackup")) {
            return getLocationType(getStorageRootPath(location, "/HuaweiBackup"));
        }
        if (location.contains("/Huawei/Backup")) {
            return getLocationType(getStorageRootPath(location, "/Huawei/Backup"));
        }
        // Checked last; a path containing /backupFiles also matches this marker, and a path with
        // no text before the marker reduces to an empty string that normally returns 0.
        if (location.contains(File.separator + "backup")) {
            return getLocationType(getStorageRootPath(location, File.separator + "backup"));
        }

        String DATA_DIR = Environment.getDataDirectory().getPath();
        // Type numbers follow getRootByType: 1 for the data directory, 2, 3 and 4 for slots 0 to
        // 2, and 8 for slot 3.
        if (location.equals(DATA_DIR))
        {
            return 1;
        } else if (location.equals(storageLocations[0])) {
            return 2;
        } else if (location.equals(storageLocations[1])) {
            return 3;
        } else if (location.equals(storageLocations[2])) {
            return 4;
        } else if (location.equals(storageLocations[3])) {
            return 8;
        } else {
            BackupLog.logInfo("FileHelper", "should not happen.");
            BackupLog.logError("FileHelper", "location = ", location);
            BackupLog.logError("FileHelper", "locations SHARE_FOLDER is " + storageLocations[3]);
            return 0;
        }
    }

    /**
     * Sums the sizes of direct children whose names contain .tar anywhere, so x.tar.gz counts; an
     * empty path or an unlistable folder returns 0.
     */
    public static long getTarSize(String path) {
        if (ArrayUtils.isAnyEmpty(new String[]{path})) {
            BackupLog.logError("FileHelper", "getTarSizeInPath is null");
            return 0L;
        }

        long totalSize = 0L;
        File file = SdCardFileUtils.getSdCardFile(path);
        if (file.listFiles() == null) {
            BackupLog.logInfo("FileHelper", "getTarSizeInPath is null. be careful.");
            return 0L;
        }

        File[] files = file.listFiles();
        for (File f : files) {
            if (f != null && f.getName().contains(".tar")) {
                totalSize += f.length();
            }
        }

        BackupLog.logInfo("FileHelper", "getTarSizeInPath, ret = " + totalSize + ", path = " + path);
        return totalSize;
    }

    /**
     * Looks inside the location's media backup folder for entries whose names contain the old
     * suffix, and renames the first whose product part differs from the current prefix. It returns
     * that rename's result, or false when nothing needed renaming or the suffix is null.
     */
    public static boolean renameOldBackups(String location) {
        if (location == null) {
            return false;
        }

        String backupExternalDir = ArrayUtils.getBackupDirPrefix();
        String backupDir = location + "/Huawei/Backup";
        File backupExternalFile = SdCardFileUtils.getSdCardFile(backupDir);
        String oldSuffix = ArrayUtils.getBackupDirSuffix();
        if (oldSuffix == null) {
            return false;
        }
        if (backupExternalFile.exists()) {
            File[] files = backupExternalFile.listFiles();
            if (files == null) {
                return false;
            }
            for (File f : files) {
                if (f.getName().contains(oldSuffix)) {
                    // The product part is the text before the first double underscore; for
                    // old__sfx it is old.
                    String oldBackupProduct = f.getName().split("__")[0];
                    if (!oldBackupProduct.equals(backupExternalDir)) {
                        // Only the first mismatching entry is handled per call. replaceFirst
                        // treats the old product text as a regular expression, so old__sfx with
                        // the prefix new becomes new__sfx.
                        return renameBackupFile(f.getName().replaceFirst(oldBackupProduct, backupExternalDir), backupDir, f);
                    }
                }
            }
        }
        return false;
    }

    /**
     * 清理TMP文件夹
     */
    public static void cleanTempDirs() {
        // Removes the cache online temp folder and the one under huaweiBackupDir; the equality
        // test avoids deleting the same path twice.
        deleteFilePath(onlineTempDir);
        String backupTempDirName =  huaweiBackupDir + "/__online_temp__";
        if (!backupTempDirName.equals(onlineTempDir)) {
            deleteFilePath(backupTempDirName);
        }
    }

    /**
     * Returns full paths of the entries that the package filter accepts, or null when the folder
     * cannot be listed or has none.
     */
    public static List<String> listFilePaths(String pathName) {
        File f = SdCardFileUtils.getSdCardFile(pathName);
        String[] fileNames = f.list(BackupFileHelper.createApkFilter());
        if (fileNames == null || fileNames.length == 0) {
            return null;
        }

        List<String> strings = new ArrayList<String>(fileNames.length);
        for (String s : fileNames) {
            strings.add(pathName + File.separator + s);
        }
        BackupLog.logError("FileHelper", "strings.size()=" + strings.size());
        return strings;
    }

    public static Bundle getBackupRecord(String path) {
        return getFileInfoByFilter(path, nameFilter);
    }

    public static FilenameFilter createZipFilter() {
        return new ZipFilter();
    }

    /**
     * StatFs may throw for a path it cannot query, and the exception goes to the caller.
     */
    public static long getAvailableBytes(String path) throws Exception {
        StatFs fs = new StatFs(path);
        // The cast widens before multiplying, so 1,000,000 blocks of 4096 bytes give 4,096,000,000
        // instead of overflowing int.
        return ((long) fs.getAvailableBlocks()) * fs.getBlockSize();
    }

    public static StoreHandler openBackupObject(String root, String dirName, String keyPath, String module,
            String fileType, Handler.Callback callback) {
        // Defaults existing to true, so system setting modules must already have a non-empty file.
        return openBackupObject(root, dirName, keyPath, module, fileType, callback, true);
    }

    /**
     * As above; a new store being backed up into does not exist yet, so existing is false there.
     */
    public static StoreHandler openBackupObject(String root, String dirName, String keyPath, String module,
            String fileType, Handler.Callback callback, boolean existing) {
        // The handler is built from fileType and keyPath; without one, nothing else is done.
        StoreHandler storeHandler = getBackupObject(fileType, keyPath);

        if (storeHandler == null) {
            return null;
        }

        // The handler's primary value is appended straight to the module name, so root r, dirName
        // d, module m and value V give r/d/mV.
        String filePath = root + File.separator + dirName + File.separator + module + ValueAccessor.getPrimary(storeHandler);

        File file = SdCardFileUtils.getSdCardFile(filePath);
        try {
            // If canonicalisation fails, the raw path is kept and used below.
            filePath = file.getCanonicalPath();
        } catch (IOException ex) {
            BackupLog.logError("FileHelper", "file get canonical path io exception");
        }

        // Only for an existing store of a system setting module: a missing or zero-length file
        // sends code 1067 unless the store operation was cancelled, and null is returned either
        // way.
        if (existing && BackupConstant.BackupObject.BACKUP_SYSTEM_SET.contains(module)) {
            if (!file.exists() || file.length() == 0L) {
                if (!StoreHandler.isCancelled()) {
                    // system setting module backup file must exist and not empty, return
                    // error
                    BackupCommandHandler.sendMessage(callback, 1067, 0, 0, module);
                }
                return null;
            }
        }

        // The resolved path is stored on the handler before it is opened.
        ValueAccessor.setSecondary(storeHandler, filePath);

        String tempPath = root + File.separator + dirName + File.separator + module;
        file = SdCardFileUtils.getSdCardFile(filePath);
        // For a file that already exists, the primary value is replaced by the path without that
        // appended value.
        if (file.exists()) {
            ValueAccessor.setPrimary(storeHandler, tempPath);
        }

        // A failed open gives null, so callers need to check only for null.
        return storeHandler.open(filePath) ? storeHandler : null;
    }

    /**
     * Null context gives false; otherwise true when getCarrierName matches either of the two
     * carrier constants.
     */
    public static boolean isSpecialCarrier(Context context) {

        if (context == null) {
            return false;
        }

        String sales = getCarrierName(context);
        return "CMCC".equals(sales) || "DBank".equals(sales);
    }

    /**
     * Returns null when the store has no encryption info. Otherwise the bundle carries the
     * encryption flag, type, soft version, password check string, prompt text and the given file
     * name and location.
     */
    public static Bundle getEncryptInfoBundle(StoreHandler storeHandler, String filePath,
            String convertInfo) {
        EncryptInfo info = BackupObject.readEncryptInfo(storeHandler);

        Bundle bundle = null;
        if (info != null) {
            bundle = new Bundle();
            int version = getSoftVersion(storeHandler);
            bundle.putBoolean("isEncrypt", EncryptManager.isEncryptEnabled(info.getEncryptType()));
            bundle.putInt("encryptType", info.getEncryptType());
            bundle.putInt("softVersion", version);
            bundle.putString("passwdCheckString", info.getPasswordCheck());
            bundle.putString("encryptPromptMsg", info.getWordPrompt());
            bundle.putString("backFileName", filePath);
            bundle.putString("backFileLocation", convertInfo);
        }
        return bundle;
    }

    public static void writeBackupRecordAsync(String path) {
        // Starts a new named thread on every call and returns without waiting for the record to be
        // written.
        RecorderBackupCleaner recorderBackupCleaner = new RecorderBackupCleaner("writeBackupRecordThread", path);
        recorderBackupCleaner.start();
    }

    /**
     * Size in KiB by integer division, or the text -1 when the path does not exist.
     */
    public static String getFileSizeText(String dir) {
        File file = SdCardFileUtils.getSdCardFile(dir);
        return file.exists() ? String.valueOf(file.length() / 1024L) : "-1";
    }

    /**
     * 删除指定的文件或者目录
     *
     * @param file 文件
     * @return 是否删除成功
     */
    public static boolean deleteRecursive(File file) {
        // Deletes children depth-first before the entry itself. A child that cannot be deleted
        // leaves its parent non-empty, so the parent's delete fails and the call returns false. A
        // null or missing file counts as success.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursive(child);
                    }
                }
            }
            boolean result = file.delete();
            if (!result) {
                BackupLog.logError("FileHelper", "deleteFile: file.path = " + file.getPath());
            }
            return result;
        } else {
            return true;
        }
    }

    /**
     * Trims the path to the end of its first media backup marker, then removes .nomedia markers
     * from that root and its media, photo, movies, video and pictures folders. It then does the
     * same for each per-user folder below the root. Paths without the marker are ignored.
     */
    public static void createDefaultDirs(String defaultDir) {
        if (TextUtils.isEmpty(defaultDir)) {
            BackupLog.logInfo("FileHelper", "defaultDir is empty");
            return;
        }
        BackupLog.logInfo("FileHelper", "defaultDir = " + defaultDir);
        int indexH = defaultDir.indexOf("/Huawei/Backup");
        if (indexH < 0) {
            return;
        }
        // Moves the index past the marker so the substring keeps the marker itself as the last
        // part of the root.
        indexH += "/Huawei/Backup".length();

        String path = defaultDir.substring(0, indexH);
        deleteNoMediaFile(path);

        String pathTempp = path + "/media";
        deleteNoMediaFile(pathTempp);
        String pathTemp = pathTempp + "/photo";
        deleteNoMediaFile(pathTemp);

        String PicDirTmp = pathTempp + "/movies";
        deleteNoMediaFile(PicDirTmp);

        // The nested Pictures folder lies inside movies here, while the later one lies inside
        // pictures.
        PicDirTmp = PicDirTmp + "/Pictures";
        deleteNoMediaFile(PicDirTmp);

        pathTemp = pathTempp + "/video";
        deleteNoMediaFile(pathTemp);

        pathTemp = pathTempp + "/pictures";
        deleteNoMediaFile(pathTemp);

        pathTemp = pathTemp + "/Pictures";
        deleteNoMediaFile(pathTemp);

        // Per-user folders are searched only when the root exists.
        File f = SdCardFileUtils.getSdCardFile(path);
        if (!f.exists()) {
            return;
        }

        deleteNoMediaSubFiles(f, path);
    }

    /**
     * 判断产品是否为DBank版本
     *
     * @return true表示产品为DBank版本，false表示非DBank版本
     */
    public static boolean isDbank(Context context) {
        // True when getCarrierName returns the second carrier constant; a null context yields the
        // empty name and thus false.
        return ("DBank".equals(getCarrierName(context)));
    }

    /**
     * Creates location plus cpath with its backupFiles and backupFiles1 children, adds a .nomedia
     * marker there, and builds the media tree for non-AutoBackup paths. The markers are skipped
     * only for slot 2 while hasHwMateDevice reports true.
     */
    public static void createLocationDirs(int slot, String location, String cpath) throws IOException {
        makeDirsAndJoin(new String[]{location, cpath});
        String backupDirPath = location + cpath;
        makeDirsAndJoin(new String[]{backupDirPath, "/backupFiles"});
        makeDirsAndJoin(new String[]{backupDirPath, "/backupFiles1"});
        boolean isTokenHwMate = BackupMateUtils.hasHwMateDevice(HwBackupServiceBaseApplication.getAppContext());
        BackupLog.logInfo("FileHelper", "isHwMate = " + isTokenHwMate);
        if (!isTokenHwMate || slot != 2) {
            File noMediaVideo = SdCardFileUtils.getSdCardChildFile(backupDirPath, ".nomedia");
            // An existing marker is kept; a failed creation is logged but does not stop the folder
            // setup.
            if (!noMediaVideo.exists() && !noMediaVideo.createNewFile()) {
                BackupLog.logError("FileHelper", "creat noMediaVideo file fail! ");
            }
        }

        if (!cpath.endsWith("/AutoBackup")) {
            createMediaDirs(slot, backupDirPath, isTokenHwMate);
        }
    }

    /**
     * Extracts every entry of the archive below dstDir, skipping any entry whose canonical target
     * falls outside it. dstDir must already be canonical, since otherwise every target fails the
     * prefix test and nothing is extracted. Zip stream errors propagate, and the stream is closed
     * in every case.
     */
    public static void unzipToFolder(String filePath, String dstDir) throws Exception {
        BackupLog.logInfo("FileHelper", "unZipFolder(" + filePath + "," + dstDir + ")");
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(SdCardFileUtils.getSdCardFileInputStream(filePath));
            while (true) {
                ZipEntry zipEntry = inZip.getNextEntry();
                if (zipEntry == null) {
                    break;
                }
                String pathName = zipEntry.getName();

                BackupLog.logError("FileHelper", "unZipFolders :szName=" + pathName);
                if (zipEntry.isDirectory()) {
                    // Directory entry names end in a slash, which is dropped before the folder
                    // path is built.
                    String unZipFolderName = pathName.substring(0, pathName.length() - 1);
                    File folder = SdCardFileUtils.getSdCardFile(dstDir + File.separator + unZipFolderName);
                    String folderPath = folder.getCanonicalPath();
                    // An entry such as a/../../x resolves above dstDir, fails this prefix test and
                    // is skipped.
                    if (!folderPath.startsWith(dstDir + File.separator)) {
                        BackupLog.logDebug("FileHelper", "unZipFolderName is invalid. unZipFolderName = " + folderPath);
                        continue;
                    }

                    createUnzipFolder(dstDir, unZipFolderName, folder);
                } else {
                    File file = SdCardFileUtils.getSdCardFile(pathName);
                    // Rebuilds the target as dstDir/<entry parent>/<entry name>. The folders on the
                    // way are created only after the target is found to lie inside dstDir.
                    String unZipFileName = joinPath(new String[]{dstDir, file.getParent()}) + File.separator + file.getName();
                    BackupLog.logError("FileHelper", "unZipFolders :createNewFile=" + unZipFileName);

                    File f = SdCardFileUtils.getSdCardFile(unZipFileName);
                    // A top-level entry has no parent, joinPath skips the null, and x.txt simply
                    // becomes dstDir/x.txt.
                    String unZipFilePath = f.getCanonicalPath();
                    if (!unZipFilePath.startsWith(dstDir + File.separator)) {
                        BackupLog.logDebug("FileHelper", "unZipFileName is invalid. unZipFileName = " + unZipFilePath);
                        continue;
                    }

                    File parentDir = f.getParentFile();
                    // Parent folders are created only after the containment check has passed.
                    if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                        throw new IOException("create fileDir: " + parentDir.getPath() + " failed");
                    }
                    // An already existing target is not an error here; its content is written over
                    // by the copy.
                    createFileOrFail(unZipFileName, f);

                    // Copies only the current entry; the zip stream stays open for the next
                    // getNextEntry call.
                    copyStreamToFile(inZip, f);
                }
            }
        } finally {
            try {
                if (inZip != null) {
                    inZip.close();
                }
            } catch (IOException e) {
                BackupLog.logError("FileHelper", "ZipInputStream close failed");
            }
        }
    }

    /**
     * Creates media with its photo, video and recording children; photo and video get .nomedia
     * markers under the same slot condition as createLocationDirs, and recording never gets one.
     */
    public static void createMediaDirs(int slot, String backupDirPath, boolean isTokenHwMate) throws IOException {
        makeDirsAndJoin(new String[]{backupDirPath, "/media"});
        String mediaDir = backupDirPath + "/media";
        makeDirsAndJoin(new String[]{mediaDir, "/photo"});
        makeDirsAndJoin(new String[]{mediaDir, "/video"});
        makeDirsAndJoin(new String[]{mediaDir, "/recording"});
        if (!isTokenHwMate || slot != 2) {
            File noMediaPhoto = SdCardFileUtils.getSdCardChildFile(mediaDir + "/photo", ".nomedia");
            File noMediaVideo = SdCardFileUtils.getSdCardChildFile(mediaDir + "/video", ".nomedia");
            if (!noMediaPhoto.exists() && !noMediaPhoto.createNewFile()) {
                BackupLog.logError("FileHelper", "create noMediaVideo file fail! ");
            }
            if (!noMediaVideo.exists() && !noMediaVideo.createNewFile()) {
                BackupLog.logError("FileHelper", "create noMediaVideo file fail! ");
            }
        }
    }

    /**
     * Opens root/account as it stands, without creating or deleting anything; null means no
     * handler or a failed open.
     */
    public static StoreHandler openExistingBackup(String root, String account, String module) {
        String filePath = root + File.separator + account;

        StoreHandler storeHandler = getBackupObject(module, null);
        if (storeHandler == null) {
            return null;
        }

        return storeHandler.open(filePath) ? storeHandler : null;
    }

    /**
     * Appends the pieces with no separator in between, so each piece after the first must start
     * with a slash. It creates every cumulative path on the way. Example: /sd and /a create /sd
     * and then /sd/a and return /sd/a; if every piece is null or blank, it returns null.
     */
    public static String makeDirsAndJoin(String[] paths) throws IOException {

        StringBuffer nameBuffer = new StringBuffer();
        for (String dir : paths) {
            if (dir == null) {
                continue;
            }
            String s = BackupFileHelper.trimToEmpty(dir);

            nameBuffer.append(s);
            File fileDir = SdCardFileUtils.getSdCardFile(nameBuffer.toString());
            if (!fileDir.exists() && !fileDir.mkdirs()) {
                throw new IOException("create fileDir: " + fileDir.getPath() + " failed");
            }
        }

        return nameBuffer.length() < 1 ? null : nameBuffer.toString();
    }

    /**
     * Takes the queued paths and deletes each one; a failed clone leaves the queue untouched and
     * deletes nothing.
     */
    @SuppressWarnings("unchecked")
    public static void deletePendingDirs() {
        dirLock.lock();
        ArrayList<String> dirs;
        try {
            // Snapshot and clear happen together under the lock, so paths added afterwards wait
            // for the next call.
            dirs = (ArrayList<String>) pendingDirs.clone();
            pendingDirs.clear();
        } catch (Exception e) {
            return;
        } finally {
            dirLock.unlock();
        }
        // Deletion runs outside the lock, so other threads can queue paths while the slow file
        // work goes on.
        int size = dirs.size();
        for (int i = 0; i < size; i++) {
            deleteFilePath(dirs.get(i));
        }
    }

    public static void cleanBackupTemp() {
        deleteFilePath(backupTempDir);
    }

    /**
     * Visits the direct children of f and treats names containing a double underscore as per-user
     * backup folders, removing .nomedia markers from each one's media tree.
     */
    public static void deleteNoMediaSubFiles(File f, String path) {
        File[] fileUnderRoot = f.listFiles();
        if (fileUnderRoot == null) {
            return;
        }
        for (File file : fileUnderRoot) {
            String fn = "";
            try {
                // The canonical name is used, so a link is judged by its target's name; if
                // resolving fails, the name stays empty and the entry is skipped.
                fn = file.getCanonicalFile().getName();
            } catch (IOException ex) {
                BackupLog.logError("FileHelper", "deleteNoMediaSubFile get file name error");
            }

            if (fn.contains("__")) {
                String dirUser = path + File.separator + fn;
                deleteNoMediaFile(dirUser);
                String mediaDir = dirUser + "/media";
                deleteNoMediaFile(mediaDir);
                String tempPath = mediaDir + "/photo";
                deleteNoMediaFile(tempPath);
                tempPath = mediaDir + "/video";
                deleteNoMediaFile(tempPath);

                String otherPhoneMoviesDir = mediaDir + "/movies";
                BackupLog.logInfo("FileHelper", "otherPhoneMoviesDir = " + otherPhoneMoviesDir);
                deleteNoMediaFile(otherPhoneMoviesDir);

                String otherPhoneMoviesPicDir = otherPhoneMoviesDir + "/Pictures";
                BackupLog.logInfo("FileHelper", "otherPhoneMoviesPicDir = " + otherPhoneMoviesPicDir);
                deleteNoMediaFile(otherPhoneMoviesPicDir);

                String anotherPicDir = mediaDir + "/pictures";
                deleteNoMediaFile(anotherPicDir);
                anotherPicDir = anotherPicDir + "/Pictures";
                deleteNoMediaFile(anotherPicDir);
            }
        }
    }

    public static StoreHandler getBackupObject(String module, String fileType) {
        // Every store handler in this class is obtained here; its two arguments go to the encrypt
        // manager unchanged.
        return EncryptManager.createStoreHandler(module, fileType);
    }

    /**
     * Joins the pieces with separators, creating each level, and returns the path, or null when
     * all pieces are null or blank.
     */
    public static String buildPath(String[] strings) throws IOException {
        return joinPathWithName(strings, null);
    }

    /**
     * Returns 0 when there is no handler or the store holds no encryption info.
     */
    public static int getEncryptType(StoreHandler storeHandler) {
        if (storeHandler == null) {
            return 0;
        }
        EncryptInfo info = BackupObject.readEncryptInfo(storeHandler);
        if (info == null) {
            return 0;
        }
        return info.getEncryptType();
    }

    public static int getSoftVersion(StoreHandler storeHandler) {
        // A null handler gives version 0 instead of reading the store.
        return storeHandler == null ? 0 : BackupObject.readSoftVersion(storeHandler);
    }

    /**
     * Replaces any existing file with a new empty one; it returns false for null, a failed delete,
     * an IOException or a false from createNewFile.
     */
    public static boolean createEmptyFile(File file) {
        if (file == null) {
            return false;
        }

        if (file.exists()) {
            if (!file.delete()) {
                BackupLog.logError("FileHelper", "file delete failed");
                return false;
            }
        }
        try {
            if (file.createNewFile()) {
                return true;
            }
        } catch (IOException e1) {
            BackupLog.logError("FileHelper", "Creat temp wallpaper fail!");
        }

        return false;
    }

    /**
     * Returns the text before the first occurrence of subLocation, an empty string when it does
     * not occur, and null for a null location. Example: /a/backup/x with /backup gives /a.
     */
    public static String getStorageRootPath(String location, String subLocation) {
        if (location == null) {
            BackupLog.logError("FileHelper", "getStorageRootPath fail : Path is null");
            return null;
        }
        int index = location.indexOf(subLocation);
        if (index == -1) {
            return "";
        }
        return location.substring(0, index);
    }

    /**
     * Deletes an existing tree and recreates the folder with its parents; any failed step returns
     * false.
     */
    public static boolean recreateDir(File file) {
        if (file == null) {
            BackupLog.logInfo("FileHelper", "file is null");
            return false;
        }

        if (file.exists()) {
            if (!deleteRecursive(file)) {
                BackupLog.logError("FileHelper", "file delete failed");
                return false;
            }
        }

        return file.mkdirs();
    }

    /**
     * Unpacks srcDir/packageName.zip into dstDir/packageName, creating both folder chains, then
     * copies the archive's modification time onto the target folder. IOExceptions are only logged,
     * while other exceptions, such as the size limit in copyStreamToFile, reach the caller.
     */
    public static void unzipBackupFolder(String srcDir, String packageName, String dstDir) throws Exception {
        try {
            String src = joinPathWithName(new String[]{srcDir}, packageName + ".zip");
            String dst = buildPath(new String[]{dstDir, packageName});
            unzipToFolder(src, dst);

            File f = SdCardFileUtils.getSdCardFile(dst);
            if (!f.setLastModified(SdCardFileUtils.getSdCardFile(src).lastModified())) {
                BackupLog.logError("FileHelper", "setLastModified failed");
            }
        } catch (IOException e) {
            BackupLog.logError("FileHelper", "unZipFolder error");
        }
    }

    /**
     * Sends a scan broadcast for every file and folder below filePath and recurses into
     * subfolders; the starting folder itself is not broadcast.
     */
    public static void scanMediaRecursive(String filePath, Context context) {

        if (filePath == null) {
            return;
        }

        File file = SdCardFileUtils.getSdCardFile(filePath);
        if (!file.isDirectory()) {
            return;
        }

        File[] fs = file.listFiles();
        if (fs == null) {
            return;
        }

        for (File f : fs) {
            if (f != null) {
                try {
                    broadcastMediaScan(f.getCanonicalPath(), context);
                } catch (IOException ex) {
                    BackupLog.logError("FileHelper", "get secFile error");
                }

                if (f.isDirectory()) {
                    try {
                        scanMediaRecursive(f.getCanonicalPath(), context);
                    } catch (IOException ex) {
                        BackupLog.logError("FileHelper", "get secFile error");
                    }
                }
            }
        }
    }

    /**
     * The record writer thread is started whether or not the rename succeeded.
     */
    public static boolean renameBackupFile(String newName, String dir, File f) {
        boolean result = f.renameTo(SdCardFileUtils.getSdCardFile(dir + File.separator + newName));
        if (!result) {
            BackupLog.logError("FileHelper", "rename file failed.");
        }
        writeBackupRecordAsync(dir + "/backup_record.db");

        return result;
    }

    /**
     * Recreates the store at root/account before opening it, so the result is a freshly
     * initialised store or null.
     */
    public static StoreHandler openValidBackup(String root, String account, String module) {
        StoreHandler storeHandler = getBackupObject(module, null);
        if (storeHandler == null) {
            return null;
        }

        String filePath = root + File.separator + account;
        storeHandler.recreate(filePath);

        return storeHandler.open(filePath) ? storeHandler : null;
    }

    public static StoreHandler openBackupWithCheck(String root, String account, String module, String backupFileType,
            Handler.Callback callback) {
        // Only root is trimmed; the account name is appended unchanged.
        String filePath = trimToEmpty(root) + File.separator + account;
        // A missing path counts as deleted; a failed delete sends code 17 but the open below still
        // runs.
        if (!deleteFilePath(filePath)) {
            BackupCommandHandler.sendMessage(callback, 17, 0, 0, account);
        }

        return openModuleBackup(root, account, null, module, backupFileType, callback);
    }

    /**
     * Opens a module's data store of an existing backup for a restore; prefix carries the key and
     * iv of an encrypted store.
     */
    public static StoreHandler openBackupWithCheck(String root, String account, String module, String backupFileType,
            String prefix, Handler.Callback callback) {
        return openBackupObject(root, account, prefix, module, backupFileType, callback);
    }

    /**
     * Reads the backup header and returns null when it cannot be read. The header values come back
     * in a ProgressRecord: its total size goes under the creation time key, its status under the
     * header version and its error code under the mini version.
     */
    public static Bundle getBackupInfoBundle(StoreHandler storeHandler, String filePath, String convertInfo) {
        Bundle bundle = null;
        ProgressRecord re = BackupObject.readHeaderInfo(storeHandler);
        if (re != null) {
            bundle = new Bundle();
            bundle.putLong("backupFileCreateTime", re.getTotalSize());
            bundle.putInt("backupFileHeaderVersion", re.getStatus());
            bundle.putInt("backupFileHeaderMiniVersion", re.getErrorCode());
            bundle.putString("backFileName", filePath);
            bundle.putString("backFileLocation", convertInfo);
        }
        return bundle;
    }

    public static String trimToEmpty(String string) {
        // Null and empty both give an empty string; anything else is trimmed.
        return TextUtils.isEmpty(string) ? "" : string.trim();
    }

    /**
     * Builds root/keyPath/account/module through buildInfoFilePath, creating the folders, and
     * opens a handler made from backupFileType. Any exception or a failed open yields null, and
     * for modules other than media modules code 11 is also sent.
     */
    public static StoreHandler openModuleBackup(String root, String account, String keyPath, String module,
            String backupFileType, Handler.Callback callback) {
        String filePath;

        StoreHandler storeHandler = getBackupObject(backupFileType, null);

        if (storeHandler != null) {
            try {
                filePath = buildInfoFilePath(root, account, keyPath, module);
                if (filePath == null || !storeHandler.open(filePath)) {
                    storeHandler = null;
                }
            } catch (Exception storeGetFailed) {
                storeHandler = null;
            }
        }

        if (storeHandler == null) {
            if (!BackupObject.isMediaModule(module)) {
                BackupCommandHandler.sendMessage(callback, 11, 0, 0, module);
            }
        }
        return storeHandler;
    }

    /**
     * Copies the current entry until it ends and returns the number of bytes written. The output
     * stream is always closed, but the zip stream is left open for the next entry. An entry past
     * 3 GB throws before the bytes past the limit are written.
     */
    public static long copyStreamToFile(ZipInputStream inZip, File file) throws IOException {
        long unZipFileSize = 0;
        byte[] inBuff = new byte[1024];
        int bytesRead = 0;

        FileOutputStream fileWriter = SdCardFileUtils.getSdCardFileOutputStream(file);
        try {
            while ((bytesRead = inZip.read(inBuff)) != -1) {
                unZipFileSize += bytesRead;
                // limit of 3 GB per unzipped file
                if (unZipFileSize > 3L * 1024 * 1024 * 1024) {
                    // 3 × 1024 × 1024 × 1024 = 3,221,225,472 bytes; the 3L keeps the product in
                    // long so it cannot overflow int. The partly written file stays on disk.
                    throw new IllegalStateException("File being unzipped is huge");
                }
                fileWriter.write(inBuff, 0, bytesRead);
                // Flushing after every 1024-byte chunk keeps the written file in step with the
                // bytes counted.
                fileWriter.flush();
            }
        } finally {
            IoUtils.closeQuietly(fileWriter);
        }

        return unZipFileSize;
    }

    /**
     * A false from mkdirs is only logged, but a SecurityException becomes an IOException that ends
     * the unzip.
     */
    public static void createUnzipFolder(String dstDir, String unZipFolderName, File folder) throws IOException {
        try {
            // create folder including all parent folder
            if (!folder.exists() && !folder.mkdirs()) {
                BackupLog.logError("FileHelper", "folder.mkdirs() fail");
            }
        } catch (SecurityException e) {
            throw new IOException("mkdirs=" + dstDir + File.separator + unZipFolderName + " is fail");
        }
        BackupLog.logError("FileHelper", "unZipFolders :mkdirs=" + dstDir + File.separator + unZipFolderName);
    }

    /**
     * A false from createNewFile, which means the file already exists, is only logged; an
     * IOException is rethrown with the target name.
     */
    public static void createFileOrFail(String unZipFileName, File f) throws IOException {
        try {
            if (!f.createNewFile()) {
                BackupLog.logError("FileHelper", "createNewFile fail");
            }
        } catch (IOException e) {
            throw new IOException("createNewFile=" + unZipFileName + " is fail");
        }
    }

    /**
     * Null arguments fall back to slot 0, the default directory name and the module name info; a
     * null keyPath is left out. Example: all null gives slot0/defaultDir/info, with the folders
     * created on the way.
     */
    public static String buildInfoFilePath(String root, String account, String keyPath, String module) throws IOException {
        String rootTemp = root == null ? storageLocations[0] : root;
        String accountTemp = account == null ? ArrayUtils.getDefaultDirName() : account;
        String moduleTemp = module == null ? "info" : module;

        return joinPathWithName(new String[]{rootTemp, keyPath, accountTemp}, moduleTemp);
    }

    /**
     * Joins the non-null pieces with separators and creates each cumulative folder with mkdir, so
     * the first piece's parent must already exist. The name is appended without being created.
     * Example: /sd/a, b and c create /sd/a and /sd/a/b and return /sd/a/b/c.
     */
    public static String joinPathWithName(String[] dirs, String name) throws IOException {
        StringBuffer nameBuffer = new StringBuffer();
        boolean first = true;
        for (String dir : dirs) {
            if (dir == null) {
                continue;
            }
            BackupLog.logInfo("FileHelper", "dir:" + dir);

            if (!first) {
                nameBuffer.append(File.separator);
            }
            String s = BackupFileHelper.trimToEmpty(dir);
            nameBuffer.append(s);
            File fileDir = SdCardFileUtils.getSdCardFile(nameBuffer.toString());
            BackupLog.logDebug("FileHelper", "nameBuffer.toString():", nameBuffer.toString());
            if (!fileDir.exists()) {
                // mkdir creates one level only, which is enough because every earlier level was
                // created in an earlier pass.
                boolean mkdirSuccess = fileDir.mkdir();
                BackupLog.logInfo("FileHelper", "fileDir.isMkdir():" + mkdirSuccess);
                if (!mkdirSuccess) {
                    throw new IOException("create fileDir: " + fileDir.getPath() + " failed");
                }
            }

            first = false;
        }

        if (name != null) {
            nameBuffer.append(File.separator + name);
        }

        return nameBuffer.length() < 1 ? null : nameBuffer.toString();
    }

    public static boolean deleteFilePath(String path) {
        if (path == null) {
            return false;
        }

        // A null path gives false, and a path that does not exist gives true.
        return deleteRecursive(SdCardFileUtils.getSdCardFile(path));
    }

    /**
     * 判断文件路径是否存在可用空间
     *
     * @param path 给定文件路径
     * @param callback 回调
     * @param size    给定空间最小值
     * @return true 表示有充足空间，false表示无充足空间
     */
    public static boolean checkSpaceForSize(String path, Handler.Callback callback, long size) {
        // Creates the path's folders and compares its free bytes with size. A null path sends 36,
        // a failed folder creation sends 11 with the path, and a shortfall sends 15 with the slot
        // type from getLocationType.
        if (path == null) {
            BackupLog.logError("FileHelper", "checkAvailableSize Error : Default Storage has not been set up!");
            BackupCommandHandler.sendMessage(callback, 36, 0, 0, null);
            return false;
        }

        if (!ensureDirExists(SdCardFileUtils.getSdCardFile(path))) {
            BackupLog.logError("FileHelper", "checkAvailableSize Error : construct dirs failed!");
            BackupCommandHandler.sendMessage(callback, 11, 0, 0, path);
            return false;
        }

        try {
            long availableSize = StorageVolumeUtil.computeAvailableBytes(path);
            // availableSize >> 20 in the log is whole MiB, so 15,728,640 bytes print as 15.
            if (availableSize < size) {
                int locType = getLocationType(path);
                BackupLog.logError("FileHelper", "SDcard available size is not enough = " + (availableSize >> 20) + "M");
                BackupCommandHandler.sendMessage(callback, 15, locType, 0, null);
                return false;
            }
        } catch (InvalidParameterException e) {
            return false;
        } catch (Exception e) {
            BackupLog.logError("FileHelper", "getAvailableSize error");
            BackupCommandHandler.sendEmptyMessage(callback, 36);
            return false;
        }

        return true;
    }

    /**
     * 判断是否存在足够的空间
     *
     * @param root 给定文件路径
     * @return true表示有足够空间，false表示空间不充足
     */
    public static boolean hasEnoughSpace(String root, long needSize) {

        // Same free-space test as checkSpaceForSize, but it sends no message and creates no
        // folder, so a path that does not exist ends in an exception and false.
        if (root == null) {
            BackupLog.logError("FileHelper", "location is null");
            return false;
        }

        try {
            long availableSize = StorageVolumeUtil.computeAvailableBytes(root);
            BackupLog.logDebug("FileHelper", "availableSize=", availableSize);
            if (availableSize < needSize) {
                BackupLog.logError("FileHelper", root + " available size is not enough = " + (availableSize >> 20) + "M");
                return false;
            }
        } catch (InvalidParameterException e) {
            BackupLog.logError("FileHelper", "getAvailableSize error" + e.toString());
            return false;
        } catch (Exception e) {
            BackupLog.logError("FileHelper", "getAvailableSize error");
            return false;
        }

        return true;
    }

    /**
     * Resolves the root for the slot type and needs at least 10 MiB there; a shortfall sends 15
     * with the same type, and an unknown type returns false without a message.
     */
    public static boolean checkLocationSpace(int locationType, Handler.Callback callback) {
        // 获取path对应的路径
        String root = getRootByType(locationType);
        if (root == null) {
            return false;
        }
        // 统计可用空间
        try {
            long availableSize = StorageVolumeUtil.computeAvailableBytes(root);
            // 10485760 is 10 × 1024 × 1024 bytes.
            if (availableSize < 10485760L) {
                BackupLog.logError("FileHelper", root + " available size is not enough = " + (availableSize >> 20) + "M");
                BackupCommandHandler.sendMessage(callback, 15, locationType, 0, null);
                return false;
            }
        } catch (InvalidParameterException e) {
            return false;
        } catch (Exception e) {
            BackupLog.logError("FileHelper", "getAvailableSize error");
            return false;
        }

        return true;
    }

    /**
     * 判断文件路径是否存在可用空间(默认为10M)
     *
     * @param path 给定文件路径
     * @param callback 回调
     * @return true 表示有充足空间，false表示无充足空间
     */
    public static boolean checkSpaceForDir(String path, Handler.Callback callback) {
        // Creates the path through buildPath, then needs at least 10 MiB free as measured by
        // StatFs; the messages match checkSpaceForSize, and exceptions also send 36.
        if (path == null) {
            BackupLog.logError("FileHelper", "checkAvailableSize Error : Default Storage has not been set up!");
            BackupCommandHandler.sendMessage(callback, 36, 0, 0, null);
            return false;
        }

        String dirPath = null;
        try {
            // buildPath creates each level with mkdir, so the parent of the first level must
            // already exist.
            dirPath = buildPath(new String[]{path});
        } catch (IOException e1) {
            BackupLog.logErrorWithCause("FileHelper", "checkAvailableSize Error : constrcute dirs failed!", e1);
            BackupCommandHandler.sendMessage(callback, 11, 0, 0, path);
            return false;
        }

        try {
            long availableSize = getAvailableBytes(dirPath);
            if (availableSize < 10485760L) {
                int locType = getLocationType(dirPath);
                BackupLog.logError("FileHelper", "SDcard available size is not enough = " + (availableSize >> 20) + "M");
                BackupCommandHandler.sendMessage(callback, 15, locType, 0, null);
                return false;
            }
        } catch (InvalidParameterException e) {
            BackupLog.logError("FileHelper", "getAvailableSize invalid parameter");
            BackupCommandHandler.sendEmptyMessage(callback, 36);
            return false;
        } catch (Exception e) {
            BackupLog.logError("FileHelper", "getAvailableSize error");
            BackupCommandHandler.sendEmptyMessage(callback, 36);
            return false;
        }

        return true;
    }

    /**
     * Renders the drawable at its intrinsic size, choosing the 2-byte RGB_565 format for opaque
     * drawables and ARGB_8888 otherwise. Bitmap.createBitmap throws for a width or height of zero
     * or below, so a drawable without an intrinsic size cannot be used.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void saveDrawableAsPng(Drawable drawable, File file) {
        // 获取到bitmap对象
        Bitmap bitmap = drawableToBitmap(drawable);

        // 创建字节流对象
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 将bitmap对象转换为字节流
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // 获取字节流
        byte[] bytes = baos.toByteArray();

        // 输出字节uliu，写入文件
        FileOutputStream fos = null;
        // Write failures are only logged, so the caller cannot tell whether the PNG reached the
        // file; PNG compression ignores the quality value 100.
        try {
            fos = SdCardFileUtils.getSdCardFileOutputStream(file);
            fos.write(bytes);
        } catch (FileNotFoundException e) {
            BackupLog.logError("FileHelper", "drawableToFile FileNotFoundException");
        } catch (IOException e) {
            BackupLog.logError("FileHelper", "drawableToFile error");
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {
                    BackupLog.logError("FileHelper", "drawableToFile IOException");
                }
                IoUtils.closeQuietly(fos);
            }
            IoUtils.closeQuietly(baos);
        }
    }

    /**
     * True for an existing non-empty regular file; an existing empty file is deleted as a side
     * effect, and false is returned.
     */
    public static boolean isValidNonEmptyFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            if (file.length() > 0) {
                return true;
            } else {
                if (!file.delete()) {
                    BackupLog.logError("FileHelper", "delete file err:" + file.getPath());
                }
            }
        }
        return false;
    }

    /**
     * Works like getFileInfoBundle but with the given filter and each entry's own modification
     * time rather than its newest child's; values read time, an underscore and size in KiB.
     */
    public static Bundle getFileInfoByFilter(String filePath, FilenameFilter nameFilter) {
        if (filePath == null) {
            return null;
        }

        File f = SdCardFileUtils.getSdCardFile(filePath);
        String[] fileNames = f.list(nameFilter);
        if (fileNames == null || fileNames.length == 0) {
            return null;
        }

        Bundle backupFilePath = new Bundle();
        StringBuffer sb = new StringBuffer();
        for (String name : fileNames) {
            File tmp = SdCardFileUtils.getSdCardFile(filePath + File.separator + name);

            // No need to clear the StringBuilder in first time;
            sb.delete(0, sb.length());
            sb.append(tmp.lastModified());
            sb.append("_");
            sb.append(getTotalSize(tmp) / 1024L);

            String timeSizeInfo = sb.toString();
            String key = "";
            if (name.indexOf(".zip") != 0) {
                key = name.split("\\.zip")[0];
            }
            backupFilePath.putString(key, timeSizeInfo);
        }

        return backupFilePath;
    }

    /**
     * Asks the media scanner to index one path through a file URI built from the raw path; a null
     * context or empty path does nothing.
     */
    public static void broadcastMediaScan(String filePath, Context context) {

        if (context == null || TextUtils.isEmpty(filePath)) {
            return;
        }

        Uri uri = Uri.parse("file://" + filePath);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public static String getRecordSeparator() {
        // Fixed separator text for joining record fields.
        return "!@!$";
    }

    /**
     * Joins the non-null pieces with separators after trimming them, without touching the file
     * system; all null gives null. Example: dst and a/b give dst/a/b.
     */
    public static String joinPath(String[] dirs) {
        StringBuffer nameBuffer = new StringBuffer();
        boolean first = true;
        for (String dir : dirs) {
            if (dir == null) {
                continue;
            }

            if (!first) {
                nameBuffer.append(File.separator);
            }
            nameBuffer.append(trimToEmpty(dir));
            first = false;
        }

        return nameBuffer.length() < 1 ? null : nameBuffer.toString();
    }

    /**
     * Counts backup contents per module for display. Excluded, media and doc modules are skipped,
     * modules in the count map report their record totals, and type-0 modules that are neither
     * counted nor unregistered are added to the app total. Example: one counted module with 50
     * records plus two type-0 modules gives that module with 50 and app with 2.
     */
    public static Bundle getModuleSizeBundle(BackupFileModuleInfo[] info) {
        Bundle bundle = new Bundle();

        Set<String> unregisterModules = ArrayUtils.getUnregisterModules();
        Set<String> excludedModules = ArrayUtils.getExcludedModules();
        Set<String> gobackExcludedModules = ArrayUtils.getGobackExcludedModules();
        if (gobackExcludedModules != null && excludedModules != null) {
            // The goback exclusions are merged into the set returned for the excluded modules, and
            // both lists are applied by the loop below.
            excludedModules.addAll(gobackExcludedModules);
        }
        int unregisteredNumber = 0;

        for (BackupFileModuleInfo item : info) {
            if ((excludedModules != null && excludedModules.contains(ModuleInfoHelper.getModuleName(item)))
                    || BackupConstant.BackupObject.BACKUP_MEDIA_SET.contains(ModuleInfoHelper.getModuleName(item))
                    || "doc".equals(ModuleInfoHelper.getModuleName(item))) {
                continue;
            } else if (BackupConstant.COUNT_MODULE_MAP.keySet().contains(ModuleInfoHelper.getModuleName(item))) {
                bundle.putString(ModuleInfoHelper.getModuleName(item), String.valueOf(ModuleInfoHelper.getRecordTotal(item)));
            } else if (!unregisterModules.contains(ModuleInfoHelper.getModuleName(item))) {
                if (ModuleInfoHelper.getModuleType(item) == 0) {
                    unregisteredNumber++;
                } else {
                    BackupLog.logError("FileHelper", "It's an unrecognized data item for the current version, do not join the list");
                }
            } else {
                BackupLog.logInfo("FileHelper", "should not happen.");
            }
        }

        // app is added only when something was reported, so an empty result stays an empty bundle.
        if (bundle.size() != 0 || unregisteredNumber != 0) {
            bundle.putString("app", String.valueOf(unregisteredNumber));
        }

        return bundle;
    }

    /**
     * Returns null when the phone info cannot be read. The model is upper-cased in the default
     * locale, a fixed brand prefix is removed, and a null or empty model becomes an empty string.
     */
    public static Bundle getPhoneInfoBundle(StoreHandler storeHandler) {
        Bundle bundle = null;
        PhoneInfo info = new PhoneInfo();
        if (BackupObject.cmccReadXmlPhoneInfo(storeHandler, info)) {
            bundle = new Bundle();
            if (info.getProductModel() == null || info.getProductModel().isEmpty()) {
                info.setProductModel("");
            }

            bundle.putString("backupFilePhoneInfoModelNumber", info.getProductModel().toUpperCase(Locale.getDefault()).replace("HUAWEI ", ""));
            bundle.putString("backupFilePhoneInfoAndroidVersion", info.getAndroidVersion());
            bundle.putString("backupFilePhoneInfoBuildNumber", info.getBuildNumber());
            bundle.putInt("backupFilePhoneInfoSDKVersion", info.getSdkVersion());
        }

        return bundle;
    }

    /**
     * Without the package file the result is -1; otherwise the package and database sizes are
     * added and turned into KiB. Example: 3072 and 1024 bytes give 4.
     */
    public static String getBackupSizeText(String dir, String module) {
        File apkFile = SdCardFileUtils.getSdCardChildFile(dir, module + ".apk");
        File dbFile = SdCardFileUtils.getSdCardChildFile(dir, module + ".db");

        long size;
        if (apkFile.exists()) {
            if (dbFile.exists()) {
                size = (apkFile.length() + dbFile.length()) / 1024L;
            } else {
                size = apkFile.length() / 1024L;
            }
        } else {
            return "-1";
        }

        return String.valueOf(size);
    }

    /**
     * Unpacks each zip under location plus subDir whose module is absent from selectedAppList into
     * location/backupFiles, checking for 10 MiB free before each one. A null list unpacks nothing,
     * a failed space check returns false, and unzip errors are only logged.
     */
    public static boolean unzipAllBackups(HashSet<String> selectedAppList, String location, String subDir, Handler.Callback callback) {
        String backupTempFilesLocation;
        if (subDir != null) {
            backupTempFilesLocation = location + subDir;
        } else {
            backupTempFilesLocation = location;
        }
        File f = SdCardFileUtils.getSdCardFile(backupTempFilesLocation);
        String[] zipFiles = f.list(BackupFileHelper.createZipFilter());
        if (zipFiles != null) {
            for (String zipFile : zipFiles) {
                // Drops the four characters of the .zip ending to get the module name.
                String moduleName = zipFile.substring(0, zipFile.length() - 4);
                if (selectedAppList != null && !selectedAppList.contains(moduleName)) {
                    if (!checkSpaceForDir(backupTempFilesLocation, callback)) {
                        return false;
                    }
                    try {
                        unzipBackupFolder(backupTempFilesLocation, moduleName, location + "/backupFiles");
                    } catch (InvalidParameterException e) {
                        BackupLog.logError("FileHelper", "unZipFile error");
                    } catch (Exception e) {
                        BackupLog.logError("FileHelper", "unZipFile error");
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns an empty name for a null context, the second carrier constant when the locale region
     * is CN in any case, and Local otherwise.
     */
    public static String getCarrierName(Context context) {
        if (context == null) {
            return "";
        }

        String sales = "Local";
        if ("CN".equalsIgnoreCase(RegionHelper.getLocaleRegion())) {
            sales = "DBank";
        }
        return sales;
    }
}
