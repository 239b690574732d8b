/*
 * Drives the backup data-selection page. It lists backup modules in a recycler view, lets the user
 * check whole modules or open detail pages, and compares the checked size with the free space on
 * the chosen storage. When the user confirms, it saves the selection and starts ExecuteActivity.
 * Clicks go through onModuleClick or selectModuleByType, which flip module flags and call the
 * worker's setModuleChecked. The load-done callbacks finishAppsLoad and finishMediaLoad reapply
 * the saved module names in selectedModules. updateSelectionState recomputes selectedSize and
 * enables the complete button through onBackupStateChanged. The flags pendingBackupStart,
 * isPreparing and isCountingDown let a start that was clicked before the data was ready finish
 * later.
 */
package com.huawei.android.backup.base.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.backup.execute.BackupGridModuleAdapter;
import app.backup.execute.GridModuleAdapter;
import app.backup.file2.BackupRetryPolicy;
import app.backup.media.MediaCacheHelper;
import app.backup.media.load.DataGridSelectOperation;
import app.backup.media.load.MediaModuleWorker;
import app.backup.media.load.NasMonitor;
import app.backup.storage.BackupMateUtils;
import app.backup.storage.CollectionUtils;
import app.backup.storage.StorageVolumeUtil;
import app.backup.storage.VersionInfo;
import app.backup.ui.callback.BackupGridAnimationListener;
import app.backup.ui.callback.BackupGridDismissListener;
import app.backup.ui.callback.BackupGridExitClickListener;
import app.backup.ui.callback.BackupGridItemUpdateRunnable;
import app.backup.ui.callback.BackupGridMediaCheckRunnable;
import app.backup.ui.callback.BackupGridModulesCheckRunnable;
import app.backup.ui.callback.BackupGridTipCheckClickListener;
import app.cache.model.AppModule;
import app.cache.model.BaseModule;
import app.cache.model.SortableModule;
import app.common.ui.DialogConfig;
import app.common.ui.DialogUtil;
import app.fragment.SelectionHelper;
import app.log.BackupLog;
import app.report.BackupReportInfo;
import app.report.BiReportUtils;
import app.resource.drawable.AnimRes;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.sharefolder.ShareFolderUtil;
import app.ui.util.DataSelectUtil;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import backup.prefs.BackupPrefs;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.BackupEncryptActivity;
import com.huawei.android.backup.base.activity.BopdOuterMediumSelectionActivity;
import com.huawei.android.backup.base.activity.EncryptTipsChooseActivity;
import com.huawei.android.backup.base.activity.OuterMediumSelectionActivity;
import com.huawei.android.bi.bopd.BopdBiDateUtils;
import com.huawei.android.bi.bopd.StartBopdBackupBiData;
import com.huawei.android.common.activity.ExecuteActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 备份数据选择页面，支持普通数据选择和自动备份选择两种模式。
 */
public class BackupGridSelectFragment extends AbsGridSelectFragment {
    /**
     * Log tag passed to every BackupLog call in this class.
     */
    private static final String TAG = "BackupGridSelectFragment";

    // 应用数据加载完成后需要更新应用模块的勾选状态
    public boolean pendingNormalCheck = false;
    //等待加载应用数据
    public boolean pendingAppsLoad = false;
    /**
     * Kept so that showAutoBackupSettingDialog can return early while this dialog is still
     * showing, which stops a second one from stacking on top.
     */
    public HwDialogInterface tipsDialog;
    /**
     * The module that the click or restore handlers are currently working on. onModuleClick and
     * selectModuleByType set it, and the app, media and deferred-check paths later read it, so it
     * must be assigned before those run.
     */
    public BaseModule currentModule;
    /**
     * Holds the module's checked state from before the toggle. True means the click unchecks the
     * module, and the deferred paths apply !currentChecked.
     */
    public boolean currentChecked;
    /**
     * Set by checkMediaModule and setMediaCount. When it is zero or less and currentChecked is
     * false, onItemSelected defers the check update instead of dismissing dialogs.
     */
    public int mediaFileCount;
    // 已选的模块名
    public String[] selectedModules;
    /**
     * Assigned in onCreateView after checkedModuleHandler and initRecyclerView have run, so
     * onBackupStateChanged checks it for null.
     */
    public HwButton completeButton;
    //标识完成按钮是否可用（备份剩余空间是否足够）
    public boolean storageEnough = false;
    /**
     * Total checked size taken from the worker in updateSelectionState. It is compared with
     * nasAvailableSize and handed to the worker before the execute page starts.
     */
    public long selectedSize;
    /**
     * Created in onCreateView, so onClick, checkEncryptAndBackup and showAutoBackupSettingDialog
     * can read preferences only after the view has been created.
     */
    public BackupPrefs configStore = null;
    // 是否已经提示过准备为空
    public boolean prepareNotified = false;
    // 备份空间是否不足
    public boolean storageInsufficient = false;
    // 是否为备份友模式
    public static boolean backupFriend = false;
    // 点了开始备份后，是否发bi上报
    public static boolean biReportPending = true;
    // 显示中的有效模块
    public List<BaseModule> selectedList = new ArrayList<>();
    // 数据未就绪时点了开始备份，等待后开始
    public boolean pendingBackupStart = false;
    /**
     * True while a start waits for data. While it is set, onItemClickInternal and handleModuleTips
     * ignore taps, and updateSpaceState may begin the backup.
     */
    public boolean isPreparing = false;
    /**
     * Once true, the friend-mode resume tip is not shown again from handleSpaceInsufficient,
     * refreshStorageEnoughState or updateStorageTip.
     */
    public boolean isMounted = false;
    /**
     * Makes enterSelectMode run at most once until the complete button is clicked again, which
     * resets it.
     */
    public boolean selectModeEntered = false;
    /**
     * While true, the back key closes the detail page instead of leaving this page.
     */
    public boolean isDetailPageShown = false;

    /**
     * Accessors the split-out listeners and runnables of this page use.
     */
    public static DataGridSelectOperation getWorker(BackupGridSelectFragment fragment) {
        // Returns the inherited worker field. The other three worker accessors below return this
        // same object.
        return fragment.worker;
    }

    public static DataGridSelectOperation getBaseWorker(BackupGridSelectFragment fragment) {
        return fragment.worker;
    }

    public static DataGridSelectOperation getDataWorker(BackupGridSelectFragment fragment) {
        return fragment.worker;
    }

    public static DataGridSelectOperation getBackupWorker(BackupGridSelectFragment fragment) {
        return fragment.worker;
    }

    public static Handler getHandler(BackupGridSelectFragment fragment) {
        // All five handler accessors return the one inherited handler.
        return fragment.handler;
    }

    public static Handler getUiHandler(BackupGridSelectFragment fragment) {
        return fragment.handler;
    }

    public static Handler getEventHandler(BackupGridSelectFragment fragment) {
        return fragment.handler;
    }

    public static Handler getMessageHandler(BackupGridSelectFragment fragment) {
        return fragment.handler;
    }

    public static Handler getTimerHandler(BackupGridSelectFragment fragment) {
        return fragment.handler;
    }

    public static List<BaseModule> getModuleData(BackupGridSelectFragment fragment) {
        // Returns the live moduleList, not a copy, even from getModuleSnapshot and getModuleCopy.
        // Note that showSelectView replaces the list object, so a reference taken earlier stops
        // tracking what is shown.
        return fragment.moduleList;
    }

    public static List<BaseModule> getModuleItems(BackupGridSelectFragment fragment) {
        return fragment.moduleList;
    }

    public static List<BaseModule> getModuleSnapshot(BackupGridSelectFragment fragment) {
        return fragment.moduleList;
    }

    public static List<BaseModule> getModuleCopy(BackupGridSelectFragment fragment) {
        return fragment.moduleList;
    }

    public static List<BaseModule> getDisplayData(BackupGridSelectFragment fragment) {
        // selectedList is replaced on each refreshModuleData, so a reference held from here goes
        // stale after the next refresh.
        return fragment.selectedList;
    }

    public static List<BaseModule> getDisplayList(BackupGridSelectFragment fragment) {
        return fragment.selectedList;
    }

    public static void setModuleList(BackupGridSelectFragment fragment, List<BaseModule> modules) {
        fragment.setModuleList(modules);
    }

    public static GridModuleAdapter getListAdapter(BackupGridSelectFragment fragment) {
        return fragment.adapter;
    }

    public static GridModuleAdapter getModuleAdapter(BackupGridSelectFragment fragment) {
        return fragment.adapter;
    }

    public static void setCheckingFlag(BackupGridSelectFragment fragment, boolean checking) {
        // While isProcessing is true, onClick and onItemClick return right away without acting.
        fragment.isProcessing = checking;
    }

    public static boolean hasCheckedState(BackupGridSelectFragment fragment) {
        // Delegates to the inherited isAllChecked.
        return fragment.isAllChecked();
    }

    public static void addModuleSelection(BackupGridSelectFragment fragment, BaseModule module) {
        fragment.addSelectedModule(module);
    }

    public static void removeModuleSelection(BackupGridSelectFragment fragment, BaseModule module) {
        fragment.removeSelectedModule(module);
    }

    public static void setMediaCount(BackupGridSelectFragment fragment, int count) {
        // Only stores the count. onItemSelected reads it later to choose between deferring and
        // dismissing.
        fragment.mediaFileCount = count;
    }

    public static BackupPrefs getConfigStore(BackupGridSelectFragment fragment) {
        return fragment.configStore;
    }

    public static void openOuterMediumSelection(BackupGridSelectFragment fragment) {
        // Leaves for the medium selection page and finishes the current activity.
        fragment.backToMediumSelection();
    }

    public static ActionBar getActionBar(BackupGridSelectFragment fragment) {
        return fragment.actionBar;
    }

