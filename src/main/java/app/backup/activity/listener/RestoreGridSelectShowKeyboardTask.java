/*
 * Timer task that shows the soft keyboard for the restore screen's password field, getting
 * InputMethodManager from that field's context.
 */
package app.backup.activity.listener;

import android.view.inputmethod.InputMethodManager;

import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;

import java.util.TimerTask;

public class RestoreGridSelectShowKeyboardTask extends TimerTask {
    public final RestoreGridSelectActivity activity;

    public RestoreGridSelectShowKeyboardTask(RestoreGridSelectActivity restoreGridSelectActivity) {
        this.activity = restoreGridSelectActivity;
    }
    @Override
    public void run() {
        InputMethodManager inputmanager = (InputMethodManager) RestoreGridSelectActivity.getPasswordEdit(activity)
                .getContext().getSystemService("input_method");
        // The password field is fetched from the activity again here, so the keyboard targets the
        // same view the manager was taken from.
        inputmanager.showSoftInput(RestoreGridSelectActivity.getPasswordEdit(activity), 2);
    }
}
