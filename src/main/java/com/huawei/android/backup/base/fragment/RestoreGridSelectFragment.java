/*
 * Drives the screen where the user picks which modules of a saved backup record to restore, then
 * hands the choice to ExecuteActivity. Module data arrives through the inherited worker, and the
 * load callbacks filter it into shownModules, which the RestoreGridAdapter shows. Taps toggle
 * modules directly or on background threads, and FragmentHandler brings finished selections back
 * to the main thread. On confirm, checkRestoreReady runs a chain of dialogs: a default-package
 * warning, media restore options and a WeChat tip. Dialog buttons return through onButtonClick by
 * dialog id, and the chain ends in jumpToExecuteActivity. The same run also checks the record's
 * device info on a background thread.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.cache.model.AppModule;
import app.cache.model.BaseModule;
import app.backup.storage.PermissionUtils;
import app.backup.storage.StorageVolumeUtil;
import app.backup.storage.VersionInfo;
import app.resource.drawable.ColorRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.backup.ui.callback.RestoreButtonWaitRunnable;
import app.backup.ui.callback.RestoreCancelClickListener;
import app.backup.ui.callback.RestoreCheckDeviceRunnable;
import app.backup.ui.callback.RestoreStorageOptionClickListener;
import app.backup.ui.callback.RestoreSdCardOptionClickListener;
import app.backup.ui.callback.RestoreConfirmClickListener;
import app.backup.ui.callback.RestoreDeleteClickListener;
import app.backup.ui.callback.RestoreDialogDismissListener;
import app.backup.ui.callback.RestoreDismissClickListener;
import app.backup.ui.callback.RestoreItemUpdateRunnable;
import app.backup.ui.callback.RestoreModulesRunnable;
import app.backup.ui.callback.RestoreSelectAllRunnable;
import app.backup.ui.callback.RestoreStopClickListener;
import app.backup.file.RestoreGridSelectOperation;
import app.backup.media.load.DataGridSelectOperation;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.backup.crypto.EncryptManager;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.report.BackupReportInfo;
import app.report.BiReportUtils;
import app.backup.execute.RestoreGridAdapter;
import app.common.ui.DialogUtil;
import app.fragment.SelectionHelper;
import app.util.AppUtil;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.bi.bopd.CompleteBopdRestoreXmlInfo;
import com.huawei.android.common.activity.ExecuteActivity;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.utils.ViewUtil;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Most state (worker, adapter, rootView, buttons, storageType, action and the data-ready flags) is
 * inherited from AbsGridSelectFragment. This class adds the restore-specific dialogs, filtering
 * and confirm flow on top of it.
 */
public class RestoreGridSelectFragment extends AbsGridSelectFragment {
    /**
     * The only message code FragmentHandler acts on; any other `what` value is ignored.
     */
    private static final int MSG_FINISH_SELECT_ONE = 0;
    private HwDialogInterface deleteDialog;
    private HwDialogInterface galleryDialog;
    private HwDialogInterface netDisconnectDialog;

    private CompleteBopdRestoreXmlInfo bopdRestoreInfo;
    /**
     * Public so code outside the class can post MSG_FINISH_SELECT_ONE once a background selection
     * finishes. The handler then refreshes the list on the main thread.
     */
    public Handler selectDoneHandler = new FragmentHandler(this);
    /**
     * Read and written only through the static accessors below; no method shown here reads it
     * directly.
     */
    private boolean autoSelectAll = true;
    /**
     * Makes onLoadFinished move TV focus to the confirm button only the first time app data is
     * done.
     */
    private boolean hasRequestedFocus = false;
    /**
     * Filled lazily from ArrayUtils.getBuiltinApps() in onActivityCreated, checkRestoreReady and
     * removeDefaultPackagesWithoutData. hasDefaultPackageWithoutData relies on one of these having
     * run first.
     */
    private Set<String> defaultPackageNames = null;
    /**
     * Passed to worker.getExtraBundle in jumpToExecuteActivity. It starts at 2;
     * onRestoreOptionSelected sets it to 2 for choice 0 and 3 for choice 1, and restartRestore
     * resets it to 2.
     */
    private int restoreOption = 2;
    private boolean bopdRecord = false;
    /**
     * Refreshed from VersionInfo.isPresetVersion() in each onCreateView. Together with
     * isOnlyAppModule it disables both the select-all box and the confirm button.
     */
    private boolean presetVersion = true;
    /**
     * Set in selectItem from the adapter's selection before a toggle. handleModuleCheck and
     * FragmentHandler read it later, so it holds the state from before the click.
     */
    private boolean itemChecked;
    private int checkedCount;
    /**
     * Modules that refreshData lets through; the adapter shows this list after the first load and
     * isAllChecked, canStartRestore and isOnlyAppModule inspect it.
     */
    private List<BaseModule> shownModules = new ArrayList<BaseModule>();

    /**
     * These static accessors give code outside the class access to private fields of a given
     * fragment instance; each reads or writes exactly one field.
     */
    public static HwDialogInterface getDeleteDialog(RestoreGridSelectFragment fragment) {
        return fragment.deleteDialog;
    }

    public static HwDialogInterface getGdErrorDialog(RestoreGridSelectFragment fragment) {
        return fragment.galleryDialog;
    }

    public static HwDialogInterface getNetDialog(RestoreGridSelectFragment fragment) {
        return fragment.netDisconnectDialog;
    }

    public static int getStorageType(RestoreGridSelectFragment fragment) {
        return fragment.storageType;
    }

    public static int getRestoreOption(RestoreGridSelectFragment fragment) {
        return fragment.restoreOption;
    }

    public static void setRestoreOption(RestoreGridSelectFragment fragment, int option) {
        fragment.restoreOption = option;
    }

    public static boolean getAutoSelectAll(RestoreGridSelectFragment fragment) {
        return fragment.autoSelectAll;
    }

    public static void setAutoSelectAll(RestoreGridSelectFragment fragment, boolean selectAll) {
        fragment.autoSelectAll = selectAll;
    }

