/*
 * On a broadcast that the user moved to the background, cancels notification 2000, lets the
 * activity handle the abort, marks the app ready and finishes all activities. Null intents and
 * other actions are ignored.
 */
package app.backup.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import backup.notify.NotificationHelper;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.BaseActivity;
import app.log.BackupLog;

public class UserSwitchReceiver extends BroadcastReceiver {
    public final BaseActivity activity;

    public UserSwitchReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            BackupLog.logInfo("BaseActivity", "intent is null");
            return;
        }
        BackupLog.logInfo("BaseActivity", "user switch receiver");
        if ("android.intent.action.USER_BACKGROUND".equals(intent.getAction())) {
            // A new helper built on the application context cancels only notification id 2000,
            // before any activity is finished.
            new NotificationHelper(this.activity.getApplicationContext()).cancel(2000);
            this.activity.onAbortRequested();
            BaseActivity.setAppReady(true);
            HwBackupBaseApplication.getInstance().finishAllActivities();
        }
    }
}
