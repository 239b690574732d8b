/*
 * Builds the restore file list from storage type 3 only: prepareFileList drops earlier paths and
 * adds that storage's backups when StorageUtils reports it available.
 */
package com.huawei.android.backup.base.restore;

import android.content.Context;

import com.huawei.android.backup.permission.StorageUtils;

/**
 * Operations on the type three (SD card) restore list.
 */
public class RestoreTypeThreeOperation extends BackupFileOperation {

    public RestoreTypeThreeOperation(Context context) {
        super(context);
    }

    @Override
    public void prepareFileList() {
        // Clearing first means an unavailable storage leaves an empty list.
        backupFilePaths.clear();
        if (StorageUtils.isStorageAvailable(context, 3)) {
            addBackupPaths(3);
        }
    }

}
