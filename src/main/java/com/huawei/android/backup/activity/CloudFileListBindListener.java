package com.huawei.android.backup.activity;

import com.huawei.android.service.CompletionListener;
import com.huawei.android.backup.cloudservice.account.AccountInfo;
import com.huawei.b.a.log.BackupLog;

class CloudFileListBindListener implements CompletionListener {
    final CloudFileListActivity activity;

    CloudFileListBindListener(CloudFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // The site's list is loaded and the client id bumped only when taskManager exists.
        // resultHandler is cleared in both cases.
        if (this.activity.taskManager != null) {
            BackupLog.logError("CloudFileListActivity", "bindSucceed");
            // Passes the signed-in account's site id.
            CloudFileListActivity.access$2000(this.activity, AccountInfo.getInstance().getSiteId());
            this.activity.bumpClientId();
        }
        this.activity.resultHandler = null;
    }
}
