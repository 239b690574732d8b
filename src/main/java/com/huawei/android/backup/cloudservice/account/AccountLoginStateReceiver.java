/*
 * Logs the backup app out when an account-removal broadcast arrives. The broadcast is acted on
 * only when it carries the removal action, its userId equals the user ID stored in AccountInfo,
 * and CloudAccountManager reports no logged-in account. In that case local account data is cleared
 * and an exit broadcast with reason Normal is sent.
 */
package com.huawei.android.backup.cloudservice.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.BackupLog;

/*********************************************************************************************************************
 * 云空间Id账号更新广播接收器
 *********************************************************************************************************************/
public class AccountLoginStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            if (BackupLog.isInfoEnabled()) {
                BackupLog.i("AccountLoginStateReceiver", "Broatcast context or intent is null.");
            }

            return;
        }
        String intentAction = intent.getAction();
        // Checking the action for null first avoids calling equals on null; any other action is
        // ignored.
        if (intentAction == null || !"com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(intentAction)) {
            if (BackupLog.isInfoEnabled()) {
                BackupLog.i("AccountLoginStateReceiver", "Broatcast action is null or no match.");
            }
            return;
        }
        String removedUserId = intent.getStringExtra("userId");
        String backupUserId = AccountInfo.getInstance().getUserId();
        // A null extra never matches, and a removal for a different user leaves this login in
        // place.
        if (removedUserId == null || !removedUserId.equals(backupUserId)) {
            if (BackupLog.isInfoEnabled()) {
                BackupLog.i("AccountLoginStateReceiver", "Remove name is not equal to backup login name.");
            }
            return;
        }
        CloudAccountManager cloudAccountManager = new CloudAccountManager(context);
        if (cloudAccountManager.hasLoginAccount()) {
            return;
        }
        if (BackupLog.isInfoEnabled()) {
            BackupLog.i("AccountLoginStateReceiver", "Account remove.");
        }
        AccountInfo.getInstance().logout();
        CloudAccountManager.ExitBroadcaster.sendExitBroadcast(context, CloudAccountManager.ExitBroadcaster.ExitReason.Normal);
    }
}
