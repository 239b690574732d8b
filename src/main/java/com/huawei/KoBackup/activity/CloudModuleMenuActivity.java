/*
 * Builds the cloud-restore module menu. getListener wraps a new ModuleModel in a CloudModuleModel,
 * and onBindReady gives that listener a RestoreHelper and a ModuleTaskCallback. startRestoreTask
 * sends a BackupRequest with the account's user id and site id, then shows a wait dialog backed by
 * a 60-second Timer task, and only then sets moduleQueryStarted. ModuleTaskCallback turns the
 * listener's events into UI actions: most events rebuild module names and show a dialog, and
 * onRequestFinished opens CloudExecuteActivity only once the query has started. Dialog id 400
 * finishes the whole app when its positive button is pressed.
 */
package com.huawei.KoBackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.huawei.KoBackup.R;
import com.huawei.KoBackup.base.activity.ModuleMenuActivity;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.cloud.BackupCallback;
import com.huawei.KoBackup.cloud.BackupRequest;
import com.huawei.KoBackup.cloud.CloudModuleModel;
import com.huawei.KoBackup.base.model.BackupModel;
import com.huawei.KoBackup.base.model.ModuleModel;
import com.huawei.KoBackup.base.model.RestoreHelper;
import com.huawei.KoBackup.cloudservice.account.AccountManager;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.app.ActivityTracker;
import com.huawei.log.Logger;
import com.huawei.cp3.widget.ThemeUtil;

import java.util.Timer;

public class CloudModuleMenuActivity extends ModuleMenuActivity {
    /**
     * Becomes true only after the module request has gone out; onRequestFinished checks it, so a
     * finish event that arrives before startRestoreTask has run does not open the execute screen.
     */
    private boolean moduleQueryStarted = false;

    @Override
    protected String getTitleText() {
        // The cloud service name string is formatted into the restore button's text to make the
        // title.
        return getString(R.string.mediaQ_restore_btn_new, getString(R.string.hw_dbank));
    }

    @Override
    protected BackupModel getListener() {
        // create module listener service
        ModuleModel moduleModel = new ModuleModel();
        // Kept in the inherited listener field so that onBindReady can attach the helper and the
        // callback to this same object.
        listener = new CloudModuleModel(moduleModel);
        return listener;
    }

    @Override
    protected void onBindReady() {
        restoreHelper = new RestoreHelper(getSaveType(), fileName, null, null);

        taskCallback = new ModuleTaskCallback();
        // If getListener has not run before binding, the helper and callback are built but never
        // attached.
        if (listener != null) {
            listener.setRestoreHelper(restoreHelper);
            listener.setCallback(taskCallback);
        } 
    }

    @Override
    protected void startRestoreTask() {
        // The int site id becomes the request's second argument as a String inside
        // updateGroupSelection.
        updateGroupSelection(AccountManager.getInstance().getSiteId());
        Logger.logEvent(10);
    }

    @Override
    protected void startRestoreActivity(int result) {

        // Values are handed over in two ways: file, save type, action and module lists go through
        // the intent, while the return result and storage path go through the SettingsManager
        // singleton.
        onHide();
        Intent intent = new Intent();
        intent.setClass(this, CloudExecuteActivity.class);
        intent.putExtra("fileName", fileName);
        intent.putExtra("saveType", getSaveType());
        intent.putExtra("action", 2);
        intent.putStringArrayListExtra("modules", selectedModules);
        intent.putStringArrayListExtra("logicNames", logicNames);
        SettingsManager.getInstance().setReturnResult(returnResult);
        SettingsManager.getInstance().setStoragePath(storagePath);
        // The result is set before finish() so that whoever started this activity gets it;
        // onRequestFinished passes 32.
        setResult(result);
        startActivity(intent);
        finish();

    }

    /**
     * 功能简述: 显示异常dialog，关于备份异常的dialog
     */
    protected void showExceptionDialog(Bundle info) {
        ActivityTracker.onException(this);
        // Bundle.getString returns null when the key is absent, and the dialog then shows no
        // message.
        String errMessage = info.getString("key_exception_reason");
        // Id 400 ties this dialog to onDialogClick, where the positive button ends the app.
        DialogHelper.showAlertDialog(this, getStringRes(R.string.dialog_title), errMessage, this, 400, 1,
            false, false);
    }

