/*
 * Routes a backup-to-external-storage event to one of three outcomes: the agreement/initialize
 * screen, a dialog offering one-key or custom backup, or a backup screen directly. onCreate and
 * onUiReady load launch extras and the "config_info" preferences into fields, and onStartupReady
 * then branches on agreement state and those fields. Dialog buttons return through onButtonClick
 * to onMateDialogResult. Results from the initialize, encryption and app-lock screens return
 * through onActivityResult, which resumes at onWelcomeActivityComplete, startOneKeyBackup or
 * startGridSelectBackup. nowStatus carries the user's chosen backup kind across these steps, and
 * dispatchBackupStatus reads it to pick the final screen. The screen finishes itself whenever a
 * non-virtual mouse or keyboard is present or attached.
 */
package com.huawei.android.backup.base.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.backup.activity.listener.CloseSystemDialogsReceiver;
import app.backup.activity.listener.NotifyCheckListener;
import backup.prefs.BackupPrefs;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import backup.notify.BackupMateNotifyManager;
import app.ui.util.BackupFlags;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.CollectionUtils;
import app.backup.storage.ReceiverRegistrar;
import app.backup.storage.VersionInfo;
import app.common.ui.DialogUtil;
import app.util.AppUtil;
import app.log.BackupLog;
import app.report.BiReportUtils;
import app.backup.file2.BackupFileHelper;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.peripheral.BackupToMateActivity;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;

import java.util.List;
import java.util.Locale;

/**
 * Implements InputDeviceListener so that hasMouseOrKeyboard can register this activity and
 * onInputDeviceAdded can close it when such a device is attached later.
 */
public class HwMateAlertActivity extends BaseActivity implements InputManager.InputDeviceListener {
    /**
     * Dialog id that onButtonClick handles by finishing the activity.
     */
    private static final int EVENT_FINISH_ACTIVITY = 515;
    /**
     * Id passed to showMultiButtonViewDialog; onButtonClick sends button presses with this id to
     * onMateDialogResult.
     */
    private static final int EVENT_MATE_DIALOG = 447;
    private static final String TAG = "HwMateAlertActivity";
    /**
     * Assigned in onCreate; the preferences, notification manager and app-lock queries all use it.
     */
    public Context appContext = null;
    public BackupPrefs configInfoPreferences = null;
    public BroadcastReceiver closeDialogReceiver;
    /**
     * Read only by onWelcomeActivityComplete to decide whether accepting the agreement leads on to
     * the choice dialog.
     */
    public boolean isAgreementFlow = false;
    /**
     * Comes from the launch extra "key_show_mate_or_agreement" (default true) and selects between
     * the two branch sets in onStartupReady.
     */
    public boolean isMateDialog = true;
    /**
     * Saved just before app-lock authentication so that onActivityResult can store it once
     * authentication returns.
     */
    public List<String> lockedApps;
    /**
     * Only set when showBackupMateDialog inflates the dialog; the cancel branch of
     * onMateDialogResult reads it, so that branch depends on the dialog having been shown.
     */
    public CheckBox mCheckBoxHwMateNever = null;
    /**
     * 1 means one-key backup and 2 means custom backup; any other launch value becomes 0. It is
     * set from the launch extra or from the dialog button, and dispatchBackupStatus branches on
     * it.
     */
    public int nowStatus = 0;
    // 展示协议后设为false
    public boolean showAgreementDialog = true;
    /**
     * Loaded from "show_mate_window_dialog" (default true); that preference is set to false when a
     * backup button is chosen or when the dialog is cancelled with the never-show box ticked.
     */
    public boolean showMateSettingDialog = true;

