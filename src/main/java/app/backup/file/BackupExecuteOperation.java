/*
 * Runs one backup against a remote backup service. It checks free space on the chosen storage and
 * binds the service. It then gathers size estimates for the selected app, media and other modules,
 * and once every needed estimate is in, it compares the total with free space and starts the
 * backup. Size results arrive through ModuleSizeCallback and MediaLoadHandler. Each of them sets a
 * done flag and calls onModuleSizeDone, which waits until every flag the current selection needs
 * is set. Backup progress and errors come back through OtherMessageHandler and the StateListener
 * methods, and most failures go through abortWithMessage, which forwards an error code to the
 * listener set by setCallback.
 */
package app.backup.file;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.media.load.DataGridSelectOperation;
import app.backup.media.load.ExecuteOperation;
import app.backup.media.load.MediaFilesLoadTask;
import app.backup.media.load.MediaModuleWorker;
import app.backup.media.load.MessageRouter;
import app.backup.media.load.ModuleMessageRouter;
import app.backup.media.load.ResponseService;
import app.backup.client.common.model.BackupItemInfo;
import app.backup.storage.PreferenceStore;
import app.backup.storage.StorageVolumeUtil;
import app.cache.model.AppModule;
import app.cache.model.BaseModule;
import app.log.BackupLog;
import app.observer.RemoteObserver;
import app.observer.StateListener;
import app.report.BiReportUtils;
import app.resource.drawable.StringIds2;
import app.sharefolder.ShareFolderUtil;
import app.ui.util.DataSelectUtil;
import app.ui.util.UiUtil;
import app.util.AppUtil;
import backup.notify.NotificationHelper;
import backup.prefs.BackupPrefs;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.BindServiceBaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Listens to service state through the StateListener methods; onComplete, onCancel, onDisable and
 * onEnable each end the run with their own code (102, 101, 104, 103).
 */
public class BackupExecuteOperation implements StateListener {

    /**
     * Created anew by createServiceConnection on each bind and handed to bindService;
     * package-visible, like remoteService, isAutoBackup and backupRunning.
     */
    ServiceConnection serviceConnection;

    private static final String TAG = "BackupExecuteOperation";
    private BackupOperationListener callback;
    private Handler mediaLoadHandler;
    /**
     * Free space last read by onModuleSizeDone; keeps its previous value when storageType is 8 and
     * ShareFolderUtil.ensureCmdTask() returns null.
     */
    private long availableSpaceSize = 0;

    /**
     * Running totals: ModuleSizeCallback fills the app and other-module totals and
     * MediaLoadHandler fills the media total. Nothing here resets them, so they accumulate for the
     * life of the instance, and onModuleSizeDone adds all three.
     */
    private long appSelectEstimateUseSize = 0;
    private long systemSelectEstimateUseSize = 0;
    private long mediaSelectEstimateUseSize = 0;
    /**
     * Storage kind passed to StorageVolumeUtil, ShareFolderUtil and NotificationHelper; starts at
     * 3 and is set by startAutoBackup, and the value 8 switches the space checks to
     * ShareFolderUtil.
     */
    int storageType;
    /**
     * Id used for registerCallback and doBackup; 0 until startAutoBackup sets it to 500.
     */
    private int requestId;
    private DataGridSelectOperation moduleManager;
    private Context context;
    /**
     * Guards in handleStart so that each load step runs at most once per instance.
     */
    private boolean isAppInfoLoaded = false;
    private boolean hasLoadMediaInfo = false;
    /**
     * Set when each size group has been summed; isAllModulesSizeGetDone reads them to decide
     * whether onModuleSizeDone may go on.
     */
    private boolean isMediaModulesSizeDone = false;
    private boolean isAppModulesSizeDone = false;
    private boolean isSystemModulesSizeDone = false;

    /**
     * Created by startBackup before its message handler is registered; OtherMessageHandler,
     * pauseModules and recordModuleResults read its items.
     */
    private ExecuteOperation backupTask = null;
    IRemoteService remoteService = null;
    boolean isAutoBackup = false;

    /**
     * Set true at the start of startAutoBackup and cleared by every abort or cancel;
     * onModuleSizeDone refuses to start the backup while it is false.
     */
    boolean backupRunning = false;
    /**
     * Set only by a manual cancel; the size callbacks check it, and onModuleSizeDone resets it
     * after aborting.
     */
    private boolean isClickCancel = false;

    public BackupExecuteOperation() {
        callback = null;
        availableSpaceSize = 0;
        appSelectEstimateUseSize = 0;
        systemSelectEstimateUseSize = 0;
        mediaSelectEstimateUseSize = 0;
        storageType = 3;
        requestId = 0;
        moduleManager = new DataGridSelectOperation();
        this.context = null;
        isAppInfoLoaded = false;
        hasLoadMediaInfo = false;
        isMediaModulesSizeDone = false;
        isAppModulesSizeDone = false;
        isSystemModulesSizeDone = false;
        backupTask = null;
        remoteService = null;
        isAutoBackup = false;
        // Handler's no-argument constructor binds to the calling thread's Looper, so this object
        // must be built on a thread that has one; media size results are then handled on that
        // thread.
        mediaLoadHandler = new MediaLoadHandler();
    }

