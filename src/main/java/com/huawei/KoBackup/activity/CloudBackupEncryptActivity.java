/*
 * Handles the password-entry step of a cloud backup. Saving sends the current account's id and
 * type through the bound remote service, then blocks the screen with a wait dialog that has a
 * one-minute timer. Results come back through an EncryptCallback registered on the controller
 * built in getListener. Each handler first closes the wait dialog, then either shows an error
 * dialog or, on completion, stores the encryption settings and hands off to the execute screen.
 * The listener, callback and dialog are inherited fields shared by these steps.
 */
package com.huawei.KoBackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.huawei.KoBackup.R;
import com.huawei.KoBackup.tracker.ActivityTracker;
import com.huawei.KoBackup.backup.BackupCallback;
import com.huawei.KoBackup.backup.BackupRequest;
import com.huawei.KoBackup.backup.EncryptBackupController;
import com.huawei.KoBackup.base.activity.BackupEncryptActivity;
import com.huawei.KoBackup.base.activity.QuickExecuteActivity;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.model.BackupModel;
import com.huawei.KoBackup.base.model.LocalBackupTask;
import com.huawei.KoBackup.cloudservice.account.AccountManager;
import com.huawei.logging.Logger;
import com.huawei.cp3.widget.ThemeUtil;

import java.util.Timer;

public class CloudBackupEncryptActivity extends BackupEncryptActivity {
    /**
     * Builds a fresh controller on each call and keeps it in the inherited listener field, which
     * onBindReady later reads.
     */
    @Override
    protected BackupModel getListener() {
        this.listener = new EncryptBackupController(new LocalBackupTask());
        return this.listener;
    }

    /**
     * If getListener has not set listener by now, the callback is still created but never
     * registered, so no results reach it.
     */
    @Override
    protected void onBindReady() {
        this.backupHelper = new EncryptCallback();
        if (this.listener != null) {
            this.listener.addHandler(this.backupHelper);
        }
    }

    /**
     * Clones the launching intent so its extras carry over to the next screen. Action 5 selects
     * the quick execute screen; anything else selects the cloud execute screen, including a
     * missing action, which reads as 1.
     */
    @Override
    protected void startExecuteActivity() {
        Intent intent = (Intent) getIntent().clone();
        if (getIntent().getIntExtra("action", 1) == 5) {
            intent.setClass(this, QuickExecuteActivity.class);
        } else {
            intent.setClass(this, CloudExecuteActivity.class);
        }
        // Encrypt mode, prompt and password are written to the settings singleton before the next
        // screen starts.
        SettingsManager.getInstance().setEncryptMode(true);
        SettingsManager.getInstance().setPrompt(this.promptEdit.getText().toString());
        SettingsManager.getInstance().setPassword(this.passwordEdit.getText().toString());
        startActivity(intent);
        // Result code 32 reaches the caller only if it started this screen for a result, as the
        // cloud menu does with request code 0.
        setResult(32);
        finish();
    }

    /**
     * Saving does not start the backup directly; it asks the service first and waits for a
     * callback.
     */
    @Override
    protected void saveOrProceed() {
        updateButtonText(AccountManager.getInstance().getAccountType());
    }

    protected void showExceptionDialog(Bundle bundle) {
        ActivityTracker.prepareErrorDialog(this);
        String reason = bundle.getString("key_exception_reason");
        DialogHelper.showDialog(this, getStringRes(R.string.dialog_title), reason, this, 400, 1, false, false);
    }

    /**
     * The account type is sent as its decimal string alongside the account id, so type 2 becomes
     * "2".
     */
    private void updateButtonText(int backuptype) {
        BackupRequest cmdutil = new BackupRequest();
        cmdutil.setService(this.remoteService);
        cmdutil.sendRequest(AccountManager.getInstance().getAccountId(), String.valueOf(backuptype));
        showWaitDialog();
    }

