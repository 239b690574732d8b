/*
 * Shows one external backup target and lets the user back up to it, restore from it or delete its
 * records. The target is an SD card, a USB or server device, or a shared folder reached over
 * Wi-Fi, chosen by the "outside_device_type" extra. initView and initDeviceState pick a layout per
 * type and fill in capacity, auto-backup state and buttons. Once the service binds, scanHandler
 * waits for any aborting service work and then starts loadBackupFiles. That query runs on a worker
 * thread, and results come back through DeleteCallback into onFileInfoLoaded,
 * sortAndFilterRecords, splitRecordLists and refreshRecordsUi. Background threads, timers and
 * share-folder callbacks report to the main thread by posting to scanHandler, deviceIdHandler or
 * deleteHandler; shared flags such as isGettingRecord, hasDevice and serviceBound, plus keys in
 * configStore, tie the steps together.
 */
package com.huawei.android.backup.base.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.adapter.SwipeListAdapter;
import com.huawei.android.backup.base.config.ConfigStore;
import com.huawei.android.backup.base.crypto.TokenCipher;
import com.huawei.android.backup.base.model.BackupRecord;
import com.huawei.android.backup.base.schedule.AutoBackupStaticReciver;
import com.huawei.android.backup.base.uihelp.TimeUtil;
import com.huawei.android.backup.base.uihelp.UiStateManager;
import com.huawei.android.backup.base.uihelp.UiUtil;
import com.huawei.android.backup.base.uihelp.ViewUtil;
import com.huawei.android.backup.base.uilogic.BackupCallbackHandler;
import com.huawei.android.backup.base.uilogic.BaseUiLogic;
import com.huawei.android.backup.base.uilogic.DefaultUiLogic;
import com.huawei.android.backup.base.uilogic.SdCardUiLogic;
import com.huawei.android.backup.base.uilogic.ShareFolderUiLogic;
import com.huawei.android.backup.base.uilogic.UiCallback;
import com.huawei.android.backup.base.uilogic.UsbUiLogic;
import com.huawei.android.backup.base.widget.CommonDialog;
import com.huawei.android.backup.base.widget.SambaDialog;
import com.huawei.android.backup.common.utils.MateStateUtil;
import com.huawei.android.backup.common.utils.StorageUtils;
import com.huawei.android.backup.common.utils.WifiNetworkBinder;
import com.huawei.android.backup.service.common.VersionChecker;
import com.huawei.android.backup.service.common.crypto.util.HashUtil;
import com.huawei.android.backup.service.common.crypto.util.SaltUtil;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.backup.service.utils.StringUtil;
import com.huawei.android.backup.sharefolder.ShareFolderManager;
import com.huawei.android.callback.BindCallback;
import com.huawei.android.callback.CallbackHandler;
import com.huawei.android.callback.OnRecordDeleteListener;
import com.huawei.android.callback.ServiceCallback;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.dialog.DialogUtil;
import com.huawei.android.common.fragment.MoreFileListFragment;
import com.huawei.android.common.uilogic.MediaDeleteManager;
import com.huawei.android.common.uilogic.NasMonitor;
import com.huawei.android.report.ReportUtil;
import com.huawei.android.util.CommonUtil;
import com.huawei.base.common.utils.FileUtil;
import com.huawei.base.common.utils.LogUtil;
import com.huawei.base.common.utils.StorageVolumeUtil;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The implemented listeners cover the auto-backup switch (touch and checked change), swipe-closing
 * on scroll, and opening a record on tap. onClick is registered through setOnClickListener(this),
 * so the click listener contract comes from the base activity type.
 */
