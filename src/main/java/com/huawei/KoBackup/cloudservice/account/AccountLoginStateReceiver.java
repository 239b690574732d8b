/*
 * Handles the broadcast sent when an account is removed, and logs the backup app out only if the
 * removed account is the one it is using. If the "userId" extra equals the user id held by
 * AccountManager and AccountChecker reports no pending data, it clears the stored account and then
 * runs a normal LogoutHelper logout. A null context, a null intent or any other action only writes
 * a debug log and returns.
 */
package com.huawei.KoBackup.cloudservice.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.KoBackup.cloudservice.account.AccountChecker.LogoutHelper;
import com.huawei.KoBackup.cloudservice.account.AccountChecker.LogoutHelper.LogoutType;
import com.huawei.log.Logger;

public class AccountLoginStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            if (Logger.isDebug()) {
                Logger.debug("AccountLoginStateReceiver", "Broatcast context or intent is null.");
            }
            return;
        }
        String action = intent.getAction();
        if (action == null || !"com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(action)) {
            if (Logger.isDebug()) {
                Logger.debug("AccountLoginStateReceiver", "Broatcast action is null or no match.");
            }
            return;
        }
        String intentName = intent.getStringExtra("userId");
        String name = AccountManager.getInstance().getUserId();
        if (intentName == null || !intentName.equals(name)) {
            if (Logger.isDebug()) {
                Logger.debug("AccountLoginStateReceiver", "Remove name is not equal to backup login name.");
            }
        } else if (!new AccountChecker(context).hasPendingData()) {
            // If pending data exists, the removal is ignored and the stored account stays in
            // place.
            if (Logger.isDebug()) {
                Logger.debug("AccountLoginStateReceiver", "Account remove.");
            }
            AccountManager.getInstance().clearAccount();
            LogoutHelper.logout(context, LogoutType.Normal);
        }
    }
}
