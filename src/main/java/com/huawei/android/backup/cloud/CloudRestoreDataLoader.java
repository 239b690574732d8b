package com.huawei.android.backup.cloud;

import android.content.Context;
import android.os.RemoteException;

import app.backup.file.RestoreGridSelectOperation;
import app.log.BackupLog;

import com.huawei.android.backup.cloudservice.account.AccountInfo;

/**
 * The modules of a cloud record, which the service reads from the record's downloaded summary.
 */
public class CloudRestoreDataLoader extends RestoreGridSelectOperation {
    public CloudRestoreDataLoader(Context context) {
        super(context);
    }

    /**
     * Signs the account in at the service before the restore downloads the record; the answer
     * comes back as message 26 or 27.
     */
    public void prepareCloudRestore() {
        AccountInfo account = AccountInfo.getInstance();
        try {
            remoteService.doUserAuthWithUserId(taskId, account.getUserId(), account.getAccountToken(),
                String.valueOf(account.getSiteId()));
        } catch (RemoteException e) {
            BackupLog.logError("CloudRestoreDataLoader", "doUserAuth fail.");
        }
    }
}
