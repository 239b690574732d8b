/*
 * Dialog click handler that finishes the activity whichever button was pressed; the dialog is not
 * explicitly dismissed here.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;

public class FinishDialogListener implements DialogInterface.OnClickListener {

    public final InitializeBaseActivity activity;

    public FinishDialogListener(InitializeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
