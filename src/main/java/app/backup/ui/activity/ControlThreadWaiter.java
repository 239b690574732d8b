/*
 * Polls every 500 ms while the activity's control thread is aborting, stopping early if the
 * activity is destroyed or the try limit passes. Unless the activity was destroyed, it then posts
 * message 2001 so the activity's handler rechecks prepared data.
 */
package app.backup.ui.activity;

import app.log.BackupLog;

import com.huawei.android.common.activity.GridSelectDataActivity;

public class ControlThreadWaiter implements Runnable {
    public final GridSelectDataActivity activity;

    public ControlThreadWaiter(GridSelectDataActivity gridSelectDataActivity) {
        this.activity = gridSelectDataActivity;
    }

    @Override
    public void run() {
        int tryTimes = 0;
        while (this.activity.isControlThreadAborting()) {
            try {
                BackupLog.logInfo("GridSelectDataActivity", "doWhenControlThreadIsAborting: try times = ", Integer.valueOf(tryTimes));
                // With one 500 ms sleep per try and the limit at more than 360 tries, the wait
                // runs at most 361 sleeps, about 180 seconds.
                if (GridSelectDataActivity.isActivityDestroyedOf(this.activity) || tryTimes > 360) {
                    BackupLog.logWarn("GridSelectDataActivity", "doWhenControlThreadIsAborting: timeout or isDestroyed = true ? ", Boolean.valueOf(GridSelectDataActivity.isActivityDestroyedOf(this.activity)));
                    break;
                } else {
                    tryTimes++;
                    Thread.sleep(500L);
                }
            } catch (InterruptedException e) {
                BackupLog.logWarn("GridSelectDataActivity", "doWhenControlThreadIsAborting: sleep fail.");
            }
        }
        // In GridSelectHandler, message 2001 leads to checkMateDataPrepared, run on the handler's
        // thread rather than this one.
        if (!GridSelectDataActivity.isActivityDestroyedOf(this.activity)) {
            GridSelectDataActivity.getHandler(this.activity).sendEmptyMessage(2001);
        }
    }
}
