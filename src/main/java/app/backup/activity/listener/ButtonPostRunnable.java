package app.backup.activity.listener;

import android.content.DialogInterface;
import android.widget.Button;

import app.ui.util.UiUtil;

/**
 * UI-thread step posted by ButtonWaitRunnable. The dialog must be non-null, and a null button is
 * skipped.
 */
public class ButtonPostRunnable implements Runnable {
    public final ButtonWaitRunnable outer;

    public ButtonPostRunnable(ButtonWaitRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        Button btn = outer.activity.netDisconnectDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btn != null) {
            UiUtil.adjustButtonWidth(outer.activity.getApplicationContext(), btn);
        }
    }

}
