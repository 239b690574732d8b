/*
 * Handler for the outside-device screen that acts only on message 5. It takes the saved path from
 * the device_id_string bundle entry when present, marks the activity running, and refreshes the
 * auto-backup views if the screen is visible.
 */
package app.backup.activity.listener;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class BackupToOutsideDeviceHandler extends Handler {
    public final BackupToOutsideDeviceActivity activity;

    public BackupToOutsideDeviceHandler(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity) {
        this.activity = backupToOutsideDeviceActivity;
    }

    @Override
    public void handleMessage(Message message) {
        // Null messages, and every code other than 5, are ignored.
        if (message == null) {
            return;
        }
        if (message.what == 5) {
            Bundle bundle = message.getData();
            if (bundle != null && bundle.containsKey("device_id_string")) {
                activity.savedPath = bundle.getString("device_id_string", null);
            }
            activity.isRunning = true;
            if (activity.isVisible) {
                BackupToOutsideDeviceActivity.refreshAutoBackupViews(activity);
            }
        }
    }
}
