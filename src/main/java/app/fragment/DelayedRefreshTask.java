/*
 * UI-thread step posted by DelayedStartTask: it marks the fragment as timed out through a static
 * setter, then dismisses the fragment's dialogs.
 */
package app.fragment;

import com.huawei.android.common.fragment.AbsGridSelectFragment;

public class DelayedRefreshTask implements Runnable {
    public final DelayedStartTask task;
    public DelayedRefreshTask(DelayedStartTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AbsGridSelectFragment.setTimeOut(task.fragment, true);
        task.fragment.dismissDialogs();
    }
}
