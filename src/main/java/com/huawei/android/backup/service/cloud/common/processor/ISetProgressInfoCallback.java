/*
 * Lets an object take the IProgressCallback it should report progress to.
 */
package com.huawei.android.backup.service.cloud.common.processor;

public interface ISetProgressInfoCallback {
    void setProgressCallback(IProgressCallback callback);
}
