/*
 * Mount callback that starts the activity's wait thread only if it is not running. A live thread
 * is left alone. Restarting a thread that has already ended makes Thread throw
 * IllegalThreadStateException, which is caught and only logged here.
 */
package app.backup.ui.activity;

import app.backup.storage.BackupMateUtils;
import app.log.BackupLog;

import com.huawei.android.common.activity.GridSelectDataActivity;

public class ThreadStartCallback implements BackupMateUtils.DevMountCallback {
    public final GridSelectDataActivity activity;

    public ThreadStartCallback(GridSelectDataActivity gridSelectDataActivity) {
        this.activity = gridSelectDataActivity;
    }

    @Override
    public void onResult() {
        if (GridSelectDataActivity.getWaitMateThread(this.activity).isAlive()) {
            BackupLog.logError("GridSelectDataActivity", "Thread is Alive");
            return;
        }
        try {
            GridSelectDataActivity.getWaitMateThread(this.activity).start();
        } catch (IllegalThreadStateException e) {
            BackupLog.logError("GridSelectDataActivity", "Thread is Started");
        }
    }
}