    private void showWaitDialog() {
        Timer timeoutTimer = new Timer();
        this.dialogHelper = ThemeUtil.createProgressDialog(this);
        this.dialogHelper.setMessage(getResources().getString(R.string.FileManager_wait));
        this.dialogHelper.setCancelable(false);
        this.dialogHelper.setOnDismissListener(new EncryptWaitDismissListener(this, timeoutTimer));
        this.dialogHelper.setOnKeyListener(new EncryptWaitKeyListener(this));
        // show() can throw when the window cannot be added. The failure is only logged, and the
        // timeout task is scheduled either way.
        try {
            this.dialogHelper.show();
        } catch (Exception e) {
            Logger.info("CloudBackupEncryptActivity", " showWaitDlg BadTokenException: Unable to add window");
        }
        // wait timeout of one minute
        timeoutTimer.schedule(new EncryptWaitTimeoutTask(this), 60000);
    }

    /**
     * Skips dismissal when the dialog was never created or the activity is finishing.
     */
    private void dismissWaitDialog() {
        if (this.dialogHelper != null && !isFinishing()) {
            this.dialogHelper.dismiss();
        }
    }

    @Override
    public void onDialogResult(int tag, View view, int which) {
        switch (tag) {
            case 400:
                // -1 is the positive button; any other button on tag 400 triggers nothing further.
                if (-1 == which) {
                    ActivityTracker.handleErrorConfirmed(this);
                    return;
                }
                return;
            default:
                super.onDialogResult(tag, view, which);
                return;
        }
    }

    private class EncryptCallback extends BackupCallback {
        /**
         * Every handler closes the wait dialog before reacting. onTaskCompleted moves on to the
         * execute screen and onTaskCancelled does nothing more, while the rest show an error
         * dialog.
         */
        @Override
        public void onTaskCancelled() {
            CloudBackupEncryptActivity.this.dismissWaitDialog();
        }

        @Override
        public void onTaskSucceeded() {
            CloudBackupEncryptActivity.this.dismissWaitDialog();
            CloudBackupEncryptActivity.this.showServiceErrorDialog();
        }

        @Override
        public void onTaskPaused() {
            CloudBackupEncryptActivity.this.dismissWaitDialog();
            CloudBackupEncryptActivity.this.showServiceTimeoutDialog();
        }

        @Override
        public void onTaskResumed() {
            CloudBackupEncryptActivity.this.dismissWaitDialog();
            CloudBackupEncryptActivity.this.showInitialFailDialog();
        }

        @Override
        public void onUserStateIllegal() {
            CloudBackupEncryptActivity.this.dismissWaitDialog();
            DialogHelper.showDialog(CloudBackupEncryptActivity.this, CloudBackupEncryptActivity.this.getStringRes(R.string.dialog_title), CloudBackupEncryptActivity.this.getStringRes(R.string.user_state_is_illegal), CloudBackupEncryptActivity.this, 400, 1, false, false);
        }

        @Override
        public void onIllegalState(Message msg) {
            CloudBackupEncryptActivity.this.dismissWaitDialog();
            DialogHelper.showDialog(CloudBackupEncryptActivity.this, CloudBackupEncryptActivity.this.getStringRes(R.string.dialog_title), CloudBackupEncryptActivity.this.getStringRes(R.string.user_state_is_illegal), CloudBackupEncryptActivity.this, 400, 1, false, false);
        }

        @Override
        public void onLoginTimeOut(Message msg) {
            CloudBackupEncryptActivity.this.dismissWaitDialog();
            CloudBackupEncryptActivity.this.showExceptionDialog(msg.getData());
        }

        @Override
        public void onTaskFailed(Message msg) {
            CloudBackupEncryptActivity.this.dismissWaitDialog();
            CloudBackupEncryptActivity.this.showExceptionDialog(msg.getData());
        }

        @Override
        public void onTaskCompleted() {
            CloudBackupEncryptActivity.this.dismissWaitDialog();
            CloudBackupEncryptActivity.this.startExecuteActivity();
        }

        @Override
        public void onTaskMessage(Message msg) {
            CloudBackupEncryptActivity.this.dismissWaitDialog();
            CloudBackupEncryptActivity.this.showExceptionDialog(msg.getData());
        }
    }
}
