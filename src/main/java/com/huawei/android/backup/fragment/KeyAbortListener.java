/*
 * Key listener for the restore grid's wait dialog: Back or Search asks the fragment's worker to
 * abort its task.
 */
package com.huawei.android.backup.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.log.BackupLog;

class KeyAbortListener implements DialogInterface.OnKeyListener {
    final CloudRestoreGridFragment fragment;

    KeyAbortListener(CloudRestoreGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((KeyEvent.KEYCODE_BACK == keyCode)
                || (KeyEvent.KEYCODE_SEARCH == keyCode)) {
            try {
                fragment.worker.abortTask();
            } catch (Exception e) {
                BackupLog.logError(
                        "CloudRestoreGridFragment",
                        "abortDoing fail");
                // The key is reported as consumed only when the abort throws. Otherwise false lets
                // the dialog handle Back as usual, for example by cancelling when it is
                // cancelable.
                return true;
            }
        }
        return false;
    }
}
