/*
 * Dismiss listener for a dialog of the time-setting screen that only writes an info log entry when
 * the dialog closes and changes no state.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import app.log.BackupLog;

import com.huawei.android.backup.base.activity.MateTimeSetActivity;

public class MateTimeSetDismissListener implements DialogInterface.OnDismissListener {

    public final MateTimeSetActivity activity;

    public MateTimeSetDismissListener(MateTimeSetActivity mateTimeSetActivity) {
        this.activity = mateTimeSetActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        BackupLog.logInfo("MateTimeSetActivity", "after dismiss");
    }
}
