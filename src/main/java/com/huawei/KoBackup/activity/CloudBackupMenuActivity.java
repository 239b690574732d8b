/*
 * Handles module selection for a backup to cloud storage. onBindReady registers a BackupSelection
 * and a MenuCallback on the controller from getListener, and the callback steers the flow. The
 * first volume report stores the free space and marks data loaded; a later report checks the 10 MB
 * minimum, then sends a request with a wait dialog. Task completion triggers an online check of
 * the backup name, and onVerifyNameFailed hands the chosen modules to the encrypt or execute
 * screen. Most failures cache the contact module list and show a dialog whose tag onDialogResult
 * routes.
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
import com.huawei.KoBackup.backup.MenuBackupController;
import com.huawei.KoBackup.base.activity.BackupMenuActivity;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.model.BackupModel;
import com.huawei.KoBackup.base.model.BackupSelection;
import com.huawei.KoBackup.base.model.CloudBackupSource;
import com.huawei.KoBackup.cloudservice.account.AccountManager;
import com.huawei.logging.Logger;
import com.huawei.cp3.widget.ThemeUtil;

import java.util.ArrayList;
import java.util.Timer;

public class CloudBackupMenuActivity extends BackupMenuActivity {
    /**
     * Inserts the cloud storage name into the new-backup title format.
     */
    @Override
    protected String getTitleText() {
        return getString(R.string.mediaQ_backup_btn_new, new Object[]{getString(R.string.hw_dbank)});
    }

    /**
     * Each call builds a new controller over a cloud backup source and keeps it in the listener
     * field that onBindReady and the launch steps use.
     */
    @Override
    protected BackupModel getListener() {
        this.listener = new MenuBackupController(new CloudBackupSource());
        return this.listener;
    }

    /**
     * Both handlers are registered only if getListener has already set listener; otherwise no
     * controller events reach this screen.
     */
    @Override
    protected void onBindReady() {
        this.backupModel = new BackupSelection(getSaveType(), null, null);
        this.serviceCallback = new MenuCallback();
        if (this.listener != null) {
            this.listener.addHandler(this.backupModel);
            this.listener.addHandler(this.serviceCallback);
        }
    }

    /**
     * incrementRef gates the start. With enough space, the selection model prepares the backup
     * using option 0 from settings; otherwise a no-space dialog with tag 40 goes to the base
     * class's dialog handling.
     */
    @Override
    protected void startBackup() {
        if (incrementRef()) {
            if (this.spaceSufficient) {
                this.backupModel.prepareBackup(SettingsManager.getInstance().getBackupOption(0));
            } else {
                DialogHelper.showDialog(this, getStringRes(R.string.dialog_title), getString(R.string.noEnoughSpace_reSelect), this, 40, 1, false, false);
            }
        }
    }

    /**
     * mobileEnabled picks the target: true leads to the encrypt screen, false goes straight to the
     * execute screen. The controller is deactivated first.
     */
    @Override
    protected void launchBackupActivity(boolean mobileEnabled) {
        this.listener.setActive(false);
        Intent intent = new Intent();
        if (mobileEnabled) {
            intent.setClass(this, CloudBackupEncryptActivity.class);
        } else {
            intent.setClass(this, CloudExecuteActivity.class);
        }
        // collectSelection returns a two-item list: index 0 holds the logic names and index 1 the
        // module names.
        ArrayList list = this.backupModel.collectSelection(intent);
        intent.putExtra("action", 1);
        intent.putExtra("fileName", ResourceUtil.formatFileName(this.fileName));
        intent.putStringArrayListExtra("logicNames", (ArrayList) list.get(0));
        intent.putStringArrayListExtra("modules", (ArrayList) list.get(1));
        String saveType = getSaveType();
        // For the encrypt screen, a save type ending in "/backupFiles" is replaced by the parent
        // path of the storage root, and any other save type passes as is. This screen then stays
        // open, awaiting a result with request code 0. The execute path instead starts that screen
        // and finishes this one.
        if (mobileEnabled) {
            String parentPath;
            if (saveType.endsWith("/backupFiles")) {
                parentPath = SettingsManager.getInstance().getParentPath(SettingsManager.getInstance().getStorageRoot());
            } else {
                parentPath = saveType;
            }
            intent.putExtra("saveType", parentPath);
            startActivityForResult(intent, 0);
            return;
        }
        intent.putExtra("saveType", saveType);
        startActivity(intent);
        finish();
    }

    @Override
    protected String getStorageName() {
        return getString(R.string.hw_dbank);
    }

    /**
     * Follows the same wait-dialog pattern as the encrypt screen: the dialog is not cancellable,
     * show failures are only logged, and a 60-second timeout task is scheduled whether or not the
     * dialog showed.
     */
    private void updateSelectedCount() {
        Timer timeoutTimer = new Timer();
        this.progressDialog = ThemeUtil.createProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(R.string.FileManager_wait));
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnDismissListener(new MenuWaitDismissListener(this, timeoutTimer));
        this.progressDialog.setOnKeyListener(new MenuWaitKeyListener(this));
        try {
            this.progressDialog.show();
        } catch (Exception e) {
            Logger.info("CloudBackupMenuActivity", " showWaitDlg BadTokenException: Unable to add window");
        }
        // wait timeout of one minute
        timeoutTimer.schedule(new MenuWaitTimeoutTask(this), 60000);
    }

    /**
     * Deactivates the controller and opens the cloud file list with the delete flag set and the
     * current save type, leaving this screen running.
     */
    private void abortOrExit() {
        this.listener.setActive(false);
        Intent intent = new Intent(this, CloudFileListActivity.class);
        intent.putExtra("key_delete_flag", true);
        intent.putExtra("saveType", getSaveType());
        startActivity(intent);
    }

    /**
     * Sends the account id and type to the service, then blocks the screen with the wait dialog.
     */
    private void getGroupSelectedSize(int backuptype) {
        BackupRequest cmdutil = new BackupRequest();
        cmdutil.setService(this.remoteService);
        cmdutil.sendRequest(AccountManager.getInstance().getAccountId(), String.valueOf(backuptype));
        updateSelectedCount();
    }

    protected void showExceptionDialog(Bundle bundle) {
        ActivityTracker.prepareErrorDialog(this);
        String reason = bundle.getString("key_exception_reason");
        DialogHelper.showDialog(this, getStringRes(R.string.dialog_title), reason, this, 400, 1, false, false);
    }

    /**
     * If the remote call throws, the contact module list is cached and a service error dialog is
     * shown instead.
     */
    private void verifyNameOnline(boolean isEncrypt) {
        try {
            this.remoteService.doVerifyNameEncrypt(this.fileName, isEncrypt);
        } catch (Exception e) {
            Logger.error("CloudBackupMenuActivity", "verifyNameOnline Exception");
            cacheContactModules();
            showServiceErrorDialog();
        }
    }

    /**
     * Closes every open dialog first so only the verify-name error remains; its tag 14 is handled
     * by the base class.
     */
    private void updateSizeFromMessage(Message msg) {
        DialogHelper.dismissDialogs(this);
        DialogHelper.showDialog(this, getStringRes(R.string.dialog_title), getStringRes(R.string.verify_backname_error), this, 14, 1, false, false);
    }

    @Override
    public void onDialogResult(int tag, View view, int which) {
        // -1 is the positive button. Tag 11 continues without encryption, tag 15 opens the file
        // list for deletion, and tag 400 confirms the error; other buttons do nothing.
        switch (tag) {
            case 11:
                if (-1 == which) {
                    launchBackupActivity(false);
                    return;
                }
                return;
            case 15:
                if (-1 == which) {
                    abortOrExit();
                    return;
                }
                return;
            case 400:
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

    private class MenuCallback extends BackupCallback {
        @Override
        public void onTaskCancelled() {
            CloudBackupMenuActivity.this.cacheMessageModules();
        }

        @Override
        public void onTaskSucceeded() {
            CloudBackupMenuActivity.this.cacheContactModules();
            CloudBackupMenuActivity.this.showServiceErrorDialog();
        }

        @Override
        public void onTaskPaused() {
            CloudBackupMenuActivity.this.cacheContactModules();
            CloudBackupMenuActivity.this.showServiceTimeoutDialog();
        }

        @Override
        public void onTaskResumed() {
            CloudBackupMenuActivity.this.cacheContactModules();
            CloudBackupMenuActivity.this.showInitialFailDialog();
        }

        @Override
        public void onRefreshRequested() {
            CloudBackupMenuActivity.this.cacheMediaModules();
        }

        @Override
        public void onModuleListFailed() {
            CloudBackupMenuActivity.this.showConfirmDialog(CloudBackupMenuActivity.this.getResources().getString(R.string.dialog_title), CloudBackupMenuActivity.this.getResources().getString(R.string.get_modulelist_fail));
        }

        /**
         * Until dataLoaded is set, a report only stores the free space, sets dataLoaded and caches
         * media modules. Later reports are checked against the minimum and are not stored.
         */
        @Override
        public void onVolumeChecked(Message msg) {
            Bundle bundle = msg.getData();
            if (CloudBackupMenuActivity.this.dataLoaded) {
                long availableVolume = bundle.getLong("AvailableVolume");
                // at least 10 MB of free cloud space is needed
                if (availableVolume < 10485760) {
                    // For example, 5,000,000 bytes is below 10,485,760, so the low-storage dialog
                    // with tag -1 appears and no request is sent. 20,000,000 bytes would send the
                    // request instead.
                    DialogHelper.showDialog(CloudBackupMenuActivity.this, CloudBackupMenuActivity.this.getStringRes(R.string.dialog_title), CloudBackupMenuActivity.this.getString(R.string.exe_backup_storage_low, new Object[]{CloudBackupMenuActivity.thresholdSizeText}), CloudBackupMenuActivity.this, -1, 1, false, false);
                    return;
                } else {
                    CloudBackupMenuActivity.this.getGroupSelectedSize(AccountManager.getInstance().getAccountType());
                    return;
                }
            }
            CloudBackupMenuActivity.this.availableVolume = bundle.getLong("AvailableVolume");
            CloudBackupMenuActivity.this.dataLoaded = true;
            CloudBackupMenuActivity.this.cacheMediaModules();
        }

        @Override
        public void onUserStateIllegal() {
            CloudBackupMenuActivity.this.cacheContactModules();
            DialogHelper.showDialog(CloudBackupMenuActivity.this, CloudBackupMenuActivity.this.getStringRes(R.string.dialog_title), CloudBackupMenuActivity.this.getStringRes(R.string.user_state_is_illegal), CloudBackupMenuActivity.this, 400, 1, false, false);
        }

        @Override
        public void onIllegalState(Message msg) {
            CloudBackupMenuActivity.this.cacheContactModules();
            CloudBackupMenuActivity.this.showNetErrorRetryDialog();
        }

        @Override
        public void onLoginTimeOut(Message msg) {
            Logger.info("CloudBackupMenuActivity", " onLoginTimeOut ");
            CloudBackupMenuActivity.this.cacheContactModules();
            CloudBackupMenuActivity.this.showExceptionDialog(msg.getData());
        }

        @Override
        public void onTaskFailed(Message msg) {
            CloudBackupMenuActivity.this.cacheContactModules();
            CloudBackupMenuActivity.this.showExceptionDialog(msg.getData());
        }

        /**
         * Task completion starts the online backup-name check using the current encryption choice.
         */
        @Override
        public void onTaskCompleted() {
            CloudBackupMenuActivity.this.verifyNameOnline(CloudBackupMenuActivity.this.encryptEnabled);
        }

        @Override
        public void onTaskMessage(Message msg) {
            CloudBackupMenuActivity.this.cacheContactModules();
            CloudBackupMenuActivity.this.showExceptionDialog(msg.getData());
        }

        /**
         * Reaching this handler launches the next screen with the chosen modules, encrypted or not
         * according to encryptEnabled.
         */
        @Override
        public void onVerifyNameFailed() {
            CloudBackupMenuActivity.this.cacheContactModules();
            CloudBackupMenuActivity.this.launchBackupActivity(CloudBackupMenuActivity.this.encryptEnabled);
        }

        @Override
        public void onVerifyNameError(Message msg) {
            CloudBackupMenuActivity.this.cacheContactModules();
            CloudBackupMenuActivity.this.updateSizeFromMessage(msg);
        }
    }
}
