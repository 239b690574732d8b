/*
 * Hands the deletion of the named backup records to DelBackup and returns that request's Bundle
 * unchanged. Cancelling raises the shared abort flag instead of stopping only this instance.
 */
package com.huawei.android.backup.service.cloud.dbank.processor;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.DelBackup;

/**
 * Deletes backup records from the cloud.
 */
public class DelBackupProc implements IProcessor {
    private final Context context;
    private final String[] backupNames;

    public DelBackupProc(Context context, String[] backupNames) {
        this.context = context;
        this.backupNames = backupNames;
    }

    @Override
    public void cancel() {
        // The flag is static and shared by every cloud call in the process. It stays set until
        // ClearCancelFlagProc clears it, so the next transfer needs that clear first.
        CloudServiceBase.setAbort();
    }

    @Override
    public Bundle process() {
        return new DelBackup(context, backupNames).doRequest();
    }
}
