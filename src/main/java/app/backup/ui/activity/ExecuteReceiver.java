/*
 * Broadcast receiver that stops the execute activity's work on any received intent; the intent's
 * action and extras are never read.
 */
package app.backup.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.common.activity.ExecuteActivity;

public class ExecuteReceiver extends BroadcastReceiver {
    public final ExecuteActivity activity;

    public ExecuteReceiver(ExecuteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ExecuteActivity.stopExecute(this.activity);
    }
}
