package com.huawei.android.backup.service.cloud.dbank.processor;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.GetContactIconAndDataSize;

/**
 * Reads the size of each file of a backup record and fetches its contact icons.
 */
public class GetContactIconAndDataSizeProc implements IProcessor {
    private final Context context;
    private final String localPath;
    private final String backupName;
    private final boolean isEncrypted;

    public GetContactIconAndDataSizeProc(Context context, String localPath, String backupName,
        boolean isEncrypted) {
        this.context = context;
        this.localPath = localPath;
        this.backupName = backupName;
        this.isEncrypted = isEncrypted;
    }

    @Override
    public void cancel() {
        CloudServiceBase.setAbort();
    }

    @Override
    public Bundle process() {
        return GetContactIconAndDataSize.doRequest(context, localPath, backupName, isEncrypted);
    }
}
