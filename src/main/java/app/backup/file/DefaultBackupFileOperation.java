/*
 * Fills the pending path lists from the default storage locations: refillPendingPaths gathers
 * fresh existing backup paths for storage types 2, 3 and 4, where present, and appends them to the
 * temp list or to backupFilePaths.
 */
package app.backup.file;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 功能：备份服务备份的文件--操作；收集已经存在的文件路径
 */
public class DefaultBackupFileOperation extends BackupFileOperation {

    public DefaultBackupFileOperation(@NonNull Context context) {
        super(context);
    }

    @Override
    public synchronized void refillPendingPaths(boolean isGetTempFiles) {
        preparedPaths.clear();
        collectDefaultPaths();
        if (isGetTempFiles) {
            tempBackupPaths.addAll(preparedPaths);
        } else {
            getBackupFilePaths().addAll(preparedPaths);
        }
    }

}
