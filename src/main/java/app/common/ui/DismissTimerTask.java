/*
 * Timer task whose run posts message 2000 to the handler, moving the timer's tick onto the
 * handler's thread; the handler must be non-null.
 */
package app.common.ui;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

public final class DismissTimerTask extends TimerTask {
    public final Handler handler;

    public DismissTimerTask(Handler handler) {
        this.handler = handler;
    }

    public void run() {
        Message message = Message.obtain();
        message.what = 2000;
        this.handler.sendMessage(message);
    }
}
