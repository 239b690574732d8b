/*
 * Clears the backup app's stored account and logs it out when an account-removal broadcast
 * arrives. A null context or intent, a null action or any other action is ignored, with a log line
 * only in debug mode. The user id carried in the intent is compared with the id held by
 * AccountHelper before anything is cleared.
 */
package com.huawei.android.backup.base.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.backup.filelogic.utils.LogUtil;

public class AccountLoginStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            if (LogUtil.isDebug()) {
                LogUtil.info("AccountLoginStateReceiver", "Broatcast context or intent is null.");
            }
            return;
        }
        String action = intent.getAction();
        if (action == null || !"com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(action)) {
            if (LogUtil.isDebug()) {
                LogUtil.info("AccountLoginStateReceiver", "Broatcast action is null or no match.");
            }
            return;
        }
        LogUtil.info("AccountLoginStateReceiver", "AccountLoginStateReceiver onReceive ACTION_REMOVE_ACCOUNT");
        String removeUserId = intent.getStringExtra("userId");
        String backupLoginName = AccountHelper.getInstance().getUserId();
        // Clearing happens only when the removed id equals the held id and AccountLoginHelper
        // reports no login. A null extra or a different id only logs, and a still-active login
        // does nothing.
        if (removeUserId == null || !removeUserId.equals(backupLoginName)) {
            if (LogUtil.isDebug()) {
                LogUtil.info("AccountLoginStateReceiver", "Remove name is not equal to backup login name.");
            }
        } else if (!AccountLoginHelper.isLoggedIn(context)) {
            if (LogUtil.isDebug()) {
                LogUtil.info("AccountLoginStateReceiver", "Account remove.");
            }
            AccountHelper.getInstance().clearAccount();
            AccountLoginHelper.AccountLogoutHelper.logout(context,
                    AccountLoginHelper.AccountLogoutHelper.LoginType.Normal);
        }
    }
}
