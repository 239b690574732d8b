package app.common.ui;

import android.content.DialogInterface;

public final class IndexDismissListener implements DialogInterface.OnDismissListener {
    public final DialogUtil.DialogCallback callback;
    public final int position;

    public IndexDismissListener(DialogUtil.DialogCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    /**
     * Reports the dismissal with the fixed position and ignores the dialog argument. The callback
     * must be non-null.
     */
    public void onDismiss(DialogInterface dialog) {
        this.callback.onDismiss(this.position);
    }
}