    /**
     * Runs the blocking backup-info read in checkBackupDeviceInfo, so it belongs on a background
     * thread.
     */
    public static boolean isBackupDeviceMatched(RestoreGridSelectFragment fragment) {
        return fragment.checkBackupDeviceInfo();
    }

    public static DataGridSelectOperation getWorker(RestoreGridSelectFragment fragment) {
        return fragment.worker;
    }

    public static Handler getHandler(RestoreGridSelectFragment fragment) {
        return fragment.handler;
    }

    public static void setCheckedCount(RestoreGridSelectFragment fragment, int count) {
        fragment.checkedCount = count;
    }

    /**
     * Marks a select-all as running, so clicks are dropped until its message clears the flag.
     */
    public static void setChecking(RestoreGridSelectFragment fragment, boolean checking) {
        fragment.isProcessing = checking;
    }

    /**
     * Holds the fragment through a WeakReference, so queued messages never keep a destroyed
     * fragment alive. A message that arrives after the fragment has been collected is dropped.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<RestoreGridSelectFragment> fragmentRef;

        public FragmentHandler(RestoreGridSelectFragment fragment) {
            this.fragmentRef = new WeakReference<RestoreGridSelectFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RestoreGridSelectFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == RestoreGridSelectFragment.MSG_FINISH_SELECT_ONE) {
                BackupLog.logInfo("RestoreGridSelectFragment", "select one item done !");
                // If the clicked item was checked before the click, or a background count reported
                // checked items, only the views need redrawing. Otherwise needUpdateCheckedItems
                // is raised so the checked items are recomputed later.
                if (fragment.itemChecked || fragment.checkedCount > 0) {
                    if (fragment.adapter != null) {
                        fragment.adapter.refreshViews();
                    }
                } else {
                    fragment.needUpdateCheckedItems = true;
                }
                // Runs for every MSG_FINISH_SELECT_ONE so the confirm button follows the new
                // selection.
                fragment.refreshSelectAllState();
            }
        }
    }

    /**
     * Started on a thread in onActivityCreated; the name pairs it with the device-info check in
     * checkBackupDeviceInfo.
     */
    private Runnable checkDeviceIdRunnable = new RestoreCheckDeviceRunnable(this);

    /**
     * Last gate before starting the restore: worker.getProgress() returns 0 to go straight to
     * ExecuteActivity, or 1 to show the WeChat tips dialog (id 520) first. Any other value does
     * nothing.
     */
    private void checkWeChatStatus() {
        if (this.worker == null || this.adapter == null) {
            BackupLog.logError("RestoreGridSelectFragment", "checkWeChatStatus null.");
        } else {
            int restoreTipsType = this.worker.getProgress();
            BackupLog.logInfo("RestoreGridSelectFragment", "checkWeChatStatus: restoreTipsType = ", Integer.valueOf(restoreTipsType));
            if (restoreTipsType == 0) {
                jumpToExecuteActivity();
            } else if (restoreTipsType == 1) {
                showWeChatTipsDialog();
            }
        }
    }

    /**
     * Clears the reference only when the dialog was showing; a created but hidden dialog keeps its
     * reference.
     */
    private void dismissDeleteDialog() {
        if (this.deleteDialog != null && this.deleteDialog.isShowing()) {
            this.deleteDialog.dismiss();
            this.deleteDialog = null;
        }
    }

    /**
     * Returns null when the record at secondLabel + separator + firstLabel does not exist on the
     * SD card; jumpToExecuteActivity then shows the data-is-empty dialog instead. The extras hand
     * the action, storage type, paths and BOPD data to ExecuteActivity.
     */
    protected Intent buildExecuteIntent() {
        if (!SdCardFileUtils.getSdCardFile(this.worker.getSecondLabel() + File.separator + this.worker.getFirstLabel()).exists()) {
            return null;
        }
        Intent intent = new Intent();
        // The key is written with this exact spelling, so whatever reads it must match it.
        intent.putExtra("key_is_encrpted", SelectionHelper.isTaskRunning(this.worker));
        intent.putExtra("key_action", this.action);
        intent.putExtra("key_storage", this.storageType);
        intent.putExtra("key_save_path", this.worker.getSecondLabel());
        intent.putExtra("key_file_name", this.worker.getFirstLabel());
        intent.putExtra("key_app_save_path", this.worker.getTitleText());
        intent.putExtra("key_bopd_record", this.bopdRecord);
        // The restore info object is attached only for BOPD records; otherwise the extra is left
        // out entirely.
        if (this.bopdRecord) {
            intent.putExtra("key_restoreinfo", this.bopdRestoreInfo);
        }
        return intent;
    }

    /**
     * Confirm flow entry, also reached again from onDataRefreshed and
     * removeDefaultPackagesWithoutData. The first matching case wins: selected default apps
     * without data show warning dialog 522. Media data shows the options dialog 305 when a type-3
     * storage path exists and storage permission is granted, and otherwise restarts with option 2.
     * Any other selection saves the grid and goes to checkWeChatStatus.
     */
    public void checkRestoreReady() {
        if (this.defaultPackageNames == null) {
            this.defaultPackageNames = ArrayUtils.getBuiltinApps();
        }
        List<AppModule> modules = this.worker.getAppLeafModules();
        // A null app-leaf list skips the default-package check and falls through to the media
        // check.
        if (modules != null && hasDefaultPackageWithoutData(modules)) {
            showDefaultPackageWarning();
            BackupLog.logInfo("RestoreGridSelectFragment", "set has DefaultPackageWithout");
        } else if (hasMediaData()) {
            if (StorageVolumeUtil.hasStoragePath(this.activity, 3) && PermissionUtils.hasStoragePermission(this.activity)) {
                showRestoreOptionsDialog();
            } else {
                restartRestore();
            }
        } else {
            this.worker.saveGridItems();
            // Saves first, then continues only while the fragment is still attached, because
            // checkWeChatStatus may show dialogs or start an activity.
            if (getActivity() != null) {
                checkWeChatStatus();
            }
        }
    }

    /**
     * Media path when the options dialog cannot be offered: the grid is saved and restoreOption is
     * forced back to 2 before continuing.
     */
    private void restartRestore() {
        this.worker.saveGridItems();
        if (getActivity() != null) {
            this.restoreOption = 2;
            checkWeChatStatus();
        }
    }

