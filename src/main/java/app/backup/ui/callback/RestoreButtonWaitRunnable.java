/*
 * Polls off the UI thread until the network dialog's positive button has been laid out, then posts
 * RestoreButtonPostRunnable to the UI thread to fit the button's text. Waiting stops after 50
 * attempts of 10 ms each, about half a second, and the post still happens if the button never
 * measured.
 */
package app.backup.ui.callback;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import app.log.BackupLog;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreButtonWaitRunnable implements Runnable {
    public final RestoreGridSelectFragment fragment;

    public RestoreButtonWaitRunnable(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Wait up to 50 * 10 ms for the positive button to be laid out.
        int i = 0;
        while (true) {
            if (i >= 50) {
                break;
            }
            try {
                // An interrupt is logged and polling continues with the next attempt.
                Thread.sleep(10);
            } catch (InterruptedException unused) {
                BackupLog.logError("RestoreGridSelectFragment", "InterruptedException ");
            }
            Button button = RestoreGridSelectFragment.getNetDialog(fragment)
                .getButton(DialogInterface.BUTTON_POSITIVE);
            // A width above zero shows layout has happened; a button that exists but is not yet
            // measured keeps the loop going.
            if (button != null && button.getWidth() > 0) {
                break;
            }
            i++;
        }
        // getActivity may be null when the wait ends if the fragment has detached.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new RestoreButtonPostRunnable(this));
    }
}
