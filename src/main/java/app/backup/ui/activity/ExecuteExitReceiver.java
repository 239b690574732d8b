/*
 * On any broadcast, marks the app ready, flags the execute activity as interrupted, lets it handle
 * the abort, clears its execute state and finishes every activity of the application.
 */
package app.backup.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.ExecuteActivity;

public class ExecuteExitReceiver extends BroadcastReceiver {
    public final ExecuteActivity activity;

    public ExecuteExitReceiver(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseActivity.setAppReady(true);
        // The interrupted flag is set before onAbortRequested runs.
        ExecuteActivity.setInterrupted(this.activity, true);
        this.activity.onAbortRequested();
        ExecuteActivity.clearExecuteState(this.activity);
        // Runs last, after the activity's own abort handling and state clearing are done.
        HwBackupBaseApplication.getInstance().finishAllActivities();
    }
}
