/*
 * Background task that deletes all media data for the record whose path is held in the activity's
 * shared current device id, then posts message 1 to the wait-stop handler. It derives the location
 * the same way as the delete-location task: the parent directory of that path, minus any
 * /AutoBackup part.
 */
package app.backup.activity.listener;

import app.backup.media.load.MediaModuleWorker;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

import java.io.File;

public class BackupToOutsideDeviceDeleteMediaTask implements Runnable {
    public final BackupToOutsideDeviceActivity activity;

    public BackupToOutsideDeviceDeleteMediaTask(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity) {
        this.activity = backupToOutsideDeviceActivity;
    }

    @Override
    public void run() {
        String deleteMediaDeviceLocation;
        // A null id skips both the delete and the finish message, so the wait-stop handler is not
        // signalled.
        if (BackupToOutsideDeviceActivity.getCurrentDeviceId() != null) {
            // Strip the last path segment to get the parent directory
            try {
                // When the path has no separator, lastIndexOf gives -1 and substring(0, -1) throws
                // the exception caught below, which ends the task.
                int lastSeparator = BackupToOutsideDeviceActivity.getCurrentDeviceId().lastIndexOf(File.separator);
                // Only the local copy is trimmed; the shared id keeps the record's path.
                deleteMediaDeviceLocation = BackupToOutsideDeviceActivity.getCurrentDeviceId()
                        .substring(0, lastSeparator);
            } catch (StringIndexOutOfBoundsException e) {
                BackupLog.logError("BackupToOutsideDeviceActivity", "string index out of bounds exception");
                return;
            }
            if (deleteMediaDeviceLocation.contains("/AutoBackup")) {
                deleteMediaDeviceLocation = deleteMediaDeviceLocation.replace("/AutoBackup", "");
            }
            BackupLog.logInfo("BackupToOutsideDeviceActivity", "deleteMediaLocation = ", deleteMediaDeviceLocation);
            MediaModuleWorker.getInstance().deleteAllMediaData(deleteMediaDeviceLocation);
            BackupToOutsideDeviceActivity.getWaitStopHandler(activity).sendEmptyMessage(1);
        }
    }
}
