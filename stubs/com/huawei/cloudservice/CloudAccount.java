/*
 * Stand-in for the account sign-in SDK, which can't be had. It signs nobody in by itself: it knows
 * an account only when a test sets one with setTestAccount, and otherwise answers a sign-in with an
 * error.
 */
package com.huawei.cloudservice;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

/**
 * A signed-in cloud account: its properties ("authtoken", "userId", "loginUserName", "siteId",
 * "accountPhotoUrl") in a bundle.
 */
public class CloudAccount {
    /**
     * The error code of a sign-in with no account; the login handlers report it as a failed login.
     */
    public static final int NO_ACCOUNT = 2001;

    private static CloudAccount current;

    private final Bundle accountInfo;

    public CloudAccount(Bundle accountInfo) {
        this.accountInfo = new Bundle(accountInfo);
    }

    /**
     * Sets the account that sign-in answers with (null: none).
     *
     * @param account the test account
     */
    public static synchronized void setTestAccount(CloudAccount account) {
        current = account;
    }

    public Bundle getAccountInfo() {
        return new Bundle(accountInfo);
    }

    public static synchronized boolean hasLoginAccount(Context context) {
        return current != null;
    }

    /**
     * Forgets the signed-in account.
     *
     * @param context the caller's context
     */
    public static synchronized void clearAccountData(Context context) {
        current = null;
    }

    /**
     * Signs in: hands the account to the handler, or an error when there is none.
     *
     * @param context the caller's context
     * @param handler receives the account or the error
     */
    public static void login(Context context, LoginHandler handler) {
        CloudAccount account;
        synchronized (CloudAccount.class) {
            account = current;
        }
        if (account == null) {
            handler.onError(new ErrorStatus(NO_ACCOUNT, "no account signed in"));
            return;
        }
        CloudAccount[] accounts = new CloudAccount[] {account};
        handler.onLogin(accounts, 0);
        handler.onFinish(accounts);
    }
}