    /**
     * Does nothing before remoteService is set; a remote failure is only logged.
     */
    public void releaseService() {
        if (remoteService != null) {
            try {
                remoteService.releaseCurrentBindingAppID();
            } catch (RemoteException e) {
                BackupLog.logError(TAG, "releaseService: release FAIL.");
            }
        }
    }

    /**
     * Resets both the in-memory running flag and the shared preference that other components read;
     * calling it again only rewrites false.
     */
    private void clearBackupFlag() {
        backupRunning = false;
        new PreferenceStore(HwBackupBaseApplication.getInstance(), "config_info_service").putBoolean(
            "is_backing_or_restoring",
            false
        );
    }

    /**
     * Runs only after the size and space checks pass. It marks the selected modules in
     * moduleManager and chooses the encrypted or plain backup directory. It then wires a
     * MessageRouter to backupTask, with OtherMessageHandler and this as listeners, registers it
     * under requestId and asks the service to back up backupTask's logic names. Each failure here
     * aborts with code 105.
     */
    private void startBackup() {
        if (!checkSelectedFiles()) {
            abortWithMessage("doBackup: data select fail", 105);
            return;
        }
        backupTask = new ExecuteOperation();
        String rootDir = null;
        // encrypt_enable in the config_info store picks between the two directory helpers; both
        // take storageType and isAutoBackup.
        boolean isEncryptEnable = new BackupPrefs(context, "config_info").getBoolean("encrypt_enable", false);
        if (isEncryptEnable) {
            rootDir = StorageVolumeUtil.getBackupFiles1Dir(context, storageType, isAutoBackup);
        } else {
            rootDir = StorageVolumeUtil.getBackupFilesDir(context, storageType, isAutoBackup);
        }
        if (rootDir == null) {
            abortWithMessage("doBackup: rootDir can not be null", 105);
            return;
        }
        ResponseService startObserver = new MessageRouter();
        BindServiceBaseActivity.CallbackForwarder callBackInstance = new BindServiceBaseActivity.CallbackForwarder(
            startObserver);
        EmptyMessageCallback msgHandlerInstance = new OtherMessageHandler();
        // setConfig comes before the listeners are added and before registration, so the router
        // already holds backupTask when the first service message can arrive.
        startObserver.setConfig(backupTask);
        startObserver.addListener(msgHandlerInstance);
        startObserver.addListener(this);
        try {
            // A nonzero return from registerCallback counts as failure and skips doBackup.
            if (remoteService.registerCallback(requestId, 1, callBackInstance) != 0) {
                abortWithMessage("doBackup: registerCallback fail", 105);
            } else {
                // backupTask's logic names are read only after registration; null or empty aborts
                // without calling doBackup.
                final String[] executeItems = backupTask.getLogicNames();
                if (executeItems == null || executeItems.length <= 0) {
                    abortWithMessage("doBackup:executeItems is empty", 105);
                    return;
                }
                String backupName = UiUtil.getCurrentTimeString();
                Bundle extra = moduleManager.buildSaveBundle();
                int ret = remoteService.doBackup(requestId, rootDir, backupName, executeItems, extra);
                // Only -1 and -2 count as failure here; any other value lets the run continue
                // through the callbacks.
                if (ret == -1 || ret == -2) {
                    abortWithMessage("doBackup:doBackup fail", 105);
                }
            }
        } catch (RemoteException e) {
            abortWithMessage(
                "doBackup: RemoteException, registerCallback fail",
                105
            );
        }
    }

    /**
     * Public entry for a user cancel; through cancelBackup it marks isClickCancel unless this is
     * an auto backup.
     */
    public void onClickCancel() {
        BackupLog.logInfo(TAG, "doOnClickCancelBackup");
        cancelBackup();
    }

