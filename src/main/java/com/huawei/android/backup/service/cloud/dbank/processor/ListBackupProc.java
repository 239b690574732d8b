/*
 * Runs ListBackup's static request for the given local online path and passes its Bundle straight
 * back. The only state kept is the two constructor arguments.
 */
package com.huawei.android.backup.service.cloud.dbank.processor;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.ListBackup;

/**
 * Lists the cloud's backup records into the local online folder.
 */
public class ListBackupProc implements IProcessor {
    private final Context context;
    private final String localPath;

    public ListBackupProc(Context context, String localPath) {
        this.context = context;
        this.localPath = localPath;
    }

    @Override
    public void cancel() {
        // Sets the static abort flag shared by all cloud calls. It stays set until it is cleared,
        // as ClearCancelFlagProc does, so it can also stop later transfers.
        CloudServiceBase.setAbort();
    }

    @Override
    public Bundle process() {
        return ListBackup.doRequest(context, localPath);
    }
}
