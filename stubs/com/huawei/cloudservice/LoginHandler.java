/*
 * Stand-in for the account sign-in SDK, which can't be had: the callback a sign-in answers through.
 */
package com.huawei.cloudservice;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

/**
 * Receives the accounts a sign-in found, or its error.
 */
public interface LoginHandler {
    void onLogin(CloudAccount[] accounts, int index);

    void onLogout(CloudAccount[] accounts, int index);

    void onFinish(CloudAccount[] accounts);

    void onError(ErrorStatus errorStatus);
}