    public static TextView getTitleView(BackupGridSelectFragment fragment) {
        return fragment.titleView;
    }

    public static TextView getTitleTextView(BackupGridSelectFragment fragment) {
        return fragment.titleView;
    }

    public static HwButton getCompleteButton(BackupGridSelectFragment fragment) {
        return fragment.completeButton;
    }

    /**
     * Set when the slide-in ends: the page then waits for its data before the backup starts.
     */
    public static void setUpdatingFlag(BackupGridSelectFragment fragment, boolean preparing) {
        fragment.isPreparing = preparing;
    }

    public static LinearLayout getSelectAllLayout(BackupGridSelectFragment fragment) {
        // bottomLayout is the ll_select_all row bound in onCreateView.
        return fragment.bottomLayout;
    }

    public static LinearLayout getPrepareTipLayout(BackupGridSelectFragment fragment) {
        // contentLayout is the ll_prepare_tip layout, which showSelectView hides.
        return fragment.contentLayout;
    }

    public static HwRecyclerView getRecyclerView(BackupGridSelectFragment fragment) {
        return fragment.recyclerView;
    }

    public static void triggerAutoBackupTip(BackupGridSelectFragment fragment) {
        // Starts the six-second countdown and, when not on TV, its dialog.
        fragment.showAutoBackupTipDialog();
    }

    /**
     * 创建备份选择页面实例
     */
    public static BackupGridSelectFragment newInstance(int action, int storage,
                                                       boolean calendarAutoBackup, boolean isBackupFriend, boolean isBackupBopd) {

        BackupGridSelectFragment selectFragment = new BackupGridSelectFragment();

        // Only key_backup_friend is read back in this class, in onCreateView.
        Bundle arguments = new Bundle();
        arguments.putInt("key_action", action);
        arguments.putInt("key_storage", storage);
        arguments.putBoolean("key_autobackup", calendarAutoBackup);
        arguments.putBoolean("key_isbackup_bopd", isBackupBopd);
        arguments.putBoolean("key_backup_friend", isBackupFriend);

        // backupFriend is static, so every instance shares it. It is also stored in the argument
        // Bundle, and a recreated fragment restores it from there when its view is created.
        backupFriend = isBackupFriend;

        selectFragment.setArguments(arguments);
        return selectFragment;
    }

    /**
     * 普通数据加载完成后，恢复普通模块的勾选状态
     */
    @Override
    public void onSelectionCleared() {
        // The normal modules are restored from selectedModules first, so refreshUi draws them
        // checked. App info loading starts last, and finishAppsLoad then applies the app checks.
        checkNormalFiles();
        refreshUi();
        worker.startLoadAppsInfo(4);
    }

    @Override
    public boolean isSelectionEnabled() {
        // Returns true when the back event was used to close the detail page, and false after
        // leaving for the medium selection page.
        if (isDetailPageShown) {
            closeDetailPage();
            return true;
        }
        onExitPage();
        return false;
    }

    /**
     * Back on the detail page closes it and shows the module selection again.
     */
    public final void closeDetailPage() {
        // The flag is cleared before showSelectView rebuilds the list, so the next back press
        // leaves the page.
        isDetailPageShown = false;
        showSelectView();
    }

    /**
     * Back on the selection leaves the grid for the medium selection page.
     */
    public final void onExitPage() {
        backToMediumSelection();
    }

    /**
     * 播放列表滑入动画，等待数据准备完成后开始备份
     */
    public final void startSlideInAnimation() {
        // The scroll bar stays off while the list slides in.
        recyclerView.setVerticalScrollBarEnabled(false);
        Animation slideAnimation = AnimationUtils.loadAnimation(getActivity(), AnimRes.animation_view_from);
        BackupGridAnimationListener backupGridAnimationListener = new BackupGridAnimationListener(this);
        slideAnimation.setAnimationListener(backupGridAnimationListener);
        // The slide starts 200 ms after startAnimation is called.
        slideAnimation.setStartOffset(200L);

        // 刷新模块列表数据，筛选有效模块加入 selectedList
        refreshModuleData();
        // 如果模块不止一个，再执行动画，否则直接标记不处于准备状态
        if (selectedList.size() > 1) {
            // The end of the animation is handled by BackupGridAnimationListener, which the
            // accessor above describes as setting the preparing flag.
            ViewUtils.findView(rootView, IdRes.grid_data_select_fragment).startAnimation(slideAnimation);
        } else {
            // With zero or one shown module there is no animation and the pending start is
            // dropped, so updateSpaceState will not start the backup on its own.
            pendingBackupStart = false;
        }
    }

    /**
     * 筛选需要显示的有效模块
     */
    public final void refreshModuleData() {
        // Rebuilt from scratch, so isDuplicateModule only sees modules already added in this pass.
        // For example, a loaded, editable module with totalNum 0 is kept only when autoBackup is
        // true.
        selectedList = new ArrayList<>(moduleList.size());
        for (BaseModule baseModule : moduleList) {
            // A module is kept when it is not loaded and editable, or editable and either auto
            // backup is on or it has items.
            if ((!baseModule.isDataLoaded() && baseModule.isEditable())
                    || (baseModule.isEditable() && (autoBackup || baseModule.getTotalNum() != 0))) {
                // A loaded, empty "recorder" module is hidden. Duplicate logic names are dropped,
                // and the first occurrence wins.
                if ((baseModule.isDataLoaded() && baseModule.getDataSize() == 0L && "recorder".equals(baseModule.getLogicName()))
                        || isDuplicateModule(baseModule)) {
                    continue;
                }
                selectedList.add(baseModule);
                BackupLog.logInfo(TAG, "refreshData, module name = ", baseModule.getLogicName(), ", realSize = ",
                        baseModule.getRealSize(), ", totalNum = ", baseModule.getTotalNum());
            }
            // This logic name is added even when it failed the filter above. When it already
            // passed, isDuplicateModule finds the first copy, so it is never added twice.
            if ("wechat_record".equals(baseModule.getLogicName()) && !isDuplicateModule(baseModule)) {
                selectedList.add(baseModule);
            }
        }
    }

    public final boolean isDuplicateModule(BaseModule module) {
        // Linear scan that matches on logic name only, so two distinct objects with the same name
        // count as duplicates. A match is logged as an error.
        for (BaseModule shownModule : selectedList) {
            if (shownModule.getLogicName().equals(module.getLogicName())) {
                BackupLog.logError(TAG, "duplicate LogicName = ", module.getLogicName());
                return true;
            }
        }
        return false;
    }

    /**
     * 数据准备完成，开始执行备份流程
     */
    public final void jumpToExecuteActivity() {
        BackupLog.logInfo(TAG, "jumpToExecuteActivity.");
        // When isBopd is set, the jump is dropped and only an error line is logged.
        if (isBopd) {
            BackupLog.logError(TAG, "SdCard or mate state change!");
            return;
        }
        final Activity activity = getActivity();
        // Both an attached activity and a worker are needed; otherwise nothing happens.
        if (activity != null && null != worker) {
            // The size and mode flags are set on the worker before it saves the grid items and
            // builds the bundle.
            worker.setSelectDataSize(selectedSize);
            worker.setMediaAutoBackup(autoBackup);
            worker.setBackupBopd(isBackupBopd);
            worker.saveGridItems();
            // If saving left the DialogConfig item list empty, nothing is launched and the page
            // returns to selection mode.
            if (CollectionUtils.isEmpty(DialogConfig.getInstance().getItemList())) {
                enterSelectMode();
                return;
            }

            MediaCacheHelper.getInstance().clearAllDiffMaps();

            // The bundle travels through the DialogConfig singleton's extras, not through the
            // intent.
            Bundle bundle = worker.buildSaveBundle();
            DialogConfig.getInstance().setExtras(bundle);

            ExecuteActivity.resetRunFlags();
            Intent intent = new Intent(activity, ExecuteActivity.class);
            intent.putExtra("key_action", action);
            // 旧设备来源：内部存储 / SD卡 / NAS
            intent.putExtra("key_storage", storageType);
            intent.putExtra("key_backup_friend", backupFriend);
            // Set to true when the storage was marked mounted or autoLoad is on.
            intent.putExtra("key_backup_space_flag", isMounted || autoLoad);
            intent.putExtra("key_is_encrpted", SelectionHelper.isTaskRunning(worker));
            intent.putExtra("key_autobackup", autoBackup);
            intent.putExtra("key_isbackup_bopd", isBackupBopd);

            // 点击开始备份
            if (biReportPending) {
                BiReportUtils.setBackupStartTime(System.currentTimeMillis());
                BiReportUtils.reportBackupFrequency(1, storageType, backupFriend);
                BiReportUtils.reportBackupStart(pendingBackupStart ? 368 : 304,
                    worker.isKeyWordSet(), storageType, new BackupReportInfo(worker.getOrLoadGridModules(), worker.getMediaModules(), worker.getOtherItems()));
                biReportPending = false;
            }
            // 备份Bopd时上报bi数据
            sendBopdBackupData(activity);

            // Any existing ExecuteActivity is finished before the new one starts, then this
            // activity finishes.
            removeExecuteActivities();
            startActivity(intent);
            activity.finish();
        }
    }

    public final void sendBopdBackupData(Activity activity) {
        // Runs only for a Bopd backup. It builds the same three-part report input as the start
        // report and writes it on a background thread.
        if (isBackupBopd) {
            // 生成 BI数据
            BackupReportInfo backupReportInfo = new BackupReportInfo(worker.getOrLoadGridModules(), worker.getMediaModules(), worker.getOtherItems());
            StartBopdBackupBiData biData = StartBopdBackupBiData.generateSelf(BiReportUtils.summarizeSelectedItems(backupReportInfo.getBackupItems(),
                backupReportInfo.getRestoreItems(), backupReportInfo.getSelectedAppItems(), true));
            BopdBiDateUtils.writeBopdDataByThread(activity.getApplicationContext(), storageType, biData);
        }
    }

