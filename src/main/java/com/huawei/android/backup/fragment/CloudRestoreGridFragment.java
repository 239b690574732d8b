/*
 * Grid page for choosing which modules of a cloud backup record to restore. onDataRefreshed
 * branches on the login state in AccountInfo. When signed in, it checks the network, calls
 * prepareCloudRestore on the loader and shows a wait dialog. When signed out, it checks the
 * network and requests an auth token; the LoginListener callbacks close the wait dialog and either
 * proceed or offer a retry. Proceeding saves the grid items, stores the worker's extra bundle
 * through SelectionHelper and starts CloudExecuteActivity, finishing the host. Dialog answers
 * reach onButtonClick keyed by action ids such as 400 and 241.
 */
package com.huawei.android.backup.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.activity.CloudExecuteActivity;
import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;
import com.huawei.android.backup.cloudservice.account.AccountInfo;
import com.huawei.android.backup.cloudservice.account.AccountLoginService;
import com.huawei.android.backup.cloudservice.account.CloudAccountManager;
import com.huawei.android.backup.base.account.AccountUtils;
import com.huawei.android.backup.cloud.CloudRestoreDataLoader;
import com.huawei.android.net.CommonUtil;
import app.backup.media.load.DataGridSelectOperation;
import app.common.ui.DialogUtil;
import app.fragment.SelectionHelper;
import app.log.BackupLog;
import app.ui.util.UiUtil;
import hwbackup.core.backup.state.BackupStateHelper;
import com.huawei.cp3.widget.WidgetBuilder;

import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * Serves as the LoginListener for the token request made in checkNetworkThenLogin.
 */
public class CloudRestoreGridFragment extends RestoreGridSelectFragment implements AccountLoginService.LoginListener {

