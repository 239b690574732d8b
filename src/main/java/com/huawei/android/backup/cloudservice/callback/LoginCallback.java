/*
 * Callback that receives the CloudAccount once login yields one; SdkLoginHandler calls it from
 * onLogin.
 */
package com.huawei.android.backup.cloudservice.callback;

import com.huawei.cloudservice.CloudAccount;

/*********************************************************************************************************************
 * 登录回调接口
 *********************************************************************************************************************/
public interface LoginCallback
{
    void onAccountReady(CloudAccount account);
}
