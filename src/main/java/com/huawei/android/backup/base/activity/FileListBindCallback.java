/*
 * Completion callback for the file list activity's service binding: if a task manager exists, it
 * logs the success and bumps the client id, and in every case it then clears the result handler.
 */
package com.huawei.android.backup.base.activity;

import com.huawei.android.service.CompletionListener;
import com.huawei.b.a.log.BackupLog;

class FileListBindCallback implements CompletionListener {
    final FileListActivity activity;

    FileListBindCallback(FileListActivity fileListActivity) {
        activity = fileListActivity;
    }

    @Override
    public void onComplete() {
        if (activity.taskManager != null) {
            BackupLog.logError("FileListActivity", "bindSucceed");
            activity.bumpClientId();
        }
        activity.resultHandler = null;
    }
}
