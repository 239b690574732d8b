package app.common.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a dialog button click to the callback with the mode and view captured at
 * construction.
 */
public final class ViewClickListener implements DialogInterface.OnClickListener {
    public final DialogUtil.DialogCallback callback;
    public final int mode;
    public final View view;

    public ViewClickListener(DialogUtil.DialogCallback callback, int mode, View view) {
        this.callback = callback;
        this.mode = mode;
        this.view = view;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.callback.onButtonClick(this.mode, this.view, whichButton);
    }
}
