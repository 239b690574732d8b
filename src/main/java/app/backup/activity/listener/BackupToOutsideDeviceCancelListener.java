/*
 * Dialog button listener that only dismisses the activity's current dialog, if one is set.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class BackupToOutsideDeviceCancelListener implements DialogInterface.OnClickListener {
    public final BackupToOutsideDeviceActivity activity;

    public BackupToOutsideDeviceCancelListener(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity) {
        this.activity = backupToOutsideDeviceActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and button passed in are not consulted; the activity's own dialog reference
        // decides what is dismissed.
        if (BackupToOutsideDeviceActivity.getDialog(activity) != null) {
            BackupToOutsideDeviceActivity.getDialog(activity).dismiss();
        }
    }
}
