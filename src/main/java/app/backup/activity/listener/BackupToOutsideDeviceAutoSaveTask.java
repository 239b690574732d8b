/*
 * Timer task that re-enables clicks on the outside-device backup screen when it fires, by calling
 * setClickEnabled with true on the given activity.
 */
package app.backup.activity.listener;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

import java.util.TimerTask;

public class BackupToOutsideDeviceAutoSaveTask extends TimerTask {
    public final BackupToOutsideDeviceActivity activity;

    public BackupToOutsideDeviceAutoSaveTask(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity) {
        this.activity = backupToOutsideDeviceActivity;
    }

    @Override
    public void run() {
        // This runs on the Timer's own thread, not on the UI thread.
        BackupToOutsideDeviceActivity.setClickEnabled(activity, true);
    }
}
