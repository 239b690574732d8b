/*
 * Receives progress for a named item as progress out of total.
 */
package com.huawei.android.backup.service.cloud.common.processor;

public interface IProgressCallback {
    void onProgress(String name, int progress, int total);
}
