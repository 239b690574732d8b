/*
 * Starts the backup or restore once the task completes. It needs the activity's bound remote
 * service, applies account info, and calls doRestore or doBackup depending on actionType. It then
 * shows the bottom bar.
 */
package com.huawei.android.common.activity;

import android.view.View;

import com.huawei.android.callback.CompletionListener;
import com.huawei.b.a.log.BackupLog;

class ExecuteTaskCallback implements CompletionListener {
    final ExecuteActivity activity;
    
    ExecuteTaskCallback(ExecuteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void runTask() {
        // Without a bound service there is nothing to call, so the activity is closed instead.
        if (activity.remoteService == null) {
            activity.finish();
            return;
        }
        if (activity.operation != null) {
            activity.operation.applyAccountInfo(activity.clientId, activity.remoteService);
        }
        try {
            // Action 114 restores from savePath and fileName, and 113 backs up to the save
            // directory. Any other value calls neither and only shows the bottom bar.
            if (114 == activity.actionType) {
                activity.remoteService.doRestore(activity.clientId, activity.savePath, activity.fileName, activity.operation.buildBackupParams(),
                        activity.savedExtras);
            } else if (113 == activity.actionType) {
                activity.remoteService.doBackup(activity.clientId, activity.getSavePathDir(), activity.operation.getModuleTotalSize(),
                        activity.operation.buildBackupParams(), activity.savedExtras);
            }

            activity.bottomBar.setVisibility(View.VISIBLE);
        } catch (Exception remote) {
            // On failure the activity closes unless an update is pending; the error is logged in
            // both cases.
            if (!activity.isUpdatePending) {
                activity.finish();
            }
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("ExecuteActivity", remote.toString());
            }
        } finally {
            // Runs on success and on failure alike, so resultHandler is cleared after every
            // attempted call.
            activity.resultHandler = null;
        }
    }
}
