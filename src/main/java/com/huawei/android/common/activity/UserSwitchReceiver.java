/*
 * Handles user-switch broadcasts. When the current user moves to the background, it cancels the
 * progress notification and the activity's task. It then re-enables BaseActivity and runs the
 * application-wide cleanup.
 */
package com.huawei.android.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.notify.ProgressNotifier;
import com.huawei.b.a.log.BackupLog;

class UserSwitchReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    UserSwitchReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BackupLog.isInfoEnabled()) {
            BackupLog.logInfo("BaseActivity", "user switch receiver");
        }

        String action = intent.getAction();
        // Any other action is only logged and changes nothing.
        if ("android.intent.action.USER_BACKGROUND".equals(action)) {
            // A fresh ProgressNotifier built on the application context cancels notification id 2.
            ProgressNotifier mProgressNotifier = new ProgressNotifier(activity.getApplicationContext());
            mProgressNotifier.cancel(2);
            activity.onCancelTask();
            BaseActivity.setEnabled(true);
            HwBackupBaseApplication.getInstance().cleanup();
        }
    }
}
