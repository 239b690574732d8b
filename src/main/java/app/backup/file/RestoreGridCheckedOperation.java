/*
 * Rebuilds the pending restore path list: preparedPaths is cleared, refilled by collectBackupPaths
 * only when hasStoragePath reports a path, then appended to tempBackupPaths on a retry or to
 * getBackupFilePaths otherwise.
 */
package app.backup.file;

import android.content.Context;

import androidx.annotation.NonNull;

import app.backup.storage.StorageVolumeUtil;

public class RestoreGridCheckedOperation extends BackupFileOperation {
    public RestoreGridCheckedOperation(@NonNull Context context) {
        super(context);
    }

    @Override
    public synchronized void refillPendingPaths(boolean isRetryOperation) {
        preparedPaths.clear();
        if (StorageVolumeUtil.hasStoragePath(super.context, 3)) {
            collectBackupPaths(3);
        }
        if (isRetryOperation) {
            tempBackupPaths.addAll(preparedPaths);
        } else {
            getBackupFilePaths().addAll(preparedPaths);
        }
    }
}
