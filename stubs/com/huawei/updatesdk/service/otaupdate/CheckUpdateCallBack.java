/*
 * Stand-in for the app-store update SDK, which no registry serves: the callback that receives the
 * answer of an update check.
 */
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

/**
 * Receives the answers of UpdateSdkAPI checks.
 */
public interface CheckUpdateCallBack {
    /**
     * The answer of a check: an int "status" extra and, when an update exists, the
     * "updatesdk_update_info" extra.
     *
     * @param intent the answer
     */
    void onUpdateInfo(Intent intent);

    /**
     * Progress of an install through the store.
     *
     * @param intent the install state
     */
    void onMarketInstallInfo(Intent intent);

    /**
     * The store could not be reached.
     *
     * @param responseCode the error code
     */
    void onMarketStoreError(int responseCode);

    /**
     * The update service could not be reached.
     *
     * @param responseCode the error code
     */
    void onUpdateStoreError(int responseCode);
}
