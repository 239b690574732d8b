/*
 * Confirms deletion of a backup record in the restore grid. It closes the delete dialog, reports
 * event 338 with the storage type and restore option, shows progress dialog mode 102 with the
 * deleting text, and then asks the host activity to delete media and backup files.
 */
package app.backup.ui.callback;

import android.app.Activity;
import android.content.DialogInterface;

import app.common.ui.DialogUtil;
import app.log.BackupLog;
import app.report.BiReportUtils;
import app.resource.drawable.StringIds2;

import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;
import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreDeleteClickListener implements DialogInterface.OnClickListener {
    public final RestoreGridSelectFragment fragment;

    public RestoreDeleteClickListener(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The null check lets the rest of the flow run even when no delete dialog is held.
        if (RestoreGridSelectFragment.getDeleteDialog(fragment) != null) {
            RestoreGridSelectFragment.getDeleteDialog(fragment).dismiss();
        }
        // The report is sent before the host type is checked, so it is sent even when no deletion
        // follows.
        BiReportUtils.reportSelectBackupRecord(338, RestoreGridSelectFragment.getStorageType(fragment),
                RestoreGridSelectFragment.getRestoreOption(fragment));
        DialogUtil.showProgressDialog(fragment.getActivity(), null, fragment.getActivity().getString(StringIds2.deleting), null, 102);
        Activity activity = fragment.getActivity();
        RestoreGridSelectActivity restoreGridSelectActivity = null;
        // Deletion runs only when hosted by RestoreGridSelectActivity, and deleteAllMedia must
        // precede deleteBackupFiles; otherwise the report and progress dialog still happen
        // without a delete.
        if (activity != null && (activity instanceof RestoreGridSelectActivity)) {
            restoreGridSelectActivity = (RestoreGridSelectActivity) activity;
        }
        BackupLog.logInfo("RestoreGridSelectFragment", "Confirm delete, delete start.");
        if (restoreGridSelectActivity != null) {
            restoreGridSelectActivity.deleteAllMedia();
            restoreGridSelectActivity.deleteBackupFiles();
        }
    }
}
