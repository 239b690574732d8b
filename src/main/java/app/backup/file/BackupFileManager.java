/*
 * Builds lists of candidate backup folder paths on the storage volume chosen by scenario 8 and
 * fills the path lists inherited from BackupFileOperation. listBackups and listPrimaryBackups each
 * return four constant layouts under the storage root, then two entries for each matching
 * subfolder of the backup directory. The two methods differ only in the leaf folder name.
 * collectBackupFiles keeps the existing paths from both lists in tempBackupPaths.
 * refillPendingPaths rebuilds preparedPaths through the inherited collectBackupPaths and, unless
 * it is gathering temp files, appends them to the backup file path list.
 */
package app.backup.file;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.backup.file2.ArrayUtils;
import app.backup.storage.FileNames;
import app.backup.storage.StorageVolumeUtil;
import app.log.SdCardFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupFileManager extends BackupFileOperation {
    public BackupFileManager(@NonNull Context context) {
        super(context);
    }

    // Adds the candidate backup directories below the given storage root.
    public static void addBackupPaths(List<String> paths, String storagePath, String pathSuffix) {
        // A null list, or an empty root or suffix, adds nothing, so the caller's list is left as
        // it was.
        if (paths == null || TextUtils.isEmpty(storagePath) || TextUtils.isEmpty(pathSuffix)) {
            return;
        }
        // Each entry is the root, one constant parent folder and the suffix, and two of the four
        // end in an AutoBackup subfolder; callers rely on this order when they read the list.
        paths.add(new StringBuilder(storagePath).append("/Huawei/Backup").append(pathSuffix).toString());
        paths.add(new StringBuilder(storagePath).append("/HuaweiBackup").append(pathSuffix).toString());
        paths.add(new StringBuilder(storagePath).append("/Huawei/Backup/AutoBackup").append(pathSuffix).toString());
        paths.add(new StringBuilder(storagePath).append("/HuaweiBackup/AutoBackup").append(pathSuffix).toString());
    }

    @Override
    public synchronized void refillPendingPaths(boolean isGetTempFiles) {
        // With no prepared list there is nothing to rebuild, so the backup file path list is not
        // touched either.
        if (this.preparedPaths == null) {
            return;
        }
        // Cleared first so each call holds only the result of this scan.
        this.preparedPaths.clear();
        // When scenario 8 has no storage path, preparedPaths stays empty and the addAll below adds
        // nothing.
        if (StorageVolumeUtil.hasStoragePath(this.context, 8)) {
            collectBackupPaths(8);
        }
        // The target list is not cleared here, so the prepared paths are appended to whatever it
        // already holds.
        if (!isGetTempFiles) {
            getBackupFilePaths().addAll(this.preparedPaths);
        }
    }

    @Override
    public void resetTempPaths() {
        if (this.tempBackupPaths == null) {
            return;
        }
        // Cleared before refilling; when scenario 8 has no storage path, the list stays empty.
        this.tempBackupPaths.clear();
        if (StorageVolumeUtil.hasStoragePath(this.context, 8)) {
            collectBackupFiles(8);
        }
    }

    /**
     * tempBackupPaths must be non-null; resetTempPaths checks this before calling. Paths from
     * listBackups come first, then those from listPrimaryBackups, and each is kept only if a file
     * exists there.
     */
    public final void collectBackupFiles(int scenario) {
        for (String path : listBackups(this.context, scenario)) {
            if (SdCardFileUtils.getSdCardFile(path).exists()) {
                this.tempBackupPaths.add(path);
            }
        }
        for (String primaryPath : listPrimaryBackups(this.context, scenario)) {
            if (SdCardFileUtils.getSdCardFile(primaryPath).exists()) {
                this.tempBackupPaths.add(primaryPath);
            }
        }
        // The storage root path is added without any existence check, and only when
        // ArrayUtils.isNewerVersion() is true.
        if (ArrayUtils.isNewerVersion()) {
            this.tempBackupPaths.add(StorageVolumeUtil.getBackupRootPath(this.context, scenario));
        }
    }

    /**
     * Mirrors listBackups, except that every path ends in backupFiles1 instead of backupFiles.
     */
    public static List<String> listPrimaryBackups(Context context, int scenario) {
        List<String> result = new ArrayList<>(4);
        if (context == null) {
            return result;
        }
        String storagePath = StorageVolumeUtil.getStoragePath(context, scenario);
        if (TextUtils.isEmpty(storagePath)) {
            return result;
        }
        addBackupPaths(result, storagePath, "/backupFiles1");
        File backupDir = SdCardFileUtils.getSdCardFile(storagePath + "/Huawei/Backup");
        if (backupDir.exists()) {
            File[] files = backupDir.listFiles();
            // An unreadable or empty backup directory ends the scan with only the four constant
            // layouts.
            if (files == null || files.length <= 0) {
                return result;
            }
            for (File file : files) {
                String name = FileNames.extractBackupName(file.getName());
                // A subfolder counts only if its extracted name contains the match key. Each match
                // adds the subfolder itself and its AutoBackup child.
                if (name != null && name.contains(ArrayUtils.getDirMatchKey())) {
                    result.add(storagePath + "/Huawei/Backup" + File.separator + file.getName() + "/backupFiles1");
                    result.add(storagePath + "/Huawei/Backup" + File.separator + file.getName() + "/AutoBackup/backupFiles1");
                }
            }
        }
        return result;
    }

    /**
     * Returns an empty list for a null context or an empty storage path. Otherwise it returns four
     * constant layouts, then two entries per matching subfolder of the backup directory.
     */
    public static List<String> listBackups(Context context, int scenario) {
        List<String> result = new ArrayList<>(4);
        if (context == null) {
            return result;
        }
        String storagePath = StorageVolumeUtil.getStoragePath(context, scenario);
        if (TextUtils.isEmpty(storagePath)) {
            return result;
        }
        addBackupPaths(result, storagePath, "/backupFiles");
        File backupDir = SdCardFileUtils.getSdCardFile(storagePath + "/Huawei/Backup");
        if (backupDir.exists()) {
            File[] files = backupDir.listFiles();
            if (files == null || files.length <= 0) {
                return result;
            }
            for (File file : files) {
                String name = FileNames.extractBackupName(file.getName());
                if (name != null && name.contains(ArrayUtils.getDirMatchKey())) {
                    result.add(storagePath + "/Huawei/Backup" + File.separator + file.getName() + "/backupFiles");
                    result.add(storagePath + "/Huawei/Backup" + File.separator + file.getName() + "/AutoBackup/backupFiles");
                }
            }
        }
        return result;
    }
}
