/*
 * Handles the confirm button of a delete dialog for one backup record: it closes the confirmation
 * dialog, shows a deleting progress dialog, and then asks the file list activity to delete that
 * record.
 */
package com.huawei.android.backup.base.activity;

import android.content.DialogInterface;

import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.base.info.BackupFilesInfo;
import com.huawei.android.common.config.DialogHelper;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FileListActivity activity;

    final BackupFilesInfo backupItem;

    DeleteConfirmListener(FileListActivity fileListActivity, BackupFilesInfo filesInfo) {
        activity = fileListActivity;
        backupItem = filesInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.adapter.confirmDialog.dismiss();
        // The progress dialog is shown before deleteRecord is called so that it is already up
        // while the deletion runs.
        DialogHelper.showProgressDialog(activity, null,
            activity.getApplicationContext().getString(ResourceIds.String.deleting), null, 102);
        activity.deleteRecord(backupItem);
    }
}