    public final void removeExecuteActivities() {
        // Only the first ExecuteActivity in the application's list is removed and finished. A null
        // list means there is nothing to do.
        Activity executeActivity = null;
        List<Activity> activities = HwBackupBaseApplication.getInstance().getActivities();
        if (activities == null) {
            return;
        }
        for (Activity activity : activities) {
            if (activity instanceof ExecuteActivity) {
                executeActivity = activity;
                break;
            }
        }
        if (executeActivity != null) {
            BackupLog.logInfo(TAG, "remove ExecuteActivity");
            HwBackupBaseApplication.getInstance().removeActivity(executeActivity);
            executeActivity.finish();
        }
    }

    /**
     * 返回存储介质选择页面
     */
    public final void backToMediumSelection() {
        // Clears the current share-folder file before leaving.
        ShareFolderUtil.resetCurrentFile(null);
        Activity activity = getActivity();
        if (activity != null) {
            // The plain medium page intent is always built; it is swapped for the Bopd variant
            // when isBackupBopd is true.
            Intent intent = new Intent(activity.getApplicationContext(), OuterMediumSelectionActivity.class);
            startActivity(isBackupBopd ? new Intent(activity.getApplicationContext(), BopdOuterMediumSelectionActivity.class)
                    : intent);
            activity.finish();
        }
    }

    public final void enterSelectMode() {
        // Repeat calls do nothing until onClick resets selectModeEntered.
        if (selectModeEntered) {
            return;
        }
        isPreparing = false;
        selectModeEntered = true;
        showSelectView();
    }

