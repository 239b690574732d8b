package com.huawei.android.backup.cloud;

import app.backup.file.RestoreModuleRespondHandler;

/**
 * The answers of the cloud record's module grid.
 */
public class CloudRestorePresenter extends CloudPresenter {
    public CloudRestorePresenter(RestoreModuleRespondHandler helper) {
        super(helper);
    }
}
