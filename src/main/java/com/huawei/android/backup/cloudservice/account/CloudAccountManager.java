package com.huawei.android.backup.cloudservice.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.log.BackupLog;

import com.huawei.android.backup.cloudservice.callback.AbstractLoginCallback;
import com.huawei.android.backup.cloudservice.callback.SdkLoginHandler;
import com.huawei.cloudservice.CloudAccount;

/**
 * Signs the cloud account in through the sign-in SDK, keeps it in AccountInfo and tells the
 * listener how the sign-in ended.
 */
public class CloudAccountManager extends AbstractLoginCallback {
    private static final String TAG = "CloudAccountManager";

    private final Context context;

    private AccountLoginService.LoginListener listener;

    public CloudAccountManager(Context context) {
        this.context = context;
    }

    public void setListener(AccountLoginService.LoginListener listener) {
        this.listener = listener;
    }

    public boolean hasLoginAccount() {
        return CloudAccount.hasLoginAccount(context);
    }

    /**
     * Asks the SDK for the signed-in account and its token.
     *
     * @param activity the screen that asks
     * @param actionType the action the sign-in is for
     */
    public void requestAuthToken(Activity activity, int actionType) {
        BackupLog.logInfo(TAG, "requestAuthToken for action ", actionType);
        CloudAccount.login(activity, new SdkLoginHandler(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    listener.onLoginCancelled();
                }
            }
        }));
    }

    @Override
    public void onAccountReady(CloudAccount account) {
        Bundle props = account.getAccountInfo();
        AccountInfo.getInstance().save(props);
        if (listener != null) {
            listener.onLoginSuccess(props);
        }
    }

    /**
     * Tells the app's screens that the cloud account has left.
     */
    public static final class ExitBroadcaster {
        /**
         * Broadcast when the account leaves; the extra "exit_reason" holds the reason's name.
         */
        public static final String ACTION_EXIT = "com.huawei.KoBackup.broadcast.action.account_exit";

        /**
         * Why the account left.
         */
        public enum ExitReason {
            Normal
        }

        private ExitBroadcaster() {
        }

        public static void sendExitBroadcast(Context context, ExitReason reason) {
            Intent intent = new Intent(ACTION_EXIT);
            intent.setPackage(context.getPackageName());
            intent.putExtra("exit_reason", reason.name());
            context.sendBroadcast(intent);
        }
    }
}
