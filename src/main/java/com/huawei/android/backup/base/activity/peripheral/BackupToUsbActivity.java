/*
 * Backs up to an external storage device: it shows the device page, reads the device's free and
 * total space, and reacts when the media is removed. updateButtons reads the launch intent, stores
 * the result of checkFileAccess(4) in isFirstLoad and then calls setupViews, which either reads
 * live sizes and caches them in configStore or shows the cached figures. initData2 makes sure
 * configStore exists and starts device identification on its own thread. enableAutoBackup saves a
 * salted hash of savedPath, which enableAutoBackupSwitch later compares through
 * StorageVolumeUtil.identifyDevice. needFinishOnResume links onBackupAction and onResume, so a
 * removal seen while another activity is on top is handled when this one returns.
 */
package com.huawei.android.backup.base.activity.peripheral;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import backup.crypto.Digest;
import backup.crypto.HashUtil;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.StorageVolumeUtil;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.StringIds2;
import app.backup.peripheral.UsbDeviceIdTask;
import backup.prefs.BackupPrefs;
import app.backup.file.TempFileManager;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.util.DeviceInfoUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.hwtextview.widget.HwTextView;

/**
 *
 * usb设备显示页面
 *
 */
public class BackupToUsbActivity extends BackupToOutsideDeviceActivity {
    /**
     * set when the storage went away while this activity was not on top
     */
    public boolean needFinishOnResume = false;

