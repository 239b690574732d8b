/*
 * Broadcast receiver that stops a running execution. It re-enables the static BaseActivity flag
 * and marks the notification dismissed. It then cancels and stops the activity's task and runs the
 * application-wide cleanup.
 */
package com.huawei.android.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.backup.base.HwBackupBaseApplication;

class ExecuteFinishReceiver extends BroadcastReceiver {
    final ExecuteActivity activity;
    ExecuteFinishReceiver(ExecuteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        BaseActivity.setEnabled(true);
        activity.isNotificationDismissed = true;
        activity.onCancelTask();
        activity.stopExecution();
        HwBackupBaseApplication.getInstance().cleanup();
    }
}
