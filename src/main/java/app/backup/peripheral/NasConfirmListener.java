/*
 * Handles the confirm button of the NAS confirmation dialog. It runs the activity's confirm action
 * unless the click is judged rapid, then dismisses the dialog and drops its helper.
 */
package app.backup.peripheral;

import android.content.DialogInterface;

import app.ui.util.UiUtil;

import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;

/**
 * BackupToNasActivity中使用的dialog的确认按钮点击监听
 *
 */
public class NasConfirmListener implements DialogInterface.OnClickListener {
    public final BackupToNasActivity activity;

    public NasConfirmListener(BackupToNasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!UiUtil.isRapidClick(which)) {
            BackupToNasActivity.onConfirmClick(activity);
        }
        // The dismiss step runs even for a rapid click that was ignored, so the dialog closes
        // either way.
        if (BackupToNasActivity.getConfirmDialogHelper(activity).getDialog() != null) {
            BackupToNasActivity.getConfirmDialogHelper(activity).getDialog().dismiss();
            BackupToNasActivity.setConfirmDialogHelper(activity, null);
        }
    }
}