    /**
     * Fills the page views and the storage usage figures; it reads isFirstLoad, so that flag must
     * be set first, and it needs configStore to be non-null.
     */
    public final void setupViews() {
        // Set sign icon
        ImageView deviceSign = (ImageView) ViewUtils.findActivityView(this, IdRes.img_device_sign);
        if (UiUtil.isTvCharacteristic()) {
            deviceSign.setImageResource(DrawableRes.ic_usb_large_tv);
        } else {
            deviceSign.setImageResource(DrawableRes.icon_usb);
        }

        // Set name
        summaryText = (HwTextView) ViewUtils.findActivityView(this, IdRes.text_outside_device_name);
        summaryText.setText(StringIds2.hardpan_name);

        // Only the non-TV layout gets the explanation text, with 75 passed through
        // DeviceInfoUtils.formatPercent as its format argument.
        if (!UiUtil.isTvCharacteristic()) {
            TextView explain = (TextView) ViewUtils.findActivityView(this, IdRes.text_auto_backup_explain);
            explain.setText(this.getString(StringIds2.auto_backup_explain_usb_new,
                    DeviceInfoUtils.formatPercent(75)));
        }
        progressBar = (HwProgressBar) ViewUtils.findActivityView(this, IdRes.pro_backup_records);
        // On TV the list view is not looked up, so listView keeps whatever value it already had.
        if (!UiUtil.isTvCharacteristic()) {
            listView = (ListView) ViewUtils.findActivityView(this, IdRes.list_backup2out_records);
        }
        emptyLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.linelayout_no_records);
        scrollView = (ScrollView) ViewUtils.findActivityView(this, IdRes.srollview_all);
        headerView = ViewUtils.findActivityView(this, IdRes.layout_create_btn);
        long remainingSize = 0;
        long totalSize = 0;
        // With access, both sizes are queried for storage type 4 and cached under two keys.
        // Without access, the last cached pair is shown instead and the record size area and empty
        // layout are hidden.
        if (isFirstLoad) {
            int storageType = 4;
            remainingSize = StorageVolumeUtil.getAvailableSize(this, storageType);
            totalSize = StorageVolumeUtil.getStorageTotalSize(this, storageType);
            configStore.putLong("last_storage_total_size", totalSize);
            configStore.putLong("last_storage_remain_size", remainingSize);
        } else {
            totalSize = configStore.getLong("last_storage_total_size");
            remainingSize = configStore.getLong("last_storage_remain_size");
            LinearLayout recordSizeView = (LinearLayout) ViewUtils.findActivityView(this, IdRes.layout_backuprecord);
            ViewUtils.setVisibility(recordSizeView, View.GONE);
            ViewUtils.setVisibility(emptyLayout, View.GONE);
        }
        updateStorageUsage(remainingSize, totalSize);
    }

    @Override
    public void onBeforeBind() {
        // The helper and data manager are created before registration so they can join the
        // listener list. super.onBeforeBind runs last, so all three listeners are already attached
        // when the base step runs.
        helper = new TempFileManager(this);
        dataManager = new FileOperationCallback();
        if (responseHandler != null) {
            // add deleteFileHelper and dataManager to listener list of other
            responseHandler.addListener(helper);
            responseHandler.addListener(dataManager);
            responseHandler.addListener(this);
        }

        super.onBeforeBind();
    }

    @Override
    public void initData2() {
        // configStore is created on demand under "config_info". Identification then runs on a
        // named background thread rather than the UI thread.
        if (configStore == null) {
            configStore = new BackupPrefs(getApplicationContext(), "config_info");
        }
        Thread identifyDevice = new Thread(new UsbDeviceIdTask(this), "DeviceIdentifyThread");
        identifyDevice.start();
    }

    /**
     * Reads the launch options and sets up the views.
     */
    @Override
    public void updateButtons() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra defaults to false when absent, and the value is mirrored into
            // BackupMateUtils.
            isEncrypted = intent.getBooleanExtra("key_is_backup_mate_type", false);
            BackupMateUtils.setBackupMateSetup(isEncrypted);
        }

        // setupViews reads this flag, so it is computed before the views are built.
        this.isFirstLoad = checkFileAccess(4);
        BackupLog.logInfo("BackupToUsbActivity", "isDeviceMounted = ", this.isFirstLoad);
        setupViews();
        setClickListeners();
    }

    /**
     * onCreate
     *
     * @param savedInstanceState
     *            Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        BackupLog.logInfo("BackupToUsbActivity", "onCreate.");
        super.onCreate(savedInstanceState);
        // isRestoring is only read from the bundle when the activity is being recreated.
        if (savedInstanceState != null) {
            isRestoring = savedInstanceState.getBoolean("SaveState");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity leaves only when both the storage is no longer accessible and
        // onBackupAction deferred handling earlier.
        if (!checkFileAccess(4) && needFinishOnResume) {
            BackupLog.logDebug("BackupToUsbActivity", "current storage is not in,need doBackupToOtherDevice.");
            routeToOuterMediumSelection();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Stored under "SaveState", the key onCreate reads back.
            savedInstanceState.putBoolean("SaveState", isDeleting);
        }
    }

    /**
     * enableAutoBackupSwitch.
     */
    @Override
    public void enableAutoBackupSwitch() {

        // The switch is checked only when isRunning is true and the stored hashed id matches
        // savedPath under the saved salt; enableAutoBackup writes both values.
        String storedIdentification = configStore.getString("cur_backupsdcid");
        String pwdHashSalt = configStore.getString("encrypt_did_salt");
        if (!isRunning
                || !StorageVolumeUtil.identifyDevice(storedIdentification, savedPath,
                        3, pwdHashSalt)) {
            setAutoBackupChecked(false);
        } else {
            // let isVisible false, update UI
            isVisible = false;
            setAutoBackupChecked(true);
            return;
        }

    }

    @Override
    public void onBackupAction(String action) {
        // Only these three media actions are handled. Routing away happens at once only if the
        // storage is gone and this activity is on top. Otherwise, including when access still
        // works, the flag defers the check to onResume.
        if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)
                || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            boolean isTopActivity = HwBackupBaseApplication.getInstance().isTopActivity(this);
            if (!checkFileAccess(4) && isTopActivity) {
                routeToOuterMediumSelection();
            } else {
                BackupLog
                        .logInfo("BackupToUsbActivity",
                                "No need to deal with it now,but need to finish when return to this activity.");
                // need this activity to judge when return
                needFinishOnResume = true;
            }
        }
    }

    /**
     * enableAutoBackup
     */
    @Override
    public void enableAutoBackup() {
        if (!isRunning) {
            BackupLog.logError("BackupToUsbActivity", "sureStartAutoBackup: getDeviceIdDone is false.");
        }
        // The salt is generated once, from Digest.generateSaltHex(16), and reused afterwards, so
        // hashes of the same savedPath stay comparable across calls.
        String salt = configStore.getString("encrypt_did_salt");
        if (TextUtils.isEmpty(salt)) {
            salt = Digest.generateSaltHex(16);
            configStore.putString("encrypt_did_salt", salt);
        }
        String did = HashUtil.createHash(savedPath, salt);
        configStore.putString("cur_backupsdcid", did);
        // A pending mate hash is promoted to "mate_sn_hash" only when one exists; the base enable
        // step runs after all ids are stored.
        String mateHashKey = configStore.getString("mate_sn_hash_before_start_autobackup", null);
        if (mateHashKey != null) {
            configStore.putString("mate_sn_hash", mateHashKey);
        }
        super.enableAutoBackup();
    }
}