    /**
     * Called by each size source when it finishes. It returns quietly until every group the
     * current selection needs is done, so only the last source to finish goes on. That call stores
     * the summed estimate, checks the storage, reads free space and then either aborts or starts
     * the backup.
     */
    private void onModuleSizeDone() {
        BackupLog.logInfo(TAG, "doOnGetModuleSizeDone");
        List<String> selectedModuleLogicNames = ArrayUtils.toList(DataSelectUtil.getSelectModules(context));
        if (!isAllModulesSizeGetDone(selectedModuleLogicNames)) {
            return;
        }
        logEstimateSizes();

        // Example: system 2,000, app 30,000 and media 500,000 give 532,000, which is compared with
        // availableSpaceSize below.
        long selectDataSize = systemSelectEstimateUseSize + appSelectEstimateUseSize + mediaSelectEstimateUseSize;
        moduleManager.setSelectDataSize(selectDataSize);
        // An unusable storage aborts with 108; the error notification is shown only for auto
        // backups.
        if (!StorageVolumeUtil.isExternalStorageUsable(context, storageType)) {
            clearBackupFlag();
            int errorCode = 108;
            abortWithMessage("doOnGetModuleSizeDone:isClickCancel: ExternalStorage is Useless.", errorCode);
            if (isAutoBackup) {
                showErrorNotification(errorCode);
            }
            return;
        }
        // For storageType 8, free space comes from ShareFolderUtil only when ensureCmdTask returns
        // non-null; otherwise the earlier availableSpaceSize is reused.
        if (storageType == 8) {
            if (ShareFolderUtil.ensureCmdTask() != null) {
                availableSpaceSize = ShareFolderUtil.getAvailableSpace();
            }
        } else {
            availableSpaceSize = StorageVolumeUtil.getAvailableSize(context, storageType);
        }
        BackupLog.logInfo(TAG, "selectDataSize = ", selectDataSize, " availableSpaceSize = ", availableSpaceSize);
        // Equal values pass: with 532,000 free and 532,000 selected the backup proceeds.
        if (availableSpaceSize < selectDataSize) {
            int errorCode = 106;
            String msg = "doOnGetModuleSizeDone: availableSpaceSize not enough, availableSpaceSize = " + availableSpaceSize
                + "selectDataSize = " + selectDataSize;
            if (isAutoBackup) {
                showErrorNotification(errorCode);
            }
            abortWithMessage(msg, errorCode);
        } else {
            // cancelBackup and every abort clear backupRunning, so a cancel made while sizes were
            // still loading ends here with code 101 instead of starting the backup.
            if (!backupRunning) {
                abortWithMessage("doOnGetModuleSizeDone:isClickCancel", 101);
                isClickCancel = false;
                return;
            }
            BackupLog.logInfo(TAG, "AllModulesSizeGetDone, do Backup...");
            startBackup();
        }
    }

    /**
     * Uses the same source choice as onModuleSizeDone but returns the value instead of storing it;
     * gives 0 when storageType is 8 and ensureCmdTask returns null.
     */
    private long computeAvailableSpace() {
        long availableSpaceSizeMsg = 0;
        if (storageType == 8) {
            if (ShareFolderUtil.ensureCmdTask() != null) {
                availableSpaceSizeMsg = ShareFolderUtil.getAvailableSpace();
            }
        } else {
            availableSpaceSizeMsg = StorageVolumeUtil.getAvailableSize(context, storageType);
        }
        return availableSpaceSizeMsg;
    }

    /**
     * Used only for test starts: disables every item of backupTask except those whose error code
     * is 12; without backupTask nothing changes.
     */
    private void pauseModules() {
        if (null != backupTask) {
            List<BackupItemInfo> backupItems = backupTask.getItems();
            for (BackupItemInfo item : backupItems) {
                if (item.getErrorCode() != 12) {
                    item.setEnabled(false);
                }
            }
        }
    }

    private void createServiceConnection() {
        serviceConnection = new BackupServiceConnection(this);
    }

    public boolean isBackupRunning() {
        return backupRunning;
    }

    /**
     * The threshold is 10 * 1024 * 1024 = 10,485,760, in the same unit that computeAvailableSpace
     * returns; reaching it exactly counts as enough.
     */
    private boolean hasEnoughSpace() {
        return computeAvailableSpace() >= 10 * 1024 * 1024L;
    }

    private void logEstimateSizes() {
        BackupLog.logInfo(
            TAG,
            "doOnGetModuleSizeDone() with mStorageType = ",
            storageType,
            ", systemSelectEstimateUseSize = ",
            systemSelectEstimateUseSize,
            ", appSelectEstimateUseSize = ",
            appSelectEstimateUseSize,
            ", mediaSelectEstimateUseSize = ",
            mediaSelectEstimateUseSize
        );
    }

    /**
     * Writes a per-package outcome to the test_temp store: enabled items count as completed and
     * the rest as failed. Example: three items with two enabled store completedNum 2 and failedNum
     * 1. Without backupTask, both counts are still written as 0.
     */
    private void recordModuleResults() {
        int completedNum = 0;
        int failedNum = 0;
        BackupPrefs configInfo = new BackupPrefs(context, "test_temp");

        if (null != backupTask) {
            List<BackupItemInfo> backupItems = backupTask.getItems();
            for (BackupItemInfo item : backupItems) {
                if (item.isEnabled()) {
                    completedNum++;
                    BackupLog.logInfo(TAG, "Completed Module :", item.getPkgName());
                    // Stored values start with a space, as " Success" and " Failed"; a package
                    // seen twice keeps the later value but is counted twice.
                    configInfo.putString(item.getPkgName(), " Success");
                } else {
                    failedNum++;
                    BackupLog.logInfo(TAG, "UnCompleted Module :", item.getPkgName());
                    configInfo.putString(item.getPkgName(), " Failed");
                }
            }
        }
        configInfo.putInt("completedNum", completedNum);
        configInfo.putInt("failedNum", failedNum);
    }

    @Override
    public void onComplete() {
        clearBackupFlag();
        abortWithMessage("onServiceDisConnect", 102);
    }