public class BackupToOutsideDeciceActivity extends BindServiceBaseActivity implements View.OnTouchListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "BackupToOutsideDeciceActivity";
    /**
     * Auto-backup schedule mode: 2 means back up on connect, any other value means the
     * user-defined time window. The field is static, so every instance of this screen shares it;
     * onDialogClick writes it and refreshAutoBackupState reloads it from "autobackup_time_type".
     */
    private static int autoBackupTimeType = 1;
    /**
     * Read from the "outside_device_type" intent extra and -1 when absent; 3, 4 and 8 get their
     * own layouts and logic, and every other value falls back to the SD card layout.
     */
    private int outsideDeviceType;
    /**
     * Raw device identifier delivered by deviceIdHandler; enableAutoBackup stores only its salted
     * hash, and refreshAutoBackupState compares against that hash.
     */
    private String deviceId;
    /**
     * Stays false until message 5 arrives, so refreshAutoBackupState never treats the switch as
     * matching this device before the id has been read.
     */
    private boolean deviceIdDone = false;
    private ConfigStore configStore;
    private ProgressBar recordsProgressBar;
    private ListView recordsListView;
    private LinearLayout noRecordsLayout;
    private ScrollView scrollViewAll;
    private View createBtnLayout;
    /**
     * Cleared once refreshAutoBackupState has shown the switch checked for a matching device, so a
     * later device-id message no longer triggers another refresh.
     */
    private boolean autoRefresh = true;
    private Context context = this;
    /**
     * Whether the target can be used now. Type 8 follows NasMonitor.isConnected(); other types
     * follow StorageUtils.hasDevice. Layout setup, record loading and the enabled state of the
     * buttons all read it.
     */
    private boolean hasDevice = true;
    private TextView noDeviceText;
    private ProgressBar shareFolderProgressBar;
    /**
     * The record picked for deletion; the confirm listener reads it after the dialog closes.
     */
    private BackupRecord pendingDeleteRecord;
    private HwDialogInterface deleteConfirmDialog;
    private HwDialogInterface hwDialog = null;
    private Switch autoBackupSwitch;
    private MoreFileListFragment mFragment;
    private Button backupNowButton;
    private CommonDialog commonDialog;
    private SambaDialog sambaDialog;
    private TextView totalSizeText;
    private ProgressBar storageProgressBar;
    private ImageView lockImage;
    private RelativeLayout deviceHeaderLayout;
    private TextView deviceNameText;
    /**
     * Set when the screen must return to medium selection while the app is in the background;
     * onRestart then performs the switch.
     */
    private boolean pendingOmsOnRestart = false;
    /**
     * Guards loadBackupFiles against overlapping queries. Set when a query starts, cleared at the
     * end of refreshRecordsUi, and also cleared by the abort-wait thread and onItemClick; volatile
     * because worker threads write it.
     */
    private volatile boolean isGettingRecord = false;
    /**
     * Set only by the bind callback. Until then loadBackupFiles returns at once, because the
     * record query needs the bound service.
     */
    private volatile boolean serviceBound = false;
    protected BaseUiLogic backupLogic;
    protected ServiceCallback serviceCallback;
    /**
     * Records shown in the main list; after splitRecordLists it holds at most two entries.
     */
    protected List<BackupRecord> newRecordList = new ArrayList<>();
    protected List<BackupRecord> oldRecordList = new ArrayList<>();
    /**
     * Auto-backup records whose record key repeats an already kept one; saveOldRecords asks
     * backupLogic to delete them.
     */
    protected List<BackupRecord> unsyncedRecords = new ArrayList<>();
    /**
     * Full sorted copies that back the "more records" adapter, so the fragment can list every
     * record while the main list is trimmed.
     */
    protected List<BackupRecord> allNewRecords = new ArrayList<>();
    protected List<BackupRecord> allOldRecords = new ArrayList<>();
    /**
     * Reset to true by clickTimer one second after rememberClickedItem clears it.
     */
    protected volatile boolean canClickItem = true;
    protected Timer clickTimer = null;
    protected volatile boolean isMoreRecordsMode = false;
    private final String availableSizeKey = "availbe_size";
    private final String totalSizeKey = "total_size";
    protected boolean isRecordLoaded = false;
    private NasMonitor nasMonitor = null;
    private NasMonitorReceiver nasReceiver = null;
    /**
     * Static so the media-delete worker thread can read and rewrite it; it holds the deleted
     * record's media location, trimmed to a folder before deletion.
     */
    private static String deleteMediaLocation;
    private WifiMonitorReceiver wifiReceiver = null;
    /**
     * From the "key_isbackupmate_type" extra. With type 4 it selects the server layout, the
     * device-id wait loop and the auto-backup time row.
     */
    private boolean isBackupMate = false;
    /**
     * From the "key_isbackupmate_mounted" extra, default true. When false and MateStateUtil still
     * reports unmounted, initDeviceState shows a loading dialog and polls with mountCheckTimer.
     */
    private boolean mateMounted = true;
    private Timer mountCheckTimer = null;
    protected HwProgressDialogInterface progressDialogInterface = null;
    /**
     * Times chosen for the user-defined window; null means reload them from configStore on the
     * next getter call.
     */
    private volatile Calendar autoBackupStart = null;
    private volatile Calendar autoBackupEnd = null;
    /**
     * True right after MateTimeSetActivity returns, so the next time dialog preselects the
     * user-defined option once.
     */
    private volatile boolean isMateTimeSet = false;
    /**
     * Set by DeleteCallback when the service confirms the record delete; deleteHandler finishes
     * the delete only after this is set.
     */
    private boolean isDeleteConfirmed = false;
    /**
     * Whether the record being deleted also has media data to remove; when true, both the service
     * result and the media thread must finish before the screen refreshes.
     */
    private boolean isDeleting = false;
    /**
     * Set by deleteHandler when the media folder delete ends; onDeleteResult checks it when media
     * deletion is involved.
     */
    private boolean isDeleteDone = false;
    WifiNetworkBinder networkBinder = null;
    /**
     * Runs on the main thread and receives message 5 from the prepareDeviceId threads, so deviceId
     * is always written on the UI thread before refreshAutoBackupState reads it.
     */
    private Handler deviceIdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (5 == msg.what) {
                Bundle bundle = msg.getData();
                deviceId = bundle.getString("deviceid_string", null);
                deviceIdDone = true;
                if (autoRefresh) {
                    refreshAutoBackupState();
                }
            }
        }
    };

    /**
     * 等待服务端中止中的控制线程结束后再刷新备份记录
     */
    private Runnable waitAbortRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls logicService.isControlThreadAborting() every 500 ms, with at most 360 sleeps
            // (about 180 seconds). A RemoteException is treated as "not aborting", and an
            // interrupted sleep retries without counting. A null service or running out of retries
            // ends the thread without loading records.
            boolean isAborting = true;
            int retryTime = 360;
            while (true) {
                if (isAborting) {
                    try {
                        if (logicService == null) {
                            return;
                        }
                        isAborting = logicService.isControlThreadAborting();
                        LogUtil.i(TAG, "waitAbortThread Others aborting LogicService.");
                        Thread.sleep(500L);
                        if (--retryTime > 0) {
                            continue;
                        }
                        LogUtil.i(TAG, "waitAbortThread, timeout 60s.");
                        return;
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, "waitAbortThread InterruptedException.");
                        continue;
                    } catch (RemoteException e) {
                        LogUtil.w(TAG, "waitAbortThread RemoteException.", e);
                        isAborting = false;
                        continue;
                    }
                }
                // Records are loaded only if the backup logic service process is still running;
                // otherwise the wait ends with only a log line.
                if (!CommonUtil.isServiceRunning(getApplicationContext(),
                        "com.huawei.KoBackup.service.logic.BackupLogicService")) {
                    LogUtil.e(TAG, "waitAbortThread, service is not running.");
                } else {
                    LogUtil.i(TAG, "waitAbortThread over, isGetingRecord = false.");
                    // The flag must be cleared before message 1101 is posted, because
                    // loadBackupFiles skips whenever a query is marked as running.
                    isGettingRecord = false;
                    scanHandler.sendEmptyMessage(1101);
                }
                return;
            }
        }
    };
    /**
     * A Thread object can only be started once, so the 1102 branch builds a fresh one from
     * waitAbortRunnable whenever the previous one has finished.
     */
    private Thread waitAbortThread = new Thread(waitAbortRunnable);
    /**
     * Main-thread dispatcher. It receives 528 and 529 from the store-user-info callback, 513 with
     * share-folder sizes, 273 from the mount timer, 1101 and 1102 to load records, and the error
     * codes that share-folder log-on callbacks forward unchanged. Each error branch shows a
     * message, dims the device views and closes the connecting dialog.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            LogUtil.i(TAG, "scanHandler msg.what = " + what);
            // Storing credentials succeeded: keep the password remembered, show the switch checked
            // without retriggering its listener, and open data selection in auto-backup mode.
            // enableAutoBackup then runs from onActivityResult.
            if (528 == what) {
                ShareFolderManager.setRememberPassword(true);
                setSwitchChecked(true);
                startGridSelectData(true);
            } else if (529 == what) {
                setSwitchChecked(false);
            } else if (513 == what) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long remainSize = bundle.getLong("availbe_size");
                    long totalSize = bundle.getLong("total_size");
                    updateStorageText(remainSize, totalSize);
                }
            } else if (273 == what) {
                initView();
                LogUtil.i(TAG, "FILE_MOUNT_OK");
            } else if (274 == what) {
                showErrorDialog(getString(R.string.sharedfolder_not_exist));
                disableDeviceViews();
                dismissProgressDialog();
            } else if (515 == what) {
                showErrorDialog(getString(R.string.login_fail));
                disableDeviceViews();
                dismissProgressDialog();
                LogUtil.i(TAG, "Login Failed, Set samba device null.");
                // After a failed log-on the cached share-folder device is dropped, so a later
                // showSambaLoginDialog depends on getLastDevice.
                ShareFolderManager.setSambaDevice(null);
            } else if (518 == what) {
                showErrorDialog(getString(R.string.access_denied));
                disableDeviceViews();
                dismissProgressDialog();
            } else if (275 == what) {
                showErrorDialog(getString(R.string.access_denied));
                disableDeviceViews();
                dismissProgressDialog();
            } else if (516 == what || 277 == what || 276 == what) {
                showErrorDialog(getString(R.string.net_cannot_use_dialog_tips));
                disableDeviceViews();
                dismissProgressDialog();
            } else if (280 == what || 279 == what || 278 == what) {
                showErrorDialog(getString(R.string.sharedfolder_not_exist));
                disableDeviceViews();
                dismissProgressDialog();
            } else if (281 == what) {
                showErrorDialog(getString(R.string.net_cannot_use_dialog_tips));
                disableDeviceViews();
                dismissProgressDialog();
            } else if (517 == what) {
                // Offers a reconnect path: the right button reopens the share-folder login dialog
                // and the left button returns to medium selection.
                showReconnectDialog(Boolean.valueOf(false), "", getString(R.string.know_btn),
                        getString(R.string.reconnect), getString(R.string.username_or_password_error),
                        BackupToOutsideDeciceActivity.this);
                disableDeviceViews();
                dismissProgressDialog();
            } else if (521 == what) {
                showErrorDialog(getString(R.string.access_denied));
                disableDeviceViews();
                dismissProgressDialog();
            } else if (288 == what) {
                showReconnectDialog(Boolean.valueOf(false), "", getString(R.string.know_btn),
                        getString(R.string.reconnect), getString(R.string.username_or_password_error),
                        BackupToOutsideDeciceActivity.this);
                disableDeviceViews();
                dismissProgressDialog();
            } else if (519 == what) {
                showErrorDialog(getString(R.string.sharedfolder_not_exist));
                disableDeviceViews();
                dismissProgressDialog();
            } else if (520 == what) {
                showErrorDialog(getString(R.string.sharedfolder_not_exist));
                disableDeviceViews();
                dismissProgressDialog();
            } else if (1101 == what) {
                loadBackupFiles();
            } else if (1102 == what && logicService != null) {
                boolean isAborting = false;
                // A RemoteException leaves isAborting false, so records load directly.
                try {
                    isAborting = logicService.isControlThreadAborting();
                } catch (RemoteException e) {
                    // 查询失败时按未在中止处理
                }
                if (!CommonUtil.isServiceRunning(getApplicationContext(),
                        "com.huawei.KoBackup.service.logic.BackupLogicService")) {
                    LogUtil.e(TAG, "Error, service is not running.");
                } else if (isAborting) {
                    // Only one wait thread runs at a time; repeated 1102 messages while it is
                    // alive are only logged.
                    if (!waitAbortThread.isAlive()) {
                        LogUtil.i(TAG, "waitAbortThread start.");
                        waitAbortThread = new Thread(waitAbortRunnable);
                        waitAbortThread.start();
                    } else {
                        LogUtil.i(TAG, "waitAbortThread is Alive already.");
                    }
                } else {
                    loadBackupFiles();
                }
            }
        }
    };
    /**
     * Swipe-row delete action: asks for confirmation before anything is removed.
     */
    private OnRecordDeleteListener recordClickListener = new OnRecordDeleteListener() {
        @Override
        public void onDeleteClick(View view, BackupRecord record, int position) {
            showDeleteConfirmDialog(record);
            ReportUtil.reportEvent(337, outsideDeviceType, outsideDeviceType);
        }
    };
    private boolean ignoreSwitchCheck = false;
    private RadioButton onConnectRadio;
    private RadioButton userDefinedRadio;
    private TextView userDefinedTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device type is read before setContentView and super.onCreate so it is already set
        // when the base setup runs. For type 8, network binding happens only when Wi-Fi is already
        // connected, and onDestroy undoes it through networkBinder.unbind().
        outsideDeviceType = getIntent() != null ? getIntent().getIntExtra("outside_device_type", -1) : -1;
        if (8 == outsideDeviceType && ShareFolderManager.isWifiConnected(getApplicationContext())) {
            LogUtil.i(TAG, "Wifi is connected, will bind Network to wifi.");
            networkBinder = new WifiNetworkBinder();
            networkBinder.bindToWifi(getApplicationContext(), false);
        }
        // The layout is set before super.onCreate, so view lookups made during the base setup find
        // their views.
        setContentView(R.layout.backup_to_outside_device);
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts an asynchronous read of the device identifier, only for types 3 and 4; other types
     * leave deviceIdDone false. The storage id is 0 for type 3 and 3 for type 4, the same mapping
     * refreshAutoBackupState uses.
     */
    private void prepareDeviceId() {
        if (configStore == null) {
            configStore = new ConfigStore(getApplicationContext(), "config_info");
        }
        if (outsideDeviceType == 3 || outsideDeviceType == 4) {
            if (!getIntent().getBooleanExtra("key_isbackupmate_type", false)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String deviceId = StorageUtils.getDeviceId(3 == outsideDeviceType ? 0 : 3);
                        Message msg = deviceIdHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceid_string", deviceId);
                        msg.setData(bundle);
                        msg.what = 5;
                        deviceIdHandler.sendMessage(msg);
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "Mate waits for getting it`s SN ID.");
                        // The backupMate path waits for StorageUtils.hasDevice(…, 4) before
                        // reading the id. Starting at 50 and stopping below 0, it sleeps at most
                        // 51 times at 200 ms, about 10 seconds, then reads the id whether or not
                        // the device appeared. An interrupt ends the thread without posting
                        // message 5.
                        int retryTime = 50;
                        try {
                            boolean hasDevice;
                            while (true) {
                                hasDevice = StorageUtils.hasDevice(getApplicationContext(), 4);
                                LogUtil.i(TAG, "Mate wait for SN`ID, hasDevice = " + hasDevice + ", retryTime = "
                                        + retryTime);
                                if (hasDevice || retryTime < 0) {
                                    break;
                                }
                                Thread.sleep(200L);
                                retryTime--;
                            }
                        } catch (InterruptedException e) {
                            LogUtil.w(TAG, "InterruptedException, = ", e);
                            return;
                        }
                        String deviceId = StorageUtils.getDeviceId(3);
                        Message msg = deviceIdHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceid_string", deviceId);
                        msg.setData(bundle);
                        msg.what = 5;
                        deviceIdHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    /**
     * 是否刚从时间设置页面返回
     *
     * @return true 表示从时间设置页面返回
     */
    private boolean getMateTimeSet() {
        return isMateTimeSet;
    }

    /**
     * 设置是否从时间设置页面返回
     *
     * @param mTimeSet true/false
     */
    private void setMateTimeSet(boolean mTimeSet) {
        isMateTimeSet = mTimeSet;
    }

    /**
     * 获取自动备份开始时间
     *
     * @return 自动备份开始时间
     */
    private Calendar getAutoBackupStart() {
        // Lazily loads the stored start time. A null set by onActivityResult is therefore replaced
        // by the configured value on the next read.
        if (autoBackupStart == null) {
            autoBackupStart = getAutoBackupTime(getConfigStore(), 1);
        }
        return autoBackupStart;
    }

    private void setAutoBackupStart(Calendar autoBackupStart) {
        this.autoBackupStart = autoBackupStart;
    }

    /**
     * 获取自动备份结束时间
     *
     * @return 自动备份结束时间
     */
    private Calendar getAutoBackupEnd() {
        if (autoBackupEnd == null) {
            autoBackupEnd = getAutoBackupTime(getConfigStore(), 2);
        }
        return autoBackupEnd;
    }

    private void setAutoBackupEnd(Calendar autoBackupEnd) {
        this.autoBackupEnd = autoBackupEnd;
    }

    /**
     * Creates the "config_info" store on first use, so the time helpers work even before initView
     * has assigned configStore.
     */
    private ConfigStore getConfigStore() {
        if (configStore == null) {
            configStore = new ConfigStore(getApplicationContext(), "config_info");
        }
        return configStore;
    }

    /**
     * 从配置中读取自动备份时间
     *
     * @param store 配置
     * @param type 1 为开始时间，2 为结束时间
     * @return 对应的时间
     */
    public static Calendar getAutoBackupTime(ConfigStore store, int type) {
        // Starts from the current date and time and overwrites only hour and minute; seconds and
        // milliseconds stay as they are now. Example: with nothing stored, type 1 gives today at
        // 22:00 and type 2 gives today at 07:00. A null store or a type other than 1 or 2 returns
        // the unchanged current time.
        Calendar calendar = Calendar.getInstance();
        if (store != null) {
            if (1 == type) {
                calendar.set(Calendar.HOUR_OF_DAY, store.getInt("autobackup_start_hour", 22));
                calendar.set(Calendar.MINUTE, store.getInt("autobackup_start_minute", 0));
            } else if (2 == type) {
                calendar.set(Calendar.HOUR_OF_DAY, store.getInt("autobackup_end_hour", 7));
                calendar.set(Calendar.MINUTE, store.getInt("autobackup_end_minute", 0));
            }
        }
        return calendar;
    }

    /**
     * 显示用户名或密码错误的重连对话框，对话框内容固定，参数未使用
     *
     * @param cancel      是否可以取消
     * @param dialogTitle 标题
     * @param leftButton  左边按钮名
     * @param rightButton 右边按钮名
     * @param message     提示信息
     * @param sambaDialog sambaDialog
     */
    private void showReconnectDialog(final Boolean cancel, String dialogTitle, String leftButton,
            String rightButton, String message, final Context sambaDialog) {
        // The field is cleared inside both listeners, so dismissAllDialogs only dismisses a
        // reconnect dialog that is still open. A fast second tap on reconnect skips reopening the
        // login dialog but still closes this one.
        commonDialog = new CommonDialog(false, "", getString(R.string.know_btn),
                getString(R.string.reconnect), getString(R.string.username_or_password_error), this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (commonDialog.getDialog() != null) {
                            commonDialog.getDialog().dismiss();
                            commonDialog = null;
                        }
                        openOuterMediumSelection();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!UiUtil.isFastClick(which)) {
                            showSambaLoginDialog();
                        }
                        if (commonDialog.getDialog() != null) {
                            commonDialog.getDialog().dismiss();
                            commonDialog = null;
                        }
                    }
                });
        commonDialog.getDialog().show();
        commonDialog.getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * 展示错误的对话框
     *
     * @param message 需要显示的信息
     */
    private void showErrorDialog(String message) {
        // The handle is kept so NasMonitorReceiver can close the error when the NAS reconnects,
        // and so onDestroy can dismiss it; 666 is the request id passed to DialogUtil.
        hwDialog = DialogUtil.showDialog(this, null, message, this, 666, 1, false, false);
    }

    /**
     * 显示共享文件夹登录对话框
     */
    private void showSambaLoginDialog() {
        // An existing login dialog is reshown as is. Otherwise a new one is built only if
        // getLastDevice is non-null: the dialog shows getCurrentDevice, while the login listener
        // acts on the last device.
        if (sambaDialog != null && sambaDialog.getDialog() != null) {
            sambaDialog.getDialog().show();
            sambaDialog.getDialog().setCanceledOnTouchOutside(false);
        } else {
            SambaDevice device = ShareFolderManager.getLastDevice();
            if (device != null) {
                sambaDialog = new SambaDialog(ShareFolderManager.getCurrentDevice(), this,
                        createSambaLoginListener(device), createSambaCancelListener());
                if (sambaDialog != null && sambaDialog.getDialog() != null) {
                    sambaDialog.getDialog().show();
                    sambaDialog.getDialog().setCanceledOnTouchOutside(false);
                }
            }
        }
    }

    /**
     * Cancel forgets the share-folder device; the switch back to medium selection happens only
     * when this dialog is still the tracked one.
     */
    private DialogInterface.OnClickListener createSambaCancelListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.i(TAG, "Click Cancel, Set samba device null.");
                ShareFolderManager.setSambaDevice(null);
                if (sambaDialog != null) {
                    sambaDialog.dismiss();
                    sambaDialog = null;
                    openOuterMediumSelection();
                }
            }
        };
    }

    /**
     * On confirm, turns off log-on by IP, shows the connecting spinner, carries over the device's
     * remember-password flag and starts an asynchronous log-on. The login dialog closes right away
     * without waiting for the result.
     */
    private DialogInterface.OnClickListener createSambaLoginListener(final SambaDevice device) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (device != null) {
                    device.setUserName(device.getUserName());
                    device.setPwd(device.getPwd());
                    device.setLogOnbyIp(false);
                    showConnectingDialog(device);
                    ShareFolderManager.setRememberPassword(device.isRememberPWD());
                    ShareFolderManager.logOn(new ShareFolderManager.MountCallback() {
                        @Override
                        public void onMountResult(boolean result, final int errorCode) {
                            // On success, the new mount path is handed to the service before the
                            // record reload so the query reads from the shared folder. Success and
                            // failure both forward errorCode to scanHandler, whose branches decide
                            // whether an error dialog is shown.
                            dismissProgressDialog();
                            LogUtil.i(TAG, "mount code:" + errorCode + " ,mount result\uff1a" + result);
                            if (result) {
                                try {
                                    LogUtil.i(TAG, "StorageVolumeUtil.getShareFolderMountPath():"
                                            + StorageVolumeUtil.getShareFolderMountPath());
                                    if (logicService != null
                                            && !TextUtils.isEmpty(StorageVolumeUtil.getShareFolderMountPath())) {
                                        logicService.setShareFolderCurMountPath(
                                                StorageVolumeUtil.getShareFolderMountPath());
                                    }
                                    loadBackupFiles();
                                } catch (RemoteException e) {
                                    LogUtil.i(TAG, "mService setShareFolderCurMountPath has error");
                                }
                                if (scanHandler != null) {
                                    scanHandler.sendEmptyMessage(errorCode);
                                }
                            } else if (scanHandler != null) {
                                scanHandler.sendEmptyMessage(errorCode);
                            }
                        }
                    }, device);
                }
                if (sambaDialog != null) {
                    sambaDialog.dismiss();
                    sambaDialog = null;
                }
            }
        };
    }

    private ProgressDialog progressDialog;

    /**
     * Cancels the spinner but keeps the reference; dismissAllDialogs later dismisses it and clears
     * the field.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    /**
     * Replaces any earlier spinner reference. The message is the "connecting" string with the
     * server name filled in.
     */
    private void showConnectingDialog(SambaDevice sambaDevice) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(String.format(getString(R.string.conectting),
                sambaDevice.getServerName()));
        progressDialog.show();
    }

    /**
     * 初始化操作栏样式
     */
    @Override
    protected void initActionBar() {
        actionBar = getActionBar();
        String filetitle = getString(R.string.external_storage_title);
        if (filetitle != null && actionBar != null) {
            actionBar.setTitle(filetitle);
        }
    }

    /**
     * 初始化一些必要的数据和加载布局
     */
    @Override
    protected void initView() {
        // Rebuilds the whole screen from scratch. It re-reads the intent, restores the
        // share-folder server name, file name and decrypted auto-login token from the share-folder
        // config, then runs initDeviceState. scanHandler message 273 and NasMonitorReceiver call
        // it again, so every layout step must tolerate repeated runs.
        configStore = new ConfigStore(getApplicationContext(), "config_info");
        Intent intent = getIntent();
        outsideDeviceType = intent.getIntExtra("outside_device_type", -1);
        isBackupMate = intent.getBooleanExtra("key_isbackupmate_type", false);
        ShareFolderManager.setServerName(ShareFolderManager.getConfig().getString("ServerName", ""));
        ShareFolderManager.setFileName(ShareFolderManager.getConfig().getString("fileName", ""));
        ShareFolderManager.setAutoLogOnToken(TokenCipher.decrypt(HwBackupBaseApplication
                .getInstance().getApplicationContext(),
                ShareFolderManager.getConfig().getString("share_folder_auto_login_token", "")));
        autoBackupSwitch = (Switch) ViewUtil.findView(this, R.id.switch_auto_backup);
        initDeviceState();
    }

    /**
     * Any previous timer is cancelled first, so only one poll runs. The task runs on the Timer
     * thread every second after a one-second delay; view work it needs is posted to scanHandler as
     * message 273.
     */
    private void startMountCheckTimer() {
        if (mountCheckTimer != null) {
            mountCheckTimer.cancel();
            mountCheckTimer = null;
        }
        mountCheckTimer = new Timer();
        mountCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean isMounted = MateStateUtil.isMateMounted();
                LogUtil.i(TAG, "Timer every 1s once ---> isMounted = " + isMounted);
                // 设备状态异常时返回介质选择页面
                if (!MateStateUtil.isMateConnected()) {
                    openOuterMediumSelection();
                }
                if (isMounted) {
                    if (scanHandler != null) {
                        // 未检测到路径前，总共检测10s
                        int retryTime = 10;
                        while (!isDeviceAvailable(outsideDeviceType) && retryTime >= 0) {
                            // 设备状态异常时返回介质选择页面
                            if (!MateStateUtil.isMateConnected()) {
                                openOuterMediumSelection();
                                break;
                            }
                            retryTime--;
                            LogUtil.i(TAG, "Mounted ok, wait exist path...... retryTime = " + retryTime);
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                LogUtil.w(TAG, "InterruptedException, e = ", e);
                                break;
                            }
                        }
                        scanHandler.sendEmptyMessage(273);
                    } else {
                        LogUtil.i(TAG, "Error, scanHandler is null.");
                    }
                    // Once mounted, the loading dialog closes and the timer cancels itself from
                    // inside its own task, which java.util.Timer permits.
                    dismissMountedDialogSafely();
                    stopMountCheckTimer();
                }
            }
        }, 1000L, 1000L);
    }

    /**
     * Safe to call repeatedly; finish also calls it so the poll cannot outlive the screen.
     */
    private void stopMountCheckTimer() {
        LogUtil.i(TAG, "Will stopCheckMateMountedTimer().");
        if (mountCheckTimer != null) {
            mountCheckTimer.cancel();
            mountCheckTimer = null;
        }
    }

    /**
     * Works out hasDevice, then builds the layout for the device type, then wires the buttons.
     * While backupMate is not yet mounted the device is treated as absent, a loading dialog is
     * shown and the mount timer starts. If it has mounted since launch, the device counts as
     * present.
     */
    private void initDeviceState() {
        if (outsideDeviceType != 8) {
            hasDevice = isDeviceAvailable(outsideDeviceType);
            LogUtil.i(TAG, "1hasDevice = " + hasDevice);
        } else {
            if (NasMonitor.isConnected()) {
                hasDevice = true;
            } else {
                hasDevice = false;
            }
            LogUtil.i(TAG, "2hasDevice = " + hasDevice);
        }
        if (!mateMounted && !MateStateUtil.isMateMounted()) {
            LogUtil.i(TAG, "now backupMate is not MOUNTED, Will show loading dialog and start Timer().");
            hasDevice = false;
            showMountedDialog(getString(R.string.is_prepare_data), false);
            startMountCheckTimer();
        } else if (!mateMounted && MateStateUtil.isMateMounted()) {
            LogUtil.i(TAG, "now backupMate is not MOUNTED first, but now is ready.");
            hasDevice = true;
        }
        LogUtil.i(TAG, "hasDevice = " + hasDevice);
        // Type 3 and any unknown type use the SD card layout. Type 4 uses the server layout when
        // backupMate is set and the USB layout otherwise. Type 8 builds the NAS layout and may log
        // on.
        switch (outsideDeviceType) {
            case 3:
                setupSdCardLayout();
                break;
            case 4:
                if (isBackupMate) {
                    setupServerLayout();
                } else {
                    setupUsbLayout();
                }
                break;
            case 8:
                initHomeNasLayout();
                if (hasDevice && ShareFolderManager.isWifiConnected(this)) {
                    // With a remembered password, no log-on is needed when the current device's
                    // server key equals the saved auto-login token. If it differs and a token
                    // exists, an automatic log-on runs with the spinner shown and the switch
                    // disabled until the result. With no token nothing is started.
                    if (ShareFolderManager.isRememberPassword()) {
                        if ((ShareFolderManager.getCurrentDevice() != null) && (!TextUtils
                                .isEmpty(ShareFolderManager.getCurrentDevice().getServerKey())) && (
                                ShareFolderManager.getCurrentDevice().getServerKey().equals(
                                        ShareFolderManager.getAutoLogOnToken()))) {
                            ViewUtil.setVisibility(shareFolderProgressBar, View.GONE);
                            autoBackupSwitch.setEnabled(true);
                            LogUtil.i(TAG, "-------------------------------->Will not LogOn NAS.");
                        } else if (!TextUtils.isEmpty(ShareFolderManager.getAutoLogOnToken())) {
                            if (shareFolderProgressBar != null) {
                                ViewUtil.setVisibility(shareFolderProgressBar, View.VISIBLE);
                            }
                            autoBackupSwitch.setEnabled(false);
                            LogUtil.i(TAG, "-------------------------------->Will LogOn NAS.");
                            // The callback mirrors the manual login: on success it pushes the
                            // mount path to the service, reloads records and enables the switch.
                            // On failure it keeps the switch disabled. Both outcomes forward
                            // errorCode to scanHandler.
                            ShareFolderManager.autoLogOn(new ShareFolderManager.MountCallback() {
                                @Override
                                public void onMountResult(boolean result, final int errorCode) {
                                    if (shareFolderProgressBar != null) {
                                        ViewUtil.setVisibility(shareFolderProgressBar, View.GONE);
                                    }
                                    LogUtil.i(TAG, "mount code:" + errorCode + " ,mount result\uff1a" + result);
                                    if (result) {
                                        try {
                                            LogUtil.i(TAG, "StorageVolumeUtil.getShareFolderMountPath():"
                                                    + StorageVolumeUtil.getShareFolderMountPath());
                                            if (logicService != null && !TextUtils.isEmpty(
                                                    StorageVolumeUtil.getShareFolderMountPath())) {
                                                logicService.setShareFolderCurMountPath(
                                                        StorageVolumeUtil.getShareFolderMountPath());
                                            }
                                            loadBackupFiles();
                                        } catch (RemoteException e) {
                                            LogUtil.i(TAG, "mService setShareFolderCurMountPath has error");
                                        }
                                        if (scanHandler != null) {
                                            scanHandler.sendEmptyMessage(errorCode);
                                            autoBackupSwitch.setEnabled(true);
                                        }
                                    } else {
                                        if (scanHandler != null) {
                                            scanHandler.sendEmptyMessage(errorCode);
                                            autoBackupSwitch.setEnabled(false);
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // Without a remembered password, the folder counts as logged in only if
                        // the current device is connected and its server key equals the saved
                        // token; otherwise the switch is disabled and the login dialog opens.
                        if ((ShareFolderManager.getCurrentDevice() != null)
                                && (ShareFolderManager.getCurrentDevice().isConnected()) && (
                                !TextUtils.isEmpty(ShareFolderManager.getCurrentDevice().getServerKey())) && (
                                ShareFolderManager.getCurrentDevice().getServerKey().equals(
                                        ShareFolderManager.getAutoLogOnToken()))) {
                            LogUtil.i("TAG", "now ShareFolder has login");
                            ViewUtil.setVisibility(shareFolderProgressBar, View.GONE);
                            autoBackupSwitch.setEnabled(true);
                        } else {
                            LogUtil.i(TAG, "now ShareFolder has not login");
                            if (ShareFolderManager.getAutoLogOnToken() == null) {
                                LogUtil.i(TAG, "now ShareFolderAutologinToken is null!");
                            }
                            autoBackupSwitch.setEnabled(false);
                            showSambaLoginDialog();
                        }
                    }
                }
                break;
            default:
                setupSdCardLayout();
                break;
        }
        initButtons();
    }

    /**
     * 初始化各个需要点击操作的按钮
     */
    private void initButtons() {
        // The button width is set by UiUtil here and again in onConfigurationChanged, so it
        // follows screen size changes.
        backupNowButton = (Button) ViewUtil.findView(this, R.id.text_backup_now);
        UiUtil.setButtonWidth((Activity) this, backupNowButton);
        backupNowButton.setOnClickListener(this);
        View mSelectDataList = ViewUtil.findView(this, R.id.layout_select_data_list);
        if (mSelectDataList != null) {
            mSelectDataList.setOnClickListener(this);
        }
        View mAutoBackupTimeList = ViewUtil.findView(this, R.id.layout_autoback_time_list);
        if (mAutoBackupTimeList != null) {
            mAutoBackupTimeList.setOnClickListener(this);
        }
        TextView backToOtherDevices = (TextView) ViewUtil.findView(this, R.id.text_back_to_other_device);
        // The "back to other device" link only makes sense for shared folders, so it is shown just
        // for type 8. Its click opens AddShareFolderActivity and finishes this screen.
        if (outsideDeviceType == 8) {
            backToOtherDevices.setVisibility(View.VISIBLE);
        } else {
            backToOtherDevices.setVisibility(View.GONE);
        }
        backToOtherDevices.setOnClickListener(this);
        if (autoBackupSwitch != null) {
            // The touch listener clears ignoreSwitchCheck, so only switch changes that follow a
            // real touch reach toggleAutoBackup.
            autoBackupSwitch.setOnTouchListener(this);
            autoBackupSwitch.setOnCheckedChangeListener(this);
        }
        ((LinearLayout) ViewUtil.findView(this, R.id.linelayout_more_records))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mode flag keeps repeated taps from stacking more-record fragments.
                        // invalidateOptionsMenu then lets onPrepareOptionsMenu hide the menu
                        // items.
                        if (!isMoreRecordsMode) {
                            ReportUtil.reportEvent(336, outsideDeviceType, outsideDeviceType);
                            showMoreRecordsFragment();
                            actionBar = getActionBar();
                            String filetitle = getString(R.string.more_record_long);
                            if (filetitle != null && actionBar != null) {
                                actionBar.setTitle(filetitle);
                            }
                            isMoreRecordsMode = true;
                            invalidateOptionsMenu();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // In more-records mode, Back closes any swiped row, returns to the main view and reloads
        // records instead of leaving. Otherwise the overridden finish runs first, so its service
        // cleanup happens on this path too.
        if (isMoreRecordsMode) {
            closeOpenItems(moreListAdapter);
            hideMoreRecordsFragment();
            loadBackupFiles();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * 存储设备弹出或卸载的处理
     *
     * @param action unmounted action
     */
    @Override
    protected void onMediaStateChanged(String action) {
        // Reacts only to bad removal, eject and unmount. If the device is still available nothing
        // happens. If it is gone, an NFC connection sends the user to medium selection; otherwise
        // the screen closes.
        boolean nfcConnect;
        if ("android.intent.action.MEDIA_BAD_REMOVAL".equals(action)
                || "android.intent.action.MEDIA_EJECT".equals(action)
                || "android.intent.action.MEDIA_UNMOUNTED".equals(action)) {
            nfcConnect = HwBackupBaseApplication.getInstance().isNfcConnected(BackupToOutsideDeciceActivity.this);
            // Disk Change
            if (!isDeviceAvailable(outsideDeviceType)) {
                if (!isDeviceAvailable(outsideDeviceType) && nfcConnect) {
                    openOuterMediumSelection();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * 后台获取共享文件夹的可用容量和总容量
     */
    private void loadHomeNasSize() {
        // Reads share-folder capacity on a worker thread. Nothing happens without a mount path or
        // a samba client. Up to 3 reads are made while either value is still -1; Long.equals
        // compares values, whereas == on boxed Longs would compare references. Example: reads of
        // (-1, 500 GB) then (200 GB, 500 GB) stop after two tries and post message 513.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(StorageVolumeUtil.getShareFolderMountPath())) {
                    return;
                }
                // 最多获取3次
                int retryTime = 3;
                Long remainSize = -1L;
                Long totalSize = -1L;
                Long defaultSize = -1L;
                if (ShareFolderManager.getSambaClient() != null) {
                    while (remainSize.equals(defaultSize) || totalSize.equals(defaultSize)) {
                        remainSize = ShareFolderManager.getAvailableSize();
                        totalSize = ShareFolderManager.getTotalSize();
                        LogUtil.i(TAG, "getHomeNASAvailbleAndTotalSize, remainSize = " + remainSize
                                + ", totalSize = " + totalSize);
                        retryTime--;
                        if (retryTime <= 0) {
                            break;
                        }
                    }

                    // Sizes are posted only when both are positive, so a failed read leaves the
                    // displayed numbers untouched.
                    if (remainSize > 0L && totalSize > 0L && scanHandler != null) {
                        Message msg = scanHandler.obtainMessage();
                        msg.what = 513;
                        Bundle bundle = new Bundle();
                        bundle.putLong("availbe_size", remainSize);
                        bundle.putLong("total_size", totalSize);
                        msg.setData(bundle);
                        msg.sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Used percentage is 100 minus the truncated free percentage. Example: 333 free of 1000 gives
     * 33.3, truncated to 33, so the bar shows 67. A total of 0 or less leaves the bar at 0. Unlike
     * updateStorageProgress, it changes only text and bar, not enabled states.
     */
    private void updateStorageText(long remainSize, long totalSize) {
        int percent = 0;
        if (totalSize > 0) {
            percent = 100 - (int) ((double) remainSize / totalSize * 100);
        }
        String usedSizeText = CommonUtil.formatSize(this, totalSize - remainSize);
        String totalSizeValue = CommonUtil.formatSize(this, totalSize);
        String totalSizeShow = getString(R.string.storage_used, usedSizeText, totalSizeValue);
        if (totalSizeText != null) {
            totalSizeText.setText(totalSizeShow);
        }
        if (storageProgressBar != null) {
            storageProgressBar.setProgress(percent);
        }
    }

    /**
     * Posting to the header runs the measurement after layout. The two drawables are decoded only
     * for their pixel widths. The name gets the screen width minus both icon widths and 93 dp.
     * Example: a 1080 px screen, icons of 96 and 48 px and 93 dp converting to 279 px leave 657
     * px. Non-positive results keep the old limit.
     */
    private void adjustDeviceNameWidth() {
        if (deviceNameText == null || lockImage == null || deviceHeaderLayout == null) {
            return;
        } else {
            deviceHeaderLayout.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap lockImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_lack);
                    Bitmap nasImg = BitmapFactory.decodeResource(getResources(), R.drawable.icon_usb);
                    if (lockImg == null || nasImg == null) {
                        return;
                    }
                    WindowManager wm = (WindowManager) getApplicationContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        int screenWidth = wm.getDefaultDisplay().getWidth();
                        int adjustWidth = screenWidth - nasImg.getWidth() - lockImg.getWidth()
                                - UiUtil.dipToPx(BackupToOutsideDeciceActivity.this, 93.0F);
                        if (adjustWidth > 0) {
                            deviceNameText.setMaxWidth(adjustWidth);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtil.setButtonWidth((Activity) this, backupNowButton);
    }

    /**
     * home nas 界面初始化
     */
    private void initHomeNasLayout() {
        // Finds the shared-folder views and sets the cloud icon. The auto-backup explanation uses
        // a 75 percent value formatted by CommonUtil.formatPercent.
        recordsProgressBar = (ProgressBar) ViewUtil.findView(this, R.id.pro_backup_records);
        recordsListView = (ListView) ViewUtil.findView(this, R.id.list_backup2out_records);
        noRecordsLayout = (LinearLayout) ViewUtil.findView(this, R.id.linelayout_no_records);
        scrollViewAll = (ScrollView) ViewUtil.findView(this, R.id.srollview_all);
        createBtnLayout = ViewUtil.findView(this, R.id.layout_create_btn);
        noDeviceText = (TextView) ViewUtil.findView(this, R.id.no_device);
        shareFolderProgressBar = (ProgressBar) ViewUtil.findView(this, R.id.progressbar_sharefolder_storage);
        totalSizeText = (TextView) ViewUtil.findView(this, R.id.text_totalsize);
        storageProgressBar = (ProgressBar) ViewUtil.findView(this, R.id.progressbar_storage);
        View icon = ViewUtil.findView(this, R.id.img_decice_sign);
        ((ImageView) icon).setImageResource(R.drawable.icon_cloud);
        deviceNameText = (TextView) ViewUtil.findView(this, R.id.text_outside_device_name);
        TextView autoBackupTextView = (TextView) ViewUtil.findView(this, R.id.text_auto_backup_explain);
        autoBackupTextView.setText(getString(R.string.auto_backup_description_share_folder,
                CommonUtil.formatPercent(75)));
        SambaDevice device = ShareFolderManager.getCurrentDevice();
        // Monitoring starts only when it is not already running and a current device exists. Each
        // receiver is registered only if its field is null, and onDestroy unregisters both. The
        // NAS receiver goes through LocalBroadcastManager, while the connectivity receiver is a
        // normal registration.
        if (!NasMonitor.isMonitoring() && (device != null)) {
            LogUtil.i(TAG,
                    "+++++++++++++++++++++++++++++++nasMonitor oncreate+++++++++++++++++++++++++++++++");
            nasMonitor = new NasMonitor();
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
            NasMonitor.setBroadcastManager(lbm);
            NasMonitor.startMonitor(device.getIp());
            if (nasReceiver == null) {
                IntentFilter nasFilter = new IntentFilter(
                        "com.huawei.android.common.uilogic.NasMonitor.DISCONNECT");
                nasFilter.addAction("com.huawei.android.common.uilogic.NasMonitor.CONNECT");
                nasReceiver = new NasMonitorReceiver();
                try {
                    lbm.registerReceiver(nasReceiver, nasFilter);
                } catch (IllegalStateException e) {
                    LogUtil.e(TAG, "setHomeNASLayout: registerReceiver FAIL." + e);
                }
            }
            if (wifiReceiver == null) {
                IntentFilter wifiFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                wifiReceiver = new WifiMonitorReceiver();
                try {
                    registerReceiver(wifiReceiver, wifiFilter);
                } catch (IllegalStateException e) {
                    LogUtil.e(TAG, "setHomeNASLayout: registerReceiver FAIL1." + e);
                }
            }
        }
        // The displayed name prefers the share-folder name, then the server name, then a default
        // string.
        if (ShareFolderManager.getShareFolderName() != null
                && !TextUtils.isEmpty(ShareFolderManager.getShareFolderName())) {
            deviceNameText.setText(ShareFolderManager.getShareFolderName());
        } else if (ShareFolderManager.getCurrentDevice() != null
                && !TextUtils.isEmpty(ShareFolderManager.getCurrentDevice().getServerName())) {
            deviceNameText.setText(ShareFolderManager.getCurrentDevice().getServerName());
        } else {
            deviceNameText.setText(R.string.home_nas_name);
        }
        // With Wi-Fi and a device, sizes load in the background. Otherwise scanHandler gets 281
        // for missing Wi-Fi or 520 for a missing device, and the record areas are hidden.
        if (hasDevice && ShareFolderManager.isWifiConnected(this)) {
            noDeviceText.setVisibility(View.GONE);
            loadHomeNasSize();
        } else {
            if (!ShareFolderManager.isWifiConnected(this)) {
                if (scanHandler != null) {
                    scanHandler.sendEmptyMessage(281);
                }
            } else if (!hasDevice) {
                hasDevice = false;
                if (scanHandler != null) {
                    scanHandler.sendEmptyMessage(520);
                }
            }
            LinearLayout files = (LinearLayout) ViewUtil.findView(this, R.id.layout_backuprecord);
            ViewUtil.setVisibility(files, View.GONE);
            ViewUtil.setVisibility(noRecordsLayout, View.GONE);
        }
        // Zero sizes draw an empty bar and still run the enable, auto-backup and record-load
        // logic; the real sizes arrive later through message 513.
        updateStorageProgress(0L, 0L);
    }

    @Override
    public boolean onTouch(View view, MotionEvent arg1) {
        int touchId = view.getId();
        if (touchId == R.id.switch_auto_backup) {
            ignoreSwitchCheck = false;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
        int checkedId = arg0.getId();
        // Changes made through setSwitchChecked are ignored here. On a fast click the switch is
        // flipped back with setChecked directly, which leaves ignoreSwitchCheck false, so this
        // listener is entered again with the reverted value.
        if (!ignoreSwitchCheck && checkedId == R.id.switch_auto_backup) {
            if (UiUtil.isFastClick(R.id.switch_auto_backup)) {
                LogUtil.i(TAG, "Do not click me too quick. with now isChecked = " + isChecked);
                autoBackupSwitch.setChecked(!isChecked);
            } else {
                toggleAutoBackup();
            }
        }
    }

    /**
     * 设置USB布局
     */
    private void setupUsbLayout() {
        // With a device present, the type 4 sizes are read and cached under "last_storage_*".
        // Without one, the cached values are shown so the bar keeps the last known usage. The
        // "unavailable" text appears only when the device counts as mounted; otherwise the loading
        // dialog from initDeviceState is showing.
        View icon = ViewUtil.findView(this, R.id.img_decice_sign);
        ((ImageView) icon).setImageResource(R.drawable.icon_usb);
        deviceNameText = (TextView) ViewUtil.findView(this, R.id.text_outside_device_name);
        deviceNameText.setText(R.string.hardpan_name);
        TextView autoBackupTextView = (TextView) ViewUtil.findView(this, R.id.text_auto_backup_explain);
        autoBackupTextView
                .setText(getString(R.string.auto_backup_explain_usb_new,
                        CommonUtil.formatPercent(75)));
        recordsProgressBar = (ProgressBar) ViewUtil.findView(this, R.id.pro_backup_records);
        recordsListView = (ListView) ViewUtil.findView(this, R.id.list_backup2out_records);
        noRecordsLayout = (LinearLayout) ViewUtil.findView(this, R.id.linelayout_no_records);
        scrollViewAll = (ScrollView) ViewUtil.findView(this, R.id.srollview_all);
        createBtnLayout = ViewUtil.findView(this, R.id.layout_create_btn);
        long remainSize;
        long totalSize;
        if (hasDevice) {
            remainSize = StorageUtils.getAvailableSize(this, 4);
            totalSize = StorageUtils.getTotalSize(this, 4);
            configStore.putLong("last_storage_total_size", totalSize);
            configStore.putLong("last_storage_remain_size", remainSize);
        } else {
            if (mateMounted || MateStateUtil.isMateMounted()) {
                TextView noDevice = (TextView) ViewUtil.findView(this, R.id.no_device);
                noDevice.setText(R.string.usb_disable);
                ViewUtil.setVisibility(noDevice, View.VISIBLE);
            }
            totalSize = configStore.getLong("last_storage_total_size");
            remainSize = configStore.getLong("last_storage_remain_size");
            LinearLayout files = (LinearLayout) ViewUtil.findView(this, R.id.layout_backuprecord);
            ViewUtil.setVisibility(files, View.GONE);
            ViewUtil.setVisibility(noRecordsLayout, View.GONE);
        }
        updateStorageProgress(remainSize, totalSize);
    }

    /**
     * Same flow as the USB layout but for storage type 3, and the SD "unavailable" text is always
     * shown when the card is missing.
     */
    private void setupSdCardLayout() {
        View icon = ViewUtil.findView(this, R.id.img_decice_sign);
        ((ImageView) icon).setImageResource(R.drawable.icon_sdcard);
        deviceNameText = (TextView) ViewUtil.findView(this, R.id.text_outside_device_name);
        deviceNameText.setText(R.string.medium_type_sdcard);
        TextView textView = (TextView) ViewUtil.findView(this, R.id.text_auto_backup_explain);
        textView.setText(getString(R.string.auto_backup_description_sd,
                CommonUtil.formatPercent(75)));
        recordsProgressBar = (ProgressBar) ViewUtil.findView(this, R.id.pro_backup_records);
        recordsListView = (ListView) ViewUtil.findView(this, R.id.list_backup2out_records);
        noRecordsLayout = (LinearLayout) ViewUtil.findView(this, R.id.linelayout_no_records);
        scrollViewAll = (ScrollView) ViewUtil.findView(this, R.id.srollview_all);
        createBtnLayout = ViewUtil.findView(this, R.id.layout_create_btn);
        long remainSize;
        long totalSize;
        if (hasDevice) {
            remainSize = StorageUtils.getAvailableSize(this, 3);
            totalSize = StorageUtils.getTotalSize(this, 3);
            configStore.putLong("last_storage_total_size", totalSize);
            configStore.putLong("last_storage_remain_size", remainSize);
        } else {
            TextView noDevice = (TextView) ViewUtil.findView(this, R.id.no_device);
            noDevice.setText(R.string.sd_disable);
            ViewUtil.setVisibility(noDevice, View.VISIBLE);
            totalSize = configStore.getLong("last_storage_total_size");
            remainSize = configStore.getLong("last_storage_remain_size");
            LinearLayout files = (LinearLayout) ViewUtil.findView(this, R.id.layout_backuprecord);
            ViewUtil.setVisibility(files, View.GONE);
            ViewUtil.setVisibility(noRecordsLayout, View.GONE);
        }
        updateStorageProgress(remainSize, totalSize);
    }

    /**
     * Server variant of the type 4 layout: the device name comes from UiUtil.getMateDeviceName and
     * the auto-backup explanation is hidden. The sizes are still read and cached as for USB.
     */
    private void setupServerLayout() {
        View icon = ViewUtil.findView(this, R.id.img_decice_sign);
        ((ImageView) icon).setImageResource(R.drawable.icon_server);
        deviceNameText = (TextView) ViewUtil.findView(this, R.id.text_outside_device_name);
        deviceNameText.setText(UiUtil.getMateDeviceName(getApplicationContext()));
        TextView autoBackupTextView = (TextView) ViewUtil.findView(this, R.id.text_auto_backup_explain);
        autoBackupTextView.setVisibility(View.GONE);
        recordsProgressBar = (ProgressBar) ViewUtil.findView(this, R.id.pro_backup_records);
        recordsListView = (ListView) ViewUtil.findView(this, R.id.list_backup2out_records);
        noRecordsLayout = (LinearLayout) ViewUtil.findView(this, R.id.linelayout_no_records);
        scrollViewAll = (ScrollView) ViewUtil.findView(this, R.id.srollview_all);
        createBtnLayout = ViewUtil.findView(this, R.id.layout_create_btn);
        long remainSize;
        long totalSize;
        if (hasDevice) {
            remainSize = StorageUtils.getAvailableSize(this, 4);
            totalSize = StorageUtils.getTotalSize(this, 4);
            configStore.putLong("last_storage_total_size", totalSize);
            configStore.putLong("last_storage_remain_size", remainSize);
        } else {
            if (mateMounted || MateStateUtil.isMateMounted()) {
                TextView noDevice = (TextView) ViewUtil.findView(this, R.id.no_device);
                noDevice.setText(R.string.usb_disable);
                ViewUtil.setVisibility(noDevice, View.VISIBLE);
            }
            totalSize = configStore.getLong("last_storage_total_size");
            remainSize = configStore.getLong("last_storage_remain_size");
            LinearLayout files = (LinearLayout) ViewUtil.findView(this, R.id.layout_backuprecord);
            ViewUtil.setVisibility(files, View.GONE);
            ViewUtil.setVisibility(noRecordsLayout, View.GONE);
        }
        updateStorageProgress(remainSize, totalSize);
    }

    /**
     * Used after share-folder errors: dims the header to half opacity, disables backup-now,
     * unchecks the switch without triggering toggleAutoBackup, and hides data selection and record
     * lists.
     */
    private void disableDeviceViews() {
        View icon = ViewUtil.findView(this, R.id.img_decice_sign);
        TextView deviceName = (TextView) ViewUtil.findView(this, R.id.text_outside_device_name);
        View layoutSize = ViewUtil.findView(this, R.id.layout_device_size);
        TextView backupNowText = (TextView) ViewUtil.findView(this, R.id.text_backup_now);
        backupNowText.setEnabled(false);
        float alpha = 0.5f;
        UiUtil.setAlpha(icon, alpha);
        UiUtil.setAlpha(deviceName, alpha);
        UiUtil.setAlpha(layoutSize, alpha);
        UiUtil.setAlpha(storageProgressBar, alpha);
        UiUtil.setAlpha(backupNowText, alpha);
        View mSelectDataList = ViewUtil.findView(this, R.id.layout_select_data_list);
        View moduleLine = ViewUtil.findView(this, R.id.line_slect_backup_module);
        setSwitchChecked(false);
        mSelectDataList.setVisibility(View.GONE);
        moduleLine.setVisibility(View.GONE);
        LinearLayout files = (LinearLayout) ViewUtil.findView(this, R.id.layout_backuprecord);
        ViewUtil.setVisibility(files, View.GONE);
        ViewUtil.setVisibility(noRecordsLayout, View.GONE);
    }

    /**
     * 更新设备存储空间使用情况
     *
     * @param remainSize 剩余空间
     * @param totalSize  总共的容量
     */
    public void updateStorageProgress(long remainSize, long totalSize) {
        // Same percentage rule as updateStorageText, guarded only against a zero total. Example:
        // 25 free of 100 gives 75. Views are looked up again because some layout setups never
        // assign these fields.
        int percent = 0;
        if (totalSize != 0) {
            percent = 100 - (int) ((double) remainSize / (double) totalSize * 100);
        }
        storageProgressBar = (ProgressBar) ViewUtil.findView(this, R.id.progressbar_storage);
        storageProgressBar.setProgress(percent);
        String usedSize = CommonUtil.formatSize(this, totalSize - remainSize);
        String totalSizeValue = CommonUtil.formatSize(this, totalSize);
        String totalSizeShow = getString(R.string.storage_used, usedSize, totalSizeValue);
        totalSizeText = (TextView) ViewUtil.findView(this, R.id.text_totalsize);
        totalSizeText.setText(totalSizeShow);
        View icon = ViewUtil.findView(this, R.id.img_decice_sign);
        deviceNameText = (TextView) ViewUtil.findView(this, R.id.text_outside_device_name);
        deviceHeaderLayout = (RelativeLayout) ViewUtil.findView(this,
                R.id.rl_backup_to_device_header);
        View sizeLayout = ViewUtil.findView(this, R.id.layout_device_size);
        TextView backupNowText = (TextView) ViewUtil.findView(this, R.id.text_backup_now);
        View bottomLayout = ViewUtil.findView(this, R.id.layout_auto_backup);
        View mSelectDataList = ViewUtil.findView(this, R.id.layout_select_data_list);
        float alpha = 1f;
        // nas特殊处理，无网络的情况下，立即备份无法使用
        if (8 == outsideDeviceType) {
            if (ShareFolderManager.isWifiConnected(this) && hasDevice) {
                backupNowText.setEnabled(true);
                if (autoBackupSwitch != null) {
                    autoBackupSwitch.setEnabled(true);
                }
            } else {
                backupNowText.setEnabled(false);
                if (autoBackupSwitch != null) {
                    autoBackupSwitch.setEnabled(false);
                }
                alpha = 0.5f;
            }
        } else {
            if (hasDevice) {
                backupNowText.setEnabled(true);
                if (autoBackupSwitch != null) {
                    autoBackupSwitch.setEnabled(true);
                }
            } else {
                backupNowText.setEnabled(false);
                if (autoBackupSwitch != null) {
                    autoBackupSwitch.setEnabled(false);
                }
                alpha = 0.5f;
            }
        }
        UiUtil.setAlpha(icon, alpha);
        UiUtil.setAlpha(deviceNameText, alpha);
        UiUtil.setAlpha(sizeLayout, alpha);
        UiUtil.setAlpha(storageProgressBar, alpha);
        UiUtil.setAlpha(backupNowText, alpha);
        UiUtil.setAlpha(bottomLayout, alpha);
        UiUtil.setAlpha(mSelectDataList, alpha);
        refreshAutoBackupState();
        lockImage = (ImageView) ViewUtil.findView(this, R.id.lock_img);
        if (configStore.getBoolean("encrypt_enable")) {
            lockImage.setVisibility(View.VISIBLE);
        } else {
            lockImage.setVisibility(View.GONE);
        }
        adjustDeviceNameWidth();
        // Reloading here covers views rebuilt after the service is bound; before binding, the bind
        // callback starts the first load.
        if (serviceBound) {
            loadBackupFiles();
        }
    }

    /**
     * Shows the switch checked only if the stored auto-backup storage type is this one. For types
     * 3 and 4 the device must also match: StorageUtils.isSameDevice compares the stored salted
     * hash with the current id using the stored salt. Other types match on type alone.
     */
    private void refreshAutoBackupState() {
        if (autoBackupSwitch != null) {
            View mSelectDataList = ViewUtil.findView(this, R.id.layout_select_data_list);
            View moduleLine = ViewUtil.findView(this, R.id.line_slect_backup_module);
            View maxDviderLine = ViewUtil.findView(this, R.id.line_backup_data_list);
            View mAutoBackupTimeList = ViewUtil.findView(this, R.id.layout_autoback_time_list);
            if (outsideDeviceType == configStore.getInt("cur_backupstoragetype")) {
                if ((outsideDeviceType == 3) || (outsideDeviceType == 4)) {
                    int sdcardStorageId = 3 == outsideDeviceType ? 0 : 3;
                    String curBackupSdcId = configStore.getString("cur_backupsdcid");
                    String pwHashSalt = configStore.getString("encrypt_did_salt");
                    if (deviceIdDone && StorageUtils
                            .isSameDevice(curBackupSdcId, deviceId, sdcardStorageId, pwHashSalt)) {
                        autoRefresh = false;
                        setSwitchChecked(true);
                    } else {
                        setSwitchChecked(false);
                    }
                } else {
                    setSwitchChecked(true);
                }
                // For backupMate, a checked switch also shows the schedule row and reloads the
                // schedule mode from config before rendering its text.
                if ((outsideDeviceType == 4) && isBackupMate) {
                    if (autoBackupSwitch.isChecked()) {
                        ViewUtil.setVisibility(mAutoBackupTimeList, View.VISIBLE);
                        ViewUtil.setVisibility(maxDviderLine, View.VISIBLE);
                        autoBackupTimeType = configStore.getInt("autobackup_time_type");
                        updateAutoBackupTimeText();
                    } else {
                        ViewUtil.setVisibility(mAutoBackupTimeList, View.GONE);
                        ViewUtil.setVisibility(maxDviderLine, View.GONE);
                    }
                }
                if (autoBackupSwitch.isChecked()) {
                    ViewUtil.setVisibility(mSelectDataList, View.VISIBLE);
                    ViewUtil.setVisibility(moduleLine, View.VISIBLE);
                } else {
                    ViewUtil.setVisibility(mSelectDataList, View.GONE);
                    ViewUtil.setVisibility(moduleLine, View.GONE);
                }
            } else {
                setSwitchChecked(false);
                mSelectDataList.setVisibility(View.GONE);
                moduleLine.setVisibility(View.GONE);
                if ((outsideDeviceType == 4) && isBackupMate) {
                    mAutoBackupTimeList.setVisibility(View.GONE);
                    maxDviderLine.setVisibility(View.GONE);
                }
            }
            View bottomLayout = ViewUtil.findView(this, R.id.layout_auto_backup);
            // The bottom section is managed here only for types 3 and 4, so type 8 returns early
            // and keeps the state set by updateStorageProgress. It is shown when a device id is
            // known and the target is type 3 or backupMate; plain USB hides auto-backup.
            boolean autoBackupEnabled = (3 == outsideDeviceType || 4 == outsideDeviceType);
            if (!autoBackupEnabled) {
                return;
            }
            if (!StringUtil.isEmpty(new String[]{deviceId})
                    && ((4 != outsideDeviceType) || isBackupMate)) {
                ViewUtil.setVisibility(bottomLayout, View.VISIBLE);
                if (autoBackupSwitch.isChecked()) {
                    ViewUtil.setVisibility(mSelectDataList, View.VISIBLE);
                } else {
                    ViewUtil.setVisibility(mSelectDataList, View.GONE);
                }
            } else {
                ViewUtil.setVisibility(bottomLayout, View.GONE);
                ViewUtil.setVisibility(mSelectDataList, View.GONE);
            }
        }
    }

    /**
     * The ll_connected and ll_scheduled rows belong to the schedule dialog, which registers this
     * activity as their click listener. The separate if blocks act as alternatives because the ids
     * differ.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_backup_now) {
            LogUtil.i(TAG, "text_backup_now onClick");
            // A fast repeat tap is dropped before anything is reported or started.
            if (UiUtil.isFastClick(R.id.text_backup_now)) {
                return;
            }
            ReportUtil.reportEvent(327, outsideDeviceType);
            startBackupSelect();
        }
        if (id == R.id.layout_select_data_list) {
            if (!hasDevice) {
                return;
            }
            startGridSelectData(true);
        }
        if (id == R.id.text_back_to_other_device) {
            startAddShareFolder();
        }
        if (id == R.id.layout_autoback_time_list) {
            // The times are reloaded from config before the dialog opens, so picks that were never
            // confirmed are discarded.
            setAutoBackupStart(getAutoBackupTime(getConfigStore(), 1));
            setAutoBackupEnd(getAutoBackupTime(getConfigStore(), 2));
            showAutoBackupTimeDialog();
        }
        if (id == R.id.ll_connected) {
            if (onConnectRadio != null && userDefinedRadio != null) {
                onConnectRadio.setChecked(true);
                userDefinedRadio.setChecked(false);
            }
        }
        if (id == R.id.ll_scheduled) {
            if (onConnectRadio != null && userDefinedRadio != null) {
                onConnectRadio.setChecked(false);
                userDefinedRadio.setChecked(true);
                // Choosing the scheduled option opens MateTimeSetActivity. Its result (code 38)
                // reopens the dialog with the picked times.
                openMateTimeSet();
            }
        }
        if (android.R.id.icon1 == id) {
            if (isMoreRecordsMode) {
                closeOpenItems(moreListAdapter);
                finish();
            }
        }
    }

    private void startAddShareFolder() {
        Intent intent = new Intent(this, AddShareFolderActivity.class);
        intent.putExtra("key_title_name", R.string.modify_outersharedfolder);
        startActivity(intent);
        finish();
    }

    protected BackupRecord selectedRecord;

    /**
     * 弹出删除备份记录的确认框
     *
     * @param record record
     */
    public void showDeleteConfirmDialog(BackupRecord record) {
        // The record is kept in pendingDeleteRecord because the confirm listener runs later. The
        // delete button is colored red after show(), once the buttons exist.
        pendingDeleteRecord = record;
        deleteConfirmDialog = WidgetBuilder.createDialog(this);
        deleteConfirmDialog.setMessage(R.string.backup_record_deleteinfo_and_data);
        deleteConfirmDialog.setNegativeButton(R.string.cancel, createCancelDeleteListener());
        deleteConfirmDialog.setPositiveButton(R.string.FileManager_delete, createConfirmDeleteListener());
        deleteConfirmDialog.show();
        deleteConfirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        deleteConfirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(R.color.text_color_red));
    }

    private DialogInterface.OnClickListener createCancelDeleteListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteConfirmDialog != null) {
                    deleteConfirmDialog.dismiss();
                }
            }
        };
    }

    /**
     * Completing a delete takes two signals: DialogUtil's spinner closes and records reload only
     * when the service result and, if media is involved, the media thread have both reported.
     * Example with media: if the service answers first, isDeleteConfirmed is true but isDeleteDone
     * false, so deleteHandler finishes later. If the media thread ends first, onDeleteResult
     * finishes.
     */
    private DialogInterface.OnClickListener createConfirmDeleteListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteConfirmDialog != null) {
                    deleteConfirmDialog.dismiss();
                }
                ReportUtil.reportEvent(338, outsideDeviceType, outsideDeviceType);
                showDeletingDialog();
                isDeleteConfirmed = false;
                isDeleteDone = false;
                if (pendingDeleteRecord != null) {
                    LogUtil.i(TAG, "Comfirm delete, delete start. new");
                    isDeleting = pendingDeleteRecord.isDeleteMediaData();
                    deleteRecordRemote(pendingDeleteRecord);
                    // The location must be stored before startDeleteMedia, because the worker
                    // thread reads this static field.
                    deleteMediaLocation = pendingDeleteRecord.getMediaLocation();
                    if (isDeleting) {
                        startDeleteMedia();
                    }
                }
            }
        };
    }

    /**
     * 弹出正在删除的dialog
     */
    public void showDeletingDialog() {
        // The spinner is shown under request id 102 and closed through
        // DialogUtil.dismissProgressDialog when the delete completes.
        DialogUtil.showProgressDialog(this, null, getString(R.string.deleting), null, 102);
    }

    /**
     * 远程删除备份记录
     *
     * @param backupRecord 备份记录
     */
    public void deleteRecordRemote(BackupRecord backupRecord) {
        // A RemoteException is only logged; the deleting spinner is then closed only by a later
        // result.
        try {
            backupLogic.deleteRecords(wrapRecordList(backupRecord));
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * 生成要删除记录的链表
     *
     * @param deleteRecord 待删除的backup record
     * @return 包含备份记录的链表
     */
    public List<BackupRecord> wrapRecordList(BackupRecord deleteRecord) {
        List<BackupRecord> backupRecordLinkedList = new ArrayList<BackupRecord>();
        backupRecordLinkedList.add(deleteRecord);
        return backupRecordLinkedList;
    }

    /**
     * Message 1 comes from the media-delete thread. Refreshing here only when the service already
     * confirmed keeps the screen from reloading before the record is gone.
     */
    private Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.e(TAG, "RecordListActivity media delete opreation = " + msg.what);
            switch (msg.what) {
                case 1:
                    isDeleteDone = true;
                    if (isDeleteConfirmed) {
                        LogUtil.i(TAG, "Comfirm delete, delete end. new");
                        DialogUtil.dismissProgressDialog(context);
                        loadBackupFiles();
                        refreshAfterDelete();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Deletes the folder above the media file and drops every "/AutoBackup" segment. Example:
     * "/mnt/usb/Backup/AutoBackup/rec1" becomes "/mnt/usb/Backup/AutoBackup" and then
     * "/mnt/usb/Backup". The MediaDeleteManager call blocks this worker thread, and message 1
     * follows. With no location, no thread work and no message happen.
     */
    public void startDeleteMedia() {
        if (isDeleting) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (deleteMediaLocation != null) {
                        int index = deleteMediaLocation.lastIndexOf(File.separator);
                        deleteMediaLocation = deleteMediaLocation.substring(0, index);
                        if (deleteMediaLocation.contains("/AutoBackup")) {
                            deleteMediaLocation = deleteMediaLocation
                                    .replace("/AutoBackup", "");
                        }
                        LogUtil.i(TAG, "mDeleteMediaLocation = " + deleteMediaLocation);
                        MediaDeleteManager.getInstance().deleteMedia(deleteMediaLocation);
                        deleteHandler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDialogClick(int whichButton, View view, int action) {
        super.onDialogClick(whichButton, view, action);
        if ((524 == whichButton) && (
                DialogInterface.BUTTON_POSITIVE == action)) {
            if ((onConnectRadio != null) && (userDefinedRadio != null)) {
                if (onConnectRadio.isChecked()) {
                    configStore.putInt("autobackup_time_type", 2);
                    autoBackupTimeType = 2;
                } else {
                    configStore.putInt("autobackup_time_type", 1);
                    saveAutoBackupTime();
                    autoBackupTimeType = 1;
                }
            }
            ReportUtil.reportTimeType(autoBackupTimeType);
            updateAutoBackupTimeText();
        }
    }

    /**
     * Mode 2 shows the fixed on-connect text; any other mode shows the stored time window.
     */
    private void updateAutoBackupTimeText() {
        TextView mAutoBackupExplain = (TextView) ViewUtil.findView(this, R.id.tv_autobackup_time_explain);
        if (2 == autoBackupTimeType) {
            mAutoBackupExplain.setText(getString(R.string.auto_backup_onconnect));
        } else {
            String autoBackupText = buildAutoBackupTimeText();
            mAutoBackupExplain.setText(autoBackupText);
        }
    }

    /**
     * Reads both times fresh from config rather than from the fields, so only saved values are
     * displayed. TimeUtil.isSameDay chooses between the same-day string and the detailed one.
     */
    private String buildAutoBackupTimeText() {
        String startTime = TimeUtil.formatTime(getApplicationContext(), getAutoBackupTime(getConfigStore(), 1));
        String endTime = TimeUtil.formatTime(getApplicationContext(), getAutoBackupTime(getConfigStore(), 2));
        if (TimeUtil.isSameDay(getAutoBackupTime(getConfigStore(), 1),
                getAutoBackupTime(getConfigStore(), 2))) {
            return getString(R.string.backup_time_userdefined_sameday, startTime, endTime);
        } else {
            return getString(R.string.backup_time_userdefined_detail, startTime, endTime);
        }
    }

    /**
     * Radio and text views are kept in fields so onClick and onDialogClick can read them after the
     * dialog closes. Returning from the time picker forces the user-defined option once and
     * consumes the flag; otherwise the radios mirror autoBackupTimeType.
     */
    private void showAutoBackupTimeDialog() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_autobackup_time, null);
        onConnectRadio = (RadioButton) ViewUtil.findView(view, R.id.rb_backup_onconnect_list);
        userDefinedRadio = (RadioButton) ViewUtil.findView(view, R.id.rb_backup_time_userdefined_list);
        userDefinedTimeText = (TextView) ViewUtil.findView(view, R.id.tv_backup_time_userdefined_list);
        LinearLayout scheduledLayout = (LinearLayout) ViewUtil.findView(view, R.id.ll_scheduled);
        LinearLayout connectedLayout = (LinearLayout) ViewUtil.findView(view, R.id.ll_connected);
        scheduledLayout.setOnClickListener(this);
        connectedLayout.setOnClickListener(this);
        if (getMateTimeSet()) {
            setMateTimeSet(false);
            if ((onConnectRadio != null) && (userDefinedRadio != null)) {
                onConnectRadio.setChecked(false);
                userDefinedRadio.setChecked(true);
            }
        } else {
            if (2 == autoBackupTimeType) {
                onConnectRadio.setChecked(true);
                userDefinedRadio.setChecked(false);
            } else {
                onConnectRadio.setChecked(false);
                userDefinedRadio.setChecked(true);
            }
        }
        userDefinedTimeText.setText(getString(R.string.auto_backup_description_mate,
                CommonUtil.formatPercent(75)));
        DialogUtil.showViewDialog(this, getString(R.string.auto_backup_time),
                view, this, 524, 2);
    }

    /**
     * 创建前的操作
     */
    @Override
    protected void initData() {
        // The device-id thread starts before the base initialisation so the id is likely ready
        // when the layout needs it. mateMounted defaults to true when the extra is missing.
        prepareDeviceId();
        if (getIntent() != null) {
            mateMounted = getIntent().getBooleanExtra("key_isbackupmate_mounted",
                    true);
        }
        super.initData();

        UiStateManager.getInstance().reset();
    }

    /**
     * onResume 更新文件大小的显示和图标
     */
    @Override
    public void onResume() {
        // Capacity is refreshed on every return: type 8 reads it in the background, other types
        // read it synchronously. Message 1102 is posted 500 ms later to reload records after any
        // aborting service work; it is dropped if the service is not yet connected.
        super.onResume();
        if (8 == outsideDeviceType) {
            loadHomeNasSize();
        } else {
            updateStorageText(StorageUtils.getAvailableSize(this, outsideDeviceType),
                    StorageUtils.getTotalSize(this, outsideDeviceType));
        }
        scanHandler.sendEmptyMessageDelayed(1102, 500L);
        // Records which storage type and backupMate flag this screen has open in config.
        configStore.putInt("open_backup_storage_type", outsideDeviceType);
        configStore.putBoolean("open_storytype_isbackupmate", isBackupMate);
        lockImage = (ImageView) ViewUtil.findView(this, R.id.lock_img);
        if (configStore.getBoolean("encrypt_enable")) {
            lockImage.setVisibility(View.VISIBLE);
        } else {
            lockImage.setVisibility(View.GONE);
        }
        refreshAutoBackupState();
    }

    /**
     * Passes the current start and end as Calendar extras (Calendar is Serializable) and waits for
     * result code 38 in onActivityResult.
     */
    public void openMateTimeSet() {
        DialogUtil.dismissProgressDialog(this);
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MateTimeSetActivity.class);
        intent.putExtra("key_matetimeset_start", getAutoBackupStart());
        intent.putExtra("key_matetimeset_end", getAutoBackupEnd());
        intent.putExtra("key_storage", outsideDeviceType);
        startActivityForResult(intent, 38);
    }

    /**
     * Clears every dialog handle this screen owns so none outlives the activity; handles already
     * cleared by their own listeners are skipped.
     */
    private void dismissAllDialogs() {
        if (commonDialog != null) {
            if (commonDialog.getDialog() != null) {
                commonDialog.getDialog().dismiss();
                commonDialog = null;
            }
        }
        if (sambaDialog != null) {
            sambaDialog.dismiss();
            sambaDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (hwDialog != null) {
            hwDialog.dismiss();
            hwDialog = null;
        }
        dismissMountedDialogSafely();
    }

    @Override
    public void onDestroy() {
        dismissAllDialogs();
        if (nasMonitor != null) {
            NasMonitor.stopMonitor();
            nasMonitor = null;
        }
        if (networkBinder != null) {
            networkBinder.unbind();
        }
        unregisterWifiReceiver();
        unregisterNasReceiver();
        super.onDestroy();

        if (logicService != null) {
            try {
                logicService.releaseCurrentBindingAppID();
            } catch (RemoteException e) {
                LogUtil.e(TAG, "releaseService: release FAIL.");
            }
        }
    }

    @Override
    public void finish() {
        if (outsideDeviceType == 8) {
            try {
                LogUtil.i(TAG, "clear ShareFolderCurMountPath");
                if (logicService != null) {
                    logicService.setShareFolderCurMountPath(null);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "clear ShareFolderCurMountPath error :" + e);
            }
        }
        try {
            if (logicService != null) {
                logicService.abortDoing(bindingAppId);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "clear ShareFolderCurMountPath error :" + e);
        }
        stopMountCheckTimer();
        super.finish();
    }

    protected void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    protected void unregisterNasReceiver() {
        if (nasReceiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
            lbm.unregisterReceiver(nasReceiver);
            nasReceiver = null;
        }
    }

    public void toggleAutoBackup() {
        onAutoBackupToggled(outsideDeviceType);
    }

    /**
     * The ignore flag is set before setChecked, so onCheckedChanged skips programmatic changes. It
     * stays set until the next touch on the switch.
     */
    private void setSwitchChecked(boolean checked) {
        if (autoBackupSwitch != null) {
            ignoreSwitchCheck = true;
            autoBackupSwitch.setChecked(checked);
        }
    }

    /**
     * 自动备份开关
     *
     * @param storageType 存储器设备的类型：SD卡，USB
     */
    public void onAutoBackupToggled(int storageType) {
        if (autoBackupSwitch != null) {
            if (8 == storageType) {
                if (autoBackupSwitch.isChecked()) {
                    String serverName = ShareFolderManager.getConfig().getString("ServerName");
                    commonDialog = new CommonDialog(true,
                            getString(R.string.open_auto_backup),
                            getString(R.string.cancel), getString(R.string.open), String.format(
                            getString(R.string.opentips), serverName),
                            this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (commonDialog.getDialog() != null) {
                                commonDialog.getDialog().dismiss();
                                commonDialog = null;
                            }
                            setSwitchChecked(false);
                        }

                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ShareFolderManager.getCurrentDevice() != null) {
                                ShareFolderManager.getCurrentDevice().setRememberPWD(true);
                            }
                            try {
                                ShareFolderManager.getSambaClient().storeUsrInfo(
                                        new TaskDealCallback() {
                                            @Override
                                            public void onServerFound(List<SambaDevice> arg0,
                                                    int arg1) {
                                                LogUtil.i(TAG,
                                                        "onServerFound, errorcode = " + arg1);
                                            }

                                            @Override
                                            public void onServerFound(SambaDevice arg0,
                                                    int arg1) {
                                                LogUtil.i(TAG,
                                                        "onServerFound, errorcode = " + arg1);
                                            }

                                            @Override
                                            public void onScanResult(boolean arg0, int arg1) {
                                                LogUtil.i(TAG, "onScanResult, errorcode = " + arg1);
                                            }

                                            @Override
                                            public void onMountResult(int arg0, SambaFile arg1,
                                                    String arg2, String arg3,
                                                    boolean arg4) {
                                                LogUtil.i(TAG, "onMountResult, errorcode = " + arg0);
                                            }

                                            @Override
                                            public void onLogOnResult(int arg0, boolean arg1,
                                                    boolean arg2, int arg3,
                                                    SambaDevice arg4) {
                                                LogUtil.i(TAG, "onLogOnResult, errorcode = " + arg3);
                                            }

                                            @Override
                                            public void onGetSharesResult(boolean arg0, int arg1,
                                                    SambaDevice arg2) {
                                                LogUtil.i(TAG,
                                                        "onGetSharesResult, errorcode = " + arg1);

                                            }

                                            @Override
                                            public void onDelInfo(int arg0, String arg1) {
                                                LogUtil.i(TAG, "onDelInfo, errorcode = " + arg0);
                                            }

                                            @Override
                                            public <T> void onUnMountResult(int arg0, ArrayList<T> arg1) {
                                                LogUtil.i(TAG,
                                                        "onUnMountResult, errorcode = " + arg0);
                                            }

                                            @Override
                                            public void onStoreInfo(int errorcode,
                                                    SambaDevice smbDevice) {
                                                LogUtil.i(TAG,
                                                        "onStoreInfo, errorcode = " + errorcode);
                                                if (1 == errorcode) {
                                                    if (scanHandler != null) {
                                                        scanHandler.sendEmptyMessage(528);
                                                    }
                                                } else if (-1 == errorcode) {
                                                    if (scanHandler != null) {
                                                        scanHandler.sendEmptyMessage(529);
                                                    }
                                                }
                                            }
                                        }, ShareFolderManager.getCurrentDevice());
                            } catch (Exception ex) {
                                LogUtil.i(TAG, "storeUsrInfo exception");
                                setSwitchChecked(false);
                            }
                            if (commonDialog.getDialog() != null) {
                                commonDialog.getDialog().dismiss();
                                commonDialog = null;
                            }
                        }
                    });
                } else {
                    // Switching off clears the stored device hash, sets the stored storage type to
                    // -1 and turns off the auto-backup receiver, so refreshAutoBackupState later
                    // shows the switch unchecked.
                    ReportUtil.reportAutoBackupSwitch(false, storageType);
                    configStore.remove("cur_backupsdcid");
                    configStore.putInt("cur_backupstoragetype", -1);
                    configStore.putBoolean("cur_storytype_isbackupmate", false);
                    AutoBackupStaticReciver.setAutoBackupEnabled(getApplication(), false);
                    View mSelectDataList = ViewUtil.findView(this, R.id.layout_select_data_list);
                    View moduleLine = ViewUtil.findView(this, R.id.line_slect_backup_module);
                    mSelectDataList.setVisibility(View.GONE);
                    moduleLine.setVisibility(View.GONE);
                }
            } else {
                // For other types, switching on only opens data selection in auto-backup mode and
                // shows the switch unchecked again. It becomes checked through enableAutoBackup
                // when selection returns result 35 with "is_complete_btn_back".
                if (autoBackupSwitch.isChecked()) {
                    startGridSelectData(true);
                    setSwitchChecked(false);
                } else {
                    ReportUtil.reportAutoBackupSwitch(false, storageType);
                    configStore.remove("cur_backupsdcid");
                    configStore.putInt("cur_backupstoragetype", -1);
                    configStore.putBoolean("cur_storytype_isbackupmate", false);
                    AutoBackupStaticReciver.setAutoBackupEnabled(getApplication(), false);
                    View mSelectDataList = ViewUtil.findView(this, R.id.layout_select_data_list);
                    View moduleLine = ViewUtil.findView(this, R.id.line_slect_backup_module);
                    View maxDviderLine = ViewUtil.findView(this, R.id.line_backup_data_list);
                    View mAutoBackupTimeList = ViewUtil.findView(this, R.id.layout_autoback_time_list);
                    if ((storageType == 4) && isBackupMate) {
                        mAutoBackupTimeList.setVisibility(View.GONE);
                        maxDviderLine.setVisibility(View.GONE);
                    }
                    mSelectDataList.setVisibility(View.GONE);
                    moduleLine.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Persists auto-backup for this target. For types 3 and 4, the salt is generated once
     * (SaltUtil.generateSalt(16)) and reused, and the device id is stored only as a salted hash.
     * If the id is not ready yet, the method logs and continues. A saved
     * "mate_sn_hash_before_start_autobackup" value is copied to "mate_sn_hash".
     */
    public void enableAutoBackup() {
        boolean autoBackupEnabled = (3 == outsideDeviceType || 4 == outsideDeviceType);
        if (autoBackupEnabled) {
            if (!deviceIdDone) {
                LogUtil.e(TAG, "sureStartAutoBackup: getDeviceIdDone is false.");
            }
            String pwKeySalt = configStore.getString("encrypt_did_salt");
            if (TextUtils.isEmpty(pwKeySalt)) {
                pwKeySalt = SaltUtil.generateSalt(16);
                configStore.putString("encrypt_did_salt", pwKeySalt);
            }
            configStore.putString("cur_backupsdcid", HashUtil.hashWithSalt(deviceId, pwKeySalt));
            String mateSNHashBefore = configStore.getString("mate_sn_hash_before_start_autobackup", null);
            LogUtil.i(TAG, "mateSNHashBefore=" + mateSNHashBefore);
            if (mateSNHashBefore != null) {
                configStore.putString("mate_sn_hash", mateSNHashBefore);
            }
        }
        configStore.putInt("cur_backupstoragetype", outsideDeviceType);
        configStore.putBoolean("cur_storytype_isbackupmate", isBackupMate);
        // The last backup time is set to -7 × 24 × 60 × 60 × 1000 = -604800000 ms, a timestamp one
        // week before the epoch.
        configStore.putLong("last_backup_time", -7 * 24 * 60 * 60 * 1000L);
        AutoBackupStaticReciver.setAutoBackupEnabled(getApplication(), true);
        View mSelectDataList = ViewUtil.findView(this, R.id.layout_select_data_list);
        View moduleLine = ViewUtil.findView(this, R.id.line_slect_backup_module);
        View maxDviderLine = ViewUtil.findView(this, R.id.line_backup_data_list);
        View mAutoBackupTimeList = ViewUtil.findView(this, R.id.layout_autoback_time_list);
        if ((outsideDeviceType == 4) && isBackupMate) {
            mAutoBackupTimeList.setVisibility(View.VISIBLE);
            maxDviderLine.setVisibility(View.VISIBLE);
        }
        mSelectDataList.setVisibility(View.VISIBLE);
        moduleLine.setVisibility(View.VISIBLE);
        ReportUtil.reportAutoBackupSwitch(true, outsideDeviceType);
        setSwitchChecked(true);
    }

    /**
     * In the foreground the screen switches to medium selection at once; in the background the
     * switch waits for onRestart. The mount timer also calls this method from its own thread.
     */
    public void openOuterMediumSelection() {
        if (CommonUtil.isForeground(getApplicationContext())) {
            LogUtil.i(TAG, "Backup apk is running on Foreground, goto OMSActivity right now.");
            pendingOmsOnRestart = false;
            startActivity(new Intent(getApplicationContext(),
                    OuterMediumSelectionActivity.class));
            finish();
        } else {
            LogUtil.i(TAG, "Backup apk is running on Background, goto OMSActivity when onRestart.");
            pendingOmsOnRestart = true;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (pendingOmsOnRestart) {
            pendingOmsOnRestart = false;
            startActivity(new Intent(getApplicationContext(), OuterMediumSelectionActivity.class));
            finish();
        }
    }

    /**
     * needSave false makes the selection a one-off backup rather than an auto-backup setup.
     */
    public void startBackupSelect() {
        startGridSelectData(false);
    }

    /**
     * 打开选择备份数据的网格页面
     *
     * @param needSave 是否用于设置自动备份
     */
    public void startGridSelectData(boolean needSave) {
        // Request code 35 with action 113; onActivityResult checks the result code 35, not this
        // request code.
        Intent intent = new Intent(getApplicationContext(), GridSelectDataActivity.class);
        intent.putExtra("key_action", 113);
        intent.putExtra("key_storage", outsideDeviceType);
        intent.putExtra("key_autobackup", needSave);
        startActivityForResult(intent, 35);
    }

    /**
     * Kept as a protected hook so subclasses can replace how availability is checked.
     */
    protected boolean isDeviceAvailable(int storageType) {
        return StorageUtils.hasDevice(this, storageType);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (UiUtil.isFastClick(view.getId())) {
            LogUtil.i(TAG, "onItemClick UiUtil.isFastClick() = true position = " + position);
            return;
        }
        if (logicService == null) {
            return;
        }
        if (fileListAdapter == null) {
            LogUtil.e(TAG, "fileListAdapter is null");
            return;
        }
        if (((Integer) fileListAdapter.getOpenItems().get(0)) != -1) {
            fileListAdapter.closeAllItems();
        } else {
            rememberClickedItem(position);
            isGettingRecord = false;
            ReportUtil.reportEvent(335, outsideDeviceType, outsideDeviceType);
            onRecordClick(selectedRecord);
        }
    }

    /**
     * 创建文件列表Fragment
     *
     * @return 更多记录的Fragment
     */
    public MoreFileListFragment createFileListFragment() {
        mFragment = MoreFileListFragment.newInstance(outsideDeviceType);
        return mFragment;
    }

    /**
     * Closes swiped rows and adds a new fragment into layout_backup_outsite, hiding the main
     * scroll view and create button. Without a main adapter nothing happens.
     */
    public void showMoreRecordsFragment() {
        if (fileListAdapter == null) {
            LogUtil.e(TAG, "fileListAdapter is null");
            return;
        }
        closeOpenItems(fileListAdapter);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        mFragment = createFileListFragment();
        transaction.add(R.id.layout_backup_outsite, mFragment).commit();
        ViewUtil.setVisibility(scrollViewAll, View.GONE);
        ViewUtil.setVisibility(createBtnLayout, View.GONE);
    }

    public void onRecordClick(BackupRecord backupRecord) {
        if (backupRecord != null) {
            openRestoreOrNotify(backupRecord);
        }
    }

    /**
     * A missing backup file shows an "empty data" dialog (request 3) instead of opening restore.
     * The password prompt, key salt and per-backup key extras are added only when present, so
     * RestoreGridSelectActivity sees them as absent rather than null.
     */
    private void openRestoreOrNotify(BackupRecord backupRecord) {
        File file = FileUtil.getFile(backupRecord.getSavePath() + File.separator + backupRecord.getFileName());
        if (!file.exists()) {
            DialogUtil.showDialog(this, null, getResString(R.string.data_is_empty), this,
                    3, 1, false, false);
        } else {
            Intent intentToGridSelectActivity = new Intent();
            intentToGridSelectActivity.setClass(this, RestoreGridSelectActivity.class);
            intentToGridSelectActivity.putExtra("key_save_path", backupRecord.getSavePath())
                    .putExtra("key_file_name", backupRecord.getFileName())
                    .putExtra("key_action", 114)
                    .putExtra("key_backup_time", backupRecord.getBackupTime())
                    .putExtra("key_storage", outsideDeviceType)
                    .putExtra("key_is_encrypt", backupRecord.isEncrypt())
                    .putExtra("key_password_check", backupRecord.getPasswordCheck())
                    .putExtra("key_encrypt_type", backupRecord.getEncryptType())
                    .putExtra("key_softversion", backupRecord.getSoftVersion())
                    .putExtra("key_is_delete_mediadata", backupRecord.isDeleteMediaData());
            if (backupRecord.getPasswordPromptMsg() != null) {
                intentToGridSelectActivity.putExtra("key_password_promptmsg", backupRecord.getPasswordPromptMsg());
            }
            if (backupRecord.getPwKeySalt() != null) {
                intentToGridSelectActivity.putExtra("key_pwkeysalt", backupRecord.getPwKeySalt());
            }
            if (backupRecord.getPerBackupKey() != null) {
                intentToGridSelectActivity.putExtra("key_perbackupkey", backupRecord.getPerBackupKey());
            }
            startActivityForResult(intentToGridSelectActivity, 0);
        }
    }

    /**
     * Starts one record query at a time, and only when the service is bound and the device is
     * present. The query runs clearData, queryRecords and getBackupFiles on a worker thread.
     * Results return through DeleteCallback.onGetFile, and refreshRecordsUi clears isGettingRecord
     * when the lists are drawn.
     */
    protected void loadBackupFiles() {
        if (!serviceBound) {
            return;
        }
        if (!isGettingRecord && hasDevice) {
            isGettingRecord = true;
            LinearLayout mRecordsLayout = (LinearLayout) ViewUtil.findView(this, R.id.layout_backuprecord);
            ViewUtil.setVisibility(noRecordsLayout, View.GONE);
            ViewUtil.setVisibility(mRecordsLayout, View.VISIBLE);
            ViewUtil.setVisibility(recordsProgressBar, View.VISIBLE);
            if (isMoreRecordsMode && mFragment != null) {
                mFragment.showLoading();
            }
            LogUtil.i(TAG, "getBackupFiles start");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    backupLogic.clearData();
                    backupLogic.queryRecords(bindingAppId, logicService);
                    backupLogic.getBackupFiles();
                }
            }).start();
        } else {
            LogUtil.i(TAG, "is Geting Record or this null, pls wait and do not repeat.");
        }
    }

    @Override
    protected void createBindCallback() {
        bindCallback = new BindCallback() {
            @Override
            public void onBindSucceed() {
                if (backupLogic != null) {
                    LogUtil.e(TAG, "bindSucceed");
                    try {
                        LogUtil.i(TAG, "StorageVolumeUtil.getShareFolderMountPath():"
                                + StorageVolumeUtil.getShareFolderMountPath());
                        if (logicService != null && !TextUtils.isEmpty(StorageVolumeUtil.getShareFolderMountPath())
                                && (outsideDeviceType == 8)) {
                            logicService.setShareFolderCurMountPath(StorageVolumeUtil.getShareFolderMountPath());
                        }
                    } catch (RemoteException e) {
                        LogUtil.i(TAG, "mService setShareFolderCurMountPath has error");
                    }
                    serviceBound = true;
                    scanHandler.sendEmptyMessage(1102);
                }
                bindCallback = null;
            }
        };
    }

    @Override
    protected void setupUiLogic() {
        switch (outsideDeviceType) {
            case 2:
                backupLogic = new DefaultUiLogic(this);
                break;
            case 3:
                backupLogic = new SdCardUiLogic(this);
                break;
            case 4:
                backupLogic = new UsbUiLogic(this);
                break;
            case 8:
                backupLogic = new ShareFolderUiLogic(this);
                break;
            default:
                backupLogic = new DefaultUiLogic(this);
                LogUtil.i(TAG, "setupUILogic default");
                break;
        }
        serviceCallback = new DeleteCallback();
        if (callbackHandler != null) {
            callbackHandler.setUiLogic(backupLogic);
            callbackHandler.setCallback(serviceCallback);
            callbackHandler.setActivity(this);
        }
        super.setupUiLogic();
    }

    @Override
    protected CallbackHandler createCallbackHandler() {
        callbackHandler = new BackupCallbackHandler();
        return callbackHandler;
    }

    /**
     * Despite its name, it also delivers loaded records (onGetFile) and data-change notices,
     * besides delete results.
     */
    public class DeleteCallback extends UiCallback {
        @Override
        public void onGetFile(boolean autoBackupFile) {
            LogUtil.i(TAG, "onGetFile");
            onFileInfoLoaded();
        }

        @Override
        public void onDataChanged() {
            backupLogic.handleDataChanged();
        }

        /**
         * On success, the deleted record leaves both the main and the more-records adapter at
         * once. The spinner closes and data reloads now if no media is being deleted, or if the
         * media thread already finished. On failure only the spinner closes.
         */
        @Override
        public void onDeleteResult(Message msg, boolean qurey) {
            if (qurey) {
                isDeleteConfirmed = true;
                BackupRecord deletedRec = (BackupRecord) msg.obj;
                SwipeListAdapter adapter = fileListAdapter;
                removeRecordFromAdapter(adapter, deletedRec);
                if (mFragment != null) {
                    adapter = mFragment.getAdapter();
                    removeRecordFromAdapter(adapter, deletedRec);
                }
                if (!isDeleting) {
                    LogUtil.i(TAG, "Comfirm delete, delete end. new");
                    DialogUtil.dismissProgressDialog(context);
                    loadBackupFiles();
                    refreshAfterDelete();
                } else {
                    if (isDeleteDone) {
                        LogUtil.i(TAG, "Comfirm delete, delete end. new");
                        DialogUtil.dismissProgressDialog(context);
                        loadBackupFiles();
                        refreshAfterDelete();
                    }
                }
            } else {
                LogUtil.i(TAG, "delete fail");
                DialogUtil.dismissProgressDialog(context);
            }
        }
    }

    /**
     * Removes the record from both the new and old lists of the adapter (List.remove uses equals),
     * then rebuilds the combined list and redraws.
     */
    public void removeRecordFromAdapter(SwipeListAdapter adapter, BackupRecord item) {
        if (adapter == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if ((adapter.mFilesNew != null) && (adapter.mFilesNew.contains(item))) {
            adapter.mFilesNew.remove(item);
        }
        if ((adapter.mFilesOld != null) && (adapter.mFilesOld.contains(item))) {
            adapter.mFilesOld.remove(item);
        }
        adapter.setDataNewAndOld();
        adapter.notifyDataSetChanged();
    }

    /**
     * Both lists must be non-null. Duplicates between new and old records are removed by
     * CommonUtil, the working lists are recreated, new records are filtered, all old records are
     * appended and the views are rebuilt.
     */
    public void onFileInfoLoaded() {
        List<BackupRecord> backups = backupLogic.getNewRecords();
        List<BackupRecord> oldBackups = backupLogic.getOldRecords();
        if ((backups == null) || (oldBackups == null)) {
            LogUtil.e(TAG, "data is null");
            return;
        }
        CommonUtil.removeDuplicateRecords(backups, oldBackups);
        newRecordList = new ArrayList<BackupRecord>();
        allNewRecords = new ArrayList<BackupRecord>();
        oldRecordList = new ArrayList<BackupRecord>();
        allOldRecords = new ArrayList<BackupRecord>();
        sortAndFilterRecords(backups);
        oldRecordList.addAll(oldBackups);
        refreshRecordsUi();
    }

    /**
     * An empty input returns early, leaving the freshly created lists empty. Records are sorted
     * with RecordComparator first, so which of two duplicates survives depends on that order.
     */
    private void sortAndFilterRecords(List<BackupRecord> records) {
        if (records.size() < 1) {
            return;
        }
        newRecordList.clear();
        unsyncedRecords.clear();
        Collections
                .sort(records, new BaseUiLogic.RecordComparator());
        int unsynced = 0;
        for (BackupRecord item : records) {
            boolean timeRangeIsOn = VersionChecker
                    .isNewVersion(BackupConstant.getVersion(), item.getVersion(), 3, 0);
            // A record is kept unchecked when VersionChecker.isNewVersion(…, 3, 0) is false for
            // its version, or its file name is null or at most 21 characters long.
            if (!timeRangeIsOn || (item.getFileName() == null) || (item.getFileName().length() <= 21)) {
                newRecordList.add(item);
                continue;
            }
            // Auto-backup records are kept only for the first occurrence of each record key; later
            // ones go to unsyncedRecords. Example: two auto records with key "k" keep the first
            // and queue the second for deletion. Manual backups are always kept.
            if (item.isAutoBackupRecord() && hasNoDuplicate(item.getRecordKey(), newRecordList)) {
                newRecordList.add(item);
            } else {
                if (!item.isAutoBackupRecord()) {
                    newRecordList.add(item);
                    unsynced++;
                } else {
                    unsyncedRecords.add(item);
                }
            }
        }
        saveOldRecords();
    }

    /**
     * A null key or list counts as having no duplicate, so the record is kept. Only auto-backup
     * records already in the list count as duplicates.
     */
    private boolean hasNoDuplicate(String oldFileName, List<BackupRecord> backups) {
        if ((oldFileName == null) || (backups == null)) {
            return true;
        }
        for (BackupRecord newRecord : backups) {
            if (oldFileName.equals(newRecord.getRecordKey()) && newRecord.isAutoBackupRecord()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Despite its name, it deletes the queued duplicate auto-backup records through backupLogic;
     * RemoteExceptions are only logged.
     */
    private void saveOldRecords() {
        try {
            backupLogic.deleteRecords(unsyncedRecords);
        } catch (RemoteException e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * Builds new adapters every time. splitRecordLists trims the main lists and replaces
     * moreListAdapter with one over the full lists.
     */
    public void refreshRecordsUi() {
        fileListAdapter = new SwipeListAdapter(this, this, recordClickListener);
        moreListAdapter = new SwipeListAdapter(this, this, recordClickListener);
        splitRecordLists();
        fileListAdapter.setDataNew(newRecordList);
        fileListAdapter.setDataOld(oldRecordList);
        fileListAdapter.setDataNewAndOld();
        fileListAdapter.setStorageType(outsideDeviceType);
        fileListAdapter.notifyDataSetChanged();
        LinearLayout moreRecords = (LinearLayout) ViewUtil.findView(this, R.id.linelayout_more_records);
        LinearLayout mRecordsLayout = (LinearLayout) ViewUtil.findView(this, R.id.layout_backuprecord);
        // With no rows the empty-state view appears only when a device is present, so a missing
        // device does not show "no records".
        if (fileListAdapter.getCount() == 0) {
            if (hasDevice) {
                ViewUtil.setVisibility(noRecordsLayout, View.VISIBLE);
            }
            ViewUtil.setVisibility(mRecordsLayout, View.GONE);
            ViewUtil.setVisibility(recordsListView, View.GONE);
            ViewUtil.setVisibility(moreRecords, View.GONE);
        } else {
            recordsListView.setAdapter(fileListAdapter);
            ViewUtil.setVisibility(mRecordsLayout, View.VISIBLE);
            ViewUtil.setVisibility(noRecordsLayout, View.GONE);
            ViewUtil.setVisibility(recordsListView, View.VISIBLE);
            // The "more records" link appears only when the full list has more than two entries.
            // Example: three new records show two rows here and three in the fragment.
            if (2 < moreListAdapter.getCount()) {
                ViewUtil.setVisibility(moreRecords, View.VISIBLE);
            } else {
                ViewUtil.setVisibility(moreRecords, View.GONE);
            }
            recordsListView.setOnItemClickListener(this);
            recordsListView.setOnScrollListener(this);
            // The list sits inside a ScrollView, so it is given the full height of all its rows.
            setListViewHeight(recordsListView);
        }
        ViewUtil.setVisibility(recordsProgressBar, View.INVISIBLE);
        LogUtil.i(TAG, "getFileInfoDone ok");
        if (mFragment != null) {
            mFragment.refreshList();
        }
        // 记录列表加载完毕
        isGettingRecord = false;
    }

    /**
     * Keeps full sorted copies for the more-records view, then trims the main lists to two rows in
     * total. Example: 3 new records give the first 2 and no old ones. 1 new and 5 old give 1 of
     * each. 0 new and 1 old keep that single old record. subList returns views backed by the
     * original lists.
     */
    private void splitRecordLists() {
        if ((newRecordList == null) || (oldRecordList == null)) {
            LogUtil.e(TAG, "file is null");
            return;
        }
        Collections.sort(newRecordList, new BaseUiLogic.RecordComparator());
        Collections.sort(oldRecordList, new BaseUiLogic.RecordComparator());
        if (newRecordList.size() > 0) {
            allNewRecords.addAll(newRecordList.subList(0, newRecordList.size()));
        }
        if (oldRecordList.size() > 0) {
            allOldRecords.addAll(oldRecordList.subList(0, oldRecordList.size()));
        }
        if (2 < newRecordList.size()) {
            newRecordList = newRecordList.subList(0, 2);
            oldRecordList.clear();
        } else {
            int oldSize = 2 - newRecordList.size();
            if (oldSize < oldRecordList.size()) {
                oldRecordList = oldRecordList.subList(0, oldSize);
            }
        }
        // 初始化
        moreListAdapter = new SwipeListAdapter(this, this, null);
        moreListAdapter.setDataNew(allNewRecords);
        moreListAdapter.setDataOld(allOldRecords);
        moreListAdapter.setDataNewAndOld();
        moreListAdapter.setStorageType(outsideDeviceType);
        moreListAdapter.notifyDataSetChanged();
    }

    /**
     * 记住点击的item,防止短时间内多次点击
     *
     * @param position position of the item selected
     */
    private void rememberClickedItem(int position) {
        // Keeps the tapped record for onRecordClick; a null item leaves selectedRecord null, and
        // onRecordClick then does nothing. When canClickItem is set, it is cleared and a one-shot
        // timer sets it back after 1000 ms, replacing any earlier timer.
        if (fileListAdapter != null) {
            selectedRecord = fileListAdapter.getItem(position);
            if (selectedRecord == null) {
                return;
            }
            if (canClickItem == true) {
                if (clickTimer != null) {
                    clickTimer.cancel();
                    clickTimer = null;
                }
                canClickItem = false;
                clickTimer = new Timer();
                clickTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        canClickItem = true;
                    }
                }, 1000L);
            }
        }
    }

    protected SwipeListAdapter fileListAdapter;
    protected SwipeListAdapter moreListAdapter;

    /**
     * The fragment is hidden rather than removed. The main view, the outside-device title and the
     * menu return, and the mode flag resets.
     */
    public void hideMoreRecordsFragment() {
        if ((mFragment == null) || (scrollViewAll == null)) {
            LogUtil.e(TAG, "mFragment or mScrollView is null");
            return;
        }
        getFragmentManager().beginTransaction().hide(mFragment).commit();
        ViewUtil.setVisibility(scrollViewAll, View.VISIBLE);
        ViewUtil.setVisibility(createBtnLayout, View.VISIBLE);
        actionBar = getActionBar();
        String filetitle = getString(R.string.backup_to_outside_device);
        if (filetitle != null && actionBar != null) {
            actionBar.setTitle(filetitle);
        }
        isMoreRecordsMode = false;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean onFinish = false;
        if (item.getItemId() == android.R.id.home) {
            if (isMoreRecordsMode) {
                hideMoreRecordsFragment();
                loadBackupFiles();
                onFinish = true;
            }
        } else if (item.getItemId() == R.id.encrypt_set) {
            Intent intent = new Intent(this, BackupEncryptSettingActivity.class);
            startActivity(intent);
            onFinish = true;
        }
        if (!onFinish) {
            onFinish = super.onOptionsItemSelected(item);
        }
        return onFinish;
    }

    /**
     * 获取更多记录列表
     *
     * @return 记录列表
     */
    public SwipeListAdapter getMoreListAdapter() {
        return moreListAdapter;
    }

    /**
     * The getters fall back to the stored values when the fields are null, so this writes either
     * the picked times or the previously stored ones.
     */
    public void saveAutoBackupTime() {
        if ((getAutoBackupStart() != null) && (getAutoBackupEnd() != null)) {
            if (configStore == null) {
                configStore = new ConfigStore(getApplicationContext(), "config_info");
            }
            configStore.putInt("autobackup_start_hour", getAutoBackupStart().get(Calendar.HOUR_OF_DAY));
            configStore.putInt("autobackup_start_minute", getAutoBackupStart().get(Calendar.MINUTE));
            configStore.putInt("autobackup_end_hour", getAutoBackupEnd().get(Calendar.HOUR_OF_DAY));
            configStore.putInt("autobackup_end_minute", getAutoBackupEnd().get(Calendar.MINUTE));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult  " + requestCode + "**" + resultCode);
        if (35 == resultCode) {
            if (data.getBooleanExtra("is_complete_btn_back", false)) {
                enableAutoBackup();
            }
        } else if (38 == resultCode) {
            if (data == null) {
                LogUtil.i(TAG, "data is null");
                return;
            }
            setMateTimeSet(data.getExtras().getBoolean("key_isfrom_matetimeset"));
            setAutoBackupStart((Calendar) data.getExtras().get("key_matetimeset_start"));
            setAutoBackupEnd((Calendar) data.getExtras().get("key_matetimeset_end"));
            showAutoBackupTimeDialog();
        }
    }

    @Override
    public void onServiceDisconnect() {
        if (LogUtil.isLoggable()) {
            LogUtil.e(TAG, "onServiceDisConnet");
        }
    }

    /**
     * SDK 23 及以上加载加密设置菜单
     *
     * @param menu 菜单
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The encryption menu is only inflated on API 23 (M) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getMenuInflater().inflate(R.menu.encrypt_new_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In more-records mode every menu item is hidden and disabled; invalidateOptionsMenu calls
        // on entering and leaving the mode rerun this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean visible = !isMoreRecordsMode;

            for (int k = 0; k < menu.size(); k++) {
                menu.getItem(k).setVisible(visible);
                menu.getItem(k).setEnabled(visible);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Deleting frees space, so capacity is read again: in the background for type 8, directly for
     * the others.
     */
    public void refreshAfterDelete() {
        if (8 == outsideDeviceType) {
            loadHomeNasSize();
        } else {
            updateStorageText(StorageUtils.getAvailableSize(this, outsideDeviceType),
                    StorageUtils.getTotalSize(this, outsideDeviceType));
        }
    }

    /**
     * Only one loading dialog is shown at a time; a second request while one is showing is
     * ignored.
     */
    private void showMountedDialog(String dialogTitle, boolean cancel) {
        if (progressDialogInterface != null && progressDialogInterface.isShowing()) {
            LogUtil.e(TAG, "Already have a showing dialog.");
            return;
        }
        LogUtil.i(TAG, "showMountedDialog.");
        progressDialogInterface = WidgetBuilder.createProgressDialog(this);
        progressDialogInterface.setMessage(dialogTitle);
        progressDialogInterface.setCancelable(cancel);
        progressDialogInterface.setCanceledOnTouchOutside(false);
        progressDialogInterface.show();
    }

    /**
     * Called both from the mount timer thread and from dismissAllDialogs. Dismiss failures are
     * only logged, and the field is cleared only if the dialog was showing.
     */
    private void dismissMountedDialogSafely() {
        LogUtil.i(TAG, "closeMountedDialog.");
        if (progressDialogInterface != null && progressDialogInterface.isShowing()) {
            try {
                progressDialogInterface.dismiss();
            } catch (Exception e1) {
                LogUtil.w(TAG, "mProgressDlg.dismiss = ", e1);
            }
            progressDialogInterface = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Closes swiped rows as soon as the user starts dragging the list, so no delete button
        // stays exposed while scrolling.
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                closeOpenItems(fileListAdapter);
                LogUtil.i(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    /**
     * An open-items list whose first entry is -1 means no row is swiped open, so closeAllItems is
     * skipped.
     */
    public void closeOpenItems(SwipeListAdapter adapter) {
        if (adapter == null) {
            return;
        }
        if (((Integer) adapter.getOpenItems().get(0)) != -1) {
            adapter.closeAllItems();
        }
    }

    /**
     * Each row is measured with spec 0, which equals MeasureSpec UNSPECIFIED with size 0, and the
     * heights are summed. Dividers add height × (count − 1). Example: two 150 px rows and a 2 px
     * divider give 302 px. Only called with at least one row.
     */
    public void setListViewHeight(ListView listView) {
        if (fileListAdapter == null) {
            return;
        }
        int listViewHeight = 0; // 设置ListView的高度初始值
        int adaptCount = fileListAdapter.getCount();
        // 循环累加ListView的所有item的高度，遍历一遍adapter中所有的数据项
        for (int i = 0; i < adaptCount; i++) {
            View item = fileListAdapter.generateView(i, listView);
            item.measure(0, 0);
            item.getMeasuredWidth();
            item.getMeasuredHeight();
            listViewHeight += item.getMeasuredHeight(); // 统计所有item的高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 最后加上分割线的总高度
        params.height = listViewHeight + listView.getDividerHeight()
                * (fileListAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Disconnect marks the device absent and rebuilds the screen. Connect closes any error dialog
     * and rebuilds. For type 8, initDeviceState sets hasDevice again from
     * NasMonitor.isConnected().
     */
    private class NasMonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG, "NasMonitorBroadcastReceiver action = " + action);
            if (!StringUtil.isEmpty(new String[]{action})) {
                if (action.equals("com.huawei.android.common.uilogic.NasMonitor.DISCONNECT")) {
                    LogUtil.i(TAG, "BackupToOutsideDeviceActivity listened, nas is disconnect.");
                    hasDevice = false;
                    initView();
                } else if (action.equals("com.huawei.android.common.uilogic.NasMonitor.CONNECT")) {
                    LogUtil.i(TAG, "BackupToOutsideDeviceActivity listened, nas is connected.");
                    hasDevice = true;
                    try {
                        if (hwDialog != null) {
                            hwDialog.dismiss();
                        }
                    } catch (RuntimeException e) {
                        LogUtil.e(TAG, "dismissDialog failed.");
                    } catch (Exception e1) {
                        if (LogUtil.isLoggable()) {
                            LogUtil.e(TAG, "dismissDialog failed.");
                        }
                    }
                    initView();
                }
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity. A connectivity change without Wi-Fi is
     * reported to NasMonitor.notifyDisconnect; a regained connection is not acted on here.
     */
    private static class WifiMonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG, "WifiMonitorBroadcastReceiver action = " + action);
            if (!StringUtil.isEmpty(new String[]{action}) && context != null) {
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")
                        && !ShareFolderManager.isWifiConnected(context)) {
                    LogUtil.i(TAG, "WifiMonitorBroadcastReceiver, Wifi disconnect.");
                    NasMonitor.notifyDisconnect();
                }
            }
        }
    }

}
