/*
 * Keeps the signed-in cloud account's token, type, site, user ID, login name and photo address in
 * a lazily built singleton that mirrors the private "account_info" preferences. getInstance builds
 * the singleton from those preferences. save wipes the preferences, rewrites them and rebuilds the
 * singleton. clearPreferences, called by save and logout, removes every key and drops the
 * singleton so the next getInstance reloads. The token is encrypted by TokenCrypto on write and
 * decrypted on load, and every preference key starts with "AccountInfo".
 */
package com.huawei.android.backup.cloudservice.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.KoBackup.HwBackupApplication;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.service.config.FileNameEncoder;
import app.security.token.TokenCrypto;
import com.huawei.cloudservice.CloudAccount;

/*********************************************************************************************************************
 * 管理云空间登录相关的信息<br>
 * 该类为单例，通过 getInstance 获取<br>
 * 退出登录时调用： logout <br>
 *********************************************************************************************************************/
public final class AccountInfo
{
    /**
     * Null until the first getInstance call, and null again after clearPreferences, so the next
     * getInstance rebuilds it from preferences.
     */
    private static AccountInfo instance = null;

    private String accountToken = null;

    private String lastLoginUserName = null;

    private String accountType = null;

    private int siteId = 0;

    private String userId = null;

    private String loginUserName = null;

    private String accountPhotoUrl = null;

    /**
     * 获取单例，为空时从本地保存的信息加载
     *
     * @return 账号信息单例
     */
    public static synchronized AccountInfo getInstance()
    {
        if (instance == null)
        {
            synchronized (AccountInfo.class)
            {
                // Because this reads preferences, a new process or a call after logout sees
                // whatever was last committed; with nothing saved, every string field is null and
                // isLoggedIn returns false.
                instance = loadFromPreferences();
            }
        }
        return instance;
    }

    /*
     * 获取保存在本地的账号信息，如果没有初始化成功，登录状态必定为未登录
     */
    private static AccountInfo loadFromPreferences()
    {
        // Uses the application instance as the context, so loading does not need an Activity.
        Context context = HwBackupApplication.getInstance();
        AccountInfo info = new AccountInfo();
        SharedPreferences settings =
            context.getSharedPreferences("account_info", Context.MODE_PRIVATE);
        info.lastLoginUserName =
            settings.getString("AccountInfologinUserName", null);
        // 删除旧版本遗留的令牌
        if (settings.getString("AccountInfoserviceToken", null) != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("AccountInfoserviceToken");
            editor.commit();
        }
        if (settings.getString("AccountInfoauthToken", null) != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("AccountInfoauthToken");
            editor.commit();
        }
        // The stored value is the ciphertext written by save; decrypting here keeps the field in
        // the plain form that getAccountToken and toBundle hand out.
        info.accountToken =
            TokenCrypto.decryptToken(context,
                settings.getString("AccountInfoaccountToken", null));
        info.accountType = settings.getString("AccountInfoaccountType", null);
        // Defaults to 0 when no site was saved.
        info.siteId = settings.getInt("AccountInfositeID", 0);
        info.userId = settings.getString("AccountInfouserID", null);
        info.loginUserName = settings.getString("AccountInfologinUserName", null);
        info.accountPhotoUrl = settings.getString("AccountInfoaccountPhotoUrl", null);
        return info;
    }

    /**
     * 获取getAccountToken
     *
     * @return 获取getAccountToken
     */
    public String getAccountToken()
    {
        return accountToken;
    }

    /**
     * 获取AccountType
     *
     * @return AccountType
     */
    public String getAccountType()
    {
        return accountType;
    }

    /**
     * 获取SiteId
     *
     * @return SiteId
     */
    public int getSiteId()
    {
        return siteId;
    }

    /**
     * 获取UserId
     *
     * @return UserId
     */
    public String getUserId()
    {
        return userId;
    }

    /**
     * 获取LoginUserName
     *
     * @return LoginUserName
     */
    public String getLoginUserName()
    {
        return loginUserName;
    }