    /**
     * 点击完成时，调用
     */
    public void proceedToBackup() {
       // With no checked module the click has no effect.
       if (worker.countCheckedModules() == 0) {
           return;
       }
       // 低于 android 6.0 无权限
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
           // 跳转到加密设置页面
           final Activity activity = getActivity();
           if (null != activity) {
               Intent intent = new Intent(activity, BackupEncryptActivity.class);
               // onActivityResult branches on the result code, not on this request code 32.
               startActivityForResult(intent, 32);
           }
           return;
        }
        // 数据尚未就绪时先播放动画等待
        if (!isWorkerReady()) {
            pendingBackupStart = true;
            startSlideInAnimation();
        } else {
            jumpToExecuteActivity();
        }
    }

    /**
     * 倒计时结束后关闭对话框，空间足够时开始备份
     */
    public final void onCountdownFinished() {
        // The dialog is closed first, whatever the outcome.
        HwDialogInterface localAlertDialog = dialog;
        if (localAlertDialog != null && localAlertDialog.isShowing()) {
            dialog.dismiss();
        }
        // With enough space the backup starts; otherwise preparation ends and the selection view
        // comes back.
        if (!storageInsufficient) {
            jumpToExecuteActivity();
        } else {
            isPreparing = false;
            showSelectView();
        }
        // Cleared last, so updateSpaceState's countdown branch does not fire again.
        isCountingDown = false;
    }

    public final void showSelectView() {
        HwDialogInterface localAlertDialog = dialog;
        if (localAlertDialog != null && localAlertDialog.isShowing()) {
            dialog.dismiss();
        }
        // isPendingRefresh lets the next onBackupStateChanged(true) reveal the summary text.
        isPendingRefresh = true;
        bottomLayout.setVisibility(View.VISIBLE);
        adapter.setPendingLoad(false);
        actionBar.setTitle(StringIds2.select_data);
        if (UiUtil.isTvCharacteristic() && this.titleView != null) {
            this.titleView.setText(StringIds2.select_data);
        }
        contentLayout.setVisibility(View.GONE);
        summaryText.setVisibility(View.VISIBLE);
        completeButton.setText(StringIds2.menu_backup);
        // moduleList becomes a new list filled from worker.getGridModules() and is rebound to the
        // adapter. Lists obtained earlier through the accessors no longer match what is shown.
        moduleList = new ArrayList<>();
        moduleList.addAll(worker.getGridModules());
        adapter.setItems(moduleList);
    }

    /**
     * 点击完成按钮后，检查加密设置并开始备份
     */
    public final void checkEncryptAndBackup() {
        // 是否需要提示设置加密
        boolean needSetEncrypt = !VersionInfo.isPresetVersion() && BackupMateUtils.isBackupMateSetup()
                && !configStore.getBoolean("is_setted_mate_encrypt_media", false);
        // Auto backup outside friend mode either asks for encryption with request 103 or opens the
        // auto-backup setting dialog. Other modes ask with request 101 or go straight to
        // proceedToBackup. needSetEncrypt is true only on a non-preset version where the mate is
        // set up and the encrypt preference is still false.
        if (autoBackup && !backupFriend) {
            if (needSetEncrypt) {
                Intent intent = new Intent(getContext(), EncryptTipsChooseActivity.class);
                intent.putExtra("backup_mate_has_encrypt", "type_set_auto_backup");
                startActivityForResult(intent, 103);
            } else {
                showAutoBackupSettingDialog();
            }
        } else {
            if (needSetEncrypt) {
                Intent intent = new Intent(getContext(), EncryptTipsChooseActivity.class);
                intent.putExtra("backup_mate_has_encrypt", "type_normal_backup");
                startActivityForResult(intent, 101);
            } else {
                proceedToBackup();
            }
        }
    }

    public final void showAutoBackupSettingDialog() {
        // The selection is saved before either branch, so both the silent finish and the dialog
        // path keep it.
        saveSelectedModules();
        boolean isChecked = configStore.getBoolean("do_not_tip_auto_backup_setting_change", false);
        // When "do not tip" is stored, the page returns result 35 with is_complete_btn_back true
        // and finishes without showing a dialog.
        if (isChecked) {
            // 回到设置页面
            finishWithResult(true);
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }

            return;
        }
        // 防止对话框叠加
        if (tipsDialog != null && tipsDialog.isShowing()) {
            return;
        }
        // The dialog holds a custom "do not tip again" checkbox handled by
        // BackupGridTipCheckClickListener, plus one positive button from createTipsClickListener.
        tipsDialog = WidgetBuilder.createDialog(getContext());
        tipsDialog.setTitle(StringIds2.dialog_title);
        View view = LayoutInflater.from(getActivity()).inflate(LayoutRes.auto_backup_setting_tips_dialog, null);
        CheckBox doNotTip = (CheckBox) ViewUtils.findView(view, IdRes.do_not_tips_again);
        UiUtil.setCheckBoxIcon(getActivity(), doNotTip);

        doNotTip.setOnClickListener(new BackupGridTipCheckClickListener(this, doNotTip));
        tipsDialog.setCustomContentView(view);
        tipsDialog.setPositiveButton(StringIds2.know_btn, createTipsClickListener());
        tipsDialog.show();
    }

    public final DialogInterface.OnClickListener createTipsClickListener() {
        return new BackupGridExitClickListener(this);
    }

    public void finishWithResult(boolean completeBtnBack) {
        // Always uses result code 35. key_is_storage_enough mirrors the last value given to
        // onBackupStateChanged.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("key_is_storage_enough", storageEnough);
        resultIntent.putExtra("is_complete_btn_back", completeBtnBack);
        if (null != getActivity()) {
            getActivity().setResult(35, resultIntent);
        }
    }

    /**
     * 保存已选模块信息
     */
    public final void saveSelectedModules() {
        // 需要单独保存勾选明细的模块
        Set<String> modules = DataGridSelectOperation.getMediaModuleNameSet();
        // A null or empty moduleList saves nothing and leaves the previous selection in place. The
        // names array is sized to every module, and slots after count stay null.
        if (moduleList != null && moduleList.size() > 0) {
            String[] moduleNames = new String[moduleList.size()];
            // Old detail selections are cleared before the new ones are written.
            DataSelectUtil.clearSelectData(getActivity().getApplicationContext());
            int count = 0;
            for (BaseModule baseModule : moduleList) {
                String name = baseModule.getLogicName();

                int checkNum = 0;

                // 处理需要保存勾选明细的模块
                if (modules != null && modules.contains(name)) {
                    // For the app module, checkNum is the number of checked packages, and
                    // syncAppSelection decides whether per-app info must be stored.
                    if ("app".equals(name)) {
                        // 处理应用详情
                        List<String> list = worker.getCheckedAppPackages();
                        checkNum = list.size();
                        syncAppSelection(baseModule);
                    } else if ("other".equals(name)) {
                        // 获取选中的其它模块
                        List<?> exeItems = worker.buildOtherExeItems();
                        checkNum = exeItems.size();
                        refreshOtherFiles();
                    } else {
                        int type = baseModule.getType();
                        checkNum = worker.getCheckedNamesForType(type).size();
                        // Media paths are saved only for a partial selection. For example, 4
                        // checked out of 10 saves them, while 10 out of 10 saves nothing.
                        if (checkNum != baseModule.getTotalNum()) {
                            saveMediaInfo(type);
                        }
                    }
                } else {
                    // A module without a detail page counts as fully checked when it is read-only,
                    // and as zero otherwise.
                    if (baseModule.isReadOnly()) {
                        checkNum = baseModule.getTotalNum();
                    }
                }
                // 有勾选数据的模块才保存
                if (checkNum > 0 || (autoBackup && baseModule.isReadOnly())) {
                    moduleNames[count++] = name;
                }
            }
            // 保存选择的模块，并判断选择是否发生变化
            DataSelectUtil.saveSelectModules(getActivity().getApplicationContext(), moduleNames);
            // The old backup-module list is read before it is overwritten, so isSelectionChanged
            // compares the previous selection with the worker's current checked names.
            String[] newSelectModules = worker.getCheckedModuleNames();
            String[] oldSelectModules = DataSelectUtil.getSelectBackupModules(getActivity().getApplicationContext());
            // 如果选择的模块发生改变，设置随机数
            if (DataSelectUtil.isSelectionChanged(oldSelectModules, newSelectModules)) {
                DataSelectUtil.saveAutoBackupRandom();
            }
            // 保存新选择的模块
            DataSelectUtil.saveSelectBackupModules(getActivity().getApplicationContext(), newSelectModules);
        }
    }

    public final void syncAppSelection(BaseModule baseModule) {
        if (null == worker) {
            return;
        }

        // 处理应用详情
        List<String> list = worker.getCheckedAppPackages();
        // checkNum takes the module's total and totalNum its checked count. With a null module
        // they stay -1 and 0, which differ, so per-app info is saved. For example, 5 checked out
        // of 20 saves per-app info.
        int checkNum = -1;
        int totalNum = 0;
        if (baseModule != null) {
            checkNum = baseModule.getTotalNum();
            totalNum = baseModule.getCheckedCount();
        }
        if (totalNum != checkNum) {
            saveAppInfo(list, totalNum);
            return;
        }
        // When all packages are checked, per-app info is still saved unless every one has check
        // type 3.
        boolean allDefaultCheckType = true;
        for (String pkgName : list) {
            AppModule appModule = worker.getAppModule(pkgName);
            // Per-app info is skipped only when every checked package has a module of check type 3. One
            // missing module forces the save.
            if (appModule == null || appModule.getAppCheckType() != 3) {
                allDefaultCheckType = false;
                break;
            }
        }
        if (!allDefaultCheckType) {
            saveAppInfo(list, totalNum);
        }
    }

    public final void saveAppInfo(List<String> list, int totalNum) {
        String[] appInfos = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            StringBuilder appInfo = new StringBuilder();
            appInfo.append(list.get(i));

            int appCheckType = 1;
            AppModule appModule = worker.getAppModule(list.get(i));
            if (appModule != null) {
                appCheckType = appModule.getAppCheckType();
            } else {
                BackupLog.logError(TAG, "saveAppInfo : appSubModule == null.");
            }
            // Each entry has the form "<package> :<check type>", for example "pkg :3". The check type falls
            // back to 1 when no module is found.
            appInfo.append(" :").append(appCheckType);
            appInfos[i] = appInfo.toString();
        }
        DataSelectUtil.saveAppInfo(getActivity().getApplicationContext(), appInfos);
    }

    public final void refreshOtherFiles() {
        if (worker == null) {
            return;
        }
        List<String> otherFiles = worker.getCheckedOtherNames();
        // If the number of checked names equals the number of other items, everything is selected
        // and nothing is saved. For example, 3 checked out of 7 stores those 3 paths.
        int prevSelectItemSize = 0;
        if (otherFiles != null && otherFiles.size() > 0) {
            List<SortableModule> list = worker.getOtherItemList();
            if (list != null) {
                prevSelectItemSize = list.size();
            }
            int mediaChecked = otherFiles.size();
            if (prevSelectItemSize == otherFiles.size()) {
                return;
            }
            ArrayList<String> strings = new ArrayList<>(mediaChecked);
            for (String filePath : otherFiles) {
                strings.add(filePath);
            }
            DataSelectUtil.saveSystemDataInfo(getActivity().getApplicationContext(), strings.toArray(new String[mediaChecked]));
        }
    }

    /**
     * 根据已选模块恢复应用模块的勾选状态
     */
    public void checkAppFiles() {
        // Both the module list and the saved names are needed; otherwise the method logs and
        // returns.
        if (moduleList == null || selectedModules == null) {
            BackupLog.logError(TAG, "checkedAppFiles: mData or selectModules is null");
            return;
        }
        int mDataSize = moduleList.size();
        // Each module is compared against each saved name. The selectability test depends only on
        // the module, so it gives the same result for every name.
        for (int i = 0; i < mDataSize; i++) {
            BaseModule module = moduleList.get(i);
            String moduleName = moduleList.get(i).getLogicName();
            int moduleType = moduleList.get(i).getType();
            for (String moduleValue : selectedModules) {
                int checkResult = 0;
                if (((module.getTotalNum() > 0) || autoBackup) && module.isEditable()) {
                    checkResult = 1;
                }
                // Only a name match on a module of type 507 counts here.
                int flag = (moduleValue.equals(moduleName) && moduleType == 507) ? 1 : 0;
                if (checkResult != 0 && flag != 0) {
                    // A matching selectable module is checked through selectModuleByType. A
                    // matching one that cannot be selected is left unchecked.
                    selectModuleByType(i);
                } else if (flag != 0) {
                    module.setEditable(false);
                    module.setReadOnly(false);
                }
            }
        }
    }

    /**
     * 检查所有普通数据（非应用、非媒体）的选择状态。
     * 根据 selectModules 中的模块名和模块类型，设置对应模块的选择状态，使哪些模块在后续备份过程中被处理。
     */
    public void checkNormalFiles() {
        if ((moduleList == null) || (selectedModules == null)) {
            BackupLog.logError(TAG, "checkedNormalFiles: mData or selectModules is null");
            return;
        }
        // 获取当前分类所有项目数据
        int mDataSize = moduleList.size();
        // Same nested scan as checkAppFiles, but limited to types that are neither media nor 507.
        for (int i = 0; i < mDataSize; i++) {
            BaseModule module = moduleList.get(i);
            // 获取模块名和模块类型
            String moduleName = moduleList.get(i).getLogicName();
            int moduleType = moduleList.get(i).getType();
            for (String moduleValue : selectedModules) {
                int checkResult = 0;
                // Loaded modules stay selectable with zero items only in auto backup or
                // backup-to-friend mode.
                boolean isLoadedSelectable = module.isDataLoaded() && (autoBackup || isBackupToFriend);
                if (((module.getTotalNum() > 0) || isLoadedSelectable) && module.isEditable() && !module.isAppLocked()) {
                    checkResult = 1;
                }
                int flag = 0;
                if (!isMediaTypeRequired(moduleType) && (moduleType != 507)) {
                    flag = 1;
                }
                // 检查点击模块的状态：选中/取消
                if (moduleValue.equals(moduleName) && (checkResult != 0) && (flag != 0)) {
                    selectModuleByType(i);
                } else if (module.isDataLoaded() && (flag != 0) && (moduleValue.equals(moduleName))) {
                    // 取消选择指定模块
                    module.setEditable(false);
                    module.setReadOnly(false);
                }
            }
        }
    }

    /**
     * 根据已选模块名初始化所有模块的勾选状态
     */
    public void checkedModuleHandler() {
        // Runs in onCreateView before the adapter is created, so the adapter starts from these
        // flags. A null list or null names logs and returns.
        if ((moduleList == null) || (selectedModules == null) ) {
            BackupLog.logError(TAG, "checkedNormalFiles: mData or selectModules is null");
            return;
        }

        // 获取当前分类所有项目数据
        int mDataSize = moduleList.size();
        for (int i = 0; i < mDataSize; i++) {
            BaseModule baseModule = moduleList.get(i);
            // 获取模块名
            String moduleName = moduleList.get(i).getLogicName();
            // Names in selectedModules become editable and read-only, meaning checked. Every other
            // module has both flags cleared.
            List<String> listNames = Arrays.asList(selectedModules);
            //判断模块已选择
            if (listNames.contains(moduleName)) {
                baseModule.setEditable(true);
                baseModule.setReadOnly(true);
            } else {
                // 取消选择指定模块
                baseModule.setEditable(false);
                baseModule.setReadOnly(false);
            }
        }
    }

    /**
     * 根据已选模块恢复媒体模块（如相册、音频等）的勾选状态。
     */
    public void checkMediaFiles() throws InterruptedException {
        // 获取当前分类所有项目数据
        if ((moduleList == null) || (selectedModules == null)) {
            BackupLog.logError(TAG, "checkedMediaFiles: mData or selectModules is null");
            return;
        }

        // 遍历所有已选信息
        int size = moduleList.size();
        for (int i = 0; i < size; i++) {
            // Checked once per module, so an interrupted caller stops between modules.
            // Thread.interrupted also clears the thread's interrupt flag.
            if (Thread.interrupted()) {
                throw new InterruptedException("Interrupted during checkedMediaFiles.");
            }
            BaseModule baseModule = moduleList.get(i);
            // 获取模块名和类型
            String moduleName = moduleList.get(i).getLogicName();
            int type = moduleList.get(i).getType();
            // 检查模块状态：选中/取消
            for (String moduleValue : selectedModules) {
                int checkResult = 0;
                if (((baseModule.getTotalNum() > 0) || autoBackup) && baseModule.isEditable()) {
                    checkResult = 1;
                }

                boolean isMediaModule = moduleValue.equals(moduleName) && isMediaTypeRequired(type);

                // 处理媒体模块
                if (checkResult != 0 && isMediaModule) {
                    // 设置模块已选
                    baseModule.setDataLoaded(true);
                    selectModuleByType(i);
                } else if (baseModule.isDataLoaded() && isMediaModule) {
                    // 取消指定模块选择
                    baseModule.setEditable(false);
                    baseModule.setReadOnly(false);
                }
            }
        }
    }

    /**
     * 判断传入的模块类型是否为媒体类型。
     */
    public boolean isMediaTypeRequired(int type) {
        // Returns true for the eight type codes below. These are the same codes that the media
        // cases in the click and select switches handle.
        boolean isMediaModule = false;

        switch (type) {
            case 503:
            case 504:
            case 505:
            case 506:
            case 512:
            case 513:
            case 514:
            case 515:
                isMediaModule = true;
                break;
            default:
                break;
        }
        return isMediaModule;
    }

    /**
     * 是否存在可备份的数据
     */
    public final boolean hasSelectableData() {
        // A null list means there is no selectable data.
        if (moduleList == null) {
            return false;
        }
        // Data counts as selectable when a module is not loaded and editable, or is already
        // read-only (checked).
        for (BaseModule baseModule : moduleList) {
            // 如果备份数据的模块已勾选或可编辑的
            if ((!baseModule.isDataLoaded() && baseModule.isEditable()) || (baseModule.isReadOnly())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 完成按钮为取消时直接退出页面
     */
    public final boolean handleCancelButton() {
        // The decision rests on the button's current label. A cancel label finishes the activity
        // and consumes the click.
        if (getResources().getString(StringIds2.cancel).equals(completeButton.getText())) {
            Activity activity = getActivity();
            if (null != activity) {
                activity.finish();
            }
            return true;
        }
        return false;
    }

    /**
     * 空间不足时禁用备份按钮并提示
     */
    public final void handleSpaceInsufficient() {
        // The button is disabled before the tip is shown. In friend mode the activity's resume tip
        // appears once, and isMounted stops it from repeating.
        onBackupStateChanged(false);
        showInsufficientDiskTip();

        if (backupFriend && !isMounted) {
            Activity activity = getActivity();
            if (activity instanceof GridSelectDataActivity) {
                GridSelectDataActivity selectActivity = (GridSelectDataActivity) activity;
                isMounted = true;
                selectActivity.showResumeTip();
            }
        }
    }

    /**
     * 处理用户点击"开始备份"后的准备状态和空间状态的交叉检查逻辑，决定是否直接开始备份
     */
    public final void updateSpaceState() {
        // Acts only when a start is pending and the page is preparing. It starts the backup only
        // when the countdown already ended before the data was ready.
        if (pendingBackupStart && isPreparing) {
            if (isCountingDown) {
                boolean storageInsufficient = this.storageInsufficient;
                if (!storageInsufficient) {
                    jumpToExecuteActivity();
                } else {
                    isCountingDown = false;
                    isPreparing = false;

                    BackupLog.logInfo(TAG, "isSpaceNotEnough: ", storageInsufficient);
                    showSelectView();
                }
            }
        } else {
            // When no start is pending, the select-all controls are enabled again and the summary
            // may be shown.
            isPendingRefresh = true;
            allSelectBox.setEnabled(true);
            bottomLayout.setEnabled(true);
        }
    }

    public final void checkAppsSelection() {
        // The flag is set first, so when apps are not loaded yet, onAppsDataGetDone applies this
        // check later.
        pendingAppsLoad = true;
        if (!appsDataDone) {
            return;
        }
        Activity activity = getActivity();
        if (null != activity) {
            String[] appInfos = DataSelectUtil.getAppInfo(activity.getApplicationContext());
            // Saved per-app info gives a partial check of currentModule; with no saved info the
            // whole module is checked.
            if (appInfos.length > 0) {
                worker.setPartOfModulesChecked(currentModule, true, appInfos);
            } else {
                worker.setModuleChecked(currentModule, true);
            }
            adapter.refreshViews();
        }
    }

    /**
     * 应用数据加载完成后更新应用模块的勾选状态
     */
    public void onAppsDataGetDone() {
        // The flag is set before anything else, so a checkAppsSelection call during this method
        // acts at once.
        appsDataDone = true;
        if (pendingAppsLoad) {
            Activity activity = getActivity();
            if (null != activity) {
                String[] appInfos = DataSelectUtil.getAppInfo(activity.getApplicationContext());
                if (appInfos.length > 0) {
                    worker.setPartOfModulesChecked(currentModule, true, appInfos);
                } else {
                    worker.setModuleChecked(currentModule, true);
                }
                adapter.refreshViews();
                pendingAppsLoad = false;
            }
        } else if (needUpdateCheckedItems) {
            if (mediaDataDone || pendingNormalCheck) {
                //更新moduleList中数据的选中状态
                worker.setModuleChecked(currentModule, !currentChecked);
                adapter.refreshViews();
                dismissDialogs();
                pendingNormalCheck = false;
            }
        } else {
            BackupLog.logInfo(TAG, "setAppsDataGetDoneClicked,other station");
        }
        // Runs on every path, including the pending-app branch.
        worker.checkAppModule();
        refreshUi();
    }

    /**
     * 媒体数据加载完成后更新UI和勾选状态
     */
    public void onMediaDataGetDone() {
        BackupLog.logInfo(TAG, "setMediaDataGetDone  ");
        // Module status is loaded and drawn before mediaDataDone is set.
        worker.loadMediaModuleStatus();
        refreshUi();
        mediaDataDone = true;
        // 如果在加载期间触发了数据更新
        if (needUpdateCheckedItems && appsDataDone) {
            worker.setModuleChecked(currentModule, !currentChecked);
            adapter.refreshViews();
            dismissDialogs();
        }
    }

    public final void selectMediaFiles() {
        // In auto backup, saved system-data entries give a partial check; with none saved, or
        // outside auto backup, the whole module is checked.
        if (autoBackup) {
            Activity activity = getActivity();
            if (null != activity) {
                String[] systemData = DataSelectUtil.getSystemDataInfo(activity.getApplicationContext());
                if (systemData.length > 0) {
                    worker.setPartOfModulesChecked(currentModule, true, systemData);
                } else {
                    worker.setModuleChecked(currentModule, true);
                }
            }
        } else {
            worker.setModuleChecked(currentModule, true);
        }
        adapter.refreshViews();
    }

    // 显示存储空间不足提示
    public final void showInsufficientDiskTip() {
        // Uses the inherited activity field. On TV the text color is left unchanged.
        if (summaryText != null && activity != null) {
            ColorDrawable color = (ColorDrawable) activity.getResources()
                .getDrawable(DrawableRes.android_color_textcolorsecondary, activity.getTheme());
            if (!UiUtil.isTvCharacteristic()) {
                summaryText.setTextColor(color.getColor());
            }
            summaryText.setText(activity.getResources().getString(StringIds2.insufficient_disk));
            summaryText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示自动备份倒计时提示对话框
     */
    public final void showAutoBackupTipDialog() {
        // Does nothing when the fragment is detached. On TV only the countdown runs and no dialog
        // appears.
        if (isAdded()) {
            // Counts down 6000 ms in 1000 ms steps under type 4, the only type that
            // onCountDownTick acts on.
            startCountDownTimer(6000, 1000, 4);
            if (UiUtil.isTvCharacteristic()) {
                return;
            }
            // Dialog id 536 with this fragment as listener. The positive label is formatted with
            // 6, and onCountDownTick relabels and enables that button.
            dialog = DialogUtil.showTextButtonDialog(activity, null, getString(StringIds2.backup_atuo_tip),
                    getString(StringIds2.phone_backup_ok, 6), null, this, 536, false, false);
        }
    }

    public final void initRecyclerView() {
        // Needs worker set beforehand, since it becomes the adapter's selection helper. In friend
        // mode the adapter starts all-selected.
        recyclerView = (HwRecyclerView) ViewUtils.findView(rootView, IdRes.listview);
        adapter = new BackupGridModuleAdapter(activity, autoBackup, this);
        adapter.setItems(moduleList);
        adapter.setItemClickCallback(this);
        adapter.setAllSelected(isBackupToFriend);
        adapter.setSelectionHelper(worker);
        adapter.setSelectable(true);

        SelectionHelper.addOnIndexListener(adapter, this);
        recyclerView.setAdapter(adapter);
        // No item animator, so refreshViews updates do not animate.
        recyclerView.setItemAnimator(null);
        // 垂直列表布局
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BackupLog.logInfo(TAG, " onActivityResult resultCode= ", resultCode);
        // Result 30 applies the module result returned by a detail page and refreshes the
        // select-all box.
        if (resultCode == 30) {
            applyModuleResult(data);
            refreshSelectAllCheckBox();
        } else if ((resultCode == 21) || (resultCode == 32)) {
            // 自动备份时弹出自动备份弹窗，否则开始备份
            if (autoBackup) {
                showAutoBackupSettingDialog();
            } else {
                if (!isWorkerReady()) {
                    pendingBackupStart = true;
                    startSlideInAnimation();
                } else {
                    jumpToExecuteActivity();
                }
            }
        } else if (resultCode == 102) {
            // Result 102 rechecks through proceedToBackup. Result 103 opens the auto-backup
            // setting dialog.
            proceedToBackup();
        } else if (resultCode == 103) {
            showAutoBackupSettingDialog();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // The base handler runs before the isProcessing check, so base clicks still work while
        // select-all is running.
        super.onClick(view);
        if (isProcessing) {
            BackupLog.logWarn(TAG, "onClick: is checking.");
            return;
        }
        int id = view.getId();
        int completeId = IdRes.btn_complete;
        if (id == completeId) {
            // Rapid repeat clicks and a cancel-labelled button stop the complete action.
            if (UiUtil.isRapidClick(completeId) || handleCancelButton()) {
                return;
            }
            // Storage type 8 needs both a matching Wi-Fi BSSID and a connected NAS; otherwise the
            // read error dialog is shown.
            if (storageType == 8 && (!ShareFolderUtil.isWifiBssidMatch(getActivity()) || !NasMonitor.isNasConnected())) {
                showReadStorageError();
                return;
            }
            // Resetting this flag lets enterSelectMode run again if the jump finds no items.
            selectModeEntered = false;
            BackupLog.logInfo(TAG, "click complete button.");
            // Without the encrypt_enable preference, the encrypt page opens with request 26, and
            // its result code then drives onActivityResult.
            boolean encryptEnable = configStore.getBoolean("encrypt_enable", false);
            if (!encryptEnable) {
                Activity activity = getActivity();
                if (activity != null) {
                    startActivityForResult(new Intent(activity, BackupEncryptActivity.class), 26);
                }
            }
            if (encryptEnable) {
                checkEncryptAndBackup();
            }
            //上报点击开始备份
            if (getActivity() != null) {
                BiReportUtils.reportAutoBackupList(new BackupReportInfo(worker.getOrLoadGridModules(), worker.getMediaModules(), worker.getOtherItems()));
            }
        } else if (id != IdRes.check_box_select && id != IdRes.ll_select_all) {
            BackupLog.logInfo(TAG, "other station");
        } else {
            if (worker == null) {
                BackupLog.logError(TAG, "click select all: baseWorker is null");
                return;
            }
            // Select-all runs on a new thread for each click.
            selectAllModulesAsync();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the button width after rotation or a resize.
        UiUtil.setAdaptiveWidth(getActivity(), completeButton);
    }

    public final void saveMediaInfo(int type) {
        // With no checked names the method logs and saves nothing.
        List<String> mediaCheck = worker.getCheckedNamesForType(type);
        if (mediaCheck.size() <= 0) {
            BackupLog.logError(TAG, "saveMediaInfo, mediaCheckedFiles is null.");
            return;
        }
        int mediaChecked = mediaCheck.size();
        List<String> mediaCheckedFiles = new ArrayList<>(mediaChecked);
        for (String s : mediaCheck) {
            String filePath = s;
            // Each file is reduced to its parent directory and duplicates are dropped. For
            // example, "/a/b/c.jpg" and "/a/b/d.jpg" both give one entry "/a/b". A path whose only
            // slash is at index 0, or that has none, is kept whole.
            int lastIndex = filePath.lastIndexOf("/");
            if (lastIndex > 0) {
                filePath = filePath.substring(0, lastIndex);
            }
            if (!mediaCheckedFiles.contains(filePath)) {
                mediaCheckedFiles.add(filePath);
            }
        }
        int selectSize = mediaCheckedFiles.size();
        // Type 506 also stores the selected document types before the paths.
        if (type == 506) {
            DataSelectUtil.saveSelectDocTypes(getActivity().getApplicationContext());
        }
        DataSelectUtil.saveSelectPaths(getActivity().getApplicationContext(), type,
                mediaCheckedFiles.toArray(new String[selectSize]));
    }

    public String getStorageTypeTitle() {
        int storageType = this.storageType;
        // Type 2 gives the internal title, and types 3, 4 and 8 the external one. Any other type
        // returns null, which getString then formats as the text "null".
        if (storageType == 2) {
            return getString(StringIds2.internal_storage);
        }
        if (storageType == 3 || storageType == 4 || storageType == 8) {
            return getString(StringIds2.external_storage);
        }
        return null;
    }

    @Override
    public void bindClickListeners() {
        // Runs before the base bindings, and only once completeButton has been found.
        if (completeButton != null) {
            completeButton.setOnClickListener(this);
        }
        super.bindClickListeners();
    }

    @Override
    public void onPrepareUi() {
        super.onPrepareUi();
        // The summary stays hidden after base preparation until onBackupStateChanged shows it.
        summaryText.setVisibility(View.GONE);
    }

    public final void applyWorkerConfig() {
        // Does nothing without a worker. Pushes the auto-backup, partial-select and Bopd flags.
        if (worker == null) {
            return;
        }
        worker.setMediaAutoBackup(autoBackup);
        worker.setPartialSelect(isBackupToFriend);
        worker.setBackupBopd(isBackupBopd);
    }

    public final void showReadStorageError() {
        // Dialog id 8 routes the button press to onButtonClick. Needs an attached activity.
        String errorMessage = getActivity().getString(StringIds2.read_storage_error);
        DialogUtil.showDialog(activity, null, errorMessage, new BackupGridDismissListener(this),
                8, 1, false, false);
    }

    /**
     * 界面返回，初始化界面和数据
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BackupLog.logInfo(TAG, " onCreateView rootView=", rootView);
        // configStore is recreated on each call, before any code that reads it.
        configStore = new BackupPrefs(getActivity().getApplicationContext(), "config_info");
        Bundle args = getArguments();
        // Restores the static backupFriend from the arguments of a recreated fragment.
        if (args != null && args.containsKey("key_backup_friend")) {
            backupFriend = args.getBoolean("key_backup_friend");
        }
        // 已经有 rootView 视图时，从原父布局中移除后复用
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else if (null == inflater) {
            return rootView;
        } else {
            rootView = inflater.inflate(LayoutRes.frag_grid_all_select, null);

            // 准备提示布局
            contentLayout = (LinearLayout) ViewUtils.findView(rootView, IdRes.ll_prepare_tip);
            bottomLayout = (LinearLayout) ViewUtils.findView(rootView, IdRes.ll_select_all);
            bottomLayout.setOnClickListener(this);
            bottomLayout.setEnabled(true);

            allSelectBox = (HwCheckBox) ViewUtils.findView(rootView, IdRes.check_box_select);
            allSelectBox.setOnClickListener(this);
            allSelectBox.setEnabled(true);
            UiUtil.setCheckBoxIcon(getActivity(), allSelectBox);

            // 初始化模块勾选状态
            checkedModuleHandler();

            // The adapter is built before applyWorkerConfig, and completeButton is found only
            // after both.
            initRecyclerView();
            applyWorkerConfig();

            // 开始备份
            completeButton = (HwButton) ViewUtils.findView(rootView, IdRes.btn_complete);
            UiUtil.setAdaptiveWidth(getActivity(), completeButton);
            summaryText = (TextView) ViewUtils.findView(rootView, IdRes.tv_tips);
            UiUtil.fixTextDirection(summaryText);
            summaryText.setVisibility(View.GONE);

            // 切换按钮【确定】【开始备份】
            if (autoBackup && !backupFriend) {
                completeButton.setText(getString(StringIds2.btn_ok));
            } else {
                completeButton.setText(getString(StringIds2.menu_backup));
            }

            // 绑定点击事件
            bindClickListeners();
            onPrepareUi();
            // The button starts enabled. updateSelectionState later checks the space.
            onBackupStateChanged(true);

            refreshSelectAllCheckBox();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shared folders (type 8) skip the size query, so nasAvailableSize keeps its previous
        // value.
        if (storageType == 8) {
            BackupLog.logInfo(TAG, "StorageVolumeUtil.StorageType.SHARED_FILE");
        } else {
            nasAvailableSize = StorageVolumeUtil.getAvailableSize(getActivity(), storageType);

            BackupLog.logInfo(TAG, "onResume availableSpaceSize is ", nasAvailableSize, ";baseStorageType=", storageType);
        }

        // For type 8 before the NAS size is known, isNasReady stays false, so refreshStorageState
        // shows no read error yet.
        if ((storageType == 8) && !isNasSizeDone) {
            isNasReady = false;
        } else {
            isNasReady = true;
        }
        updateSelectionState();
        refreshSelectAllCheckBox();
    }

    @Override
    public void updateSelectionState() {
        // Does nothing when the fragment is detached.
        if (!isAdded()) {
            return;
        }

        // In friend mode, a missing mount or storage path 4 returns before any size or button
        // update.
        if (backupFriend) {
            BackupLog.logInfo(TAG, "StorageVolumeUtil.isStorageVolumeExist ",
                StorageVolumeUtil.hasStoragePath(HwBackupBaseApplication.getInstance(), 4));
            if (!BackupMateUtils.isDevMounted() || !StorageVolumeUtil.hasStoragePath(HwBackupBaseApplication.getInstance(), 4)) {
                return;
            }

            setNasAvailableSize(StorageVolumeUtil.getAvailableSize(HwBackupBaseApplication.getInstance(), 4));
        }

        String storageTypeTitle = getStorageTypeTitle();
        // selectedSize is refreshed here, before both storage checks compare it.
        selectedSize = worker.getTotalCheckedSize();
        // 格式化文件大小
        String formatSize = Formatter.formatFileSize(activity, nasAvailableSize);
        String formatSelectSize = Formatter.formatFileSize(activity, selectedSize);
        // 设置提示文字
        String strCanBackup = getString(StringIds2.backup_storage_tips, storageTypeTitle, formatSize, formatSelectSize);
        if (summaryText != null && activity != null && !UiUtil.isTvCharacteristic()) {
            ColorDrawable color = ((ColorDrawable) activity.getResources()
                .getDrawable(DrawableRes.android_color_textcolorsecondary, activity.getTheme()));
            summaryText.setTextColor(color.getColor());
        }
        BackupLog.logInfo(TAG, "selectedSize is ", selectedSize, ";availableSpaceSize is ", nasAvailableSize);
        // 显示相应的备份条件检查逻辑
        if (storageType == 8) {
            // 共享文件夹备份时采用该逻辑
            refreshStorageState(strCanBackup);
        } else {
            // 存储备份时采用该逻辑
            refreshStorageEnoughState(strCanBackup);
        }
        // Only with ready data can a pending start or countdown go ahead.
        if (isWorkerReady()) {
            updateSpaceState();
        }
        refreshSelectAllCheckBox();
    }

    public final void refreshStorageState(String summary) {
        long availableSpaceSize = nasAvailableSize;
        // -1 disables the button and shows the read error once, since isNasReady is cleared. 0
        // shows it only if the total size is 0 as well. Neither case changes storageInsufficient.
        if (availableSpaceSize == -1) {
            onBackupStateChanged(false);
            if (isNasReady) {
                showReadStorageError();
                isNasReady = false;
            }
        } else if (availableSpaceSize == 0) {
            onBackupStateChanged(false);
            if (isNasReady && StorageVolumeUtil.getStorageTotalSize(getActivity(), storageType) == 0) {
                showReadStorageError();
                isNasReady = false;
            }
        } else if (availableSpaceSize < 10485760L) {
            storageInsufficient = true;
            onBackupStateChanged(false);
            BackupLog.logInfo(TAG, "refreshStorageCannotState availableSpaceSize less than 10M...");
            showInsufficientDiskTip();
        } else if (selectedSize > availableSpaceSize) {
            storageInsufficient = true;
            onBackupStateChanged(false);
            BackupLog.logInfo(TAG, "refreshStorageCannotState selectedSize > availableSpaceSize...");
            showInsufficientDiskTip();
        } else {
            // With enough space, the button depends on hasSelectableData and the summary shows the
            // space text.
            storageInsufficient = false;
            if (hasSelectableData()) {
                BackupLog.logInfo(TAG, "setCompleteButtonState true");
                onBackupStateChanged(true);
            } else {
                onBackupStateChanged(false); //没有备份数据
            }
            // 更新提示信息
            if (summaryText != null) {
                summaryText.setText(summary);
            }
        }
    }

    /**
     * 界面：备份选择
     */
    @Override
    public String getSelectTitle() {
        return autoBackup ? getString(StringIds2.autobackup_data_select) : getString(StringIds2.select_data);
    }

    public final void refreshStorageEnoughState(String summary) {
        // No special case for -1 or 0 here, so any value below 10 MiB, negative ones included,
        // counts as insufficient.
        if (nasAvailableSize < 10485760L) {
            storageInsufficient = true;
            onBackupStateChanged(false);
            BackupLog.logInfo(TAG, "refreshStorageEnoughState availableSpaceSize less than 10M...");
            showInsufficientDiskTip();

            if (backupFriend && !isMounted) {
                Activity activity = getActivity();
                if (activity instanceof GridSelectDataActivity) {
                    GridSelectDataActivity selectActivity = (GridSelectDataActivity) activity;
                    isMounted = true;
                    selectActivity.showResumeTip();
                }
            }
        } else if (selectedSize > nasAvailableSize) {
            storageInsufficient = true;
            handleSpaceInsufficient();
        } else {
            storageInsufficient = false;
            // With enough space the button and tips are settled in updateStorageTip.
            updateStorageTip(summary);
        }
    }

    /**
     * 根据数据加载和勾选情况更新备份按钮和提示
     */
    public final void updateStorageTip(String strCanBackup) {
        // Reads readiness and the checked-module count once for the whole method.
        boolean workerReady = isWorkerReady();
        // 获取勾选数据信息
        int moduleSize = worker.countCheckedModules();
        // 数据加载完成且包含可备份的数据
        if (workerReady && hasSelectableData()) {
            BackupLog.logInfo(TAG, "Data loaded ok, setCompleteButtonState true.");
            // 显示备份提示
            onBackupStateChanged(true);
            Activity activity = getActivity();
            // Friend-mode tip order: resume tip when needUpdate is set, loading tip when autoLoad
            // is set, otherwise handleEmptySelection. That last call may start the backup and
            // finish the activity.
            if (backupFriend && !isMounted && activity instanceof GridSelectDataActivity) {
                GridSelectDataActivity selectActivity = (GridSelectDataActivity) activity;
                if (needUpdate) {
                    selectActivity.showResumeTip();
                } else if (autoLoad) {
                    selectActivity.showLoadingTip();
                } else {
                    handleEmptySelection(moduleSize, selectActivity);
                }
            }
            // In auto friend mode with nothing checked, the button is disabled again.
            if (autoBackup && backupFriend && moduleSize == 0) {
                onBackupStateChanged(false);
            }
        } else {
            // 没有备份数据
            if (hasSelectableData()) {
                onBackupStateChanged(true);
            } else {
                onBackupStateChanged(false);
            }
        }
        // 备份友/没有勾选任何信息
        if (workerReady && backupFriend && autoBackup && isPrepareNeeded(moduleSize)
                && activity instanceof GridSelectDataActivity) {
            BackupLog.logInfo(TAG, "send data empty PrepareNotify");
            notifyPrepareEmpty((GridSelectDataActivity) activity);
        }
        if (summaryText != null) {
            summaryText.setText(strCanBackup);
        }
    }

    public final boolean isPrepareNeeded(int moduleSize) {
        // True only when both the size and the module count are zero and no notice has been sent
        // yet.
        return ((selectedSize == 0) && (moduleSize == 0) && !prepareNotified);
    }

    public final void notifyPrepareEmpty(GridSelectDataActivity selectActivity) {
        // 显示延迟提示
        selectActivity.showDelayedTip(1);
        prepareNotified = true;
    }

    public final void handleEmptySelection(int moduleSize, GridSelectDataActivity selectActivity) {
        // Zero checked modules sends the one-time notice. Otherwise the backup starts and the
        // select activity finishes.
        if (moduleSize == 0) {
            if (!prepareNotified) {
                BackupLog.logInfo(TAG, "send count empty PrepareNotify");
                notifyPrepareEmpty(selectActivity);
            }
        } else {
            proceedToBackup();
            selectActivity.finish();
        }
    }

    /**
     * 更新完成按钮的可用状态
     */
    @Override
    public void onBackupStateChanged(boolean enabled) {
        // storageEnough mirrors the argument even when the button is null. The summary is revealed
        // only when enabling with isPendingRefresh set.
        if (completeButton != null) {
            completeButton.setEnabled(enabled);
            if (isPendingRefresh && enabled) {
                // 提示可以备份显示
                if (summaryText != null) {
                    summaryText.setVisibility(View.VISIBLE);
                }
            }
        }
        storageEnough = enabled;
    }

    /**
     * 点击全选时，异步设置所有模块的勾选状态
     */
    public final void selectAllModulesAsync() {
        // BackupGridModulesCheckRunnable does the work on its own thread, so this call returns at
        // once.
        Thread thread = new Thread(new BackupGridModulesCheckRunnable(this), "SetModulesCheckedThread");
        thread.start();
    }

    /**
     * 切换当前模块的选择状态
     */
    public final void toggleCurrentModule() {
        // currentChecked is the state before the click. For example, false adds the name and sets
        // editable and read-only to true.
        if (!currentChecked) {
            addSelectedModule(currentModule);
        } else {
            removeSelectedModule(currentModule);
        }
        currentModule.setEditable(!currentChecked);
        currentModule.setReadOnly(currentModule.isEditable());
    }

    public final void addSelectedModule(BaseModule module) {
        // selectedModules must be non-null, because Arrays.asList on a null array throws. The name
        // is never added twice.
        if (!Arrays.asList(selectedModules).contains(module.getLogicName())) {
            List<String> sourceList = new ArrayList<>(Arrays.asList(selectedModules));
            sourceList.add(module.getLogicName());
            selectedModules = sourceList.toArray(new String[0]);
        }
    }

    public final void removeSelectedModule(BaseModule module) {
        if (Arrays.asList(selectedModules).contains(module.getLogicName())) {
            List<String> sourceList = new ArrayList<>(Arrays.asList(selectedModules));
            // Removes only the first matching name.
            sourceList.remove(module.getLogicName());
            selectedModules = sourceList.toArray(new String[0]);
        }
    }

    public void setSelectModules(String[] modules) {
        // Cloned, so later add or remove calls do not change the caller's array. A null argument
        // throws.
        selectedModules = modules.clone();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps are ignored while isProcessing is set.
        if (isProcessing) {
            BackupLog.logWarn(TAG, "onItemClick: is checking.");
            return;
        }
        // On TV a tap goes through the type switch; elsewhere it toggles the module directly.
        if (UiUtil.isTvCharacteristic()) {
            onItemClickInternal(view, position);
        } else {
            onModuleClick(position);
        }
    }

    public void onItemClickInternal(View view, int position) {
        BaseModule module = adapter.getItem(position);
        // App-locked modules are ignored, just like missing ones.
        if (module == null || module.isAppLocked()) {
            BackupLog.logError(TAG, "currentBaseModule should not be null!");
            return;
        }
        int type = SelectionHelper.getModuleType(module);
        // Type 502 with chat messages unsupported can be tapped only in auto backup. Any tap is
        // ignored while preparing.
        boolean isTipsChatMessageUnsupported = (type == 502) && adapter.isTipsChatMessageUnsupported();
        boolean isShow = autoBackup || !isTipsChatMessageUnsupported;
        if (isPreparing || !isShow) {
            return;
        }

        switch (type) {
            case 500:
            case 501:
            case 502:
            case 520:
            case 521:
            case 522:
                // 点击切换文本数据模块的选择状态
                onModuleClick(position);
                break;
            case 503:
            case 504:
            case 505:
            case 506:
            case 512:
            case 513:
            case 514:
            case 515:
                if (UiUtil.isTvCharacteristic()) {
                    onModuleClick(position);
                    break;
                }
                handleModuleTips(module, position, type, view);
                break;
            case 507:
                // Type 507 opens the app detail page, or toggles when the module is empty.
                handleModuleSpace(module, position);
                break;
            case 508:
                if (UiUtil.isTvCharacteristic()) {
                    onModuleClick(position);
                    break;
                }
                handleModuleEmptyClick(module, position);
                break;
            default:
                break;
        }
    }

    public final void handleModuleEmptyClick(final BaseModule module, int position) {
        // An empty module toggles. Otherwise the detail page index 508 is sent, but only after the
        // system module has loaded.
        if (module.getTotalNum() == 0) {
            onModuleClick(position);
        } else { // show system data select.
            if (worker.isSystemModuleLoaded() && listener != null) {
                listener.onIndexChanged(508);
            }
        }
    }

    public final void handleModuleTips(final BaseModule module, int position, int type, View view) {
        // An empty media module toggles instead of opening the detail page.
        if (module.getTotalNum() == 0) {
            onModuleClick(position);
        } else { // show media file select page.
            // The media detail page opens only after media data is loaded, for a loaded module,
            // and outside the rapid-click window.
            if (!isPreparing && mediaDataDone && module.isDataLoaded()) {
                // prevent rapid click
                if (!UiUtil.isRapidClick(view.getId())) {
                    startMediaSelect(autoBackup, type);
                }
            }
        }
    }

    public final void handleModuleSpace(final BaseModule module, int position) {
        // An empty app module toggles. Otherwise index 507 is sent once app data has loaded.
        if (module.getTotalNum() == 0) {
            onModuleClick(position);
        } else { // show apps data select
            if (appsDataDone) {
                if (listener != null) {
                    listener.onIndexChanged(507);
                }
            }
        }
    }

    /**
     * 根据模块类型设置指定位置模块为选中
     */
    public final void selectModuleByType(int position) {
        // currentModule is set here because checkAppsSelection, selectMediaFiles and the deferred
        // paths read it.
        currentModule = adapter.getItem(position);
        BaseModule module = currentModule;
        int type = SelectionHelper.getModuleType(module);
        boolean isTipsChatMessageUnsupported = (type == 502) && adapter.isTipsChatMessageUnsupported();
        boolean isSelectable = autoBackup || isBackupToFriend;
        // Zero-item modules are skipped unless in auto or friend mode, and unsupported 502 is
        // always skipped.
        if ((currentModule.getTotalNum() < 1 && !isSelectable) || isTipsChatMessageUnsupported) {
            return;
        }
        switch (type) {
            case 500:
            case 501:
            case 502:
            case 520:
            case 521:
            case 522:
                worker.setModuleChecked(currentModule, true);
                adapter.refreshViews();
                break;
            case 503:
            case 504:
            case 505:
            case 506:
            case 512:
            case 513:
            case 514:
            case 515:
                // Media modules are checked only after media data has loaded; before that this
                // case does nothing.
                if (mediaDataDone) {
                    checkMediaModule(type, module);
                }
                break;
            case 507:
                checkAppsSelection();
                break;
            case 508:
                selectMediaFiles();
                break;
            default:
                break;
        }
    }

    public void onModuleClick(int position) {
        // Clicks are ignored while the progress dialog shows or the fragment is not resumed.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        // 如果当前页面不是我们期望展示的页面，跳过
        if (!isResumed()) {
            return;
        }

        // 获取当前item内容
        currentModule = adapter.getItem(position);
        //容错处理：模块不存在提前结束
        if (currentModule == null || currentModule.isAppLocked()) {
            return;
        }
        int type = SelectionHelper.getModuleType(currentModule);
        boolean isTipsChatMessageUnsupported = (type == 502) && adapter.isTipsChatMessageUnsupported();
        if (!autoBackup && isTipsChatMessageUnsupported) {
            return;
        }

        // A module counts as already checked when the adapter marks it selected or it is editable.
        if (adapter.isSelected(position) || currentModule.isEditable()) {
            currentChecked = true;
        } else {
            currentChecked = false;
        }
        // The toggle runs first, so setModuleChecked below receives the new editable state.
        toggleCurrentModule();

        switch (type) {
            case 500:
            case 501:
            case 502:
            case 508:
            case 520:
            case 521:
            case 522:
                //更新ListView
                worker.setModuleChecked(currentModule, currentModule.isEditable());
                adapter.refreshViews();
                break;
            case 503:
            case 504:
            case 505:
            case 506:
            case 512:
            case 513:
            case 514:
            case 515:
                // Media counts are gathered on a background thread through
                // BackupGridItemUpdateRunnable.
                startCheckedNumThread(currentModule, type, currentChecked);
                break;
            case 507:
                // The app module takes its own path, which can defer until app data has loaded.
                selectCurrentModule();
                break;
            default:
                break;
        }
    }

    /**
     * 点击媒体模块时，异步统计勾选数量
     */
    public final void startCheckedNumThread(BaseModule module, int type, boolean isSelected) {
        // A new thread is started for each media click.
        Thread myThread = new Thread(new BackupGridItemUpdateRunnable(this, module, isSelected, type),
            "GetTotalCheckedNumThread");
        myThread.start();
    }

    /**
     * 勾选媒体模块，统计勾选数量后发送空消息至Handler
     */
    public final void checkMediaModule(int type, BaseModule module) {
        // Without an attached activity the method logs and returns.
        Activity activity = getActivity();
        if (activity == null) {
            BackupLog.logError(TAG, "checkMediaFiles: act == null");
            return;
        }
        // In auto backup, saved paths for this type give a partial check; with none saved, or
        // outside auto backup, the whole module is checked.
        if (autoBackup) {
            String[] selectPaths = DataSelectUtil.getSelectPaths(activity.getApplicationContext(), type);
            if (selectPaths.length > 0) {
                worker.setPartOfModulesChecked(module, true, selectPaths);
            } else {
                worker.setModuleChecked(module, true);
            }
        } else {
            worker.setModuleChecked(module, true);
        }
        // The count comes from the MediaModuleWorker singleton after checking, then an empty
        // message with what 0 is posted to the handler.
        mediaFileCount = MediaModuleWorker.getInstance().countCheckedFilesOfType(type);
        handler.sendEmptyMessage(0);
    }

    /**
     * 点击应用模块时更新其勾选状态，应用数据未加载完成时延后处理
     */
    public final void selectCurrentModule() {
        // Checking before app data has loaded sets both flags, so onAppsDataGetDone reapplies
        // !currentChecked. The worker is still updated right away.
        if (!currentChecked && !appsDataDone) {
            pendingNormalCheck = true;
            needUpdateCheckedItems = true;
        }
        worker.setModuleChecked(currentModule, currentModule.isEditable());
        adapter.refreshViews();
    }

    /**
     * 媒体数据加载完成的回调
     */
    @Override
    public void finishMediaLoad(AbsGridSelectFragment selectFragment) {
        // A null fragment is ignored. Only BackupGridSelectFragment instances are handled.
        if (selectFragment == null) {
            return;
        }

        if (selectFragment instanceof BackupGridSelectFragment) {
            BackupGridSelectFragment gridFragment = (BackupGridSelectFragment) selectFragment;
            // This fragment's selectedModules are cloned into the given fragment before its
            // media-done handling runs.
            gridFragment.setSelectModules(selectedModules);
            gridFragment.onMediaDataGetDone();
            // BackupGridMediaCheckRunnable runs through the BackupRetryPolicy singleton, then the
            // given fragment's backup thread is stopped.
            BackupRetryPolicy.getInstance().execute(new BackupGridMediaCheckRunnable(this));
            refreshUi();
            selectFragment.stopBackupThread();
        }
    }

    /**
     * 应用数据加载完成的回调
     */
    @Override
    public void finishAppsLoad(AbsGridSelectFragment selectFragment) {
        if (selectFragment instanceof BackupGridSelectFragment) {
            BackupGridSelectFragment gridFragment = (BackupGridSelectFragment) selectFragment;
            gridFragment.setSelectModules(selectedModules);
            gridFragment.onAppsDataGetDone();
            // appsDataDone and checkAppFiles belong to this fragment, not to the one passed in.
            if (appsDataDone) {
                checkAppFiles();
            }
            refreshUi();
            gridFragment.worker.checkAppModule();
            // Recomputes size and button state now that app data is in.
            updateSelectionState();
        }
    }

    /**
     * 倒计时结束的回调
     */
    @Override
    public void onCountDownTick(int type) {
        // Only type 4, started by showAutoBackupTipDialog, is handled; others are logged at debug
        // level.
        if (type != 4) {
            BackupLog.logDebug(TAG, "getCountDownTime not find case");
        } else {
            HwDialogInterface localAlertDialog = dialog;
            // The positive dialog button is re-enabled and relabelled when the countdown ends.
            if (localAlertDialog != null
                    && localAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString(StringIds2.know_btn));
            }
            // With ready data the countdown finishes at once. Otherwise isCountingDown lets
            // updateSpaceState finish it once the data is ready.
            if (isWorkerReady()) {
                onCountdownFinished();
            } else {
                isCountingDown = true;
            }
        }
    }

    /**
     * 勾选状态变化后刷新界面
     * @param selectFragment  碎片
     */
    @Override
    public void onItemSelected(AbsGridSelectFragment selectFragment) {
        if (!(selectFragment instanceof BackupGridSelectFragment)) {
            return;
        }

        BackupGridSelectFragment gridSelectFragment = (BackupGridSelectFragment) selectFragment;
        // An uncheck with no media counted defers the update through needUpdateCheckedItems;
        // otherwise dialogs are dismissed.
        if (!gridSelectFragment.currentChecked && gridSelectFragment.mediaFileCount <= 0) {
            gridSelectFragment.needUpdateCheckedItems = true;
        } else {
            gridSelectFragment.dismissDialogs();
        }
        updateSelectionState();
        adapter.refreshViews();
    }

    /**
     * Dialog dismissal needs no action on this page.
     */
    @Override
    public void onDismiss(int dialogId) {
    }

    /**
     * 读取存储失败对话框的按钮回调
     */
    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        // Dialog 8 is the tip dialog from showReadStorageError.
        if (dialogId != 8) {
            return;
        }
        DialogUtil.dismissDialog(getContext());
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Shared folder storage (type 8) just finishes the activity. A Bopd backup goes back, and
        // other storage returns to the medium selection page.
        if (storageType == 8) {
            activity.finish();
        } else {
            if (isBackupBopd) { // bopd backup
                activity.onBackPressed();
            } else {
                startActivity(new Intent(getContext(), OuterMediumSelectionActivity.class));
                getActivity().finish();
            }
        }
    }

}
