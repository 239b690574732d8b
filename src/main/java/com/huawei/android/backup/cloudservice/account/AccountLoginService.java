/*
 * Declares the login entry points: checking login state, starting login from an Activity or with a
 * Handler and request code, and passing extra login data. LoginListener reports success or failure
 * with account properties, or reports cancellation.
 */
package com.huawei.android.backup.cloudservice.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/*********************************************************************************************************************
 * 登录模块的公开服务
 *********************************************************************************************************************/
public interface AccountLoginService
{
    public interface LoginListener
    {
        void onLoginSuccess(Bundle accountProps);

        void onLoginFailure(Bundle accountProps);

        void onLoginCancelled();
    }

    boolean checkLoginState(Context context);

    void loginWithHandler(Context context, Handler handler, int requestCode);

    void login(Activity activity);

    public void setLoginInfo(String extraData, String callback);
}
