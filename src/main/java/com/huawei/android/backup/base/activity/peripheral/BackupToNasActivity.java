/*
 * Runs the backup-to-network-share screen. It uses ShareFolderUtil's static device, token and
 * folder-name state, and it uses the inherited isFirstLoad as the "NAS is connected" flag.
 * onCreate binds networking to Wi-Fi. updateButtons restores saved share-folder preferences, looks
 * up views, starts a background size query and tries a token or remembered-password login, or else
 * shows a login dialog. Login and mount results come back through listener objects that post
 * result codes to refreshHandler and start a file scan. Between onResume and onPause a NasMonitor
 * keep-alive runs, and two receivers flip isFirstLoad and rebuild or disable the screen; onDestroy
 * dismisses dialogs and unregisters everything.
 */
package com.huawei.android.backup.base.activity.peripheral;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.backup.file2.ArrayUtils;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.ReceiverRegistrar;
import app.backup.storage.WifiNetworkBinder;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.StringIds2;
import app.resource.drawable.IdRes;
import app.backup.peripheral.NasBindCallback;
import app.backup.peripheral.NasCancelListener;
import app.backup.peripheral.NasConfirmListener;
import app.backup.peripheral.NasDeviceLoginListener;
import app.backup.peripheral.NasDialogDismissListener;
import app.backup.peripheral.NasDialogHideListener;
import app.backup.peripheral.NasMountListener;
import app.backup.peripheral.NasSizeQueryTask;
import app.backup.peripheral.NasStoreUserInfoListener;
import app.security.token.TokenCrypto;
import app.ui.widget.ConfirmDialogHelper;
import app.ui.widget.SambaLoginDialog;
import app.backup.file.BackupFileManager;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.sharefolder.ShareFolderUtil;
import app.sharefolder.UiBaseUtils;
import app.backup.media.load.NasMonitor;
import app.common.ui.DialogUtil;
import app.util.DeviceInfoUtils;
import app.report.BiReportUtils;
import app.log.BackupLog;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import app.observer.TriggerListener;
import app.log.StorageVolumeUtil;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;
import com.huawei.android.backup.base.schedule.AutoBackupStaticReciver;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.TaskDealCallback;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * BackupToNas activity
 */
public class BackupToNasActivity extends BackupToOutsideDeviceActivity {
    private static final String TAG = "BackupToNasActivity";

    /**
     * Assigned in updateButtons and null before that, which is why the login paths check it before
     * showing or hiding the spinner.
     */
    public ProgressBar sharefolderProgress = null;

    /**
     * Created anew by each showConnectingDialog call, cancelled by closeConnectingDialog, and
     * dismissed and cleared in onDestroy.
     */
    public ProgressDialog connectingDialog = null;

    /**
     * One field is shared by the wrong-password notice from refreshView and the auto-backup
     * confirmation from onAutoBackupToggled. Each new dialog replaces the reference, and listener
     * classes reach it through the static getter and setter.
     */
    public ConfirmDialogHelper confirmDialog = null;

    /**
     * Non-null only if Wi-Fi was connected when onCreate ran; releaseWifiBinder unregisters its
     * callback and clears it.
     */
    public WifiNetworkBinder wifiBinder = null;

    @Override
    public void updateStorageInfo() {
        // Storage figures are not computed on the calling thread; the work goes to the background
        // NasSizeQueryTask.
        startSizeQuery();
    }

    /**
     * 绑定wifi后, 会使用wifi网络
     */
    public final void bindWifiNetwork() {
        // Binding happens only when Wi-Fi is already connected; otherwise no binder is created and
        // releaseWifiBinder has nothing to undo.
        if (ShareFolderUtil.isWifiConnected(this.getApplicationContext())) {
            BackupLog.logInfo(TAG, "Wifi is connected, will bind Network to wifi.");
            wifiBinder = new WifiNetworkBinder();
            wifiBinder.bindToWifi(getApplicationContext(), false);
        }
    }

    public final void releaseNasMonitor() {
        // Called from both onPause and onDestroy; onResume registers the keep-alive again through
        // registerNasReceivers when NasMonitor reports none registered.
        NasMonitor.clearKeepAliveCallback();
    }

    /**
     * Creates the connection listener.
     */
    @Override
    public void clearListener() {
        // Installs a fresh NasBindCallback tied to this activity as connectionListener, replacing
        // any previous listener rather than leaving the field null.
        connectionListener = new NasBindCallback(this);
    }

    /**
     * Dismisses each of the four dialogs and nulls its field so later null checks see it as gone.
     * confirmDialog is only cleared when it still holds an inner dialog.
     */
    public final void dismissDialogs() {
        if (confirmDialog != null) {
            if (confirmDialog.getDialog() != null) {
                confirmDialog.getDialog().dismiss();
                confirmDialog = null;
            }
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        if (connectingDialog != null) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }
        if (nasErrorDialog != null) {
            nasErrorDialog.dismiss();
            nasErrorDialog = null;
        }
    }

