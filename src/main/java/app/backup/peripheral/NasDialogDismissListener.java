/*
 * Closes the confirmation dialog and always leaves backup. This happens even when the helper holds
 * no dialog, so exitBackup runs on every click.
 */
package app.backup.peripheral;

import android.content.DialogInterface;

import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;

public class NasDialogDismissListener implements DialogInterface.OnClickListener {
    public final BackupToNasActivity activity;

    public NasDialogDismissListener(BackupToNasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (BackupToNasActivity.getConfirmDialogHelper(activity).getDialog() != null) {
            BackupToNasActivity.getConfirmDialogHelper(activity).getDialog().dismiss();
            BackupToNasActivity.setConfirmDialogHelper(activity, null);
        }
        activity.exitBackup();
    }
}
