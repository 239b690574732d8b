package app.backup.ui.callback;

import android.content.DialogInterface;
import android.widget.Button;

import app.ui.util.UiUtil;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreButtonPostRunnable implements Runnable {

    public final RestoreButtonWaitRunnable owner;

    public RestoreButtonPostRunnable(RestoreButtonWaitRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The positive button's text is auto-fitted on the UI thread only when the button exists.
        Button button = RestoreGridSelectFragment.getNetDialog(owner.fragment)
            .getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            UiUtil.autoFitTextSize(owner.fragment.getContext(), button);
        }
    }
}
