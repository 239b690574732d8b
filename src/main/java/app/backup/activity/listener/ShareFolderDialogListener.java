/*
 * Dialog click handler that, when a mount task exists, reports code 352, dismisses the task and
 * clears it. With no mount task, nothing is reported.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import app.report.BiReportUtils;

import com.huawei.android.backup.base.activity.AddShareFolderActivity;

public class ShareFolderDialogListener implements DialogInterface.OnClickListener {

    public final AddShareFolderActivity activity;

    public ShareFolderDialogListener(AddShareFolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AddShareFolderActivity.getMountTask(activity) != null) {
            BiReportUtils.reportUsernameInput(352);
            AddShareFolderActivity.getMountTask(activity).dismiss();
            AddShareFolderActivity.setMountTask(activity, null);
        }

    }
}
