package app.backup.control;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Hands the engine's messages to a caller's callback.
 */
public class BackupCommandHandler {
    private static void send(Handler.Callback callback, int what, int arg1, int arg2, Object obj, Bundle data) {
        if (callback == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        if (data != null) {
            msg.setData(data);
        }
        callback.handleMessage(msg);
    }

    public static void sendMessage(Handler.Callback callback, int what, int arg1, int arg2, Object obj) {
        send(callback, what, arg1, arg2, obj, null);
    }

    public static void sendEmptyMessage(Handler.Callback callback, int what) {
        send(callback, what, 0, 0, null, null);
    }
}
