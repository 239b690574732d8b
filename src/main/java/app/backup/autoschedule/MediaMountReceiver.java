/*
 * Forwards each broadcast it gets, with its context and intent, to the static mount dispatch of
 * the receiver it wraps, and only logs when either is null.
 */
package app.backup.autoschedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.BackupLog;

import com.huawei.android.backup.base.schedule.BackupMateStaticReciver;

/**
 * Bridges a media-mounted broadcast to the receiver's mount handling.
 */
public class MediaMountReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor and handed back as the first argument of every dispatch.
     */
    public final BackupMateStaticReciver receiver;

    public MediaMountReceiver(BackupMateStaticReciver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent is not passed on, so that broadcast is dropped after the error
        // log.
        if (context == null || intent == null) {
            BackupLog.logError("BackupMateStaticReciver", "registerMediaReceiver context or intent is null");
        } else {
            BackupMateStaticReciver.dispatchMountedBroadcastAction(receiver, context, intent);
        }
    }
}
