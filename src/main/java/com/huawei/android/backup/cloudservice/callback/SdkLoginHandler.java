/*
 * Adapts the cloud account SDK's LoginHandler events to this app. A successful login passes the
 * selected account to the LoginCallback, and a logout updates the remembered account. The error
 * codes matched in onError are sent to the supplied Handler as message -1. The account picked in
 * onLogin or onLogout is kept in currentAccount.
 */
package com.huawei.android.backup.cloudservice.callback;

import android.os.Handler;

import app.log.BackupLog;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

/*********************************************************************************************************************
 * 实现 LoginHandler，在有登录信息时返回给 AbstractLoginCallback
 *********************************************************************************************************************/
public class SdkLoginHandler implements LoginHandler
{
    private LoginCallback callback;

    private Handler handler;

    private CloudAccount currentAccount;

    public SdkLoginHandler(AbstractLoginCallback loginCallback, Handler handler)
    {
        callback = loginCallback;
        this.handler = handler;
    }

    @Override
    public void onFinish(CloudAccount[] cloudAccounts)
    {
    }

    @Override
    public void onLogin(CloudAccount[] cloudAccounts, int index)
    {
        // A null array, an index of -1, or an index past the array end stops here without calling
        // the callback; for example, index 2 on a two-element array is rejected.
        if (cloudAccounts == null || index == -1 || cloudAccounts.length <= index)
        {
            BackupLog.logError("SDKLoginHandler", "Accounts is empty, Login failed.");
            return;
        }
        currentAccount = cloudAccounts[index];
        // A null slot also stops here, after currentAccount has been set to null.
        if (currentAccount == null)
        {
            BackupLog.logError("SDKLoginHandler", "Account is null, Login failed.");
            return;
        }

        // callback must be non-null, because the constructor stores it without a check.
        callback.onAccountReady(currentAccount);
    }

    @Override
    public void onLogout(CloudAccount[] cloudAccounts, int index)
    {
        BackupLog.logVerbose("SDKLoginHandler", "onLogout");
        if (cloudAccounts == null || index == -1 || cloudAccounts.length <= index)
        {
            currentAccount = null;
            return;
        }
        currentAccount = cloudAccounts[index];
    }

    /**
     * 处理登录返回的错误号
     *
     * @param errorStatus 返回的错误号
     */
    @Override
    public void onError(ErrorStatus errorStatus)
    {
        int statusCode = errorStatus.getErrorCode();
        // Each of the four listed codes sends the same empty message -1, and only when a Handler
        // was given; any other code is ignored.
        switch (statusCode)
        {
            case 2001:
                if (handler != null)
                {
                    handler.sendEmptyMessage(-1);
                }
                break;
            case 2002:
                if (handler != null)
                {
                    handler.sendEmptyMessage(-1);
                }
                break;
            case 3002:
                if (handler != null)
                {
                    handler.sendEmptyMessage(-1);
                }
                break;
            case 3004:
                if (handler != null)
                {
                    handler.sendEmptyMessage(-1);
                }
                break;
            default:
                break;
        }
    }
}
