/*
 * Builds the restore file list from storage type 4 only: prepareFileList drops earlier paths and
 * adds that storage's backups when StorageUtils reports it available.
 */
package com.huawei.android.backup.base.restore;

import android.content.Context;

import com.huawei.android.backup.permission.StorageUtils;

/**
 * Operations on the type four (OTG) restore list.
 */
public class RestoreTypeFourOperation extends BackupFileOperation {

    public RestoreTypeFourOperation(Context context) {
        super(context);
    }

    @Override
    public void prepareFileList() {
        // Clearing first means an unavailable storage leaves an empty list.
        backupFilePaths.clear();
        if (StorageUtils.isStorageAvailable(context, 4)) {
            addBackupPaths(4);
        }
    }

}
