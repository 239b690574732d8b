/*
 * Reacts to USB and storage broadcasts for an external backup device called the mate. On attach it
 * records the device, hashes its serial number with a stored salt and registers more receivers. On
 * detach, removal or eject it closes the related screens, resets flags and unregisters those
 * receivers. onReceive requires a provisioned, non-TV device on API level P or higher and a
 * readable "config_info" store, then sends USB attach to processUsbAttached and every other action
 * to processBroadcastAction. mPrefs, mSerialNumber and the two receiver fields are shared across
 * these calls, so most handlers need mPrefs set before they run.
 */
package com.huawei.android.backup.base.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import backup.notify.BackupMateNotifyManager;
import backup.prefs.BackupPrefs;
import backup.crypto.HashUtil;
import backup.crypto.Digest;
import app.backup.autoschedule.MateStaticReceiverAdapter;
import app.backup.autoschedule.MediaMountReceiver;
import app.backup.autoschedule.DefaultDirCreator;
import app.ui.util.BackupFlags;
import app.ui.util.UiUtil;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.PreferenceStore;
import app.backup.storage.ReceiverRegistrar;
import app.backup.storage.StorageVolumeUtil;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.util.AppUtil;
import app.report.BiReportUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.BackupEncryptActivity;
import com.huawei.android.backup.base.activity.BackupEncryptHintActivity;
import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;
import com.huawei.android.backup.base.activity.EncryptTipsChooseActivity;
import com.huawei.android.backup.base.activity.EncryptTipsDialogActivity;
import com.huawei.android.backup.base.activity.HwMateAlertActivity;

import java.util.List;

/**
 * One instance can be the manifest receiver and also the owner of the dynamic receivers it
 * registers, which are built with a reference back to it.
 */
public class BackupMateStaticReciver extends BroadcastReceiver {
    private static final String TAG = "BackupMateStaticReciver";

    /**
     * Created lazily by showMateNotify or showMateNotifyDelayed and reused by later notification
     * calls.
     */
    public BackupMateNotifyManager mNotifyManager = null;

    /**
     * Set only by processMountedBroadcastAction and read by other classes through getContext; it
     * stays null until that method runs.
     */
    public Context mContext;

    /**
     * The "config_info" store. onReceive, processUsbAttached and the removal path replace it;
     * other handlers create it only when null. isBackupMateDevice, closeMateActivities,
     * unregisterMediaReceiver and disableMateDialog use it without a null check.
     */
    public BackupPrefs mPrefs = null;

    /**
     * Non-null exactly while the adapter from registerUsbReceiver is registered; the null check
     * there blocks double registration, and unregisterUsbReceiver resets it.
     */
    public BroadcastReceiver mBackReceiver = null;

    /**
     * Non-null while the MediaMountReceiver from registerMediaReceiver is registered;
     * unregisterMediaReceiver resets it.
     */
    public BroadcastReceiver mMountReceiver = null;

    /**
     * Raw serial of the last attached mate device, set in processUsbAttached; isBackupMateDevice
     * hashes it and skips hashing while it is null.
     */
    public String mSerialNumber;

    // Entry points used by the helper receivers and runnables
    public static void dispatchBroadcastAction(BackupMateStaticReciver reciver, Context context, Intent intent) {
        reciver.processBroadcastAction(context, intent);
    }

    public static void dispatchMountedBroadcastAction(BackupMateStaticReciver reciver, Context context, Intent intent) {
        reciver.processMountedBroadcastAction(context, intent);
    }

    /**
     * Returns mContext, which is null unless processMountedBroadcastAction has already run on this
     * instance.
     */
    public static Context getContext(BackupMateStaticReciver reciver) {
        return reciver.mContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            BackupLog.logError(TAG, "onReceive, intent or context is null.");
            return;
        }

        // Nothing is handled during device setup or on TV-type devices.
        if (ArrayUtils.isDeviceNotProvisioned() || UiUtil.isTvCharacteristic()) {
            BackupLog.logError(TAG, "onReceive, the device has not been provisioned.");
            return;
        }

