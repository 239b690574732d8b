/*
 * Key listener for a dialog in CloudExecuteActivity; returning true for non-HOME keys consumes
 * them, so keys such as BACK cannot dismiss the dialog.
 */
package com.huawei.android.backup.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CloudExecuteKeyListener implements DialogInterface.OnKeyListener {
    final CloudExecuteActivity activity;

    CloudExecuteKeyListener(CloudExecuteActivity activity) {
        this.activity = activity;
    }

    // Consumes every key except HOME (key code 3)
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return KeyEvent.KEYCODE_HOME != keyCode;
    }
}
