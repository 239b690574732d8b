/*
 * Fills the shared path lists. Each refresh clears the scratch list, collects existing backup
 * directories for the available storage types, then appends them to the temp list or the selected
 * list; the method is synchronized so two refreshes cannot interleave on the scratch list.
 */
package com.huawei.android.backup.base.uilogic;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Implementation of FileOperation.
 *
 *
 */
public class FileOperationImpl extends BackupFileOperation {
    public FileOperationImpl(@NonNull Context cont) {
        super(cont);
    }

    @Override
    public synchronized void refreshPaths(boolean isTempPath) {
        existingPaths.clear();
        // The corresponding path of the storage device
        collectBackupPaths();
        if (isTempPath) {
            tempPathList.addAll(existingPaths);
        } else {
            getSelectedFilePaths().addAll(existingPaths);
        }
    }
}
