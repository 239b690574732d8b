package com.huawei.android.backup.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import app.backup.file.BackupFileOperation;
import app.backup.storage.StorageVolumeUtil;

/**
 * The records kept in the cloud: the service lists them under the online temp folder.
 */
public class CloudFileListLoader extends BackupFileOperation {
    public CloudFileListLoader(Context context) {
        super(context);
    }

    @Override
    public synchronized void refillPendingPaths(boolean temp) {
        preparedPaths.clear();
        preparedPaths.add(StorageVolumeUtil.getOnlineTempPath(context));
        if (temp) {
            tempBackupPaths.addAll(preparedPaths);
        } else {
            getBackupFilePaths().addAll(preparedPaths);
        }
    }

    /**
     * Asks the service for one record's summary again.
     *
     * @param recordPath the record's folder
     * @throws RemoteException when the service is gone
     */
    public void queryRecord(String recordPath) throws RemoteException {
        callBackupFileSummary(new String[] {recordPath}, new Bundle());
    }

    public void clearRecords() {
        backupFileInfos.clear();
        otherBackupFileInfos.clear();
    }
}
