/*
 * Routes replies from the backup service to the BackupFileOperation held by the base class, then
 * notifies the task handler. Directory lists (1071) and summaries (1072) are parsed into the
 * operation before the handler is told they are loaded, so the handler reads filled lists. A
 * single deletion (16) removes the matching entry first and then passes the removed info to the
 * handler. Code 1075 starts background removal of temporary files. A null message and unknown
 * codes are ignored, and a missing operation or handler only skips its own step.
 */
package com.huawei.android.backup.base.uilogic;

import android.os.Bundle;
import android.os.Message;

import com.huawei.android.backup.base.info.BackupFilesInfo;
import com.huawei.android.common.backup.RespondService;
import com.huawei.archive.tar.LogUtil;

/**
 * GetFileRespondService
 *
 */
public class GetFileRespondHandler extends RespondService {
    private static final String TAG = "GetFileRespondService";

    /**
     * Returns null when the held operation is absent or of another type; each caller checks for
     * that.
     */
    public BackupFileOperation getBackupFileOperation() {
        BackupFileOperation backupFileOperation = null;
        if (operation != null && operation instanceof BackupFileOperation) {
            backupFileOperation = (BackupFileOperation) operation;
        }
        return backupFileOperation;
    }

    private void onDeleteDone() {
        if (taskHandler != null) {
            taskHandler.onAllFilesDeleted();
        }
    }

    private void handleDeleteOne(Message msg, BackupFileOperation backupFileOperation) {
        LogUtil.logInfo(TAG, "one backup file delete success");
        BackupFilesInfo findBackupFileInfo = null;
        if (backupFileOperation != null) {
            // The lookup reads msg.obj as MsgData, so it must run before msg.obj is overwritten
            // below; the handler then gets the removed info, or null if nothing matched or there
            // is no operation.
            findBackupFileInfo = backupFileOperation.getBackupFileInfo(msg);
            backupFileOperation.deleteBackupFileInfo(findBackupFileInfo);
        }
        if (taskHandler != null && msg != null) {
            msg.obj = findBackupFileInfo;
            taskHandler.onFileDeleted(msg, true);
        }
    }

    private void handleBackupPathList(Message msg, BackupFileOperation backupFileOperation) {
        LogUtil.logInfo(TAG, "handleCommonMsg： get GetBackupFilePathList done.");
        if (backupFileOperation != null) {
            backupFileOperation.parseBackupFileDirList(msg);
        }
        if (taskHandler != null) {
            taskHandler.onFileListLoaded();
        }
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        if (msg != null) {
            int messageCode = msg.what;
            BackupFileOperation backupOperation = getBackupFileOperation();
            switch (messageCode) {
                case 15:
                    if (taskHandler != null) {
                        taskHandler.onCommonMessage(msg);
                    }
                    break;
                case 16:
                    handleDeleteOne(msg, backupOperation);
                    break;
                case 18:
                    LogUtil.logInfo(TAG, "all backup files delete done");
                    onDeleteDone();
                    break;
                case 1071:
                    // Get the backup path list
                    handleBackupPathList(msg, backupOperation);
                    break;
                case 1072:
                    LogUtil.logInfo(TAG, "handleCommonMsg： get BackupFileSummary done.");
                    if (backupOperation != null) {
                        backupOperation.parseBackupFileSummary(msg);
                    }
                    if (taskHandler != null) {
                        taskHandler.onSummaryLoaded(true);
                    }
                    break;
                case 1075:
                    Bundle data = msg.getData();
                    if (backupOperation != null) {
                        try {
                            // Only starting the deletion thread is inside this try; failures of
                            // individual deletes are logged by that thread.
                            backupOperation.deleteTempBackupFiles(data);
                        } catch (IllegalArgumentException ex) {
                            LogUtil.logError(TAG, "deleteFile IllegalArgumentException.");
                        } catch (Exception ex) {
                            LogUtil.logError(TAG, "deleteFile Exception.");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
