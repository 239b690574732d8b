package com.huawei.android.backup.activity;

import app.observer.TriggerListener;
import com.huawei.android.backup.cloudservice.account.AccountInfo;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.FileListActivity;

class CloudFileListBindListener implements TriggerListener {
    final CloudFileListActivity activity;

    CloudFileListBindListener(CloudFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTrigger() {
        // The account signs in and the list is loaded only when recordController exists.
        // connectionListener is cleared in both cases.
        if (this.activity.recordController != null) {
            BackupLog.logError("CloudFileListActivity", "bindSucceed");
            // Passes the signed-in account's site id.
            this.activity.requestBackupRecords(AccountInfo.getInstance().getSiteId());
            FileListActivity.reloadRecordList(this.activity);
        }
        this.activity.connectionListener = null;
    }
}
