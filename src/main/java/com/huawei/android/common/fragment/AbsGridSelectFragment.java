/*
 * Base fragment for a grid where the user picks data modules to back up or restore. onAttach takes
 * a DataGridSelectOperation worker from a SelectionCallback activity, points its notifications at
 * this fragment's handler and loads the module list. onCreate then reads the arguments (action,
 * storage type, save path) and either starts a thread that waits for a mount or starts a
 * MediaFilesLoadTask. Load results come back as messages on SelectMessageHandler, and NAS free
 * space comes back on NasSizeHandler. Progress and alert dialogs each start a timeout timer, which
 * dismissDialogs cancels. Subclasses supply updateSelectionState and override the empty hooks.
 */
package com.huawei.android.common.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.resource.drawable.StringIds2;
import app.cache.model.BaseModule;
import app.backup.storage.StorageVolumeUtil;
import app.resource.drawable.IdRes;
import app.backup.file.RestoreGridSelectOperation;
import app.ui.util.UiUtil;
import app.sharefolder.ShareFolderUtil;
import app.backup.execute.GridModuleAdapter;
import app.backup.execute.ItemClickCallback;
import app.callback.IndexCallback;
import app.callback.SelectionCallback;
import app.common.ui.DialogUtil;
import app.backup.media.load.DataGridSelectOperation;
import app.backup.media.load.MediaFilesLoadTask;
import app.fragment.FragmentCountdownTimer;
import app.fragment.DelayedStartTask;
import app.fragment.MountWaitTask;
import app.fragment.NasSizeTask;
import app.fragment.SelectionHelper;
import app.log.BackupLog;

