package com.huawei.android.backup.cloud;

import app.backup.file.FileRespondHandler;

/**
 * The answers of the cloud record list.
 */
public class CloudFileListPresenter extends CloudPresenter {
    public CloudFileListPresenter(FileRespondHandler helper) {
        super(helper);
    }
}