    // 根据协议状态决定展示弹窗、直接备份或先进入协议页
    @Override
    public void onStartupReady() {
        // True only when the app's current agreement version is above the stored one, whose
        // default is 1; e.g. current 3 and stored 2 gives true, and current 1 with nothing stored
        // gives false.
        boolean isAgreementUpdated;
        if (UiUtil.getAgreementVersion(this) > this.configInfoPreferences.getInt("agreement_version", 1)) {
            isAgreementUpdated = true;
        } else {
            isAgreementUpdated = false;
        }
        this.showAgreementDialog = this.configInfoPreferences.getBoolean("show_agreement_dialog", true);
        BackupMateUtils.setBackupMateActive(true);
        BackupLog.logInfo(TAG, "isShowAgreement = ", Boolean.valueOf(this.showAgreementDialog), ", isAgreementUpdated = ", Boolean.valueOf(isAgreementUpdated));
        // In dialog mode, an accepted and current agreement leads to the dialog, or straight to
        // dispatch when the dialog is turned off. Otherwise the agreement screen comes first, with
        // isAgreementFlow set. Outside dialog mode, an accepted agreement dispatches directly and
        // a pending one opens the initialize screen without that flag.
        if (this.isMateDialog) {
            if (!isAgreementUpdated && !this.showAgreementDialog) {
                if (this.showMateSettingDialog) {
                    showBackupMateDialog();
                } else {
                    dispatchBackupStatus(true);
                }
            } else {
                this.isAgreementFlow = true;
                startInitializeActivity();
            }
        } else if (!this.showAgreementDialog && !isAgreementUpdated) {
            BiReportUtils.reportClickEvent(354);
            dispatchBackupStatus(true);
        } else {
            startInitializeActivity();
        }
        super.onStartupReady();
    }

    /**
     * The null check plus clearing the field make repeated calls harmless, so a second onPause
     * does not unregister the same receiver again.
     */
    public final void unregisterCloseDialogReceiver() {
        if (this.closeDialogReceiver == null) {
            return;
        }
        unregisterReceiver(this.closeDialogReceiver);
        this.closeDialogReceiver = null;
    }

    public final void onWelcomeActivityComplete(Intent data) {
        BackupLog.logInfo(TAG, "doOnWelcomeActivityComplete.");
        if (data == null) {
            BackupLog.logError(TAG, "doOnWelcomeActivityComplete: data is null.");
            return;
        }
        // A missing extra yields -1, which reaches the final "do nothing" branch and leaves the
        // activity open.
        int resultCode = data.getIntExtra("result_code_welcome_activity_event", -1);
        if (resultCode == 0) {
            // 用户不同意协议，直接返回
            finish();
        } else if (resultCode == 1 || resultCode == 2) {
            // 用户同意协议，保存标志
            configInfoPreferences.putBoolean("show_agreement_dialog", false);
            configInfoPreferences.putInt("agreement_version", UiUtil.getAgreementVersion(this));
            // isAgreementFlow is set only by the mate-dialog branch of onStartupReady. After
            // agreeing, that flow goes on to the mate dialog.
            if (isAgreementFlow) {
                configInfoPreferences.putBoolean("huwei_or_honor_storage_can_be_reported", true);
                if (showMateSettingDialog) {
                    showBackupMateDialog();
                } else {
                    dispatchBackupStatus(true);
                }
            } else {
                // Outside the dialog flow the notification flag is inverted from the dialog
                // setting: with showMateSettingDialog true, dispatchBackupStatus(false) posts no
                // notification; with it false, the notification is posted unless nowStatus is 2.
                dispatchBackupStatus(!showMateSettingDialog);
            }
        } else {
            BackupLog.logInfo(TAG, "doOnWelcomeActivityComplete: do nothing.");
        }
    }

