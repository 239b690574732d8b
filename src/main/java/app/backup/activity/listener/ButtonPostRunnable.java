/*
 * Runs on the UI thread once ButtonWaitRunnable has finished waiting, and adjusts the width of the
 * network-disconnect dialog's positive button.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;
import android.widget.Button;

import app.ui.util.UiUtil;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;

public class ButtonPostRunnable implements Runnable {
    public final ButtonWaitRunnable outer;

    public ButtonPostRunnable(ButtonWaitRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        Button btn = InitializeBaseActivity.getNetDisconnectDialog(outer.activity)
                         .getButton(DialogInterface.BUTTON_POSITIVE);
        // The button can still be null when the wait ran out of tries, and then no width change is
        // made.
        if (btn != null) {
            UiUtil.adjustButtonWidth(outer.activity.getApplicationContext(), btn);
        }
    }

}
