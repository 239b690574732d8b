/*
 * Reloads the full list of backup files. It clears the helper's known paths, refills the pending
 * paths with false, binds the helper to the activity's task id and service binder, and then
 * requests all backup files.
 */
package app.backup.activity.listener;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class BackupToOutsideDeviceReloadTask implements Runnable {
    public final BackupToOutsideDeviceActivity activity;

    public BackupToOutsideDeviceReloadTask(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity) {
        this.activity = backupToOutsideDeviceActivity;
    }
    @Override
    public void run() {
        activity.helper.getBackupFilePaths().clear();
        activity.helper.refillPendingPaths(false);
        activity.helper.setRemoteService(BackupToOutsideDeviceActivity.getTaskId(activity), BackupToOutsideDeviceActivity.getServiceBinder(activity));
        activity.helper.requestAllBackupFiles();
    }
}
