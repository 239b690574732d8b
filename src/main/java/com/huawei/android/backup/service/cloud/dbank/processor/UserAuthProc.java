/*
 * Runs one user sign-in request as a processor: the constructor keeps the context, token and
 * extra, and process hands them to a new UserAuth and runs it, returning no bundle.
 */
package com.huawei.android.backup.service.cloud.dbank.processor;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.UserAuth;

/**
 * Signs the user in to the cloud space and finds its backup folders.
 */
public class UserAuthProc implements IProcessor {
    private final Context context;
    private final String token;
    private final String extra;

    public UserAuthProc(Context context, String token, String extra) {
        this.context = context;
        this.token = token;
        this.extra = extra;
    }

    @Override
    public void cancel() {
        // Static call, so it is not tied to this processor's own request object.
        CloudServiceBase.setAbort();
    }

    @Override
    public Bundle process() {
        new UserAuth(context, token, extra).doRequest(context);
        return null;
    }
}