    @Override
    public void onBeforeBind() {
        // A new file manager and data callback are built for every bind and registered, with the
        // activity itself, on responseHandler before the superclass bind runs. If responseHandler
        // is null, none of the three is registered.
        helper = new BackupFileManager(this);
        dataManager = new FileOperationCallback();
        if (responseHandler != null) {
            responseHandler.addListener(helper);
            responseHandler.addListener(dataManager);
            responseHandler.addListener(this);
        }
        super.onBeforeBind();
    }

    // 满足以下条件,会进行记住密码登陆
    // 1.记住密码登录: loadRememberPwd
    // 2.不为空: getToken()
    // 3.wifi与NAS登录一致
    public final void loginNasByRememberedUser() {
        // Three outcomes follow: a current device must already match the saved token, a saved
        // token with no device starts an auto login, and with neither nothing happens.
        BackupLog.logInfo(TAG, "loginNasByToken: RememberCurUserAndPWD.");
        // With a device present, login counts as done only when its non-empty server key equals
        // the saved token; on a mismatch the method returns and leaves the UI as it was.
        if (ShareFolderUtil.getDevice() != null) {
            BackupLog.logInfo(TAG, "loginNasByToken: ShareFolderUtil.getCurSambaDevice() is not null.");
            String serverKey = ShareFolderUtil.getDevice().getServerKey();
            if (TextUtils.isEmpty(serverKey) || !serverKey.equals(ShareFolderUtil.getToken())) {
                BackupLog.logWarn(TAG, "loginNasByToken: serverKey is not equals.");
                return;
            }
            BackupLog.logInfo(TAG, "loginNasByToken: Will not LogOn NAS.");
            // Even with a matching key, the current Wi-Fi must match the saved BSSID. Otherwise
            // message 281 is posted, the same code hideBackupRecords sends when Wi-Fi is off.
            if (ShareFolderUtil.isWifiBssidMatch(getApplicationContext())) {
                ViewUtils.setVisibility(sharefolderProgress, View.GONE);
                encryptSwitch.setEnabled(true);
            } else {
                BackupLog.logInfo(TAG, "loginNasByToken: scanHandler is null ? ", refreshHandler == null);
                if (refreshHandler != null) {
                    refreshHandler.sendEmptyMessage(281);
                }
            }
        } else if (!TextUtils.isEmpty(ShareFolderUtil.getToken())) {
            // The spinner is shown and the switch disabled while the asynchronous auto login runs;
            // MountResultCallback decides the final state.
            if (sharefolderProgress != null) {
                ViewUtils.setVisibility(sharefolderProgress, View.VISIBLE);
            }
            encryptSwitch.setEnabled(false);
            BackupLog.logInfo(TAG, "loginNasByToken: Will LogOn NAS.");
            ShareFolderUtil.autoLogin(new MountResultCallback());
        } else {
            BackupLog.logInfo(TAG, "loginNasByToken: do nothing.");
        }
    }

    /**
     * Handles the auto-login mount result. It always hides the spinner and always forwards the
     * result code to refreshHandler. On success it also hands the mount path to the remote service
     * and starts a file scan, and only then enables the switch.
     */
    private class MountResultCallback implements ShareFolderUtil.ScanResultListener {
        @Override
        public void onResult(boolean result, int resultCode) {
            if (sharefolderProgress != null) {
                ViewUtils.setVisibility(sharefolderProgress, View.GONE);
            }
            BackupLog.logInfo(TAG, "mount code:", Integer.valueOf(resultCode), " ,mount result：", Boolean.valueOf(result));
            if (result) {
                try {
                    BackupLog.logInfo(TAG, "onAutoBackupToNas: StorageVolumeUtil.getShareFolderMountPath():",
                        StorageVolumeUtil.getCachedStoragePath());
                    // The path is pushed only when the service is bound and the cached path is
                    // non-empty; finish later resets it to null.
                    if (remoteService != null && !TextUtils.isEmpty(StorageVolumeUtil.getCachedStoragePath())) {
                        remoteService.setShareFolderCurMountPath(StorageVolumeUtil.getCachedStoragePath());
                    }
                    // Inside the try, so a RemoteException from the preceding call skips the file
                    // scan and only logs.
                    BackupToNasActivity.this.startFileScan();
                } catch (RemoteException e) {
                    BackupLog.logInfo(TAG, "onAutoBackupToNas: mService setShareFolderCurMountPath has error");
                }
                // The switch state follows the handler: with a null refreshHandler the code is not
                // posted and the switch is left untouched.
                if (refreshHandler != null) {
                    refreshHandler.sendEmptyMessage(resultCode);
                    encryptSwitch.setEnabled(true);
                }
            } else if (refreshHandler != null) {
                refreshHandler.sendEmptyMessage(resultCode);
                encryptSwitch.setEnabled(false);
            }
        }
    }

    public final ShareFolderUtil.ScanResultListener createScanListener() {
        // A new NasMountListener is returned on every call; getLoginListener exposes this to the
        // listener classes.
        return new NasMountListener(this);
    }

    public final void startSizeQuery() {
        // Called from updateButtons, onResume and updateStorageInfo, and each call starts its own
        // thread named GetStorageSpaceTask.
        Thread scanThread = new Thread(new NasSizeQueryTask(this), "GetStorageSpaceTask");
        scanThread.start();
    }

