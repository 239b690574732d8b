/*
 * Runs the cloud backup or restore progress screen on top of ExecuteActivity. getListener builds a
 * BackupController, and onBindReady gives it a ModuleOperation and a ServiceListener that forwards
 * service events back to this activity. shouldInterceptMessage handles message codes 44 to 53 by
 * updating the status text, the progress bar and the dialogs. A failed upload or download request
 * wraps the remote IRemoteClientCallback in a DialogCallback, which reports the user's answer to
 * the remote side and then passes it to onDialogResult. retryConfirmed and the current network
 * state together decide whether a retry dialog or a network-disconnected dialog is shown.
 */
package com.huawei.KoBackup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.huawei.KoBackup.R;
import com.huawei.KoBackup.app.ActivityTracker;
import com.huawei.KoBackup.base.activity.ExecuteActivity;
import com.huawei.KoBackup.base.data.ModuleState;
import com.huawei.KoBackup.base.logic.BackupModel;
import com.huawei.KoBackup.base.logic.BackupSettings;
import com.huawei.KoBackup.base.logic.ModuleOperation;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.cloud.BackupCallback;
import com.huawei.KoBackup.cloud.BackupController;
import com.huawei.KoBackup.service.utils.BackupConstant;
import com.huawei.android.net.NetworkUtil;
import com.huawei.backupRemoteService.IRemoteClientCallback;
import com.huawei.log.Logger;

public class CloudExecuteActivity extends ExecuteActivity {

    /**
     * Set to true when the user accepts a retry dialog (208 or 209) and set back to false after
     * the network settings screen is opened from dialog 241. When it is true and there is no
     * network, the next failed request shows the network dialog instead of the retry dialog.
     */
    protected boolean retryConfirmed = false;

    /**
     * Replaced each time a retry dialog is prepared. When it is null, the show*AgainDialog methods
     * finish the activity instead of showing a dialog.
     */
    protected DialogCallback dialogCallback;

    @Override
    protected String getTitleText() {
        int title;
        // executeAction 1 selects the backup title, and any other value selects the restore title.
        // Both format strings get the cloud service name as their argument.
        if (1 == executeAction) {
            title = R.string.mediaQ_backup_btn_new;
        } else {
            title = R.string.mediaQ_restore_btn_new;
        }

        return getString(title, getString(R.string.hw_dbank));
    }

    @Override
    protected BackupModel getListener() {
        BackupSettings backupSettings = new BackupSettings();
        // The controller is stored in the inherited listener field, so onBindReady can attach the
        // operator and callback to it later.
        listener = new BackupController(backupSettings);

        return listener;
    }

    @Override
    protected void onBindReady() {
        moduleOperation = new ModuleOperation(moduleLogicNames);
        operationCallback = new ServiceListener();

        // Nothing is wired if getListener has not set a listener yet.
        if (listener != null) {
            listener.setOperator(moduleOperation);
            listener.setCallback(operationCallback);
        }
    }

