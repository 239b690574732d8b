/*
 * Runs the screen that shows a cloud restore in progress. onUiReady builds the ExecuteOperation.
 * getResponseHandler and onBeforeBind wire a CloudExecutePresenter and a login handler to that
 * operation before binding. processMessage then turns message codes 49 to 53 into notice text,
 * download progress or dialogs, and onButtonClick acts on the answers to those dialogs by request
 * code. Download and restore progress share the progress and lastProgress fields, and both divide
 * by the totalModuleCount that onUiReady sets. dialogShowing records whether the canceling dialog
 * (code 102) is up, so the next state message can close it.
 */
package com.huawei.android.backup.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.base.account.AccountUtils;
import com.huawei.android.backup.cloud.CloudExecutePresenter;
import com.huawei.android.backup.cloud.CloudLoginHandler;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.common.activity.ExecuteActivity;
import com.huawei.android.net.CommonUtil;
import app.backup.client.common.model.BackupItemInfo;
import app.backup.media.load.ExecuteOperation;
import app.backup.media.load.MessageRouter;
import app.common.ui.DialogUtil;
import app.log.BackupLog;
import app.observer.MessageListener;
import app.observer.RemoteObserver;

/**
 * 云备份恢复执行界面
 */
public class CloudExecuteActivity extends ExecuteActivity {
    /**
     * Created anew for each retry question (code 53) and handed to the retry dialog as its button
     * handler. showDownloadAgainDialog finishes the page when this is null, and onDestroy clears
     * it.
     */
    protected DownloadDialogCallback downloadDialogListener;

    /**
     * 为真时，网络不可用会先弹出网络设置提示框
     */
    protected boolean waitForNetwork = false;

    /**
     * One instance serves every retry dialog; it holds no state of its own.
     */
    private DialogKeyListener keyListener = new DialogKeyListener();

    /**
     * Whether the canceling progress dialog that this page shows is up. The next download state
     * closes it.
     */
    private boolean dialogShowing = false;

    /**
     * The progress last shown for the download.
     */
    private double lastProgress;

    /**
     * The number of files whose download has started.
     */
    private int completedCount;

    /**
     * The file being downloaded.
     */
    private String currentFileName = "";

    @Override
    public String getCustomTitle() {
        return getString(R.string.cloud_restore_btn_new);
    }

    @Override
    public void onUiReady() {
        readIntentExtras();
        // totalModuleCount becomes the divisor for every progress value in this class.
        operation = new ExecuteOperation(this);
        totalModuleCount = operation.getItems().size();
    }

    @Override
    public RemoteObserver getResponseHandler() {
        // The field is assigned as well as returned; onBeforeBind reads the field and skips
        // wiring while it is null.
        MessageRouter helper = new MessageRouter();
        responseHandler = new CloudExecutePresenter(helper);
        return responseHandler;
    }

    /**
     * The presenter gets the operation as its config, the login handler as a listener, and this
     * page for time-left updates.
     */
    @Override
    public void onBeforeBind() {
        ExecuteActivity.ExecuteCallback listener = new ExecuteActivity.ExecuteCallback();
        // Login outcomes go to LoginHandler, which is built around the base ExecuteCallback.
        messageListener = new LoginHandler(listener);
        if (responseHandler != null) {
            responseHandler.setConfig(operation);
            responseHandler.addListener(messageListener);
            responseHandler.setTimeLeft(this);
        }
    }

