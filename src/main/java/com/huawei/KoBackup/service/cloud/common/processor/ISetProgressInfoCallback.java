package com.huawei.KoBackup.service.cloud.common.processor;

public interface ISetProgressInfoCallback {
    /**
     * Attaches the callback that receives onProgress updates.
     */
    void setProgressCallback(IProgressCallback callback);
}
