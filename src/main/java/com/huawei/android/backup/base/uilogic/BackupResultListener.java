package com.huawei.android.backup.base.uilogic;

import com.huawei.android.common.data.BackupTaskInfo;

/**
 * Interface for listeners about backup result.
 */
public interface BackupResultListener {
    /**
     * Reports the result code for the given backup task.
     */
    void onResult(BackupTaskInfo backupType, int result);

    /**
     * Reports progress of the running backup.
     */
    void onProgress(int progress);
}
