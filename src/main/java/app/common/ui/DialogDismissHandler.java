/*
 * Dismisses the held dialog on the handler's thread when message 2000 arrives. A null or already
 * hidden dialog is left alone, and other messages are ignored.
 */
package app.common.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

public final class DialogDismissHandler extends Handler {
    public final AlertDialog dialog;

    public DialogDismissHandler(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 2000 is the dismiss request posted by the timer task.
        if (msg.what == 2000 && this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
