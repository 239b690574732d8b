/*
 * Base fragment for a screen that lets the user pick backup modules, tying background data loading
 * to a selection list and a select-all checkbox. On creation it reads its arguments and measures
 * free space, which is read in the background through NasManager for storage type 8. It then
 * starts a media load task, either at once or after polling for a mounted storage device. Loaders
 * and the data provider post message codes to a weakly referenced handler, which finishes
 * selections and calls overridable hooks. When both app and media data report done, every module
 * is selected, the progress dialog closes and the UI refreshes. Subclasses supply the adapter and
 * the list refresh, and teardown stops the loader, dialog, timer, provider and adapter.
 */
package com.huawei.android.common.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.logic.BackupPathManager;
import com.huawei.android.backup.common.model.BackupModule;
import com.huawei.android.backup.common.utils.StorageUtils;
import com.huawei.android.backup.nas.NasManager;
import com.huawei.android.common.activity.MediaSelectDataActivity;
import com.huawei.android.common.adapter.ListAdapter;
import com.huawei.android.common.callback.ActivityCallback;
import com.huawei.android.common.callback.SelectionListener;
import com.huawei.android.common.listener.select.SelectionCallback;
import com.huawei.android.common.manager.BackupManager;
import com.huawei.android.common.manager.MediaLoadTask;
import com.huawei.base.log.util.LogUtil;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsGridSelectFrament extends BackHandledFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, SelectionListener, SelectionCallback {
    public boolean flagD = false;
    public boolean flagE = false;
    public boolean flagF = false;
    /**
     * Default action code, overwritten from the "key_action" argument in readArguments and passed
     * on to the media task and the media select activity.
     */
    protected int actionType = 113;
    protected ListAdapter adapter;
    protected boolean allSelected = false;
    protected boolean autoBackup = false;
    protected boolean backupToFriend = false;
    protected View contentView;
    protected BackupManager dataProvider;
    /**
     * Starts true, so the NAS size handler refreshes the list only if something cleared this flag
     * before the size arrived.
     */
    protected boolean initialized = true;
    protected List<BackupModule> items;
    protected ListView listView;
    protected boolean localBackupMode = false;
    protected MediaLoadTask mediaLoadTask;
    protected boolean needUpdateChecked = false;
    protected boolean pendingSelectAll = false;
    protected boolean pendingRefresh = false;
    protected boolean selectAllDone = false;
    protected CheckBox selectAllBox;
    /**
     * Selection-state flags shared between the UI thread callbacks below; the two "DataGetDone"
     * flags together gate the automatic select-all.
     */
    protected List<BackupModule> selectedItems = new ArrayList<>();
    protected boolean appsDataGetDone = false;
    protected boolean selectInProgress = false;
    protected HwProgressDialogInterface progressDialog;
    protected Timer timeoutTimer;
    /**
     * Set only by the timeout task so that dismissProgressDialog can log that the dismissal came
     * from the timer rather than from normal completion.
     */
    private boolean timedOut = false;
    protected boolean mediaDataGetDone = false;
    protected Button positiveButton;
    protected Button secondaryButton;
    protected long storageSize;
    /**
     * Storage type, read from "key_storage"; the value 8 switches free-space measurement to the
     * asynchronous NAS path in readArguments.
     */
    protected int storageType = 2;
    private String savePath = "";
    protected TextView hintText;
    protected TextView summaryText;
    private final String nasSizeKey = "nas_availble_size";
    protected boolean nasSizeLoaded = false;
    /**
     * Receives the NAS free-space result from initNasAvailableSize; a plain Handler is bound to
     * the looper of the thread that constructs the fragment.
     */
    private NasSizeHandler nasSizeHandler = new NasSizeHandler();
    /**
     * Registered with the data provider and given to the media load task, so their progress
     * messages reach WeakFragmentHandler.
     */
    protected Handler handler = new WeakFragmentHandler(this);
    // Waits until the mounted device exposes its path, then starts loading media.
    private Thread mountWaitThread = new Thread(new Runnable() {
        @Override
        public void run() {
            LogUtil.info("AbsGridSelectFrament", "mate has been mounted and waits for getting its path.");
            // The counter is decremented before the loop test and the loop runs while it is at
            // least 0, so from 50 it sleeps up to 51 times at 200 ms, about 10.2 seconds, before
            // giving up.
            int retryTime = 50;
            do {
                try {
                    Thread.sleep(200);
                    retryTime--;
                    boolean hasDevice = StorageUtils.hasStorageDevice(HwBackupBaseApplication.getAppContext(), 4);
                    LogUtil.info("AbsGridSelectFrament", "Mounted ok, wait exist path......" + " hasDevice = " + hasDevice + ", retryTime = " + retryTime);
                    if (hasDevice) {
                        break;
                    }
                } catch (InterruptedException e) {
                    LogUtil.info("AbsGridSelectFrament", "InterruptedException, = ", e);
                    // An interrupt, sent by onDestroy, ends the wait without starting the media
                    // load.
                    return;
                }
            } while (retryTime >= 0);
            // Reached either when the device appears or when the retries run out, so loading
            // starts in both cases.
            AbsGridSelectFrament.this.startMediaLoad();
        }
    });

    private class NasSizeHandler extends Handler {
        private NasSizeHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message code 11, the one posted by initNasAvailableSize, is handled; any other
            // code is ignored.
            if (11 == msg.what) {
                LogUtil.info("AbsGridSelectFrament", "initNasAvailbleSize done.");
                Bundle nasSizeBundle = msg.getData();
                if (nasSizeBundle != null) {
                    // A missing key yields 0, so free space reads as zero rather than keeping an
                    // older value.
                    AbsGridSelectFrament.this.storageSize = nasSizeBundle.getLong("nas_availble_size", 0);
                }
                AbsGridSelectFrament.this.nasSizeLoaded = true;
                if (!AbsGridSelectFrament.this.initialized) {
                    AbsGridSelectFrament.this.initialized = true;
                    AbsGridSelectFrament.this.refreshList();
                }
            }
        }
    }

    /**
     * Holds the fragment only through a WeakReference and drops messages once it has been
     * collected; each message code maps to one completion step.
     */
    private class WeakFragmentHandler extends Handler {
        private WeakReference<AbsGridSelectFrament> fragmentRef;

        WeakFragmentHandler(AbsGridSelectFrament fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AbsGridSelectFrament fragment = this.fragmentRef.get();
            if (fragment == null) {
                LogUtil.error("AbsGridSelectFrament", "handleMessage: frament should not be null.");
                return;
            }
            switch (msg.what) {
                case 0:
                    LogUtil.info("AbsGridSelectFrament", "select one item done !");
                    // Code 0: a single-item selection finished; the subclass hook decides what to
                    // refresh.
                    AbsGridSelectFrament.this.onItemSelected(fragment);
                    break;
                case 1:
                    LogUtil.info("AbsGridSelectFrament", "select all done !");
                    if (fragment.adapter != null) {
                        // Code 1: select-all finished in the background, so the adapter marks
                        // every row, the select-all hook gets true, and the in-progress flag is
                        // cleared before the data-refreshed hook runs.
                        fragment.adapter.selectAll();
                    }
                    AbsGridSelectFrament.this.onSelectAllChanged(true);
                    AbsGridSelectFrament.this.selectAllDone = true;
                    AbsGridSelectFrament.this.selectInProgress = false;
                    fragment.onDataRefreshed();
                    break;
                case 2:
                    // Code 2: a selection pass ended; clearing the flag first lets later
                    // selections start, then the adapter, UI and list are refreshed.
                    AbsGridSelectFrament.this.selectInProgress = false;
                    if (fragment.adapter != null) {
                        fragment.adapter.onSelectFinished();
                    }
                    fragment.refreshUi();
                    fragment.refreshList();
                    break;
                case 3:
                    LogUtil.info("AbsGridSelectFrament", "get appsDataDone !");
                    // Code 3: app data loaded; onAppsDataDone may trigger the automatic select-all
                    // when media data is already done, and the adapter is refreshed afterwards.
                    AbsGridSelectFrament.this.onAppsDataDone(fragment);
                    fragment.onDataRefreshed();
                    AbsGridSelectFrament.this.adapter.refresh();
                    break;
                case 8:
                    fragment.refreshUi();
                    break;
                case 12:
                    LogUtil.info("AbsGridSelectFrament", "get mediaDataDone !");
                    // Code 12: media data loaded; onMediaDataDone also stops the load task.
                    AbsGridSelectFrament.this.onMediaDataDone(fragment);
                    break;
                case 66:
                    AbsGridSelectFrament.this.onSelectAllChanged(false);
                    break;
                default:
                    // Any unlisted code goes to the subclass hook, which does nothing by default.
                    fragment.handleOtherMessage(msg);
                    break;
            }
        }
    }

    protected abstract void setupAdapter();

    public abstract void refreshList();

    public void onDataReset() {
    }

    public void onSelectionRefresh() {
    }

    protected void onSelectAllChanged(boolean checked) {
    }

    protected void onItemSelected(AbsGridSelectFrament fragment) {
    }

    protected void onDataRefreshed() {
    }

    /**
     * Marks app data done first so the combined check in setAppsDataGetDone can run, then lets the
     * provider update app selection and announce the load.
     */
    protected void onAppsDataDone(AbsGridSelectFrament fragment) {
        fragment.setAppsDataGetDone();
        fragment.dataProvider.updateAppsSelection();
        fragment.dataProvider.notifyAppsDataLoaded();
    }

    /**
     * Marks media data done, which may trigger the automatic select-all, and then stops and drops
     * the media load task.
     */
    protected void onMediaDataDone(AbsGridSelectFrament fragment) {
        fragment.setMediaDataGetDone();
        fragment.stopMediaLoad();
    }

    public void onSelectionCleared() {
    }

    public void onRefreshRequested() {
    }

    protected void handleOtherMessage(Message msg) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ActivityCallback; otherwise no data provider is set and
        // later calls that use it depend on a subclass setting one.
        if (activity instanceof ActivityCallback) {
            this.activityCallback = (ActivityCallback) activity;
            setDataProvider(SelectFragmentHelper.getDataProvider(this.activityCallback));
        } else {
            LogUtil.error("AbsGridSelectFrament", "onAttach err!");
        }
    }

    protected void showProgressDialog(String content, boolean isCanceled) {
        // A new dialog is built only when none is showing; a second call while one is visible only
        // logs, so the timer is not restarted.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = WidgetBuilder.createProgressDialog(this.hostActivity);
            this.progressDialog.setMessage(content);
            this.progressDialog.setCancelable(isCanceled);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
            startTimeoutTimer();
            return;
        }
        LogUtil.warn("AbsGridSelectFrament", "Already have a showing dialog.");
    }

    // Dismisses the progress dialog if it is still showing after five minutes.
    private void startTimeoutTimer() {
        if (this.hostActivity == null) {
            LogUtil.error("AbsGridSelectFrament", "startTimer  ACTIVITY  NULL");
            return;
        }
        // Cancels any earlier timer so only one timeout is pending per shown dialog.
        cancelTimeoutTimer();
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (AbsGridSelectFrament.this.hostActivity != null) {
                    // The timer task runs on the Timer's own thread, so the dialog is closed on
                    // the UI thread through runOnUiThread.
                    AbsGridSelectFrament.this.hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AbsGridSelectFrament.this.timedOut = true;
                            AbsGridSelectFrament.this.dismissProgressDialog();
                        }
                    });
                }
            }
        }, 300000);
    }

    private void cancelTimeoutTimer() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }

    public void setStorageSize(long storage) {
        this.storageSize = storage;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public void dismissProgressDialog() {
        // Nothing happens, not even cancelling the timer, while the host activity is missing or
        // finishing; onDestroy covers that case separately.
        if (this.hostActivity != null && !this.hostActivity.isFinishing()) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                if (this.timedOut) {
                    LogUtil.error("AbsGridSelectFrament", "timeOut to dissmiss dialog !");
                }
                this.progressDialog.dismiss();
                this.progressDialog = null;
                this.timedOut = false;
            }
            cancelTimeoutTimer();
        }
    }

    public void setMediaDataGetDone() {
        LogUtil.info("AbsGridSelectFrament", "setMediaDataGetDone");
        this.mediaDataGetDone = true;
        // In this class needUpdateChecked is set only by setAppsDataGetDone, so this branch fires
        // only when app data finished first; with media first, setAppsDataGetDone performs the
        // select-all instead.
        if (this.appsDataGetDone && this.needUpdateChecked) {
            LogUtil.info("AbsGridSelectFrament", "setMediaDataGetDone, yes isAppsDataGetDone and isNeedUpdateCheckedIems are true.");
            updateSelectState(true);
            dismissProgressDialog();
            refreshUi();
        }
    }

    public void setAppsDataGetDone() {
        // Whichever of the two loaders finishes second performs the select-all, dismisses the
        // dialog and refreshes, so this runs once both flags are true regardless of order.
        this.needUpdateChecked = true;
        this.appsDataGetDone = true;
        if (this.appsDataGetDone && this.mediaDataGetDone) {
            updateSelectState(true);
            dismissProgressDialog();
            refreshUi();
        }
    }

    public void setItems(List<BackupModule> items) {
        this.items = items;
    }

    protected void setDataProvider(BackupManager dataProvider) {
        // A null provider is ignored and leaves the previous one, its handler registration and the
        // items in place.
        if (dataProvider != null) {
            this.dataProvider = dataProvider;
            // Registering the handler lets the provider deliver message codes such as 3 to
            // WeakFragmentHandler.
            SelectFragmentHelper.registerHandler(this.dataProvider, this.handler);
            setItems(dataProvider.getDisplayModules());
        }
    }

    protected void onDataChanged() {
    }

    public String getTitleText() {
        return getString(R.string.select_data);
    }

    protected boolean isBackupDataPath(String path) {
        boolean isBackupDataPath = false;
        // Null or empty paths count as not a backup data path; for example
        // "/storage/emulated/0/backup/Data/x" contains the marker and returns true.
        if (!TextUtils.isEmpty(path)) {
            isBackupDataPath = path.contains("/backup/Data");
        }
        return isBackupDataPath;
    }

    public void startMediaLoad() {
        this.mediaLoadTask = new MediaLoadTask(this.handler);
        // Configuration must use the values from readArguments, which is why onCreate reads
        // arguments before starting the load.
        SelectFragmentHelper.configureMediaLoadTask(this.mediaLoadTask, this.actionType, this.savePath, this.storageType);
        // When the provider is a BackupPathManager whose save path holds "/backup/Data", only
        // localBackupMode is set and the task is never started.
        if ((this.dataProvider instanceof BackupPathManager) && isBackupDataPath(((BackupPathManager) this.dataProvider).getSavePath())) {
            this.localBackupMode = true;
        } else if (!this.mediaLoadTask.isAlive()) {
            this.mediaLoadTask.start();
        }
    }

    public void stopMediaLoad() {
        if (this.mediaLoadTask != null) {
            this.mediaLoadTask.stopTask();
            this.mediaLoadTask = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.info("AbsGridSelectFrament", "onCreate.");
        // Clears the shared select-all flag held by SelectFragmentHelper before any loading
        // begins.
        SelectFragmentHelper.setAllSelected(false);
        readArguments();
        // With backupToFriend set, loading waits for a mounted storage device on mountWaitThread;
        // otherwise it starts at once.
        if (this.backupToFriend) {
            LogUtil.info("AbsGridSelectFrament", "Is backupToFriend, wait mounted");
            this.mountWaitThread.start();
        } else {
            LogUtil.info("AbsGridSelectFrament", "not USB");
            startMediaLoad();
        }
        super.onCreate(savedInstanceState);
        if (LogUtil.isLoggable()) {
            LogUtil.info("AbsGridSelectFrament", " onCreate");
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().getDecorView().setContentDescription(getTitleText());
        }
    }

    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Missing int and boolean keys read as 0 and false, and a missing save path reads as
            // null.
            this.actionType = args.getInt("key_action");
            this.storageType = args.getInt("key_storage");
            this.savePath = args.getString("key_save_path");
            this.autoBackup = args.getBoolean("key_autobackup");
        }
        if (8 == this.storageType) {
            // Storage type 8 measures space on a background thread only when a NAS is connected;
            // otherwise storageSize keeps its previous value.
            if (NasManager.getConnectedNas() != null) {
                initNasAvailableSize();
            }
        } else {
            // Other storage types are measured synchronously on the calling thread.
            this.storageSize = StorageUtils.getAvailableSize(getActivity(), this.storageType);
        }
    }

    private void initNasAvailableSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.info("AbsGridSelectFrament", "initNasAvailbleSize start.");
                // Clears the loaded flag before the blocking size query, and the result returns to
                // the handler as message code 11 with the size in a Bundle.
                AbsGridSelectFrament.this.nasSizeLoaded = false;
                long availbleSize = NasManager.getAvailableSize();
                Message msg = AbsGridSelectFrament.this.nasSizeHandler.obtainMessage();
                msg.what = 11;
                Bundle nasSizeBundle = new Bundle();
                nasSizeBundle.putLong("nas_availble_size", availbleSize);
                msg.setData(nasSizeBundle);
                msg.sendToTarget();
            }
        }).start();
    }

    public void bindClickListeners() {
        if (this.positiveButton != null) {
            this.positiveButton.setOnClickListener(this);
        }
        if (this.secondaryButton != null) {
            this.secondaryButton.setOnClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (LogUtil.isLoggable()) {
            LogUtil.info("AbsGridSelectFrament", " onResume");
        }
        // A refresh requested while the fragment was not resumed is applied once here and then
        // cleared.
        if (this.pendingRefresh) {
            refreshUi();
            this.pendingRefresh = false;
        }
        updateTitleBar();
    }

    @Override
    public void onDestroy() {
        if (this.mountWaitThread != null) {
            // Interrupting the wait thread makes it return without calling startMediaLoad after
            // the fragment is gone.
            this.mountWaitThread.interrupt();
        }
        stopMediaLoad();
        super.onDestroy();
        dismissProgressDialog();
        // Covers the case where dismissProgressDialog did nothing because the host activity was
        // missing or finishing.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        cancelTimeoutTimer();
        if (LogUtil.isLoggable()) {
            LogUtil.info("AbsGridSelectFrament", "stopMediaLoadTask and onDestroy");
        }
        // The provider and adapter are released last, after loaders and dialogs that might still
        // call into them are stopped.
        if (this.dataProvider != null) {
            this.dataProvider.release();
        }
        if (this.adapter != null) {
            this.adapter.release();
        }
    }

    /**
     * Refreshes rows first so the select-all box is computed from current module states.
     */
    public void refreshUi() {
        this.adapter.refresh();
        refreshSelectAllBox();
    }

    protected boolean canSelectAll() {
        // Select-all is allowed only when a provider exists, both data sets are loaded and apps
        // have finished loading in this fragment.
        return this.dataProvider != null && this.dataProvider.isAppsDataLoaded() && this.dataProvider.isMediaDataLoaded() && this.needUpdateChecked;
    }

    public void updateSelectState(boolean needUpdate) {
        // Keeps the local flag, the shared helper flag, the provider and the adapter in the same
        // selected or unselected state.
        this.allSelected = needUpdate;
        SelectFragmentHelper.setAllSelected(this.allSelected);
        if (needUpdate) {
            this.dataProvider.selectAllModules();
            this.adapter.selectAll();
            return;
        }
        this.dataProvider.unselectAllModules();
        this.adapter.unselectAll();
    }

    public void notifyAppsSelected() {
        // Each notify method reads a selected size plus names or a count from the provider and
        // reports them under one category tag; only the SMS variant checks for a null provider.
        long selectedSize = this.dataProvider.getSelectedAppsSize();
        List<String> apps = this.dataProvider.getSelectedAppNames();
        this.dataProvider.reportSelectedItems("app", selectedSize, apps);
    }

    public void notifyContactsSelected() {
        long selectedSize = this.dataProvider.getSelectedContactsSize();
        int contactsNum = this.dataProvider.getSelectedContactsNum();
        this.dataProvider.reportSelectedCount("contact", selectedSize, contactsNum);
    }

    public void notifyOtherSelected() {
        long selectedSize = this.dataProvider.getSelectedOtherSize();
        List<String> apps = this.dataProvider.getSelectedOtherNames();
        this.dataProvider.reportSelectedItems("other", selectedSize, apps);
    }

    public void notifySmsSelected() {
        if (this.dataProvider != null) {
            long selectedSize = this.dataProvider.getSelectedSmsSize();
            int smsNum = this.dataProvider.getSelectedSmsNum();
            this.dataProvider.reportSelectedCount("sms", selectedSize, smsNum);
        }
    }

    /**
     * Opens the media picker for one module type, carrying action, storage and auto-backup
     * settings, under request code 22.
     */
    public void startMediaSelectActivity(boolean isAutoBackup, int moduleType) {
        Intent intent = new Intent();
        Activity activity = getActivity();
        if (activity != null) {
            intent.setClass(activity, MediaSelectDataActivity.class);
            intent.putExtra("key_module_type", moduleType);
            intent.putExtra("key_action", this.actionType);
            intent.putExtra("key_storage", this.storageType);
            intent.putExtra("key_autobackup", isAutoBackup);
            startActivityForResult(intent, 22);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Either the system icon1 id or the layout's left icon closes the host activity; other ids
        // are ignored.
        if (id == android.R.id.icon1 || id == R.id.left_icon) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void onSelectionCountChanged(int selectedCount) {
        refreshList();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onSelectionCountUpdate(int count) {
        LogUtil.info("AbsGridSelectFrament", "onItemSelectedChange count=  " + count);
        onSelectionCountChanged(count);
    }

    public void onMediaResultReceived(Intent data) {
        // A missing module type falls back to 503; unknown types skip the update but the adapter
        // is still refreshed.
        int moduleType = data.getIntExtra("key_module_type", 503);
        BackupModule module = this.dataProvider.getModule(moduleType);
        if (module != null) {
            long estimatedSize = data.getLongExtra("key_module_estimate_size", 0);
            long checkedSize = data.getLongExtra("key_module_checked_size", 0);
            int checkedCount = data.getIntExtra("key_module_total_num", 0);
            // Writes the picked count and sizes back into the module, with 0 for the fourth
            // argument, and then refreshes that module in the provider.
            this.dataProvider.updateModule(module, checkedCount, 0, estimatedSize, checkedSize);
            this.dataProvider.refreshModule(module);
        }
        this.adapter.refresh();
    }

    @Override
    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void updateTitleBar() {
        if (this.actionBar != null) {
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setTitle(getTitleText());
        }
    }

    public void resetMediaSelection() {
        // Clears the select-all state in the local flag, the shared helper and the adapter, then
        // reloads the adapter from the current items.
        this.allSelected = false;
        SelectFragmentHelper.setAllSelected(false);
        SelectFragmentHelper.setAdapterChecked(this.adapter, false);
        this.adapter.setData(this.items);
        this.adapter.refresh();
    }

    public void setBackupToFriend(boolean value) {
        this.backupToFriend = value;
    }

    protected boolean isAllItemsChecked() {
        List<BackupModule> itemsAll = this.dataProvider.getAllModules();
        int len = itemsAll.size();
        for (int i = 0; i < len; i++) {
            BackupModule module = itemsAll.get(i);
            // A module passes if it is checked, or if it is empty (total at most 0) and the screen
            // is not local auto-backup, or if it has one named module that is always exempt.
            // Example: an unchecked module with total 0 passes normally, but fails when autoBackup
            // is true and backupToFriend is false.
            if (!(module.isChecked() || ((module.getTotalNum() <= 0 && !isAutoBackupLocal()) || "wechat_record".equals(module.getModuleName())))) {
                return false;
            }
        }
        return true;
    }

    private boolean isAutoBackupLocal() {
        // Local auto-backup means auto-backup is on and the target is not a friend's device.
        return this.autoBackup && !this.backupToFriend;
    }

    protected void refreshSelectAllBox() {
        if (this.selectAllBox == null) {
            LogUtil.error("AbsGridSelectFrament", " refreshSelectAllCheckBox :allSelectBox is null.");
        } else if (isAllItemsChecked() && this.selectAllBox.isEnabled()) {
            this.selectAllBox.setChecked(true);
        } else {
            this.selectAllBox.setChecked(false);
        }
    }
}
