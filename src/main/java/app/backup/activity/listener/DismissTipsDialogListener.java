/*
 * Dialog click handler that dismisses the swipe adapter's tips dialog when it is set.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import com.huawei.android.backup.base.activity.FileListActivity;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

public class DismissTipsDialogListener implements DialogInterface.OnClickListener {

    public final FileListActivity activity;

    public DismissTipsDialogListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter is read without a null check, so the activity's swipeAdapter must be set
        // before this listener can fire.
        HwDialogInterface tipsDialog = activity.swipeAdapter.tipsDialog;
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
    }
}
