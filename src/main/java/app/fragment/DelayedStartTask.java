/*
 * TimerTask that runs on the timer's background thread and moves the work to the UI thread by
 * posting a DelayedRefreshTask through the fragment's activity.
 */
package app.fragment;

import android.app.Activity;

import app.log.BackupLog;

import com.huawei.android.common.fragment.AbsGridSelectFragment;

import java.util.TimerTask;

public class DelayedStartTask extends TimerTask {
    public final AbsGridSelectFragment fragment;

    public DelayedStartTask(AbsGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = this.fragment.activity;
        // Without an activity there is no UI thread to post to, so the timeout step is logged and
        // skipped.
        if (activity == null) {
            BackupLog.logError("AbsGridSelectFragment", "activity is null and not start timer thread");
            return;
        }
        activity.runOnUiThread(new DelayedRefreshTask(this));
    }
}
