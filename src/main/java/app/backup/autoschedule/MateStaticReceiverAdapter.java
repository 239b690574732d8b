/*
 * Forwards each broadcast it receives to the static dispatch method of BackupMateStaticReciver,
 * along with the receiver it was built with. A null context or intent is logged and dropped
 * instead of being dispatched.
 */
package app.backup.autoschedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.BackupLog;

import com.huawei.android.backup.base.schedule.BackupMateStaticReciver;

public class MateStaticReceiverAdapter extends BroadcastReceiver {
    public final BackupMateStaticReciver receiver;

    public MateStaticReceiverAdapter(BackupMateStaticReciver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BackupLog.logInfo("BackupMateStaticReciver", "mHwMateReceiver process intent action.");
        if (context == null || intent == null) {
            BackupLog.logError("BackupMateStaticReciver", "registerHwMateReceiver context or intent is null");
        } else {
            BackupMateStaticReciver.dispatchBroadcastAction(receiver, context, intent);
        }
    }
}
