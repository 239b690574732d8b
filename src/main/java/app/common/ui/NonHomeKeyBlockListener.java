/*
 * Returning true for a key marks it handled, so the dialog ignores back and every other key but
 * home.
 */
package app.common.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class NonHomeKeyBlockListener implements DialogInterface.OnKeyListener {
    public NonHomeKeyBlockListener() {
    }

    // Consumes every key except home (3).
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode != KeyEvent.KEYCODE_HOME;
    }
}
