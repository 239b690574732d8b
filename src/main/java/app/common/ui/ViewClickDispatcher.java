package app.common.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * Passes the mode and view captured at construction to onButtonClick, together with the button
 * index.
 */
public final class ViewClickDispatcher implements DialogInterface.OnClickListener {
    public final DialogUtil.DialogCallback callback;
    public final int mode;
    public final View view;

    public ViewClickDispatcher(DialogUtil.DialogCallback callback, int mode, View view) {
        this.callback = callback;
        this.mode = mode;
        this.view = view;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.callback.onButtonClick(this.mode, this.view, whichButton);
    }
}