    /**
     * Returns true only for codes 49 to 53, which this page handles itself. A null message or any
     * other code returns false so the caller can handle it.
     */
    @Override
    protected boolean processMessage(Message msg) {
        // itemName is filled only from a MsgData payload; only code 52 uses it, as the key into the
        // operation's items by name.
        String itemName = "";
        boolean isProcessed = false;
        if (msg == null) {
            return false;
        }
        if (msg.obj != null && msg.obj instanceof BackupConstant.MsgData) {
            itemName = ((BackupConstant.MsgData) msg.obj).getMessage();
        }
        switch (msg.what) {
            // 开始下载
            case 49:
                showDownloadingState();
                isProcessed = true;
                break;
            // 开始恢复
            case 50:
                showRestoringState();
                isProcessed = true;
                break;
            // 下载出错
            case 51:
                showDownloadErrorDialog();
                isProcessed = true;
                break;
            // 下载进度
            case 52:
                updateDownloadProgress(itemName);
                isProcessed = true;
                break;
            // 弹出是否重新下载的对话框
            case 53:
                // Without a MsgData payload there is no service callback, so no retry dialog
                // appears, yet the message still counts as handled.
                if (msg.obj != null && msg.obj instanceof BackupConstant.MsgData) {
                    IRemoteClientCallback callback = ((BackupConstant.MsgData) msg.obj).getCallback();
                    startDownloadWithCallback(callback);
                }
                isProcessed = true;
                break;
        }
        return isProcessed;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the handler also drops the service callback it holds once the page is gone.
        if (downloadDialogListener != null) {
            downloadDialogListener = null;
        }
    }

    /**
     * Signs the account out locally first, then shows the reason under request code 400, whose
     * positive button starts login again in onButtonClick. The bundle must not be null, since its
     * string is read straight from it.
     */
    protected void showExceptionReason(Bundle bundle) {
        AccountUtils.clearAccount(this);
        DialogUtil.showDialog(this, null, bundle.getString("key_exception_reason"),
                this, 400, 1, false, false);
    }

    /**
     * With calculateProgress true the result counts only finished modules, the value at a module
     * boundary. With false it also adds the running module's slice, moduleProgress (0 to 1) times
     * 80/totalModuleCount.
     */
    public void updateProgress(boolean calculateProgress) {
        // The restore phase spans 80 points. Example: with 3 items, 1 restored and moduleProgress
        // 0.5, 1/3*80 + 80/3*0.5 = 26.67 + 13.33 = 40.
        double baseProgress = doneModuleCount * 1.0 / totalModuleCount * 80.0;
        if (calculateProgress) {
            progress = baseProgress;
        } else {
            progress = baseProgress + 80.0 / totalModuleCount * moduleProgress;
        }
        // The bar moves only when progress has risen more than one point above the last applied
        // value, so small steps and any drop are not shown.
        if (progress - lastProgress > 1.0) {
            applyProgress(progress);
            lastProgress = progress;
        }
    }

    /**
     * Each state message updates the notice text and also closes the canceling dialog if a stop
     * request opened one.
     */
    private void showDownloadingState() {
        noticeText = getResourceString(R.string.downloading_msg);
        if (dialogShowing) {
            DialogUtil.dismissDialog(this);
        }
    }

    private void showRestoringState() {
        noticeText = getResourceString(R.string.restoring);
        if (dialogShowing) {
            DialogUtil.dismissDialog(this);
        }
    }

    /**
     * 下载出错时弹出提示框
     */
    private void showDownloadErrorDialog() {
        noticeText = getResourceString(R.string.update_down_error);
        if (dialogShowing) {
            DialogUtil.dismissDialog(this);
        }
        // Request code 206 makes the dialog's button finish the page in onButtonClick.
        DialogUtil.showDialog(this, null, getResourceString(R.string.update_down_error),
                this, 206, 1, false, false);
    }

    /**
     * Tracks download progress by file label. A new label starts the next file; a repeated label
     * refines progress within the current one. completedCount counts files started, so
     * completedCount - 1 of them are finished.
     */
    private void updateDownloadProgress(String itemName) {
        if (BackupLog.isDebugEnabled()) {
            BackupLog.debug("BackupMsgUtils.MSG_DOWNLOAD_PROGRESS", "networkDialog != null");
        }
        // A name with no matching item ends the update here, with nothing shown.
        BackupItemInfo item = operation.itemsByName.get(itemName);
        if (item == null) {
            return;
        }
        int curProgress = item.getProgress();
        int totalProgress = item.getDataSize();
        String label = item.getLabel();
        if (currentFileName.equals(label)) {
            // The casts keep the fraction from integer division. A data size of 0 makes the result
            // infinite or NaN.
            moduleProgress = (double) curProgress / (double) totalProgress;
            // Each file is worth about 100 * 0.2 / totalModuleCount points. Example: 4 modules,
            // second file (completedCount 2) half done gives 0.5*100*0.2/4 + 1/4*100*0.2 = 2.5 + 5
            // = 7.5.
            progress = moduleProgress * 100.0 * 0.19999999999999996 / totalModuleCount + ((completedCount - 1) / (double) totalModuleCount) * 100.0 * 0.19999999999999996;
            if (progress - lastProgress > 1.0) {
                applyProgress(progress);
                lastProgress = progress;
            }
        } else {
            // The first message for a new label counts that file and shows only the files before
            // it. Example: 4 modules, third file starting gives 2/4*100*0.2 = 10.
            completedCount++;
            currentFileName = label;
            progress = ((completedCount - 1) / (double) totalModuleCount) * 100.0 * 0.19999999999999996;
            if (progress - lastProgress > 1.0) {
                applyProgress(progress);
                lastProgress = progress;
            }
        }
    }

