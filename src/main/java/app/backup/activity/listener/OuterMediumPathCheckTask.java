/*
 * Timer task that polls whether the backup path has changed. Once it has, or once the retry count
 * has gone below zero, it posts a refresh of items and content to the UI thread and stops the
 * mount timer. The retry count is decremented on every run, including the run that stops the
 * timer.
 */
package app.backup.activity.listener;

import app.log.BackupLog;

import com.huawei.android.backup.base.activity.OuterMediumSelectionBaseActivity;

import java.util.TimerTask;

public class OuterMediumPathCheckTask extends TimerTask {
    public final OuterMediumSelectionBaseActivity activity;

    public OuterMediumPathCheckTask(OuterMediumSelectionBaseActivity outerMediumSelectionBaseActivity) {
        this.activity = outerMediumSelectionBaseActivity;
    }
    @Override
    public void run() {
        BackupLog.logInfo("OuterMediumSelectionBaseActivity", "Timer isPathChanged = ", OuterMediumSelectionBaseActivity.doBackupChangeCheck(activity));
        if (OuterMediumSelectionBaseActivity.doBackupChangeCheck(activity) || OuterMediumSelectionBaseActivity.getRetryCount(activity) < 0) {
            activity.runOnUiThread(new OuterMediumRetryRunnable(this));
            OuterMediumSelectionBaseActivity.stopMountTimer(activity);
        }
        OuterMediumSelectionBaseActivity.decrementRetryCount(activity);
        BackupLog.logInfo("OuterMediumSelectionBaseActivity", "PathChanged Check,retryTime = ", OuterMediumSelectionBaseActivity.getRetryCount(activity));
    }
}
