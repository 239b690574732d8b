/*
 * Click listener that schedules clearing of focus on the restore screen and also clears the
 * password field, but only on devices with the TV characteristic.
 */
package app.backup.activity.listener;

import android.view.View;

import app.ui.util.UiUtil;

import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;

public class RestoreGridSelectClickListener implements View.OnClickListener {
    public final RestoreGridSelectActivity activity;

    public RestoreGridSelectClickListener(RestoreGridSelectActivity restoreGridSelectActivity) {
        this.activity = restoreGridSelectActivity;
    }
    @Override
    public void onClick(View view) {
        // The focus clear is scheduled on every click, before the TV check.
        RestoreGridSelectActivity.scheduleFocusClear(activity);
        if (UiUtil.isTvCharacteristic()) {
            RestoreGridSelectActivity.clearPasswordField(activity);
        }
    }
}
