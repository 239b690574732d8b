package app.common.ui;

import android.content.DialogInterface;

/**
 * Forwards a dialog button click to the callback with a fixed mode and no view.
 */
public final class IndexedClickListener implements DialogInterface.OnClickListener {
    public final DialogUtil.DialogCallback callback;
    public final int mode;

    public IndexedClickListener(DialogUtil.DialogCallback callback, int mode) {
        this.callback = callback;
        this.mode = mode;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.callback.onButtonClick(this.mode, null, whichButton);
    }
}
