package app.common.ui;

import android.content.DialogInterface;

/**
 * Forwards a dialog button click to the callback with a fixed position and no view.
 */
public final class IndexedClickListener implements DialogInterface.OnClickListener {
    public final DialogUtil.DialogCallback callback;
    public final int position;

    public IndexedClickListener(DialogUtil.DialogCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.callback.onButtonClick(this.position, null, whichButton);
    }
}
