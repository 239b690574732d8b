package app.common.ui;

import android.content.DialogInterface;

public final class IndexDismissListener implements DialogInterface.OnDismissListener {
    public final DialogUtil.DialogCallback callback;
    public final int mode;

    public IndexDismissListener(DialogUtil.DialogCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    /**
     * Reports the dismissal with the fixed mode and ignores the dialog argument. The callback
     * must be non-null.
     */
    public void onDismiss(DialogInterface dialog) {
        this.callback.onDismiss(this.mode);
    }
}
