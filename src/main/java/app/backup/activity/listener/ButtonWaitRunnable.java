/*
 * Polls the activity's network-disconnect dialog until its positive button exists and has a width
 * above zero. It then posts ButtonPostRunnable to the UI thread to adjust that button.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;
import android.widget.Button;

import app.log.BackupLog;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;

public class ButtonWaitRunnable implements Runnable {

    public final InitializeBaseActivity activity;

    public ButtonWaitRunnable(InitializeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Button btn = null;
        int num = 0;
        // wait until the positive button has been laid out, at most 50 tries
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
                // An interrupt is only logged; the loop keeps polling until it reaches its try
                // limit.
                BackupLog.logError("InitializeBaseActivity", "InterruptedException ");
            }
            btn = InitializeBaseActivity.getNetDisconnectDialog(this.activity)
                .getButton(DialogInterface.BUTTON_POSITIVE);
            num++;
            if (btn != null && btn.getWidth() > 0) {
                break;
            }
        } while (num < 50);
        // This is posted whether or not the button was found; 50 tries of 10 ms each cap the wait
        // at about half a second of sleeping.
        this.activity.runOnUiThread(new ButtonPostRunnable(this));
    }
}