    /**
     * @param action the action to fill
     * @param storage the storage location
     * @return new instance of CloudRestoreGridFragment
     */
    public static CloudRestoreGridFragment newInstance(int action, int storage)  {
        Bundle args = new Bundle();
        args.putInt("key_action", action);
        args.putInt("key_storage", storage);

        CloudRestoreGridFragment fragment = new CloudRestoreGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param storage the storage location
     * @param restoreData the record's data as the records page handed it on
     * @return new instance of CloudRestoreGridFragment for the record
     */
    public static CloudRestoreGridFragment newInstance(int storage, Bundle restoreData) {
        // key_action falls back to 114 when the record bundle lacks it. key_save_path is added to
        // the arguments that newInstance created, so getArguments() is non-null here.
        CloudRestoreGridFragment fragment = newInstance(restoreData.getInt("key_action", 114), storage);
        // The record's folder, as the local grid gets it.
        fragment.getArguments().putString("key_save_path", restoreData.getString("key_save_path"));
        return fragment;
    }

    /**
     * The loader chooses again the modules chosen when the page was saved.
     */
    @Override
    public void setWorker(DataGridSelectOperation selectWorker) {
        super.setWorker(selectWorker);
        // Only a CloudRestoreDataLoader receives the filter; other worker types are left as the
        // base class set them.
        if (worker instanceof CloudRestoreDataLoader) {
            ((CloudRestoreDataLoader) worker).setSelectionFilter(selectionFilter);
        }
    }

    /**
     *  default empty implement
     */
    public void onStopped() {
    }

    /**
     *  clear selection and enable next
     */
    public void onPaused() {
        onSelectionCleared();
        onBackupStateChanged(true);
    }

    /**
     *  update selection state
     */
    @Override
    public void updateSelectionState() {
        // The base class updates first; the hint then shows when the adapter is null or its total
        // count is 0.
        super.updateSelectionState();
        // Whether the user has chosen any module, as the grid counts its choice.
        boolean hasSelection = adapter != null && adapter.getTotalCount() > 0;
        if (!hasSelection) {
            setEmptyHintVisible(true);
        } else {
            setEmptyHintVisible(false);
        }
    }

    private void setEmptyHintVisible(boolean visible) {
        // hintText comes from the base class and must exist, so this is called only after the view
        // is built.
        hintText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     *  show waiting dialog
     */
    public void showWaitDialog(String msg, boolean isTimeout) {
        // A new Timer is made for each call. DismissTimerListener cancels it when the dialog
        // closes, so the 60000 ms TimeoutTask runs only if the dialog is still open a minute
        // later.
        Timer timer = new Timer();

        progressDialog = WidgetBuilder.createProgressDialog(activity);
        progressDialog.setMessage(msg);

        DismissTimerListener dismissTimerListener = new DismissTimerListener(this, timer);
        progressDialog.setOnDismissListener(dismissTimerListener);

        // Back or Search in the dialog asks the worker to abort, through KeyAbortListener.
        KeyAbortListener keyListener = new KeyAbortListener(this);
        progressDialog.setOnKeyListener(keyListener);


        // show() can throw when the host window is gone; the exception is logged, and the timer
        // and flags below are still set.
        try {
            this.progressDialog.show();
            // Tracked as the host's dialog, so that DialogUtil.dismissProgressDialog closes it.
            if (progressDialog instanceof Dialog) {
                // Keyed by activity.toString() and held through a WeakReference, so the cache does
                // not keep the dialog reachable on its own.
                DialogUtil.dialogCache.put(activity.toString(), new WeakReference<>((Dialog) progressDialog));
            }
        } catch (Exception e) {
            BackupLog.logInfo("CloudRestoreGridFragment",
                    " showWaitDlg BadTokenException: Unable to add window");
        }

        TimeoutTask timeoutTask = new TimeoutTask(this);
        timer.schedule(timeoutTask, 60000L);

        // isTimeout decides whether Back can cancel the dialog; touches outside never do. Both
        // callers pass true.
        progressDialog.setCancelable(isTimeout);
        progressDialog.setCanceledOnTouchOutside(false);
        if (progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     *  startExecuteActivity
     */
    protected void startExecuteActivity() {
        // The worker's extra bundle for 2 is saved before the intent is built. A null intent shows
        // the data-is-empty dialog under action 3 instead.
        Bundle bundle = worker.getExtraBundle(2);
        SelectionHelper.saveBundle(bundle);

        if (activity != null) {
            Intent intent = buildExecuteIntent();
            if (intent == null) {
                Resources res = getResources();
                DialogUtil.showDialog(activity,
                        res.getString(R.string.dialog_title),
                        res.getString(R.string.data_is_empty),
                        this, 3,
                        1, false, false);
            } else {
                intent.setClassName(activity,
                        CloudExecuteActivity.class.getName());
                startActivity(intent);
                // The host is finished so that the grid does not stay under the execute screen.
                activity.finish();
            }
        }
    }

    /**
     *  checkNetworkThenLogin
     */
    private void checkNetworkThenLogin() {
        // The no-network dialog needs an attached fragment. When detached, the else branch runs
        // even without a network, and the wait dialog is then skipped.
        if (!CommonUtil.isNetworkAvailable(activity) && isAdded()) {
            DialogUtil.showMultiButtonDialog(activity, getString(R.string.dialog_title),
                    getString(R.string.alert_net_disconnect), this, null,
                    241,
                    getString(R.string.check_net_setting), null, null, false, false);
        } else {
            CloudAccountManager checkTask = new CloudAccountManager(activity);
            // The listener is set before the request so that onLoginSuccess or onLoginCancelled
            // reaches this fragment.
            checkTask.setListener(this);
            final int actionType = 2;
            checkTask.requestAuthToken(activity, actionType);
            if (isAdded()) {
                showWaitDialog(getString(R.string.FileManager_wait), true);
            }
        }
    }

    /**
     * @param data bundle store exception message
     * Description:show exception dialog
     */
    public void showExceptionDialog(Bundle data) {
        // Closes open dialogs and syncs the backup state first. The reason text is shown under
        // action 400, whose positive button starts login.
        dismissDialogs();
        BackupStateHelper.syncState(activity);

        String errMsg = data.getString("key_exception_reason");
        if (isAdded()) {
            DialogUtil.showDialog(activity,
                    getString(R.string.dialog_title), errMsg, this,
                    400,
                    1, false, false);
        }
    }

    /**
     *  onLoginSuccess
     */
    public void onLoginSuccess() {
        // A separate no-argument path. It closes dialogs through dismissDialogs, while
        // onLoginSuccess(Bundle) closes only the tracked progress dialog.
        if (BackupLog.isDebugEnabled()) {
            BackupLog.logDebug("CloudRestoreGridFragment", "processLoginSuc ");
        }
        dismissDialogs();
        proceedToExecute();
    }

    /**
     *  checkNetThenExecute
     */
    private void checkNetThenExecute() {
        // Returns early when detached, because getString would fail.
        if (!isAdded()) {
            return;
        }

        if (!CommonUtil.isNetworkAvailable(activity)) {
            // This network dialog also has a Cancel button; action 241 still routes its positive
            // button to the network settings.
            DialogUtil.showMultiButtonDialog(activity, getString(R.string.dialog_title),
                    getString(R.string.alert_net_disconnect), this, null,
                    241,
                    getString(R.string.check_net_setting),
                    getString(R.string.cancel), null, false, false);
        } else {
            ((CloudRestoreDataLoader) worker).prepareCloudRestore();
            // The cast requires the worker to be a CloudRestoreDataLoader; the wait dialog stays
            // up until something dismisses it.
            showWaitDialog(getString(R.string.FileManager_wait), true);
        }

    }

    /**
     *  proceedToExecute
     */
    private void proceedToExecute() {
        // Grid items are saved first; startExecuteActivity is skipped once the fragment is
        // detached.
        worker.saveGridItems();

        if (null != this.getActivity()) {
            startExecuteActivity();
        }
    }

    /**
     *  onStartRestore
     */
    @Override
    public void onDataRefreshed() {
        // Branches on the login flag in AccountInfo: signed in goes straight to the restore
        // checks, signed out goes through login first.
        boolean isLogined = AccountInfo.getInstance().isLoggedIn();
        if (isLogined) {
            checkNetThenExecute();
        } else {
            checkNetworkThenLogin();
        }
    }

    /**
     * onLoginSuccess
     */
    @Override
    public void onLoginSuccess(Bundle accountProps) {
        // Closes the dialog that showWaitDialog stored in DialogUtil.dialogCache for this
        // activity.
        DialogUtil.dismissProgressDialog(activity);
        proceedToExecute();
    }

    /**
     * default empty implement
     */
    @Override
    public void onLoginFailure(Bundle accountProps) {
    }

    /**
     * when login cancelled
     */
    @Override
    public void onLoginCancelled() {
        // Action 400 lets the user retry login from the positive button.
        DialogUtil.dismissProgressDialog(activity);
        if (isAdded()) {
            DialogUtil.showDialog(activity, getString(R.string.dialog_title),
                    getString(R.string.login_get_token_fail), this,
                    400,
                    1, false, false);
        }
    }

    private void openNetworkSettings() {
        UiUtil.jumpToNetSettings(activity);
    }

    /**
     * @param actionId id of action that dialog response to
     * @param actionData the dialog
     * @param result the result of action
     */
    @Override
    public void onButtonClick(int actionId, View actionData, int result) {
        // 400 starts login and 241 opens network settings, each only on BUTTON_POSITIVE; 513 is
        // consumed with no action; any other id goes to the base class.
        switch (actionId) {
                case 400:
                    if (DialogInterface.BUTTON_POSITIVE == result) {
                        AccountUtils.startLogin(activity);
                    }
                    break;

                case 241:
                    // open network settings
                    if (DialogInterface.BUTTON_POSITIVE == result) {
                        openNetworkSettings();
                    }
                    break;

                case 513:
                    break;

                default:
                    super.onButtonClick(actionId, actionData, result);
                    break;
        }

    }

}
