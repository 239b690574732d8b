/*
 * Registers broadcast receivers through a context and turns failures into a null return instead of
 * an exception. Both overloads log and return null for a null context. They log an
 * IllegalStateException with its message and any other Exception without it. Otherwise they return
 * what Context.registerReceiver returns: the current sticky intent, or null.
 */
package app.backup.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import app.log.BackupLog;

public class ReceiverRegistrar {
    private static final String TAG = "ReceiverRegisterHelper";

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver,
                                          IntentFilter filter) {
        Intent intent = null;
        if (context == null) {
            BackupLog.logError(TAG, "registerReceiver: context is null.");
            return intent;
        }
        try {
            // A null result here can mean either a failure or simply no matching sticky broadcast,
            // so callers cannot tell the two apart.
            intent = context.registerReceiver(receiver, filter);
        } catch (IllegalStateException e) {
            BackupLog.logError(TAG, "registerReceiver: registerReceiver FAIL." + e.getMessage());
        } catch (Exception e) {
            BackupLog.logError(TAG, "registerReceiver: registerReceiver FAIL.");
        }
        return intent;
    }

    /**
     * Adds a permission that senders must hold and a Handler whose thread runs onReceive. Failures
     * are tagged FAIL2 in the log to tell them from the first overload.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver,
                                          IntentFilter filter,
                                          String broadcastPermission,
                                          Handler scheduler) {
        Intent intent = null;
        if (context == null) {
            BackupLog.logError(TAG, "registerReceiver: context is null.");
            return intent;
        }
        try {
            intent = context.registerReceiver(receiver, filter, broadcastPermission, scheduler);
        } catch (IllegalStateException e) {
            BackupLog.logError(TAG, "registerReceiver: registerReceiver FAIL2." + e.getMessage());
        } catch (Exception e) {
            BackupLog.logError(TAG, "registerReceiver: registerReceiver FAIL2.");
        }
        return intent;
    }

}
