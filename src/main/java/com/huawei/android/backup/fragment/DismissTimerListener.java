/*
 * Dismiss listener for the restore grid's wait dialog. It cancels that dialog's Timer, so the
 * pending timeout task is dropped whenever the dialog closes.
 */
package com.huawei.android.backup.fragment;

import android.content.DialogInterface;

import java.util.Timer;

class DismissTimerListener implements DialogInterface.OnDismissListener {
    final CloudRestoreGridFragment fragment;

    final Timer timer;

    DismissTimerListener(CloudRestoreGridFragment fragment, Timer timer) {
        this.fragment = fragment;
        this.timer = timer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (timer != null) {
            timer.cancel();
        }
    }
}
