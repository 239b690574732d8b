/*
 * Reports a dismissal to the callback with the mode fixed at construction. The dialog argument is
 * ignored, and the callback must be non-null.
 */
package app.common.ui;

import android.content.DialogInterface;

public final class PositionDismissListener implements DialogInterface.OnDismissListener {
    public final DialogUtil.DialogCallback callback;
    public final int mode;

    public PositionDismissListener(DialogUtil.DialogCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    public void onDismiss(DialogInterface dialog) {
        this.callback.onDismiss(this.mode);
    }
}
