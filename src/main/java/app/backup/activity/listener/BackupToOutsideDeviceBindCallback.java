/*
 * Reacts to the trigger whose log entry records a successful bind. If the activity has a file
 * helper, it marks the activity cancelled and posts message 1102 to its refresh handler. In every
 * case it then clears the service callback and starts the temporary backup thread.
 */
package app.backup.activity.listener;

import app.log.BackupLog;
import app.observer.TriggerListener;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class BackupToOutsideDeviceBindCallback implements TriggerListener {
    public final BackupToOutsideDeviceActivity activity;

    public BackupToOutsideDeviceBindCallback(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity) {
        this.activity = backupToOutsideDeviceActivity;
    }
    @Override
    public void onTrigger() {
        if (activity.helper != null) {
            BackupLog.logInfo("BackupToOutsideDeviceActivity", "bindSucceed");
            activity.isCancelled = true;
            activity.refreshHandler.sendEmptyMessage(1102);
        }
        BackupToOutsideDeviceActivity.setServiceCallback(activity,null);
        activity.startTempBackupThread();
    }
}
