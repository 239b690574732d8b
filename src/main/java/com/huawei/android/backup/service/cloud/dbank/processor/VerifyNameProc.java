/*
 * Runs a backup-name check as a processor: the constructor keeps the context, backup name and
 * encryption flag, and process passes them to a new VerifyName and stores its boolean answer under
 * "result" in a fresh bundle.
 */
package com.huawei.android.backup.service.cloud.dbank.processor;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.VerifyName;

/**
 * Checks that no cloud record has the given name yet; the answer is under "result".
 */
public class VerifyNameProc implements IProcessor {
    private final Context context;
    private final String backupName;
    private final boolean isEncrypted;

    public VerifyNameProc(Context context, String backupName, boolean isEncrypted) {
        this.context = context;
        this.backupName = backupName;
        this.isEncrypted = isEncrypted;
    }

    @Override
    public void cancel() {
        // Static call, so it is not tied to this processor's own VerifyName object.
        CloudServiceBase.setAbort();
    }

    @Override
    public Bundle process() {
        Bundle bundle = new Bundle();
        // doRequest returns before the bundle is filled, so callers read the answer with
        // getBoolean("result").
        bundle.putBoolean("result", new VerifyName(context, backupName, isEncrypted).doRequest());
        return bundle;
    }
}
