/*
 * Callback interface reporting a finished backup item with a service flag, and reporting progress
 * changes.
 */
package app.backup.file;

import app.backup.client.common.model.BackupItemInfo;

/**
 * 备份操作监听回调
 */
public interface BackupOperationListener {
    void onResultReady(BackupItemInfo item, int serviceFlag);
    void onStepChanged(int progress);
}
