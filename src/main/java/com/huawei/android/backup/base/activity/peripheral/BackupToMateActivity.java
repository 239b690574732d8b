/*
 * Backs up to a Mate storage device: it binds the device and storage views, and it manages the
 * auto-backup schedule. When the device path is not yet reachable, updateButtons shows a
 * non-cancelable progress dialog and starts a one-second Timer. The Timer's task polls mount
 * state, sends message 273 to refreshHandler once storage is usable, and then dismisses the dialog
 * and cancels itself. The schedule is a start/end Calendar pair, stored as hour and minute in the
 * config_info preferences. It is edited through a radio dialog (id 524) and MateTimeSetActivity,
 * and backupTimeType records which choice was confirmed.
 */
package com.huawei.android.backup.base.activity.peripheral;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.backup.peripheral.MateDeviceIdTask;
import backup.notify.BackupMateNotifyManager;
import backup.prefs.BackupPrefs;
import app.ui.util.BackupFlags;
import app.ui.util.TimeFormatUtils;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.StorageVolumeUtil;
import app.report.BiReportUtils;
import app.util.DeviceInfoUtils;
import app.common.ui.DialogUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.EncryptTipsDialogActivity;
import com.huawei.android.backup.base.activity.MateTimeSetActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 备份到手机activity
 *
 */
public class BackupToMateActivity extends BackupToUsbActivity {
    private static final String TAG = "BackupToMateActivity";

    /**
     * Holds the only mount-polling Timer; it is replaced on each start and nulled on stop.
     */
    public Timer timer = null;

    /**
     * Read from the launching intent in onUiReady, defaulting to true; bindMateDeviceViews uses it
     * to decide whether to show the unavailable-device text.
     */
    public boolean isMounted = true;

    /**
     * A null value means "not chosen yet": getEndTime then loads the end time from preferences,
     * with a default of 07:00.
     */
    public volatile Calendar endTime = null;

    /**
     * A null value makes getStartTime load the start time from preferences, with a default of
     * 22:00.
     */
    public volatile Calendar startTime = null;

    /**
     * Set from the MateTimeSetActivity result; showAutoBackupTimeDialog reads it once and resets
     * it, so the returning dialog preselects the user-defined option.
     */
    public volatile boolean fromMateTimeSet = false;

    /**
     * Holds the loading dialog created by showProgressDialog; closeMountedDialog clears it after
     * dismissing.
     */
    public HwProgressDialogInterface progressDialog = null;

    /**
     * The value 2 means back up on connect, and any other value means a user-defined time window.
     * It is persisted as autobackup_time_type when the schedule dialog is confirmed.
     */
    public int backupTimeType = 1;

    /**
     * These radios belong to the last inflated schedule dialog and stay null until
     * showAutoBackupTimeDialog runs; onClick and onButtonClick check for that.
     */
    public RadioButton radioOnConnect;

    public RadioButton radioUserDefined;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BackupLog.logInfo(TAG, "onCreate.");
        super.onCreate(savedInstanceState);
        BackupMateNotifyManager backupMateNotifyManager = new BackupMateNotifyManager(getApplicationContext());
        // Clears notification id 2000 when the screen is created.
        backupMateNotifyManager.clearNotification2(2000);

        if (savedInstanceState != null) {
            // Restores the flag written by onSaveInstanceState under the same "SaveState" key.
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
    public void onDestroy() {
        // The dialog is dismissed and the polling Timer is cancelled before the base teardown, so
        // the task stops being scheduled against a destroyed activity.
        closeMountedDialog();
        stopCheckMateMountedTimer();
        super.onDestroy();
    }

    public final void closeMountedDialog() {
        BackupLog.logInfo(TAG, "closeMountedDialog.");
        // The reference is cleared only after a dismiss attempt on a showing dialog. Dismiss
        // failures are logged, not rethrown, so teardown continues.
        if (null != progressDialog && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                BackupLog.logError("BackupToMateActivity", "progressDialog.dismiss error ", e.getMessage());
            } catch (Exception e) {
                BackupLog.logError("BackupToMateActivity", "progressDialog.dismiss error");
            }
            progressDialog = null;
        }
    }

