package app.common.ui;

import android.content.DialogInterface;

import java.util.Timer;

public final class TimerCancelDismissListener implements DialogInterface.OnDismissListener {
    public final Timer timer;
    public final DialogUtil.DialogCallback callback;
    public final int position;

    public TimerCancelDismissListener(Timer timer, DialogUtil.DialogCallback callback, int position) {
        this.timer = timer;
        this.callback = callback;
        this.position = position;
    }

    /**
     * Cancelling discards timer tasks not yet run before the optional callback hears of the
     * dismissal.
     */
    public void onDismiss(DialogInterface dialog) {
        this.timer.cancel();
        if (this.callback != null) {
            this.callback.onDismiss(this.position);
        }
    }
}