    /**
     * Auto backups never set isClickCancel. The flag is cleared before the release and the abort,
     * so it is false even if either throws; any exception is logged and dropped.
     */
    private void cancelBackup() {
        if (!isAutoBackup) {
            isClickCancel = true;
        }
        clearBackupFlag();
        try {
            if (moduleManager != null) {
                moduleManager.release();
            }
            if (backupTask != null) {
                backupTask.abortTask();
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "cancelBackup : IllegalArgumentException");
        } catch (Exception e) {
            BackupLog.logError(TAG, "cancelBackup fail.");
        }
    }

    /**
     * Returns false when nothing is selected, the media name set is null or the grid is empty.
     * Otherwise it marks as checked each grid module whose logic name is selected, then saves the
     * grid. A name selected twice marks its module twice.
     */
    private boolean checkSelectedFiles() {
        String[] selectModules = DataSelectUtil.getSelectModules(context);
        if (selectModules.length <= 0) {
            BackupLog.logError(TAG, "checkedFiles: selectModules should not be null.");
            return false;
        }
        List<BaseModule> gridModules = moduleManager.getOrLoadGridModules();
        Set<String> leafModuleLogicNames = DataGridSelectOperation.getMediaModuleNameSet();
        if (leafModuleLogicNames == null) {
            BackupLog.logError(TAG, "checkedFiles: leafModuleLogicNames should not be null.");
            return false;
        }
        if (gridModules.size() <= 0) {
            BackupLog.logError(TAG, "checkedFiles: gridModules should not be null.");
            return false;
        }
        for (BaseModule module : gridModules) {
            String logicName = module.getLogicName();
            for (String selectedName : selectModules) {
                if (selectedName.equals(logicName)) {
                    selectModuleItems(leafModuleLogicNames, module, logicName);
                }
            }
        }
        moduleManager.saveGridItems();
        return true;
    }

    private void showProgressNotification() {
        NotificationHelper notification = new NotificationHelper(context, storageType);
        notification.cancelBackupNotification();
    }

    @Override
    public void onCancel() {
        clearBackupFlag();
        abortWithMessage("onServiceAbort", 101);
    }

    /**
     * A null progressInfo is logged but is still forwarded with the code.
     */
    private void notifyProgress(BackupItemInfo progressInfo, int errorCode) {
        if (progressInfo == null) {
            BackupLog.logWarn(TAG, "notifyBackupProgress: progressInfo == null");
        }
        if (callback != null) {
            callback.onResultReady(progressInfo, errorCode);
        }
    }

    @Override
    public void onDisable() {
        clearBackupFlag();
        abortWithMessage("onServiceInitFail", 104);
    }

    /**
     * True when any of photo, video, doc or audio is selected; null or empty gives false.
     */
    private boolean hasMediaModule(List<String> selectedModuleLogicNames) {
        boolean hasMedia = false;
        if (selectedModuleLogicNames == null || selectedModuleLogicNames.isEmpty()) {
            return false;
        }
        if (selectedModuleLogicNames.contains("photo") || selectedModuleLogicNames.contains("video")) {
            hasMedia = true;
        } else if (selectedModuleLogicNames.contains("doc") || selectedModuleLogicNames.contains("audio")) {
            hasMedia = true;
        }
        return hasMedia;
    }

    public void setCallback(BackupOperationListener callback) {
        this.callback = callback;
    }

    /**
     * Entry point for an auto backup, and the order matters. backupRunning is set first so that
     * aborts can clear it. The backup notification is cancelled, free space is checked, then the
     * storage, and only then is the service bound.
     */
    public void startAutoBackup(Context context, int storage) {
        backupRunning = true;
        if (context == null) {
            clearBackupFlag();
            abortWithMessage("doAutoBackup: context can not be null.", 105);
            return;
        }
        requestId = 500;
        this.context = context;
        storageType = storage;

        showProgressNotification();
        // A result of -1 skips this space check and falls to the 108 branch below. Example:
        // 5,000,000 free aborts with 106; 20,000,000 on usable storage goes on to bind.
        if (computeAvailableSpace() != -1 && !hasEnoughSpace()) {
            clearBackupFlag();
            int errorCode = 106;
            String msg = "doAutoBackup: isStorageAvailable = false.";
            showErrorNotification(errorCode);
            abortWithMessage(msg, errorCode);
            return;
        }

        // Free space is read again here, so a value that becomes -1 between the two reads also
        // ends with 108.
        if (computeAvailableSpace() == -1 || !StorageVolumeUtil.isExternalStorageUsable(context, storageType)) {
            clearBackupFlag();
            int errorCode = 108;
            String msg = "doAutoBackup: isStorageAvailable = false.";
            abortWithMessage(msg, errorCode);
            showErrorNotification(errorCode);
            return;
        }
        bindBackupService(context);
    }