    @Override
    protected void sendBackupCompleteBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.huawei.KoBackup.broadcast.action.backup_complete");
        // saveType 3 marks the broadcast as coming from the cloud side. CloudFileListActivity's
        // delete broadcast uses the same value.
        intent.putExtra("saveType", 3);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    }

    @Override
    protected boolean shouldInterceptMessage(Message msg) {
        // Returns true only for codes 44 to 53, including 45, which has no action. A null message
        // or any other code returns false.
        boolean shouldInter = false;
        if (null == msg) {
            return shouldInter;
        }

        String path = "";
        // obj is cast to BackupConstant.MsgData, so any other type throws ClassCastException. When
        // obj is null, the handlers get an empty path.
        if (msg.obj != null) {
            path = ((BackupConstant.MsgData) msg.obj).obj;
        }

        switch (msg.what) {

            case 44:
                uploading();
                shouldInter = true;
                break;
            case 45:
                shouldInter = true;
                break;
            case 46:
                moduleErr(path);
                shouldInter = true;
                break;
            case 47:
                overallProgress(path);
                shouldInter = true;
                break;
            case 48:
                // A retry message without data shows no dialog, but it is still reported as
                // handled.
                if (msg.obj != null) {
                    uploadRetryDialog(((BackupConstant.MsgData) msg.obj).msgCb);
                }
                shouldInter = true;
                break;
            case 49:
                decrypting();
                shouldInter = true;
                break;
            case 50:
                tipText();
                shouldInter = true;
                break;
            case 51:
                errProcess(path);
                shouldInter = true;
                break;
            case 52:
                downloadProgress(path);
                shouldInter = true;
                break;
            case 53:
                if (msg.obj != null) {
                    downLoadRetryDialog(((BackupConstant.MsgData) msg.obj).msgCb);
                }
                shouldInter = true;
                break;
            default:
                break;
        }

        return shouldInter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialogCallback != null) {

            dialogCallback = null;
        }
    }

    /**
     * Registers the activity with ActivityTracker, then shows the reason from the bundle in dialog
     * 400. A positive answer to that dialog calls ActivityTracker.exitAll. A null bundle throws
     * here.
     */
    protected void showExceptionDialog(Bundle data) {
        ActivityTracker.track(this);

        String errorInfo = data.getString("key_exception_reason");
        DialogHelper.showAlertDialog(this,
                getResString(R.string.dialog_title), errorInfo, this, 400,
                1, false, false);
    }

    private void uploading() {

        // finishMessage keeps the latest status string, and the tag records its resource id.
        finishMessage = getResString(R.string.uploading_msg);
        if (null != stateTextView) {
            stateTextView.setText(finishMessage);
            stateTextView.setTag(R.string.uploading_msg);
        }
        // Every status handler in this class calls decrementRef while paused, in the same way.
        if (paused) {

            decrementRef();
        }
    }

    /**
     * path is not used. Dialog 207 sends the backup-complete broadcast and finishes the activity
     * when it is answered.
     */
    private void moduleErr(String path) {
        finishMessage = getResString(R.string.upload_fail);
        if (null != stateTextView) {
            stateTextView.setText(finishMessage);
            stateTextView.setTag(R.string.upload_fail);
        }
        if (paused) {
            decrementRef();
        }
        DialogHelper.showAlertDialog(this,
                getResString(R.string.dialog_title),
                getResString(R.string.upload_fail),
                this,
                207,
                1,
                false,
                false);
    }

    private void overallProgress(String moduleLogicName) {
        // A module name missing from moduleResults gives null, and the next line then throws
        // NullPointerException.
        ModuleState result = (ModuleState) moduleResults.get(moduleLogicName);

        // the transfer phase takes the part of the bar left after the 80% module phase
        double moduleProgressPer = result.getProgress() * 1.0 / result.getTotal() * 100 * (1 - 0.8);
        // The total is the finished modules' share plus this module's current share, so repeated
        // messages for a module do not add up. For example, 50 of 100 gives 0.5 × 100 × 0.2 = 10
        // points above that share. A total of 0 gives Infinity or NaN, not an exception.
        progressPercent = completedCount * 1.0 / totalCount * 80.0 + moduleProgressPer;

        // The bar is redrawn only when the value rises by more than one point. For example, going
        // from 40 to 40.8 is not drawn, and any decrease is never drawn.
        if ((progressPercent - lastProgressPercent) > 1) {
            setProgressValue(progressPercent, true);
        }
    }

    @Override
    public void updateProgress(boolean isBackup) {
        // Completed modules fill up to 80 points. On restore, the current download fraction adds
        // up to one module's share of those 80. For example, with 2 of 4 done and
        // extraProgressPercent 0.5, the result is 40 + 20 × 0.5 = 50.
        double overallProgress = completedCount * 1.0 / totalCount * 80.0;

        if (!isBackup) {
            overallProgress += 80.0 / totalCount * extraProgressPercent;
        }
        progressPercent = overallProgress;
        if ((progressPercent - lastProgressPercent) > 1) {
            setProgressValue(progressPercent, isBackup);
        }
    }

    /**
     * Shows the downloading text and stores it as finishMessage.
     */
    private void decrypting() {
        finishMessage = getResString(R.string.downloading_msg);
        if (null != stateTextView) {
            stateTextView.setText(finishMessage);
            stateTextView.setTag(R.string.downloading_msg);
        }
        if (paused) {

            decrementRef();
        }
    }

    /**
     * Sets the status text before finishMessage, and both use the restoring string.
     */
    private void tipText() {

        if (null != stateTextView) {
            stateTextView.setText(getString(R.string.restoring));
            stateTextView.setTag(R.string.restoring);
        }

        finishMessage = getResString(R.string.restoring);

        if (paused) {

            decrementRef();
        }
    }

    /**
     * Dialog 206 only finishes the activity when it is answered. path is not used.
     */
    private void errProcess(String path) {
        String errInfo = getResString(R.string.update_down_error);
        finishMessage = getResString(R.string.update_down_error);
        if (null != stateTextView) {
            stateTextView.setText(finishMessage);
            stateTextView.setTag(R.string.update_down_error);
        }
        if (paused) {
            decrementRef();
        }
        DialogHelper.showAlertDialog(this,
                getResString(R.string.dialog_title),
                errInfo,
                this,
                206,
                1,
                false,
                false);
    }

    /**
     * Places download progress inside the lower 20-point band, split into equal shares per module,
     * and tracks module changes through the operation name.
     */
    private void downloadProgress(String moduleLogicName) {
        Logger.i("BackupMsgUtils.MSG_DOWNLOAD_PROGRESS", "networkDialog != null");
        ModuleState result = (ModuleState) moduleResults.get(moduleLogicName);
        int downloadSum = result.getProgress();
        int totalDownSum = result.getTotal();
        String operation = result.getOperation();
        double moduleProgressPercent;
        // A new operation moves to the start of its module's share. With 4 modules, the third
        // operation gives pendingCount 3, so (3 − 1) / 4 × 100 × 0.2 = 10. A null currentOperation
        // would throw here.
        if (!currentOperation.equals(operation)) {

            ++pendingCount;
            currentOperation = operation;

            moduleProgressPercent = (pendingCount - 1) * 1.0 / totalCount * 100;

            progressPercent = moduleProgressPercent * (1 - 0.8);
            if ((progressPercent - lastProgressPercent) > 1) {
                setProgressValue(progressPercent, true);
            }
        } else {
            // This fraction is kept so updateProgress can use it on restore. A total of 0 gives
            // Infinity or NaN.
            extraProgressPercent = downloadSum * 1.0 / totalDownSum;
            // Within the same operation, the current module's fraction is added to its start. With
            // 4 modules, pendingCount 3 and 50 of 100 downloaded, 0.5 × 20 / 4 + 10 = 12.5.
            moduleProgressPercent = extraProgressPercent * 100 * (1 - 0.8) / totalCount + (pendingCount - 1)
                    * 1.0 / totalCount * 100 * (1 - 0.8);

            progressPercent = moduleProgressPercent;

            if ((progressPercent - lastProgressPercent) > 1) {
                setProgressValue(progressPercent, false);
            }
        }
    }

    /**
     * Shows the upload-failed status, then asks the user to retry or shows the network dialog. The
     * new DialogCallback answers cb and then forwards to this activity.
     */
    private void uploadRetryDialog(IRemoteClientCallback cb) {
        finishMessage = getResString(R.string.upload_fail);

        if (null != stateTextView) {
            stateTextView.setText(finishMessage);
            stateTextView.setTag(R.string.upload_fail);
        }
        if (paused) {
            decrementRef();
        }
        dialogCallback = new DialogCallback(cb, this);

        // The first failure always shows the retry dialog. The network dialog appears only after a
        // retry has been accepted and the network is still down.
        if (!NetworkUtil.isNetworkAvailable(this) && retryConfirmed) {
            showNetDisconnectDialog();
        } else {
            showUploadAgainDialog();
        }
    }

    private void downLoadRetryDialog(IRemoteClientCallback cb) {
        finishMessage = getResString(R.string.update_down_error);
        if (null != stateTextView) {
            stateTextView.setText(finishMessage);
            stateTextView.setTag(R.string.update_down_error);
        }

        if (paused) {
            decrementRef();
        }
        dialogCallback = new DialogCallback(cb, this);

        if (!NetworkUtil.isNetworkAvailable(this) && retryConfirmed) {
            showNetDisconnectDialog();
        } else {
            showDownloadAgainDialog();
        }
    }

    /**
     * Dialog 241 has a single check-settings button. Its answers go straight to this activity, not
     * through dialogCallback.
     */
    private void showNetDisconnectDialog() {
        DialogHelper.showButtonDialog(this,
                getResString(R.string.dialog_title),
                getString(R.string.alert_net_disconnect),
                this,
                null,
                241,
                getResString(R.string.check_net_setting),
                "",
                null,
                false, false);

    }

    private void showUploadAgainDialog() {

        // Without a callback for the remote side, the activity finishes instead of asking.
        if (null == dialogCallback) {
            finish();
            Logger.e("CloudExecuteActivity", "showUploadDialog meet error cause by diagCb == null");
        } else {

            // dialogCallback is the listener, so the remote side gets the answer before
            // onDialogResult handles dialog 208.
            DialogHelper.showChoiceDialog(this,
                    getResString(R.string.dialog_title),
                    getResString(R.string.upload_again),
                    dialogCallback,
                    new UploadRetryListener(this),
                    208, 2, true, false);
        }
    }

    private void showDownloadAgainDialog() {
        // Same as showUploadAgainDialog, but with the download text and dialog 209.
        if (null == dialogCallback) {
            finish();
            Logger.e("CloudExecuteActivity", "showDownloadDialog meet error cause by diagCb == null");
        } else {
            Logger.e("CloudExecuteActivity", "showDownloadDialog ");

            DialogHelper.showChoiceDialog(this,
                    getResString(R.string.dialog_title),
                    getResString(R.string.download_again),
                    dialogCallback,
                    new DownloadRetryListener(this),
                    209,
                    2,
                    true,
                    false);
        }

    }

    @Override
    public void onDialogResult(int dialogID, View v, int id) {
        switch (dialogID) {
            case 205:

                // Marks the work finished and sets RESULT_OK before cancelling, then shows
                // progress dialog 102 while the cancel runs.
                onAllFinished();
                setResult(RESULT_OK, retIntent);

                Resources r = getResources();
                String tipStr = getResString(R.string.canceling_msg);

                DialogHelper.showProgressDialog(this,
                        r.getString(R.string.dialog_title),
                        tipStr,
                        this,
                        null,
                        102,
                        null);

                try {
                    moduleOperation.cancel();

                    // userAbortDoing is set only if cancel returns without an exception. On an
                    // exception, the dialog is dismissed and the activity finishes.
                    userAbortDoing = true;
                } catch (Exception e) {
                    DialogHelper.dismissDialog(this);
                    finish();
                    Logger.e("CloudExecuteActivity", "processDialog DIALOG_NETWORK_PROGRESS Exception");
                }
                break;
            case 206:
                finish();
                break;
            case 207:
                sendBackupCompleteBroadcast();
                finish();
                break;
            case 208:
                // Any answer other than the positive button calls onStopConfirmed, which is always
                // passed BUTTON_POSITIVE.
                if (DialogInterface.BUTTON_POSITIVE == id) {
                    retryConfirmed = true;

                } else {
                    onStopConfirmed(DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case 209:
                if (DialogInterface.BUTTON_POSITIVE == id) {
                    retryConfirmed = true;

                    // Accepting a download retry also puts the downloading text back in place of
                    // the error text.
                    if (null != stateTextView) {
                        stateTextView.setText(getResString(R.string.downloading_msg));
                        stateTextView.setTag(R.string.downloading_msg);
                    }
                } else {
                    onStopConfirmed(DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case 241:
                if (DialogInterface.BUTTON_POSITIVE == id) {
                    // Opens the system settings screen in a new task and passes the app's
                    // sharedUserId as "uid". The value is empty if the package lookup fails and
                    // null if the app declares no shared user id.
                    Intent networkSettingsIntent = new Intent(Settings.ACTION_SETTINGS);
                    networkSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String szApkUid = "";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),
                                PackageManager.GET_ACTIVITIES);
                        szApkUid = pInfo.sharedUserId;
                    } catch (PackageManager.NameNotFoundException ne) {
                        Logger.e("CloudExecuteActivity", "processDialog DIALOG_NET_CONNECT_ERROR NameNotFoundException");
                    }

                    networkSettingsIntent.putExtra("uid", szApkUid);
                    startActivity(networkSettingsIntent);

                    // Shows the retry dialog again while the user is in settings. Clearing
                    // retryConfirmed afterwards means the next failure asks for a retry before the
                    // network is checked.
                    if (executeAction == 1) {
                        finishMessage = getResString(R.string.upload_fail);
                        showUploadAgainDialog();
                    } else {
                        finishMessage = getResString(R.string.update_down_error);
                        showDownloadAgainDialog();
                    }

                    retryConfirmed = false;
                } else {
                    onStopConfirmed(DialogInterface.BUTTON_POSITIVE);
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

    /**
     * Passes BackupCallback events from the service to this activity's handlers. Request failures
     * are routed into the retry flow, and login errors show the exception dialog.
     */
    private class ServiceListener extends BackupCallback {
        @Override
        public void onAppMessage(Message msg) {
            CloudExecuteActivity.this.dispatchMessage(msg);
        }

        @Override
        public void onRestoreMessage(Message msg) {
            CloudExecuteActivity.this.handleAbort(msg);
        }

        @Override
        public void onSessionStart() {
            CloudExecuteActivity.this.showServiceError();
        }

        @Override
        public void onTransferMessage(Message msg) {
            CloudExecuteActivity.this.handleError(msg);
        }

        @Override
        public void onSessionUpdate() {
            CloudExecuteActivity.this.handleServiceAbort();
        }

        @Override
        public void onServiceDisconnected() {
            Logger.i("CloudExecuteActivity", "-----onServiceDisConnet");
            CloudExecuteActivity.this.handleServiceDisconnected();
        }

        @Override
        public void onServiceTimeout() {
            CloudExecuteActivity.this.handleServiceDone();
        }

        @Override
        public void onServiceInitFailed() {
            CloudExecuteActivity.this.handleServiceInitFailed();
        }

        @Override
        public void onEmailNotExist() {
            DialogHelper.showAlertDialog(CloudExecuteActivity.this,
                    CloudExecuteActivity.this.getResString(R.string.dialog_title),
                    CloudExecuteActivity.this.getResString(R.string.user_state_is_illegal),
                    CloudExecuteActivity.this,
                    400,
                    1,
                    false, false);
        }

        @Override
        public void onRequestNetFailed(Message msg) {

            Logger.i("CloudExecuteActivity", " onReqNetFail()  actionFlag= " + CloudExecuteActivity.this.executeAction);
            if (CloudExecuteActivity.this.executeAction == 1) {
                msg.what = 48;
                CloudExecuteActivity.this.dispatchMessage(msg);
            } else if (CloudExecuteActivity.this.executeAction == 2) {
                msg.what = 53;
                CloudExecuteActivity.this.dispatchMessage(msg);
            } else {
                CloudExecuteActivity.this.handleRequestFailed();
            }
        }

        @Override
        public void onLoginTimeout(Message msg) {
            CloudExecuteActivity.this.showExceptionDialog(msg.getData());
        }

        @Override
        public void onLoginAgain(Message msg) {
            CloudExecuteActivity.this.showExceptionDialog(msg.getData());

        }

        @Override
        public void onLoginSuccess() {
            Logger.i("CloudExecuteActivity", " onLoginSuc ");
        }

        @Override
        public void onLoginFailed(Message msg) {
            Logger.i("CloudExecuteActivity", " onLoginFail ");
            CloudExecuteActivity.this.showExceptionDialog(msg.getData());

        }
    }

    /**
     * Sits between a dialog and the remote service. It first reports the user's choice through
     * IRemoteClientCallback and then forwards the same result to the wrapped listener.
     */
    public static class DialogCallback implements DialogHelper.DialogListener {
        IRemoteClientCallback remoteCallback;
        DialogHelper.DialogListener dialogListener;

        @Override
        public void onDialogResult(int dialogID, View v, int id) {
            // Without a remote callback, the result is not forwarded to dialogListener either.
            if (null == remoteCallback) {

                return;
            }

            // reported to the remote side: 0 = confirmed, 1 = cancelled, -1 = other
            int retValue = -1;
            if (DialogInterface.BUTTON_POSITIVE == id) {
                retValue = 0;
            } else if (DialogInterface.BUTTON_NEGATIVE == id) {
                retValue = 1;
            }

            // A RemoteException is only logged, and the wrapped listener still gets the result.
            try {
                remoteCallback.callback(retValue);
            } catch (RemoteException e) {
                Logger.e("CloudExecuteActivity", "processDialog RemoteException Exception");
            }

            if (dialogListener != null) {
                dialogListener.onDialogResult(dialogID, v, id);
            }
        }

        @Override
        public void onDialogEvent(int dialogID) {
            if (dialogListener != null) {
                dialogListener.onDialogEvent(dialogID);
            }
        }

        DialogCallback(IRemoteClientCallback cb, DialogHelper.DialogListener sfListener) {
            this.remoteCallback = cb;
            this.dialogListener = sfListener;
        }
    }

}
