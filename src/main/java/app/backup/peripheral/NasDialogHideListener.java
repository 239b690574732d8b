/*
 * Closes the confirmation dialog and clears the activity's need-path-tip flag. The flag is cleared
 * even when no dialog was showing.
 */
package app.backup.peripheral;

import android.content.DialogInterface;

import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;

/**
 * 关闭确认弹框并将标志置为false
 *
 */
public class NasDialogHideListener implements DialogInterface.OnClickListener {
    public final BackupToNasActivity activity;

    public NasDialogHideListener(BackupToNasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (BackupToNasActivity.getConfirmDialogHelper(activity).getDialog() != null) {
            BackupToNasActivity.getConfirmDialogHelper(activity).getDialog().dismiss();
            BackupToNasActivity.setConfirmDialogHelper(activity, null);
        }
        BackupToNasActivity.setNeedPathTip(activity, false);
    }
}
