package com.huawei.android.backup.cloudservice.callback;

/*********************************************************************************************************************
 * 抽象登录回调
 *********************************************************************************************************************/
public abstract class AbstractLoginCallback implements LoginCallback
{
}
