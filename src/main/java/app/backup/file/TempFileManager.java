/*
 * Rebuilds preparedPaths from the storage volume chosen by scenario 4, then appends them either to
 * tempBackupPaths or to the backup file path list.
 */
package app.backup.file;

import android.content.Context;

import androidx.annotation.NonNull;

import app.log.BackupLog;
import app.backup.storage.StorageVolumeUtil;

public class TempFileManager extends BackupFileOperation {
    public TempFileManager(@NonNull Context context) {
        super(context);
    }

    @Override
    public synchronized void refillPendingPaths(boolean isGetTempFiles) {
        BackupLog.logInfo("UsbFileOperation", "initLocationData isGetTempFiles = ", Boolean.valueOf(isGetTempFiles));
        // Both lists must exist, because either one may receive the prepared paths.
        if (this.preparedPaths == null || this.tempBackupPaths == null) {
            return;
        }
        this.preparedPaths.clear();
        if (StorageVolumeUtil.hasStoragePath(this.context, 4)) {
            collectBackupPaths(4);
        }
        // Neither target list is cleared first, so the prepared paths are added after its current
        // contents.
        if (isGetTempFiles) {
            this.tempBackupPaths.addAll(this.preparedPaths);
        } else {
            getBackupFilePaths().addAll(this.preparedPaths);
        }
    }
}
