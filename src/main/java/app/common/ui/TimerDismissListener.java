/*
 * Stops the timer once the dialog is dismissed, discarding any scheduled task, then passes the
 * fixed mode to the callback. The timer must not be null, while the callback may be.
 */
package app.common.ui;

import android.content.DialogInterface;

import java.util.Timer;

public final class TimerDismissListener implements DialogInterface.OnDismissListener {
    public final Timer timer;
    public final DialogUtil.DialogCallback callback;
    public final int mode;

    public TimerDismissListener(Timer timer, DialogUtil.DialogCallback callback, int mode) {
        this.timer = timer;
        this.callback = callback;
        this.mode = mode;
    }

    public void onDismiss(DialogInterface dialog) {
        this.timer.cancel();
        if (this.callback != null) {
            this.callback.onDismiss(this.mode);
        }
    }
}
