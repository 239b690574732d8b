/*
 * Routes restore-related replies to the RestoreGridSelectOperation held by the base class, then
 * notifies the task handler. Path, module and data details (33), and the file list plus summary
 * (79), are parsed into the operation before the handler is told they are loaded. Without a
 * restore operation every message is dropped, including codes that only notify the handler.
 */
package com.huawei.android.backup.base.uilogic;

import android.os.Bundle;
import android.os.Message;

import com.huawei.android.common.backup.RespondService;
import com.huawei.archive.tar.LogUtil;

/**
 * Message processing of the restore main interface in GetRestoreModuleRespondService.
 */
public class GetRestoreModuleRespondHandler extends RespondService {
    private static final String TAG = "GetRestoreModuleRespondService";

    private RestoreGridSelectOperation restoreHandler = null;

    public RestoreGridSelectOperation getRestoreHandler() {
        RestoreGridSelectOperation restore = null;
        if (operation != null && (operation instanceof RestoreGridSelectOperation)) {
            restore = (RestoreGridSelectOperation) operation;
        }
        return restore;
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        // The first non-null lookup is kept, so later changes to the held operation are not picked
        // up.
        if (restoreHandler == null) {
            restoreHandler = getRestoreHandler();
        }
        if (restoreHandler == null || msg == null) {
            return;
        }
        int messageCode = msg.what;
        LogUtil.logInfo(TAG, "messageCode =", messageCode);
        switch (messageCode) {
            case 11:
                if (taskHandler != null) {
                    taskHandler.onRestoreReady();
                }
                break;
            case 16: {
                if (taskHandler != null) {
                    taskHandler.onFileDeleted(msg, true);
                }
            }
                break;
            case 33:
                Bundle data = msg.getData();
                restoreHandler.parseRestorePath(data);
                restoreHandler.parseRestoreModules(data);
                restoreHandler.parseRestoreData(data);
                if (taskHandler != null) {
                    taskHandler.onRestorePathLoaded();
                }
                break;
            case 79:
                restoreHandler.parseFileList(msg);
                restoreHandler.parseFileSummary(msg);
                // Selection is refreshed after both parses, so it sees the new file list and
                // summary.
                restoreHandler.refreshSelection();

                if (taskHandler != null) {
                    taskHandler.onRestoreFileListLoaded();
                }
                break;
            default:
                break;
        }
    }
}
