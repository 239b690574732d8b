/*
 * Runs the screen where the user picks which data modules to back up or restore. The screen is a
 * grid fragment that can be swapped for a list fragment for one module. onUiReady reads the launch
 * extras into action, storageType and the mode flags; initData3 then uses them to build the
 * layout, place the grid fragment and register broadcast receivers for the chosen storage type.
 * Picking a module in the grid (onIndexChanged) pushes a list fragment onto the back stack, and
 * onBackPressed pops it and refreshes the grid through updateFragmentState. Storage loss, reported
 * by the remote service, by system intents or by the Wi-Fi and NAS receivers, leads either to
 * finish or to dialog 888, whose positive button ends in finish or exitToOuterMedium. A separate
 * preparation path, entered when the screen resumes in friend mode without coming from recents,
 * waits for an external device to mount using waitMateThread, a pending callback and
 * checkMateDataPrepared.
 */
package com.huawei.android.common.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.storage.StorageVolume;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.ReceiverRegistrar;
import app.backup.storage.StorageVolumeUtil;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file.EmptyMessageCallback;
import app.backup.media.load.DataGridSelectOperation;
import app.backup.media.load.ModuleMessageRouter;
import app.backup.media.load.NasMonitor;
import app.backup.ui.activity.ControlThreadWaiter;
import app.backup.ui.activity.GridBackReceiver;
import app.backup.ui.activity.GridSelectCallback;
import app.backup.ui.activity.GridSelectHandler;
import app.backup.ui.activity.MenuButtonClickListener;
import app.backup.ui.activity.MenuItemClickListener;
import app.backup.ui.activity.MountWaitRunnable;
import app.backup.ui.activity.ThreadStartCallback;
import app.report.BiReportUtils;
import app.callback.Marker;
import app.callback.SelectionCallback;
import app.common.ui.DialogUtil;
import app.log.BackupLog;
import app.observer.MessageListener;
import app.observer.RemoteObserver;
import app.sharefolder.ShareFolderUtil;
import app.ui.util.DataSelectUtil;
import app.ui.util.MaskConfig;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.util.AppUtil;
import backup.notify.BackupMateNotifyManager;
import backup.prefs.BackupPrefs;

import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.BackupEncryptActivity;
import com.huawei.android.backup.base.activity.OuterMediumSelectionActivity;
import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;
import com.huawei.android.backup.base.fragment.BackupAppModuleSelectFragment;
import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;
import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;
import com.huawei.android.bi.bopd.BopdBiDateUtils;
import com.huawei.android.bi.bopd.EnterBoPDBIData;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.android.common.fragment.BackHandledFragment;
import com.huawei.android.common.fragment.DbModuleSelectFragment;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.uikit.hwimagebutton.widget.HwImageButton;
import com.huawei.uikit.hwtextview.widget.HwTextView;