    /**
     * Opens the record's "info" store and scans every BackupFilePhoneInfo row; later rows override
     * earlier ones for each key. It returns true only when a non-empty productDeviceId passes
     * EncryptManager.verifyPassword and the stored versionRelease is empty or within 1.0 of this
     * phone's. Any exception leaves deviceId null, so the result is false.
     */
    protected boolean checkBackupDeviceInfo() {
        StoreHandler storHandlerForInfo = null;
        String deviceId = null;
        String versionRelease = null;
        try {
            storHandlerForInfo = BackupFileHelper.openModuleBackup(this.worker.getSecondLabel() + File.separator, this.worker.getFirstLabel(), null, "info", "storHandlerForInfo", null);
            if (storHandlerForInfo != null) {
                ContentValues[] values = storHandlerForInfo.queryAll("BackupFilePhoneInfo");
                if (values != null) {
                    for (ContentValues vals : values) {
                        deviceId = readDeviceId(deviceId, vals);
                        versionRelease = readVersionRelease(versionRelease, vals);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError("RestoreGridSelectFragment", "[getBackupXmlPhoneDeviceIdInfo] IllegalArgumentException");
        } catch (Exception e) {
            BackupLog.logError("RestoreGridSelectFragment", "[getBackupXmlPhoneDeviceIdInfo] exception");
        } finally {
            // The store is closed in finally, so it is released on success, on an empty query and
            // after an exception.
            if (storHandlerForInfo != null) {
                storHandlerForInfo.close();
            }
        }
        return !TextUtils.isEmpty(deviceId) && EncryptManager.verifyPassword(EncryptManager.getSalt(), deviceId, 3, 0)
                && (TextUtils.isEmpty(versionRelease) || isVersionReleaseBelowOne(versionRelease));
    }

    /**
     * Keeps the value carried from earlier rows when this row lacks the key, so a row without
     * productDeviceId does not erase one already found.
     */
    private String readDeviceId(String id, ContentValues vals) {
        if (vals.containsKey("productDeviceId")) {
            return vals.getAsString("productDeviceId");
        }
        return id;
    }

    private String readVersionRelease(String versionRelease, ContentValues vals) {
        if (vals.containsKey("versionRelease")) {
            return vals.getAsString("versionRelease");
        }
        return versionRelease;
    }

    /**
     * Compares the backup's version with this phone's as floats. For example, "10.0" against
     * "10.5" differs by 0.5, below 1.0, so it returns true; "9.0" against "10.5" differs by 1.5,
     * so it returns false. If either value fails to parse, it logs and returns true.
     */
    private boolean isVersionReleaseBelowOne(String backupVersionRelease) {
        try {
            if (Math.abs(Float.valueOf(backupVersionRelease).floatValue() - Float.valueOf(BackupConstant.LocalPhoneInfo.VERSION_RELEASE).floatValue()) < 1.0f) {
                BackupLog.logInfo("RestoreGridSelectFragment", "backup version release < 1");
                return true;
            }
            BackupLog.logInfo("RestoreGridSelectFragment", "backup version release >= 1");
            return false;
        } catch (NumberFormatException e) {
            BackupLog.logError("RestoreGridSelectFragment", "get version release format error");
        } catch (Exception e) {
            BackupLog.logError("RestoreGridSelectFragment", "get version release error");
        }
        return true;
    }

    private DialogInterface.OnClickListener createDeleteConfirmListener() {
        return new RestoreDeleteClickListener(this);
    }

    private DialogInterface.OnClickListener createDeleteCancelListener() {
        return new RestoreCancelClickListener(this);
    }

    private DialogInterface.OnClickListener createNetSettingListener() {
        return new RestoreStopClickListener(this);
    }

    /**
     * True when moduleList (the full list, not shownModules) has an "app" module with at least one
     * item; an empty or null list gives false.
     */
    private boolean hasAppData() {
        List<BaseModule> list = this.moduleList;
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (BaseModule module : this.moduleList) {
            if ("app".equals(module.getLogicName()) && module.getTotalNum() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether the confirm button is enabled. It is false when shownModules is null, or
     * when the only shown module is "app" on a preset version. Otherwise it is true as soon as one
     * shown module reports isReadOnly(), and false if none does.
     */
    private boolean canStartRestore() {
        if (this.shownModules == null) {
            return false;
        }
        if (isOnlyAppModule() && this.presetVersion) {
            return false;
        }
        for (BaseModule module : this.shownModules) {
            if (module.isReadOnly()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the flag is set, the package is in the built-in list and the item state is 2
     * or 3. The item states are those that removeDefaultPackagesWithoutData rewrites.
     */
    private boolean isRemovableDefault(AppModule module, int itemState, boolean isNotRemovableDefault) {
        return isNotRemovableDefault && this.defaultPackageNames.contains(module.getPackageName()) && (itemState == 3 || itemState == 2);
    }

    /**
     * Starts the adapter on the full moduleList; refreshData later swaps in the filtered
     * shownModules. The adapter gets this fragment as its click callback and index listener, and
     * the worker as its selection helper.
     */
    protected void initRecyclerView() {
        this.recyclerView = (HwRecyclerView) ViewUtils.findView(this.rootView, IdRes.listview);
        this.adapter = new RestoreGridAdapter(this.activity, this);
        this.adapter.setItemClickCallback(this);
        this.adapter.setItems(this.moduleList);
        this.adapter.setSelectionHelper(this.worker);
        this.adapter.setSelectable(true);
        SelectionHelper.addOnIndexListener(this.adapter, this);
        this.recyclerView.setAdapter(this.adapter);
        // A null item animator turns off RecyclerView's add, remove and change animations for this
        // list.
        this.recyclerView.setItemAnimator(null);
        LinearLayoutManager lm = new LinearLayoutManager(this.activity);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(lm);
    }

    /**
     * True if any of photo, video, doc or audio has a total count above zero. This picks the media
     * branch of checkRestoreReady.
     */
    private boolean hasMediaData() {
        if (SelectionHelper.getTotalCount(this.worker.getGridModuleByName("photo")) > 0 || SelectionHelper.getTotalCount(this.worker.getGridModuleByName("video")) > 0 || SelectionHelper.getTotalCount(this.worker.getGridModuleByName("doc")) > 0 || SelectionHelper.getTotalCount(this.worker.getGridModuleByName("audio")) > 0) {
            return true;
        }
        return false;
    }

    /**
     * The report, the action value 114, the saved extra bundle and the run-flag reset all happen
     * before the null-activity check, so they take effect even when no activity is started. action
     * must be set before buildExecuteIntent, which copies it into the intent.
     */
    private void jumpToExecuteActivity() {
        this.worker.onResume();
        BiReportUtils.reportBackupStart(308, this.worker.isKeyWordSet(), this.storageType, new BackupReportInfo(this.worker.getOrLoadGridModules(), this.worker.getMediaModules(), this.worker.getOtherItems()));
        this.action = 114;
        Bundle bundle = this.worker.getExtraBundle(this.restoreOption);
        SelectionHelper.saveBundle(bundle);
        ExecuteActivity.resetRunFlags();
        if (this.activity == null) {
            BackupLog.logError("RestoreGridSelectFragment", "jumpToExecuteActivity: activity == null.");
            return;
        }
        // The host's backup operation is released before the intent is built and before this
        // activity finishes.
        if (this.activity instanceof RestoreGridSelectActivity) {
            ((RestoreGridSelectActivity) this.activity).releaseBackupOperation();
        }
        Intent intent = buildExecuteIntent();
        if (intent == null) {
            DialogUtil.showDialog(this.activity, null, getResources().getString(StringIds2.data_is_empty), this, 3, 1, false, false);
            return;
        }
        // The restore screen finishes right after ExecuteActivity starts, so back navigation does
        // not return here.
        intent.setClassName(this.activity, ExecuteActivity.class.getName());
        startActivity(intent);
        this.activity.finish();
    }

    private boolean isOnlyAppModule() {
        // True only when shownModules holds exactly one module and its logic name is "app".
        return this.shownModules != null && !this.shownModules.isEmpty() && this.shownModules.size() == 1 && "app".equals(this.shownModules.get(0).getLogicName());
    }

    /**
     * Every click is ignored while isProcessing is set (see setChecking), so a select-all running
     * in the background cannot be raced by other taps.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            BackupLog.logWarn("RestoreGridSelectFragment", "onClick: view is null.");
        } else if (this.isProcessing) {
            BackupLog.logWarn("RestoreGridSelectFragment", "onClick: is checking.");
        } else {
            int id = view.getId();
            if (id == IdRes.btn_execute) {
                BiReportUtils.reportSelectBackupRecord(339, this.storageType, this.storageType);
                ((RestoreGridSelectActivity) this.activity).processControlState();
            } else if (id == IdRes.btn_next) {
                BiReportUtils.reportSelectBackupRecord(337, this.storageType, this.storageType);
                showDeleteDialog();
            } else if (id == IdRes.check_box_select || id == IdRes.restore_ll_select_all) {
                if (this.worker == null) {
                    BackupLog.logError("RestoreGridSelectFragment", "click select all: baseWorker is null");
                    return;
                }
                // Select-all work runs on its own thread; RestoreSelectAllRunnable receives this
                // fragment to apply and report the result.
                new Thread(new RestoreSelectAllRunnable(this), "SetAllModulesCheckedThread").start();
            } else {
                BackupLog.logInfo("RestoreGridSelectFragment", "do nothing.");
            }
        }
    }

    /**
     * Confirm-button state follows canStartRestore; it is called after every load, selection
     * message and resume.
     */
    private void refreshSelectAllState() {
        boolean enabled = canStartRestore();
        this.confirmButton.setEnabled(enabled);
    }

    private void refreshData() {
        // shownModules is appended to without clearing. isDuplicateModule keeps the first module
        // per logic name, so a repeated call adds nothing already listed.
        for (BaseModule module : this.moduleList) {
            // A module is shown when it has items, and is not a "recorder" whose real size is 0,
            // and no module with the same logic name is already listed. For example, a recorder
            // with totalNum 3 and realSize 0 is left out.
            if (module.getTotalNum() != 0 && (!"recorder".equals(module.getLogicName()) || module.getRealSize() != 0) && !isDuplicateModule(module)) {
                this.shownModules.add(module);
                BackupLog.logInfo("RestoreGridSelectFragment", "refreshData, module name = ", module.getLogicName(), ", realSize = ", Long.valueOf(module.getRealSize()), ", totalNum = ", Integer.valueOf(module.getTotalNum()));
            }
        }
        // From here on the adapter shows the filtered list instead of the full moduleList set in
        // initRecyclerView.
        this.adapter.setItems(this.shownModules);
        // On TV only, an empty result replaces the list and the select-all row with the no-data
        // frame.
        if (this.shownModules.size() == 0 && UiUtil.isTvCharacteristic()) {
            ((FrameLayout) ViewUtils.findView(this.rootView, IdRes.no_data_tips_framelayout))
                .setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            this.bottomLayout.setVisibility(View.GONE);
        }
        refreshSelectAllState();
    }

    /**
     * Matches by logic name alone, so a second module with the same name is dropped even if its
     * counts differ, and the first one found stays.
     */
    private boolean isDuplicateModule(BaseModule module) {
        for (BaseModule restoreModule : this.shownModules) {
            if (restoreModule.getLogicName().equals(module.getLogicName())) {
                BackupLog.logError("RestoreGridSelectFragment", "duplicate LogicName = ", module.getLogicName());
                return true;
            }
        }
        return false;
    }

    /**
     * Scans the app leaves and stops at the first default app in state 2 or 3; on a preset version
     * it always returns false. Requires defaultPackageNames to be loaded, which checkRestoreReady
     * does before calling it.
     */
    private boolean hasDefaultPackageWithoutData(List<AppModule> appLeafModules) {
        for (AppModule module : appLeafModules) {
            int itemState = SelectionHelper.getItemStatus(module);
            boolean isNotRemovableDefault = module.isDefaultModule();
            if (!VersionInfo.isPresetVersion() && isRemovableDefault(module, itemState, isNotRemovableDefault)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs after the user accepts warning dialog 522. Each default built-in app in state 3 moves
     * to status 1 with its full size counted, and each in state 2 is unchecked, set to status -1
     * and counted as 0 bytes. Other states are left as they are.
     */
    private void removeDefaultPackagesWithoutData() {
        List<AppModule> appModules = this.worker.getAppLeafModules();
        if (this.defaultPackageNames == null) {
            this.defaultPackageNames = ArrayUtils.getBuiltinApps();
        }
        for (AppModule module : appModules) {
            int itemState = SelectionHelper.getItemStatus(module);
            if (module.isDefaultModule() && this.defaultPackageNames.contains(module.getPackageName())) {
                if (itemState == 3) {
                    SelectionHelper.setItemStatus(module, 1);
                    module.setCheckedSize(module.getSize());
                } else if (itemState == 2) {
                    module.setCheckedFlag(false);
                    SelectionHelper.setItemStatus(module, -1);
                    module.setCheckedSize(0);
                } else {
                    BackupLog.logInfo("RestoreGridSelectFragment", "removeDefaultPackageWithoutDataFromSelectSet: do nothing.");
                }
            }
        }
        List<String> selectedApps = this.worker.getCheckedAppPackages();
        // When no app package is still checked, every adapter item of module type 507 is unchecked
        // too. The loop covers positions 0 to getCount() - 2.
        if (selectedApps != null && selectedApps.size() == 0) {
            int itemCount = this.adapter.getCount() - 1;
            for (int i = 0; i < itemCount; i++) {
                BaseModule module2 = this.adapter.getItem(i);
                if (SelectionHelper.getModuleType(module2) == 507) {
                    this.worker.setModuleChecked(module2, false);
                }
            }
        }
        this.adapter.refreshViews();
        // With nothing left in the adapter the confirm flow stops here; otherwise
        // checkRestoreReady runs again, and the warning no longer matches because those items
        // changed state.
        if (this.adapter.getTotalCount() == 0) {
            return;
        }
        checkRestoreReady();
    }

    /**
     * Shown once when the view is first built, while data loads. TV gets an alert and moves focus
     * to the confirm button; other devices get a progress dialog.
     */
    private void showPrepareDataTip() {
        String strPrepareData = getString(StringIds2.is_prepare_data);
        if (UiUtil.isTvCharacteristic()) {
            showAlertDialog(strPrepareData);
            this.confirmButton.requestFocus();
            return;
        }
        showProgressDialog(strPrepareData);
    }

    /**
     * Confirms deleting the backup record; the Delete button's listener is
     * RestoreDeleteClickListener and Cancel's is RestoreCancelClickListener. The positive button
     * is fetched after show() and recolored: red tint with primary dark text on TV, a single text
     * color elsewhere.
     */
    public void showDeleteDialog() {
        this.deleteDialog = WidgetBuilder.createDialog(getActivity());
        this.deleteDialog.setMessage(StringIds2.backup_record_deleteinfo_new);
        this.deleteDialog.setNegativeButton(StringIds2.cancel, createDeleteCancelListener());
        this.deleteDialog.setPositiveButton(StringIds2.FileManager_delete, createDeleteConfirmListener());
        this.deleteDialog.show();
        Button button = this.deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (UiUtil.isTvCharacteristic()) {
            button.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), ColorRes.emui_functional_red_dark));
            button.setTextColor(ContextCompat.getColorStateList(getContext(), ColorRes.emui_color_text_primary_dark));
            return;
        }
        button.setTextColor(getResources().getColor(ColorRes.emui_color_8));
    }

    /**
     * Dialog id 522 with install-now and cancel buttons; only the positive button is acted on in
     * onButtonClick.
     */
    private void showDefaultPackageWarning() {
        DialogUtil.showMultiButtonDialog(getActivity(), null, getString(StringIds2.has_default_package_without_warning_dialog_tips), this, null, 522, getString(StringIds2.install_now), getString(StringIds2.cancel), null, false, false);
    }

    /**
     * The two options are single-choice rows whose listeners each get both views, so each can
     * update its partner. The dialog returns through onButtonClick with id 305. Nothing is shown
     * when activity is null.
     */
    private void showRestoreOptionsDialog() {
        if (this.activity != null) {
            View contentView = this.activity.getLayoutInflater().inflate(LayoutRes.singlechooseview_dialog, null);
            final CheckedTextView sdCardOption = (CheckedTextView) ViewUtil.findViewById(contentView, IdRes.ct_sd);
            final CheckedTextView storageOption = (CheckedTextView) ViewUtil.findViewById(contentView, IdRes.ct_inner);
            sdCardOption.setOnClickListener(new RestoreSdCardOptionClickListener(this, storageOption, sdCardOption));
            storageOption.setOnClickListener(new RestoreStorageOptionClickListener(this, sdCardOption, storageOption));
            DialogUtil.showViewDialog(this.activity, getString(StringIds2.media_restore_options), contentView, this, 305, 2, false, true);
        }
    }

    /**
     * Non-cancelable, and not dismissed by an outside touch, so the user must pick cancel or the
     * network-settings button. Below API 26 a RestoreButtonWaitRunnable thread is started after
     * show().
     */
    public void showNetDisconnectDialog() {
        this.netDisconnectDialog = WidgetBuilder.createDialog(getActivity());
        this.netDisconnectDialog.setMessage(getString(StringIds2.alert_net_disconnect));
        this.netDisconnectDialog.setNegativeButton(StringIds2.cancel, null);
        this.netDisconnectDialog.setCancelable(false);
        this.netDisconnectDialog.setCanceledOnTouchOutside(false);
        this.netDisconnectDialog.setPositiveButton(getString(StringIds2.check_net_setting), createNetSettingListener());
        this.netDisconnectDialog.show();
        if (Build.VERSION.SDK_INT < 26) {
            new Thread(new RestoreButtonWaitRunnable(this), "GetButtonThread").start();
        }
    }

    private void showWeChatTipsDialog() {
        DialogUtil.showMultiButtonDialog(getActivity(), getString(StringIds2.restore_wechat_tips_title), getString(StringIds2.restore_wechat_tips_remind), this, null, 520, getString(StringIds2.btn_ok), getString(StringIds2.cancel), null, false, false);
    }

    /**
     * Needs a network; without one it shows the disconnect dialog instead. It tries the first
     * market package, then the second, then on TV the TV market. If none is installed it falls
     * back to the first package anyway, and launchAppDetail absorbs the ActivityNotFoundException
     * that follows.
     */
    public void launchAppMarket() {
        if (AppUtil.isNetworkAvailable(getContext())) {
            PackageManager packageMgr = getContext().getPackageManager();
            if (UiUtil.isPackageInstalled(getContext(), "com.huawei.appmarket")) {
                launchAppDetail("com.huawei.KoBackup", "com.huawei.appmarket");
            } else if (UiUtil.isPackageInstalled(getContext(), "com.android.vending")) {
                launchAppDetail("com.huawei.KoBackup", "com.android.vending");
            } else if (UiUtil.isTvCharacteristic() && UiUtil.isPackageInstalled(getContext(), "com.huawei.appmarket.tv")) {
                launchAppDetail("com.huawei.KoBackup", "com.huawei.appmarket.tv");
            } else {
                launchAppDetail("com.huawei.KoBackup", "com.huawei.appmarket");
            }
            return;
        }
        showNetDisconnectDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks media data done up front when the worker is a RestoreGridSelectOperation and its
        // save path is a backup path.
        if ((this.worker instanceof RestoreGridSelectOperation) && isBackupPath(this.worker.getSecondLabel())) {
            this.mediaDataDone = true;
        }
        if (this.defaultPackageNames == null) {
            this.defaultPackageNames = ArrayUtils.getBuiltinApps();
        }
        // The device-info check reads files, so it runs on a separate thread rather than the main
        // thread.
        new Thread(this.checkDeviceIdRunnable, "checkDeviceIdByInfoXml").start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BackupLog.logInfo("RestoreGridSelectFragment", " onActivityResult resultCode= ", Integer.valueOf(resultCode));
        // Result 32 starts the restore right away; result 30 applies the returned module selection
        // and refreshes the select-all box. Other codes are only logged.
        if (resultCode == 32) {
            jumpToExecuteActivity();
        } else if (resultCode == 30) {
            applyModuleResult(data);
            refreshSelectAllCheckBox();
        } else {
            BackupLog.logInfo("RestoreGridSelectFragment", "onActivityResult: do nothing.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The confirm button's width depends on the screen configuration, so it is recomputed
        // after rotation or a resize.
        UiUtil.setAdaptiveWidth(getActivity(), this.confirmButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BackupLog.logInfo("RestoreGridSelectFragment", " onCreateView rootView = ", this.rootView);
        if (inflater == null) {
            BackupLog.logInfo("RestoreGridSelectFragment", " onCreateView inflater is null");
            // With no inflater this returns the current rootView, which is null before the first
            // inflation.
            return this.rootView;
        }
        if (this.rootView != null) {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        } else {
            this.rootView = inflater.inflate(LayoutRes.frag_grid_restore, null);
            this.allSelectBox = (HwCheckBox) ViewUtils.findView(this.rootView, IdRes.check_box_select);
            this.allSelectBox.setOnClickListener(this);
            // The select-all box and its row start disabled; onLoadFinished enables them once app
            // data is done.
            this.allSelectBox.setEnabled(false);
            UiUtil.setCheckBoxIcon(getActivity(), (CheckBox) this.allSelectBox);
            this.bottomLayout = (LinearLayout) ViewUtils.findView(this.rootView, IdRes.restore_ll_select_all);
            this.bottomLayout.setOnClickListener(this);
            this.bottomLayout.setEnabled(false);
            initRecyclerView();
            this.hintText = (TextView) ViewUtils.findView(this.rootView, IdRes.backup_time);
            Activity currentActivity = getActivity();
            RestoreGridSelectActivity act = null;
            if (!(currentActivity == null || !(currentActivity instanceof RestoreGridSelectActivity))) {
                act = (RestoreGridSelectActivity) currentActivity;
            }
            if (act != null) {
                // The backup-time hint is filled only when the host is RestoreGridSelectActivity;
                // otherwise it keeps the layout's text.
                this.hintText.setText(getActivity().getString(StringIds2.backup_time, new Object[]{act.getBackupTime()}));
            }
            this.confirmButton = (HwButton) ViewUtils.findView(this.rootView, IdRes.btn_execute);
            this.confirmButton.setEnabled(true);
            UiUtil.setAdaptiveWidth(getActivity(), this.confirmButton);
            this.confirmButton.setVisibility(View.VISIBLE);
            this.cancelButton = (HwButton) ViewUtils.findView(this.rootView, IdRes.btn_next);
            bindClickListeners();
            showPrepareDataTip();
        }
        this.presetVersion = VersionInfo.isPresetVersion();
        refreshSelectAllCheckBox();
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delete dialog is dismissed here so it does not outlive the fragment.
        dismissDeleteDialog();
    }

    @Override
    public void onDismiss(int dialogId) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the confirm button and the select-all box are rebuilt on resume, since the
        // selection may have changed in another screen.
        refreshSelectAllState();
        refreshSelectAllCheckBox();
        if (UiUtil.isTvCharacteristic()) {
            this.confirmButton.requestFocus();
        }
    }

    @Override
    public void onSelectionDone() {
        if (hasAppData() && VersionInfo.isPresetVersion()) {
            BackupLog.logInfo("RestoreGridSelectFragment", "is preset version");
            if (this.galleryDialog == null || !this.galleryDialog.isShowing()) {
                this.galleryDialog = WidgetBuilder.createDialog(getContext());
                this.galleryDialog.setMessage(getString(StringIds2.not_support_restore_gallery));
                this.galleryDialog.setCancelable(false);
                this.galleryDialog.setCanceledOnTouchOutside(false);
                PackageManager packageMgr = getContext().getPackageManager();
                if (UiUtil.isTvCharacteristic() && UiUtil.isPackageInstalled(getContext(), "com.huawei.appmarket.tv") ? true : UiUtil.isPackageInstalled(getContext(), "com.huawei.appmarket") ? true : UiUtil.isPackageInstalled(getContext(), "com.android.vending")) {
                    BackupLog.logInfo("RestoreGridSelectFragment", "install app gallery or google play");
                    this.galleryDialog.setNegativeButton(StringIds2.cancel, new RestoreDialogDismissListener(this));
                    this.galleryDialog.setPositiveButton(StringIds2.go_download, new RestoreConfirmClickListener(this));
                } else {
                    BackupLog.logInfo("RestoreGridSelectFragment", "uninstall app gallery or google play");
                    this.galleryDialog.setNegativeButton(StringIds2.know_btn, new RestoreDismissClickListener(this));
                }
                BackupLog.logInfo("RestoreGridSelectFragment", "show dialog");
                this.galleryDialog.show();
            }
        }
    }

    @Override
    public void onButtonClick(int dialogId, View v, int which) {
        if (dialogId != 305) {
            if (dialogId != 520) {
                if (dialogId == 522 && which == DialogInterface.BUTTON_POSITIVE) {
                    removeDefaultPackagesWithoutData();
                }
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                jumpToExecuteActivity();
            }
        } else {
            onRestoreOptionSelected(which);
        }
    }

    /**
     * Positive saves the grid and goes on to checkWeChatStatus, negative only logs, and the values
     * 0 and 1 only set restoreOption (2 and 3). For example, choosing 1 and then the positive
     * button restores with option 3.
     */
    private void onRestoreOptionSelected(int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                BackupLog.logInfo("RestoreGridSelectFragment", "setNegativeButton cancel");
                return;
            case DialogInterface.BUTTON_POSITIVE:
                this.worker.saveGridItems();
                if (this.activity != null) {
                    checkWeChatStatus();
                    return;
                }
                return;
            case 0:
                this.restoreOption = 2;
                return;
            case 1:
                this.restoreOption = 3;
                return;
            default:
                return;
        }
    }

    /**
     * Click handling for non-TV devices. It does nothing while the progress dialog shows, when the
     * fragment is not resumed, or when the position is not selectable. A module with no items is
     * also skipped, and type 502 is skipped when the adapter reports the chat-message tip as
     * unsupported. Otherwise the module type picks how the toggle is applied.
     */
    public void selectItem(int position) {
        if ((this.progressDialog == null || !this.progressDialog.isShowing()) && isResumed() && this.adapter.isSelectable(position)) {
            BaseModule module = (BaseModule) this.adapter.getItem(position);
            int itemState = SelectionHelper.getModuleType(module);
            if (module.getTotalNum() < 1) {
                return;
            }
            if (itemState != 502 || !this.adapter.isTipsChatMessageUnsupported()) {
                // Stored in the field before the switch because the background thread path and
                // FragmentHandler read the state from before the click.
                this.itemChecked = this.adapter.isSelected(position);
                boolean wasChecked = this.itemChecked;
                switch (itemState) {
                    case 500:
                    case 501:
                    case 502:
                    case 508:
                    case 520:
                    case 522:
                        // These types toggle in place on the calling thread and redraw at once.
                        this.worker.setModuleChecked(module, !wasChecked);
                        this.adapter.refreshViews();
                        return;
                    case 503:
                    case 504:
                    case 505:
                    case 506:
                    case 512:
                    case 513:
                    case 514:
                    case 515:
                        // These types need counts worked out off the main thread;
                        // RestoreItemUpdateRunnable receives the old checked state and the type.
                        checkModuleTotal(module, wasChecked, itemState);
                        return;
                    case 507:
                        handleModuleCheck(module);
                        return;
                    case 521:
                        // Type 521 goes through updateGridDbItemInfo instead of setModuleChecked.
                        this.worker.updateGridDbItemInfo(module, !wasChecked);
                        this.adapter.refreshViews();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * A checked module can always be unchecked. Checking one needs appsDataDone; before that the
     * click only sets needUpdateCheckedItems and shows the preparing-data tip (an alert on TV, a
     * progress dialog elsewhere).
     */
    private void handleModuleCheck(BaseModule module) {
        if (this.itemChecked || this.appsDataDone) {
            this.worker.setModuleChecked(module, !this.itemChecked);
            this.adapter.refreshViews();
            return;
        }
        this.needUpdateCheckedItems = true;
        if (UiUtil.isTvCharacteristic()) {
            showAlertDialog(getString(StringIds2.is_prepare_data));
        } else {
            showProgressDialog(getString(StringIds2.is_prepare_data));
        }
    }

    /**
     * Runs on a thread named GetTotalCheckedNumThread; the result comes back through
     * selectDoneHandler.
     */
    private void checkModuleTotal(BaseModule module, boolean wasChecked, int itemState) {
        new Thread(new RestoreItemUpdateRunnable(this, module, wasChecked, itemState), "GetTotalCheckedNumThread")
            .start();
    }

    /**
     * onItemClick routes here on TV devices. Unlike selectItem, the media and 508 types open their
     * detail view (startMediaSelect or onIndexChanged) instead of toggling, unless the device is a
     * TV. A null module is logged and ignored.
     */
    public void onItemClickWithView(View view, int position) {
        boolean newChecked = true;
        if (this.adapter.isSelectable(position)) {
            BaseModule module = (BaseModule) this.adapter.getItem(position);
            if (module == null) {
                BackupLog.logError("RestoreGridSelectFragment", "module should not be null!");
                return;
            }
            int itemState = SelectionHelper.getModuleType(module);
            if (module.getTotalNum() != 0) {
                if (itemState != 502 || !this.adapter.isTipsChatMessageUnsupported()) {
                    boolean isSelected = this.adapter.isSelected(position);
                    switch (itemState) {
                        case 500:
                        case 501:
                        case 502:
                        case 520:
                        case 522:
                            if (isSelected) {
                                newChecked = false;
                            }
                            this.worker.setModuleChecked(module, newChecked);
                            this.adapter.refreshViews();
                            return;
                        case 503:
                        case 504:
                        case 505:
                        case 506:
                        case 512:
                        case 513:
                        case 514:
                        case 515:
                            if (UiUtil.isTvCharacteristic()) {
                                selectItem(position);
                                return;
                            } else if (view != null && !UiUtil.isRapidClick(view.getId())) {
                                startMediaSelect(false, itemState);
                                return;
                            } else {
                                return;
                            }
                        case 507:
                            // Type 507 always opens its detail index through the listener and
                            // never toggles here.
                            this.listener.onIndexChanged(507);
                            return;
                        case 508:
                            if (UiUtil.isTvCharacteristic()) {
                                selectItem(position);
                                return;
                            }
                            this.listener.onIndexChanged(508);
                            return;
                        case 521:
                            if (isSelected) {
                                newChecked = false;
                            }
                            this.worker.updateGridDbItemInfo(module, newChecked);
                            this.adapter.refreshViews();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (this.isProcessing) {
            BackupLog.logWarn("RestoreGridSelectFragment", "onItemClick: is checking.");
        } else if (UiUtil.isTvCharacteristic()) {
            onItemClickWithView(view, position);
        } else {
            selectItem(position);
        }
    }

    @Override
    public boolean isAllChecked() {
        if (this.shownModules == null || this.shownModules.size() < 1) {
            BackupLog.logError("RestoreGridSelectFragment", "isAllChecked: newModuleList is empty.");
            return false;
        }
        int size = this.shownModules.size();
        for (BaseModule module : this.shownModules) {
            // Every module with items must be dirty. A dirty app module, or a dirty "other" module
            // that is the only entry, still counts as unchecked while its checked count is zero or
            // below.
            if (!module.isDirty() && module.getTotalNum() > 0) {
                return false;
            }
            if (module.isDirty() && "app".equals(module.getLogicName()) && module.getTotalNum() > 0 && module.getCheckedCount() <= 0) {
                return false;
            }
            // The "other" rule applies only when it is the single shown module; with two or more
            // modules its checked count is not looked at.
            if (module.isDirty() && "other".equals(module.getLogicName()) && size == 1 && module.getTotalNum() > 0 && module.getCheckedCount() <= 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSelectionCleared() {
        BackupLog.logInfo("RestoreGridSelectFragment", "update setAllMenuEnable");
        refreshUi();
        this.worker.startLoadAppsInfo(4);
        this.isAllSelected = true;
    }

    @Override
    public boolean isSelectionEnabled() {
        // Always false for this fragment.
        return false;
    }

    @Override
    public void refreshSelectAllCheckBox() {
        if (this.allSelectBox == null) {
            BackupLog.logInfo("RestoreGridSelectFragment", "refreshSelectAllCheckBox :allSelectBox is null.");
            return;
        }
        if (isOnlyAppModule() && this.presetVersion) {
            this.allSelectBox.setEnabled(false);
            this.allSelectBox.setChecked(false);
            this.allSelectBox.setClickable(false);
            this.bottomLayout.setEnabled(false);
        } else {
            super.refreshSelectAllCheckBox();
        }
    }

    @Override
    public void finishMediaLoad(AbsGridSelectFragment fragment) {
        if (fragment != null) {
            fragment.markMediaDataDone();
            fragment.stopBackupThread();
            this.isRestartNeeded = true;
            fragment.onAllDataReady();
        }
    }

    @Override
    public void updateSelectionState() {
        refreshSelectAllCheckBox();
        refreshSelectAllState();
    }

    @Override
    public void onDataRefreshed() {
        checkRestoreReady();
    }

    @Override
    public void onLoadFinished() {
        if (this.adapter != null && this.appsDataDone) {
            if (this.worker.getAppPackageCount() == 0) {
                refreshData();
                this.adapter.refreshViews();
                updateSelectionState();
            } else if (this.worker.isContactsAndAppsReady()) {
                refreshData();
                this.adapter.refreshViews();
                updateSelectionState();
            } else {
                BackupLog.logInfo("RestoreGridSelectFragment", "refreshUi: do nothing.");
            }
        }
        if (this.appsDataDone) {
            this.allSelectBox.setEnabled(true);
            this.bottomLayout.setEnabled(true);
            if (UiUtil.isTvCharacteristic() && !this.hasRequestedFocus) {
                this.confirmButton.requestFocus();
                this.hasRequestedFocus = true;
            }
        } else {
            this.allSelectBox.setEnabled(false);
            this.bottomLayout.setEnabled(false);
        }
        refreshSelectAllCheckBox();
    }

    @Override
    public void onAllDataReady() {
        if (this.isAllSelected && this.isRestartNeeded) {
            new Thread(new RestoreModulesRunnable(this), "SetAllModulesCheckedThread").start();
        }
    }

    @Override
    public String getSelectTitle() {
        return getString(StringIds2.restore_detail);
    }

    public void launchAppDetail(String pkgName, String marketPkg) {
        if (!TextUtils.isEmpty(pkgName)) {
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                BackupLog.logError("RestoreGridSelectFragment", "launchAppDetail error");
            }
        }
    }

    @Override
    public void onBackupStateChanged(boolean enabled) {
        // Called on a null check because it can run before onCreateView has found the button.
        if (this.confirmButton != null) {
            this.confirmButton.setEnabled(enabled);
        }
    }

    /**
     * action, storage and path go into the arguments Bundle under the same keys buildExecuteIntent
     * uses; bopdRecord and restoreInfo are set straight on the fields instead of in the Bundle.
     */
    public static RestoreGridSelectFragment newInstance(int action, int storage, String path, boolean bopdRecord, CompleteBopdRestoreXmlInfo restoreInfo) {
        Bundle args = new Bundle();
        args.putInt("key_action", action);
        args.putInt("key_storage", storage);
        args.putString("key_save_path", path);
        RestoreGridSelectFragment fragment = new RestoreGridSelectFragment();
        fragment.bopdRestoreInfo = restoreInfo;
        fragment.bopdRecord = bopdRecord;
        fragment.setArguments(args);
        return fragment;
    }
}