    /**
     * The notice keeps the download-error text while the retry question is open. The new
     * DownloadDialogCallback sends the answer to the service first and then to this page.
     */
    private void startDownloadWithCallback(IRemoteClientCallback callback) {
        noticeText = getResourceString(R.string.update_down_error);
        if (dialogShowing) {
            DialogUtil.dismissDialog(this);
        }
        downloadDialogListener = new DownloadDialogCallback(callback, this);
        // The network prompt comes first only when the network is down and waitForNetwork is set.
        // Otherwise the retry question appears at once, even offline.
        if (!CommonUtil.isNetworkAvailable(this) && waitForNetwork) {
            showNetDisconnectDialog();
        } else {
            showDownloadAgainDialog();
        }
    }

    /**
     * 网络断开给出提示框
     */
    private void showNetDisconnectDialog() {
        // Request code 241 lets onButtonClick either restart the task after a settings check or
        // stop the run.
        DialogUtil.showMultiButtonDialog(this, null, getString(R.string.alert_net_disconnect),
                this, null, 241, getString(R.string.check_net_setting), getString(R.string.cancel), null, false, false);
    }

    /**
     * Code 209 routes the buttons through downloadDialogListener, whose inner listener is this
     * page, so onButtonClick sees 209 after the service has its answer.
     */
    private void showDownloadAgainDialog() {
        if (downloadDialogListener != null) {
            DialogUtil.showKeyDialog(this, null, getResourceString(R.string.download_again),
                    downloadDialogListener,
                    keyListener, 209, 2, false);
        } else {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.error("CloudExecuteActivity", "showDownloadDialog meet error cause by diagCb == null");
            }
            // Without a handler the choice could not reach the service, so the page closes
            // instead.
            finish();
        }
    }

    /**
     * Each request code matches a dialog this page shows; codes not listed go to the base page.
     */
    @Override
    public void onButtonClick(int requestCode, View item, int which) {
        switch (requestCode) {
            // 205 is a stop request. The canceling dialog stays up until the next state message or
            // its own dismissal; if aborting throws, the dialog is closed and the page finishes.
            case 205:
                DialogUtil.showProgressDialog(this, null, getResourceString(R.string.canceling_msg), this, 102);
                dialogShowing = true;
                try {
                    operation.abortTask();
                } catch (Exception e) {
                    DialogUtil.dismissDialog(this);
                    finish();
                }
                break;
            case 209:
                // Choosing the positive button makes the next retry check the network first.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    waitForNetwork = true;
                } else {
                    // Declining the retry stops the run.
                    dismissWithCode(DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case 206:
                finish();
                break;
            case 241:
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    // After the user checks network settings, the task restarts and the retry
                    // question is asked again. waitForNetwork is cleared after that dialog, so the
                    // next retry skips the network check unless a positive 209 sets it again.
                    restartTask();
                    noticeText = getResourceString(R.string.update_down_error);
                    showDownloadAgainDialog();
                    waitForNetwork = false;
                } else {
                    dismissWithCode(DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case 400:
                // Dialogs with code 400 come from the exception and illegal-user paths; only their
                // positive button starts login.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    AccountUtils.startLogin(this);
                }
                break;
            default:
                super.onButtonClick(requestCode, item, which);
                break;
        }
    }

    /**
     * Closes the open dialog and answers the stop question with the code, as the stop dialog's
     * buttons do: BUTTON_POSITIVE stops the run and shows the canceling progress dialog.
     */
    private void dismissWithCode(int code) {
        DialogUtil.dismissDialog(this);
        processStopResult(code);
        // The flag follows the code, so the next state message knows whether a canceling dialog is
        // up to close.
        dialogShowing = code == DialogInterface.BUTTON_POSITIVE;
    }

    @Override
    public void onDismiss(int requestCode) {
        // 102 is the canceling progress dialog.
        if (requestCode == 102) {
            dialogShowing = false;
        }
        // The base page still sees every dismissal, including 102.
        super.onDismiss(requestCode);
    }

    /**
     * Reports a retry answer to the service: positive as 0, negative as 1 and any other button as
     * -1, then passes the click on to the page. With no service callback the click is dropped
     * entirely, including the page's own handling.
     */
    public static class DownloadDialogCallback implements DialogUtil.DialogCallback {
        IRemoteClientCallback callback;
        DialogUtil.DialogCallback listener;

        DownloadDialogCallback(IRemoteClientCallback callback, DialogUtil.DialogCallback listener) {
            this.callback = callback;
            this.listener = listener;
        }

        @Override
        public void onButtonClick(int requestCode, View item, int which) {
            if (callback == null) {
                return;
            }
            int result = -1;
            if (which == DialogInterface.BUTTON_POSITIVE) {
                result = 0;
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                result = 1;
            }
            try {
                // A RemoteException is only logged, and the page still receives the click.
                callback.callback(result);
            } catch (RemoteException e) {
                BackupLog.error("CloudExecuteActivity", "processDialog RemoteException Exception");
            }
            if (listener != null) {
                listener.onButtonClick(requestCode, item, which);
            }
        }

        @Override
        public void onDismiss(int requestCode) {
            if (listener != null) {
                listener.onDismiss(requestCode);
            }
        }
    }

    /**
     * 监听按键
     *
     */
    private static class DialogKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the key, so every key except HOME is swallowed while the
            // dialog shows and BACK cannot close it unanswered.
            return (KeyEvent.KEYCODE_HOME != keyCode);
        }
    }

    /**
     *  处理登录结果
     */
    private class LoginHandler extends CloudLoginHandler {

        public LoginHandler(MessageListener handler) {
            super(handler);
        }

        @Override
        public void onUserIllegal() {
            DialogUtil.showDialog(CloudExecuteActivity.this, null, getResourceString(R.string.user_state_is_illegal),
                    CloudExecuteActivity.this, 400, 1, false, false);
        }

        @Override
        public void onLoginRequired(Message msg) {
            // For action 114 a login demand is relabelled as code 53, the retry-question code, and
            // handed to the target handler. For other actions the login page opens instead.
            if (CloudExecuteActivity.this.action == 114) {
                msg.what = 53;
                MessageListener presenterHandler = getTargetHandler();
                if (presenterHandler != null) {
                    presenterHandler.handleOtherMessage(msg);
                }
            } else {
                AccountUtils.startLogin(CloudExecuteActivity.this);
            }
        }

        @Override
        public void onLoginSuccess() {
            if (BackupLog.isDebugEnabled()) {
                BackupLog.debug("CloudExecuteActivity", " onLoginSuc ");
            }
        }

        /**
         * Login error, login failure and any other error all take the same path: sign out, then
         * show the reason from the message's data.
         */
        @Override
        public void onLoginError(Message msg) {
            CloudExecuteActivity.this.showExceptionReason(msg.getData());
        }

        @Override
        public void onLoginFail(Message msg) {
            if (BackupLog.isDebugEnabled()) {
                BackupLog.debug("CloudExecuteActivity", " onLoginFail ");
            }
            CloudExecuteActivity.this.showExceptionReason(msg.getData());

        }

        @Override
        public void onOtherError(Message msg) {
            CloudExecuteActivity.this.showExceptionReason(msg.getData());
        }
    }
}