import com.huawei.android.common.activity.MediaSelectDataActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public abstract class AbsGridSelectFragment extends BackHandledFragment implements View.OnClickListener, IndexCallback,
        DialogUtil.DialogCallback, ItemClickCallback {
    public HwButton cancelButton;

    public GridModuleAdapter adapter;

    /**
     * Free space on the target storage; filled synchronously in readArguments, by
     * setNasAvailableSize, or later by NasSizeHandler for NAS storage.
     */
    public long nasAvailableSize;

    public List<BaseModule> moduleList;
    public LinearLayoutManager layoutManager;
    public DataGridSelectOperation worker;
    public LinearLayout contentLayout;


    public TextView summaryText;
    public LinearLayout bottomLayout;
    public TextView hintText;
    public HwCheckBox allSelectBox;
    public HwButton confirmButton;
    public HwDialogInterface dialog;
    public HwProgressDialogInterface progressDialog;
    public AlertDialog alertDialog;
    public View rootView;
    public HwRecyclerView recyclerView;

    public MediaFilesLoadTask backupThread;
    public Timer timeoutTimer;
    public CountDownTimer countDown;

    public boolean needUpdate = false;

    public boolean autoLoad = false;

    public boolean isInitialized = false;

    public boolean isFlagU;
    public boolean isFlagT;

    public boolean isPendingRefresh;

    /**
     * Storage type used for the loader and the free-space query; 8 selects the asynchronous NAS
     * path in readArguments, and arguments without "key_storage" replace this default with 0.
     */
    public int storageType = 2;

    /**
     * appsDataDone and mediaDataDone record which of the two loads have finished; whichever load
     * finishes second may trigger select-all in markAppsDataDone or markMediaDataDone.
     */
    public boolean appsDataDone = false;
    public boolean mediaDataDone = false;
    /**
     * When true, finishing both loads checks every module, closes the progress dialog and
     * refreshes the grid.
     */
    public boolean needUpdateCheckedItems = false;
    public boolean needReloadOnResume = false;
    public List<BaseModule> checkedModules = new ArrayList<>();
    public boolean isCancelled = false;
    public boolean isLoading = false;
    public boolean isRestartNeeded = false;
    public boolean isSelectionChanged = false;
    public boolean isAllSelected = false;
    public boolean isBackupToFriend = false;
    public boolean isProcessing = false;
    public boolean isCountingDown = false;
    public boolean isBackupBopd = false;
    /**
     * Starts true, so NasSizeHandler calls updateSelectionState only if something cleared this
     * flag while the size was still pending.
     */
    public boolean isNasReady = true;
    public boolean isNasSizeDone = false;
    public Handler handler = new SelectMessageHandler(this);
    /**
     * See setSelectionParams.
     */
    public String[] selectionFilter;
    public String savePath = "";
    public boolean isTimeOut = false;
    public Handler nasHandler = new NasSizeHandler();
    /**
     * Created with the fragment but started only in onCreate when backing up to a friend;
     * onDestroy interrupts it.
     */
    public Thread waitMountedThread = new Thread(new MountWaitTask(this), "waitMateMountedThread");

    /**
     * Dispatches load and selection messages from the worker and the loader on the thread of the
     * handler's looper; the fragment is read through a weak reference, so nothing is handled once
     * it has been collected.
     */
    private class SelectMessageHandler extends Handler {
        public WeakReference<AbsGridSelectFragment> fragmentRef;

        public SelectMessageHandler(AbsGridSelectFragment fragment) {
            fragmentRef = new WeakReference<AbsGridSelectFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AbsGridSelectFragment selectFragment = fragmentRef.get();
            if ((msg == null) || (selectFragment == null)) {
                BackupLog.e("AbsGridSelectFragment", "handleMessage: msg or selectFragment should not be null.");
                return;
            }
            switch (msg.what) {
                // Message codes: 0 reports a single pick, 1 select-all done, 2 deselect-all done,
                // 3 apps loaded, 8 refresh only, 12 media loaded, and 66 signals that backup
                // stopped; any other code is ignored.
                case 0:
                    BackupLog.i("AbsGridSelectFragment", "select one item done !");
                    onItemSelected(selectFragment);
                    break;
                case 1:
                    BackupLog.i("AbsGridSelectFragment", "select all done !");

                    if (selectFragment.adapter != null) {
                        selectFragment.adapter.selectAll();
                    }
                    isAllSelected = true;
                    isProcessing = false;
                    selectFragment.onLoadFinished();
                    break;
                case 2:
                    isProcessing = false;
                    if (selectFragment.adapter != null) {
                        selectFragment.adapter.deselectAll();
                    }
                    selectFragment.refreshUi();
                    selectFragment.updateSelectionState();
                    break;
                case 3:
                    BackupLog.i("AbsGridSelectFragment", "get appsDataDone !");
                    finishAppsLoad(selectFragment);
                    selectFragment.onLoadFinished();
                    // The apps-loaded case runs in this order: mark apps done (which may select
                    // all), notify subclasses, redraw the grid, then call onAllDataReady.
                    adapter.refreshViews();
                    onAllDataReady();
                    break;
                case 8:
                    selectFragment.refreshUi();
                    break;
                case 12:
                    BackupLog.i("AbsGridSelectFragment", "get mediaDataDone !");
                    finishMediaLoad(selectFragment);
                    break;
                case 66:
                    onBackupStateChanged(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Accepts only message 11, which carries the NAS free size under "nas_availble_size"; a
     * message without data still marks the size as done, leaving the earlier value in place.
     */
    private class NasSizeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if ((msg == null) || (msg.what != 11)) {
                BackupLog.i("AbsGridSelectFragment", "msg.what != INIT_NAS_AVAILABLE_SIZE_DONE");
                return;
            }
            BackupLog.i("AbsGridSelectFragment", "initNasAvailableSize done.");
            Bundle data = msg.getData();
            if (data != null) {
                nasAvailableSize = data.getLong("nas_availble_size", 0L);
            }
            isNasSizeDone = true;
            if (!isNasReady) {
                isNasReady = true;
                updateSelectionState();
            }
        }
    }

    // update the number and estimatedSize for adapter
    public void applyModuleResult(Intent data) {
        if (data == null) {
            return;
        }
        int type = data.getIntExtra("key_module_type", 503);
        BaseModule module = worker.getModuleByType(type);
        if (module != null) {
            long estimateSize = data.getLongExtra("key_module_estimate_size", 0L);
            long checkedSize = data.getLongExtra("key_module_checked_size", 0L);
            int totalNum = data.getIntExtra("key_module_total_num", 0);
            long realSize = data.getLongExtra("key_module_real_size", 0L);
            worker.updateMediaItemInfo(module, totalNum, realSize, estimateSize, checkedSize);
            worker.saveModuleDiff(module);
        }
        adapter.refreshViews();
    }

    /**
     * Sets the fragment's timeout flag and returns the same value, so a timer task can set the
     * flag inside an expression.
     */
    public static boolean setTimeOut(AbsGridSelectFragment fragment, boolean isTimeOut) {
        fragment.isTimeOut = isTimeOut;
        return isTimeOut;
    }

    /**
     * The reference is nulled because a cancelled java.util.Timer cannot schedule again;
     * startTimeoutTimer always builds a new one.
     */
    public final void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        } else {
            BackupLog.w("AbsGridSelectFragment", "timer is null.");
        }
    }

    /**
     * Rebinds the adapter to moduleList with hidden module types hidden and loading marked as
     * over.
     */
    public void resetAdapter() {
        isLoading = false;
        SelectionHelper.setLogEnabled(false);
        SelectionHelper.setShowHiddenTypes(adapter, false);

        adapter.setItems(moduleList);
        adapter.refreshViews();
    }

    public void setNasAvailableSize(long nasSpare) {
        nasAvailableSize = nasSpare;
    }

    public void setModuleList(List<BaseModule> modules) {
        moduleList = modules;
    }

    public void setBackupToFriend(boolean isBackup) {
        isBackupToFriend = isBackup;
    }

    /**
     * Aborts the running load and drops the reference, so a second call does nothing.
     */
    public void stopBackupThread() {
        if (null != backupThread) {
            backupThread.abortLoad();
            backupThread = null;
        }
    }

    public void onSelectionDone() {
    }

    public void startImporting() {
    }

    public void onSelectionCleared() {
    }

    public void onAllDataReady() {
    }

    public void onDataRefreshed() {
    }

    public void onLoadFinished() {
    }

    public void onSelectionReset() {
    }

    /**
     * True only when a worker exists, it has finished its own load and system modules, and the
     * apps load has been reported.
     */
    public boolean isWorkerReady() {
        if (worker == null) {
            return false;
        }

        return worker.isLoadFinished() && worker.isSystemModuleLoaded() && appsDataDone;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity that implements SelectionCallback provides the worker; otherwise worker
        // stays unset and moduleList stays empty.
        if (activity instanceof SelectionCallback) {
            listener = (SelectionCallback) activity;
            setWorker(SelectionHelper.getSelectionOperation(listener));
        } else {
            BackupLog.e("AbsGridSelectFragment", "onAttach error!");
        }
    }

    /**
     * Hands the page's selection to the grid: the names of the modules chosen when the page was
     * saved, or null for a page that starts afresh. Only the filter is read (the cloud grid hands
     * it to its loader); the counts, which are the mode and source type on a fresh page, and the
     * sort type are not.
     */
    public void setSelectionParams(String[] selectionFilter, int selectedCount, int totalCount,
            int sortType) {
        this.selectionFilter = selectionFilter;
    }

    public void setWorker(DataGridSelectOperation selectWorker) {
        // A null worker is ignored and the previous one is kept.
        if (selectWorker == null) {
            return;
        }
        BackupLog.i("AbsGridSelectFragment", "worker is not null and continue to set worker.");
        worker = selectWorker;
        // Registers this fragment's handler with the worker so the worker's notifications arrive
        // as SelectMessageHandler messages; onDestroy removes it with clearNotifyHandler.
        SelectionHelper.setNotifyHandler(worker, handler);
        setModuleList(selectWorker.getOrLoadGridModules());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BackupLog.i("AbsGridSelectFragment", "onCreate.");
        SelectionHelper.setLogEnabled(false);
        // Arguments must be read first because startBackup and the mount wait depend on action,
        // savePath and storageType. startBackup also relies on the worker set in onAttach, which
        // runs before onCreate.
        readArguments();

        if (isBackupToFriend) {
            BackupLog.i("AbsGridSelectFragment", "isBackupToFriend, wait mounted");
            waitMountedThread.start();
        } else {
            BackupLog.i("AbsGridSelectFragment", "not USB");
            startBackup();
        }

        // super.onCreate runs after the loader has started, so the inherited activity field is
        // still null up to here; readArguments therefore uses getActivity().
        super.onCreate(savedInstanceState);
        Activity root = getActivity();
        if (root != null) {
            // Gives the window the page title as its accessibility description.
            root.getWindow().getDecorView().setContentDescription(getSelectTitle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Background work is stopped before super.onDestroy clears the activity reference.
        if (null != waitMountedThread) {
            waitMountedThread.interrupt();
        }
        stopBackupThread();
        super.onDestroy();
        dismissDialogs();
        cancelTimer();
        // The progress dialog and alert dialog references are cleared only when those dialogs were
        // still showing.
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        if (null != alertDialog) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
        BackupLog.i("AbsGridSelectFragment", "stopMediaLoadTask and onDestroy");
        if (worker != null) {
            // Detaches the handler so a worker that outlives the fragment stops posting to it.
            worker.clearNotifyHandler();
        }
        if (adapter != null) {
            adapter.detachActivity();
        }
    }

    /**
     * Marks the apps load as done (which may trigger select-all), then has the worker check the
     * app module and stop its extra loader.
     */
    public void finishAppsLoad(AbsGridSelectFragment fragment) {
        fragment.markAppsDataDone();
        fragment.worker.checkAppModule();
        fragment.worker.stopExtraLoader();
    }

    /**
     * Marks the media load as done, then aborts and drops the media loader, which is no longer
     * needed.
     */
    public void finishMediaLoad(AbsGridSelectFragment media) {
        if (media == null) {
            return;
        }
        media.markMediaDataDone();
        media.stopBackupThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        BackupLog.i("AbsGridSelectFragment", "onResume");
        // Set through setNeedReload; the refresh happens once and the flag is then reset.
        if (needReloadOnResume) {
            refreshUi();
            needReloadOnResume = false;
        }
        setupActionBar();
    }

    public void refreshUi() {
        if (adapter != null) {
            adapter.refreshViews();
        }
        refreshSelectAllCheckBox();
    }

    public void refreshSelectAllCheckBox() {
        if (allSelectBox == null) {
            BackupLog.e("AbsGridSelectFragment", " refreshSelectAllCheckBox :allSelectBox is null.");
            return;
        }

        // The box is shown checked only if every eligible module is selected and the box is
        // enabled, so a disabled box never appears checked.
        allSelectBox.setChecked(isAllChecked() && allSelectBox.isEnabled());
    }

    /**
     * Example: media finishes first, so mediaDataDone becomes true and only a log is written
     * because apps are pending; when apps then finish with needUpdateCheckedItems set, both flags
     * are true and everything gets checked.
     */
    public void markAppsDataDone() {
        BackupLog.i("AbsGridSelectFragment", "setAppsDataGetDone");
        appsDataDone = true;
        if (needUpdateCheckedItems) {
            if (mediaDataDone) {
                applySelectAll(true);
                dismissDialogs();
                refreshUi();
            } else {
                BackupLog.i("AbsGridSelectFragment", "isMediaDataLoadDone is false");
            }
        } else {
            BackupLog.i("AbsGridSelectFragment", "isNeedUpdateCheckedItems is false");
        }
    }

    public void markMediaDataDone() {
        BackupLog.i("AbsGridSelectFragment", "setMediaDataGetDone");
        mediaDataDone = true;
        if (needUpdateCheckedItems) {
            if (appsDataDone) {
                BackupLog.i("AbsGridSelectFragment", "isAppsDataGetDone and isNeedUpdateCheckedItems are true.");
                applySelectAll(true);
                dismissDialogs();
                refreshUi();
            } else {
                BackupLog.i("AbsGridSelectFragment", "isAppsDataGetDone is false");
            }
        } else {
            BackupLog.i("AbsGridSelectFragment", "isNeedUpdateCheckedItems is false");
        }
    }

    /**
     * Detailed selection logging is turned on only while a load is running. Checking updates the
     * worker first and the adapter second; unchecking clears the worker's state and redraws every
     * item.
     */
    public void applySelectAll(boolean checked) {
        SelectionHelper.setLogEnabled(isLoading);
        if (checked) {
            worker.setAllModulesChecked();
            adapter.selectAll();
        } else {
            worker.clearCheckedState();
            adapter.refreshAll();
        }
    }

    /**
     * Does nothing once the activity is gone or finishing. The progress dialog is closed on every
     * device, but the alert dialog only on TV devices. The timeout timer is cancelled whenever
     * this method gets past the first two checks.
     */
    public void dismissDialogs() {
        if (activity == null) {
            return;
        }
        BackupLog.i("AbsGridSelectFragment", "activity is not null and continue.");

        if (activity.isFinishing()) {
            return;
        }
        BackupLog.i("AbsGridSelectFragment", "activity is not finished and continue.");

        if (null != progressDialog && progressDialog.isShowing()) {
            if (isTimeOut) {
                BackupLog.e("AbsGridSelectFragment", "timeOut to dismiss dialog !");
            } else {
                BackupLog.i("AbsGridSelectFragment", "progressDialog is not time out.");
            }
            progressDialog.dismiss();
            progressDialog = null;
            // Resets the timeout flag so the next dialog does not log a stale timeout.
            isTimeOut = false;
        } else {
            BackupLog.i("AbsGridSelectFragment", "progressDialog is not showing.");
        }

        if (UiUtil.isTvCharacteristic()) {
            if (null != alertDialog) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                    isTimeOut = false;
                }
            }
        }

        cancelTimer();
    }

    public void onItemSelected(AbsGridSelectFragment fragment) {
    }

    public abstract void updateSelectionState();

    public void onPrepareUi() {
    }

    /**
     * The query methods read the checked size and the checked names or counts from the worker and
     * write them back into the grid module named "other", "contact", "sms" or "app".
     */
    public void queryOtherData() {
        long selectedDataSize = worker.getOtherTotalSize();
        List<String> checkedOtherNames = worker.getCheckedOtherNames();
        worker.setModuleFilesByName("other", selectedDataSize, checkedOtherNames);
    }

    public void queryContactData() {
        long selectedDataSize = worker.getContactCheckedSize();
        int checkedCount = worker.getContactCheckedCount();
        worker.setModuleSizeAndCountByName("contact", selectedDataSize, checkedCount);
    }

    public void querySmsData() {
        if (worker == null) {
            return;
        }
        long selectedDataSize = worker.getCheckedSmsLeafModuleSize();
        int checkedCount = worker.getCheckedSmsLeafModuleNum();
        worker.setModuleSizeAndCountByName("sms", selectedDataSize, checkedCount);
    }

    public void queryAppData() {
        long selectedDataSize = worker.getAppsTotalSize();
        List<String> checkedAppPackages = worker.getCheckedAppPackages();
        worker.setModuleFilesByName("app", selectedDataSize, checkedAppPackages);
    }

    /**
     * Sizes count only for auto backup that is not going to a friend; isAllChecked uses this to
     * decide whether empty media modules must still be fully selected.
     */
    public final boolean shouldCountSize() {
        return autoBackup && !isBackupToFriend;
    }

    /**
     * Skips null and disabled modules, and "wechat_record" never causes a false result. Plain
     * modules must be checked, and media modules must be fully selected. Example: a media module
     * with getTotalNum 0 is skipped unless shouldCountSize is true, while one with 5 items that
     * are not all selected returns false. An empty list returns true.
     */
    public boolean isAllChecked() {
        List<BaseModule> modules = worker.getGridModules();
        int size = modules.size();
        for (int index = 0; index < size; index++) {
            BaseModule module = modules.get(index);
            if (module == null || module.isDisabled()) {
                continue;
            }
            if (!module.isMediaModule() && !"wechat_record".equals(module.getLogicName())) {
                if (!module.isChecked()) {
                    return false;
                }
            } else if (!module.isAllSelected() && (module.getTotalNum() > 0 || shouldCountSize())
                && !"wechat_record".equals(module.getLogicName())) {
                return false;
            }
        }
        return true;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public boolean isUpdateNeeded() {
        return needUpdate;
    }

    public void setNeedUpdateItems(boolean isNeed) {
        needUpdate = isNeed;
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    public void setNeedReload(boolean isNeed) {
        needReloadOnResume = isNeed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setupActionBar() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getSelectTitle());
        }

        if (UiUtil.isTvCharacteristic()) {
            if (titleView != null) {
                titleView.setText(getSelectTitle());
            }
        }
    }

    public String getSelectTitle() {
        return getString(StringIds2.select_data);
    }

    @Override
    public void onClick(View listent) {
        if (listent == null) {
            return;
        }
        int viewid = listent.getId();
        // Only the system "icon1" view and the left icon close the activity; other view ids are
        // not handled here.
        if (viewid == Resources.getSystem().getIdentifier("icon1", "id", "android")
            || viewid == IdRes.left_icon) {
            Activity root = getActivity();
            if (root == null) {
                return;
            }
            root.finish();
        }
    }

    /**
     * Needs the activity captured by the base onCreate. Any earlier timer is cancelled, and
     * DelayedStartTask then runs once after 300000 ms, five minutes.
     */
    public final void startTimeoutTimer() {
        if (activity == null) {
            BackupLog.e("AbsGridSelectFragment", "activity is null and will not start timer.");
            return;
        }
        cancelTimer();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new DelayedStartTask(this), 300000L);
    }

    public final void startNasInit() {
        // Measures the NAS size off the main thread; getNasHandler gives the task access to
        // nasHandler so the result can reach NasSizeHandler.
        new Thread(new NasSizeTask(this), "initNasThread").start();
    }

    public void startCountDownTimer(int time, int position, int event) {
        countDown = new FragmentCountdownTimer(this, time, position, event);
        countDown.start();
    }

    /**
     * An already showing dialog is logged and dismissed, and the new one replaces the reference. The dialog
     * cannot be cancelled by the user, so it closes only through dismissDialogs.
     */
    public void showProgressDialog(String message) {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            BackupLog.w("AbsGridSelectFragment", "Already have showing dialog.");
            progressDialog.dismiss();
        }

        progressDialog = WidgetBuilder.createProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Each new dialog restarts the five-minute timeout.
        startTimeoutTimer();
    }

    /**
     * A dialog that is already showing is only logged, not dismissed; its reference is replaced,
     * and dismissDialogs closes the new one only on TV devices.
     */
    public void showAlertDialog(String message) {
        if ((null != alertDialog) && alertDialog.isShowing()) {
            BackupLog.w("AbsGridSelectFragment", "Already have showing dialog.");
        }

        alertDialog = DialogUtil.createWaitDialog(activity, message);
        startTimeoutTimer();
    }

    public void bindClickListeners() {
        if (null != confirmButton) {
            confirmButton.setOnClickListener(this);
        }
        if (null != cancelButton) {
            cancelButton.setOnClickListener(this);
        }
    }

    /**
     * Called when the countdown with this request id ends.
     */
    public void onCountDownTick(int requestId) {
    }

    /**
     * Each tick keeps the dialog's positive button disabled and shows the seconds left on it.
     */
    public static void dispatchCountDown(AbsGridSelectFragment fragment, long millisUntilFinished, int requestId) {
        HwDialogInterface tickDialog = fragment.dialog;
        if (tickDialog != null && tickDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null
                && fragment.isAdded()) {
            tickDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            // Locale.ROOT keeps the digits ASCII; the seconds are truncated by integer division,
            // so 4500 ms left shows as "(4)".
            tickDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(String.format(Locale.ROOT, "%s(%d)",
                fragment.getString(StringIds2.know_btn), millisUntilFinished / 1000));
        }
    }

    public void onBackupStateChanged(boolean isBackuping) {
    }

    public static void handleCountDownTick(AbsGridSelectFragment fragment, long millisUntilFinished, int key) {
        fragment.handleCountDownTick(millisUntilFinished, key);
    }

    /**
     * Only key 4 is handled: it clears isCountingDown and passes the whole seconds left, for
     * example 2999 ms becoming 2, to updateConfirmButton on devices that are not TV. Other keys
     * are only logged.
     */
    public final void handleCountDownTick(long millisUntilFinished, int key) {
        if (key != 4) {
            BackupLog.d("AbsGridSelectFragment", "getCountDownTime not find case");
        } else {
            isCountingDown = false;
            int seconds = (int) (millisUntilFinished / 1000L);
            if (!UiUtil.isTvCharacteristic()) {
                updateConfirmButton(seconds);
            }
        }
    }

    @Override
    public void onIndexPicked(int key) {
        // The key is only logged; any pick leads the subclass to recompute its selection state.
        BackupLog.d("AbsGridSelectFragment", "onItemSelectedChange count = ", key);
        updateSelectionState();
    }

    /**
     * A value of 0 shows the plain acknowledge text, and any other value is formatted into the
     * confirm text. In both cases the positive button stays disabled; nothing here enables it
     * again.
     */
    public final void updateConfirmButton(int checkedItemSum) {
        if (!isAdded()) {
            return;
        }

        if ((dialog != null) && (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)) {
            if (checkedItemSum == 0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                    getString(StringIds2.know_btn));
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                    getString(StringIds2.phone_backup_ok, checkedItemSum));
            }

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    public void readArguments() {
        Bundle bundle = getArguments();
        // With no arguments the action is 113 and the other fields keep their defaults. When
        // arguments exist, missing keys give 0, false or null, so savePath can become null.
        action = 113;
        if (bundle != null) {
            action = bundle.getInt("key_action");
            storageType = bundle.getInt("key_storage");
            savePath = bundle.getString("key_save_path");
            autoBackup = bundle.getBoolean("key_autobackup");
            isBackupBopd = bundle.getBoolean("key_isbackup_bopd");
        }
        // storage 8 is the NAS, whose free size is queried asynchronously
        if (storageType == 8) {
            // The NAS size is requested only if the share-folder command task can be obtained;
            // otherwise nasAvailableSize stays at its current value.
            if (ShareFolderUtil.ensureCmdTask() != null) {
                startNasInit();
            }
        } else {
            nasAvailableSize = StorageVolumeUtil.getAvailableSize(getActivity(), storageType);
        }
    }

    // startBackup
    public void startBackup() {
        // The loader posts to this fragment's handler, and applyResult configures it with the
        // action, save path and storage type.
        backupThread = new MediaFilesLoadTask(handler);

        SelectionHelper.applyResult(backupThread, action, savePath, storageType);

        boolean isPrimaryRestore = worker instanceof RestoreGridSelectOperation
            && isBackupPath(((RestoreGridSelectOperation) worker).getSecondLabel());
        // A restore whose second label is under "/backup/Data" does not start the loader here;
        // isRestartNeeded records that it is still pending.
        if (isPrimaryRestore) {
            isRestartNeeded = true;
            return;
        }
        if (!backupThread.isAlive()) {
            backupThread.start();
        }
    }

    public boolean isBackupPath(String filepath) {
        // A plain substring test, so any path that contains "/backup/Data" matches; a null or
        // empty path gives false.
        if (!TextUtils.isEmpty(filepath)) {
            return filepath.contains("/backup/Data");
        } else {
            BackupLog.w("AbsGridSelectFragment", "filepath is empty.");
        }
        return false;
    }

    public void startMediaSelect(boolean selectMyitems, int mediaType) {
        Intent intent = new Intent();
        Activity root = getActivity();
        if (root == null) {
            return;
        }
        intent.setClass(root, MediaSelectDataActivity.class);
        intent.putExtra("key_module_type", mediaType);
        intent.putExtra("key_action", action);
        intent.putExtra("key_storage", storageType);
        intent.putExtra("key_autobackup", selectMyitems);
        // The selectMyitems flag travels as "key_autobackup", and the result comes back with
        // request code 22, whose data applyModuleResult can read.
        startActivityForResult(intent, 22);
    }

    public static Handler getNasHandler(AbsGridSelectFragment fragment){
        return fragment.nasHandler;
    }
}
