/*
 * Dialog click handler that opens the network settings screen through UiUtil.jumpToNetSettings,
 * whichever button was pressed.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import app.ui.util.UiUtil;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;

public class CheckUpdateDialogListener implements DialogInterface.OnClickListener {
    public final InitializeBaseActivity activity;

    public CheckUpdateDialogListener(InitializeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UiUtil.jumpToNetSettings(activity);
    }
}