    /**
     * Starts and then binds the service with the same explicit intent, which names
     * BackupLogicService in this app's package.
     */
    private void bindBackupService(Context contextService) {
        Intent intent = new Intent();
        // startService comes before bindService so the service keeps running independently of this
        // binding.
        intent.setComponent(new ComponentName(contextService.getPackageName(), BackupLogicService.class.getName()));
        contextService.startService(intent);
        // Each call replaces serviceConnection, so an earlier connection object is no longer
        // referenced here.
        createServiceConnection();
        contextService.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Central failure path: logs the message, clears the running flag and the preference, and
     * hands errorCode to callback.onStepChanged when a callback is set; it does not cancel
     * backupTask.
     */
    void abortWithMessage(String msg, int errorCode) {
        BackupLog.logError(TAG, msg);
        clearBackupFlag();
        if (callback != null) {
            callback.onStepChanged(errorCode);
        }
    }

    /**
     * Listener added to the backup MessageRouter in startBackup; turns service messages into
     * cancels, notifications and progress reports.
     */
    private class OtherMessageHandler extends EmptyMessageCallback {

        /**
         * Cancels the running task and reports 106; handleResume does the same with 107.
         */
        @Override
        public void handleNotify(Message msg) {
            cancelBackup();
            abortWithMessage("onMemoryLow", 106);
        }

        @Override
        public void handleResume() {
            cancelBackup();
            abortWithMessage("onFileOpenFail", 107);
        }

        /**
         * Cancels the task for any non-null message but does not call abortWithMessage, so no code
         * reaches the callback; only what == 68 also shows the error notification.
         */
        @Override
        public void handleReply(Message msg) {
            if (msg == null) {
                BackupLog.logWarn(TAG, "onMemoryDisable: msg == null.");
                return;
            }
            BackupLog.logError(TAG, "onMemoryDisable");
            if (msg.what == 68) {
                int errorCode = 68;
                BackupLog.logError(TAG, "nas create Error back slash file.");
                showErrorNotification(errorCode);
            }
            cancelBackup();
        }

        /**
         * Relies on backupTask, which startBackup creates before this handler is registered.
         */
        @Override
        public void handleOtherMessage(Message msg) {
            if (msg == null) {
                BackupLog.logWarn(TAG, "onHandleOtherMsg: msg == null.");
                return;
            }
            BackupItemInfo moduleInstance = backupTask.getModuleFromMessage(msg);
            int what = msg.what;
            switch (what) {
                // Code 0: in test starts, the module's item is advanced and enabled before the
                // report.
                case 0: {
                    if (moduleInstance != null && AppUtil.isStartedFromTest(context)) {
                        moduleInstance.advance();
                        moduleInstance.setEnabled(true);
                    }
                    notifyProgress(moduleInstance, msg.what);
                    break;
                }
                case 2: {
                    notifyProgress(moduleInstance, what);
                    break;
                }
                // Code 4 writes the results to test_temp and clears the running flag before
                // reporting.
                case 4: {
                    recordModuleResults();
                    clearBackupFlag();
                    notifyProgress(moduleInstance, msg.what);
                    break;
                }
                // Code 28: in test starts, finishModule marks the item with error 14 and enables
                // it after the report.
                case 28: {
                    notifyProgress(moduleInstance, what);
                    if (AppUtil.isStartedFromTest(context)) {
                        finishModule(moduleInstance);
                    }
                    break;
                }
                // All other codes go to onModuleEvent, which ignores those it does not list.
                default: {
                    onModuleEvent(moduleInstance, what);
                    break;
                }
            }
        }
    }

    /**
     * Prepares the size-loading phase. It hands locationType and isAutoBackup to moduleManager and
     * registers a ModuleMessageRouter that feeds moduleManager and ModuleSizeCallback. It then
     * gives moduleManager the service and the expanded module list. Registration comes first, so a
     * failed registration returns with code 105 before moduleManager gets the service or the
     * names.
     */
    void loadData(IRemoteService service, final int locationType) {
        if (service == null) {
            BackupLog.logError(TAG, "loadData: service == null");
            return;
        }
        moduleManager.setMediaBackupLocation(locationType);
        moduleManager.setMediaAutoBackup(isAutoBackup);
        RemoteObserver observer = new ModuleMessageRouter();
        ModuleSizeCallback msgHandlerInstance = new ModuleSizeCallback();
        BindServiceBaseActivity.CallbackForwarder callBackInstance = new BindServiceBaseActivity.CallbackForwarder(
            observer);
        observer.addListener(moduleManager);
        observer.addListener(msgHandlerInstance);
        try {
            if (service.registerCallback(requestId, 1, callBackInstance) != 0) {
                abortWithMessage("loadData: registerCallback error.", 105);
                return;
            }
        } catch (RemoteException e) {
            abortWithMessage(
                "loadData: RemoteException registerCallback error.",
                105
            );
            return;
        }
        List<String> moduleList = ArrayUtils.toList(DataSelectUtil.getSelectBackupModules(context));
        // Some selections pull in extra modules: sms adds rcs, and recorder adds soundrecorder and
        // callRecorder. Example: [sms, photo] becomes [sms, photo, rcs].
        if (moduleList.contains("sms")) {
            moduleList.add("rcs");
        }
        if (moduleList.contains("recorder")) {
            moduleList.add("soundrecorder");
            moduleList.add("callRecorder");
        }
        String[] string_moduleList = new String[moduleList.size()];
        moduleList.toArray(string_moduleList);
        moduleManager.setRemoteService(requestId, service);
        moduleManager.setModuleNames(string_moduleList);
    }

    @Override
    public void onEnable() {
        clearBackupFlag();
        abortWithMessage("onServiceTimeOut", 103);
    }

    /**
     * Shows an auto-backup failure notification for codes 108, 106 and 68 only; other codes are
     * just logged. The event 353 is reported on every call that has a context, even for unmatched
     * codes, while a null context does nothing.
     */
    private void showErrorNotification(int errorCode) {
        if (context == null) {
            return;
        }
        BiReportUtils.reportClickEvent(353);
        NotificationHelper notification = new NotificationHelper(context, storageType);
        if (errorCode == 108) {
            String title = context.getResources().getString(StringIds2.autobackup_fail);
            String summary = context.getResources().getString(StringIds2.read_storage_error);
            notification.showNotification(title, summary, 108);
        } else if (errorCode == 106) {
            String title = context.getResources().getString(StringIds2.autobackup_fail);
            String summary = context.getResources().getString(StringIds2.insufficient_disk);
            notification.showNotification(title, summary, 106);
        } else if (errorCode == 68) {
            String title = context.getResources().getString(StringIds2.autobackup_fail);
            String summary = context.getResources().getString(StringIds2.service_state_error);
            notification.showNotification(title, summary, 68);
        } else {
            BackupLog.logInfo(TAG, "do nothing.");
        }
    }

    /**
     * Modules outside the media name set are checked whole. For modules inside it, app uses the
     * stored app info, other uses the stored system data info, and the rest use the stored paths
     * for the module type. An empty list from the store also checks the whole module. A null or
     * empty name set, a null module or an empty name leaves the module unchecked.
     */
    private void selectModuleItems(Set<String> leafModuleLogicNames, BaseModule module, String moduleLogicName) {
        if (leafModuleLogicNames == null || leafModuleLogicNames.isEmpty()) {
            return;
        }
        if (module == null || TextUtils.isEmpty(moduleLogicName)) {
            return;
        }
        if (!leafModuleLogicNames.contains(moduleLogicName)) {
            moduleManager.setModuleChecked(module, true);
            return;
        }
        if ("app".equals(moduleLogicName)) {
            String[] appInfoArray = DataSelectUtil.getAppInfo(context);
            if (appInfoArray.length > 0) {
                moduleManager.setPartOfModulesChecked(module, true, appInfoArray);
            } else {
                moduleManager.setModuleChecked(module, true);
            }
        } else if ("other".equals(moduleLogicName)) {
            String[] systemDataInfoJson = DataSelectUtil.getSystemDataInfo(context);
            if (systemDataInfoJson.length > 0) {
                moduleManager.setPartOfModulesChecked(module, true, systemDataInfoJson);
            } else {
                moduleManager.setModuleChecked(module, true);
            }
        } else {
            String[] paths = DataSelectUtil.getSelectPaths(context, module.getType());
            if (paths.length > 0) {
                moduleManager.setPartOfModulesChecked(module, true, paths);
            } else {
                moduleManager.setModuleChecked(module, true);
            }
        }
    }

    /**
     * Groups not in the selection count as done. The app and media flags start true and are
     * replaced only when app or a media name is selected. The system flag starts false and becomes
     * true when no selected name is an other module. Example: [photo, contacts] needs both the
     * media and system flags; [app] needs only isAppModulesSizeDone.
     */
    private boolean isAllModulesSizeGetDone(List<String> selectedItems) {
        boolean isMediaModulesSizeGetDone = true;
        boolean isAppModulesSizeGetDone = true;
        boolean isSystemModulesSizeGetDone = false;
        boolean isAllModulesSizeGetDone = false;

        if (selectedItems == null) {
            return false;
        }
        for (String moduleName : selectedItems) {
            BackupLog.logInfo(TAG, "isAllModulesSizeGetDone:", moduleName);
        }

        // collect size if app module.
        if (selectedItems.contains("app")) {
            isAppModulesSizeGetDone = isAppModulesSizeDone;
            BackupLog.logInfo(TAG, "appModule, mIsAppModulesSizeDone = ", isAppModulesSizeDone);
        }

        // collect size if media module.
        if (hasMediaModule(selectedItems)) {
            isMediaModulesSizeGetDone = isMediaModulesSizeDone;
            BackupLog.logInfo(TAG, "mediaModule, mIsMediaModulesSizeDone =  ", isMediaModulesSizeDone);
        }

        // collect size if system module.
        boolean isContainSystem = false;
        // The loop stops at the first other module, since one is enough to require the system
        // flag.
        for (String item : selectedItems) {
            if (isOtherModule(item)) {
                isContainSystem = true;
                isSystemModulesSizeGetDone = isSystemModulesSizeDone;
                BackupLog.logInfo(TAG, "systemModule, mIsSystemModulesSizeDone = ", isSystemModulesSizeDone);
                break;
            }
        }
        if (!isContainSystem) {
            isSystemModulesSizeGetDone = true;
            BackupLog.logInfo(TAG, "!isContainSystem,isGetSystemModulesSizeDone = true");
        }

        if (isAppModulesSizeGetDone && isMediaModulesSizeGetDone && isSystemModulesSizeGetDone) {
            isAllModulesSizeGetDone = true;
        }
        return isAllModulesSizeGetDone;
    }

    /**
     * Every name except app, audio, video, photo and doc counts as other, null included.
     */
    private boolean isOtherModule(String msg) {
        boolean isSystemModule = true;
        if ("app".equals(msg)) {
            isSystemModule = false;
        } else if ("audio".equals(msg)) {
            isSystemModule = false;
        } else if ("video".equals(msg)) {
            isSystemModule = false;
        } else if ("photo".equals(msg)) {
            isSystemModule = false;
        } else if ("doc".equals(msg)) {
            isSystemModule = false;
        }
        return isSystemModule;
    }

    /**
     * Codes 6, 1067 and 11 abort backupTask before reporting; 12, 23 and -7 report without
     * cancelling; any other code is dropped. In test starts, both groups first disable the items
     * not marked 12.
     */
    private void onModuleEvent(BackupItemInfo sourceAdapter, int errorCode) {
        switch (errorCode) {
            case 6:
            case 1067:
            case 11: {
                cancelBackup();
                if (AppUtil.isStartedFromTest(context)) {
                    pauseModules();
                }
                clearBackupFlag();
                notifyProgress(sourceAdapter, errorCode);
                break;
            }
            case 12:
            case 23:
            case -7: {
                BackupLog.logError(TAG, "the case is", errorCode);
                if (AppUtil.isStartedFromTest(context)) {
                    pauseModules();
                }
                clearBackupFlag();
                notifyProgress(sourceAdapter, errorCode);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Marks a module as finished in test runs, with error code 14 and enabled; null is ignored.
     */
    private void finishModule(BackupItemInfo sorceModule) {
        if (sorceModule != null) {
            sorceModule.setErrorCode(14);
            sorceModule.setEnabled(true);
        }
    }

    /**
     * Listener added in loadData; its handleStart and handleStop compute the system and app size
     * estimates and call onModuleSizeDone.
     */
    public class ModuleSizeCallback extends EmptyMessageCallback {

        /**
         * Adds each app leaf module with a positive real size to appSelectEstimateUseSize, then
         * marks the app sizes done. A package whose execute type is 1 adds its APK size; any other
         * or missing type adds its real size. Example: real 500 and APK 200 add 200 for type 1,
         * and 500 for type 0, for a missing entry or for text that fails to parse. When
         * isClickCancel is set, it reports 101 and then carries on with the sums.
         */
        @Override
        public void handleStop() {
            BackupLog.logInfo(TAG, "onGetAllAppSizeDone");
            if (isClickCancel) {
                abortWithMessage("onGetAllAppSizeDone:isClickCancel", 101);
            }
            List<AppModule> appListLeafModule = moduleManager.getAppLeafModules();
            if (null != appListLeafModule && appListLeafModule.size() > 0) {
                String[] appArray = DataSelectUtil.getAppInfo(context);
                List<String> appPNameList = null;
                // With no stored app info, the execute types are looked up from moduleManager's
                // package list instead.
                if (appArray.length <= 0) {
                    appPNameList = moduleManager.getAppPackageList();
                } else {
                    appPNameList = ArrayUtils.toList(appArray);
                }
                HashMap<String, String> appExecuteTypes = null;
                if (appPNameList != null && appPNameList.size() > 0) {
                    appExecuteTypes = parseAppSizes(appPNameList);
                }
                for (AppModule appModule : appListLeafModule) {
                    long moduleRealDataSize = appModule.getRealSize();
                    if (moduleRealDataSize <= 0) {
                        continue;
                    }
                    String packageName = appModule.getPackageName();
                    int executeType = -1;
                    try {
                        String strExtra = null;
                        if (appExecuteTypes != null) {
                            strExtra = appExecuteTypes.get(packageName);
                        }
                        if (null != strExtra) {
                            executeType = Integer.parseInt(strExtra);
                        }
                    } catch (NumberFormatException e) {
                        executeType = -1;
                        BackupLog.logError(TAG, "onGetAllAppSizeDone: NumberFormatException. executeType = ",
                            executeType);
                    }

                    if (executeType == 1) {
                        appSelectEstimateUseSize += appModule.getApkSize();
                    } else {
                        appSelectEstimateUseSize += appModule.getRealSize();
                    }
                }
            }
            isAppModulesSizeDone = true;
            onModuleSizeDone();
        }

        // Maps each "name :type" entry to its execute type.
        protected HashMap<String, String> parseAppSizes(List<String> appInfoList) {
            // Example: "pkg.a :1" maps pkg.a to 1. Entries without the separator are skipped, a
            // repeated name keeps its last type, and null or empty input gives null.
            if (appInfoList != null && !appInfoList.isEmpty()) {
                HashMap<String, String> retAppInfos = new HashMap<String, String>(appInfoList.size());
                for (String info : appInfoList) {
                    if (info == null) {
                        continue;
                    }
                    // split takes a regex, and " :" holds no special characters; any parts beyond
                    // the second are ignored.
                    String[] splitedInfo = info.split(" :");
                    if (splitedInfo.length > 1) {
                        String appName = splitedInfo[0];
                        String appInfo = splitedInfo[1];
                        retAppInfos.put(appName, appInfo);
                    }
                }
                return retAppInfos;
            }
            return null;
        }

        /**
         * Each of its three steps has its own guard flag, so later calls skip what is done. App
         * info is loaded into moduleManager once and the media size task is started once. The
         * system total is summed once and then reported through onModuleSizeDone; app sizes are
         * summed in handleStop instead.
         */
        @Override
        public void handleStart() {
            BackupLog.logInfo(TAG, "onGetItemNumAndSize");
            if (isClickCancel) {
                abortWithMessage("onGetItemNumAndSize:isClickCancel", 101);
            }

            // get app info
            boolean isAppListModuleLoaded = moduleManager.isAppInfoLoaded();
            BackupLog.logInfo(TAG, "isAppListModuleLoaded is ", isAppListModuleLoaded, ";mIsAppInfoLoaded is ",
                isAppInfoLoaded);
            if (isAppListModuleLoaded && !isAppInfoLoaded) {
                String[] appInfo = DataSelectUtil.getAppInfo(context);
                moduleManager.loadSelectAppsInfo(appInfo);
                isAppInfoLoaded = true;
                BackupLog.logInfo(TAG, "mIsAppInfoLoaded true");
            }
            // load media info
            BackupLog.logInfo(TAG, "mIsMediaInfoLoaded is ", hasLoadMediaInfo);
            if (!hasLoadMediaInfo) {
                BackupPrefs configInfo = new BackupPrefs(context, "config_info");
                String userId = configInfo.getString("encrypt_salt");
                BackupFileHelper.setUserSuffix(userId);
                // The task reports back through mediaLoadHandler, whose message 12 finishes the
                // media sums.
                MediaFilesLoadTask task = new MediaFilesLoadTask(mediaLoadHandler);
                task.setTaskType(113);
                task.setProgress(storageType);
                if (!task.isAlive()) {
                    task.start();
                }
                // Set even when the task was already alive, so this method never starts a second
                // task.
                hasLoadMediaInfo = true;
                BackupLog.logInfo(TAG, "hasLoadMediaInfo true");
            }

            // get system module
            boolean isSystemModuleLoaded = moduleManager.isSystemModuleLoaded();
            BackupLog.logInfo(TAG, "isSystemModuleLoaded is ", isSystemModuleLoaded, ";mIsSystemModulesSizeDone is ",
                isSystemModulesSizeDone);
            // Any module that is not app, audio, video, photo or doc counts toward the system
            // total, using getTotalSize as its size.
            if (isSystemModuleLoaded && !isSystemModulesSizeDone) {
                List<BaseModule> allModules = moduleManager.getOrLoadGridModules();
                for (BaseModule module : allModules) {
                    String moduleLogicName = module.getLogicName();
                    if (isOtherModule(moduleLogicName)) {
                        systemSelectEstimateUseSize += module.getTotalSize();
                    }
                }
                isSystemModulesSizeDone = true;
                BackupLog.logInfo(TAG, "systemModulesSizeDone true");
                onModuleSizeDone();
            }
        }
    }

    /**
     * Receives the media load result and handles only message 12. For each media type whose module
     * exists and is selected, type 506 is summed by the selected doc types and every other type by
     * the selected paths. Media sizes are then marked done and onModuleSizeDone is called.
     */
    private class MediaLoadHandler extends Handler {

        public MediaLoadHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == 12) {
                BackupLog.logInfo(TAG, "MediaLoadTaskHandler:get mediaDataDone !");
                MediaModuleWorker msgWorker = MediaModuleWorker.getInstance();
                List<String> selectModuleList = ArrayUtils.toList(DataSelectUtil.getSelectModules(context));
                Integer[] mediaTypes = DataGridSelectOperation.getMediaModuleTypes();
                // A null selection list or no media types skips the sums but still marks media as
                // done.
                if (selectModuleList != null && mediaTypes.length > 0) {
                    for (int type : mediaTypes) {// add all media module size.
                        BaseModule module = moduleManager.getModuleByType(type);
                        if (module == null || !selectModuleList.contains(module.getLogicName())) {
                            continue;
                        }
                        if (type == 506) {
                            String[] docModuleTypes = DataSelectUtil.getSelectDocTypes(context);
                            mediaSelectEstimateUseSize += msgWorker.sumSizeByModuleTypes(docModuleTypes, type);
                        } else {
                            String[] moduleTypePaths = DataSelectUtil.getSelectPaths(context, type);
                            mediaSelectEstimateUseSize += msgWorker.sumSizeByPaths(moduleTypePaths, type);
                        }
                        BackupLog.logInfo(
                            TAG,
                            "handleMessage, mediaSelectEstimateUseSize = ",
                            mediaSelectEstimateUseSize,
                            ", mediaType=",
                            type
                        );
                    }
                }
                isMediaModulesSizeDone = true;
                BackupLog.logInfo(TAG, "MediaLoadTaskHandler: will goto doOnGetModuleSizeDone.");
                onModuleSizeDone();
            }
        }
    }
}