    /**
     * Wires the Mate-specific header and the shared list and progress views. When storage is
     * reachable (isFirstLoad), it reads live sizes for storage code 4 and caches them. Otherwise
     * it shows the cached sizes from the last reachable load, hides the record list and the empty
     * view, and may show the unavailable text.
     */
    public final void bindMateDeviceViews() {
        ImageView image = (ImageView) ViewUtils.findActivityView(this, IdRes.img_device_sign);
        image.setImageResource(DrawableRes.icon_server);
        summaryText = (HwTextView) ViewUtils.findActivityView(this, IdRes.text_outside_device_name);
        summaryText.setText(UiUtil.getFirstNotifyTitle(getApplicationContext()));
        TextView tvAutoBackupExplain = (TextView) ViewUtils.findActivityView(this, IdRes.text_auto_backup_explain);
        // The auto-backup explanation is kept only on TV-characteristic devices.
        if (!UiUtil.isTvCharacteristic()) {
            tvAutoBackupExplain.setVisibility(View.GONE);
        }
        progressBar = (HwProgressBar) ViewUtils.findActivityView(this, IdRes.pro_backup_records);
        listView = (ListView) ViewUtils.findActivityView(this, IdRes.list_backup2out_records);
        emptyLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.linelayout_no_records);
        scrollView = (ScrollView) ViewUtils.findActivityView(this, IdRes.srollview_all);
        headerView = ViewUtils.findActivityView(this, IdRes.layout_create_btn);

        long totalStorage;
        long availableStorage;

