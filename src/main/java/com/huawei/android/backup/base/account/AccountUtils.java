package com.huawei.android.backup.base.account;

import android.app.Activity;

import com.huawei.android.backup.cloudservice.account.AccountInfo;
import com.huawei.android.backup.cloudservice.account.CloudAccountManager;

/**
 * The cloud account actions of the cloud screens.
 */
public final class AccountUtils {
    private AccountUtils() {
    }

    /**
     * Signs the cloud account out here.
     *
     * @param activity the screen
     */
    public static void clearAccount(Activity activity) {
        AccountInfo.getInstance().logout();
    }

    /**
     * Signs the cloud account in again.
     *
     * @param activity the screen
     */
    public static void startLogin(Activity activity) {
        new CloudAccountManager(activity).requestAuthToken(activity, 2);
    }
}
