/*
 * Trigger listener: while the control thread is still aborting, it hands off to the activity's
 * control-thread check; otherwise it calls checkMateDataPrepared at once.
 */
package app.backup.ui.activity;

import app.observer.TriggerListener;

import com.huawei.android.common.activity.GridSelectDataActivity;

public class GridSelectCallback implements TriggerListener {
    public final GridSelectDataActivity activity;

    public GridSelectCallback(GridSelectDataActivity gridSelectDataActivity) {
        this.activity = gridSelectDataActivity;
    }

    @Override
    public void onTrigger() {
        if (this.activity.isControlThreadAborting()) {
            GridSelectDataActivity.invokeControlThreadCheck(this.activity);
        } else {
            this.activity.checkMateDataPrepared();
        }
    }
}
