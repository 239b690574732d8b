/*
 * Broadcast receiver that finishes the alert activity when the close-system-dialogs broadcast
 * carries the reason "homekey". Any other action or reason is only logged.
 */
package app.backup.activity.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;

import app.log.BackupLog;

import com.huawei.android.backup.base.activity.HwMateAlertActivity;

public class CloseSystemDialogsReceiver extends BroadcastReceiver {
    public final HwMateAlertActivity activity;

    public CloseSystemDialogsReceiver(HwMateAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        BackupLog.logInfo("HwMateAlertActivity", "onReceive: action: ", action);
        // A null intent gives a null action, so nothing past the log runs.
        if (action != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = null;
            try {
                // Reading the extra can throw BadParcelableException; reason then stays null and
                // the activity is not finished.
                reason = intent.getStringExtra("reason");
            } catch (BadParcelableException e) {
                BackupLog.logInfo("HwMateAlertActivity", "get data error");
            }

            BackupLog.logInfo("HwMateAlertActivity", "reason: ", reason);
            if ("homekey".equals(reason)) {
                activity.finish();
            }
        }
    }
}
