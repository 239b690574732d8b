/*
 * Background task that deletes all media data stored for one backup location and then signals the
 * activity. The location is the parent directory of the given path with any /AutoBackup part
 * removed. Message 1 on the wait-stop handler is sent after the delete call returns.
 */
package app.backup.activity.listener;

import app.backup.media.load.MediaModuleWorker;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

import java.io.File;

public class BackupToOutsideDeviceDeleteLocationTask implements Runnable {
    public final BackupToOutsideDeviceActivity activity;
    public final String path;

    public BackupToOutsideDeviceDeleteLocationTask(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity, String path) {
        this.activity = backupToOutsideDeviceActivity;
        this.path = path;
    }

    @Override
    public void run() {
        String deleteMediaDeviceLocation;
        // A null path ends the task without deleting anything or sending the message.
        if (path != null) {
            // Strip the last path segment to get the parent directory
            try {
                // Same trimming as the media delete task; no separator makes
                // substring throw and nothing is deleted.
                deleteMediaDeviceLocation = path.substring(0, path.lastIndexOf(File.separator));
            } catch (StringIndexOutOfBoundsException e) {
                BackupLog.logError("BackupToOutsideDeviceActivity", "string index out of bounds exception");
                return;
            }
            // For example, a/b/AutoBackup/rec is trimmed to a/b/AutoBackup and then becomes a/b
            // after the replace; replace removes every occurrence of the text, not just the last.
            if (deleteMediaDeviceLocation.contains("/AutoBackup")) {
                deleteMediaDeviceLocation = deleteMediaDeviceLocation.replace("/AutoBackup", "");
            }
            BackupLog.logInfo("BackupToOutsideDeviceActivity", "deleteMediaLocation = ", deleteMediaDeviceLocation);
            MediaModuleWorker.getInstance().deleteAllMediaData(deleteMediaDeviceLocation);
            BackupToOutsideDeviceActivity.getWaitStopHandler(activity).sendEmptyMessage(1);
        }
    }
}