    /**
     * 获取头像地址
     * 
     * @return 头像地址
     */
    public String getAccountPhotoUrl()
    {
        return accountPhotoUrl;
    }

    /**
     * 登录状态的检测使用帐号是否非空
     * 
     * @return true为已经登录
     */
    public boolean isLoggedIn()
    {
        // All three values (login name, token and user ID) must be non-null and non-empty; for
        // example, a saved name and user ID with no token still counts as logged out.
        return !TextUtils.isEmpty(getLoginUserName()) && !TextUtils.isEmpty(getAccountToken())
            && !TextUtils.isEmpty(getUserId());
    }

    /**
     * 转换为Bundle
     *
     * @return Bundle
     */
    public Bundle toBundle()
    {
        // Uses the same keys that save reads for token, site and user ID, but save writes a fixed
        // account type and reads loginUserName, which is not put here, so this bundle alone does
        // not restore a logged-in state.
        Bundle bundle = new Bundle();
        bundle.putString("authtoken", getAccountToken());
        bundle.putString("accountType", getAccountType());
        bundle.putInt("siteId", getSiteId());
        bundle.putString("userId", getUserId());
        return bundle;
    }

    /**
     * 初始设置保存单例，并保存到本地
     *
     * @param bundle 包含登录信息
     */
    public void save(Bundle bundle)
    {
        Context context = HwBackupApplication.getInstance();
        // 保存之前先清除，确保只有一个账户信息
        clearPreferences(context);
        // 保存登录的信息
        SharedPreferences settings =
            context.getSharedPreferences("account_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("AccountInfoaccountToken",
            TokenCrypto.encryptToken(context, bundle.getString("authtoken")));
        // The type is always this fixed value, whatever the bundle holds.
        editor.putString("AccountInfoaccountType", "com.huawei.cloud");
        editor.putInt("AccountInfositeID", bundle.getInt("siteId"));
        editor.putString("AccountInfouserID", bundle.getString("userId"));
        editor.putString("AccountInfologinUserName", bundle.getString("loginUserName"));
        editor.putString("AccountInfoaccountPhotoUrl",
            FileNameEncoder.encode(bundle.getString("accountPhotoUrl")));
        // commit writes synchronously, so the reload below reads the new values.
        editor.commit();

        // When a singleton existed, clearPreferences already blanked this object's fields, so
        // callers must call getInstance again to read the saved values.
        instance = loadFromPreferences();
    }

    /**
     * 清除本地保存的账户信息
     *
     * @param context context
     */
    private void clearPreferences(Context context)
    {
        SharedPreferences settings =
            context.getSharedPreferences("account_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The stale token keys are removed as well, so no earlier token survives a save or logout.
        editor.remove("AccountInfoserviceToken");
        editor.remove("AccountInfoauthToken");
        editor.remove("AccountInfoaccountToken");
        editor.remove("AccountInfoaccountType");
        editor.remove("AccountInfositeID");
        editor.remove("AccountInfouserID");
        editor.remove("AccountInfologinUserName");
        editor.remove("AccountInfoaccountPhotoUrl");
        editor.commit();
        // Fields are blanked only when a singleton exists, and instance is nulled so the next
        // getInstance reloads from the now empty preferences.
        if (instance != null)
        {
            instance = null;
            accountToken = null;
            lastLoginUserName = null;
            accountType = null;
            siteId = 0;
            userId = null;
            loginUserName = null;
            accountPhotoUrl = null;
        }
    }

    /**
     * 账号退出，清除账号的所有信息<br>
     * 退出登录时单例置空，所有状态变量置空
     */
    public void logout()
    {
        HwBackupBaseApplication application = HwBackupApplication.getInstance();
        // Local preferences are cleared first; then AccountDataCleaner and the CloudAccount SDK
        // clear their own account data.
        clearPreferences(application);
        new AccountDataCleaner(application).clear();
        CloudAccount.clearAccountData(application);
    }
}
