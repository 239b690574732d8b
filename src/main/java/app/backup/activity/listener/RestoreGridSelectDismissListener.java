/*
 * Calls UiUtil.setWindowHwFlags with true on the activity's window each time the dialog it listens
 * to is dismissed, whatever way the dialog was closed.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import app.ui.util.UiUtil;

import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;

public class RestoreGridSelectDismissListener implements DialogInterface.OnDismissListener {
    public final RestoreGridSelectActivity activity;

    public RestoreGridSelectDismissListener(RestoreGridSelectActivity restoreGridSelectActivity) {
        this.activity = restoreGridSelectActivity;
    }
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        UiUtil.setWindowHwFlags(activity.getWindow(), true);
    }
}