public class GridSelectDataActivity
        extends BindServiceBaseActivity
        implements SelectionCallback, Marker {
    private static final String TAG = "GridSelectDataActivity";

    /**
     * Read from the "key_action" extra in onUiReady (113 when absent) and passed to the grid
     * fragment and to list fragments built for types 500, 502 and 508.
     */
    public int action;
    /**
     * Set to true in onIndexChanged; nothing in this class clears it again.
     */
    public boolean fragmentReplaced = false;
    public BackupPrefs configStore;
    /**
     * 1 while the grid is showing, otherwise the type code of the list fragment opened by
     * createBackFragment. It is saved under "last_type" in onSaveInstanceState and read back in
     * onCreate. updateFragmentState switches on it.
     */
    public int fragmentType = 1;
    /**
     * Created in onUiReady. onBeforeBind adds it as a remote response listener, and it is released
     * in releaseAndExit and finish.
     */
    public DataGridSelectOperation storageManager;
    public AbsGridSelectFragment gridFragment;
    public BackHandledFragment backListFragment;
    /**
     * The progress dialog created by showMountedDialog; closeMountedDialog dismisses it and clears
     * the reference only if it is still showing.
     */
    public HwProgressDialogInterface mountedDialog = null;
    /**
     * Set by registerMateReceiver, which runs only for storage type 4, and cleared by
     * unregisterMateReceiver after a successful unregister.
     */
    public BroadcastReceiver mateReceiver = null;
    public boolean isAutoBackup = false;
    public boolean isBackupFriendMode = false;
    public boolean isBopdBackup = false;
    public boolean isFriendSelected = false;
    /**
     * Set in onResume on the friend-mode path. While it is true, checkMateDataPrepared waits for
     * the device, onIntentReceived acts on mount and detach intents, and onBackupAction ignores
     * those same two actions.
     */
    public boolean isPrepareDataForMate = false;
    /**
     * A one-way latch: showMountedDialog sets it on the first call and nothing here resets it, so
     * at most one mounted dialog is created per activity instance.
     */
    public boolean mountedDialogShown = false;
    /**
     * True between onPause and a normal onResume, and also forced true on the friend-mode resume
     * path. showResumeTip posts a notification only while it is set.
     */
    public boolean isPaused = false;
    public MessageListener listener;
    public NasMonitorReceiver nasReceiver = null;
    public WifiMonitorReceiver wifiReceiver = null;
    public HwTextView titleView;
    public HwImageButton moreButton;
    public BackupMateNotifyManager tipHelper = null;
    public Handler handler = null;
    /**
     * Set by showUnavailableDialog so that later onResume calls from recents do not show the same
     * dialog again.
     */
    public boolean hasUnavailableDialog = false;
    /**
     * Set after super.onDestroy. It is volatile so that this main-thread write is visible to other
     * threads that read it through isActivityDestroyedOf.
     */
    public volatile boolean isActivityDestroyed = false;
    /**
     * Whether the storage change was met while this screen was on top, so the dialog was shown.
     */
    public boolean outsideStorageChanged = false;
    /**
     * A Thread can be started only once, so every start of this thread checks isAlive and catches
     * IllegalThreadStateException. That exception is thrown when the thread has already run to
     * completion and cannot be restarted.
     */
    public Thread waitMateThread =
            new Thread(new MountWaitRunnable(this), "waitMateMountedThread");

    /**
     * This accessor and the static ones below let helper classes that hold a reference to the
     * activity read its state or trigger its private-style steps without going through instance
     * calls.
     */
    public static boolean isActivityDestroyedOf(GridSelectDataActivity activity) {
        return activity.isActivityDestroyed;
    }

    public static Handler getHandler(GridSelectDataActivity activity) {
        return activity.handler;
    }

    public static Thread getWaitMateThread(GridSelectDataActivity activity) {
        return activity.waitMateThread;
    }

    public static boolean hasUnavailableDialogOf(GridSelectDataActivity activity) {
        return activity.hasUnavailableDialog;
    }

    public static void invokeCloseMountedDialog(GridSelectDataActivity activity) {
        activity.closeMountedDialog();
    }

    public static void invokeShowUnavailableDialog(GridSelectDataActivity activity) {
        activity.showUnavailableDialog();
    }

    public static void invokeControlThreadCheck(GridSelectDataActivity activity) {
        activity.startControlThreadCheck();
    }

    @Override
    public void onStartupReady() {
        super.onStartupReady();
        // The handler is created only after the base startup work, so getHandler returns null
        // before this point.
        handler = new GridSelectHandler(this);
    }

    @Override
    public RemoteObserver getResponseHandler() {
        // Each call replaces responseHandler with a new router; onBeforeBind adds its listeners to
        // whichever router is current.
        responseHandler = new ModuleMessageRouter();
        return responseHandler;
    }

    @Override
    public void clearListener() {
        // Installs a GridSelectCallback as connectionListener; checkMateDataPrepared sets the
        // field back to null on its completing paths.
        connectionListener = new GridSelectCallback(this);
    }

    @Override
    public void onBeforeBind() {
        // Builds the ControlListener first, so that listener is non-null when it is added below.
        createListener();
        // Without a router no listener is added, and remote responses never reach storageManager,
        // the ControlListener or this activity.
        if (responseHandler != null) {
            responseHandler.addListener(storageManager);
            responseHandler.addListener(listener);
            responseHandler.addListener(this);
        }
    }

    public final void releaseAndExit() {
        // Order matters: selections are released and a backup grid reports a false result before
        // the activity leaves.
        storageManager.release();
        if (gridFragment instanceof BackupGridSelectFragment) {
            ((BackupGridSelectFragment) gridFragment).finishWithResult(false);
        }
        // Calls the base class's back handling directly rather than this class's onBackPressed,
        // which itself calls releaseAndExit and would otherwise recurse.
        super.onBackPressed();
    }

    public Fragment createGridFragment() {
        gridFragment = BackupGridSelectFragment.newInstance(action,
                storageType, isAutoBackup, isBackupFriendMode, isBopdBackup);
        if (gridFragment instanceof BackupGridSelectFragment) {
            // Chooses the preselected modules. Auto backup uses the saved selection. Friend mode
            // uses the saved selection only when "cur_backupstoragetype" in "config_info" is 4 and
            // the defaults otherwise. Every other case gets the defaults. For example, friend mode
            // with a stored type of 3 falls back to getDefaultModules.
            String[] selectModules;
            if (isAutoBackup) {
                selectModules = DataSelectUtil.getSelectModules(getApplicationContext());
            } else if (isBackupFriendMode) {
                int curStorageType = new BackupPrefs(this, "config_info").getInt("cur_backupstoragetype");
                if (curStorageType == 4) {
                    selectModules = DataSelectUtil.getSelectModules(getApplicationContext());
                } else {
                    selectModules = DataSelectUtil.getDefaultModules();
                }
            } else {
                selectModules = DataSelectUtil.getDefaultModules();
            }
            ((BackupGridSelectFragment) gridFragment).setSelectModules(selectModules);
        }

        gridFragment.setActionBar(actionBar);
        gridFragment.setBackupToFriend(isFriendSelected);
        // titleView is set only by initAppBar on TV devices, which is why it is handed over only
        // in that case.
        if (UiUtil.isTvCharacteristic()) {
            gridFragment.setTitleView(titleView);
        }
        return gridFragment;
    }

    public void showLoadingTip() {
        // tipHelper is created lazily here and in showResumeTip and showDelayedTip, whichever runs
        // first.
        if (null == tipHelper) {
            tipHelper = new BackupMateNotifyManager(this);
        }
        tipHelper.clearNotification2(2000);
    }

    public final void closeMountedDialog() {
        BackupLog.logInfo(TAG, "closeMountedDialog.");
        // A dialog that exists but is no longer showing is neither dismissed nor cleared.
        if (mountedDialog != null && mountedDialog.isShowing()) {
            mountedDialog.dismiss();
            mountedDialog = null;
        }
    }

    public void checkMateDataPrepared() {
        // Enters the waiting branch only while preparing for the device and only when it is either
        // not mounted or has no storage path for type 4. For example, mounted but with no path yet
        // means the dialog is shown and the wait thread is started.
        if (isPrepareDataForMate
                && (!BackupMateUtils.isDevMounted() || !StorageVolumeUtil.hasStoragePath(
                        HwBackupBaseApplication.getInstance(), 4))) {
            // The logged values are fetched again here, so they may differ from the ones the
            // condition above just tested.
            BackupLog.logInfo(TAG, "isDetachedOnHwMateActivity = ",
                    Boolean.valueOf(BackupMateUtils.isBackupMateActive()), ", isPrepareDataForMate = ",
                    Boolean.valueOf(isPrepareDataForMate), ", getMateDevMounted = ",
                    Boolean.valueOf(BackupMateUtils.isDevMounted()), ", isStorageVolumeExist = ",
                    Boolean.valueOf(StorageVolumeUtil.hasStoragePath(HwBackupBaseApplication.getInstance(), 4)));
            // When BackupMateUtils reports the device as active, the grid is flagged for an item
            // update and the storage-changed dialog is shown. The early return skips the reset of
            // connectionListener at the end.
            if (BackupMateUtils.isBackupMateActive()) {
                gridFragment.setNeedUpdateItems(true);
                restartOnStorageChange();
                return;
            } else {
                // Shown at most once per activity because of the mountedDialogShown latch.
                showMountedDialog(getString(StringIds2.is_prepare_data), false);
                // Mounted but with no storage path yet: waitMateThread is started to wait for the
                // volume. A second start is skipped while it is alive and caught if it has already
                // ended.
                if (BackupMateUtils.isDevMounted()
                        && !StorageVolumeUtil.hasStoragePath(
                                HwBackupBaseApplication.getInstance(), 4)) {
                    if (!waitMateThread.isAlive()) {
                        try {
                            waitMateThread.start();
                        } catch (IllegalThreadStateException e) {
                            BackupLog.logError(TAG, "Thread is Started");
                        }
                    }
                }
                // Not mounted at all: a ThreadStartCallback is left with BackupMateUtils for later
                // use instead of starting a thread now.
                if (!BackupMateUtils.isDevMounted()) {
                    BackupMateUtils.setPendingCallback(new ThreadStartCallback(this));
                }
            }
        } else {
            // With no remote service bound yet, the method returns here and connectionListener
            // stays in place.
            IRemoteService service = remoteService;
            if (service == null) {
                return;
            } else {
                if (storageManager != null) {
                    // The storage manager needs the client id and service before
                    // applyModuleSelection can use them.
                    storageManager.setRemoteService(clientId, service);
                    storageManager.applyModuleSelection();
                }
            }
        }
        // Reached after the wait was set up or after the selection was applied; the next
        // connection event then finds no listener.
        connectionListener = null;
    }

    public final void startControlThreadCheck() {
        // Unlike waitMateThread, a new thread is made on every call, so repeated calls run several
        // checks at once.
        Thread waitThread = new Thread(new ControlThreadWaiter(this),
                "checkIsControlThreadAbortingThread");
        waitThread.start();
    }

    public final void handleStorageChange() {
        // Records whether this activity is on top. Only then is dialog 888 shown, whose positive
        // button leaves through onButtonClick; otherwise the screen simply finishes.
        outsideStorageChanged = HwBackupBaseApplication.getInstance().isTopActivity(this);
        if (outsideStorageChanged) {
            DialogUtil.showDialog(this, null, getString(StringIds2.outside_storage_changed), this,
                    888, 1, false, false);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        String loxkApps = "locked_apps";
        // Removes the "locked_apps" entry from the "config_info" preferences before leaving.
        configStore.remove(loxkApps);
        // Each unregister call is a no-op when its receiver is null, so running them again in
        // onDestroy is harmless.
        unregisterMateReceiver();
        unregisterWifiReceiver();
        unregisterNasReceiver();
        storageManager.releaseResources();
        super.finish();
        BackupLog.logInfo(TAG, "finish");
    }

    public final void exitToOuterMedium() {
        // In the BoPD flow the user is taken back through onBackPressed. Otherwise
        // OuterMediumSelectionActivity is started first, except on TV devices, and then this
        // screen finishes.
        if (isBopdBackup) {
            onBackPressed();
        } else {
            if(!UiUtil.isTvCharacteristic()){
                Intent toMainActivity = new Intent(getApplicationContext(),
                        OuterMediumSelectionActivity.class);
                startActivity(toMainActivity);
            }
            finish();
        }
    }

    public final boolean isStartFromRecent() {
        boolean isFromRecent = false;
        Intent intent = getIntent();
        if (intent != null) {
            int intentFlag = intent.getFlags();
            int recentFlag = Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME;
            // True when either flag is set. For example, a launch with only
            // FLAG_ACTIVITY_TASK_ON_HOME still counts as coming from recents; no intent means
            // false.
            isFromRecent = (intentFlag & recentFlag) != 0;
        }
        return isFromRecent;
    }

    @Override
    public boolean onHomePressed() {
        // Home goes through the same path as back; returning true reports the press as handled.
        onBackPressed();
        return true;
    }

    public void initAppBar() {
        // Has effect only on TV devices. It hides three app bar image buttons, keeps the title
        // view and turns the first image button into a "more" button.
        if (UiUtil.isTvCharacteristic()) {
            View topbar = findViewById(IdRes.appbar_grid_select);
            View menuCus1 = ViewUtils.findView(topbar, IdRes.hwappbarpattern_imagebutton2);
            menuCus1.setVisibility(View.GONE);
            View menuCus2 = ViewUtils.findView(topbar, IdRes.hwappbarpattern_imagebutton3);
            menuCus2.setVisibility(View.GONE);
            View menuCus3 = ViewUtils.findView(topbar, IdRes.hwappbarpattern_imagebutton4);
            menuCus3.setVisibility(View.GONE);
            titleView = (HwTextView) ViewUtils.findView(topbar, IdRes.hwappbarpattern_title);
            moreButton = (HwImageButton) ViewUtils.findView(topbar, IdRes.hwappbarpattern_imagebutton1);
            moreButton.setImageResource(DrawableRes.ic_more_land);
            // Only the restore subclass gets the popup. It has one item with id 0 for deleting a
            // backup record, and MenuItemClickListener handles that id.
            if (this instanceof RestoreGridSelectActivity) {
                moreButton.setVisibility(View.VISIBLE);
                final PopupMenu popupm = new PopupMenu(GridSelectDataActivity.this, moreButton);
                popupm.setGravity(Gravity.BOTTOM);
                Menu menu = popupm.getMenu();
                int itemId = 0;
                menu.add(0, itemId, 0, getString(StringIds2.menu_delete_backup_record));
                popupm.setOnMenuItemClickListener(new MenuItemClickListener(this));
                moreButton.setOnClickListener(new MenuButtonClickListener(this, popupm));
            } else {
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    public void createListener() {
        // Replaced on every onBeforeBind, so a listener added to an older router is not this
        // field.
        listener = new ControlListener();
    }

    public boolean isControlThreadAborting() {
        IRemoteService service = remoteService;
        boolean isAborting = false;
        if (service != null) {
            try {
                // A RemoteException is logged and the method reports false, just as when no
                // service is bound.
                isAborting = service.isControlThreadAborting();
                BackupLog.logInfo(TAG, "isControlThreadAborting = ", Boolean.valueOf(isAborting));
            } catch (RemoteException e) {
                BackupLog.logWarn(TAG, "isControlThreadAborting error");
            }
        }
        return isAborting;
    }

    public void registerMateReceiver() {
        IntentFilter intentFlt = new IntentFilter();
        intentFlt.addAction("com.huawei.backup.mate");
        mateReceiver = new GridBackReceiver(this);
        // The receiver hears "com.huawei.backup.mate" broadcasts only from senders holding the
        // given permission.
        ReceiverRegistrar.registerReceiver(this, mateReceiver, intentFlt,
                "com.huawei.KoBackup.permission.ACCESS", null);
    }

    public void showResumeTip() {
        if (isPaused) {
            if (null == tipHelper) {
                tipHelper = new BackupMateNotifyManager(this);
            }
            // isUpdateNeeded chooses between the space notification and the storage-changed
            // notification; both use the value 2000.
            if (!gridFragment.isUpdateNeeded()) {
                tipHelper.notifySpaceNotEnough(2000);
            } else {
                tipHelper.notifyBackupResult(2000, getString(StringIds2.backup_friend_fail_tip),
                        getString(StringIds2.backup_storage_changed));
            }
        }
    }

    public final void showUnavailableDialog() {
        BackupLog.logInfo(TAG, "showUnavailableDialog.");
        // Order matters: the grid is switched to BoPD mode and the progress dialog is closed
        // before the backup service is stopped and dialog 888 appears.
        gridFragment.setBopd(true);
        closeMountedDialog();
        tipHelper.clearNotification2(2000);
        String backupservice = "com.huawei.KoBackup.service.logic.BackupLogicService";
        AppUtil.stopRunningService(this, backupservice);
        DialogUtil.showDialog(this, null,
                getString(StringIds2.backup_storage_changed),
                this, 888, 1,
                false, false);
        // Set last, so onResume's check in later resumes sees that this dialog has already been
        // shown.
        hasUnavailableDialog = true;
    }

    @Override
    public void onUiReady() {
        // Resets the shared mask configuration before anything new is set up for this screen.
        MaskConfig.getInstance().reset();
        storageManager = new DataGridSelectOperation();
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults apply when an extra is missing: action 113, storage 3, and false for each
            // flag. Both friend fields come from the same "key_backup_friend" extra, as they do in
            // onCreate.
            action = intent.getIntExtra("key_action", 113);
            storageType = intent.getIntExtra("key_storage", 3);
            isAutoBackup = intent.getBooleanExtra("key_autobackup", false);
            isBackupFriendMode = intent.getBooleanExtra("key_backup_friend", false);
            isFriendSelected = intent.getBooleanExtra("key_backup_friend", false);
            isBopdBackup = intent.getBooleanExtra("key_isbackup_bopd", false);
        }
        // Must follow the intent read, so the media backup location receives the launch storage
        // type rather than the field's earlier value.
        storageManager.setMediaBackupLocation(storageType);
        // Only the BoPD flow writes its BI data, and that write runs on its own thread.
        if (isBopdBackup) {
            BopdBiDateUtils.writeBopdDataByThread(getApplicationContext(),
                    storageType, EnterBoPDBIData.generateSelf());
        }
    }

    public final void restartOnStorageChange() {
        String backupservice = "com.huawei.KoBackup.service.logic.BackupLogicService";
        // Stops the backup logic service before telling the user that storage changed, then offers
        // exit through dialog 888.
        AppUtil.stopRunningService(this, backupservice);
        showResumeTip();
        DialogUtil.showDialog(this, null, getString(StringIds2.backup_storage_changed), this,
                888, 1, false, false);
    }

    @Override
    public void onBackPressed() {
        // While a list fragment is open and its selection mode is on, back does nothing at all.
        if (backListFragment != null) {
            if (!backListFragment.isSelectionEnabled()) {
                // With an empty back stack there is nothing to pop, so the screen exits. Otherwise
                // the list is popped and the grid is refreshed.
                if (0 == getFragmentManager().getBackStackEntryCount()) {
                    releaseAndExit();
                    finish();
                } else {
                    getFragmentManager().popBackStack();
                    // Runs before fragmentType is reset to 1, so its switch still sees the type of
                    // the list that was just closed. For example, closing list 507 triggers
                    // queryAppData.
                    updateFragmentState();
                    backListFragment = null;
                    fragmentType = 1;
                    // Restores the grid's action bar, which the list fragment had been given.
                    gridFragment.setupActionBar();
                }
            }
        } else {
            releaseAndExit();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean isStartFromRecent;
        Intent intent = getIntent();
        isStartFromRecent = isStartFromRecent();
        if (intent != null) {
            isBackupFriendMode = intent.getBooleanExtra("key_backup_friend", false);
            isFriendSelected = intent.getBooleanExtra("key_backup_friend", false);
        }
        // A friend-mode launch that did not come from recents sends the task to the background at
        // once; onResume then takes the preparation path.
        if (isBackupFriendMode && !isStartFromRecent) {
            moveTaskToBack(true);
        }
        // Restores the fragment type saved in onSaveInstanceState. A BadParcelableException is
        // logged and the default of 1 is kept.
        if (null != savedInstanceState) {
            try {
                fragmentType = savedInstanceState.getInt("last_type");
            } catch (BadParcelableException e) {
                BackupLog.logError(TAG, "get data error");
            }
            BackupLog.logInfo(TAG,
                    " onRestoreInstanceState() fragmentType = ", Integer.valueOf(fragmentType));
        }
        configStore = new BackupPrefs(this, "config_info");
        String key = "encrypt_salt";
        // The stored "encrypt_salt" becomes the file helper's user suffix, and the current time
        // string becomes its account name.
        String userSuffix = configStore.getString(key);
        BackupFileHelper.setAccountName(UiUtil.getCurrentTimeString());
        BackupFileHelper.setUserSuffix(userSuffix);
        // Everything above runs before super.onCreate, so those values are set before any work the
        // base class does in it.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        BackupLog.logInfo(TAG, "onDestroy");
        unregisterMateReceiver();
        unregisterWifiReceiver();
        unregisterNasReceiver();
        super.onDestroy();
        // Set only after super.onDestroy returns.
        isActivityDestroyed = true;
    }

    @Override
    public void onPause() {
        BackupLog.logInfo(TAG, "onPause");
        isPaused = true;
        // For storage type 8 the NAS keep-alive callback is dropped while paused; onResume
        // registers it again.
        if (storageType == 8) {
            NasMonitor.clearKeepAliveCallback();
        }
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        SambaDevice device;
        boolean isStartFromRecent;
        isStartFromRecent = isStartFromRecent();
        BackupLog.logInfo(TAG, "onResume, isStartFromRecent = ", Boolean.valueOf(isStartFromRecent));
        // A friend-mode resume without recents runs once, because the flag is cleared here. It
        // marks the screen paused and preparing for the device, and posts the prepare tip with
        // type 0.
        if (isBackupFriendMode && !isStartFromRecent) {
            isBackupFriendMode = false;
            isPaused = true;
            isPrepareDataForMate = true;
            showDelayedTip(0);
        } else {
            // On a normal resume an existing grid resumes automatic loading, and any pending
            // notification is cleared.
            if (null != gridFragment) {
                gridFragment.setAutoLoad(true);
                showLoadingTip();
            }
            isPaused = false;
        }

        if (storageType == 8) {
            device = ShareFolderUtil.getDevice();
            // Registers the keep-alive callback with the shared folder device's IP only if none is
            // registered and a device is known.
            if (!NasMonitor.isKeepAliveRegistered() && device != null) {
                NasMonitor.registerKeepAliveCallback(device.getIp());
            }
        }

        // This checks the storage path for type 4 whatever storageType is. Combined with a launch
        // from recents, a missing path shows the unavailable dialog once.
        boolean isStorageExist =
                StorageVolumeUtil.hasStoragePath(HwBackupBaseApplication.getInstance(), 4);
        if (isStartFromRecent && !isStorageExist && !hasUnavailableDialog) {
            showUnavailableDialog();
        }

        BackupLog.logInfo(TAG, "isStorageExist = ", Boolean.valueOf(isStorageExist),
                ",hasUnavailableDlgFlag = ", Boolean.valueOf(hasUnavailableDialog));
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves only the fragment type under "last_type", which onCreate reads back.
        if (null != savedInstanceState) {
            savedInstanceState
                    .putInt("last_type",
                            fragmentType);
        }
    }

    public void unregisterMateReceiver() {
        if (mateReceiver == null) {
            return;
        }
        // If unregistering throws, the error is logged and the field keeps its reference.
        try {
            unregisterReceiver(mateReceiver);
            mateReceiver = null;
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "unregisterBackupMateReceiver error");
        }
    }

    @Override
    public void initViews() {
        if (UiUtil.isTvCharacteristic()) {
            // On TV devices the standard action bar is hidden; initAppBar drives the app bar views
            // instead.
            actionBar.hide();
        }
    }

    public void unregisterNasReceiver() {
        if (nasReceiver == null) {
            return;
        }
        try {
            // LocalBroadcastManager keeps one instance per process, so the application context
            // reaches the same manager the receiver was registered with using this activity.
            LocalBroadcastManager localbroadcaster =
                    LocalBroadcastManager.getInstance(getApplicationContext());
            localbroadcaster.unregisterReceiver(nasReceiver);
            nasReceiver = null;
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "unregisterNasMonitorReceiver error");
        }
    }

    @Override
    public void initData3() {
        IntentFilter intentFlt;
        BackupLog.logInfo(TAG, " initView gridFragment = ", gridFragment,
                ", backListFragment = ", backListFragment);
        // The layout and app bar come before the grid fragment, because createGridFragment passes
        // the TV title view from initAppBar to the fragment.
        setContentView(LayoutRes.act_grid_all_select);
        initAppBar();
        getFragmentManager().beginTransaction().replace(IdRes.content, createGridFragment()).commit();

        // Receivers depend on the storage type. Type 8, which the log calls a shared file, gets
        // the local NAS receiver and a connectivity receiver. Type 4 gets the mate receiver. Other
        // types get none.
        if (storageType == 8) {
            BackupLog.logInfo(TAG, "Now is StorageType.SHARED_FILE, will "
                    + "init NasMonitorBroadcastReceiver.");
            // The null checks keep a repeated call from registering a second receiver of the same
            // kind.
            if (null == nasReceiver) {
                LocalBroadcastManager localbroadcaster = LocalBroadcastManager.getInstance(this);
                intentFlt = new IntentFilter("com.huawei.android.common.uilogic.NasMonitor.DISCONNECT");
                intentFlt.addAction("com.huawei.android.common.uilogic.NasMonitor.CONNECT");
                nasReceiver = new NasMonitorReceiver();
                try {
                    localbroadcaster.registerReceiver(nasReceiver, intentFlt);
                } catch (IllegalStateException e) {
                    BackupLog.logError(TAG, "initView: registerReceiver fail");
                }
            }

            if (null == wifiReceiver) {
                intentFlt = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                wifiReceiver = new WifiMonitorReceiver();
                ReceiverRegistrar.registerReceiver(this, wifiReceiver, intentFlt);
            }
        } else if (storageType == 4) {
            registerMateReceiver();
        } else {
            BackupLog.logInfo(TAG, "do nothing.");
        }
        BiReportUtils.reportToServer(getApplicationContext());
    }

    public void unregisterWifiReceiver() {
        if (wifiReceiver == null) {
            return;
        }
        try {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "unregisterWifiMonitorReceiver error");
        }
    }

    public void updateFragmentState() {
        // Without a grid nothing happens. Otherwise the grid is marked for reload and re-queries
        // the data of the list just left. For example, type 502 calls queryContactData and type 1
        // calls no query.
        if (gridFragment == null) {
            return;
        } else {
            gridFragment.setNeedReload(true);
            switch (fragmentType) {
                case 500:
                    gridFragment.querySmsData();
                    break;
                case 502:
                    gridFragment.queryContactData();
                    break;
                case 507:
                    gridFragment.queryAppData();
                    break;
                case 508:
                    gridFragment.queryOtherData();
                    break;
                default:
                    break;
            } // end switch
            // Shows the TV "more" button again, which onIndexChanged hid when the list opened.
            if (UiUtil.isTvCharacteristic() && (gridFragment instanceof RestoreGridSelectFragment)) {
                moreButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setTheme(final int themeResId) {
        // The requested theme id is ignored, and the fixed resource id is always applied instead.
        super.setTheme(33947656);
    }

    @Override
    public void registerReceivers() {
        super.registerReceivers();
    }

    public final void showMountedDialog(String text, boolean isCanCancel) {
        // The latch is set before the showing check, so once called, every later call returns
        // early, even after closeMountedDialog has run.
        if (mountedDialogShown) {
            return;
        } else {
            mountedDialogShown = true;
        }
        if (mountedDialog != null && mountedDialog.isShowing()) {
            BackupLog.logError(TAG, "Already have showing dialog.");
            return;
        }
        BackupLog.logInfo(TAG, "showMountedDialog.");
        mountedDialog = WidgetBuilder.createProgressDialog(this);
        mountedDialog.setMessage(text);
        // The caller decides if back can cancel the dialog; a touch outside never does.
        mountedDialog.setCancelable(isCanCancel);
        mountedDialog.setCanceledOnTouchOutside(false);
        mountedDialog.show();
    }

    public BackHandledFragment createBackFragment(int type) {
        // Records the type even if no fragment matches it. Types 500, 502 and 508 get a
        // DbModuleSelectFragment, 507 gets a BackupAppModuleSelectFragment, and any other type
        // leaves backListFragment unchanged.
        fragmentType = type;
        switch (type) {
            case 500:
            case 502:
            case 508:
                backListFragment = DbModuleSelectFragment.newInstance(type);
                backListFragment.setActionBar(actionBar);
                // Auto backup applies to the list only when the friend target was not chosen. For
                // example, isAutoBackup true and isFriendSelected false gives true.
                boolean autoBackupFlag =
                        (isAutoBackup && !isFriendSelected);
                backListFragment.setAutoBackup(autoBackupFlag);
                backListFragment.setAction(action);
                break;
            case 507:
                backListFragment = BackupAppModuleSelectFragment.newInstance(type);
                backListFragment.setActionBar(actionBar);
                break;
            default:
                break;
        } // end switch
        if (UiUtil.isTvCharacteristic()) {
            backListFragment.setTitleView(titleView);
        }
        return backListFragment;
    }

    public void showDelayedTip(int type) {
        if (null == tipHelper) {
            tipHelper = new BackupMateNotifyManager(this);
        } // end if
        // The value 2000 and the caller's type are passed to notifyPrepareProgress; onResume
        // passes type 0.
        int prepareDelayTime = 2000;
        tipHelper.notifyPrepareProgress(prepareDelayTime, type);
    }

    @Override
    public DataGridSelectOperation getSelection() {
        // Hands the storage manager created in onUiReady to callers through the selection callback
        // interface.
        return storageManager;
    }

    @Override
    public void onIntentReceived(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only the device preparation path reacts, and only to media-mounted and USB-detached
        // intents; onBackupAction skips those same intents in that state.
        if (isPrepareDataForMate) {
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
                    || UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                // On detach the steps match showUnavailableDialog, plus the resume tip: BoPD mode,
                // close the progress dialog, stop the service, then dialog 888. The
                // hasUnavailableDialog flag is not set here.
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    gridFragment.setBopd(true);
                    closeMountedDialog();
                    String backupservice = "com.huawei.KoBackup.service.logic.BackupLogicService";
                    AppUtil.stopRunningService(this, backupservice);
                    showResumeTip();
                    DialogUtil.showDialog(this, null,
                            getString(StringIds2.backup_storage_changed), this,
                            888, 1, false, false);
                }
                Object volumeExtra = null;
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A bad parcel is logged, and the volume check below then sees null and does
                    // nothing.
                    try {
                        volumeExtra = bundle.get(StorageVolume.EXTRA_STORAGE_VOLUME);
                    } catch (BadParcelableException e) {
                        BackupLog.logError(TAG, "get data error");
                    }
                }
                if (volumeExtra instanceof StorageVolume) {
                    StorageVolume sv = (StorageVolume) volumeExtra;
                    boolean isMateDevice =
                            BackupMateUtils.isBackupMate(this, sv.getUuid());
                    BackupLog.logInfo(TAG, "Has SV info, will save fsUuid, "
                            + "removed device isBackupMate = ", Boolean.valueOf(isMateDevice));
                    // Only a volume that BackupMateUtils recognises by UUID counts. Its UUID is
                    // stored as "cur_hwmate_fsuuid", it is reported as mounted, and the wait
                    // thread is started when one-key backup is to continue.
                    if (isMateDevice) {
                        new BackupPrefs(this, "config_info").putString("cur_hwmate_fsuuid", sv.getUuid());
                        BackupMateUtils.onDevMounted();
                        if (BackupMateUtils.isContinueOnekeyBackup()) {
                            if (!waitMateThread.isAlive()) {
                                try {
                                    waitMateThread.start();
                                } catch (IllegalThreadStateException e) {
                                    BackupLog.logError(TAG, "Thread is Started");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackupAction(String action) {
        BackupLog.logInfo(TAG, "isPrepareDataForMate = ", Boolean.valueOf(isPrepareDataForMate),
                ", action = ", action);
        // While preparing for the device, these two actions are left to onIntentReceived.
        if (isPrepareDataForMate
                && (Intent.ACTION_MEDIA_MOUNTED.equals(action) || UsbManager.ACTION_USB_DEVICE_DETACHED
                        .equals(action))) {
            return;
        }

        boolean isStorageExist =
                StorageVolumeUtil.hasStoragePath(this, storageType);
        // Nothing happens while the storage path for the current type still exists.
        if (!isStorageExist) {
            gridFragment.setNeedUpdateItems(true);
            outsideStorageChanged =
                    HwBackupBaseApplication.getInstance().isTopActivity(this);
            // Off screen the activity simply finishes. On top it shows dialog 888, with the
            // backup-stopped text while preparing and the outside-storage text otherwise.
            if (outsideStorageChanged) {
                gridFragment.setBopd(true);
                if (isPrepareDataForMate) {
                    closeMountedDialog();
                    String backupservice = "com.huawei.KoBackup.service.logic.BackupLogicService";
                    AppUtil.stopRunningService(this, backupservice);
                    showResumeTip();
                    DialogUtil.showDialog(this, null, getString(StringIds2.backup_storage_changed),
                            this, 888, 1, false,
                            false);
                } else {
                    DialogUtil.showDialog(this, null, getString(StringIds2.outside_storage_changed),
                            this, 888, 1, false,
                            false);
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        switch (dialogId) {
            case 777:
                // Dialog 777 opens the backup encryption screen only on the positive button.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent backup_encrypt =
                            new Intent(getApplicationContext(), BackupEncryptActivity.class);
                    startActivity(backup_encrypt);
                }
                break;
            case 888:
                // Dialog 888 is always dismissed. Its positive button finishes directly for
                // storage type 8 and otherwise goes through exitToOuterMedium.
                DialogUtil.dismissDialog(this);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (storageType == 8) {
                        finish();
                    } else {
                        exitToOuterMedium();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIndexChanged(int type) {
        // Builds the list for the chosen type. An unknown type leaves any earlier backListFragment
        // in place, and that fragment is then shown again.
        createBackFragment(type);
        if (backListFragment != null) {
            // Stops the grid from reloading while it is hidden; updateFragmentState sets this back
            // to true when the list is closed.
            gridFragment.setNeedReload(false);
            FragmentTransaction transaction =
                    getFragmentManager().beginTransaction();
            transaction.replace(IdRes.content, backListFragment);
            // Adding to the back stack is what lets onBackPressed see a non-zero entry count and
            // pop back to the grid.
            transaction.addToBackStack(null);
            transaction.commit();
        }
        fragmentReplaced = true;
        if (UiUtil.isTvCharacteristic()) {
            moreButton.setVisibility(View.GONE);
        }
        invalidateOptionsMenu();
    }

    /**
     * Registered only for storage type 8. When a connectivity change leaves Wi-Fi disconnected, it
     * goes through handleStorageChange, which shows dialog 888 or finishes.
     */
    private class WifiMonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            BackupLog.logInfo(TAG, "WifiMonitorBroadcastReceiver action = ", action);
            if (ArrayUtils.isEmpty(new String[] {action})) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean wifiConnected = ShareFolderUtil.isWifiConnected(context);
                if (!wifiConnected) {
                    BackupLog.logInfo(TAG, "WifiMonitorBroadcastReceiver, Wifi disconnect.");
                    handleStorageChange();
                }
            }
        }
    }

    /**
     * Listens on the local broadcast manager. A disconnect only acts while storageType is 8, and a
     * connect is only logged.
     */
    private class NasMonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            BackupLog.logInfo(TAG, "action = ", action);
            if (ArrayUtils.isEmpty(new String[] {action})) {
                return;
            }
            if ("com.huawei.android.common.uilogic.NasMonitor.DISCONNECT".equals(action)) {
                if (storageType == 8) {
                    handleStorageChange();
                }
                BackupLog.logInfo(TAG,
                        "GridSelectDataActivity listened, nas is disconnect.");
            } else if ("com.huawei.android.common.uilogic.NasMonitor.CONNECT".equals(action)) {
                BackupLog.logInfo(TAG,
                        "GridSelectDataActivity listened, nas is connected.");
            } else {
                BackupLog.logDebug(TAG, "nothing to do");
            }
        }
    }

    /**
     * Added to the response router in onBeforeBind. When the router reports a start, it clears the
     * grid selection and dismisses the grid's dialogs.
     */
    public class ControlListener extends EmptyMessageCallback {
        public ControlListener() {
        }

        @Override
        public void handleStart() {
            gridFragment.onSelectionCleared();
            gridFragment.dismissDialogs();
        }
    }
}
