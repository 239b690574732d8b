package com.huawei.android.backup.cloudservice.account;

import android.content.Context;

import app.backup.file2.BackupFileHelper;

/**
 * Removes what a signed-out cloud account leaves on the device: the records downloaded for it.
 */
public class AccountDataCleaner {
    private final Context context;

    public AccountDataCleaner(Context context) {
        this.context = context;
    }

    /**
     * Deletes the cloud download folder.
     */
    public void clear() {
        BackupFileHelper.initStorage(context);
        BackupFileHelper.cleanTempDirs();
    }
}
