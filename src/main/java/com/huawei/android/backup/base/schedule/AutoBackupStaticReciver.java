/*
 * Reacts to power-connected, USB-device-attached and media-mounted broadcasts by deciding whether
 * an automatic backup may start. It then starts PollingAutoBackupService, opens
 * GridSelectDataActivity for a one-key backup to storage type 4, or first sends the user to an
 * agreement or encryption tips activity. onReceive reads the saved storage type from the
 * config_info preferences and dispatches by action. The media-mounted path checks the mounted
 * volume and sets the isBackupMate field, which later steps read when choosing dialogs and flags.
 * Every backup start passes through shouldShowDialogBeforeBackup, so a required dialog always
 * takes precedence over launching the backup.
 */
package com.huawei.android.backup.base.schedule;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import backup.prefs.BackupPrefs;
import app.backup.autoschedule.BatteryUtils;
import app.ui.util.BackupFlags;
import app.ui.util.UiUtil;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.PreferenceStore;
import app.backup.storage.StorageVolumeUtil;
import app.backup.storage.VersionInfo;
import app.backup.file2.ArrayUtils;
import app.util.BackupSettingsWriter;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.EncryptTipsDialogActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;

/**
 * 广播接收者
 *
 */
public class AutoBackupStaticReciver extends BroadcastReceiver {
    private static final String TAG = "AutoBackupStaticReciver";

    /**
     * Only handleMediaMounted sets this, from the mounted volume's UUID. On the power and
     * OTG-attach paths it stays at its initial false, so those paths are treated as non-mate when
     * dialogs and flags are chosen.
     */
    public boolean isBackupMate;

