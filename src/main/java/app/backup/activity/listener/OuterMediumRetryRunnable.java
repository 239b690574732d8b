/*
 * Runs on the UI thread for the path check task, refreshing the item list and then reloading the
 * content view of that task's activity.
 */
package app.backup.activity.listener;

import com.huawei.android.backup.base.activity.OuterMediumSelectionBaseActivity;

public class OuterMediumRetryRunnable implements Runnable {
    public final OuterMediumPathCheckTask task;

    public OuterMediumRetryRunnable(OuterMediumPathCheckTask outerMediumPathCheckTask) {
        this.task = outerMediumPathCheckTask;
    }
    @Override
    public void run() {
        OuterMediumSelectionBaseActivity.refreshItems(task.activity);
        OuterMediumSelectionBaseActivity.reloadContentView(task.activity);
    }
}
