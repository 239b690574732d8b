package app.common.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * Passes the position and view captured at construction to onButtonClick, together with the button
 * index.
 */
public final class ViewClickDispatcher implements DialogInterface.OnClickListener {
    public final DialogUtil.DialogCallback callback;
    public final int position;
    public final View view;

    public ViewClickDispatcher(DialogUtil.DialogCallback callback, int position, View view) {
        this.callback = callback;
        this.position = position;
        this.view = view;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.callback.onButtonClick(this.position, this.view, whichButton);
    }
}
