package com.huawei.android.backup.service.cloud.dbank.processor;

import android.os.Bundle;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;

/**
 * Clears the abort flag once a cancelled request has returned.
 */
public class ClearCancelFlagProc implements IProcessor {
    @Override
    public void cancel() {
    }

    @Override
    public Bundle process() {
        CloudServiceBase.clearAbort();
        return null;
    }
}