    public final DialogInterface.OnClickListener createCancelListener() {
        return new NasCancelListener(this);
    }

    public final void restoreShareFolderPrefs() {
        // Server name, token and BSSID are read from preferences and passed through
        // TokenCrypto.decryptToken before being stored in ShareFolderUtil; the folder name is used
        // as stored.
        ShareFolderUtil.setServerName(TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(),
            ShareFolderUtil.getPrefs().getString("ServerName", "")));
        ShareFolderUtil.setFolderName(ShareFolderUtil.getPrefs().getString("fileName", ""));
        ShareFolderUtil.setToken(TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(),
            ShareFolderUtil.getPrefs().getString("share_folder_auto_login_token", "")));
        ShareFolderUtil.setWifiBssid(TokenCrypto.decryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(),
            ShareFolderUtil.getPrefs().getString("WifiBssid", "")));
    }

    public final boolean isCurrentSambaDeviceLogin() {
        // True only when a current device exists, is connected, and has a non-empty server key
        // equal to the saved token; each failing check returns false.
        SambaDevice currentSambaDevice = ShareFolderUtil.getDevice();
        if (currentSambaDevice == null) {
            BackupLog.logInfo(TAG, "isCurrentSambaDeviceLogin: currentSambaDevice == null");
            return false;
        }
        if (!currentSambaDevice.isConnected()) {
            BackupLog.logInfo(TAG, "isCurrentSambaDeviceLogin: currentSambaDevice is not connected.");
            return false;
        }
        return !TextUtils.isEmpty(currentSambaDevice.getServerKey())
                && currentSambaDevice.getServerKey().equals(ShareFolderUtil.getToken());
    }

    @Override
    public void closeConnectingDialog() {
        // Cancels only a visible dialog and keeps the field set, so dismissDialogs in onDestroy
        // still sees and dismisses it.
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.cancel();
        }
    }

    public final void loginNasByToken() {
        BackupLog.logInfo(TAG, "loginNasByToken");
        // isFirstLoad is true only while the NAS is known to be connected, so no login is tried
        // with the NAS or Wi-Fi down. The log text mentions only Wi-Fi, but both conditions lead
        // here.
        if (!isFirstLoad || !ShareFolderUtil.isWifiConnected(this.getApplicationContext())) {
            BackupLog.logError(TAG, "loginNasByToken: isWifiConnected is false.");
            return;
        }
        // With a remembered password the token path runs. If the device is not logged in, the
        // switch is disabled and the login dialog is shown. If it is already logged in, only the
        // BSSID check in onShareFolderLoggedIn runs.
        if (ShareFolderUtil.loadRememberPwd()) {
            loginNasByRememberedUser();
        } else if (!isCurrentSambaDeviceLogin()) {
            BackupLog.logInfo(TAG, "now ShareFolder has not login");
            if (ShareFolderUtil.getToken() == null) {
                BackupLog.logInfo(TAG, "now ShareFolderAutoLoginToken is null!");
            }
            encryptSwitch.setEnabled(false);
            this.showNasLoginDialog();
        } else {
            onShareFolderLoggedIn();
        }
    }

    public final void hideBackupRecords() {
        // With Wi-Fi off and a handler present, 281 is posted. With Wi-Fi on and the NAS not
        // connected, 520 is posted. Either way the record and empty layouts are hidden afterwards.
        if (!ShareFolderUtil.isWifiConnected(getApplicationContext())
            && refreshHandler != null) {
            refreshHandler.sendEmptyMessage(281);
        } else if (!isFirstLoad) {
            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessage(520);
            }
        } else {
            BackupLog.logInfo(TAG, "do nothing.");
        }
        LinearLayout backupRecord = (LinearLayout) ViewUtils.findActivityView(this,
            IdRes.layout_backuprecord);
        ViewUtils.setVisibility(backupRecord, View.GONE);
        ViewUtils.setVisibility(emptyLayout, View.GONE);
    }

    public final void updateServerNameText() { // 设置NAS设备名称
        // Name precedence is the saved folder name, then the current device's server name, then
        // the default NAS name string.
        if (!TextUtils.isEmpty(ShareFolderUtil.getFolderName())) {
            summaryText.setText(ShareFolderUtil.getFolderName());
        } else if (ShareFolderUtil.getDevice() != null
            && !TextUtils.isEmpty(ShareFolderUtil.getDevice().getServerName())) {
            summaryText.setText(ShareFolderUtil.getDevice().getServerName());
        } else {
            summaryText.setText(StringIds2.home_nas_name);
        }
    }

    public final void onShareFolderLoggedIn() {
        BackupLog.logInfo(TAG, "now ShareFolder has login");
        // Same BSSID check as the device branch of loginNasByRememberedUser: on a match the
        // spinner hides and the switch is enabled, otherwise 281 is posted.
        if (ShareFolderUtil.isWifiBssidMatch(getApplicationContext())) {
            ViewUtils.setVisibility(sharefolderProgress, View.GONE);
            encryptSwitch.setEnabled(true);
        } else {
            BackupLog.logInfo(TAG, "loginNasByToken2: scanHandler is null ? ", refreshHandler == null);
            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessage(281);
            }
        }
    }

    @Override
    public void updateButtons() {
        if (UiUtil.isTvCharacteristic()) { // NAS存储备份好像并不支持TV设备,返回
            return;
        }
        // Preferences are restored first so that updateServerNameText and loginNasByToken below
        // see the saved folder name and token.
        restoreShareFolderPrefs();
        boolean bConnected = NasMonitor.isNasConnected();
        encryptSwitch.setEnabled(bConnected);
        // isFirstLoad is set from the live NAS connection state here and is later read by
        // loginNasByToken, hideBackupRecords and updateStorageUsage.
        isFirstLoad = bConnected;
        BackupLog.logInfo(TAG, "isHasDevice = ", Boolean.valueOf(isFirstLoad));
        // All views must be looked up before the calls below that use them; summaryText in
        // particular is assigned before updateServerNameText reads it.
        progressBar = (HwProgressBar) ViewUtils.findActivityView(this,
            IdRes.pro_backup_records);
        listView = (ListView) ViewUtils.findActivityView(this,
            IdRes.list_backup2out_records);
        emptyLayout = (LinearLayout) ViewUtils.findActivityView(this,
            IdRes.linelayout_no_records);
        scrollView = (ScrollView) ViewUtils.findActivityView(this,
            IdRes.srollview_all);
        headerView = ViewUtils.findActivityView(this,
            IdRes.layout_create_btn);
        titleText = (HwTextView) ViewUtils.findActivityView(this,
            IdRes.no_device);
        sharefolderProgress = (ProgressBar) ViewUtils.findActivityView(this,
            IdRes.progressbar_sharefolder_storage);
        tipText = (HwTextView) ViewUtils.findActivityView(this, IdRes.text_totalsize);
        loadingBar = (HwProgressBar) ViewUtils.findActivityView(this,
            IdRes.progressbar_storage);

        if (!isFirstLoad) {
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        HwImageView ivNas = (HwImageView) ViewUtils.findActivityView(this, IdRes.img_device_sign);
        if (UiUtil.isTvCharacteristic()) {
            ivNas.setImageResource(DrawableRes.share_folder_tv);
        } else {
            ivNas.setImageResource(DrawableRes.icon_cloud);
        }

        summaryText = (HwTextView) ViewUtils.findActivityView(this,
            IdRes.text_outside_device_name);

        HwTextView explainTextView = (HwTextView) ViewUtils.findActivityView(this, IdRes.text_auto_backup_explain);
        updateExplainText(explainTextView);
        updateServerNameText();
        // The size query runs only when both the NAS and Wi-Fi are connected; otherwise the
        // records area is hidden and a status message is posted.
        if (isFirstLoad && ShareFolderUtil.isWifiConnected(getApplicationContext())) {
            titleText.setVisibility(View.GONE);
            startSizeQuery();
        } else {
            hideBackupRecords();
        }

        // show the back-to-other-device button
        TextView changeBtn = (TextView) ViewUtils.findActivityView(this, IdRes.text_back_to_other_device);
        changeBtn.setVisibility(View.VISIBLE);
        changeBtn.setOnClickListener(this);

        // Called with zero sizes to set the backup button and switch state from the current
        // connection before the login attempt can change them.
        updateStorageUsage(0, 0);
        // Runs after the view lookups because the login paths use encryptSwitch and
        // sharefolderProgress.
        loginNasByToken();
        setClickListeners();
        getWindow().addPrivateFlags(524288);
    }

    /**
     * Kept after creation so showNasLoginDialog shows the same dialog again instead of building a
     * new one.
     */
    public SambaLoginDialog loginDialog = null;

    public static ConfirmDialogHelper getConfirmDialogHelper(BackupToNasActivity activity) {
        // These static helpers let listener classes in other packages read and write this
        // activity's members. Several getters return the same field: three return remoteService
        // and five return refreshHandler.
        return activity.confirmDialog;
    }

    public static void setConfirmDialogHelper(BackupToNasActivity activity, ConfirmDialogHelper helper) {
        activity.confirmDialog = helper;
    }

    /**
     * The reconnect button of the wrong password notice asks for the log-on again.
     */
    public static void onConfirmClick(BackupToNasActivity activity) {
        // Goes through showNasLoginDialog, so an existing login dialog is shown again rather than
        // rebuilt.
        activity.showNasLoginDialog();
    }

    /**
     * The cancel button of the auto backup notice leaves the switch off.
     */
    public static void setNeedPathTip(BackupToNasActivity activity, boolean isChecked) {
        // Simply sets the auto-backup switch to the value given.
        activity.setAutoBackupChecked(isChecked);
    }

    public static SambaLoginDialog getSambaLoginDialog(BackupToNasActivity activity) {
        return activity.loginDialog;
    }

    public static void setSambaLoginDialog(BackupToNasActivity activity, SambaLoginDialog dialog) {
        activity.loginDialog = dialog;
    }

    public static void setSambaDevice(BackupToNasActivity activity, SambaDevice device) {
        // The activity argument is not used; the device becomes ShareFolderUtil's global current
        // device.
        ShareFolderUtil.setCurrentDevice(device);
    }

    public static ShareFolderUtil.ScanResultListener getLoginListener(BackupToNasActivity activity) {
        return activity.createScanListener();
    }

    public static IRemoteService getMountService(BackupToNasActivity activity) {
        return activity.remoteService;
    }

    public static IRemoteService getMountedService(BackupToNasActivity activity) {
        return activity.remoteService;
    }

    public static IRemoteService getService(BackupToNasActivity activity) {
        return activity.remoteService;
    }

    public static Handler getMountHandler(BackupToNasActivity activity) {
        return activity.refreshHandler;
    }

    public static Handler getMountResultHandler(BackupToNasActivity activity) {
        return activity.refreshHandler;
    }

    public static Handler getBindHandler(BackupToNasActivity activity) {
        return activity.refreshHandler;
    }

    public static Handler getSizeHandler(BackupToNasActivity activity) {
        return activity.refreshHandler;
    }

    public static Handler getSizeResultHandler(BackupToNasActivity activity) {
        return activity.refreshHandler;
    }

    public static TriggerListener getBindListener(BackupToNasActivity activity) {
        return activity.connectionListener;
    }

    public static void setBindListener(BackupToNasActivity activity, TriggerListener listener) {
        activity.connectionListener = listener;
    }

    public static void setBindSucceed(BackupToNasActivity activity, boolean isBound) {
        activity.isCancelled = isBound;
    }

    public static void onBindFinished(BackupToNasActivity activity) {
        // Hands off to the superclass's temporary backup thread once the bind has finished.
        activity.startTempBackupThread();
    }

    /**
     * The mount ended, so the connecting dialog goes.
     */
    public void dismissWaitingDialog() {
        closeConnectingDialog();
    }

    public void exitBackup() {
        // Goes through the overridden finish, so the remote mount path is cleared as well.
        finish();
    }

    public final void showNasLoginDialog() {
        // A dialog that already exists is shown again, with outside touches kept from closing it.
        if (loginDialog != null && loginDialog.getDialog() != null) {
            loginDialog.getDialog().show();
            loginDialog.getDialog().setCanceledOnTouchOutside(false);
            return;
        }
        // Without a saved device no dialog appears. In the loginNasByToken path the switch then
        // stays disabled with nothing shown.
        SambaDevice device = ShareFolderUtil.loadSavedDevice();
        if (device == null) {
            return;
        }
        // The device is passed both to the dialog and to its login listener, so a confirmed login
        // acts on that same device.
        loginDialog = new SambaLoginDialog(device, this,
            createDeviceLoginListener(device), createCancelListener());
        if (loginDialog.getDialog() != null) {
            loginDialog.getDialog().show();
            loginDialog.getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void handleDeactive() {
        // Disables the immediate backup button and the switch, dims the device name, icon, size
        // area, progress bar and button to half opacity, turns auto backup off and hides the
        // selection and record lists.
        TextView startBackUp = (TextView) ViewUtils.findActivityView(this,
            IdRes.text_backup_now); // 立即备份
        startBackUp.setEnabled(false);
        encryptSwitch.setEnabled(false);
        View nasImageView = ViewUtils.findActivityView(this, IdRes.img_device_sign);
        UiUtil.setViewAlpha(nasImageView, 0.5f);

        TextView nasDevName = (TextView) ViewUtils.findActivityView(this,
            IdRes.text_outside_device_name);
        UiUtil.setViewAlpha(nasDevName, 0.5f);

        View spaceInforLayout = ViewUtils.findActivityView(this, IdRes.layout_device_size);
        UiUtil.setViewAlpha(spaceInforLayout, 0.5f);

        UiUtil.setViewAlpha(loadingBar, 0.5f); // 进度条
        UiUtil.setViewAlpha(startBackUp, 0.5f);

        // 数据选择条目
        View layoutSelectItem = ViewUtils.findActivityView(this, IdRes.layout_select_data_list);
        // Auto backup is unchecked before the selection list is hidden, so the screen never shows
        // a checked switch without its data list.
        setAutoBackupChecked(false);
        layoutSelectItem.setVisibility(View.GONE);

        // leftView is hidden only on non-TV devices.
        if (!UiUtil.isTvCharacteristic()) {
            leftView.setVisibility(View.GONE);
        }
        LinearLayout backupRecord = (LinearLayout) ViewUtils
            .findActivityView(this, IdRes.layout_backuprecord);
        ViewUtils.setVisibility(backupRecord, View.GONE);
        ViewUtils.setVisibility(emptyLayout, View.GONE);
    }

    public final void releaseWifiBinder() {
        if (wifiBinder != null) {
            wifiBinder.unregisterWifiCallback();
            wifiBinder = null;
        }
    }

    public final void unregisterNasReceiver() {
        // The NAS receiver was registered with LocalBroadcastManager, so it must be removed
        // through that same manager; a null field means it is not registered.
        if (nasStateReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(nasStateReceiver);
        nasStateReceiver = null;
    }

    /**
     * The Wi-Fi receiver was registered on this context through ReceiverRegistrar, so it is
     * unregistered with unregisterReceiver. A null field means it is not registered.
     */
    public final void unregisterWifiReceiver() {
        if (wifiStateReceiver == null) {
            return;
        }
        unregisterReceiver(wifiStateReceiver);
        wifiStateReceiver = null;
    }

    @Override
    public void finish() {
        // Each finish path clears the service's mount path before the activity closes; a
        // RemoteException is only logged and finishing continues.
        try {
            BackupLog.logInfo(TAG, "clear ShareFolderCurMountPath");
            if (remoteService != null) {
                remoteService.setShareFolderCurMountPath(null);
            }
        } catch (RemoteException e) {
            BackupLog.logError(TAG, "clear ShareFolderCurMountPath error :", e.getMessage());
        }
        super.finish();
    }

    @Override
    public void refreshView() {
        // Builds the wrong-password notice with "know" and "reconnect" buttons and replaces any
        // earlier confirmDialog reference.
        confirmDialog = new ConfirmDialogHelper(false, "", this.getString(StringIds2.know_btn),
            this.getString(StringIds2.reconnect),
            this.getString(StringIds2.username_or_password_error),
            this, new NasDialogDismissListener(this),
            new NasConfirmListener(this));

        confirmDialog.getDialog().show();
        confirmDialog.getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BackupLog.logInfo(TAG, "onCreate.");
        // On TV, super.onCreate still runs first because Android requires it before finishing;
        // finish then also clears the mount path.
        if (UiUtil.isTvCharacteristic()) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // The Wi-Fi bind happens before super.onCreate, so the network choice is already made when
        // the superclass setup runs.
        bindWifiNetwork();
        BackupMateUtils.setBackupMateSetup(false);
        super.onCreate(savedInstanceState);
        if (!UiUtil.isTvCharacteristic()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Restores isRestoring from the "SaveState" flag, which onSaveInstanceState writes from
        // isDeleting.
        if (savedInstanceState != null) {
            isRestoring = savedInstanceState.getBoolean("SaveState");
        }
    }

    @Override
    public void onDestroy() {
        // Stops the keep-alive, dismisses dialogs, releases the Wi-Fi binder and unregisters both
        // receivers before the superclass teardown.
        releaseNasMonitor();
        dismissDialogs();
        releaseWifiBinder();
        unregisterWifiReceiver();
        unregisterNasReceiver();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        BackupLog.logInfo(TAG, "onPause");
        // Only the keep-alive stops here; both receivers stay registered until onDestroy.
        releaseNasMonitor();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A null menu returns false without consulting the superclass.
        if (menu == null) {
            return false;
        }
        boolean ret = super.onPrepareOptionsMenu(menu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, the item at index 1 is hidden and disabled while a delete is in
            // progress.
            menu.getItem(1).setVisible(!isDeleting);
            menu.getItem(1).setEnabled(!isDeleting);
        }
        return ret;
    }

    @Override
    public void onResume() {
        BackupLog.logInfo(TAG, "onResume");
        SambaDevice device = ShareFolderUtil.getDevice();
        // Registration is needed only when no keep-alive is active and a device exists. Because
        // registerNasReceivers skips receivers that are already set, repeated resumes mostly renew
        // just the keep-alive.
        boolean isKeepAliveRegistered = NasMonitor.isKeepAliveRegistered();
        if (!isKeepAliveRegistered && device != null) {
            registerNasReceivers(device);
        }
        startSizeQuery();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Only isDeleting is saved, under the key onCreate reads back into isRestoring.
            outState.putBoolean("SaveState", isDeleting);
        }
    }

    @Override
    public void startFileScan() {
        super.startFileScan();
        // While the NAS error dialog is visible, the records and empty layouts stay hidden even
        // after the superclass scan.
        if (nasErrorDialog != null && nasErrorDialog.isShowing()) {
            LinearLayout backupRecord = (LinearLayout) ViewUtils
                .findActivityView(this, IdRes.layout_backuprecord);
            ViewUtils.setVisibility(backupRecord, View.GONE);
            ViewUtils.setVisibility(emptyLayout, View.GONE);
        }
    }

    /**
     * execute when backup switch status changes.
     *
     * @param closeReason close reason
     */
    @Override
    public void onAutoBackupToggled(int closeReason) {
        if (encryptSwitch == null) {
            return;
        }
        // Turning the switch on shows a confirmation that names the decrypted saved server name,
        // with NasDialogHideListener and NasStoreUserInfoListener as its listeners; nothing else
        // changes until one of them runs.
        if (encryptSwitch.isChecked()) {
            String serverName = TokenCrypto.decryptToken(getApplicationContext(),
                ShareFolderUtil.getPrefs().getString("ServerName"));
            confirmDialog = new ConfirmDialogHelper(
                true,
                getString(StringIds2.open_auto_backup),
                getString(StringIds2.cancel),
                getString(StringIds2.open),
                String.format(Locale.ROOT, getString(StringIds2.opentips), serverName),
                this, new NasDialogHideListener(this),
                new NasStoreUserInfoListener(this));
            confirmDialog.getDialog().show();
        } else {
            // disable auto backup listener
            BiReportUtils.reportAutoBackupStatus(false, closeReason);
            configStore.remove("cur_backupsdcid");
            configStore.putInt("cur_backupstoragetype", -1);
            configStore.putBoolean("cur_storytype_isbackupmate", false);
            AutoBackupStaticReciver.setReceiverEnabled(this.getApplication(), false);
            View layoutSelectItem = ViewUtils.findActivityView(this,
                IdRes.layout_select_data_list);
            layoutSelectItem.setVisibility(View.GONE);
            leftView.setVisibility(View.GONE);
        }
    }

    public final void showConnectingDialog(SambaDevice device) {
        // Each call builds a new dialog and replaces the field. The Back key can cancel it, but
        // outside touches cannot.
        connectingDialog = new ProgressDialog(this);
        connectingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        connectingDialog.setCancelable(true);
        connectingDialog.setCanceledOnTouchOutside(false);
        connectingDialog.setMessage(String.format(Locale.ROOT, getString(StringIds2.conectting),
            device.getServerName()));
        connectingDialog.show();
    }

    public final void registerNasReceivers(SambaDevice device) {
        // The keep-alive is set up for the device's IP on every call, while each receiver is
        // created and registered only when its field is still null.
        BackupLog.logInfo(TAG, "unregisterButKeepAlive");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        NasMonitor.setNasStatusReceiver(broadcastManager);
        NasMonitor.registerKeepAliveCallback(device.getIp());
        if (nasStateReceiver == null) {
            // Listens for the connect and disconnect actions that NasMonitor broadcasts locally;
            // NasStateReceiver reacts to them.
            IntentFilter nasFilter = new IntentFilter("com.huawei.android.common.uilogic.NasMonitor.DISCONNECT");
            nasFilter.addAction("com.huawei.android.common.uilogic.NasMonitor.CONNECT");
            nasStateReceiver = new NasStateReceiver();
            try {
                broadcastManager.registerReceiver(nasStateReceiver, nasFilter);
            } catch (IllegalStateException e) {
                BackupLog.logError(TAG, "setHomeNASLayout: registerReceiver FAIL.", e.getMessage());
            }
        }
        if (wifiStateReceiver == null) {
            // CONNECTIVITY_ACTION covers any network change; WifiStateReceiver itself filters for
            // Wi-Fi being down.
            IntentFilter wifiFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            wifiStateReceiver = new WifiStateReceiver();
            ReceiverRegistrar.registerReceiver(this, wifiStateReceiver, wifiFilter);
        }
    }

    /**
     * Reports a lost Wi-Fi connection to the NAS monitor.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            BackupLog.logInfo(TAG, "WifiMonitorBroadcastReceiver action = ", action);
            // A null or empty action is ignored.
            if (ArrayUtils.isAnyEmpty(new String[] {action})) {
                return;
            }

            // Only a lost Wi-Fi connection is acted on; reconnects pass through without effect.
            // Recovery comes from NasMonitor's connect broadcast.
            if (context != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                    && !ShareFolderUtil.isWifiConnected(context)) {
                BackupLog.logInfo(TAG, "WifiMonitorBroadcastReceiver, Wifi disconnect.");
                NasMonitor.onNasDisconnected();
            }
        }
    }

    /**
     * Every callback only logs except onStoreInfo, which turns the store result into a handler
     * message.
     */
    public class SambaTaskCallbackImpl implements TaskDealCallback {
        @Override
        public <T> void onUnMountResult(int errorCode, ArrayList<T> arrayList) {
            BackupLog.logInfo(TAG, "onUnMountResult, errorCode = ", errorCode);
        }

        @Override
        public void onServerFound(SambaDevice sambaDevice, int errorCode) {
            BackupLog.logInfo(TAG, "onServerFound, errorCode = ", errorCode);
        }

        @Override
        public void onServerFound(List<SambaDevice> list, int errorCode) {
            BackupLog.logInfo(TAG, "onServerFound, errorCode = ", errorCode);
        }

        @Override
        public void onMountResult(int errorCode, SambaFile sambaFile, String serverKey, String serverName,
                boolean isConnectCache) {
            BackupLog.logInfo(TAG, "onMountResult, errorCode = ", errorCode);
        }

        @Override
        public void onLogOnResult(int errorCode, boolean isHasPermission, boolean isConnectCache, int status, SambaDevice sambaDevice) {
            BackupLog.logInfo(TAG, "onLogOnResult, errorCode = ", status);
        }

        @Override
        public void onStoreInfo(int errorCode, SambaDevice sambaDevice) {
            BackupLog.logInfo(TAG, "onStoreInfo, errorCode = ", errorCode);
            // For example, errorCode 1 posts 528 and errorCode -1 posts 529; any other value, or a
            // null handler, only logs.
            if (errorCode == 1 && refreshHandler != null) {
                refreshHandler.sendEmptyMessage(528);
            } else if (errorCode == -1 && refreshHandler != null) {
                refreshHandler.sendEmptyMessage(529);
            } else {
                BackupLog.logInfo(TAG, "onStoreInfo: do nothing.");
            }
        }

        @Override
        public void onGetSharesResult(boolean isSuccess, int errorCode, SambaDevice sambaDevice) {
            BackupLog.logInfo(TAG, "onGetSharesResult, errorCode = ", errorCode);
        }

        @Override
        public void onScanResult(boolean isScanOK, int errorCode) {
            BackupLog.logInfo(TAG, "onScanResult, errorCode = ", errorCode);
        }

        @Override
        public void onDelInfo(int errorCode, String serverKey) {
            BackupLog.logInfo(TAG, "onDelInfo, errorCode = ", errorCode);
        }
    }

    /**
     * Listens for NAS connect and disconnect broadcasts.
     */
    private class NasStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) {
                BackupLog.logInfo(TAG, "NasMonitorBroadcastReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            BackupLog.logInfo(TAG, "NasMonitorBroadcastReceiver action = ", action);
            if (ArrayUtils.isAnyEmpty(new String[] {action})) {
                return;
            }
            // Disconnect marks the NAS as absent and rebuilds the screen through initData3, so
            // later calls to updateStorageUsage and loginNasByToken see it as gone.
            if ("com.huawei.android.common.uilogic.NasMonitor.DISCONNECT".equals(action)) {
                BackupLog.logInfo(TAG, "BackupToOutsideDeviceActivity listened, nas is disconnect.");
                isFirstLoad = false;
                initData3();
            } else if ("com.huawei.android.common.uilogic.NasMonitor.CONNECT".equals(action)) {
                BackupLog.logInfo(TAG, "BackupToOutsideDeviceActivity listened, nas is connected.");
                isFirstLoad = true;
                // The dismiss is guarded so that a failure is logged and initData3 still runs.
                try {
                    if (nasErrorDialog != null) {
                        nasErrorDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                    BackupLog.logError(TAG, "IllegalArgumentException: dismissDialog failed.");
                } catch (Exception e) {
                    BackupLog.logError(TAG, "dismissDialog failed.");
                }

                initData3();
            } else {
                BackupLog.logInfo(TAG, "NasMonitorBroadcastReceiver: do nothing.");
            }
        }
    }

    /**
     * At most one error dialog is kept. showMessage won't replace a visible one, startFileScan
     * checks it, and a connect broadcast dismisses it.
     */
    public HwDialogInterface nasErrorDialog = null;

    @Override
    public void showMessage(String message) {
        // A message that arrives while the error dialog is visible is dropped after a warning, not
        // queued.
        if (nasErrorDialog != null && nasErrorDialog.isShowing()) {
            BackupLog.logWarn(TAG, "showTips: mNasErrorDialog is showing.");
            return;
        }
        // The activity itself is passed as the dialog's click listener.
        nasErrorDialog = DialogUtil.showDialog(this, null,
            message, this, 666, 1, false, false);
    }

    public final DialogInterface.OnClickListener createDeviceLoginListener(SambaDevice device) {
        // A new listener bound to this activity and the given device is created for each login
        // dialog.
        return new NasDeviceLoginListener(this, device);
    }

    public final void updateExplainText(HwTextView explainTextView) {
        // Picks the WLAN variant of the explanation in HwOptb mode; both variants take the same
        // formatted percentage argument.
        if (UiBaseUtils.isHwOptbMode()) {
            explainTextView.setText(getString(
                StringIds2.auto_backup_description_share_folder_wlan, DeviceInfoUtils.formatPercent(75)));
        } else {
            explainTextView.setText(getString(
                StringIds2.auto_backup_description_share_folder, DeviceInfoUtils.formatPercent(75)));
        }
    }

    @Override
    public void updateStorageUsage(long totalSpace, long freeSpace) {
        // After the superclass shows the figures, the button and switch are enabled at full
        // opacity only when Wi-Fi and the NAS are both connected. For example, with Wi-Fi on but
        // the NAS disconnected, both are disabled and views drop to 0.5 opacity.
        super.updateStorageUsage(totalSpace, freeSpace);
        final TextView startBackup = (TextView) ViewUtils.findActivityView(this, IdRes.text_backup_now);
        float alpha = 0.5f;
        if (ShareFolderUtil.isWifiConnected(this) && isFirstLoad) {
            alpha = 1f;
            startBackup.setEnabled(true);
            if (encryptSwitch != null) {
                encryptSwitch.setEnabled(true);
            }
        } else {
            alpha = 0.5f;
            startBackup.setEnabled(false);
            if (encryptSwitch != null) {
                encryptSwitch.setEnabled(false);
            }
        }

        setViewsAlpha(alpha);
    }

    /**
     * Created in registerNasReceivers; null means unregistered, and unregisterWifiReceiver
     * restores null.
     */
    public WifiStateReceiver wifiStateReceiver = null;

    /**
     * Created in registerNasReceivers and registered locally; unregisterNasReceiver removes it and
     * sets it back to null.
     */
    public NasStateReceiver nasStateReceiver = null;
}
