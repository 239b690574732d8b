/*
 * Runs the main backup screen's welcome and agreement flow, runtime permissions, app update checks
 * and a background scan for restorable backups. When the welcome page returns,
 * doOnWelcomeActivityComplete picks one of the two agree handlers. Each of them requests missing
 * permissions, stores the agreement state through initConfig, which also binds the remote service,
 * and then calls the doOnWelcomeDone hook that subclasses fill in. Update checks run silently from
 * gotoCheckUpdate, only on first launch or once more than a day has passed since the stored time,
 * or with feedback from the menu. Dialog clicks come back through onButtonClick into
 * handleDialogResult. The preference file "file_mgr_sharedpreferences" holds the first-launch flag
 * and the last declined-update time, while configStore wraps "config_info".
 */
package com.huawei.android.backup.base.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.backup.storage.PermissionUtils;
import app.backup.storage.PreferenceStore;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.resource.drawable.IdRes;
import app.resource.drawable.StringIds2;
import app.backup.activity.listener.BackupFileScanner;
import app.backup.activity.listener.ButtonWaitRunnable;
import app.backup.activity.listener.CheckUpdateDialogListener;
import app.backup.activity.listener.FinishDialogListener;
import app.core.backup.base.ui.listener.PermissionSettingsListener;
import app.backup.activity.listener.UpdateUiHandler;
import backup.notify.BackupMateNotifyManager;
import backup.prefs.BackupPrefs;
import app.ui.util.UiUtil;
import app.common.ui.DialogUtil;
import app.report.BiReportUtils;
import app.update.ui.DownloadDialogController;
import backup.update.UpdateChecker;
import app.util.AppUtil;
import app.util.BackupSettingsWriter;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import app.decision.DecisionUtil;
import compat.core.permission.PermissionCompat;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class InitializeBaseActivity extends BindServiceBaseActivity {
    /**
     * Dialog ids matched in handleDialogResult against the id that onButtonClick passes back, so
     * each must equal the id the dialog was shown with.
     */
    private static final int DIALOG_ID_CANCEL_BACKUP = 240;
    private static final int DIALOG_ID_PROGRESS_FORCE_CANCEL = 229;
    private static final int DIALOG_ID_SERVICE_OCCUPIED = 502;
    private static final int DIALOG_ID_UPDATE_BACKUPMATE = 222;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on code 0,
     * so the two must stay equal.
     */
    private static final int REQUEST_READ_PHONE_STATE_PERMISSION = 0;
    /**
     * Compared in onActivityResult against the result code, not the request code, so the welcome
     * page must finish with this value for its data to be handled.
     */
    private static final int REQUEST_WELCOME_ACTIVITY = 41;

    private static final String TAG = "InitializeBaseActivity";

    /**
     * Key under which the time of a declined update is stored in file_mgr_sharedpreferences;
     * getTimeSinceUpdate reads it with 0 as the default.
     */
    private static final String UPDATE_CHECK_TIME_KEY = "update_apk_time";

    /**
     * Set in onUiReady; canShowHiCloudEntrance also needs isSupportedDevice and an EMUI 5.0 check
     * before it returns true.
     */
    public boolean hasHiCloudEntrance = false;

    /**
     * Wraps the "config_info" preferences; created in onUiReady and, if still null, in initConfig.
     * onRequestPermissionsResult relies on it having been set.
     */
    public BackupPrefs configStore = null;

    public BackupMateNotifyManager cacheStore = null;

    /**
     * Read from configStore in onUiReady with default true; while it is true, initService does not
     * bind the service, and initConfig clears it.
     */
    public boolean showAgreementDialog;

    public boolean isSupportedDevice = false;

    public HwDialogInterface netDisconnectDialog;

    /**
     * Set to true by checkInfoFile once a backup folder holding an info.xml is found; nothing in
     * this class sets it back to false.
     */
    public boolean restoreInfoFound = false;

    /**
     * Holds the isSilent value of the last check started while the network was available.
     */
    public boolean isSilentUpdateCheck;

    /**
     * Created lazily by checkUpdate and reused; a positive click on the update dialog opens its
     * download UI.
     */
    public DownloadDialogController versionMgr;

    // 是否第一次启动
    public boolean isFirstIn = true;

    /**
     * Handler given to both the update checker and the download controller, built around this
     * activity.
     */
    public Handler updateHandler = new UpdateUiHandler(this);

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        // handleDialogResult returns true when it has consumed the click, so dialog 242 is only
        // reached for dialogs it does not know.
        if (handleDialogResult(dialogId, which)) {
            return;
        }
        if (dialogId == 242) {
            DialogUtil.dismissDialog(this);
        }
    }

    @Override
    public void onBackupAction(String action) {
    }

    /**
     * Runs once the welcome page is accepted, after the configuration is stored.
     */
    public void doOnWelcomeDone() {
    }

    /**
     * Shows the agreement as a dialog where the product uses one; this base has none.
     */
    public void handleAgreement(boolean isPad) {
    }

    /**
     * Goes on as if the agreement had just been accepted, for an agreement accepted before.
     */
    public void skipAgreement() {
        doOnWelcomeDone();
    }

    /**
     * Rebuilds the options menu, whose entries depend on the restore info found.
     */
    public void refreshMainView() {
        invalidateOptionsMenu();
    }

    /**
     * Asks for the runtime permissions still missing once the main page is up.
     */
    public void onMainViewShown() {
        ensurePermissions();
    }

    @Override
    public void initService() {
        if (showAgreementDialog) {
            return;
        }
        bindRemoteService();
    }

    @Override
    public void onServiceOccupied() {
        // No title is shown; the message fills the occupied-service string with four names, and a
        // positive click leads to forceStopOtherClients in handleDialogResult.
        String alertTitle = null;
        String messgeTitle = String.format(Locale.ROOT, getString(StringIds2.service_occupied_new),
            getString(StringIds2.hisuite),
            getString(StringIds2.app_name),
            getString(StringIds2.install_now),
            getString(StringIds2.hisuite));
        String confirmButtonText = getString(StringIds2.install_now);
        String cancelButtonText = getString(StringIds2.cancel);
        DialogUtil.showTextButtonDialog(this, alertTitle, messgeTitle, confirmButtonText, cancelButtonText, this,
            DIALOG_ID_SERVICE_OCCUPIED, false, false);
    }

    /**
     * initConfig clears showAgreementDialog before it calls initService, so the service binds only
     * after acceptance; unlike the overseas path, this one also reports to the server and starts
     * the restore scan.
     */
    public void onAgreeChinaWelcome() {
        BackupLog.logInfo(TAG, "agreeChinaWelcome");

        ensurePermissions();
        initConfig();
        BiReportUtils.reportToServer(getApplicationContext());
        startRestoreInnerThread();
        doOnWelcomeDone();
    }

    public void onAgreeOverseasWelcome() {
        BackupLog.logInfo(TAG, "agreeOverSeaWelcome");

        ensurePermissions();
        initConfig();
        doOnWelcomeDone();
    }

    public void ensurePermissions() {
        // 申请必须的权限
        if (!PermissionUtils.checkRuntimePermissions(InitializeBaseActivity.this.getApplicationContext())) {
            BackupLog.logInfo(TAG, "Permission not enough , will request it.");
            requestPermission();
        }
    }

    public final void requestPermission() {
        if (!PermissionUtils.checkRuntimePermissions(InitializeBaseActivity.this)) {
            // Only the permissions still denied are requested, under code 0, and the answer
            // arrives in onRequestPermissionsResult.
            String[] permissions = PermissionUtils.getDeniedPermissions();
            requestPermissions(permissions, REQUEST_READ_PHONE_STATE_PERMISSION);
        }
    }

    /**
     * Looks through the folder's entries that match BackupFileHelper.fileFilter and stops at the
     * first one holding an info.xml. A missing path, a plain file or a null listing leaves the
     * flag as it was.
     */
    public final void checkInfoFile(String filePath) {
        File path = SdCardFileUtils.getSdCardFile(filePath);
        if (!path.exists() || !path.isDirectory()) {
            return;
        }
        File[] mapFiles = path.listFiles(BackupFileHelper.fileFilter);
        if (mapFiles == null) {
            return;
        }
        for (File mapFile : mapFiles) {
            if (SdCardFileUtils.getSdCardFile(mapFile, "info.xml").exists()) {
                BackupLog.logInfo(TAG, "info.xml is exist");
                restoreInfoFound = true;
                break;
            }
        }
    }

    /**
     * 检查APP升级
     */
    public void checkUpdateApp() {
        BackupLog.logInfo("InitializeBaseActivity", "checkUpdateApp");
        // Both values are read before the isDbank gate, so isFirstIn is refreshed even on devices
        // where no check follows.
        long timeSinceLastCheck = getTimeSinceUpdate();
        isFirstIn = isFirstLaunch();
        if (!BackupFileHelper.isDbank(getApplicationContext())) {
            return;
        }
        gotoCheckUpdate(timeSinceLastCheck);
    }

    public final void gotoCheckUpdate(long timeSinceLastCheck) {
        BackupLog.logInfo(TAG, "gotoCheckUpdate");
        // 第一次进入备份app，或距离上一次检查更新时间大于一天，才进行检查是否需要升级。
        if (isFirstIn || timeSinceLastCheck > 86400000L) {
            // The first-launch flag is committed as false before the check, so later launches fall
            // back to the one-day rule alone.
            if (isFirstIn) {
                getSharedPreferences("file_mgr_sharedpreferences", Context.MODE_PRIVATE).edit()
                        .putBoolean("isFristIn", false).commit();
            }
            checkUpdate(true);
        }
    }

    public final void showUpdateDialog(String strMessage) {
        String strTitle = getString(StringIds2.update_dialog_tip);
        String strOk = getString(StringIds2.update_now);
        String strCancel = getString(StringIds2.update_next_time);
        // The id links the buttons to handleDialogResult: positive opens the download UI, and any
        // other button stores the current time, so silent checks wait another day.
        DialogUtil.showMultiButtonDialog(this, strTitle, strMessage, this, null, DIALOG_ID_UPDATE_BACKUPMATE,
                strOk, strCancel, null, false, false);
    }

    public void initConfig() {
        showAgreementDialog = false;
        initService();

        if (configStore == null) {
            configStore = new BackupPrefs(this, "config_info");
        }
        configStore.putBoolean("show_agreement_dialog", false);
        // Example: a stored version of 3 with a current version of 2 sets the report flag, while a
        // stored 1 (also the default) with a current 2 does not. The current version is written
        // afterwards, so the next run compares against it.
        if (configStore.getInt("agreement_version", 1) > UiUtil.getAgreementVersion(this)) {
            configStore.putBoolean("huwei_or_honor_storage_can_be_reported", true);
        }
        configStore.putInt("agreement_version", UiUtil.getAgreementVersion(this));
    }

    public boolean hasRestoreInfo() {
        return restoreInfoFound;
    }

    public final boolean isFirstLaunch() {
        SharedPreferences sharedPreferences = getSharedPreferences("file_mgr_sharedpreferences",
                Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first launch until gotoCheckUpdate
        // writes false under the same key.
        return sharedPreferences.getBoolean("isFristIn", true);
    }

    public final DialogInterface.OnClickListener createNetSettingListener() {
        return new CheckUpdateDialogListener(this);
    }

    // 比对当前时间与上次更新时间的差值
    public final long getTimeSinceUpdate() {
        final long updateTime = getSharedPreferences("file_mgr_sharedpreferences", Context.MODE_PRIVATE)
                .getLong(UPDATE_CHECK_TIME_KEY, 0);
        // With no stored time, the default of 0 makes the result the full epoch milliseconds, far
        // above one day, so a check runs.
        return System.currentTimeMillis() - updateTime;
    }

    public boolean canShowHiCloudEntrance() {
        // Returns true only when all three hold: the device passes isDbank, an activity answers
        // the HiCloud entrance action, and the widget library reports EMUI 5.0.
        if (isSupportedDevice && hasHiCloudEntrance && WidgetBuilder.isEmui50()) {
            return true;
        }
        return false;
    }

    public void openHiCloudBackup() {
        startHiCloudActivity("com.huawei.hicloud.action.BACKUP_MAIN");
    }

    public void openHiCloudRecovery() {
        startHiCloudActivity("com.huawei.hicloud.action.BACKUP_RECOVERY");
    }

    public void openInnerRestore() {
        // Opens the file list with fixed storage, action and entrance extras, and reports the
        // click before starting it.
        Intent startInnerRestore = new Intent(this, FileListActivity.class);
        startInnerRestore.putExtra("key_storage", 2);
        startInnerRestore.putExtra("key_action", 114);
        startInnerRestore.putExtra("entrance_type", 1);
        BiReportUtils.reportClickEvent(343);
        startActivity(startInnerRestore);
    }

    @Override
    public void onUiReady() {
        // Runs first and may finish this activity and relaunch another; the setup below still runs
        // afterwards.
        handleUiModeChange();
        configStore = new BackupPrefs(this, "config_info");
        showAgreementDialog = configStore.getBoolean("show_agreement_dialog", true);
        if (ArrayUtils.shouldResetEncryptSettings()) {
            configStore.putBoolean("encrypt_settings", false);
        }
        hasHiCloudEntrance = hasActivityForAction("com.huawei.android.intent.action.otherapp.HICLOUD_ENTTRANCE");
        // The same isDbank check that gates automatic updates in checkUpdateApp.
        isSupportedDevice = BackupFileHelper.isDbank(this);
    }

    public void startRestoreInnerThread() {
        // 启动线程检查备份目录中是否有info.xml文件
        BackupFileScanner runnable = new BackupFileScanner(this);
        // A new named thread starts on each call, and calls include every onResume as well as the
        // China agreement path.
        Thread getRestoreThread = new Thread(runnable, "GetRestoreInnerThread");
        getRestoreThread.start();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        BackupLog.logInfo(TAG, " onActivityResult resultCode= ", Integer.valueOf(resultCode));
        // Switches on resultCode rather than requestCode, so only a welcome page finishing with 41
        // has its data handled.
        switch (resultCode) {
            case REQUEST_WELCOME_ACTIVITY:
                doOnWelcomeActivityComplete(data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupLog.logInfo(TAG, "bindHiDecisionService start...");
        // Bound here and unbound in onDestroy, which ties the decision service to this activity's
        // lifetime.
        DecisionUtil.bindDecision(this);
    }

    @Override
    public void onDestroy() {
        BackupLog.logInfo(TAG, "unbindHiDecisionService start...");
        DecisionUtil.unbindDecision(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            BackupLog.logInfo(TAG, "onOptionsItemSelected parameter is null");
            return false;
        }
        int menuTips = IdRes.menu_tips;
        int menuInnerRestore = IdRes.menu_inner_restore;
        int menuCheckUpdate = IdRes.menu_check_update;
        int menuAbout = IdRes.menu_about;

        int itemId = item.getItemId();

        if (itemId == menuTips) {
            Intent startTipsActivity = new Intent(this, TipsActivity.class);
            BiReportUtils.reportClickEvent(342);
            startActivity(startTipsActivity);
        } else if (itemId == menuInnerRestore) {
            // A rapid repeat tap on the inner restore entry is passed to the superclass without
            // opening the file list.
            if (UiUtil.isRapidClick(menuInnerRestore)) {
                return super.onOptionsItemSelected(item);
            }
            openInnerRestore();
        } else if (itemId == menuCheckUpdate) {
            BiReportUtils.reportClickEvent(344);
            checkUpdate(false);
        } else if (itemId == menuAbout) {
            Intent startAboutActivity = new Intent(this, AboutActivity.class);
            BiReportUtils.reportClickEvent(345);
            startActivity(startAboutActivity);
        } else {
            BackupLog.logInfo(TAG, "onOptionsItemSelected not process this option");
        }
        // Every branch still ends in the superclass, whose return value decides whether the item
        // counts as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || permissions == null) {
            return;
        }
        // Acts only on answers to requestPermission's code 0, and within them only on a denied
        // READ_PHONE_STATE.
        if (requestCode == 0) {
            int requestLength = grantResults.length;
            for (int p = 0; p < requestLength; p++) {
                if (grantResults[p] == PackageManager.PERMISSION_DENIED && permissions[p]
                    .equals(Manifest.permission.READ_PHONE_STATE)) {
                    BackupLog.logError(TAG, permissions[p], " was denied!!");
                    // When shouldShowRationale is true the activity just closes. When it is false,
                    // the first denial reads the default true, stores false and finishes; a later
                    // denial reads that false and shows the settings dialog instead.
                    boolean dontRemind = PermissionCompat.shouldShowRationale(this, permissions[
                            p]);
                    if (!dontRemind) {
                        boolean fristRequest = configStore
                            .getBoolean("denied_read_phone_state_permission", true);
                        if (fristRequest) {
                            // 首次被拒绝时记录状态并退出界面
                            configStore.putBoolean("denied_read_phone_state_permission",
                                    dontRemind);
                            finish();
                        } else {
                            showPermissionDeniedDialog();
                        }
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startRestoreInnerThread();
    }

    /**
     * 无网络取消dialog
     */
    public void showNetDisconnectDialog() {
        // Each call builds a new dialog and replaces the stored reference, which
        // getNetDisconnectDialog exposes.
        netDisconnectDialog = WidgetBuilder.createDialog(this);
        netDisconnectDialog.setMessage(getString(StringIds2.alert_net_disconnect));
        netDisconnectDialog.setNegativeButton(StringIds2.cancel, null);
        netDisconnectDialog.setCancelable(false);
        netDisconnectDialog.setCanceledOnTouchOutside(false);
        netDisconnectDialog.setPositiveButton(getString(StringIds2.check_net_setting),
            createNetSettingListener());
        netDisconnectDialog.show();
        // Below API 26 a ButtonWaitRunnable thread is started after show, and it reaches the
        // dialog through getNetDisconnectDialog.
        if (Build.VERSION.SDK_INT < 26) {
            Thread getButtonThread = new Thread(new ButtonWaitRunnable(this), "GetButtonThread");
            getButtonThread.start();
        }
    }

    /**
     * The no-network dialog, whose positive button the width helpers fit once it is laid out.
     */
    public static HwDialogInterface getNetDisconnectDialog(InitializeBaseActivity activity) {
        return activity.netDisconnectDialog;
    }

    @Override
    public void initViews() {
        if (actionBar == null) {
            actionBar = getActionBar();
        }
        // On TV devices the action bar is hidden, but its title is still set below.
        if (UiUtil.isTvCharacteristic()) {
            actionBar.hide();
        }

        String title = getString(StringIds2.backup_name);
        actionBar.setTitle(title);
    }

    /**
     * 无权限取消dialog
     */
    public final void showPermissionDeniedDialog() {
        // Positive goes to PermissionSettingsListener and negative to FinishDialogListener; with
        // setCancelable(false), back and outside taps do not dismiss it.
        final PermissionSettingsListener permissionSettingsListener
                = new PermissionSettingsListener(this);
        final FinishDialogListener finishDialogListener
                = new FinishDialogListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResourceString(StringIds2.backup_migration_permissions))
                .setPositiveButton(getResourceString(StringIds2.backup_go_setting_permissions),
                        permissionSettingsListener)
                .setNegativeButton(getResourceString(StringIds2.cancel), finishDialogListener)
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void initData3() {
        initCacheStore(HwBackupBaseApplication.getInstance());
        // Resets the backing-or-restoring flag in config_info_service each time the data is
        // initialised.
        new PreferenceStore(InitializeBaseActivity.this, "config_info_service")
            .putBoolean("is_backing_or_restoring", false);
        BackupPrefs backupPrefs = null;
        // If the preference file cannot be opened, the IllegalStateException is logged and the
        // backup type is not saved.
        try {
            backupPrefs = new BackupPrefs(getApplicationContext(), "config_info");
        } catch (IllegalStateException e) {
            BackupLog.logError(TAG, "get sp error");
        }
        if (backupPrefs == null) {
            return;
        }
        BackupSettingsWriter.saveBackupType(this,
            backupPrefs.getInt("cur_backupstoragetype"));

    }

    /**
     * 处理系统设置模式改变的情况
     */
    public final void handleUiModeChange() {
        HwBackupBaseApplication app = HwBackupBaseApplication.getInstance();
        int lastUiMode = app.getCurrentIndex();
        int currentUiMode = getResources().getConfiguration().uiMode;

        // 判断系统是否切换了UI模式
        boolean isUiModeChange = 0 != lastUiMode && lastUiMode != currentUiMode;

        // 检查当前任务栈中的Activity，
        // 如果多于一个且系统UI模式没有切换，则重新启动倒数第二个Activity并结束当前页面。
        List<Activity> activities = app.getActivities();
        if (!isUiModeChange && null != activities && activities.size() > 1) {
            // Index size - 2 picks the entry just before the last. It is relaunched only when it
            // is not another InitializeBaseActivity and the device is not a TV.
            Activity lastActivity = activities.get(activities.size() - 2);
            if (null != lastActivity && !(lastActivity instanceof InitializeBaseActivity)
                    && !UiUtil.isTvCharacteristic()) {
                Intent startNewActivity = new Intent(this, lastActivity.getClass());
                startActivity(startNewActivity);
                finish();
            }
        }
        // 记录当前UI模式
        if (currentUiMode != 0) {
            // A zero mode is not stored here, which keeps the 0 test above meaning that no mode
            // was recorded yet.
            app.setCurrentIndex(currentUiMode);
        }
    }

    /**
     * 检查升级
     *
     * @param isSilent 为true时不提示正在检查，无网络时也不弹出提示框
     */
    public void checkUpdate(boolean isSilent) {
        BackupLog.logInfo(TAG, "checkUpdate");
        // gotoCheckUpdate passes true and the menu passes false. Only false shows the toast, and
        // the no-network dialog.
        if (!isSilent) {
            Toast.makeText(getApplicationContext(), getResources().getString(StringIds2.update_checking_now),
                Toast.LENGTH_SHORT)
                .show();
        }

        // Without a network, a silent check ends quietly, while a menu check shows the no-network
        // dialog.
        if (AppUtil.isNetworkAvailable(getApplicationContext())) {
            isSilentUpdateCheck = isSilent;
            if (null == versionMgr) {
                versionMgr = new DownloadDialogController(this, updateHandler);
            }
            // The controller is reused across checks and released before each new one starts.
            versionMgr.release();
            new UpdateChecker(this, updateHandler).checkUpdate(false);
        } else if (!isSilent) {
            showNetDisconnectDialog();
        }
    }

    public final void saveUpdateTime(Context context, String timeName, long toDate) {
        // Does nothing for a null context or an empty key; commit writes synchronously.
        if (null != context && !TextUtils.isEmpty(timeName)) {
            context.getSharedPreferences("file_mgr_sharedpreferences", Context.MODE_PRIVATE)
                    .edit().putLong(timeName, toDate).commit();
        }
    }

    /**
     * Returns true when the id is handled here, so onButtonClick skips its own fallback. Ids 515
     * and 517 just finish the activity.
     */
    public final boolean handleDialogResult(int dialogId, int which) {
        switch (dialogId) {
            case DIALOG_ID_PROGRESS_FORCE_CANCEL:
            case DIALOG_ID_CANCEL_BACKUP:
                DialogUtil.dismissDialog(this);
                return true;
            case DIALOG_ID_UPDATE_BACKUPMATE:
                if (AlertDialog.BUTTON_POSITIVE == which) {
                    if (null != versionMgr) {
                        versionMgr.showDownloadUi();
                    }
                } else {
                    saveUpdateTime(this, UPDATE_CHECK_TIME_KEY, System.currentTimeMillis());
                }
                return true;
            case DIALOG_ID_SERVICE_OCCUPIED:
                if (AlertDialog.BUTTON_POSITIVE == which) {
                    // Positive on the occupied-service dialog stops other clients and registers
                    // the callback; any other button closes this activity.
                    forceStopOtherClients();
                    registerCallback();
                } else {
                    finish();
                }
                return true;
            case 515:
            case 517:
                finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps one notify manager per activity and clears notification 1000 on each call; a null
     * context does nothing.
     */
    public final void initCacheStore(Context context) {
        if (context == null) {
            return;
        }
        if (cacheStore == null) {
            cacheStore = new BackupMateNotifyManager(context);
        }
        cacheStore.clearNotification2(1000);
    }

    public final void doOnWelcomeActivityComplete(Intent data) {
        BackupLog.logInfo(TAG, "doOnWelcomeActivityComplete.");
        if (data == null) {
            BackupLog.logError(TAG, "doOnWelcomeActivityComplete: data is null.");
            return;
        }
        int result = -1;

        try {
            // A BadParcelableException while reading leaves result at -1, which falls to the
            // do-nothing branch.
            result = data.getIntExtra("result_code_welcome_activity_event", -1);
        } catch (BadParcelableException e) {
            BackupLog.logInfo(TAG, "get data error");
        }

        // 0 closes the activity, 1 runs the China agreement path and 2 the overseas path.
        if (result == 0) {
            finish();
        } else if (result == 1) {
            onAgreeChinaWelcome();
        } else if (result == 2) {
            onAgreeOverseasWelcome();
        } else {
            BackupLog.logInfo(TAG, "doOnWelcomeActivityComplete: do nothing.");
        }
    }

}
