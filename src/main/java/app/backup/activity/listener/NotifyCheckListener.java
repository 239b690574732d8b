/*
 * Checkbox listener that only logs the new checked state, with true described as notify next and
 * false as dialog next. Nothing in the activity is changed.
 */
package app.backup.activity.listener;

import android.widget.CompoundButton;

import app.log.BackupLog;

import com.huawei.android.backup.base.activity.HwMateAlertActivity;

public class NotifyCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final HwMateAlertActivity activity;

    public NotifyCheckListener(HwMateAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BackupLog.logInfo("HwMateAlertActivity", "true means notify next, false means dialog next, now is ",
            isChecked);
    }
}
