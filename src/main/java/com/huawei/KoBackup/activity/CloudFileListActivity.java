/*
 * Shows the list of cloud backup records on top of FileListActivity. getListener builds a
 * FileListController over a BackupService, and onBindReady attaches a FileListView and a
 * ListServiceListener that routes service events into the base-class handlers. Most of those
 * events close the delete progress dialog before acting. Opening a record starts either the
 * decrypt screen or the module menu, depending on whether the record is encrypted. A positive
 * answer to dialog 101 requests the record list for the logged-in account.
 */
package com.huawei.KoBackup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.huawei.KoBackup.R;
import com.huawei.KoBackup.app.ActivityTracker;
import com.huawei.KoBackup.base.activity.FileListActivity;
import com.huawei.KoBackup.base.data.BackupFileInfo;
import com.huawei.KoBackup.base.logic.BackupModel;
import com.huawei.KoBackup.base.logic.BackupService;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.cloud.BackupCallback;
import com.huawei.KoBackup.cloud.BackupRequest;
import com.huawei.KoBackup.cloud.FileListController;
import com.huawei.KoBackup.cloud.FileListView;
import com.huawei.KoBackup.cloudservice.account.AccountManager;
import com.huawei.log.Logger;

public class CloudFileListActivity extends FileListActivity {
    @Override
    protected String getTitleText() {
        return getString(R.string.backup_record_list_title,
                getString(R.string.hw_dbank));
    }

    @Override
    protected BackupModel getListener() {
        BackupService cloudService = new BackupService();
        // The controller is stored in the inherited listener field, so onBindReady can attach the
        // operator and callback to it.
        listener = new FileListController(cloudService);

        return listener;
    }

    @Override
    protected void onBindReady() {
        fileOperator = new FileListView();
        serviceListener = new ListServiceListener();

        // Nothing is wired if getListener has not set a listener yet.
        if (listener != null) {
            listener.setOperator(fileOperator);
            listener.setCallback(serviceListener);
        }
    }

    @Override
    protected void clearCallback() {
        // Replaces the inherited callback with a new DialogManager bound to this activity.
        callback = new DialogManager(this);
    }

    @Override
    protected void sendDeleteBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.huawei.KoBackup.broadcast.action.delete_file");
        // saveType 3 is the same value CloudExecuteActivity sends with its backup-complete
        // broadcast.
        intent.putExtra("saveType", 3);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    @Override
    protected void openRecord(BackupFileInfo item) {
        // A null item is ignored, and onHide is not called for it.
        if (item == null) {

            return;
        }

        onHide();

        boolean encrypt = item.isEncrypted();
        Intent intent = new Intent();
        // For an encrypted record, the decrypt data, key and hint are put in the SettingsManager
        // singleton rather than in the intent, which carries only saveType, fileName and
        // softVersion. A plain record goes to the module menu with saveType and fileName.
        if (encrypt) {
            intent.setClass(this, CloudBackupDecryptActivity.class);
            intent.putExtra("saveType", item.getSaveType())
                    .putExtra("fileName",
                            item.getFileName())
                    .putExtra("softVersion", item.getSoftVersion());
            SettingsManager.getInstance()
                    .setDecryptInfo(item.getDecryptData());
            SettingsManager.getInstance()
                    .setDecryptKey(item.getDecryptKey());
            SettingsManager.getInstance()
                    .setDecryptHint(item.getDecryptHint());
        } else {
            intent.setClass(this, CloudModuleMenuActivity.class);
            intent.putExtra("saveType", item.getSaveType())
                    .putExtra("fileName", item.getFileName());
        }

        startActivityForResult(intent, 0);
    }

    /**
     * Registers the activity with ActivityTracker and shows the reason from the bundle in dialog
     * 400. A positive answer to that dialog calls exitAll. A null bundle throws here.
     */
    protected void showExceptionDialog(Bundle data) {
        ActivityTracker.track(this);

        String errorInfo = data.getString("key_exception_reason");
        DialogHelper.showAlertDialog(this,
                getResString(R.string.dialog_title), errorInfo, this, 400,
                1, false, false);
    }

    /**
     * Sends the user id and the flow id, as a decimal string, through the inherited remoteService.
     */
    private void selectRecord(int flowId) {

        BackupRequest request = new BackupRequest();
        request.setRemoteService(remoteService);
        request.send(AccountManager.getInstance()
                .getUserId(), String.valueOf(flowId));
    }

