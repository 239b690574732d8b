/*
 * Timer task that, when run on the timer's thread, posts message 2000 to the given handler, which
 * then acts on its own thread.
 */
package app.common.ui;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

public final class DelayedDismissTask extends TimerTask {
    public final Handler handler;

    public DelayedDismissTask(Handler handler) {
        this.handler = handler;
    }

    public void run() {
        Message message = Message.obtain();
        message.what = 2000;
        this.handler.sendMessage(message);
    }
}
