/*
 * Confirms deletion of one backup record. It dismisses the adapter's dialog, resets the activity's
 * delete flags, reports code 338 with two state values and shows a deleting progress dialog. It
 * then deletes the record and, when allowed, starts deleting its media data. The pending file name
 * stored here is the one DeleteFileTask later reads.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import app.resource.drawable.StringIds2;
import backup.model.BackupFileInfo;
import app.common.ui.DialogUtil;
import app.report.BiReportUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.FileListActivity;
import com.huawei.android.backup.base.adapter.SwipeListAdapter;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    public final FileListActivity activity;
    public final BackupFileInfo fileItem;

    public DeleteConfirmListener(FileListActivity activity, BackupFileInfo fileItem) {
        this.activity = activity;
        this.fileItem = fileItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SwipeListAdapter adapter = activity.swipeAdapter;
        if (adapter != null) {
            HwDialogInterface mDialog = adapter.mDialog;
            // All of this work depends on both the adapter and its dialog being present; without
            // them no progress dialog is shown and nothing is deleted.
            if (mDialog != null) {
                mDialog.dismiss();
                // Both flags start false. FileListMediaDeleteHandler sets the in-progress flag and
                // closes the dialog only when the done flag is also true.
                FileListActivity.setDeleteDone(activity, false);
                FileListActivity.setDeleteInProgress(activity, false);
                BiReportUtils.reportSelectBackupRecord(338,
                    FileListActivity.getCurrentState(activity),
                    FileListActivity.readCurrentState(activity));
                DialogUtil.showProgressDialog(activity, null,
                    activity.getApplicationContext().getString(StringIds2.deleting), null, 102);

                // With a null record the progress dialog is still shown, but no delete starts
                // here.
                if (fileItem != null) {
                    BackupLog.logInfo("FileListActivity", "Confirm delete, delete start.");
                    // Media deletion is allowed only when the record reports itself available.
                    FileListActivity.setMediaDeleteAllowed(activity,
                        fileItem.isAvailable());
                    FileListActivity.deleteRecord(activity, fileItem);
                    // The full record path is stored; DeleteFileTask later trims it to its parent
                    // directory before deleting media there.
                    FileListActivity.setPendingFileName(fileItem.getRecordPath());
                    if (FileListActivity.isMediaDeleteAllowed(activity)) {
                        FileListActivity.startDeleteAllMediaData(activity);
                    }
                }
            }
        }

    }
}