    private void loadRecords() {
        // When no user is logged in, nothing is sent and no wait dialog is shown.
        if (AccountManager.getInstance()
                .isLoggedIn()) {
            selectRecord(AccountManager.getInstance()
                    .getFlowId());
            showDeleteProgress(getResources().getString(R.string.FileManager_wait));
        }
    }

    private class ListServiceListener extends BackupCallback {

        @Override
        public void onSessionReady() {
            CloudFileListActivity.this.onServiceReady();
        }

        @Override
        public void onSessionLost() {
            CloudFileListActivity.this.handleSessionLost();
        }

        @Override
        public void onListMessage(Message msg) {
            CloudFileListActivity.this.handleMessage(msg);
        }

        @Override
        public void onSessionEnd() {
            CloudFileListActivity.this.onDeleteDone();
        }

        /**
         * Transfer messages are ignored on this screen.
         */
        @Override
        public void onTransferMessage(Message msg) {

        }

        @Override
        public void onSessionUpdate() {
            CloudFileListActivity.this.onAbortDone();
        }

        @Override
        public void onLoginAgain(Message msg) {
            Logger.i("FileListActivity", "onLoginAgain");
            CloudFileListActivity.this.dismissDeleteProgress();
            CloudFileListActivity.this.showExceptionDialog(msg.getData());
        }

        @Override
        public void onServiceDisconnected() {
            Logger.i("FileListActivity", "onServiceDisConnet");
            CloudFileListActivity.this.dismissDeleteProgress();
            CloudFileListActivity.this.handleServiceDisconnected();
        }

        @Override
        public void onServiceTimeout() {
            Logger.i("FileListActivity", "onServiceTimeOut");
            CloudFileListActivity.this.dismissDeleteProgress();
            CloudFileListActivity.this.handleServiceTimeout();
        }

        @Override
        public void onServiceInitFailed() {
            Logger.i("FileListActivity", "onServiceInitFail");
            CloudFileListActivity.this.dismissDeleteProgress();
            CloudFileListActivity.this.handleServiceInitFailed();
        }

        @Override
        public void onEmailNotExist() {
            Logger.i("FileListActivity", "onEmailNotExist");
            CloudFileListActivity.this.dismissDeleteProgress();
            DialogHelper.showAlertDialog(CloudFileListActivity.this,
                    CloudFileListActivity.this.getResString(R.string.dialog_title),
                    CloudFileListActivity.this.getResString(R.string.user_state_is_illegal),
                    CloudFileListActivity.this,
                    400,
                    1,
                    false, false);
        }

        @Override
        public void onRequestNetFailed(Message msg) {
            Logger.i("FileListActivity", "onReqNetFail");
            CloudFileListActivity.this.dismissDeleteProgress();
            CloudFileListActivity.this.handleRequestNetFailed();
        }

        @Override
        public void onLoginTimeout(Message msg) {
            Logger.i("FileListActivity", "onLoginTimeOut");
            CloudFileListActivity.this.dismissDeleteProgress();
            CloudFileListActivity.this.showExceptionDialog(msg.getData());
        }

        @Override
        public void onLoginSuccess() {
            Logger.i("FileListActivity", " onLoginSuc ");
            CloudFileListActivity.this.dismissDeleteProgress();
            CloudFileListActivity.this.deleteSelectedFiles();
        }

        @Override
        public void onLoginFailed(Message msg) {
            Logger.i("FileListActivity", " onLoginFail ");
            CloudFileListActivity.this.dismissDeleteProgress();
            CloudFileListActivity.this.showExceptionDialog(msg.getData());
        }

        @Override
        public void onRefresh() {
            // Reloads the list through the FileListView created in onBindReady.
            CloudFileListActivity.this.fileOperator.refresh();
        }
    }

    @Override
    public void onDialogResult(int dialogID, View v, int id) {
        switch (dialogID) {
            case 101:
                // Any answer other than the positive button just dismisses the dialog.
                if (DialogInterface.BUTTON_POSITIVE == id) {
                    loadRecords();
                } else {
                    DialogHelper.dismissDialog(this);
                }
                break;
            case 400:
                if (DialogInterface.BUTTON_POSITIVE == id) {
                    ActivityTracker.exitAll(this);
                }
                break;
            default:
                super.onDialogResult(dialogID, v, id);
                break;
        }
    }
}
