/*
 * Backs up to an SD card: the shared outside-device screen is bound with storage code 3 and
 * SD-specific text. initData2 identifies the card on a background thread. enableAutoBackup stores
 * a salted hash of savedPath, with the salt kept in preferences and reused. enableAutoBackupSwitch
 * compares that hash against the current path to restore the switch state. The screen routes back
 * to medium selection when the card is removed while the screen is on top, or is unreachable on
 * resume.
 */
package com.huawei.android.backup.base.activity.peripheral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.StringIds2;
import app.backup.peripheral.SdDeviceIdTask;
import app.backup.file.RestoreGridCheckedOperation;
import backup.prefs.BackupPrefs;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import backup.crypto.Digest;
import backup.crypto.HashUtil;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.StorageVolumeUtil;
import app.util.DeviceInfoUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.hwtextview.widget.HwTextView;

/**
 * 备份到SD卡界面
 *
 */
public class BackupToSdActivity extends BackupToOutsideDeviceActivity {
    private static final String TAG = "BackupToSdActivity";

    @Override
    public void initData2() {
        if (null == configStore) {
            configStore = new BackupPrefs(getApplicationContext(), "config_info");
        }

        // Card identification runs on a background thread, so the UI thread is not blocked.
        Thread getDeviceIdThread = new Thread(new SdDeviceIdTask(this), "DeviceIdentifyThread");
        getDeviceIdThread.start();
    }

    @Override
    public void onBeforeBind() {
        // The selection helper, the file callback and the activity itself are all registered on
        // responseHandler before the base binding runs.
        helper = new RestoreGridCheckedOperation(this);
        dataManager = new FileOperationCallback();
        if (null != responseHandler) {
            responseHandler.addListener(helper);
            responseHandler.addListener(dataManager);
            responseHandler.addListener(this);
        }
        super.onBeforeBind();
    }

    public static Handler getHandler(BackupToSdActivity activity) {
        return activity.fileHandler;
    }

    public static Handler getFileHandler(BackupToSdActivity activity) {
        return activity.fileHandler;
    }

    @Override
    public void updateButtons() {
        if (UiUtil.isTvCharacteristic()) {
            return;
        }
        // When the card is reachable, live sizes for storage code 3 are read and cached. Otherwise
        // the last cached sizes are shown, together with the SD-unavailable text, and the record
        // list is hidden.
        isFirstLoad = checkFileAccess(3);
        BackupLog.logInfo(TAG, "isDeviceMounted = ", isFirstLoad);
        ImageView image = (ImageView) ViewUtils.findActivityView(this, IdRes.img_device_sign);
        image.setImageResource(DrawableRes.icon_sdcard);
        summaryText = (HwTextView) ViewUtils.findActivityView(this, IdRes.text_outside_device_name);
        summaryText.setText(StringIds2.medium_type_sdcard);
        TextView tvAutoBackupExplain = (TextView) ViewUtils.findActivityView(this, IdRes.text_auto_backup_explain);
        String description = getString(StringIds2.auto_backup_description_sd,
            DeviceInfoUtils.formatPercent(75));
        tvAutoBackupExplain.setText(description);
        progressBar = (HwProgressBar) ViewUtils.findActivityView(this, IdRes.pro_backup_records);
        listView = (ListView) ViewUtils.findActivityView(this, IdRes.list_backup2out_records);
        emptyLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.linelayout_no_records);
        scrollView = (ScrollView) ViewUtils.findActivityView(this, IdRes.srollview_all);
        headerView = ViewUtils.findActivityView(this, IdRes.layout_create_btn);
        long totalStorage;
        long availableStorage;
        if (isFirstLoad) {
            availableStorage = StorageVolumeUtil.getAvailableSize(this, 3);
            totalStorage = StorageVolumeUtil.getStorageTotalSize(this, 3);
            configStore.putLong("last_storage_total_size", totalStorage);
            configStore.putLong("last_storage_remain_size", availableStorage);
        } else {
            TextView tvNoBackup = (TextView) ViewUtils.findActivityView(this, IdRes.no_device);
            tvNoBackup.setText(StringIds2.sd_disable);
            ViewUtils.setVisibility(tvNoBackup, View.VISIBLE);
            totalStorage = configStore.getLong("last_storage_total_size");
            availableStorage = configStore.getLong("last_storage_remain_size");
            LinearLayout allRecord = (LinearLayout) ViewUtils.findActivityView(this, IdRes.layout_backuprecord);
            ViewUtils.setVisibility(allRecord, View.GONE);
            ViewUtils.setVisibility(emptyLayout, View.GONE);
        }
        updateStorageUsage(availableStorage, totalStorage);
        setClickListeners();
    }

    @Override
    public void enableAutoBackupSwitch() {
        // The switch turns on only when identification has run and the stored salted id matches
        // the current savedPath. A missing salt or id, or a different card, leaves it off.
        String sdcid = configStore.getString("cur_backupsdcid");
        String salt = configStore.getString("encrypt_did_salt");
        if (isRunning && StorageVolumeUtil.identifyDevice(sdcid, savedPath, 0, salt)) {
            isVisible = false;
            setAutoBackupChecked(true);
        } else {
            setAutoBackupChecked(false);
        }
    }

    /**
     * 保存当前存储设备的标识后开启自动备份
     */
    @Override
    public void enableAutoBackup() {
        // A missing identification result is only logged; the auto-backup setup still continues.
        if (!isRunning) {
            BackupLog.logError(TAG, "sureStartAutoBackup: getDeviceIdDone is false.");
        }
        // 保存使用如SD卡等存储设备时加密用的salt，而不是每次都重新生成
        String finalSalt = configStore.getString("encrypt_did_salt");
        if (TextUtils.isEmpty(finalSalt)) {
            // A 16-byte salt is created only once and then reused, so the stored card id stays
            // comparable across sessions.
            finalSalt = Digest.generateSaltHex(16);
            configStore.putString("encrypt_did_salt", finalSalt);
        }
        // The saved card id is the salted hash of savedPath, the same value enableAutoBackupSwitch
        // later checks.
        String sdCardId = HashUtil.createHash(savedPath, finalSalt);
        configStore.putString("cur_backupsdcid", sdCardId);
        super.enableAutoBackup();
    }

    @Override
    public void onBackupAction(String action) {
        // Only the three media-removal broadcasts are acted on. The screen routes away only if the
        // card is now unreachable and this activity is on top.
        if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)
            || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
            boolean isTop = HwBackupBaseApplication.getInstance().isTopActivity(this);
            if (!checkFileAccess(3) && isTop) {
                routeToOuterMediumSelection();
            } else {
                BackupLog.logInfo(TAG, "doWithSdCardStateChange: No need to deal with it.");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BackupLog.logInfo(TAG, "onCreate.");
        // Mate mode is cleared before the base onCreate runs, so the shared setup treats this
        // screen as non-Mate.
        BackupMateUtils.setBackupMateSetup(false);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the flag written under "SaveState" by onSaveInstanceState.
            isRestoring = savedInstanceState.getBoolean("SaveState");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (null != outState) {
            outState.putBoolean("SaveState", isDeleting);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Access is rechecked on every resume, so a card removed while the screen was in the
        // background sends the user back to medium selection.
        if (!checkFileAccess(3)) {
            BackupLog.logDebug(TAG, "current storage is not in,need doBackupToOtherDevice.");
            routeToOuterMediumSelection();
        }
    }
}