    /**
     * 设置schedule广播的使能;
     *
     * @param context 当前context
     * @param isEnable 是否使能
     */
    public static void setReceiverEnabled(Context context, boolean isEnable) {
        // A null context is ignored, and the component state stays as it was.
        if (context == null) {
            return;
        }
        int componentStatus;
        if (isEnable) {
            componentStatus = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } else {
            componentStatus = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        }
        // DONT_KILL_APP keeps the running process alive while the receiver is toggled. A disabled
        // component gets none of the broadcasts handled in onReceive.
        ComponentName component = new ComponentName(context, AutoBackupStaticReciver.class);
        context.getPackageManager().setComponentEnabledSetting(component, componentStatus,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Acts only below Android 9 and only when the saved storage type is 4. The battery level is
     * compared with 0.75, so a reading of 0.8 starts the polling service and 0.7 does nothing.
     */
    public final void onOtgAttached(Context context, int storageType) {
        int currSdk = Build.VERSION.SDK_INT;
        // OTG插入广播只到Android9（SDK 28)，之后版本依赖于backup mate事件来判断调起备份
        if (currSdk >= Build.VERSION_CODES.P) {
            BackupLog.i(TAG, "connect OTG device: sdk version is ", currSdk);
        } else if (storageType == 4) {
            // 连接外部存储插入要做判断,电量不足是不可以备份的
            float curElec = BatteryUtils.getBatteryLevel(context);
            if (curElec >= 0.75F) {
                startPollingAutoBackupService(context);
            }
        }
    }

    /**
     * Returns true until is_setted_mate_encrypt_media has been stored as true. A missing key reads
     * as false, so tips are needed by default.
     */
    public final boolean needsMateEncryptTips() {
        BackupPrefs backupPrefs = new BackupPrefs(HwBackupBaseApplication.getInstance(), "config_info");
        return !backupPrefs.getBoolean("is_setted_mate_encrypt_media", false);
    }

    /**
     * onReceive
     *
     * @param context context
     * @param intent intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        BackupLog.i(TAG, "onReceive autoBackup");

        // This check runs before the null checks, so in bopd mode every broadcast is rejected
        // whatever it contains.
        if (ArrayUtils.isBopdMode()) {
            BackupLog.e(TAG, "is bopd mode, cannot process Broadcast...");
            return;
        }
        if (intent == null || context == null) {
            return;
        }

        // The saved storage type is read once and written through BackupSettingsWriter before
        // dispatch, so it is saved even for actions this receiver ignores.
        BackupPrefs backupPrefs = new BackupPrefs(context, "config_info");
        int backupStorageType = backupPrefs.getInt("cur_backupstoragetype");
        BackupSettingsWriter.saveBackupType(context, backupStorageType);

        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            BackupLog.i(TAG, "connect power...", backupStorageType);
            // 插入电源
            startCheckForType(context, backupStorageType);
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            BackupLog.i(TAG, "connect OTG device...");
            onOtgAttached(context, backupStorageType);
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            BackupLog.i(TAG, "device mounted...");
            // This mirrors onOtgAttached: media-mounted is handled only on Android 9 and later,
            // and device-attached only below it. Each SDK level therefore uses exactly one of the
            // two paths for storage type 4.
            int currSdk = Build.VERSION.SDK_INT;
            // OTG插入广播只到Android9（SDK 28)，之后版本依赖于backup mate事件来判断调起备份
            if (currSdk < Build.VERSION_CODES.P) {
                BackupLog.i(TAG, "device mounted: sdk version is ", currSdk);
                return;
            }

            // OTG收到MEDIA_MOUNTED广播，备份类型为OTG才能处理
            // 这一广播可能是其他U盘发过来的，因此，需要根据拔插U盘时的ID重新做一次认证
            if (backupStorageType == 4) {
                handleMediaMounted(context, intent, backupPrefs);
            }
        } else {
            BackupLog.i(TAG, "action do not care");
        }
    }

    public final void handleMediaMounted(Context context, Intent intent, BackupPrefs backupPrefs) {
        // The volume extra may fail to unparcel. BadParcelableException is logged and the volume
        // stays null, which then counts as neither a mate nor an SD card.
        Bundle bundle = intent.getExtras();
        Object storageVolume = null;
        if (bundle != null) {
            try {
                storageVolume = bundle.get("android.os.storage.extra.STORAGE_VOLUME");
            } catch (BadParcelableException bpe) {
                BackupLog.e(TAG, "get data error");
            }
        }

        boolean isSdcard;
        // Reset on each call so that a value from an earlier call on this instance cannot reach
        // the dialog decisions.
        isBackupMate = false;
        if (storageVolume instanceof StorageVolume) {
            StorageVolume volume = (StorageVolume) storageVolume;
            isBackupMate = BackupMateUtils.isBackupMate(context, volume.getUuid());
            isSdcard = BackupMateUtils.isSd(context, volume.getUuid());
        } else {
            isSdcard = false;
        }
        boolean isCurBackupMate = backupPrefs.getBoolean("cur_storytype_isbackupmate", false);
        BackupLog.i(TAG, "device mounted: isBackupMate = ", isBackupMate, "  isCurBackupMate = ", isCurBackupMate,
            " isSdCard = ", isSdcard);

        // A mate volume never reaches the plain path below. Examples: volume mate with stored flag
        // false gives no backup; volume neither mate nor SD with stored flag false starts the
        // polling service; stored flag true with a non-mate volume does nothing.
        if (isBackupMate) {
            handleUsbDeviceBackup(context, backupPrefs, isCurBackupMate);
            return;
        }
        // 普通存储设备，没有重做鉴权的必要，可直接进行备份
        if (!isSdcard && !isCurBackupMate) {
            startPollingAutoBackupService(context);
        }
    }

    public final void startPollingAutoBackupService(Context context) {
        BackupLog.i(TAG, "startPollingAutoBackupService");
        // 弹出隐私声明和Backup mate选择的窗口
        if (shouldShowDialogBeforeBackup()) {
            showBackupTipsDialog("type_auto_backup", context);
            return;
        }

        // The class name is resolved within the context's own package, so no intent filter is
        // involved.
        Intent intent = new Intent();
        intent.setClassName(context, PollingAutoBackupService.class.getName());
        context.startService(intent);
    }

    /**
     * A missing encrypt_enable key counts as not enabled, and this alone makes
     * shouldShowDialogBeforeBackup return true.
     */
    public final boolean isEncryptNotEnabled() {
        BackupPrefs backupPrefs = new BackupPrefs(HwBackupBaseApplication.getInstance(), "config_info");
        return !backupPrefs.getBoolean("encrypt_enable", false);
    }

    public final void handleUsbDeviceBackup(Context context, BackupPrefs backupPrefs, boolean isCurBackupMate) {
        // Continues only when the stored choice is also mate; otherwise the mounted mate volume is
        // ignored.
        if (!isCurBackupMate) {
            return;
        }
        int autoBackupType = backupPrefs.getInt("autobackup_time_type");
        BackupLog.i(TAG, "device mounted: autoBackupType = ", autoBackupType);
        // Auto-backup type 2 takes the one-key route after the device is verified. Any other
        // stored type falls back to the polling service.
        if (autoBackupType == 2) {
            PreferenceStore preferenceStore = new PreferenceStore(HwBackupBaseApplication.getInstance(),
                "config_info_service");
            // Returns when config_info_service flags a backup or restore in progress, so a second
            // run does not start on top of it.
            if (preferenceStore.getBoolean("is_backing_or_restoring")) {
                return;
            }

            String oldSdcId = backupPrefs.getString("cur_backupsdcid");
            boolean getFingerSuccess;
            // Identifies the device from the stored id cur_backupsdcid and the stored salt. A
            // mismatch only logs a warning.
            getFingerSuccess = StorageVolumeUtil.identifyDevice(oldSdcId,
                null, 3, backupPrefs.getString("encrypt_did_salt"));

            if (getFingerSuccess) {
                int remainTimes = 20;
                String path = StorageVolumeUtil.getStoragePath(context, 4);
                // 等待OTG存储路径可用
                while (remainTimes > 0 && TextUtils.isEmpty(path)) {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException ie) {
                        BackupLog.e(TAG, "Interrupted Exception");
                    }
                    path = StorageVolumeUtil.getStoragePath(context, 4);
                    remainTimes--;

                    BackupLog.i(TAG, "remainTimes is ", remainTimes);
                }

                long availableSpaceSize = StorageVolumeUtil.getAvailableSize(context, 4);
                BackupLog.i(TAG, "flag is true; onResume availableSpaceSize is = ", availableSpaceSize,
                        "; storageType = ", 4);

                startOneKeyBackup(context);
            } else {
                BackupLog.w(TAG, "onReceive : not same USBOTG");
            }
        } else {
            startPollingAutoBackupService(context);
        }
    }

    public final void startCheckForType(Context context, int backupStorageType) {
        // Only storage types 3 and 8 react to a power connection. Every other type, including 4,
        // is left to the OTG paths.
        if (backupStorageType == 3
                || backupStorageType == 8) {
            BackupLog.i(TAG, "start check...");
            startPollingAutoBackupService(context);
        }
    }

    public final void startOneKeyBackup(Context context) {
        BackupLog.i(TAG, "doAsOneKeyBackup");
        // The one-key type is passed so that the tips flow receives which kind of backup was
        // requested.
        if (shouldShowDialogBeforeBackup()) {
            showBackupTipsDialog("type_one_key_backup", context);
            return;
        }
        // All app activities are finished first. NEW_TASK is needed because the start comes from a
        // non-activity context.
        HwBackupBaseApplication.getInstance().finishAllActivities();
        Intent intent = new Intent(context, GridSelectDataActivity.class);
        // The extras select action 113 with storage type 4 and mark the run as automatic.
        intent.putExtra("key_action", 113);
        intent.putExtra("key_storage", 4);
        intent.putExtra("key_autobackup", true);
        intent.putExtra("key_backup_friend", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final boolean shouldShowDialogBeforeBackup() {
        try {
            // An IllegalStateException from resetEncryptConfig is only logged, and the checks
            // below still run.
            UiUtil.resetEncryptConfig();
        } catch (IllegalStateException e) {
            BackupLog.e(TAG, "hasDialogBeforeDoBackup, get sp error");
        }
        // The mate state is published through BackupMateUtils before the checks are evaluated.
        if (isBackupMate) {
            BackupMateUtils.setBackupMateSetup(true);
        } else {
            BackupMateUtils.setBackupMateSetup(false);
        }

        // 检查加密是否已经启动，并且是否已经弹出了一次加密选择提示
        boolean isEncryptNotEnabled = isEncryptNotEnabled();
        boolean isTipsChooseMateMediaEncrypt = needsMateEncryptTips();
        boolean isPresentVersion = VersionInfo.isPresetVersion();
        BackupLog.i(TAG, "isTipsChooseMateMediaEncrypt = ", isTipsChooseMateMediaEncrypt);
        // Returns true when encryption is off, or when a mate volume still needs its encrypt tips
        // and the build is not the preset version. Example: encryption on, mate, tips pending, not
        // preset gives true; the same without mate gives false.
        if (isEncryptNotEnabled
                || (isTipsChooseMateMediaEncrypt && isBackupMate && !isPresentVersion)) {
            return true;
        }
        return false;
    }

    public final void showBackupTipsDialog(String autoBackupType, Context context) {
        BackupPrefs backupPrefs = new BackupPrefs(HwBackupBaseApplication.getInstance(), "config_info");
        boolean isShowAgreement = backupPrefs.getBoolean("show_agreement_dialog", true);
        int versionCode = UiUtil.getAgreementVersion(context);
        // A missing cached version reads as 1. With a current agreement version of 2 the agreement
        // counts as updated, and the agreement path is taken.
        int cachedVersionCode = backupPrefs.getInt("agreement_version", 1);
        boolean isAgreementUpdated = versionCode > cachedVersionCode;
        boolean isShowMateSettingDialog = backupPrefs.getBoolean("show_mate_window_dialog", true);
        BackupLog.i(TAG, "hasEncrypt, isShowAgreement =  ", isShowAgreement,
                ", isAgreementUpdated = ", isAgreementUpdated,
                ", isBackupMate = ", isBackupMate,
                ", autoBackupType = ", autoBackupType,
                ", versionCode = ", versionCode,
                ", cachedVersionCode = ", cachedVersionCode);
        // The agreement path comes before every encryption dialog and returns here.
        if (isShowAgreement || isAgreementUpdated) {
            launchKoBackupActivity(autoBackupType, backupPrefs);
            return;
        }

        BackupFlags.setBackupToMate(isBackupMate);
        // As read from BackupFlags, hasEncrypt holds whether the mate dialog is showing, and
        // isMateDialogShown holds whether it was cancelled.
        boolean hasEncrypt = BackupFlags.isMateDialogShowing();
        boolean isMateDialogShown = BackupFlags.isMateDialogCancelled();
        BackupLog.i(TAG, "hasEncrypt", hasEncrypt, "isShowMateSettingDialog = ", isShowMateSettingDialog);
        // One-key backups always go straight to the encrypt tips activity and skip the mate window
        // checks.
        if ("type_one_key_backup".equals(autoBackupType)) {
            startEncryptTipsDialog(autoBackupType);
            BackupLog.i(TAG, "one key backup, return");
            return;
        }
        // Mate, cancelled and not showing opens the tips activity. Mate with the window setting
        // still on, or the dialog showing, only stores the pending type and starts no activity.
        // Any other case opens the tips activity.
        if (isBackupMate && isMateDialogShown && !hasEncrypt) {
            // 弹出过mate encrypt window 但未加密，此时不再弹出
            BackupLog.i(TAG, "mateDialog already show, but not show now");
            startEncryptTipsDialog(autoBackupType);
        } else if (isBackupMate && (isShowMateSettingDialog || hasEncrypt)) {
            BackupLog.i(TAG, "mateDialog need show now");
            BackupFlags.setPendingAutoBackupType(autoBackupType);
        } else {
            // Normal device, skip activate show
            BackupLog.i(TAG, "not Encrypt, skip EncryptTipsDialogActivity");
            startEncryptTipsDialog(autoBackupType);
        }
    }

    public final void launchKoBackupActivity(String autoBackupType, BackupPrefs backupPrefs) {
        // 初次使用，弹出加密提示框
        backupPrefs.putString("show_encrypt_tips_dialog", autoBackupType);
        BackupFlags.setPendingAutoBackupType(autoBackupType);
        BackupFlags.setBackupToMate(isBackupMate);
        // The initialization activity is started only for non-mate volumes or one-key backups, and
        // the mate flag is then cleared. A mate auto backup launches nothing here.
        if (!isBackupMate || "type_one_key_backup".equals(autoBackupType)) {
            BackupFlags.setBackupToMate(false);
            Intent intent = new Intent();
            intent.setClassName("com.huawei.KoBackup", "com.huawei.KoBackup.InitializeActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            HwBackupBaseApplication.getInstance().getApplicationContext().startActivity(intent);
        }
    }

    public final void startEncryptTipsDialog(String autoBackupType) {
        Intent intent = new Intent(HwBackupBaseApplication.getInstance().getApplicationContext(),
            EncryptTipsDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The backup type string is passed in the extra backup_mate_has_encrypt. The start uses
        // the application context, which is why NEW_TASK is set.
        intent.putExtra("backup_mate_has_encrypt", autoBackupType);
        HwBackupBaseApplication.getInstance().getApplicationContext().startActivity(intent);
    }
}