        if (isFirstLoad) {
            // Live sizes are saved so a later load with the device absent can still show the last
            // known usage.
            availableStorage = StorageVolumeUtil.getAvailableSize(this, 4);
            totalStorage = StorageVolumeUtil.getStorageTotalSize(this, 4);
            configStore.putLong("last_storage_total_size", totalStorage);
            configStore.putLong("last_storage_remain_size", availableStorage);
        } else {
            // The unavailable text is shown when the intent said the device was mounted or when it
            // is currently mounted, even though the storage path itself was not found.
            if (isMounted || BackupMateUtils.isDevMounted()) {
                TextView tvNoBackup = (TextView) ViewUtils.findActivityView(this, IdRes.no_device);
                tvNoBackup.setText(StringIds2.usb_disable);
                ViewUtils.setVisibility(tvNoBackup, View.VISIBLE);
            }
            totalStorage = configStore.getLong("last_storage_total_size");
            availableStorage = configStore.getLong("last_storage_remain_size");

            LinearLayout allRecord = (LinearLayout) ViewUtils.findActivityView(this, IdRes.layout_backuprecord);
            ViewUtils.setVisibility(allRecord, View.GONE);
            ViewUtils.setVisibility(emptyLayout, View.GONE);
        }
        updateStorageUsage(availableStorage, totalStorage);
    }

    @Override
    public void initData2() {
        // Creates the config store lazily, because the schedule helpers and bindMateDeviceViews
        // read from it.
        if (null == configStore) {
            configStore = new BackupPrefs(getApplicationContext(), "config_info");
        }

        // Device identification runs on its own background thread, so the UI thread is not
        // blocked.
        Thread getDeviceIdThread = new Thread(new MateDeviceIdTask(this), "DeviceIdentifyThread");
        getDeviceIdThread.start();
    }

    /**
     * Refreshes the schedule summary line. Type 2 shows the fixed on-connect text, and any other
     * type shows the saved start/end window from getBackupTimeDescription.
     */
    public final void updateTimeExplain() {
        TextView tvAutobackupTimeExplain = (TextView) ViewUtils.findActivityView(this,
            IdRes.tv_autobackup_time_explain);
        UiUtil.hideSoftInput(tvAutobackupTimeExplain);
        if (backupTimeType == 2) {
            tvAutobackupTimeExplain.setText(getString(StringIds2.auto_backup_onconnect));
            return;
        }
        tvAutobackupTimeExplain.setText(getBackupTimeDescription());
    }

    @Override
    public void bindViews(View layoutTimeList, View splitLineTimeList) {
        // The time-list row is only shown when the switch is on. In that case the saved schedule
        // type is reloaded so the summary matches the preferences.
        if (encryptSwitch.isChecked()) {
            ViewUtils.setVisibility(layoutTimeList, View.VISIBLE);
            ViewUtils.setVisibility(splitLineTimeList, View.VISIBLE);
            backupTimeType = configStore.getInt("autobackup_time_type");
            updateTimeExplain();
        } else {
            ViewUtils.setVisibility(layoutTimeList, View.GONE);
            ViewUtils.setVisibility(splitLineTimeList, View.GONE);
        }
    }

    /**
     * Persists only the hour and minute of the pending start and end times. The getters fall back
     * to preference values, so an untouched window is written back unchanged.
     */
    public final void saveTimeConfig() {
        if (getStartTime() != null && getEndTime() != null) {
            if (null == configStore) {
                configStore = new BackupPrefs(getApplicationContext(), "config_info");
            }
            configStore.putInt("autobackup_start_hour", getStartTime().get(Calendar.HOUR_OF_DAY));
            configStore.putInt("autobackup_start_minute", getStartTime().get(Calendar.MINUTE));
            configStore.putInt("autobackup_end_hour", getEndTime().get(Calendar.HOUR_OF_DAY));
            configStore.putInt("autobackup_end_minute", getEndTime().get(Calendar.MINUTE));
        }
    }

    /**
     * Returns the current date and time with the hour and minute replaced: 1 selects the start
     * time (default 22:00) and 2 selects the end time (default 07:00). Any other selector, or a
     * null prefs object, returns the unchanged current time. Seconds are never reset.
     */
    public final Calendar getMateBackupTime(BackupPrefs backupSp, int isStartTimeOrEndTime) {
        final Calendar calendar = Calendar.getInstance();
        if (null == backupSp) {
            return calendar;
        }
        if (isStartTimeOrEndTime == 1) {
            calendar.set(Calendar.HOUR_OF_DAY, backupSp.getInt("autobackup_start_hour", 22));
            calendar.set(Calendar.MINUTE, backupSp.getInt("autobackup_start_minute", 0));
        } else if (isStartTimeOrEndTime == 2) {
            calendar.set(Calendar.HOUR_OF_DAY, backupSp.getInt("autobackup_end_hour", 7));
            calendar.set(Calendar.MINUTE, backupSp.getInt("autobackup_end_minute", 0));
        } else {
            BackupLog.logInfo(TAG, "getMateBackupTimeBySharedPreferences: do nothing.");
        }
        return calendar;
    }

    public final String getBackupTimeDescription() {
        String startTime = TimeFormatUtils.formatTime(getApplicationContext(),
            getMateBackupTime(getConfigStore(), 1));
        String endTime = TimeFormatUtils.formatTime(getApplicationContext(),
            getMateBackupTime(getConfigStore(), 2));
        // When TimeFormatUtils.isBefore reports the start before the end, the same-day string is
        // used; otherwise the detail string is used. With the defaults, 22:00 and 07:00, the start
        // is not before the end, so the detail text is chosen.
        if (TimeFormatUtils.isBefore(getMateBackupTime(getConfigStore(), 1),
            getMateBackupTime(getConfigStore(), 2))) {
            return getString(StringIds2.backup_time_userdefined_sameday, startTime, endTime);
        }
        return getString(StringIds2.backup_time_userdefined_detail, startTime, endTime);
    }

    public final void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public final void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    /**
     * Lazily loads the start time from preferences on the first read after it was cleared or never
     * set.
     */
    public final Calendar getStartTime() {
        if (this.startTime == null) {
            this.startTime = getMateBackupTime(getConfigStore(), 1);
        }
        return startTime;
    }

    public final Calendar getEndTime() {
        if (this.endTime == null) {
            this.endTime = getMateBackupTime(getConfigStore(), 2);
        }
        return endTime;
    }

    public final void setFromMateTimeSet(boolean fromMateTimeSet) {
        this.fromMateTimeSet = fromMateTimeSet;
    }

    public final boolean isFromMateTimeSet() {
        return fromMateTimeSet;
    }

    /**
     * Both static accessors return the same fileHandler. They, and the helpers below, let the
     * static nested task reach the activity.
     */
    public static Handler getHandler(BackupToMateActivity activity) {
        return activity.fileHandler;
    }

    public static Handler getFileHandler(BackupToMateActivity activity) {
        return activity.fileHandler;
    }

    public static boolean isStorageMounted(BackupToMateActivity activity, int position) {
        return activity.checkFileAccess(position);
    }

    public static void closeMountedDialogOf(BackupToMateActivity activity) {
        activity.closeMountedDialog();
    }

    public static void stopTimerOf(BackupToMateActivity activity) {
        activity.stopCheckMateMountedTimer();
    }

    /**
     * A Timer task that holds the refresh handler and the activity only weakly, so a pending run
     * does not keep a finished activity alive.
     */
    private static class CheckMateMountedTimerTask extends TimerTask {
        public final WeakReference<Handler> scanHandlerRef;
        public final WeakReference<BackupToMateActivity> activityRef;

        public CheckMateMountedTimerTask(Handler handler, BackupToMateActivity activity) {
            // A null argument is only logged. run() later treats the resulting empty references as
            // a stop condition.
            if (null == handler || null == activity) {
                BackupLog.logError("BackupToMateActivity",
                    "CheckMateMountedTimerTask: ScanHandler or backupToMateActivity cannot be null.");
            }
            scanHandlerRef = new WeakReference<Handler>(handler);
            activityRef = new WeakReference<BackupToMateActivity>(activity);
        }

        @Override
        public void run() {
            BackupToMateActivity backupToMateActivity = activityRef.get();
            if (null == backupToMateActivity) {
                BackupLog.logWarn("BackupToMateActivity", "CheckMateMountedTimerTask: backupToMateActivity is null.");
                return;
            }

            boolean isMounted = BackupMateUtils.isDevMounted();
            BackupLog.logInfo("BackupToMateActivity", "CheckMateMountedTimerTask: Timer every 1s once, isMounted = ",
                isMounted);

            // If Mate backup is no longer active, polling ends and the user is sent back to medium
            // selection.
            if (!BackupMateUtils.isBackupMateActive()) {
                backupToMateActivity.routeToOuterMediumSelection();
                closeMountedDialogOf(backupToMateActivity);
                stopTimerOf(backupToMateActivity);
                return;
            }
            // 若存储设备未挂载，则直接返回
            if (!isMounted) {
                return;
            }

            // When the handler has been collected, there is nowhere to report readiness, so
            // polling stops.
            if (null == scanHandlerRef.get()) {
                BackupLog.logWarn("BackupToMateActivity", "Error, scanHandler is null.");
                closeMountedDialogOf(backupToMateActivity);
                stopTimerOf(backupToMateActivity);
                return;
            }

            // After the device reports mounted, the task waits for the storage path. Starting at
            // 10, the loop runs while retryTime is 10 down to 0, which gives at most 11 one-second
            // sleeps on the Timer thread. The ready message is sent after the loop even if the
            // path never appeared.
            int retryTime = 10;
            while (!isStorageMounted(backupToMateActivity, 4) && retryTime >= 0) {
                // The active state is rechecked on every retry, so an unplug during the wait still
                // routes away.
                if (!BackupMateUtils.isBackupMateActive()) {
                    backupToMateActivity.routeToOuterMediumSelection();
                    closeMountedDialogOf(backupToMateActivity);
                    stopTimerOf(backupToMateActivity);
                    return;
                }
                retryTime--;
                BackupLog.logInfo("BackupToMateActivity", "Mounted ok, wait exist path...... retryTime = ", retryTime);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    BackupLog.logError("BackupToMateActivity", "InterruptedException, e = ", e.getMessage());
                    break;
                }
            }
            Handler scanHandler = scanHandlerRef.get();
            if (scanHandler != null) {
                scanHandler.sendEmptyMessage(273);
            }
            // Cancelling the Timer from inside its own task lets this run finish and prevents
            // further runs, so a successful pass happens at most once.
            closeMountedDialogOf(backupToMateActivity);
            stopTimerOf(backupToMateActivity);
        }
    }

    /**
     * Closes any open dialog, then opens the time editor with the current pending start and end
     * times and storage code 4. The editor's result comes back through onActivityResult.
     */
    public final void startMateTimeSetActivity() {
        DialogUtil.dismissDialog(this);
        Intent timeSet = new Intent();
        timeSet.setClass(getApplicationContext(), MateTimeSetActivity.class);
        timeSet.putExtra("key_mate_time_set_start", getStartTime());
        timeSet.putExtra("key_mate_time_set_end", getEndTime());
        timeSet.putExtra("key_storage", 4);
        startActivityForResult(timeSet, 38);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 38 is handled. The returned extras replace the pending start and end
        // times and mark the time-set return, and then the schedule dialog is reopened with those
        // values.
        switch (resultCode) {
            case 38:
                if (intent != null) {
                    Bundle timeSetExtras = intent.getExtras();
                    if (timeSetExtras != null) {
                        setFromMateTimeSet(timeSetExtras.getBoolean("key_is_from_mate_time_set"));
                        setStartTime((Calendar) timeSetExtras.get("key_mate_time_set_start"));
                        setEndTime((Calendar) timeSetExtras.get("key_mate_time_set_end"));
                    }
                    showAutoBackupTimeDialog();
                } else {
                    BackupLog.logError("BackupToMateActivity", "intent is null");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any earlier Timer is cancelled first, so only one polling task runs. The first run comes
     * after 1 s, with a 1 s delay between runs.
     */
    public final void startCheckMateMountedTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new CheckMateMountedTimerTask(refreshHandler, this), 1000L, 1000L);
    }

    public final void stopCheckMateMountedTimer() {
        BackupLog.logInfo(TAG, "Will stopCheckMateMountedTimer.");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void showProgressDialog(String message) {
        // Refuses to stack a second loading dialog while one is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            BackupLog.logError(TAG, "Already have a showing dialog.");
            return;
        }
        BackupLog.logInfo(TAG, "showMountedDialog.");
        // 显示的菊花
        progressDialog = WidgetBuilder.createProgressDialog(this);
        progressDialog.setMessage(message);
        // With both cancel paths turned off, the back key and outside touches cannot close it;
        // only closeMountedDialog does.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    public void updateButtons() {
        if (UiUtil.isTvCharacteristic()) {
            return;
        }
        // The intent flag decides whether the Mate backup mode is recorded as set up.
        Intent intent = getIntent();
        if (null != intent) {
            isEncrypted = intent.getBooleanExtra("key_is_backup_mate_type", false);
            BackupMateUtils.setBackupMateSetup(isEncrypted);
        }
        // check if Mate backup path is accessable
        isFirstLoad = checkFileAccess(4);
        BackupLog.logInfo(TAG, "initViewByDeviceType: isDeviceMounted = ", isFirstLoad);
        if (StorageVolumeUtil.hasStoragePath(this, 4)) {
            BackupLog.logInfo(TAG, "Now backupMate is not mounted first, but now is ready.");
            isFirstLoad = true;
            // Once storage is reachable, the encryption tips may be shown right away. Otherwise
            // the loading dialog and the mount-polling Timer wait for the device.
            showEncryptDialog();
        } else {
            BackupLog.logInfo(TAG, "Now backupMate is not mounted, will show loading dialog and start Timer.");
            isFirstLoad = false;
            final String msg = getString(StringIds2.is_prepare_data);
            showProgressDialog(msg);
            startCheckMateMountedTimer();
        }
        BackupLog.logInfo(TAG, "isDeviceMounted = ", isFirstLoad);
        // Must run after isFirstLoad is final, because bindMateDeviceViews() branches on it.
        bindMateDeviceViews();
        setClickListeners();
    }

    public final void showEncryptDialog() {
        String autoBackupType = BackupFlags.getPendingAutoBackupType();
        BackupPrefs sp = new BackupPrefs(HwBackupBaseApplication.getInstance(), "config_info");
        boolean isEncrypt = sp.getBoolean("encrypt_enable", false);
        boolean isShowEncryptMedia =
            sp.getBoolean("is_setted_mate_encrypt_media", false);
        boolean isFromDialog = false;
        Intent intent = getIntent();
        if (intent != null) {
            isFromDialog = intent.getBooleanExtra("is_backup_mate_from_dialog", false);
        }
        BackupLog.logInfo(TAG, "showEncryptDialog, isEncrypt = ", isEncrypt, ", autoBackupType.isEmpty() = ",
            autoBackupType.isEmpty(), ", isFromDialog = ", isFromDialog, "isShowedMateEncryptMedia = ",
            isShowEncryptMedia);
        // Nothing is shown when encryption is enabled and the media prompt was already set, when
        // there is no pending backup type, or when the screen was not opened from the dialog.
        if (((isEncrypt && isShowEncryptMedia) || autoBackupType.isEmpty()) || !isFromDialog) {
            return;
        }
        // Starting from the application context requires FLAG_ACTIVITY_NEW_TASK, because that
        // context is not an activity.
        Intent newIntent = new Intent(HwBackupBaseApplication.getInstance().getApplicationContext(),
            EncryptTipsDialogActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("backup_mate_has_encrypt", autoBackupType);
        HwBackupBaseApplication.getInstance().getApplicationContext().startActivity(newIntent);
    }

    @Override
    public void onUiReady() {
        if (getIntent() != null) {
            // Captured before the base onUiReady runs, so bindMateDeviceViews sees the intent
            // value.
            isMounted = getIntent().getBooleanExtra("key_is_backup_mate_mounted", true);
        }
        super.onUiReady();
    }

    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }
        int viewId = view.getId();
        // Reopening from the time row reloads the saved window, so any unconfirmed start and end
        // times are discarded.
        if (viewId == IdRes.layout_autoback_time_list) {
            setStartTime(getMateBackupTime(getConfigStore(), 1));
            setEndTime(getMateBackupTime(getConfigStore(), 2));
            showAutoBackupTimeDialog();
        }
        // The radios exist only after the schedule dialog has been inflated. Clicks on its rows
        // are ignored until then.
        boolean isListEmpty = radioOnConnect == null || radioUserDefined == null;
        if (viewId == IdRes.ll_connected && !isListEmpty) {
            radioOnConnect.setChecked(true);
            radioUserDefined.setChecked(false);
        }
        if (viewId == IdRes.ll_scheduled && !isListEmpty) {
            radioOnConnect.setChecked(false);
            radioUserDefined.setChecked(true);
            // Choosing the scheduled option immediately opens the time editor; confirming the
            // window there reopens this dialog.
            startMateTimeSetActivity();
        }
        super.onClick(view);
    }

    /**
     * Builds the schedule dialog. Its rows call back into onClick, and its buttons report to
     * onButtonClick under dialog id 524. Right after a return from the time editor, the
     * user-defined option is preselected; otherwise the choice follows backupTimeType.
     */
    public final void showAutoBackupTimeDialog() {
        View customView = LayoutInflater.from(this).inflate(LayoutRes.dialog_autobackup_time, null);
        radioOnConnect = (RadioButton) ViewUtils.findView(customView, IdRes.rb_backup_onconnect_list);
        radioUserDefined = (RadioButton) ViewUtils.findView(customView, IdRes.rb_backup_time_userdefined_list);
        LinearLayout layoutScheduled = (LinearLayout) ViewUtils.findView(customView, IdRes.ll_scheduled);
        LinearLayout layoutConnected = (LinearLayout) ViewUtils.findView(customView, IdRes.ll_connected);
        layoutScheduled.setOnClickListener(this);
        layoutConnected.setOnClickListener(this);
        if (isFromMateTimeSet()) {
            setFromMateTimeSet(false);
            if (radioOnConnect != null && radioUserDefined != null) {
                radioOnConnect.setChecked(false);
                radioUserDefined.setChecked(true);
            }
        } else {
            if (backupTimeType == 2) {
                radioOnConnect.setChecked(true);
                radioUserDefined.setChecked(false);
            } else {
                radioOnConnect.setChecked(false);
                radioUserDefined.setChecked(true);
            }
        }
        TextView tvTimeTotalSize = (TextView) ViewUtils.findView(customView,
            IdRes.tv_backup_time_userdefined_list);
        String displayUse = getString(StringIds2.auto_backup_description_mate,
            DeviceInfoUtils.formatPercent(75));
        tvTimeTotalSize.setText(displayUse);
        DialogUtil.showViewDialog(this, getString(StringIds2.auto_backup_time), customView, this, 524, 2, false, false);
    }

    @Override
    public void onButtonClick(int dialogId, View customView, int which) {
        super.onButtonClick(dialogId, customView, which);
        // Only the positive button on dialog 524 applies the choice. On-connect stores type 2. The
        // user-defined option stores type 1 and also saves the pending start and end times. The
        // type is then reported and the summary refreshed.
        if (dialogId == 524 && which == Dialog.BUTTON_POSITIVE) {
            if (radioOnConnect != null && radioUserDefined != null) {
                if (radioOnConnect.isChecked()) {
                    configStore.putInt("autobackup_time_type", 2);
                    backupTimeType = 2;
                } else {
                    configStore.putInt("autobackup_time_type", 1);
                    saveTimeConfig();
                    backupTimeType = 1;
                }
            }
            BiReportUtils.reportAutoBackupType(backupTimeType);
            updateTimeExplain();
        }
    }
}