    /**
     * Returns true at the first non-virtual device whose upper-cased name contains MOUSE or
     * KEYBOARD; e.g. "USB Keyboard" becomes "USB KEYBOARD" and matches. Locale.ENGLISH keeps the
     * case conversion independent of the device language.
     */
    public final boolean hasMouseOrKeyboard() {
        InputManager im = (InputManager) getSystemService("input");
        // Registering here means onInputDeviceAdded keeps watching after the initial scan;
        // onDestroy removes the listener.
        im.registerInputDeviceListener(this, null);
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceIndex = 0; deviceIndex < deviceIds.length; deviceIndex++) {
            InputDevice inputDevice = InputDevice.getDevice(deviceIds[deviceIndex]);
            if (inputDevice != null && !inputDevice.isVirtual()) {
                BackupLog.logError(TAG, "deviceName = ", inputDevice.getName());
                if (inputDevice.getName().toUpperCase(Locale.ENGLISH).contains("MOUSE") || inputDevice.getName().toUpperCase(Locale.ENGLISH).contains("KEYBOARD")) {
                    BackupLog.logError(TAG, "is mouse or keyboard.");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the custom-selection backup screen, passing the device type 4, the from-dialog marker
     * and the current mount state, then closes this screen. It does nothing when the preferences
     * are not loaded yet.
     */
    public final void startDefineBackup() {
        if (configInfoPreferences == null) {
            BackupLog.logError(TAG, "doWithDefineBackup, configInfoPreferences is null.");
            return;
        }
        BiReportUtils.reportClickEvent(356);
        Intent intent = new Intent();
        intent.setClass(this, BackupToMateActivity.class);
        intent.putExtra("outside_device_type", 4);
        intent.putExtra("key_is_backup_mate_type", true);
        intent.putExtra("key_is_backup_mate_mounted", BackupMateUtils.isDevMounted());
        intent.putExtra("is_backup_mate_from_dialog", true);
        startActivity(intent);
        finish();
    }

    /**
     * App-lock authentication is requested only when clone verification is supported, at least one
     * app is locked and the authentication action can be resolved. Lock type 1 uses the app-lock
     * password, and type 2 uses the lock-screen credential when that is supported. Every other
     * case goes straight to startGridSelectBackup.
     */
    public final void startOneKeyBackup() {
        if (configInfoPreferences == null) {
            BackupLog.logError(TAG, "doWithOneKeyBackup, configInfoPreferences is null.");
            return;
        }
        if (AppUtil.isCloneVerifySupported(appContext) && CollectionUtils.isNotEmpty(AppUtil.getLockedAppList(appContext))) {
            if (AppUtil.canHandleAction(appContext, "huawei.intent.action.APPLOCK_AUTH_PASSWORD")) {
                lockedApps = AppUtil.getLockedAppList(appContext);
                int appLockType = AppUtil.getAppLockPasswordType(appContext);
                if (appLockType == 1) {
                    startAppLockAuth(false);
                    return;
                } else if (AppUtil.isCloneVerifyLockScreenSupported(appContext) && appLockType == 2) {
                    startAppLockAuth(true);
                    return;
                } else {
                    startGridSelectBackup();
                    BackupLog.logInfo(TAG, "this app lock type not support: ", Integer.valueOf(appLockType));
                    return;
                }
            }
        }
        startGridSelectBackup();
    }

    public final void startGridSelectBackup() {
        // Every tracked activity is finished before the selection screen starts, so that screen
        // starts alone; the speed timer starts just before launch.
        BackupMateUtils.enableContinueOnekeyBackup();
        BiReportUtils.reportClickEvent(355);
        BiReportUtils.setSpeedStartTime(System.currentTimeMillis());
        HwBackupBaseApplication.getInstance().finishAllActivities();
        Intent intent = new Intent(this, GridSelectDataActivity.class);
        intent.putExtra("key_action", 113);
        intent.putExtra("key_storage", 4);
        intent.putExtra("key_autobackup", false);
        intent.putExtra("key_backup_friend", true);
        startActivity(intent);
        finish();
    }

    /**
     * With encryption on, the backup starts at once if encrypted media is already set up or this
     * is a preset build; otherwise the encryption tips screen opens. With encryption off, the
     * encryption setup screen opens for a result.
     */
    public final void startEncryptedBackup() {
        boolean isEncryptEnable = this.configInfoPreferences.getBoolean("encrypt_enable", false);
        boolean isSettedMateEncryptMedia = this.configInfoPreferences.getBoolean("is_setted_mate_encrypt_media", false);
        boolean isPresetVersion = VersionInfo.isPresetVersion();
        BackupLog.logInfo(TAG, "isEncryptEnable =", Boolean.valueOf(isEncryptEnable), ", isSettedMateEncryptMedia = ", Boolean.valueOf(isSettedMateEncryptMedia), ", isPresetVersion:", Boolean.valueOf(isPresetVersion));
        if (isEncryptEnable) {
            if (isSettedMateEncryptMedia || isPresetVersion) {
                startOneKeyBackup();
            } else {
                // The tips screen is told the pending choice was one-key backup through
                // "backup_mate_has_encrypt".
                Intent intent = new Intent(HwBackupBaseApplication.getInstance().getApplicationContext(), EncryptTipsDialogActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from
                // the application context, not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("backup_mate_has_encrypt", "type_one_key_backup");
                HwBackupBaseApplication.getInstance().getApplicationContext().startActivity(intent);
                finish();
            }
        } else {
            startBackupEncryptActivity();
        }
        // Runs after every branch above; it clears the notification with id 1000, the id that
        // dispatchBackupStatus posts, unless isDbank reports true.
        BackupMateNotifyManager mateNotifyManager = new BackupMateNotifyManager(this);
        if (mateNotifyManager.isNotificationExist2(1000) && !BackupFileHelper.isDbank(this)) {
            mateNotifyManager.clearNotification2(1000);
        }
    }

    /**
     * BUTTON_POSITIVE is treated as one-key backup, BUTTON_NEGATIVE as custom backup, and any
     * other value as cancel.
     */
    public final void onMateDialogResult(int which) {
        // Preferences are read again because the agreement may have been accepted since
        // onStartupReady.
        this.showAgreementDialog = this.configInfoPreferences.getBoolean("show_agreement_dialog", true);
        int isAgreementUpdated;
        if (UiUtil.getAgreementVersion(this) > this.configInfoPreferences.getInt("agreement_version", 1)) {
            isAgreementUpdated = 1;
        } else {
            isAgreementUpdated = 0;
        }
        BackupFlags.setMateDialogShowing(false);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            BackupLog.logInfo(TAG, "Click onekeyBackup");
            // nowStatus is set before a possible detour through the initialize screen, so
            // dispatchBackupStatus can later resume the chosen backup kind.
            this.nowStatus = 1;
            // Choosing either backup kind stops the dialog from being offered again.
            this.configInfoPreferences.putBoolean("show_mate_window_dialog", false);
            if (this.showAgreementDialog || isAgreementUpdated != 0) {
                startInitializeActivity();
            } else {
                startEncryptedBackup();
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            BackupLog.logInfo(TAG, "Click defineBackup");
            this.nowStatus = 2;
            this.configInfoPreferences.putBoolean("show_mate_window_dialog", false);
            if (this.showAgreementDialog || isAgreementUpdated != 0) {
                startInitializeActivity();
            } else {
                startDefineBackup();
            }
        } else {
            BackupLog.logInfo(TAG, "Click cancel");
            BackupFlags.setMateDialogCancelled(true);
            this.nowStatus = 0;
            // A ticked never-show box stores false, so later launches go straight to dispatch
            // rather than showing the dialog.
            boolean isNoTips = this.mCheckBoxHwMateNever.isChecked();
            BackupLog.logInfo(TAG, "When cacel the dialog the no tips state is:", Boolean.valueOf(isNoTips));
            this.configInfoPreferences.putBoolean("show_mate_window_dialog", !isNoTips);
            String externalStr = BackupFlags.getPendingAutoBackupType();
            boolean isEncryptEnable = this.configInfoPreferences.getBoolean("encrypt_enable", false);
            boolean isSettedMateEncryptMedia = this.configInfoPreferences.getBoolean("is_setted_mate_encrypt_media", false);
            // The encryption tips are shown only when a pending backup type is set and encryption is
            // not fully configured. An empty type skips them.
            if (!externalStr.isEmpty() && (!isEncryptEnable || !isSettedMateEncryptMedia)) {
                Intent intent = new Intent(HwBackupBaseApplication.getInstance().getApplicationContext(), EncryptTipsDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("backup_mate_has_encrypt", externalStr);
                HwBackupBaseApplication.getInstance().getApplicationContext().startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Every other tracked activity is closed first. A notification is posted only when
     * isHwMateDialog is true and nowStatus is not 2. nowStatus 1 then takes the encrypted one-key
     * path, and any other value opens custom backup; e.g. (true, 0) posts the notification and
     * calls startDefineBackup.
     */
    public final void dispatchBackupStatus(boolean isHwMateDialog) {
        for (Activity activity : HwBackupBaseApplication.getInstance().getActivities()) {
            if (!(activity instanceof HwMateAlertActivity)) {
                activity.finish();
            }
        }
        if (!isHwMateDialog || this.nowStatus == 2) {
            BackupLog.logInfo(TAG, "examplecorp mate notification need not to show");
        } else {
            new BackupMateNotifyManager(this).notifyBackup(1000);
        }
        if (this.nowStatus == 1) {
            BackupLog.logInfo(TAG, "notification NOW_STATUS_ONE_KEY_BACKUP");
            startEncryptedBackup();
        } else if (this.nowStatus == 2) {
            startDefineBackup();
        } else {
            BackupLog.logError(TAG, "from recent key .");
            startDefineBackup();
        }
    }

    /**
     * Request code 26. onActivityResult starts one-key backup on result code 21 and finishes on
     * 28.
     */
    public final void startBackupEncryptActivity() {
        startActivityForResult(new Intent(this, BackupEncryptActivity.class), 26);
    }

    /**
     * Called from onResume and paired with unregisterCloseDialogReceiver in onPause, so the
     * receiver is registered only while the screen is in the foreground.
     */
    public final void registerCloseDialogReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        this.closeDialogReceiver = new CloseSystemDialogsReceiver(this);
        ReceiverRegistrar.registerReceiver(this, this.closeDialogReceiver, filter);
    }

    /**
     * The view is inflated and the checkbox wired before the input-device check. If a mouse or
     * keyboard is found, the screen finishes without showing the dialog and the showing flag stays
     * unset.
     */
    public final void showBackupMateDialog() {
        View dialogView = LayoutInflater.from(this).inflate(UiUtil.getCp3LayoutId(this, "backup_mate_dialog_view_new", LayoutRes.backupmate_dialog_view_new), null);
        this.mCheckBoxHwMateNever = (CheckBox) ViewUtils.findView(dialogView, IdRes.checkbox_hwmate_never);
        ImageView imageView = (ImageView) ViewUtils.findView(dialogView, IdRes.hwmate_image);
        AppUtil.flipViewHorizontally(imageView);
        UiUtil.setCheckBoxIcon(this, this.mCheckBoxHwMateNever);
        this.mCheckBoxHwMateNever.setOnCheckedChangeListener(new NotifyCheckListener(this));
        if (hasMouseOrKeyboard()) {
            BackupLog.logInfo(TAG, "hasMouseDevice don't show dialog.");
            finish();
            return;
        }
        // The three labels are one-key, custom backup and cancel, in that order, and presses
        // return as EVENT_MATE_DIALOG.
        DialogUtil.showMultiButtonViewDialog(this, null, dialogView, this, EVENT_MATE_DIALOG, getString(StringIds2.hwmate_onekey_backup), getString(StringIds2.hwmate_define_backup_new), getString(StringIds2.cancel), false, false, true);
        // The showing flag is raised only while the dialog is up. onMateDialogResult resets it to
        // false for every button.
        BackupFlags.setMateDialogShowing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // appContext is assigned before super.onCreate runs, so it is available to any base-class
        // callback that call triggers.
        this.appContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        // Clears any existing notification with id 1000 as soon as the screen opens.
        new BackupMateNotifyManager(this.appContext).clearNotification2(1000);
    }

    @Override
    public void onUiReady() {
        // Every later preference access uses this instance, and onStartupReady and the result
        // handlers use it without a null check.
        this.configInfoPreferences = new BackupPrefs(this.appContext, "config_info");
        Intent intent = getIntent();
        // On a null intent the fields keep their defaults: nowStatus 0, isMateDialog true,
        // showMateSettingDialog true.
        if (intent == null) {
            BackupLog.logInfo(TAG, "Intent is null when initData().");
            return;
        }
        int targetPage = intent.getIntExtra("key_target_mate_page", 0);
        // Only 1 and 2 are kept; e.g. a target page of 5 becomes 0.
        if (targetPage == 1 || targetPage == 2) {
            this.nowStatus = targetPage;
        } else {
            this.nowStatus = 0;
        }
        this.isMateDialog = intent.getBooleanExtra("key_show_mate_or_agreement", true);
        this.showMateSettingDialog = this.configInfoPreferences.getBoolean("show_mate_window_dialog", true);
        BackupLog.logInfo(TAG, "isMateDialog = ", Boolean.valueOf(this.isMateDialog), ", isShowMateSettingDialog = ", Boolean.valueOf(this.showMateSettingDialog));
    }

    /**
     * Both variants finish all activities and open the same initialize screen for request code 41.
     * The only difference is the "key_is_dbank_version" extra, chosen by isDbank.
     */
    public final void startInitializeActivity() {
        HwBackupBaseApplication.getInstance().finishAllActivities();
        if (BackupFileHelper.isDbank(this.appContext)) {
            startDbankInitialize();
        } else {
            startEncryptedBackupOversea();
        }
    }

    public final void startDbankInitialize() {
        HwBackupBaseApplication.getInstance().finishAllActivities();
        Intent intent = new Intent();
        intent.putExtra("isFromMateAlertActivity", true);
        intent.putExtra("key_is_dbank_version", true);
        intent.setClassName("com.huawei.KoBackup", "com.huawei.KoBackup.InitializeActivity");
        // The initialize screen reports back with result code 41, which onActivityResult passes to
        // onWelcomeActivityComplete.
        startActivityForResult(intent, 41);
        BackupLog.logInfo(TAG, "start InitializeActivity");
    }

    public final void startEncryptedBackupOversea() {
        HwBackupBaseApplication.getInstance().finishAllActivities();
        Intent intent = new Intent();
        intent.putExtra("isFromMateAlertActivity", true);
        intent.putExtra("key_is_dbank_version", false);
        intent.setClassName("com.huawei.KoBackup", "com.huawei.KoBackup.InitializeActivity");
        startActivityForResult(intent, 41);
        BackupLog.logInfo(TAG, "start oversea InitializeActivity");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BackupLog.logInfo(TAG, " onActivityResult resultCode= ", Integer.valueOf(resultCode));
        // Result codes 21, 28 and 41 are checked before the request code, so they win for any
        // request; only request 110 is matched by its request code.
        if (resultCode == 21) {
            startOneKeyBackup();
        } else if (resultCode == 28) {
            finish();
        } else if (resultCode == 41) {
            onWelcomeActivityComplete(data);
        } else if (requestCode == 110) {
            // The stored list is cleared every time. It is rewritten only when authentication did
            // not return RESULT_OK, joined with a trailing separator, e.g. ["a", "b"] gives
            // "a;b;".
            configInfoPreferences.remove("locked_apps");
            if (resultCode != RESULT_OK && lockedApps != null) {
                StringBuffer buffer = new StringBuffer();
                for (String pkg : lockedApps) {
                    buffer.append(pkg);
                    buffer.append(";");
                }
                configInfoPreferences.putString("locked_apps", buffer.toString());
            }
            // Grid selection starts whatever the authentication outcome was.
            startGridSelectBackup();
        } else {
            BackupLog.logInfo(TAG, "onActivityResult: do nothing.");
        }
    }

    @Override
    public void onPause() {
        unregisterCloseDialogReceiver();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ((InputManager) getSystemService("input")).unregisterInputDeviceListener(this);
        super.onDestroy();
    }

    // 弹窗 在点击home、锁屏等系统事件时进行关闭
    @Override
    public void onResume() {
        registerCloseDialogReceiver();
        super.onResume();
    }

    @Override
    public void onButtonClick(int dialogId, View viewPara, int which) {
        BackupLog.logInfo(TAG, "Click processDialog, id = ", Integer.valueOf(dialogId));
        // Dialog 512 is always dismissed, but the activity finishes only on the positive button.
        switch (dialogId) {
            case EVENT_FINISH_ACTIVITY:
                finish();
                return;
            case 512:
                DialogUtil.dismissDialog(this);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                    return;
                }
                return;
            case EVENT_MATE_DIALOG:
                onMateDialogResult(which);
                return;
            default:
                return;
        }
    }

    @Override
    public void initData3() {
        // The action bar is hidden when present; there is none to hide otherwise.
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initActionBar() {
    }

    @Override
    public void enableHomeAsUp() {
    }

    @Override
    public void onBackupAction(String action) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        // Uses the same name test as hasMouseOrKeyboard; attaching a matching device while the
        // screen is open finishes it at once.
        InputDevice inputDevice = InputDevice.getDevice(deviceId);
        if (inputDevice != null && !inputDevice.isVirtual()) {
            BackupLog.logInfo(TAG, "devicename = " + inputDevice.getName());
            if (inputDevice.getName().toUpperCase(Locale.ENGLISH).contains("MOUSE") || inputDevice.getName().toUpperCase(Locale.ENGLISH).contains("KEYBOARD")) {
                BackupLog.logError(TAG, "is mouse or keyboard.");
                finish();
            }
        }
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        BackupLog.logInfo(TAG, "onInputDeviceChanged");
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        BackupLog.logInfo(TAG, "onInputDeviceRemoved");
    }

    /**
     * The hint text depends on the lock screen type: types 3 and 4 use the PIN text, 5 the pattern
     * text, and 1, 2 and any other value the password text. When isPinCode is false, the app-lock
     * text is used instead.
     */
    public void startAppLockAuth(boolean isPinCode) {
        Intent intent = new Intent("huawei.intent.action.APPLOCK_AUTH_PASSWORD");
        intent.setPackage("com.huawei.systemmanager");
        if (isPinCode) {
            switch (AppUtil.getLockScreenPasswordType(appContext)) {
                case 1:
                case 2:
                    intent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips_lockscreen_password));
                    break;
                case 3:
                case 4:
                    intent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips_lockscreen_pin));
                    break;
                case 5:
                    intent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips_lockscreen_pattern));
                    break;
                default:
                    intent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips_lockscreen_password));
                    break;
            }
        } else {
            intent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips));
        }
        intent.putExtra("skip_text", getString(StringIds2.backup_app_lock_skip));
        // Started for request 110. If no activity handles the intent, the error is only logged and
        // nothing else is started.
        try {
            startActivityForResult(intent, 110);
        } catch (ActivityNotFoundException e) {
            BackupLog.logError(TAG, "fail to start activity for result");
        }
    }
}