        // Below API 28 every broadcast is dropped. A failed store creation also drops it, because
        // the later handlers assume mPrefs is non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BackupLog.logInfo(TAG, "OnReceive target info, ROM version is ok, start check...");
            try {
                this.mPrefs = new BackupPrefs(context, "config_info");
            } catch (IllegalStateException e) {
                BackupLog.logError(TAG, "get sp error, return");
                return;
            }
        } else {
            BackupLog.logError(TAG, "OnReceive target info, but ROM version is too low, will return");
            return;
        }

        // USB attach is handled only here; detach and all other actions go through
        // processBroadcastAction. A missing or unparcelable device extra only logs.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            UsbDevice device = null;
            try {
                device = (UsbDevice) (intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
            } catch (BadParcelableException e) {
                BackupLog.logError(TAG, "get EXTRA_DEVICE error");
            }
            if (device != null) {
                processUsbAttached(context, intent, device);
            } else {
                BackupLog.logInfo(TAG, "Care, Storage mounted and no StorageVolume info.");
            }
        } else {
            BackupLog.logInfo(TAG, "static receiver action = ", intent.getAction());
            processBroadcastAction(context, intent);
        }
    }

    /**
     * The device counts only when "autobackup_time_type" is 2 and "cur_backupstoragetype" is 4.
     * identifyDevice then checks the saved "cur_backupsdcid" in mode 3 with the salt. On a match
     * it makes sure a salt exists and stores the hashed mSerialNumber as "mate_sn_hash", which
     * getMateStatus compares later. Example: types 2 and 4 with identifyDevice false returns false
     * and writes nothing.
     */
    public final boolean isBackupMateDevice() {
        int autobackupTimeType = this.mPrefs.getInt("autobackup_time_type", -1);
        int backupStorageType = this.mPrefs.getInt("cur_backupstoragetype");
        if (autobackupTimeType != 2 || backupStorageType != 4) {
            return false;
        }
        String mate_fsuuid = this.mPrefs.getString("cur_backupsdcid", null);
        String did_salt = this.mPrefs.getString("encrypt_did_salt");
        boolean isBackupDevice = StorageVolumeUtil.identifyDevice(mate_fsuuid, null, 3, did_salt);
        if (isBackupDevice) {
            if (TextUtils.isEmpty(did_salt)) {
                did_salt = Digest.generateSaltHex(16);
                this.mPrefs.putString("encrypt_did_salt", did_salt);
            }
            String serid_number = this.mSerialNumber;
            if (serid_number != null) {
                String deviceSerialNoHash = HashUtil.createHash(serid_number, did_salt);
                this.mPrefs.putString("mate_sn_hash", deviceSerialNoHash);
            }
        }

        return isBackupDevice;
    }

    public final void registerMediaReceiver() {
        if (this.mMountReceiver != null) {
            BackupLog.logError(TAG, "Do not registerHwMateReceiver again.");
            return;
        }

        // Media broadcasts carry a file: URI, so without the "file" scheme this filter would match
        // none of them.
        IntentFilter deviceFilter = new IntentFilter();
        deviceFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        deviceFilter.addDataScheme("file");
        // Registered on the application context, so it outlives the context passed to onReceive
        // until unregisterMediaReceiver removes it.
        this.mMountReceiver = new MediaMountReceiver(this);
        ReceiverRegistrar.registerReceiver(HwBackupBaseApplication.getInstance(),
            this.mMountReceiver, deviceFilter);
    }

    /**
     * One adapter is registered twice: once for media mounted without a permission, and once for
     * USB detach and the "com.huawei.backup.mate" action, which only senders holding the named
     * permission can deliver. unregisterReceiver removes every filter of a receiver, so the single
     * call in unregisterUsbReceiver undoes both.
     */
    public final void registerUsbReceiver() {
        if (this.mBackReceiver != null) {
            BackupLog.logInfo(TAG, "Do not registerHwMateReceiver again.");
            return;
        }
        IntentFilter filterMount = new IntentFilter();
        filterMount.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filterMount.addDataScheme("file");

        IntentFilter filter = new IntentFilter();
        filter.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("com.huawei.backup.mate");
        this.mBackReceiver = new MateStaticReceiverAdapter(this);
        ReceiverRegistrar.registerReceiver(HwBackupBaseApplication.getInstance(), this.mBackReceiver, filterMount);
        ReceiverRegistrar.registerReceiver(HwBackupBaseApplication.getInstance(),
            this.mBackReceiver, filter, "com.huawei.KoBackup.permission.ACCESS", null);

        BackupMateUtils.markMateBroadcastRegistered();
    }

    public final void unregisterMediaReceiver() {
        if (this.mMountReceiver == null) {
            return;
        }

        // Removing the key makes handleMediaMounted read its default of true, so no prompt is
        // pending once the receiver is gone.
        this.mPrefs.remove("is_show_mate_dialog");
        HwBackupBaseApplication.getInstance().unregisterReceiver(this.mMountReceiver);
        this.mMountReceiver = null;
    }

    public final void unregisterUsbReceiver() {
        if (this.mBackReceiver == null) {
            return;
        }
        BackupLog.logInfo(TAG, "unregisterHwMateReceiver.");
        HwBackupBaseApplication.getInstance().unregisterReceiver(this.mBackReceiver);
        // The registered mark is cleared before the field is nulled, matching
        // markMateBroadcastRegistered in registerUsbReceiver.
        BackupMateUtils.clearMateBroadcastRegistered();
        this.mBackReceiver = null;
    }

    /**
     * Ignores devices that the mate check in BackupMateUtils rejects. If the window or agreement
     * flag is still true, it only finishes everything when a mate alert is on top. Otherwise it
     * unwinds the outside-device screens. It then schedules notification work, finishes the
     * encrypt screens, resets the flags and unregisters both receivers.
     */
    public final void handleUsbDetached(Context context, UsbDevice device) {
        if (!BackupMateUtils.isHuaweiMate(device)) {
            return;
        }
        BackupLog.logInfo(TAG, "HwUsb out, Will do something with this action.");
        // The store may be missing here when detach reaches an instance whose onReceive never set
        // it.
        if (this.mPrefs == null) {
            this.mPrefs = new BackupPrefs(context, "config_info");
        }
        BackupMateUtils.setBackupMateActive(true);
        boolean isShowMateWindow = this.mPrefs.getBoolean("show_mate_window_dialog", true);
        boolean isShowDialog = this.mPrefs.getBoolean("show_agreement_dialog", true);
        HwBackupBaseApplication application = HwBackupBaseApplication.getInstance();
        List<Activity> activityList = application.getActivities();
        if (isShowMateWindow || isShowDialog) {
            BackupLog.logInfo(TAG, "Will close MateWindow.");
            finishMateAlertOnTop(activityList);
        } else {
            finishBackupOutsideActivities(activityList);
        }
        // showMateNotifyDelayed passes the 1000 delay to clearNotification2. The next call adds a
        // 2000 delay only when a one-key backup continuation is pending.
        showMateNotifyDelayed(context, 1000);
        showMateDialogOrNotifyDelayed(context);
        finishEncryptActivities(activityList);
        // All backup flags are reset on detach, so no encrypt dialog counts as shown afterwards.
        BackupFlags.setPendingAutoBackupType("");
        BackupFlags.setEncryptDialogShown(false);
        BackupFlags.setMediaEncryptDialogShown(false);
        BackupFlags.setEncryptPageOpened(false);
        BackupFlags.setMateDialogCancelled(false);
        BackupMateUtils.setBackupMateSetup(false);
        // Both receivers are dropped last, so a new attach has to go through processUsbAttached
        // again.
        unregisterUsbReceiver();
        unregisterMediaReceiver();
    }

    /**
     * Routes by action. Removal or eject of a volume whose UUID belongs to the mate reloads prefs,
     * closes screens and unregisters both receivers. Detach goes to handleUsbDetached and mounted
     * goes to handleMediaMounted. The custom mate action runs the delayed prompt handling and
     * unregisters only the USB receiver.
     */
    public final void processBroadcastAction(Context context, Intent intent) {
        BackupLog.logInfo(TAG, "now processBroadcastAction with intent.getAction() = ", intent.getAction());
        if (Intent.ACTION_MEDIA_REMOVED.equals(intent.getAction()) || Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Object volumeExtra = null;
            if (extras != null) {
                try {
                    volumeExtra = extras.get(StorageVolume.EXTRA_STORAGE_VOLUME);
                } catch (BadParcelableException e) {
                    BackupLog.logError(TAG, "get EXTRA_STORAGE_VOLUME error");
                }
            }
            // instanceof also rejects null, so absent extras or a failed read fall to the else
            // branch.
            if (volumeExtra instanceof StorageVolume) {
                StorageVolume sv = (StorageVolume) volumeExtra;
                String uuid = sv.getUuid();
                boolean isBackupMate = BackupMateUtils.isBackupMate(context, uuid);
                BackupLog.logInfo(TAG, "Has SV info, will save fsUuid, removed device isBackupMate = ", isBackupMate);
                if (isBackupMate) {
                    // Reloaded here unconditionally, unlike handleMediaMounted, which creates the
                    // store only when it is null.
                    this.mPrefs = new BackupPrefs(context, "config_info");
                    BackupMateUtils.setBackupMateActive(true);
                    HwBackupBaseApplication application = HwBackupBaseApplication.getInstance();
                    List<Activity> activityList = application.getActivities();
                    closeMateActivities(context, activityList);
                    finishEncryptActivities(activityList);
                    unregisterUsbReceiver();
                    unregisterMediaReceiver();
                }
            } else {
                BackupLog.logInfo(TAG, "Care, Storage removed and no StorageVolume info.");
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            UsbDevice usbDevice = null;
            try {
                usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            } catch (BadParcelableException badParcelableException) {
                BackupLog.logError(TAG, "get EXTRA_DEVICE  error");
            }
            // A detach without a readable device is ignored, because handleUsbDetached needs the
            // device for its mate check.
            if (usbDevice == null) {
                return;
            }
            handleUsbDetached(context, usbDevice);
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            handleMediaMounted(context, intent);
        } else if ("com.huawei.backup.mate".equals(intent.getAction())) {
            showMateDialogOrNotifyDelayed(context);
            unregisterUsbReceiver();
        } else {
            BackupLog.logInfo(TAG, "do not care with this action.");
        }
    }

    /**
     * For the mate volume it prompts only when "is_show_mate_dialog" is false, set by
     * disableMateDialog, and the device is not the configured auto-backup target. The key is
     * removed first, so one disable gives at most one prompt. isBackupMateDevice always runs and
     * may rewrite "mate_sn_hash". Example: flag false and types 2 and 4 with a matching UUID means
     * no prompt, but the UUID is saved.
     */
    public final void handleMediaMounted(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Object volumeExtra = null;
        if (extras != null) {
            try {
                volumeExtra = extras.get(StorageVolume.EXTRA_STORAGE_VOLUME);
            } catch (BadParcelableException badParcelableException) {
                BackupLog.logError(TAG, "get EXTRA_STORAGE_VOLUME error");
            }
        }
        if (volumeExtra instanceof StorageVolume) {
            StorageVolume sv = (StorageVolume) volumeExtra;
            String uuid = sv.getUuid();
            boolean isBackupMate = BackupMateUtils.isBackupMate(context, uuid);
            BackupLog.logInfo(TAG, "Has SV info, will save fsUuid, removed device isBackupMate = ", isBackupMate);
            if (isBackupMate) {
                if (this.mPrefs == null) {
                    this.mPrefs = new BackupPrefs(context, "config_info");
                }
                boolean showMateDialog = this.mPrefs.getBoolean("is_show_mate_dialog", true);
                BackupLog.logInfo(TAG, "isShowDialog after ACTION_MEDIA_MOUNTED = ", showMateDialog);
                boolean isBackupMateDevice = isBackupMateDevice();
                if (!showMateDialog && !isBackupMateDevice) {
                    this.mPrefs.remove("is_show_mate_dialog");
                    showMateDialogOrNotify(context);
                }
                // The UUID is stored whether or not a prompt was shown.
                this.mPrefs.putString("cur_hwmate_fsuuid", uuid);
                BackupMateUtils.onDevMounted();
            }
        } else {
            BackupLog.logInfo(TAG, "Care, Storage removed and no StorageVolume info.");
        }
    }

    /**
     * Only saves the context for getContext and, for the mate volume, starts the background
     * deletion; it does not touch mPrefs.
     */
    public final void processMountedBroadcastAction(Context context, Intent intent) {
        this.mContext = context;
        Bundle extras = intent.getExtras();
        Object volumeExtra = null;
        if (extras != null) {
            try {
                volumeExtra = extras.get(StorageVolume.EXTRA_STORAGE_VOLUME);
            } catch (BadParcelableException e) {
                BackupLog.logError(TAG, "get EXTRA_STORAGE_VOLUME error");
            }
        }
        if (volumeExtra instanceof StorageVolume) {
            StorageVolume sv = (StorageVolume) volumeExtra;
            String uuid = sv.getUuid();
            boolean isBackupMate = BackupMateUtils.isBackupMate(context, uuid);
            BackupLog.logInfo(TAG, "processMountedBroadcastAction isBackupMate = ", isBackupMate);
            if (isBackupMate) {
                deleteNoMediaFiles();
            }
        }
    }

    public final void showMateWindow(Context context) {
        // Every activity of the app is finished first, so the alert starts on an empty stack.
        HwBackupBaseApplication.getInstance().finishAllActivities();
        Intent intent = new Intent(context, HwMateAlertActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the context can be a receiver or application
        // context, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null context is ignored. Otherwise all activities are finished before notifyBackup(1000)
     * posts the notification.
     */
    public final void showMateNotify(Context context) {
        if (context == null) {
            return;
        }

        HwBackupBaseApplication.getInstance().finishAllActivities();
        if (this.mNotifyManager == null) {
            this.mNotifyManager = new BackupMateNotifyManager(context);
        }

        this.mNotifyManager.notifyBackup(1000);
    }

    /**
     * The window is shown when the window flag is set. It is also shown when isDbank holds and
     * either the bundled agreement version is above the stored "agreement_version" (default 1) or
     * the agreement hint flag is set. Otherwise a notification is posted with the application
     * context. Example: window flag false, stored 1, bundled 2, isDbank true shows the window.
     */
    public final void showMateDialogOrNotify(Context context) {
        boolean showMateWindow = this.mPrefs.getBoolean("show_mate_window_dialog", true);
        boolean showAgreeHintDialog = this.mPrefs.getBoolean("show_agreement_dialog", true);
        int agreementVersion = this.mPrefs.getInt("agreement_version", 1);
        boolean isHigherAgreementVersion = UiUtil.getAgreementVersion(context) > agreementVersion;
        boolean isDbank = BackupFileHelper.isDbank(context);
        boolean showNewerAgreement = isHigherAgreementVersion && isDbank;

        if (showMateWindow || showNewerAgreement) {
            BackupLog.logInfo(TAG, "Will show MateWindow.");
            showMateWindow(context);
        } else if (isDbank && showAgreeHintDialog) {
            BackupLog.logInfo(TAG, "Will show MateWindow.");
            showMateWindow(context);
        } else {
            BackupLog.logInfo(TAG, "Will show MateNotify.");
            showMateNotify(HwBackupBaseApplication.getInstance());
        }
    }

    /**
     * The pending continuation is always disabled afterwards, so a second call in a row does
     * nothing.
     */
    public final void showMateDialogOrNotifyDelayed(Context context) {
        if (BackupMateUtils.isContinueOnekeyBackup()) {
            showMateNotifyDelayed(context, 2000);
        }
        BackupMateUtils.disableContinueOnekeyBackup();
    }

    /**
     * With the window flag set, everything is finished only when the last list entry, treated as
     * the top, is the mate alert. Without the flag, the 1000 delay call runs instead. Both paths
     * then run the continuation check, and mPrefs must be non-null.
     */
    public final void closeMateActivities(Context context, List<Activity> activityList) {
        if (this.mPrefs.getBoolean("show_mate_window_dialog", true)) {
            BackupLog.logInfo(TAG, "Will close MateWindow.");
            if (activityList != null && activityList.size() > 0 && (activityList.get(activityList.size() - 1) instanceof HwMateAlertActivity)) {
                HwBackupBaseApplication.getInstance().finishAllActivities();
            }
        } else {
            BackupLog.logInfo(TAG, "Will close MateNotify.");
            showMateNotifyDelayed(context, 1000);
        }
        showMateDialogOrNotifyDelayed(context);
    }

    /**
     * The last list element is the top activity; a null or empty list does nothing.
     */
    public final void finishMateAlertOnTop(List<Activity> activityList) {
        if (activityList == null || activityList.size() <= 0) {
            return;
        }
        Activity topActivity = activityList.get(activityList.size() - 1);

        if (topActivity instanceof HwMateAlertActivity) {
            BackupLog.logInfo(TAG, "top activity is HwMateAlertActivity.");
            HwBackupBaseApplication.getInstance().finishAllActivities();
        }
    }

    /**
     * Looks at the top two activities. An outside-device screen on top is routed to outer-medium
     * selection and finished. Encrypt tips on top are finished, and an outside-device screen
     * directly beneath them is also finished and routed. With one element the second stays null
     * and every instanceof test on it is false.
     */
    public final void finishBackupOutsideActivities(List<Activity> activityList) {
        BackupLog.logInfo(TAG, "Will close MateNotify, now in BackupToOutsideDeviceActivity");
        if (activityList == null || activityList.size() <= 0) {
            return;
        }
        Activity topActivity = activityList.get(activityList.size() - 1);
        Activity topSecondActivity = null;
        if (activityList.size() > 1) {
            topSecondActivity = activityList.get(activityList.size() - 2);
        }

        // if top activity is BackupToOutsideDeviceActivity
        if (topActivity instanceof BackupToOutsideDeviceActivity) {
            BackupLog.logInfo(TAG, "top Act is BackupToOutsideDeviceActivity");
            ((BackupToOutsideDeviceActivity) topActivity).routeToOuterMediumSelection();
            topActivity.finish();
        }

        if (topActivity instanceof EncryptTipsDialogActivity || topActivity instanceof EncryptTipsChooseActivity) {
            if (topSecondActivity instanceof BackupToOutsideDeviceActivity) {
                BackupLog.logInfo(TAG, "secondTopActivity is BackupToOutsideDeviceActivity");
                topActivity.finish();
                topSecondActivity.finish();
                ((BackupToOutsideDeviceActivity) topSecondActivity).routeToOuterMediumSelection();
            } else {
                topActivity.finish();
            }
        }
    }

    public final void finishEncryptActivities(List<Activity> activityList) {
        if (activityList == null || activityList.size() <= 0) {
            return;
        }

        Activity topActivity = activityList.get(activityList.size() - 1);
        Activity topSecondActivity = null;
        if (activityList.size() > 1) {
            topSecondActivity = activityList.get(activityList.size() - 2);
        }

        // With the encrypt-page flag set, the top activity is finished whatever its type. The second one
        // is finished only if it is the encrypt screen or the mate alert.
        if (BackupFlags.isEncryptPageOpened()) {
            if (topActivity instanceof BackupEncryptActivity
                || topActivity instanceof BackupEncryptHintActivity
                || topActivity instanceof EncryptTipsChooseActivity) {
                topActivity.finish();
            }
            if (topSecondActivity instanceof BackupEncryptActivity) {
                topSecondActivity.finish();
            }
            if (topSecondActivity instanceof HwMateAlertActivity) {
                topSecondActivity.finish();
            }

            BackupLog.logInfo(TAG, "topActivity instanceof BackupEncryptActivity, finish");
            topActivity.finish();
        }
        // These checks run whether or not the encrypt-page flag is set, so an activity already
        // finished above can receive finish() again.
        if (topActivity instanceof EncryptTipsDialogActivity
            || topActivity instanceof EncryptTipsChooseActivity) {
            BackupLog.logInfo(TAG, "topActivity instanceof encrypt tips activity, finish");
            topActivity.finish();
        }
        if (topSecondActivity instanceof HwMateAlertActivity) {
            BackupLog.logInfo(TAG, "secondTopActivity instanceof HwMateAlertActivity, finish");
            topSecondActivity.finish();
        }
    }

    /**
     * Asks generateSaltHex for 32 and accepts only a 64-character result; any other result returns
     * null, which reportStorageInfo then uses as the salt.
     */
    public final String generateSalt() {
        String encryptSha = Digest.generateSaltHex(32);

        // check salt
        if (encryptSha != null && encryptSha.length() == 64) {
            return encryptSha;
        } else {
            BackupLog.logError(TAG, "Salt is null or length error.");
            return null;
        }
    }

    /**
     * Runs only for a device the mate check accepts. It reloads prefs, stores the "subId" extra
     * (default 0) as "huwei_or_honor_storage" and keeps the serial in mSerialNumber. In BOPD mode
     * it stops after saving these. Otherwise it marks the mate inactive, prepares the backup and
     * reports storage info.
     */
    public final void processUsbAttached(Context context, Intent intent, UsbDevice device) {
        boolean isBackupMate = BackupMateUtils.isHuaweiMate(device);
        BackupLog.logInfo(TAG, "Has SV info, will save fsUuid, mounted device isBackupMate = ", isBackupMate);
        if (isBackupMate) {
            this.mPrefs = new BackupPrefs(context, "config_info");
            int mateType = 0;
            try {
                mateType = intent.getIntExtra("subId", 0);
            } catch (BadParcelableException e) {
                BackupLog.logError(TAG, "get MATE_TYPE_HUAWEI error");
            }
            BackupLog.logInfo(TAG, "mateType = ", mateType);
            this.mPrefs.putInt("huwei_or_honor_storage", mateType);
            // Saved before prepareMateBackup, because a later mount calls isBackupMateDevice,
            // which hashes this field.
            this.mSerialNumber = device.getSerialNumber();

            if (ArrayUtils.isBopdMode()) {
                BackupLog.logError(TAG, "is BoPDMode,cannot process Broadcast...");
                return;
            }
            BackupMateUtils.setBackupMateActive(false);
            prepareMateBackup(context, device);
            reportStorageInfo(context, device, mateType);
        }
    }

    /**
     * get mate status
     *
     * @param context context
     * @param serialNumber serial number
     * @return 0 on bad params, 1 if the mate is not chosen for auto backup, 2 if the serial number hash matches,
     *     3 if it differs, 4 if no hash is saved yet
     */
    public final int getMateStatus(Context context, String serialNumber) {
        if (context == null || serialNumber == null) {
            return 0;
        }

        // Created when null so the method also works when called before onReceive set the store.
        if (this.mPrefs == null) {
            this.mPrefs = new BackupPrefs(context, "config_info");
        }

        // if huawei mate is chosen
        int autobackupTimeType = this.mPrefs.getInt("autobackup_time_type", -1);
        int backupStorageType = this.mPrefs.getInt("cur_backupstoragetype");
        if (autobackupTimeType != 2 || backupStorageType != 4) {
            return 1;
        }

        // A missing hash (4) means isBackupMateDevice has not yet recorded a serial for the
        // configured device.
        String savedHash = this.mPrefs.getString("mate_sn_hash", null);
        if (savedHash == null) {
            return 4;
        }

        String did_salt = this.mPrefs.getString("encrypt_did_salt");
        // Hashed with the stored "encrypt_did_salt", so a match needs both the same serial and the
        // salt used when "mate_sn_hash" was written.
        String serHash = HashUtil.createHash(serialNumber, did_salt);
        if (savedHash.equals(serHash)) {
            return 2;
        }

        return 3;
    }

    /**
     * clear the mate state and show the mate window or notification
     *
     * @param context context
     */
    public final void resetMateAndShow(Context context) {
        // The USB receiver is registered first, so detach and the custom mate action are handled
        // while the prompt is up.
        registerUsbReceiver();
        BackupMateUtils.onDevUnmounted();
        BackupMateUtils.disableContinueOnekeyBackup();

        showMateDialogOrNotify(context);
    }

    /**
     * Writing false makes the next mate mount in handleMediaMounted prompt, unless that device is
     * the configured auto-backup target.
     */
    public final void disableMateDialog() {
        this.mPrefs.putBoolean("is_show_mate_dialog", false);
        registerUsbReceiver();
    }

    public final void reportStorageInfo(Context context, UsbDevice device, int mateType) {
        if (!BackupFileHelper.isDbank(context)) {
            return;
        }

        boolean isShowDialog = this.mPrefs.getBoolean("show_agreement_dialog", true);
        boolean isReportPsi = this.mPrefs.getBoolean("huwei_or_honor_storage_can_be_reported", false);
        boolean isAgreementHigherVersion = UiUtil.getAgreementVersion(context)
            > this.mPrefs.getInt("agreement_version", 1);

        // Reporting proceeds when reporting is allowed, or when no agreement dialog is pending and
        // the bundled agreement version is not above the accepted one.
        if (!isReportPsi) {
            if (isShowDialog || isAgreementHigherVersion) {
                return;
            }
        }

        // report PSI when no salt is saved or the saved hash does not match the current serial number
        String serialNumberNew = device.getSerialNumber();
        String productName = device.getProductName();
        String slatDefault = "no_sn_slat_saved";
        String slatSaved = this.mPrefs.getString("huawei_backup_storage_psi_sn_slat", slatDefault);
        String hash = this.mPrefs.getString("huawei_backup_storage_psi_sn", "no_sn_saved");
        boolean isSameSHA = hash.equals(HashUtil.createHash(serialNumberNew, slatSaved));
        boolean isDefaultSlat = slatDefault.equals(slatSaved);
        String newSlat = "";
        if (isDefaultSlat || !isSameSHA) {
            BiReportUtils.reportStoragePsi(context, mateType, productName);

            // slat is 32 bytes
            newSlat = generateSalt();
            // generate SN hash
            serialNumberNew = HashUtil.createHash(serialNumberNew, newSlat);
        } else {
            // On a match, the saved hash and salt are kept as they are.
            return;
        }
        this.mPrefs.putString("huawei_backup_storage_psi_sn", serialNumberNew);
        this.mPrefs.putString("huawei_backup_storage_psi_sn_slat", newSlat);
    }

    /**
     * Makes sure "encrypt_did_salt" exists, stores the hashed serial as
     * "mate_sn_hash_before_start_autobackup" and registers the media receiver. While no backup or
     * restore runs and the app is in the background, it schedules the 2000 delay call and acts on
     * getMateStatus. Status 1 or 3 resets and prompts, 4 disables the dialog, and 0 or 2 do
     * nothing.
     */
    public final void prepareMateBackup(Context context, UsbDevice device) {
        if (context == null || device == null || this.mPrefs == null) {
            BackupLog.logError(TAG, "some params is null, will not do anything with BackupMate device.");
            return;
        }

        String did_salt = this.mPrefs.getString("encrypt_did_salt", null);
        if (TextUtils.isEmpty(did_salt)) {
            did_salt = Digest.generateSaltHex(16);
            this.mPrefs.putString("encrypt_did_salt", did_salt);
        }
        String serialNo = HashUtil.createHash(device.getSerialNumber(), did_salt);
        this.mPrefs.putString("mate_sn_hash_before_start_autobackup", serialNo);
        registerMediaReceiver();

        // "is_backing_or_restoring" lives in a separate "config_info_service" store, not in
        // mPrefs.
        PreferenceStore preferenceService = new PreferenceStore(context, "config_info_service");
        boolean isBackingOrRestoring = preferenceService.getBoolean("is_backing_or_restoring");
        boolean isAppForegrounded = AppUtil.isAppOnForeground(context);
        if (!isBackingOrRestoring && !isAppForegrounded) {
            showMateNotifyDelayed(context, 2000);

            // The status is computed from the raw serial, not from the hash stored just above.
            int status = getMateStatus(context, device.getSerialNumber());
            BackupLog.logInfo(TAG, "mateStatus = ", status);
            switch (status) {
                case 1:
                case 3:
                    resetMateAndShow(context);
                    break;
                case 4:
                    disableMateDialog();
                    break;
                default:
                    break;
            }
        }

    }
    public final void deleteNoMediaFiles() {
        // Runs DefaultDirCreator with this instance on a new thread named "deleteNoMediaThread"
        // and returns at once, so the broadcast is not blocked by file work.
        new Thread(new DefaultDirCreator(this), "deleteNoMediaThread").start();
    }

    /**
     * Creates the manager lazily with the given context and passes the delay to
     * clearNotification2; callers use 1000 or 2000.
     */
    public final void showMateNotifyDelayed(Context context, int delay) {
        if (this.mNotifyManager == null) {
            this.mNotifyManager = new BackupMateNotifyManager(context);
        }
        this.mNotifyManager.clearNotification2(delay);

    }
}