    /**
     * 功能简述: 更新数据类型信息
     */
    private void updateGroupSelection(int single) 
    {
        BackupRequest backup = new BackupRequest();
        backup.setService(remoteService);
        // The request runs on the inherited remoteService and is sent before the wait dialog
        // appears.
        backup.request(AccountManager.getInstance().getUserId(), String.valueOf(single));
        loadRestoreModules();
        moduleQueryStarted = true;
        
    }

    private void loadRestoreModules() {

        // show a wait dialog that is closed after a timeout
        Timer timer = new Timer();
        // Each call replaces the inherited progressDialog field with a new dialog.
        progressDialog = ThemeUtil.createProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.FileManager_wait));
        progressDialog.setCanceledOnTouchOutside(false);
        // The dismiss listener gets the same Timer that later schedules the timeout task.
        WaitDialogDismissListener dismissListener = new WaitDialogDismissListener(this, timer);
        progressDialog.setOnDismissListener(dismissListener);
        progressDialog.setOnKeyListener(new WaitDialogKeyListener(this));

        // show() can throw when the window cannot be added. The exception is only logged, so the
        // timeout task below is still scheduled.
        try {
            progressDialog.show();
        } catch (Exception e) {
            Logger.debug("CloudModuleMenuActivity", " showWaitDlg BadTokenException: Unable to add window");
        }

        // After 60000 ms (60 s) the timeout task runs on the Timer's own thread, not on the UI
        // thread.
        timer.schedule(new WaitDialogTimeoutTask(this), 60000L);

    }

    @Override
    public void onDialogClick(int dialogId, View v, int which) {
        switch (dialogId) {
            case 400:
                // -1 is DialogInterface.BUTTON_POSITIVE. Any other button leaves the dialog's
                // effect to its dismissal alone.
                if (-1 == which)
                    ActivityTracker.finishApp(this);
                break;
            default:
                super.onDialogClick(dialogId, v, which);
                break;
        }
    }

    private class ModuleTaskCallback extends BackupCallback {
        @Override
        public void onEmptyMessage(Message msg) {
        }

        @Override
        public void onAccountQueryOk() {
            initModuleNames();
            showServiceErrorDialog();
        }

        @Override
        public void onAccountQueryFailed() {
            initModuleNames();
            showServiceTimeoutDialog();
        }

        @Override
        public void onModuleStateChanged() {
            initModuleNames();
            showInitialFailDialog();
        }

        @Override
        public void onModuleListReady() {
            // A ready module list only triggers the inherited cacheContactModules; no dialog is
            // shown.
            cacheContactModules();
        }

        @Override
        public void onModuleFetchFailed() {
            Logger.error("CloudModuleMenuActivity", " onGetModuleFail");
            // A fetch failure increments the inherited reference count, and onModuleRefresh
            // decrements it.
            incrementRef();
        }

        @Override
        public void onModuleRefresh() {
            decrementRef();
        }

        @Override
        public void onModuleMessage(Message m) {
            forwardTaskMessage(m);
        }
        
        @Override
		public void onIllegalUserState() {
        	initModuleNames();
        	DialogHelper.showAlertDialog(CloudModuleMenuActivity.this, getStringRes(R.string.dialog_title), 
    				getStringRes(R.string.user_state_is_illegal), 
    				CloudModuleMenuActivity.this, 400, 1, false, false);
		}

        @Override
        public void onModuleDataReady(Message msg) {
            initModuleNames();
            showNetErrorRetryDialog();
        }

        @Override
        public void onDataError(Message msg) {
            initModuleNames();
            showExceptionDialog(msg.getData());
        }

        /**
         * onDataError, onDataLoaded and onDataUpdated behave the same way: each shows the
         * exception dialog, which reads the reason from the message's data bundle.
         */
        @Override
        public void onDataLoaded(Message msg) {
            initModuleNames();
            showExceptionDialog(msg.getData());
        }

        @Override
        public void onDataUpdated(Message msg) {
            initModuleNames();
            showExceptionDialog(msg.getData());
        }

        @Override
        public void onRequestFinished() {
            initModuleNames();
            // Without this check, a request that finishes before the module query was sent would
            // close this menu and start the execute screen.
            if (moduleQueryStarted) {
                startRestoreActivity(32);
            }

        }

        @Override
        public void onModulesReady() {
            scheduleProgressHide();
        }
    };
}
