package app.common.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards a dialog button click to the callback with the position and view captured at
 * construction.
 */
public final class ViewClickListener implements DialogInterface.OnClickListener {
    public final DialogUtil.DialogCallback callback;
    public final int position;
    public final View view;

    public ViewClickListener(DialogUtil.DialogCallback callback, int position, View view) {
        this.callback = callback;
        this.position = position;
        this.view = view;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        this.callback.onButtonClick(this.position, this.view, whichButton);
    }
}
