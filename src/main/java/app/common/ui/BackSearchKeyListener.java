/*
 * Returning true marks back and search as handled, so the dialog is not closed by them; other keys
 * get their default handling.
 */
package app.common.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackSearchKeyListener implements DialogInterface.OnKeyListener {
    public BackSearchKeyListener() {
    }

    // Consumes the back (4) and search (84) keys.
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
