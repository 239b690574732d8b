/*
 * Asks GetUserInfo for the user's space figures and copies them into a new Bundle under three
 * fixed keys. Cancelling uses the shared static abort flag.
 */
package com.huawei.android.backup.service.cloud.dbank.processor;

import android.os.Bundle;

import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.GetUserInfo;

/**
 * Reads the user's cloud space: total, extra and used capacity.
 */
public class QueryStorageInfoProc implements IProcessor {
    @Override
    public void cancel() {
        CloudServiceBase.setAbort();
    }

    @Override
    public Bundle process() {
        // The application instance is the context here, since this processor takes no context of
        // its own.
        GetUserInfo getUserInfo = new GetUserInfo(HwBackupServiceBaseApplication.getInstance());
        GetUserInfo.SpaceInfo info = getUserInfo.doRequest();
        Bundle bundle = new Bundle();
        // A null result returns an empty Bundle rather than null, so Bundle.getLong on any of the
        // three keys then yields its default of 0.
        if (info != null) {
            bundle.putLong("spaceCapacity", info.getSpaceCapacity());
            bundle.putLong("spaceCapacityExt", info.getSpaceCapacityExt());
            bundle.putLong("spaceCapacityUsed", info.getSpaceCapacityUsed());
        }
        return bundle;
    }
}
