/*
 * Drives the page that lists the backup records kept on one outside storage device and starts
 * backups to it. Record loading runs on worker threads. startFileScan reads the record database
 * (phones only) and starts a service scan, and both results come back through refreshRecordLists.
 * That method compares scanned records with the database copy, rebuilds the adapters, writes or
 * trims the database and updates the list. A second path runs from the auto backup switch through
 * the app lock check and data selection (checkAppLockAndSelect, onActivityResult,
 * enableAutoBackup) and stores the auto backup settings in configStore. Mount and scan messages
 * are routed through preProcessMountMessage and preProcessScanMessage, and static accessors let
 * objects that hold the activity read and set its fields.
 */
package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.backup.activity.listener.BackupMenuClickListener;
import app.backup.activity.listener.BackupToOutsideDeviceAutoSaveTask;
import app.backup.activity.listener.BackupToOutsideDeviceBindCallback;
import app.backup.activity.listener.BackupToOutsideDeviceCancelListener;
import app.backup.activity.listener.BackupToOutsideDeviceDeleteAllListener;
import app.backup.activity.listener.BackupToOutsideDeviceDeleteListener;
import app.backup.activity.listener.BackupToOutsideDeviceDeleteLocationTask;
import app.backup.activity.listener.BackupToOutsideDeviceDeleteMediaTask;
import app.backup.activity.listener.BackupToOutsideDeviceHandler;
import app.backup.activity.listener.BackupToOutsideDeviceLayoutTask;
import app.backup.activity.listener.BackupToOutsideDeviceReloadTask;
import app.backup.activity.listener.BackupToOutsideDeviceStorageWaitTask;
import app.backup.activity.listener.DeleteRecordThread;
import app.backup.activity.listener.ItemClickListener;
import app.backup.activity.listener.LoadRecordThread;
import app.backup.activity.listener.MediaDeleteHandler;
import app.backup.activity.listener.MoreClickListener;
import app.backup.activity.listener.PopupShowClickListener;
import app.backup.activity.listener.RecordHandler;
import app.backup.activity.listener.ScanHandler;
import app.backup.activity.listener.WaitAbortRunnable;
import app.backup.activity.listener.WriteRecordThread;
import app.backup.file.BackupFileOperation;
import app.backup.file.EmptyMessageCallback;
import app.backup.file.FileRespondHandler;
import backup.model.BackupFileInfo;
import backup.prefs.BackupPrefs;
import app.backup.storage.CollectionUtils;
import app.backup.storage.StorageVolumeUtil;
import app.backup.file2.ArrayUtils;
import app.callback.BooleanCallback;
import app.common.ui.DialogUtil;
import app.log.BackupLog;
import app.observer.TriggerListener;
import app.observer.RemoteObserver;
import app.observer.ViewActionListener;
import app.report.BiReportUtils;
import app.resource.drawable.ColorRes;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.MenuIds;
import app.resource.drawable.StringIds2;
import app.sharefolder.ShareFolderUtil;
import app.ui.util.UiUtil;
import app.ui.util.MaskConfig;
import app.ui.util.ViewUtils;
import app.util.AppUtil;
import app.util.BackupSettingsWriter;

import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.adapter.SwipeListAdapter;
import com.huawei.android.backup.base.schedule.AutoBackupStaticReciver;
import com.huawei.android.backup.base.schedule.PollingAutoBackupService;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.fragment.MoreFileListFragment;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwimagebutton.widget.HwImageButton;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.hwswitch.widget.HwSwitch;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.regex.PatternSyntaxException;

/**
 * Phones show records in a ListView fed by swipeAdapter, which is limited to two rows, while
 * allFileListAdapter holds every record. Tablets use a RecyclerView fed by padFileListAdapter. The
 * activity itself is the row click, scroll, switch touch and checked-change listener, and it
 * receives select-mode changes through BooleanCallback.onResult.
 */
public class BackupToOutsideDeviceActivity extends BackupToOutsideBseActivity implements AdapterView.OnItemClickListener,
        View.OnTouchListener, CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener, BooleanCallback {
    /**
     * Static, so every instance of the page shares one value. getCurrentRecord and
     * getCurrentDeviceId both read it, and setCurrentDeviceId and setCurrentRecord both write it.
     */
    public static String currentRecord;
    /**
     * Records last read from the record database, split by parseDbRecords on is_new_path. They
     * stay null until the first parse. refreshRecordLists, hasNewRecords, needDeleteSameTimeRecord
     * and getDeletedRecordTimes compare scan results against them.
     */
    public List<BackupFileInfo> dbNewRecords;
    public List<BackupFileInfo> dbOldRecords;
    /**
     * Backup times the user deleted on this page. deleteBackupFiles replaces it with a one-element
     * list, and refreshRecordLists passes it to removeDeletedRecords, so a record with that time
     * is dropped from every later refresh while the list lasts.
     */
    public ArrayList<Long> deletedTimes;
    public LinearLayout moreRecordsLayout;
    public RelativeLayout headerLayout;
    public ImageView lockImage;
    public HwButton backupNowButton;
    /**
     * Single record picked in showDeleteRecordDialog. The multi-record dialog uses deletingFiles
     * and isDragMultiDelete instead.
     */
    public BackupFileInfo deletingFileInfo;
    public List<BackupFileInfo> deletingFiles;
    public HwDialogInterface deleteDialog;
    /**
     * Filled by checkAppLockAndSelect. onActivityResult joins it back into locked_apps when the
     * app lock check does not return RESULT_OK.
     */
    public List<String> lockedApps;
    /**
     * onResume sends message 1102 to refreshHandler. getScanHandler returns delayHandler, not this
     * one, and no accessor here returns refreshHandler.
     */
    public Handler refreshHandler = new ScanHandler(this);
    public Handler delayHandler = new RecordHandler(this);
    public Handler mediaHandler = new MediaDeleteHandler(this);
    /**
     * Debounce flag for onRecordSelected. While it is false, taps still update selectedInfo but
     * arm no new timer. Within this class only setClickEnabled can make it true again.
     */
    public volatile boolean isClickEnabled = true;
    public Timer clickTimer = null;
    /**
     * Set when routeToOuterMediumSelection runs while the app is in the background. onRestart then
     * opens the medium selection page and finishes this one.
     */
    public boolean needGotoSelection;
    /**
     * Guard for startFileScan: while it is true, a new load is refused. It is cleared by
     * onGetFileInfoDone for scan results, resetLoadingState, onItemClick, onActivityResult for
     * result 35 or 0, and setGettingRecords or setLoadingFiles.
     */
    public volatile boolean isGettingRecords;
    public boolean isDeleteRecordDone;
    /**
     * When needDeleteMedia is true, a record delete also starts a media-delete thread, and
     * FileOperationCallback ends the delete only once isMediaDeleted is true.
     */
    public boolean needDeleteMedia;
    public boolean isMediaDeleted;
    /**
     * Sent as key_autobackup to the data selection page. The switch and the select-data row set it
     * to true, and backup now sets it to false.
     */
    public boolean isAutoBackupSelect;
    /**
     * Set to true by setAutoBackupChecked and cleared by a touch on the switch. onCheckedChanged
     * does nothing while it is true, so switch changes made by code never reach
     * onAutoBackupToggled. No code clears it after the change, so it stays true until the next
     * touch.
     */
    public boolean isSwitchChangedByCode;
    public Context context;
    /**
     * Boxed Booleans set to false in the constructor. Code such as onKeyDown and onResume unboxes
     * them, so a null passed through onResult or setDeleteCanceled would throw
     * NullPointerException.
     */
    public Boolean isSelectMode;
    public Boolean isDragMultiDelete;
    public Boolean isDeleteCanceled;
    public Handler fileHandler;
    /**
     * waitAbortThread is built but not started here. checkServiceAndGetFiles makes a new Thread on
     * the same runnable whenever the last one is no longer alive, because a Java Thread cannot be
     * started twice.
     */
    public Runnable waitAbortRunnable;
    public Thread waitAbortThread;
    public ViewActionListener itemActionListener;

    /**
     * Runs before onCreate. The handlers and listeners are built here, each given this activity,
     * before any view or service exists.
     */
    public BackupToOutsideDeviceActivity() {
        Boolean falseValue = false;
        needGotoSelection = false;
        isGettingRecords = false;
        isDeleteRecordDone = false;
        needDeleteMedia = false;
        isMediaDeleted = false;
        isAutoBackupSelect = false;
        isSwitchChangedByCode = false;
        context = this;
        isSelectMode = falseValue;
        isDragMultiDelete = falseValue;
        isDeleteCanceled = falseValue;
        fileHandler = new BackupToOutsideDeviceHandler(this);
        waitAbortRunnable = new WaitAbortRunnable(this);
        waitAbortThread = new Thread(waitAbortRunnable, "WaitServiceStopThread");
        itemActionListener = new ItemClickListener(this);
    }

    /**
     * From here on, each static helper acts on the activity it is given, and several are aliases.
     * Six of them return remoteService, and two pairs call getBackupFileInDb or
     * checkServiceAndGetFiles.
     */
    public static void loadRecordsInDb(BackupToOutsideDeviceActivity activity) {
        activity.getBackupFileInDb();
    }

    public static void refreshAutoBackupViews(BackupToOutsideDeviceActivity activity) {
        activity.updateAutoBackupViews();
    }

    public static boolean getMediaDeleted(BackupToOutsideDeviceActivity activity) {
        return activity.isMediaDeleted;
    }

    public static boolean getDeleteRecordDone(BackupToOutsideDeviceActivity activity) {
        return activity.isDeleteRecordDone;
    }

    public static IRemoteService getRemoteService(BackupToOutsideDeviceActivity activity) {
        return activity.remoteService;
    }

    public static IRemoteService getBackupService(BackupToOutsideDeviceActivity activity) {
        return activity.remoteService;
    }

    public static boolean checkEncryptEnabled(BackupToOutsideDeviceActivity activity) {
        return activity.isEncryptEnabled();
    }

    public static void openMoreFileList(BackupToOutsideDeviceActivity activity) {
        activity.showMoreFileList();
    }

    public static ActionBar getTitleBar(BackupToOutsideDeviceActivity activity) {
        return activity.actionBar;
    }

    /**
     * Returns the same static value as getCurrentDeviceId.
     */
    public static String getCurrentRecord() {
        return currentRecord;
    }

    public static ActionBar getActivityActionBar(BackupToOutsideDeviceActivity activity) {
        return activity.actionBar;
    }

    public static HwDialogInterface getDeleteDialog(BackupToOutsideDeviceActivity activity) {
        return activity.deleteDialog;
    }

    public static BackupFileInfo getDeletingFileInfo(BackupToOutsideDeviceActivity activity) {
        return activity.deletingFileInfo;
    }

    public static boolean getNeedDeleteMedia(BackupToOutsideDeviceActivity activity) {
        return activity.needDeleteMedia;
    }

    public static Boolean getDeleteCanceled(BackupToOutsideDeviceActivity activity) {
        return activity.isDeleteCanceled;
    }

    public static List getDeletingFiles(BackupToOutsideDeviceActivity activity) {
        return activity.deletingFiles;
    }

    public static Boolean getDragMultiDelete(BackupToOutsideDeviceActivity activity) {
        return activity.isDragMultiDelete;
    }

    public static Handler getWaitHandler(BackupToOutsideDeviceActivity activity) {
        return activity.fileHandler;
    }

    /**
     * getBindingAppId, getServiceAppId, getTaskId and getCurrentTaskId all return clientId.
     */
    public static int getBindingAppId(BackupToOutsideDeviceActivity activity) {
        return activity.clientId;
    }

    public static IRemoteService getBoundService(BackupToOutsideDeviceActivity activity) {
        return activity.remoteService;
    }

    public static void checkServiceState(BackupToOutsideDeviceActivity activity) {
        activity.checkServiceAndGetFiles();
    }

    public static int getServiceAppId(BackupToOutsideDeviceActivity activity) {
        return activity.clientId;
    }

    public static IRemoteService getServiceInterface(BackupToOutsideDeviceActivity activity) {
        return activity.remoteService;
    }

    public static Handler getMediaHandler(BackupToOutsideDeviceActivity activity) {
        return activity.mediaHandler;
    }

    /**
     * Builds the path again on each call from the current storageType. getRecordDbPathOf does the
     * same.
     */
    public static String getRecordDbPath(BackupToOutsideDeviceActivity activity) {
        return activity.buildRecordDbPath();
    }

    public static List getDbNewRecords(BackupToOutsideDeviceActivity activity) {
        return activity.dbNewRecords;
    }

    public static List getDbOldRecords(BackupToOutsideDeviceActivity activity) {
        return activity.dbOldRecords;
    }

    public static Context getActivityContext(BackupToOutsideDeviceActivity activity) {
        return activity.context;
    }

    public static String getRecordDbPathOf(BackupToOutsideDeviceActivity activity) {
        return activity.buildRecordDbPath();
    }

    /**
     * Returns delayHandler, the RecordHandler, even though refreshHandler is the ScanHandler.
     */
    public static Handler getScanHandler(BackupToOutsideDeviceActivity activity) {
        return activity.delayHandler;
    }

    public static void setMediaDeleteDone(BackupToOutsideDeviceActivity activity, boolean isDone) {
        activity.isMediaDeleted = isDone;
    }

    public static boolean isFileDeleteDone(BackupToOutsideDeviceActivity activity) {
        return activity.isDeleteRecordDone;
    }

    public static void setFileDeleteDone(BackupToOutsideDeviceActivity activity, boolean isDone) {
        activity.isDeleteRecordDone = isDone;
    }

    public static String getCurrentDeviceId() {
        return currentRecord;
    }

    public static void setCurrentDeviceId(String record) {
        currentRecord = record;
    }

    public static Handler getWaitStopHandler(BackupToOutsideDeviceActivity activity) {
        return activity.fileHandler;
    }

    /**
     * dispatchMountMessage and handleMountMessage are the same call. dispatchScanMessage and
     * handleScanMessage both go to preProcessScanMessage.
     */
    public static boolean dispatchMountMessage(BackupToOutsideDeviceActivity activity, Message message) {
        return activity.preProcessMountMessage(message);
    }

    public static boolean dispatchScanMessage(BackupToOutsideDeviceActivity activity, Message message) {
        return activity.preProcessScanMessage(message);
    }

    public static void checkServiceRunning(BackupToOutsideDeviceActivity activity) {
        activity.checkServiceAndGetFiles();
    }

    public static HwDialogInterface getDialog(BackupToOutsideDeviceActivity activity) {
        return activity.deleteDialog;
    }

    public static BackupFileInfo getSelectedFile(BackupToOutsideDeviceActivity activity) {
        return activity.deletingFileInfo;
    }

    public static boolean isMediaDeleteEnabled(BackupToOutsideDeviceActivity activity) {
        return activity.needDeleteMedia;
    }

    public static void setMediaDeleteEnabled(BackupToOutsideDeviceActivity activity, boolean isEnabled) {
        activity.needDeleteMedia = isEnabled;
    }

    public static void setLoadingFiles(BackupToOutsideDeviceActivity activity, boolean isLoading) {
        activity.isGettingRecords = isLoading;
    }

    public static int getTaskId(BackupToOutsideDeviceActivity activity) {
        return activity.clientId;
    }

    public static int getCurrentTaskId(BackupToOutsideDeviceActivity activity) {
        return activity.clientId;
    }

    public static IRemoteService getServiceBinder(BackupToOutsideDeviceActivity activity) {
        return activity.remoteService;
    }

    public static IRemoteService getRemoteBinder(BackupToOutsideDeviceActivity activity) {
        return activity.remoteService;
    }

    public static boolean isEncryptEnabled(BackupToOutsideDeviceActivity activity) {
        return activity.isEncryptEnabled();
    }

    public static void applyRecordValues(BackupToOutsideDeviceActivity activity, ContentValues[] valuesArray) {
        activity.parseDbRecords(valuesArray);
    }

    public static List getNewRecords(BackupToOutsideDeviceActivity activity) {
        return activity.dbNewRecords;
    }

    public static List getOldRecords(BackupToOutsideDeviceActivity activity) {
        return activity.dbOldRecords;
    }

    public static void loadRecordsFromDb(BackupToOutsideDeviceActivity activity) {
        activity.getBackupFileInDb();
    }

    /**
     * Replaces connectionListener with the given listener. clearListener also replaces it, with a
     * new BackupToOutsideDeviceBindCallback.
     */
    public static void setServiceCallback(BackupToOutsideDeviceActivity activity, TriggerListener listener) {
        activity.connectionListener = listener;
    }

    public void startTempBackupThread() {
        tempBackupFiles();
    }

    /**
     * Writes isDeleteCanceled, the flag that FileOperationCallback.handleMessageFlagged checks
     * first. While it is true, delete results are dropped.
     */
    public static void setCallbackIgnored(BackupToOutsideDeviceActivity activity, boolean isIgnored) {
        activity.isDeleteCanceled = isIgnored;
    }

    public static List getPendingDeleteList(BackupToOutsideDeviceActivity activity) {
        return activity.deletingFiles;
    }

    public void deleteBackupFile(BackupFileInfo info) {
        deleteBackupFiles(info);
    }

    public void deleteMediaFile(String path) {
        deleteMediaFilesByPath(path);
    }

    public static boolean getDeleteAllFlag(BackupToOutsideDeviceActivity activity) {
        return activity.isDragMultiDelete;
    }

    public static void showMoreFileList(BackupToOutsideDeviceActivity activity) {
        activity.showMoreFileList();
    }

    /**
     * setActionBar and setTitleBar store the bar and return the same object they were given.
     */
    public static ActionBar setActionBar(BackupToOutsideDeviceActivity activity, ActionBar actionBar) {
        activity.actionBar = actionBar;
        return actionBar;
    }

    public static ActionBar getActionBar2(BackupToOutsideDeviceActivity activity) {
        return activity.actionBar;
    }

    public static ActionBar getActionBarField(BackupToOutsideDeviceActivity activity) {
        return activity.actionBar;
    }

    /**
     * Only phones look up leftView, middleView and rightView (initPhoneViews,
     * updateAutoBackupViews), so tablets must skip them.
     */
    public final void hideAutoBackupLines() {
        if (!UiUtil.isPad(this)) {
            leftView.setVisibility(View.GONE);
            middleView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes showMoreFileList and showMoreRecordsTitle. The fragment is hidden, not removed, and
     * the main scroll view, header and page title come back. With isDeleting false, back and home
     * act on the main page again, and invalidateOptionsMenu makes onPrepareOptionsMenu show the
     * first menu item again. If moreFileFragment or scrollView is null it only logs.
     */
    public void hideMoreFileList() {
        if (moreFileFragment != null && scrollView != null) {
            getFragmentManager().beginTransaction().hide(moreFileFragment).commit();
            ViewUtils.setVisibility(scrollView, View.VISIBLE);
            ViewUtils.setVisibility(headerView, View.VISIBLE);
            this.actionBar = getActionBar();
            String title = getString(StringIds2.backup_to_outside_device);
            if (title != null) {
                ActionBar actionBar = this.actionBar;
                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
            isDeleting = false;
            invalidateOptionsMenu();
            return;
        }
        BackupLog.e("BackupToOutsideDeviceActivity", "moreFileListFragment or scrollView is null");
    }

    /**
     * Opens config_info lazily when configStore is still null, so it works before initConfig has
     * run. A key that was never written reads as false.
     */
    public final boolean isEncryptEnabled() {
        if (configStore == null) {
            configStore = new BackupPrefs(this, "config_info");
        }
        return configStore.getBoolean("encrypt_enable", false);
    }

    /**
     * Does nothing until rebuildAdapters has made swipeAdapter. Open swipe rows close first. A new
     * fragment is built and added into layout_backup_outsite on every call, and the main scroll
     * view and header are hidden behind it.
     */
    public final void showMoreFileList() {
        SwipeListAdapter swipeAdapter = this.swipeAdapter;
        if (swipeAdapter == null) {
            BackupLog.e("BackupToOutsideDeviceActivity", "fileListAdapter is null");
            return;
        }
        closeOpenItems(swipeAdapter);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        moreFileFragment = buildMoreFileListFragment();
        transaction.add(IdRes.layout_backup_outsite, moreFileFragment).commit();
        ViewUtils.setVisibility(scrollView, View.GONE);
        ViewUtils.setVisibility(headerView, View.GONE);
    }

    /**
     * Sends the current share folder name from summaryText to AddShareFolderActivity under a
     * modify title, then finishes this page.
     */
    public final void gotoModifyShareFolder() {
        Intent intent = new Intent(this, AddShareFolderActivity.class);
        intent.putExtra("key_title_name", StringIds2.modify_outersharedfolder);
        intent.putExtra("key_share_folder_name", summaryText.getText());
        startActivity(intent);
        finish();
    }

    /**
     * Copies newPathFiles and oldPathFiles into both the display lists and the all lists, then
     * pushes them into the adapters. On phones swipeAdapter is limited with limitDataNewAndOld(2),
     * and onGetFileInfoDone shows the more-records row only when allFileListAdapter counts more
     * than 2 rows, the same limit. Both source lists must be non-null, otherwise it only logs.
     */
    public final void refreshAdapters() {
        if (newPathFiles != null && oldPathFiles != null) {
            displayNewFiles.clear();
            displayOldFiles.clear();
            allNewFiles.clear();
            allOldFiles.clear();
            if (newPathFiles.size() > 0) {
                // subList(0, size) spans the whole list, so each target gets every element. The
                // lists share the same BackupFileInfo objects.
                allNewFiles.addAll(newPathFiles.subList(0, newPathFiles.size()));
                displayNewFiles.addAll(newPathFiles.subList(0, newPathFiles.size()));
            }
            if (oldPathFiles.size() > 0) {
                allOldFiles.addAll(oldPathFiles.subList(0, oldPathFiles.size()));
                displayOldFiles.addAll(oldPathFiles.subList(0, oldPathFiles.size()));
            }
            if (UiUtil.isPad(this)) {
                padFileListAdapter.setLocalItems(displayNewFiles);
                padFileListAdapter.setCloudItems(displayOldFiles);
                padFileListAdapter.mergeAndSort();
                padFileListAdapter.notifyDataSetChanged();
            } else {
                swipeAdapter.setDataNew(displayNewFiles);
                swipeAdapter.setDataOld(displayOldFiles);
                swipeAdapter.setDataNewAndOld();
                swipeAdapter.setStorageType(storageType);
                swipeAdapter.limitDataNewAndOld(2);
                swipeAdapter.notifyDataSetChanged();
                // A new allFileListAdapter is built on every call, with null as the third argument
                // where rebuildAdapters passes itemActionListener.
                allFileListAdapter = new SwipeListAdapter(this, this, null);
                allFileListAdapter.setDataNew(allNewFiles);
                allFileListAdapter.setDataOld(allOldFiles);
                allFileListAdapter.setDataNewAndOld();
                allFileListAdapter.setStorageType(storageType);
                allFileListAdapter.notifyDataSetChanged();
            }
            return;
        }
        BackupLog.e("BackupToOutsideDeviceActivity", "file is null");
    }

    /**
     * encryptSwitch is bound to the switch_auto_backup view and is the auto backup switch used
     * throughout the page. The more_recodedata footer is inflated here and added only on phones,
     * as a non-selectable row (third argument false).
     */
    public final void initPhoneViews() {
        setContentView(LayoutRes.backup_to_outside_device);
        listView = (ListView) ViewUtils.findActivityView(this, IdRes.list_backup2out_records);
        View view = View.inflate(this, LayoutRes.more_recodedata, null);
        moreRecordsLayout = (LinearLayout) ViewUtils.findView(view, IdRes.linelayout_more_records);
        if (!UiUtil.isPad(this)) {
            leftView = ViewUtils.findActivityView(this, IdRes.line_slect_backup_module);
        }
        backupNowButton = (HwButton) ViewUtils.findActivityView(this, IdRes.text_backup_now);
        encryptSwitch = (HwSwitch) ViewUtils.findActivityView(this, IdRes.switch_auto_backup);
        if (listView.getFooterViewsCount() > 0) {
            listView.removeAllViewsInLayout();
            listView.removeFooterView(view);
        }
        if (!UiUtil.isPad(this)) {
            listView.addFooterView(view, null, false);
        }
        // Turns off the list's overscroll effect.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Tablets find the same list id as a HwRecyclerView. The switch and the more-records footer
     * are not looked up here, so encryptSwitch and moreRecordsLayout get no value from this
     * method.
     */
    public final void initPadViews() {
        setContentView(LayoutRes.backup_to_outside_device);
        recordRecyclerView = (HwRecyclerView) ViewUtils.findActivityView(this, IdRes.list_backup2out_records);
        backupNowButton = (HwButton) ViewUtils.findActivityView(this, IdRes.text_backup_now);
        FixedLayoutManager layoutManager = new FixedLayoutManager(this);
        recordRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Decides between waiting and scanning. With no bound service it returns at once. If the
     * service process is not running it logs and stops. If the service reports that its control
     * thread is aborting, a wait thread is started. Otherwise startFileScan runs.
     */
    public final void checkServiceAndGetFiles() {
        boolean isAborting = false;
        try {
            if (remoteService == null) {
                return;
            }
            isAborting = remoteService.isControlThreadAborting();
        } catch (RemoteException e) {}
        if (!AppUtil.isServiceRunning(getApplicationContext(), "com.huawei.KoBackup.service.logic.BackupLogicService")) {
            BackupLog.e("BackupToOutsideDeviceActivity", "Error, service is not running.");
            return;
        }
        if (isAborting) {
            // If a wait thread is still alive, a second one is not started, so at most one thread
            // waits on the abort at a time.
            if (!waitAbortThread.isAlive()) {
                BackupLog.i("BackupToOutsideDeviceActivity", "waitAbortThread start.");
                waitAbortThread = new Thread(waitAbortRunnable, "WaitServiceStopThread");
                waitAbortThread.start();
            } else {
                BackupLog.i("BackupToOutsideDeviceActivity", "waitAbortThread is Alive already.");
            }
        } else {
            startFileScan();
        }
    }

    /**
     * Reached on scan message 528. It marks the share folder enabled, sets the switch on by code,
     * then starts the auto backup selection flow through the app lock check.
     */
    public final void onMountSuccess() {
        ShareFolderUtil.setEnabled(true);
        setAutoBackupChecked(true);
        checkAppLockAndSelect(true);
    }

    /**
     * Reads the free and total size of the current storage type and redraws the size text and bar.
     */
    public void updateStorageInfo() {
        updateStorageProgress(StorageVolumeUtil.getAvailableSize(this, storageType),
                StorageVolumeUtil.getStorageTotalSize(this, storageType));
    }

    /**
     * The rows, the switch and the more-records footer are registered only on phones.
     * moreRecordsLayout is set only by initPhoneViews, so that last call must stay inside the
     * phone branch.
     */
    public void setClickListeners() {
        UiUtil.setAdaptiveWidth(this, backupNowButton);
        backupNowButton.setOnClickListener(this);
        if (!UiUtil.isPad(this)) {
            View selectDataView = ViewUtils.findActivityView(this, IdRes.layout_select_data_list);
            if (selectDataView != null) {
                selectDataView.setOnClickListener(this);
            }
            View autoBackupTimeView = ViewUtils.findActivityView(this, IdRes.layout_autoback_time_list);
            if (autoBackupTimeView != null) {
                autoBackupTimeView.setOnClickListener(this);
            }
            Switch autoSwitch = encryptSwitch;
            if (autoSwitch != null) {
                // The touch listener clears isSwitchChangedByCode before the checked change it
                // causes arrives, so a flip by the user reaches onCheckedChanged.
                autoSwitch.setOnTouchListener(this);
                encryptSwitch.setOnCheckedChangeListener(this);
            }
            moreRecordsLayout.setOnClickListener(new MoreClickListener(this));
        }
    }

    /**
     * Posted to headerLayout rather than run at once, so the layout task runs later on the UI
     * thread's queue. It needs summaryText and lockImage, which updateStorageUsage and onResume
     * look up.
     */
    public final void postHeaderLayout() {
        if (summaryText != null && lockImage != null) {
            RelativeLayout headerLayout = this.headerLayout;
            if (headerLayout != null) {
                headerLayout.post(new BackupToOutsideDeviceLayoutTask(this));
            }
        }
    }

    /**
     * Shows the record area with its spinner and hides the empty placeholder while a load runs.
     */
    public final void showLoadingRecords() {
        LinearLayout recordLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.layout_backuprecord);
        ViewUtils.setVisibility(emptyLayout, View.GONE);
        ViewUtils.setVisibility(recordLayout, View.VISIBLE);
        ViewUtils.setVisibility(progressBar, View.VISIBLE);
    }

    /**
     * Builds a new FileRespondHandler on each call and also stores it in responseHandler.
     */
    @Override
    public RemoteObserver getResponseHandler() {
        responseHandler = new FileRespondHandler();
        return responseHandler;
    }

    public final void showMoreRecordsTitle() {
        // Runs once per pending request, and isRestoring is cleared here.
        if (isRestoring && !isDeleting) {
            // Setting isDeleting to true below marks the more-records view as open. Back and home
            // then return to the main list (onBackPressed, onOptionsItemSelected), and
            // onPrepareOptionsMenu hides the first menu item.
            showMoreFileList();
            this.actionBar = getActionBar();
            String title = getString(StringIds2.more_record_long);
            if (title != null) {
                ActionBar actionBar = this.actionBar;
                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
            isDeleting = true;
            isRestoring = false;
            invalidateOptionsMenu();
        }
    }

    /**
     * Runs when data selection returns with is_complete_btn_back. It stores this device
     * (storageType and isEncrypted) as the auto backup target with a fixed negative
     * last_backup_time, turns the receiver on, shows the rows, reports, sets the switch by code
     * and starts PollingAutoBackupService. Because cur_backupstoragetype now equals storageType, a
     * later updateAutoBackupViews keeps the switch on. selectDataView is used without a null
     * check, so the layout must contain it.
     */
    public void enableAutoBackup() {
        configStore.putInt("cur_backupstoragetype", storageType);
        configStore.putBoolean("cur_storytype_isbackupmate", isEncrypted);
        configStore.putLong("last_backup_time", -604800000L);
        AutoBackupStaticReciver.setReceiverEnabled(getApplication(), true);
        View selectDataView = ViewUtils.findActivityView(this, IdRes.layout_select_data_list);
        View backupDataLineView = ViewUtils.findActivityView(this, IdRes.line_backup_data_list);
        View autoBackupTimeView = ViewUtils.findActivityView(this, IdRes.layout_autoback_time_list);
        // The time row and its line appear only for storage type 4 with isEncrypted. For other
        // types they are left as they are.
        if (storageType == 4 && isEncrypted) {
            autoBackupTimeView.setVisibility(View.VISIBLE);
            backupDataLineView.setVisibility(View.VISIBLE);
        }
        selectDataView.setVisibility(View.VISIBLE);
        if (!UiUtil.isPad(this)) {
            leftView.setVisibility(View.VISIBLE);
        }
        BiReportUtils.reportAutoBackupStatus(true, storageType);
        setAutoBackupChecked(true);
        BackupSettingsWriter.saveBackupType(this, storageType);
        Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), PollingAutoBackupService.class.getName());
        getApplicationContext().startService(intent);
    }

    /**
     * Replaces the connection listener with a new BackupToOutsideDeviceBindCallback on this
     * activity.
     */
    @Override
    public void clearListener() {
        connectionListener = new BackupToOutsideDeviceBindCallback(this);
    }

    @Override
    public BackupPrefs getConfigStore() {
        return super.getConfigStore();
    }

    /**
     * Asks the service to abort this client's work before the page closes. A RemoteException is
     * only logged and the page still finishes. onBackPressed and several page changes go through
     * here.
     */
    @Override
    public void finish() {
        try {
            if (remoteService != null) {
                remoteService.abortDoing(clientId);
            }
        } catch (RemoteException e) {
            BackupLog.e("BackupToOutsideDeviceActivity", "finish service abort RemoteException");
        }
        super.finish();
    }

    /**
     * Stores the new fragment in moreFileFragment and returns it. showMoreFileList assigns the
     * same value again.
     */
    public final MoreFileListFragment buildMoreFileListFragment() {
        BackupLog.i("BackupToOutsideDeviceActivity", "buildMoreFileListFragment");
        moreFileFragment = MoreFileListFragment.newInstance(storageType);
        moreFileFragment.setListener(this);
        return moreFileFragment;
    }

    /**
     * Syncs the switch and its rows with stored settings. Returns at once when there is no switch,
     * which is the case on tablets unless it is set elsewhere.
     */
    public final void updateAutoBackupViews() {
        if (encryptSwitch == null) {
            return;
        }
        View selectDataView = ViewUtils.findActivityView(this, IdRes.layout_select_data_list);
        if (!UiUtil.isPad(this)) {
            rightView = ViewUtils.findActivityView(this, IdRes.line_backup_data_list);
            middleView = ViewUtils.findActivityView(this, IdRes.layout_autoback_time_list);
        }
        // getInt is called here without a default. When the stored type equals this page's type,
        // the switch is set on by code and the select-data row follows the switch. Otherwise the
        // switch goes off and the rows hide. onAutoBackupToggled stores -1 when auto backup is
        // turned off. A page whose storageType is also -1, because the intent had no
        // outside_device_type, would match that value.
        if (this.storageType == configStore.getInt("cur_backupstoragetype")) {
            enableAutoBackupSwitch();
            if (!UiUtil.isPad(this)) {
                updateAutoBackupTimeViews(middleView, rightView);
            }
            // isChecked reads the state just set by enableAutoBackupSwitch, so in this branch the
            // select-data row becomes visible.
            if (encryptSwitch.isChecked()) {
                ViewUtils.setVisibility(selectDataView, View.VISIBLE);
                if (!UiUtil.isPad(this)) {
                    ViewUtils.setVisibility(leftView, View.VISIBLE);
                }
            } else {
                ViewUtils.setVisibility(selectDataView, View.GONE);
                if (!UiUtil.isPad(this)) {
                    ViewUtils.setVisibility(leftView, View.GONE);
                }
            }
        } else {
            setAutoBackupChecked(false);
            selectDataView.setVisibility(View.GONE);
            hideAutoBackupLines();
        }
        View autoBackupLayout = ViewUtils.findActivityView(this, IdRes.layout_auto_backup);
        int storageType = this.storageType;
        // For types 3 and 4, the auto backup row needs a device id that ArrayUtils.isEmpty does
        // not report as empty. Type 4 also needs isEncrypted.
        if (storageType == 3 || storageType == 4) {
            BackupLog.i("BackupToOutsideDeviceActivity", "curDeviceId is null? ",
                    Boolean.valueOf(ArrayUtils.isEmpty(new String[]{savedPath})));
            if (!ArrayUtils.isEmpty(new String[]{savedPath}) && (this.storageType != 4 || isEncrypted)) {
                ViewUtils.setVisibility(autoBackupLayout, View.VISIBLE);
                if (encryptSwitch.isChecked()) {
                    ViewUtils.setVisibility(selectDataView, View.VISIBLE);
                } else {
                    ViewUtils.setVisibility(selectDataView, View.GONE);
                }
            } else {
                ViewUtils.setVisibility(autoBackupLayout, View.GONE);
                ViewUtils.setVisibility(selectDataView, View.GONE);
                if (UiUtil.isPad(this)) {
                    ViewUtils.setVisibility(ViewUtils.findActivityView(this, IdRes.mainbase_layout_other),
                        View.GONE);
                }
            }
        }
    }

    /**
     * Hands duplicateFiles to helper.deleteBackupFileList. sortNewPathFiles calls it even when no
     * duplicate was found. A RemoteException is only logged.
     */
    public final void deleteBackupInfo() {
        try {
            helper.deleteBackupFileList(duplicateFiles);
        } catch (RemoteException e) {
            BackupLog.e("BackupToOutsideDeviceActivity", "deleteBackupInfo RemoteException");
        }
    }

    /**
     * Starts the media-delete task on its own thread, and only when needDeleteMedia is set.
     */
    public void deleteMediaFiles() {
        if (needDeleteMedia) {
            new Thread(new BackupToOutsideDeviceDeleteMediaTask(this), "DeleteMediaFilesThread").start();
        }
    }

    public void onAutoBackupSwitchChanged() {
        onAutoBackupToggled(storageType);
    }

    /**
     * Backup now goes through the same app lock check and data selection as auto backup, with
     * isAutoBackupSelect false.
     */
    public final void startBackup() {
        checkAppLockAndSelect(false);
    }

    /**
     * In the foreground, phones open OuterMediumSelectionActivity and finish, while tablets only
     * finish. In the background the move is put off: needGotoSelection makes onRestart do it.
     */
    public void routeToOuterMediumSelection() {
        if (AppUtil.isAppOnForeground(getApplicationContext())) {
            if (UiUtil.isPad(this)) {
                needGotoSelection = false;
                finish();
            } else {
                BackupLog.i("BackupToOutsideDeviceActivity", "Backup apk is running on Foreground, goto OMSActivity right now.");
                needGotoSelection = false;
                startActivity(new Intent(getApplicationContext(), OuterMediumSelectionActivity.class));
                finish();
            }
        } else {
            BackupLog.i("BackupToOutsideDeviceActivity",
                    "Backup apk is running on Background, goto OMSActivity when onRestart.");
            needGotoSelection = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        BackupLog.i("BackupToOutsideDeviceActivity", "onActivityResult  ", Integer.valueOf(requestCode), "**",
                Integer.valueOf(resultCode));
        // Request 110 is the app lock check started by startAppLockAuth. locked_apps is always
        // removed. It is rewritten as "a;b;" (with a trailing semicolon) only when the result is
        // not RESULT_OK. The flow goes on to data selection either way.
        if (requestCode == 110) {
            configStore.remove("locked_apps");
            if (resultCode != RESULT_OK && lockedApps != null) {
                StringBuffer buffer = new StringBuffer();
                for (String app : lockedApps) {
                    buffer.append(app);
                    buffer.append(";");
                }
                configStore.putString("locked_apps", buffer.toString());
            }
            gotoSelectData();
        } else if (resultCode == 35) {
            if (intent == null) {
                return;
            }
            if (intent.getBooleanExtra("is_complete_btn_back", false)) {
                enableAutoBackup();
            }
            isGettingRecords = false;
        } else if (resultCode == 0) {
            isGettingRecords = false;
        } else {
            BackupLog.i("BackupToOutsideDeviceActivity", "onActivityResult not process this resultCode");
        }
    }

    /**
     * isDeleting means the more-records view is open. Back then closes its open rows, returns to
     * the main list and reloads. Otherwise the page finishes, which also aborts service work,
     * before the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (isDeleting) {
            closeOpenItems(allFileListAdapter);
            hideMoreFileList();
            startFileScan();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Only user changes to switch_auto_backup get through. Changes made by code are dropped by
     * isSwitchChangedByCode. A change that UiUtil.isRapidClick flags as too quick is undone by
     * setting the opposite state back, instead of toggling auto backup.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == null) {
            BackupLog.i("BackupToOutsideDeviceActivity", "buttonView is null");
            return;
        }
        int id = buttonView.getId();
        if (!isSwitchChangedByCode) {
            int switchId = IdRes.switch_auto_backup;
            if (id == switchId) {
                if (UiUtil.isRapidClick(switchId)) {
                    BackupLog.i("BackupToOutsideDeviceActivity", "Do not click me too quick. with now isChecked = ",
                            Boolean.valueOf(isChecked));
                    encryptSwitch.setChecked(!isChecked);
                    return;
                }
                onAutoBackupSwitchChanged();
            }
        }
    }

    /**
     * super.onClick runs first for every non-null view. The id checks are separate ifs. Backup now
     * is debounced and reported. The select-data row is ignored until isFirstLoad is true. The
     * last branch matches the platform's icon1 id and finishes the page only while isDeleting.
     */
    @Override
    public void onClick(View view) {
        BackupLog.i("BackupToOutsideDeviceActivity", "onClick");
        if (view == null) {
            BackupLog.i("BackupToOutsideDeviceActivity", "view is null");
            return;
        }
        super.onClick(view);
        int id = view.getId();
        if (id == IdRes.text_backup_now) {
            BackupLog.i("BackupToOutsideDeviceActivity", "text_backup_now onClick");
            if (UiUtil.isRapidClick(IdRes.text_backup_now)) {
                return;
            }
            BiReportUtils.reportExternalBackupClick(327, storageType);
            startBackup();
        }
        if (id == IdRes.layout_select_data_list) {
            if (!isFirstLoad) {
                return;
            }
            checkAppLockAndSelect(true);
        }
        if (id == IdRes.text_back_to_other_device) {
            gotoModifyShareFolder();
        }
        if (id == Resources.getSystem().getIdentifier("icon1", "id", "android") && isDeleting) {
            closeOpenItems(allFileListAdapter);
            finish();
        }
    }

    /**
     * Sets the backup-now button's width again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtil.setAdaptiveWidth(this, backupNowButton);
    }

    /**
     * storageType is read before the layout is chosen. It is -1 when there is no intent or no
     * outside_device_type extra. Views are set up here, before super.onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        storageType = getIntent() != null ? getIntent().getIntExtra("outside_device_type", -1) : -1;
        if (UiUtil.isPad(this)) {
            initPadViews();
        } else {
            initPhoneViews();
        }
        super.onCreate(savedInstanceState);
        // An IllegalStateException from reading the storage flag is logged and creation goes on.
        try {
            UiUtil.getStorageFlag(this);
        } catch (IllegalStateException e) {
            BackupLog.e("BackupToOutsideDeviceActivity", "onCreate, get sp error");
        }
    }

    /**
     * The menu is inflated only on API 23 and above. onPrepareOptionsMenu indexes its items under
     * the same check.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (Build.VERSION.SDK_INT >= 23) {
            getMenuInflater().inflate(MenuIds.encrypt_new_menu, menu);
        }
        return true;
    }

    /**
     * Closes any delete dialog still showing and releases this page's binding id in the service. A
     * failed release is only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HwDialogInterface deleteDialog = this.deleteDialog;
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        IRemoteService service = remoteService;
        if (service != null) {
            try {
                service.releaseCurrentBindingAppID();
            } catch (RemoteException e) {
                BackupLog.e("BackupToOutsideDeviceActivity", "releaseService: release fail.");
            }
        }
    }

    /**
     * Rapid taps on the same view id are dropped. Taps are also ignored when there is no adapter
     * or the position is beyond its rows.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BackupLog.i("BackupToOutsideDeviceActivity", "onItemClick");
        if (view != null && UiUtil.isRapidClick(view.getId())) {
            BackupLog.e("BackupToOutsideDeviceActivity", "onItemClick UiUtil.isRapidClick() = true position = ",
                    Integer.valueOf(position));
            return;
        }
        SwipeListAdapter swipeAdapter = this.swipeAdapter;
        if (swipeAdapter == null) {
            BackupLog.e("BackupToOutsideDeviceActivity", "fileListAdapter is null");
            return;
        }
        if (remoteService != null && position < swipeAdapter.getCount()) {
            // A first open-item entry other than -1 means a row is swiped open, and the tap only
            // closes all rows. getOpenItems must hold at least one entry.
            if (this.swipeAdapter.getOpenItems().get(0).intValue() != -1) {
                this.swipeAdapter.closeAllItems();
                return;
            }
            onRecordSelected(position);
            isGettingRecords = false;
            int storageType = this.storageType;
            BiReportUtils.reportSelectBackupRecord(335, storageType, storageType);
            // onRecordSelected has just set selectedInfo for this position. If that item was null,
            // selectedInfo keeps its earlier value and is passed on anyway.
            handleFileSelected(selectedInfo);
            return;
        }
        BackupLog.e("BackupToOutsideDeviceActivity", "remoteService == null or position >= listAdapter.getCount()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While in select mode, the first back press only leaves select mode.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSelectMode) {
            moreFileFragment.exitMultiMode();
            isSelectMode = false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Home first leaves select mode, then the more-records view. encrypt_set opens the reset
     * dialog when encryption is on and the encryption page otherwise. A null item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            BackupLog.e("BackupToOutsideDeviceActivity", "item is null");
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == android.R.id.home && isSelectMode) {
            moreFileFragment.exitMultiMode();
            isSelectMode = false;
            return true;
        }
        if (itemId == android.R.id.home && isDeleting) {
            hideMoreFileList();
            startFileScan();
            return true;
        }
        if (itemId == IdRes.encrypt_set) {
            if (isEncryptEnabled()) {
                showPasswordResetDialog();
            } else {
                startActivity(new Intent(this, BackupEncryptActivity.class));
            }
            return true;
        }
        // Unmounts the current share device and, when a saved device exists, deletes its stored
        // user info by server key. The page then moves to AddShareFolderActivity and finishes,
        // whether or not the unmount ran.
        if (itemId == IdRes.nas_unmount) {
            if (ShareFolderUtil.getCmdTask() != null && ShareFolderUtil.getCurrentDevice() != null) {
                ArrayList list = new ArrayList<>();
                list.add(ShareFolderUtil.getCurrentDevice());
                ShareFolderUtil.getCmdTask().doUnMount(
                        ShareFolderUtil.newUnmountCallback(ShareFolderUtil.getCurrentDevice()), list);
                SambaDevice device = ShareFolderUtil.loadSavedDevice();
                if (device != null) {
                    ShareFolderUtil.getCmdTask().delUsrInfo(ShareFolderUtil.newUnmountCallback(device),
                            device.getServerKey());
                    BackupLog.i("BackupToOutsideDeviceActivity", "doUnMount, delUsrInfo");
                }
            } else {
                BackupLog.i("BackupToOutsideDeviceActivity",
                        "ShareFolderUtil.getCmdTask() is null or ShareFolderUtil.getCurrentDevice() is null");
            }
            Intent intent = new Intent();
            intent.setClass(this, AddShareFolderActivity.class);
            startActivity(intent);
            finish();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu == null) {
            BackupLog.i("BackupToOutsideDeviceActivity", "menu is null");
            return true;
        }
        // Item 0 is the encryption entry: hidden and disabled while isDeleting, with the
        // password_reset title when encryption is on and backup_encrypt otherwise. Item 1 is
        // always hidden and disabled on these API levels.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean visible = !isDeleting;
            menu.getItem(0).setVisible(visible);
            menu.getItem(0).setEnabled(visible);
            if (isEncryptEnabled()) {
                menu.getItem(0).setTitle(StringIds2.password_reset);
            } else {
                menu.getItem(0).setTitle(StringIds2.backup_encrypt);
            }
            menu.getItem(1).setVisible(false);
            menu.getItem(1).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Completes a move to the medium selection page that routeToOuterMediumSelection put off while
     * the app was in the background. The flag is cleared first so the move happens once.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (needGotoSelection) {
            needGotoSelection = false;
            startActivity(new Intent(getApplicationContext(), OuterMediumSelectionActivity.class));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int storageType = this.storageType;
        // Storage type 8 skips the size refresh. For every other type the size text and bar are
        // redrawn on each resume.
        if (storageType != 8) {
            updateStorageProgress(StorageVolumeUtil.getAvailableSize(this, storageType),
                    StorageVolumeUtil.getStorageTotalSize(this, this.storageType));
        }
        // Returning to the page always drops any select mode left open in the fragment.
        if (isSelectMode) {
            moreFileFragment.exitMultiMode();
            isSelectMode = false;
        }
        // Message 1102 is queued to refreshHandler 500 ms after every resume.
        refreshHandler.sendEmptyMessageDelayed(1102, 500L);
        // The open_* keys are rewritten on every resume with this page's type. They are separate
        // from the cur_* keys that enableAutoBackup and onAutoBackupToggled keep for auto backup.
        configStore.putInt("open_backup_storage_type", this.storageType);
        configStore.putBoolean("open_storytype_isbackupmate", isEncrypted);
        lockImage = (ImageView) ViewUtils.findActivityView(this, IdRes.lock_img);
        if (configStore.getBoolean("encrypt_enable")) {
            lockImage.setVisibility(View.VISIBLE);
        } else {
            lockImage.setVisibility(View.GONE);
        }
        // Runs last, so the switch state reflects configStore as it stands after resume.
        updateAutoBackupViews();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Open rows close as soon as the user drags.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            closeOpenItems(swipeAdapter);
            BackupLog.i("BackupToOutsideDeviceActivity", "SCROLL_STATE_TOUCH_SCROLL");
        }
    }

    /**
     * Touching the switch marks the next checked change as the user's. Returning false lets the
     * switch still handle the touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        if (view.getId() == IdRes.switch_auto_backup) {
            isSwitchChangedByCode = false;
        }
        return false;
    }

    public void enableAutoBackupSwitch() {
        setAutoBackupChecked(true);
    }

    /**
     * Returns allFileListAdapter, the adapter with every record, not swipeAdapter.
     */
    public SwipeListAdapter getSwipeAdapter() {
        return allFileListAdapter;
    }

    /**
     * Reads the record database on a LoadRecordThread named getRecordInDbThread.
     */
    public final void getBackupFileInDb() {
        BackupLog.i("BackupToOutsideDeviceActivity", "getBackupFileInDb");
        new LoadRecordThread(this, "getRecordInDbThread").start();
    }

    /**
     * Starts one record load. Nothing happens unless isCancelled is true. A load already running
     * or isFirstLoad being false is logged and refused. isGettingRecords is set before any thread
     * starts, so a second call in between is refused.
     */
    public void startFileScan() {
        if (isCancelled) {
            if (!isGettingRecords && isFirstLoad) {
                isGettingRecords = true;
                // Only phones read the database first. On tablets dbNewRecords can stay null, and
                // refreshRecordLists then skips its comparison with the database.
                if (!UiUtil.isPad(this)) {
                    getBackupFileInDb();
                }
                showLoadingRecords();
                // While the more-records view is open, its fragment shows its own loading layout
                // too.
                if (isDeleting) {
                    MoreFileListFragment fragment = moreFileFragment;
                    if (fragment != null) {
                        fragment.showLoadingLayout();
                    }
                }
                BackupLog.i("BackupToOutsideDeviceActivity", "getBackupFiles start");
                // The service scan runs on its own thread, and its result comes back through
                // FileOperationCallback into refreshRecordLists with isFromDb false.
                new Thread(new BackupToOutsideDeviceReloadTask(this), "GetAllBackupFileListThread").start();
            } else {
                BackupLog.i("BackupToOutsideDeviceActivity",
                        "is getting record or has no device, please wait and do not repeat");
            }
        }
    }

    public final DialogInterface.OnClickListener getDeleteListener() {
        return new BackupToOutsideDeviceDeleteListener(this);
    }

    public final DialogInterface.OnClickListener getCancelListener() {
        return new BackupToOutsideDeviceCancelListener(this);
    }

    public final DialogInterface.OnClickListener getDeleteAllListener() {
        return new BackupToOutsideDeviceDeleteAllListener(this);
    }

    /**
     * Builds one ContentValues per row of allFileListAdapter.mFilesNewAndOld, in list order, for
     * writeBackupRecords. The base columns come from toContentValues. The columns added here use
     * the same keys parseDbRecords reads back.
     */
    public final ContentValues[] buildRecordValues() {
        List<BackupFileInfo> filesNewAndOld = allFileListAdapter.mFilesNewAndOld;
        int size = filesNewAndOld.size();
        ContentValues[] valuesArray = new ContentValues[size];
        for (int index = 0; index < size; index++) {
            BackupFileInfo info = filesNewAndOld.get(index);
            long backupTime = info.getBackupTime();
            // createTime is the display text stored with the record. 2581 is the format flag value
            // passed to DateUtils.
            String createTime = DateUtils.formatDateTime(context, backupTime, 2581);
            BackupLog.i("BackupToOutsideDeviceActivity", "createTime :", createTime);
            ContentValues values = toContentValues(info, backupTime, createTime);
            String promptMsg = "";
            String bopdReason;
            String bopdRunningMode;
            String bopdInfo;
            String devicesUuid;
            // Records that are not BOPD backups store empty strings in the four BOPD columns,
            // never nulls.
            if (info.isBopdBackup()) {
                bopdReason = info.getBopdReason();
                bopdRunningMode = info.getBopdRunningMode();
                bopdInfo = info.getBopdInfo();
                devicesUuid = info.getBopdUuid();
            } else {
                bopdReason = "";
                bopdRunningMode = "";
                bopdInfo = "";
                devicesUuid = "";
            }
            values.put("bopd_reason", bopdReason);
            values.put("bopd_running_mode", bopdRunningMode);
            values.put("bopd_info", bopdInfo);
            values.put("backup_devices_uuid", devicesUuid);
            if (info.getPasswordPrompt() != null) {
                promptMsg = info.getPasswordPrompt();
            }
            values.put("key_password_promptmsg", promptMsg);
            // key_pwkeysalt and key_perbackupkey stay null when the record has no value, while
            // key_password_promptmsg falls back to an empty string.
            String keySalt = info.getSalt();
            String perBackupKey = null;
            values.put("key_pwkeysalt", keySalt != null ? info.getSalt() : null);
            if (info.getPerBackupKey() != null) {
                perBackupKey = info.getPerBackupKey();
            }
            values.put("key_perbackupkey", perBackupKey);
            values.put("sn_hash", info.getSnHash());
            valuesArray[index] = values;
        }
        return valuesArray;
    }

    /**
     * The record database sits at a fixed backup_record.db path under the storage root of
     * storageType. No file check is made here.
     */
    public final String buildRecordDbPath() {
        return StorageVolumeUtil.getStoragePath(context, storageType) + "/Huawei/Backup/backup_record.db";
    }

    /**
     * Starts the storage wait task on a thread named TempBackupFilesThread.
     */
    public void tempBackupFiles() {
        new Thread(new BackupToOutsideDeviceStorageWaitTask(this), "TempBackupFilesThread").start();
    }

    /**
     * Opens data selection with request code 35, the storage type and whether the flow came from
     * auto backup. The answer arrives in onActivityResult.
     */
    public final void gotoSelectData() {
        Intent intent = new Intent(getApplicationContext(), GridSelectDataActivity.class);
        intent.putExtra("key_action", 113);
        intent.putExtra("key_storage", storageType);
        intent.putExtra("key_autobackup", isAutoBackupSelect);
        startActivityForResult(intent, 35);
    }

    public static boolean handleMountMessage(BackupToOutsideDeviceActivity activity, Message message) {
        return activity.preProcessMountMessage(message);
    }

    public static boolean setDeleteRecordDone(BackupToOutsideDeviceActivity activity, boolean isDone) {
        activity.isDeleteRecordDone = isDone;
        return isDone;
    }

    public static boolean setGettingRecords(BackupToOutsideDeviceActivity activity, boolean isGetting) {
        activity.isGettingRecords = isGetting;
        return isGetting;
    }

    public static boolean setNeedDeleteMedia(BackupToOutsideDeviceActivity activity, boolean needDelete) {
        activity.needDeleteMedia = needDelete;
        return needDelete;
    }

    public static String setCurrentRecord(String record) {
        BackupToOutsideDeviceActivity.currentRecord = record;
        return record;
    }

    /**
     * Sets isSwitchChangedByCode before setChecked, so the resulting onCheckedChanged call is
     * ignored. Without a switch it does nothing.
     */
    public void setAutoBackupChecked(boolean checked) {
        HwSwitch encryptSwitch = this.encryptSwitch;
        if (encryptSwitch == null) {
            return;
        }
        isSwitchChangedByCode = true;
        encryptSwitch.setChecked(checked);
    }

    /**
     * Same as deleteMediaFiles but for one path. The thread starts only when needDeleteMedia is
     * set.
     */
    public void deleteMediaFilesByPath(String path) {
        if (needDeleteMedia) {
            new Thread(new BackupToOutsideDeviceDeleteLocationTask(this, path), "DeleteMediaFilesThread").start();
        }
    }

    /**
     * Opens the page's settings store (getConfigStore tries again where it could not), so that the
     * page and the device pages after it read and write one store.
     */
    public void initConfig() {
        configStore = getConfigStore();
    }

    /**
     * Lays out the page for its device once the storage type is known; each device page does it in
     * updateButtons.
     */
    public void initData3Base() {
        updateButtons();
    }

    /**
     * The time row of auto backup and its line follow the switch on the page that offers a backup
     * time (bindViews).
     */
    public void updateAutoBackupTimeViews(View timeLayout, View timeLine) {
        bindViews(timeLayout, timeLine);
    }

    /**
     * The share refused the user name or password: the page offers to log on again (refreshView).
     */
    public void showAccessError() {
        refreshView();
    }

    /**
     * A failed mount or scan leaves no records to show, so the record list and the placeholder
     * that stands for no records are hidden.
     */
    public void removeRecordsPlaceholder() {
        ViewUtils.setVisibility(ViewUtils.findActivityView(this, IdRes.layout_backuprecord), View.GONE);
        ViewUtils.setVisibility(emptyLayout, View.GONE);
    }

    /**
     * Ends the load that a failed mount or scan cut short: its spinner hides, the next load may
     * start, and the page's connecting dialog closes (closeConnectingDialog).
     */
    public void resetLoadingState() {
        ViewUtils.setVisibility(progressBar, View.INVISIBLE);
        isGettingRecords = false;
        closeConnectingDialog();
    }

    @Override
    public void onUiReady() {
        // Any stale locked_apps is cleared at start. initConfig runs before super.onUiReady.
        configStore = getConfigStore();
        // Both the local read here and initConfig go through getConfigStore.
        BackupPrefs backupPrefs = configStore;
        if (backupPrefs != null) {
            backupPrefs.remove("locked_apps");
        }
        initConfig();
        super.onUiReady();
        MaskConfig.getInstance().reset();
    }

    /**
     * Phones keep the action bar with the external storage title. Tablets hide it and use the
     * outside_title app bar instead. Three of its image buttons are hidden, and the first becomes
     * a more button whose popup holds one entry, titled by isEncryptEnabled.
     */
    @Override
    public void initViews() {
        this.actionBar = getActionBar();
        String title = getString(StringIds2.external_storage_title);
        ActionBar actionBar = this.actionBar;
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        if (UiUtil.isPad(this)) {
            ActionBar padActionBar = this.actionBar;
            if (padActionBar != null) {
                padActionBar.hide();
            }
            View appbar = findViewById(IdRes.outside_title);
            ViewUtils.findView(appbar, IdRes.hwappbarpattern_imagebutton2).setVisibility(View.GONE);
            ViewUtils.findView(appbar, IdRes.hwappbarpattern_imagebutton3).setVisibility(View.GONE);
            ViewUtils.findView(appbar, IdRes.hwappbarpattern_imagebutton4).setVisibility(View.GONE);
            ((HwTextView) ViewUtils.findView(appbar, IdRes.hwappbarpattern_title)).setText(StringIds2.external_storage_title);
            ImageButton moreBtn = (HwImageButton) ViewUtils.findView(appbar, IdRes.hwappbarpattern_imagebutton1);
            moreBtn.setImageResource(DrawableRes.ic_more_land);
            PopupMenu popupMenu = new PopupMenu(this, moreBtn);
            popupMenu.setGravity(Gravity.BOTTOM);
            Menu menu = popupMenu.getMenu();
            // The popup title is chosen once, when the views are built, so it does not follow a
            // later change to encryption.
            if (isEncryptEnabled()) {
                menu.add(0, 0, 0, getString(StringIds2.password_reset));
            } else {
                menu.add(0, 0, 0, getString(StringIds2.backup_encrypt));
            }
            popupMenu.setOnMenuItemClickListener(new BackupMenuClickListener(this));
            moreBtn.setOnClickListener(new PopupShowClickListener(this, popupMenu));
        }
    }

    /**
     * Also reached from preProcessMountMessage on message 273, so storageType is read from the
     * intent again before updateButtons.
     */
    @Override
    public void initData3() {
        Intent intent = getIntent();
        if (intent != null) {
            storageType = intent.getIntExtra("outside_device_type", -1);
        }
        initData3Base();
    }

    public static boolean setMediaDeleted(BackupToOutsideDeviceActivity activity, boolean isDeleted) {
        activity.isMediaDeleted = isDeleted;
        return isDeleted;
    }

    public static boolean handleScanMessage(BackupToOutsideDeviceActivity activity, Message message) {
        return activity.preProcessScanMessage(message);
    }

    public static boolean setClickEnabled(BackupToOutsideDeviceActivity activity, boolean isEnabled) {
        activity.isClickEnabled = isEnabled;
        return isEnabled;
    }

    /**
     * Bundle.getLong returns 0 for a missing key. With no total_size, updateStorageProgress draws
     * progress 0.
     */
    public final void updateStorageSize(Message message) {
        Bundle data = message.getData();
        if (data != null) {
            updateStorageProgress(data.getLong("available_size"), data.getLong("total_size"));
        }
    }

    /**
     * Deleting a single record removes its row from the database first, on DeleteRecordThread,
     * then asks the service to delete the files. deletedTimes is replaced rather than appended to,
     * so later scans filter only the latest single delete. A RemoteException is only logged.
     */
    public void deleteBackupFiles(BackupFileInfo info) {
        try {
            long backupTime = info.getBackupTime();
            deletedTimes = new ArrayList<>();
            deletedTimes.add(Long.valueOf(backupTime));
            deleteRecordsInDb(deletedTimes);
            helper.deleteBackupFileList(wrapInList(info));
        } catch (RemoteException e) {
            BackupLog.e("BackupToOutsideDeviceActivity", "deleteBackupFiles RemoteException");
        }
    }

    public static ActionBar setTitleBar(BackupToOutsideDeviceActivity activity, ActionBar actionBar) {
        activity.actionBar = actionBar;
        return actionBar;
    }

    /**
     * Returns true only for 528 (mount succeeded) and 529 (switch set off by code). 516, 276 and
     * 277 all end at the network message below. 517, 521 and 278 to 281 show their message, hide
     * the record views and end the load. Any other code returns false with no effect.
     */
    public final boolean preProcessScanMessage(Message message) {
        int what = message.what;
        BackupLog.i("BackupToOutsideDeviceActivity", "preProcessScanMessage message.what = ", Integer.valueOf(what));
        if (what != 516) {
            if (what == 517) {
                showAccessError();
                removeRecordsPlaceholder();
                resetLoadingState();
                return false;
            }
            if (what == 521) {
                showMessage(getString(StringIds2.access_denied));
                removeRecordsPlaceholder();
                resetLoadingState();
                return false;
            }
            if (what == 528) {
                onMountSuccess();
                return true;
            }
            if (what == 529) {
                setAutoBackupChecked(false);
                return true;
            }
            switch (what) {
                case 276:
                case 277:
                    break;
                case 278:
                case 279:
                case 280:
                    showMessage(getString(StringIds2.sharedfolder_not_exist));
                    removeRecordsPlaceholder();
                    resetLoadingState();
                    return false;
                case 281:
                    showMessage(getString(StringIds2.net_cannot_use_dialog_tips));
                    removeRecordsPlaceholder();
                    resetLoadingState();
                    return false;
                default:
                    return false;
            }
        }
        showMessage(getString(StringIds2.net_cannot_use_dialog_tips));
        removeRecordsPlaceholder();
        resetLoadingState();
        return false;
    }

    /**
     * deletingFileInfo is stored before the dialog opens, so the delete listener can read the
     * record through getDeletingFileInfo.
     */
    public void showDeleteRecordDialog(BackupFileInfo selectedInfo) {
        this.deletingFileInfo = selectedInfo;
        deleteDialog = WidgetBuilder.createDialog(this);
        deleteDialog.setMessage(StringIds2.backup_record_deleteinfo_and_data);
        deleteDialog.setNegativeButton(StringIds2.cancel, getCancelListener());
        deleteDialog.setPositiveButton(StringIds2.FileManager_delete, getDeleteListener());
        deleteDialog.show();
        deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(ColorRes.emui_color_8));
    }

    public static Boolean setDeleteCanceled(BackupToOutsideDeviceActivity activity, Boolean isCanceled) {
        activity.isDeleteCanceled = isCanceled;
        return isCanceled;
    }

    /**
     * Called after the switch has already flipped. If it is now on, the app lock check and data
     * selection start for auto backup, and the switch is put back off by code. enableAutoBackup
     * turns it on only if selection completes. If it is now off, the auto backup target is cleared
     * (cur_backupstoragetype set to -1), the receiver is disabled and the rows hide.
     */
    public void onAutoBackupToggled(int type) {
        Switch autoSwitch = encryptSwitch;
        if (autoSwitch == null) {
            return;
        }
        if (autoSwitch.isChecked()) {
            checkAppLockAndSelect(true);
            setAutoBackupChecked(false);
        } else {
            BiReportUtils.reportAutoBackupStatus(false, type);
            configStore.remove("cur_backupsdcid");
            configStore.putInt("cur_backupstoragetype", -1);
            configStore.putBoolean("cur_storytype_isbackupmate", false);
            AutoBackupStaticReciver.setReceiverEnabled(getApplication(), false);
            View selectDataView = ViewUtils.findActivityView(this, IdRes.layout_select_data_list);
            View backupDataLineView = ViewUtils.findActivityView(this, IdRes.line_backup_data_list);
            View autoBackupTimeView = ViewUtils.findActivityView(this, IdRes.layout_autoback_time_list);
            // The time row and line are hidden only for storage type 4 with isEncrypted, the same
            // case enableAutoBackup shows them for.
            if (type == 4 && isEncrypted) {
                autoBackupTimeView.setVisibility(View.GONE);
                backupDataLineView.setVisibility(View.GONE);
            }
            selectDataView.setVisibility(View.GONE);
            if (!UiUtil.isPad(this)) {
                leftView.setVisibility(View.GONE);
            }
        }
    }

    public static RemoteObserver setRemoteObserver(BackupToOutsideDeviceActivity activity, RemoteObserver observer) {
        activity.responseHandler = observer;
        return observer;
    }

    public static void removeRecordFromAdapter(BackupToOutsideDeviceActivity activity, SwipeListAdapter adapter,
            BackupFileInfo info) {
        activity.removeRecord(adapter, info);
    }

    /**
     * Returns true when any scanned record has a backup time missing from both database lists. For
     * example, database times {100, 200} and scanned new times {100, 300} give true because 300 is
     * absent. Both database lists must be non-null, which refreshRecordLists checks first.
     */
    public final boolean hasNewRecords(List<BackupFileInfo> newFiles, List<BackupFileInfo> oldFiles) {
        ArrayList<Long> dbTimes = new ArrayList<>();
        for (BackupFileInfo info : dbNewRecords) {
            dbTimes.add(Long.valueOf(info.getBackupTime()));
        }
        for (BackupFileInfo info : dbOldRecords) {
            dbTimes.add(Long.valueOf(info.getBackupTime()));
        }
        for (BackupFileInfo info : newFiles) {
            // contains on a List<Long> boxes the long and compares with equals, so equal times
            // match even when the Long objects differ.
            if (!dbTimes.contains(info.getBackupTime())) {
                return true;
            }
        }
        for (BackupFileInfo info : oldFiles) {
            if (!dbTimes.contains(info.getBackupTime())) {
                return true;
            }
        }
        return false;
    }

    public static void parseRecordsFromDb(BackupToOutsideDeviceActivity activity, ContentValues[] valuesArray) {
        activity.parseDbRecords(valuesArray);
    }

    public static void refreshRecordListsFromCallback(BackupToOutsideDeviceActivity activity, List newFiles,
            List oldFiles, boolean isFromDb) {
        activity.refreshRecordLists(newFiles, oldFiles, isFromDb);
    }

    public static void refreshRecords(BackupToOutsideDeviceActivity activity, List newFiles, List oldFiles,
            boolean isFromDb) {
        activity.refreshRecordLists(newFiles, oldFiles, isFromDb);
    }

    /**
     * Asks the app lock page, in one fixed package, for a password with request code 110. The
     * input hint depends on the lock screen type: 1 or 2 password, 3 or 4 PIN, 5 pattern, anything
     * else password. If no activity handles the intent, the failure is only logged and
     * onActivityResult is not reached.
     */
    public void startAppLockAuth(boolean isLockScreen) {
        Intent intent = new Intent("huawei.intent.action.APPLOCK_AUTH_PASSWORD");
        intent.setPackage("com.huawei.systemmanager");
        if (isLockScreen) {
            int lockType = AppUtil.getLockScreenPasswordType(context);
            if (lockType == 1 || lockType == 2) {
                intent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips_lockscreen_password));
            } else if (lockType == 3 || lockType == 4) {
                intent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips_lockscreen_pin));
            } else if (lockType == 5) {
                intent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips_lockscreen_pattern));
            } else {
                intent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips_lockscreen_password));
            }
        } else {
            intent.putExtra("input_hint", getString(StringIds2.backup_app_lock_tips));
        }
        intent.putExtra("skip_text", getString(StringIds2.backup_app_lock_skip));
        try {
            startActivityForResult(intent, 110);
        } catch (ActivityNotFoundException e) {
            BackupLog.e("BackupToOutsideDeviceActivity", "fail to start activity for result");
        }
    }

    /**
     * Tablets only. A bad removal, eject or unmount finishes the page when checkFileAccess(4)
     * finds no storage path.
     */
    @Override
    public void onBackupAction(String action) {
        if (!UiUtil.isPad(this)) {
            return;
        }
        if (("android.intent.action.MEDIA_BAD_REMOVAL".equals(action) || "android.intent.action.MEDIA_EJECT".equals(action)
                || "android.intent.action.MEDIA_UNMOUNTED".equals(action)) && !checkFileAccess(4)) {
            finish();
        }
    }

    /**
     * Shows the result of a load. Phones attach swipeAdapter to the list and show the more-records
     * footer only when allFileListAdapter has more than 2 rows. An empty result shows the
     * placeholder only when isFirstLoad is true.
     */
    public final void onGetFileInfoDone(boolean isFromDb) {
        LinearLayout recordLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.layout_backuprecord);
        if (UiUtil.isPad(this)) {
            updatePadRecordList(recordLayout);
        } else {
            SwipeListAdapter swipeAdapter = this.swipeAdapter;
            if (swipeAdapter != null && swipeAdapter.getCount() != 0) {
                listView.setAdapter(this.swipeAdapter);
                ViewUtils.setVisibility(recordLayout, View.VISIBLE);
                ViewUtils.setVisibility(emptyLayout, View.GONE);
                ViewUtils.setVisibility(listView, View.VISIBLE);
                if (allFileListAdapter.getCount() > 2) {
                    ViewUtils.setVisibility(this.moreRecordsLayout, View.VISIBLE);
                    this.moreRecordsLayout.setPadding(0, 0, 0, 0);
                } else {
                    ViewUtils.setVisibility(this.moreRecordsLayout, View.GONE);
                    LinearLayout moreLayout = this.moreRecordsLayout;
                    // The footer is collapsed by a negative top padding equal to its own height.
                    // Its height is 0 before it has been laid out, so the padding is then 0.
                    moreLayout.setPadding(0, -moreLayout.getHeight(), 0, 0);
                }
                listView.setOnItemClickListener(this);
                listView.setOnScrollListener(this);
            } else {
                if (isFirstLoad) {
                    ViewUtils.setVisibility(emptyLayout, View.VISIBLE);
                }
                ViewUtils.setVisibility(recordLayout, View.GONE);
                ViewUtils.setVisibility(listView, View.GONE);
                ViewUtils.setVisibility(this.moreRecordsLayout, View.GONE);
                LinearLayout moreLayout = this.moreRecordsLayout;
                moreLayout.setPadding(0, -moreLayout.getHeight(), 0, 0);
            }
        }
        ViewUtils.setVisibility(progressBar, View.INVISIBLE);
        BackupLog.i("BackupToOutsideDeviceActivity", "getFileInfoDone ok");
        if (moreFileFragment != null && isDeleting) {
            moreFileFragment.showTargetFilesList();
        }
        // A database result leaves isGettingRecords set, because the service scan of the same load
        // is still to come. Only the scan result frees the guard.
        if (!isFromDb) {
            isGettingRecords = false;
        }
    }

    /**
     * Returns false only for codes not listed here. 513 updates the storage size. 515 shows a
     * login failure and clears the current device. 518 and 275 show access denied, and 274 a
     * missing folder, each ending the load. 273 reloads the page data and stores the current
     * device as the mounted one.
     */
    public final boolean preProcessMountMessage(Message message) {
        int what = message.what;
        boolean handled = true;
        BackupLog.i("BackupToOutsideDeviceActivity", "preProcessScanMessage message.what = ", Integer.valueOf(what));
        if (what != 513) {
            if (what != 515) {
                if (what != 518) {
                    switch (what) {
                        case 273:
                            initData3();
                            ShareFolderUtil.setMountDevice(ShareFolderUtil.getCurrentDevice());
                            BackupLog.i("BackupToOutsideDeviceActivity", "FILE_MOUNT_OK");
                            break;
                        case 274:
                            showMessage(getString(StringIds2.sharedfolder_not_exist));
                            removeRecordsPlaceholder();
                            resetLoadingState();
                            break;
                        case 275:
                            showMessage(getString(StringIds2.access_denied));
                            removeRecordsPlaceholder();
                            resetLoadingState();
                            break;
                        default:
                            handled = false;
                            break;
                    }
                } else {
                    showMessage(getString(StringIds2.access_denied));
                    removeRecordsPlaceholder();
                    resetLoadingState();
                }
            } else {
                showMessage(getString(StringIds2.login_fail));
                removeRecordsPlaceholder();
                resetLoadingState();
                BackupLog.i("BackupToOutsideDeviceActivity", "Login Failed, Set samba device null.");
                ShareFolderUtil.setCurrentDevice(null);
            }
        } else {
            updateStorageSize(message);
        }
        return handled;
    }

    /**
     * With no change it returns an empty list, so deleteRecordsInDb does nothing. Otherwise it
     * lists each database time missing from allFileListAdapter. For example, database times {100,
     * 200, 300} and adapter times {100, 300} give [200].
     */
    public final ArrayList<Long> getDeletedRecordTimes(boolean hasChanged) {
        ArrayList<Long> deleted = new ArrayList<>();
        if (!hasChanged) {
            return deleted;
        }
        List<BackupFileInfo> filesNewAndOld = allFileListAdapter.mFilesNewAndOld;
        List<BackupFileInfo> dbRecords = new ArrayList<>();
        dbRecords.addAll(dbNewRecords);
        dbRecords.addAll(dbOldRecords);
        ArrayList<Long> currentTimes = new ArrayList<>();
        for (BackupFileInfo info : filesNewAndOld) {
            currentTimes.add(Long.valueOf(info.getBackupTime()));
        }
        for (BackupFileInfo info : dbRecords) {
            long backupTime = info.getBackupTime();
            if (!currentTimes.contains(backupTime)) {
                deleted.add(Long.valueOf(backupTime));
            }
        }
        return deleted;
    }

    /**
     * True when StorageVolumeUtil finds a storage path for the given type.
     */
    public boolean checkFileAccess(int type) {
        return StorageVolumeUtil.hasStoragePath(this, type);
    }

    /**
     * Only logs, and only when logging is enabled.
     */
    @Override
    public void onComplete() {
        if (BackupLog.isLoggable()) {
            BackupLog.e("BackupToOutsideDeviceActivity", "onServiceDisConnect");
        }
    }

    /**
     * Looks up the size views, redraws them, then syncs the page. When isFirstLoad is false,
     * backup now and the switch are disabled and the views dim to half alpha. It ends by syncing
     * the auto backup rows, the lock icon and the header, and starts a load when isCancelled is
     * true.
     */
    public void updateStorageUsage(long availableSize, long totalSize) {
        // Progress is the used share in percent. For example, 30 of 120 units free gives 100 -
        // (int) 25.0 = 75. A total of 0 gives 0 instead of a division by zero.
        int progress = totalSize != 0L ? 100 - (int) ((double) availableSize / totalSize * 100.0) : 0;
        loadingBar = (HwProgressBar) ViewUtils.findActivityView(this, IdRes.progressbar_storage);
        loadingBar.setProgress(progress);
        String usedText = Formatter.formatFileSize(this, totalSize - availableSize);
        String totalText = Formatter.formatFileSize(this, totalSize);
        String sizeText = getString(StringIds2.storage_used, usedText, totalText);
        tipText = (HwTextView) ViewUtils.findActivityView(this, IdRes.text_totalsize);
        tipText.setText(sizeText);
        summaryText = (HwTextView) ViewUtils.findActivityView(this, IdRes.text_outside_device_name);
        headerLayout = (RelativeLayout) ViewUtils.findActivityView(this, IdRes.rl_backup_to_device_header);
        TextView backupNowView = (TextView) ViewUtils.findActivityView(this, IdRes.text_backup_now);
        float alpha;
        if (!isFirstLoad) {
            alpha = 0.5F;
            backupNowView.setEnabled(false);
            Switch autoSwitch = encryptSwitch;
            if (autoSwitch != null) {
                autoSwitch.setEnabled(false);
            }
        } else {
            backupNowView.setEnabled(true);
            Switch autoSwitch = encryptSwitch;
            if (autoSwitch != null) {
                autoSwitch.setEnabled(true);
            }
            alpha = 1.0F;
        }
        setViewsAlpha(alpha);
        updateAutoBackupViews();
        lockImage = (ImageView) ViewUtils.findActivityView(this, IdRes.lock_img);
        if (configStore.getBoolean("encrypt_enable")) {
            lockImage.setVisibility(View.VISIBLE);
        } else {
            lockImage.setVisibility(View.GONE);
        }
        postHeaderLayout();
        if (isCancelled) {
            startFileScan();
        }
    }

    /**
     * deletedTimes must be non-null, which refreshRecordLists checks first. Iterator.remove drops
     * matches in place, so the caller's lists shrink. Null elements fail instanceof and are kept.
     */
    public final void removeDeletedRecords(List<BackupFileInfo> newFiles, List<BackupFileInfo> oldFiles) {
        Iterator<BackupFileInfo> iterator = newFiles.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next instanceof BackupFileInfo) {
                long backupTime = ((BackupFileInfo) next).getBackupTime();
                if (deletedTimes.contains(backupTime)) {
                    iterator.remove();
                }
            }
        }
        Iterator<BackupFileInfo> oldIterator = oldFiles.iterator();
        while (oldIterator.hasNext()) {
            Object next = oldIterator.next();
            if (next instanceof BackupFileInfo) {
                long backupTime = ((BackupFileInfo) next).getBackupTime();
                if (deletedTimes.contains(backupTime)) {
                    oldIterator.remove();
                }
            }
        }
    }

    // Returns the folder name between the backup root and the first "__" of the path.
    public final String getRecordFolderName(String path) {
        try {
            // For example, with the backup root segment R, a path "/s" + R + "phoneA__1/x" gives
            // "phoneA". A path without R splits into one part, so [1] throws and "" is returned.
            return path.split("/Huawei/Backup/")[1].split("__")[0];
        } catch (IndexOutOfBoundsException e) {
            BackupLog.i("BackupToOutsideDeviceActivity", "index out of bound");
        } catch (PatternSyntaxException e) {
            BackupLog.i("BackupToOutsideDeviceActivity", "pattern syntax");
        }
        return "";
    }

    /**
     * Same sum as updateStorageUsage, but views that have not been looked up yet are skipped. A
     * total of 0 or less gives progress 0. For example, 10 of 40 free gives 75.
     */
    public final void updateStorageProgress(long availableSize, long totalSize) {
        int progress = totalSize > 0L ? 100 - (int) ((double) availableSize / totalSize * 100.0) : 0;
        String usedText = Formatter.formatFileSize(this, totalSize - availableSize);
        String totalText = Formatter.formatFileSize(this, totalSize);
        String sizeText = getString(StringIds2.storage_used, usedText, totalText);
        TextView totalView = tipText;
        if (totalView != null) {
            totalView.setText(sizeText);
        }
        ProgressBar progressBar = loadingBar;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * selectedInfo is updated even while clicks are disabled. Only one timer is pending at a
     * time: the earlier one is cancelled, and the new one fires once after 1000 ms. isClickEnabled
     * stays false until setClickEnabled changes it.
     */
    public final void onRecordSelected(int position) {
        SwipeListAdapter swipeAdapter = this.swipeAdapter;
        if (swipeAdapter != null && position < swipeAdapter.getCount()) {
            selectedInfo = this.swipeAdapter.getItem(position);
            if (selectedInfo == null) {
                return;
            }
            if (!isClickEnabled) {
                return;
            }
            Timer clickTimer = this.clickTimer;
            if (clickTimer != null) {
                clickTimer.cancel();
                this.clickTimer = null;
            }
            isClickEnabled = false;
            // A java.util.Timer runs its task on its own background thread, not on the UI thread.
            this.clickTimer = new Timer();
            this.clickTimer.schedule(new BackupToOutsideDeviceAutoSaveTask(this), 1000L);
        }
    }

    /**
     * Applies one alpha to the device sign, size area, backup-now button, auto backup row,
     * select-data row, summary text and storage bar. UiUtil.setViewAlpha receives views that may
     * not be looked up yet.
     */
    public void setViewsAlpha(float alpha) {
        TextView backupNowView = (TextView) ViewUtils.findActivityView(this, IdRes.text_backup_now);
        View deviceSignView = ViewUtils.findActivityView(this, IdRes.img_device_sign);
        View deviceSizeView = ViewUtils.findActivityView(this, IdRes.layout_device_size);
        View autoBackupView = ViewUtils.findActivityView(this, IdRes.layout_auto_backup);
        View selectDataView = ViewUtils.findActivityView(this, IdRes.layout_select_data_list);
        UiUtil.setViewAlpha(deviceSignView, alpha);
        UiUtil.setViewAlpha(deviceSizeView, alpha);
        UiUtil.setViewAlpha(backupNowView, alpha);
        UiUtil.setViewAlpha(autoBackupView, alpha);
        UiUtil.setViewAlpha(selectDataView, alpha);
        UiUtil.setViewAlpha(summaryText, alpha);
        UiUtil.setViewAlpha(loadingBar, alpha);
    }

    /**
     * Stores which flow started the selection, then checks app lock. The check runs only when
     * clone verification is supported, there are locked apps and the app lock action can be
     * handled. Lock type 1 asks for the app lock password. Type 2 uses the lock screen credential
     * when that is supported. Any other type, or no check, goes straight to data selection.
     */
    public final void checkAppLockAndSelect(boolean isAutoBackup) {
        isAutoBackupSelect = isAutoBackup;
        if (AppUtil.isCloneVerifySupported(context) && CollectionUtils.isNotEmpty(AppUtil.getLockedAppList(context))
                && AppUtil.canHandleAction(context, "huawei.intent.action.APPLOCK_AUTH_PASSWORD")) {
            lockedApps = AppUtil.getLockedAppList(context);
            int lockType = AppUtil.getAppLockPasswordType(context);
            if (lockType == 1) {
                startAppLockAuth(false);
            } else if (AppUtil.isCloneVerifyLockScreenSupported(context) && lockType == 2) {
                startAppLockAuth(true);
            } else {
                gotoSelectData();
                BackupLog.i("BackupToOutsideDeviceActivity", "this app lock type not support: ", Integer.valueOf(lockType));
            }
        } else {
            gotoSelectData();
        }
    }

    /**
     * Keeps the list and drag flag for the delete-all listener, which reads them through
     * getDeletingFiles and getDragMultiDelete.
     */
    public void showDeleteFilesDialog(List<BackupFileInfo> files, Boolean isDragMultiDelete) {
        this.isDragMultiDelete = isDragMultiDelete;
        this.deletingFiles = files;
        deleteDialog = WidgetBuilder.createDialog(this);
        deleteDialog.setMessage(StringIds2.backup_record_deleteinfo_and_data);
        deleteDialog.setNegativeButton(StringIds2.cancel, getCancelListener());
        deleteDialog.setPositiveButton(StringIds2.FileManager_delete, getDeleteAllListener());
        deleteDialog.show();
        deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(ColorRes.emui_color_8));
    }

    /**
     * AppUtil.removeDuplicates runs on both lists first. Each of the four lists is cleared in
     * place or created, so later code can rely on them being non-null. newPathFiles is filled by
     * sortNewPathFiles. oldPathFiles takes the old files unsorted here, and rebuildAdapters sorts
     * both afterwards.
     */
    public final void resetRecordLists(List<BackupFileInfo> newFiles, List<BackupFileInfo> oldFiles) {
        AppUtil.removeDuplicates(newFiles, oldFiles);
        List<BackupFileInfo> newPath = newPathFiles;
        if (newPath == null) {
            newPathFiles = new ArrayList<>();
        } else {
            newPath.clear();
        }
        List<BackupFileInfo> allNew = allNewFiles;
        if (allNew == null) {
            allNewFiles = new ArrayList<>();
        } else {
            allNew.clear();
        }
        List<BackupFileInfo> oldPath = oldPathFiles;
        if (oldPath == null) {
            oldPathFiles = new ArrayList<>();
        } else {
            oldPath.clear();
        }
        List<BackupFileInfo> allOld = allOldFiles;
        if (allOld == null) {
            allOldFiles = new ArrayList<>();
        } else {
            allOld.clear();
        }
        sortNewPathFiles(newFiles);
        oldPathFiles.addAll(oldFiles);
    }

    @Override
    public void onResult(Boolean selectMode) {
        isSelectMode = selectMode;
    }

    /**
     * The adapter argument is only checked for null. Records are removed from the shared
     * newPathFiles and oldPathFiles, and refreshAdapters rebuilds every adapter from them.
     */
    public final void removeRecord(SwipeListAdapter adapter, BackupFileInfo info) {
        if (adapter == null) {
            return;
        }
        if (newPathFiles.contains(info)) {
            newPathFiles.remove(info);
        }
        if (oldPathFiles.contains(info)) {
            oldPathFiles.remove(info);
        }
        refreshAdapters();
    }

    /**
     * Merges one load result, from the database or a scan. Deleted times are filtered out first.
     * With database lists present, new times lead to a rebuild plus a database write. Fewer
     * records than the database lead to a rebuild plus a trim of the missing rows, without a
     * write. An equal count from a scan only shows the list, unless it is empty. More records, or
     * a same-time clash, lead to a rebuild with a write. Both lists must be non-null.
     */
    public final void refreshRecordLists(List<BackupFileInfo> newFiles, List<BackupFileInfo> oldFiles, boolean isFromDb) {
        if (newFiles != null && oldFiles != null) {
            // An empty database result is skipped, so it cannot blank a list that the scan will
            // fill.
            if (isFromDb && newFiles.isEmpty() && oldFiles.isEmpty()) {
                return;
            }
            ArrayList<Long> times = deletedTimes;
            if (times != null && times.size() != 0) {
                removeDeletedRecords(newFiles, oldFiles);
            }
            int fileCount = newFiles.size() + oldFiles.size();
            List<BackupFileInfo> dbNew = dbNewRecords;
            boolean hasChanged = false;
            boolean needWrite = true;
            boolean needDeleteSameTime;
            if (dbNew != null && dbOldRecords != null) {
                int dbCount = dbNew.size() + dbOldRecords.size();
                boolean hasNew = hasNewRecords(newFiles, oldFiles);
                if (!isFromDb) {
                    needDeleteSameTime = needDeleteSameTimeRecord(newFiles);
                } else {
                    needDeleteSameTime = false;
                }
                if (hasNew) {
                    hasChanged = true;
                } else if (fileCount <= dbCount && !needDeleteSameTime) {
                    if (fileCount < dbCount) {
                        hasChanged = true;
                    } else if (!isFromDb) {
                        if (showRecordsIfNotEmpty(newFiles, oldFiles)) {
                            return;
                        }
                    } else {
                        BackupLog.i("BackupToOutsideDeviceActivity", "has not recorder need refresh");
                    }
                    // Both the fewer and the equal cases reach here, so nothing is written back to
                    // the database.
                    needWrite = false;
                }
            } else {
                needDeleteSameTime = false;
            }
            // The order matters. resetRecordLists fills the lists, rebuildAdapters reads them and
            // builds the database values from the new allFileListAdapter, and
            // getDeletedRecordTimes compares that adapter with the database lists.
            resetRecordLists(newFiles, oldFiles);
            rebuildAdapters(needWrite, isFromDb, needDeleteSameTime);
            deleteRecordsInDb(getDeletedRecordTimes(hasChanged));
            showMoreRecordsTitle();
            return;
        }
        BackupLog.e("BackupToOutsideDeviceActivity", "data is null");
    }

    /**
     * Rebuilds newPathFiles and duplicateFiles. Sorting first means an auto backup is kept only
     * when no kept auto backup has the same random name; otherwise it goes to duplicateFiles, which
     * deleteBackupInfo passes to helper.deleteRecords. Empty input returns before anything
     * is cleared, so duplicateFiles and the delete call are left alone.
     */
    public final void sortNewPathFiles(List<BackupFileInfo> newFiles) {
        if (newFiles.size() < 1) {
            return;
        }
        newPathFiles.clear();
        duplicateFiles.clear();
        Collections.sort(newFiles, new BackupFileOperation.ModifiedTimeComparator());
        for (BackupFileInfo info : newFiles) {
            // Records with no random name, or one of 21 characters or fewer, skip the duplicate
            // check and are always kept.
            if (info.getAutoBackupRandom() != null && info.getAutoBackupRandom().length() > 21) {
                if (info.isAutoBackup() && isNameAvailable(info.getAutoBackupRandom(), newPathFiles)) {
                    newPathFiles.add(info);
                } else if (!info.isAutoBackup()) {
                    newPathFiles.add(info);
                } else {
                    duplicateFiles.add(info);
                }
            } else {
                newPathFiles.add(info);
            }
        }
        deleteBackupInfo();
    }

    /**
     * A non-empty result is shown through onGetFileInfoDone(false), which also frees the load
     * guard. An empty one only ends select mode and returns false, so the caller rebuilds.
     */
    public final boolean showRecordsIfNotEmpty(List<BackupFileInfo> newFiles, List<BackupFileInfo> oldFiles) {
        if (newFiles.isEmpty() && oldFiles.isEmpty()) {
            isSelectMode = false;
            BackupLog.i("BackupToOutsideDeviceActivity", "recorder is empty");
            return false;
        }
        onGetFileInfoDone(false);
        return true;
    }

    /**
     * True when a database new-path record and a scanned new record share a backup time but lie in
     * different folders. For example, database ".../R/phoneA__1/x" at 100 and scanned
     * ".../R/phoneB__2/y" at 100 give true. The same folder at the same time does not count.
     * dbNewRecords must be non-null.
     */
    public final boolean needDeleteSameTimeRecord(List<BackupFileInfo> newFiles) {
        for (BackupFileInfo dbInfo : dbNewRecords) {
            String dbPath = dbInfo.getRecordPath();
            long rawTime = dbInfo.getBackupTime();
            for (BackupFileInfo info : newFiles) {
                String path = info.getRecordPath();
                if (info.getBackupTime() != rawTime || getRecordFolderName(dbPath).equals(getRecordFolderName(path))) {
                    continue;
                }
                BackupLog.i("BackupToOutsideDeviceActivity", "need delete old recorder db, rawTimeInDb = ",
                        Long.valueOf(rawTime));
                return true;
            }
        }
        return false;
    }

    /**
     * New adapters are made for the current layout, both lists are sorted by
     * ModifiedTimeComparator, and refreshAdapters fills the adapters. Only phones write the
     * database. onGetFileInfoDone then shows the result.
     */
    public final void rebuildAdapters(boolean needWrite, boolean isFromDb, boolean needDeleteSameTime) {
        if (UiUtil.isPad(this)) {
            padFileListAdapter = new BackupToOutsideBseActivity.FileListAdapter(this, this, itemActionListener);
        } else {
            swipeAdapter = new SwipeListAdapter(this, this, itemActionListener);
            allFileListAdapter = new SwipeListAdapter(this, this, itemActionListener);
        }
        Collections.sort(newPathFiles, new BackupFileOperation.ModifiedTimeComparator());
        Collections.sort(oldPathFiles, new BackupFileOperation.ModifiedTimeComparator());
        refreshAdapters();
        // buildRecordValues reads allFileListAdapter, which refreshAdapters has just refilled, so
        // this must run after it.
        if (needWrite && !UiUtil.isPad(this)) {
            writeBackupRecords(buildRecordValues(), needDeleteSameTime);
        }
        onGetFileInfoDone(isFromDb);
    }

    /**
     * An empty adapter hides the list and shows the placeholder only when isFirstLoad is true.
     * Otherwise the adapter is attached and the list shown.
     */
    public final void updatePadRecordList(LinearLayout recordLayout) {
        if (padFileListAdapter.getItemCount() == 0) {
            if (isFirstLoad) {
                ViewUtils.setVisibility(emptyLayout, View.VISIBLE);
            }
            ViewUtils.setVisibility(recordLayout, View.GONE);
            ViewUtils.setVisibility(recordRecyclerView, View.GONE);
        } else {
            recordRecyclerView.setAdapter(padFileListAdapter);
            ViewUtils.setVisibility(recordLayout, View.VISIBLE);
            ViewUtils.setVisibility(emptyLayout, View.GONE);
            ViewUtils.setVisibility(recordRecyclerView, View.VISIBLE);
        }
    }

    /**
     * Null or empty input starts no thread. Otherwise the rows for those times are deleted on
     * DeleteRecordThread, using the path for the current storageType.
     */
    public final void deleteRecordsInDb(ArrayList<Long> times) {
        if (times != null && !times.isEmpty()) {
            String dbPath = buildRecordDbPath();
            new DeleteRecordThread(this, "deleteRecorderThread", dbPath, times).start();
        }
    }

    /**
     * Writes on WriteRecordThread. needDeleteSameTime is passed along for the thread to use.
     */
    public final void writeBackupRecords(ContentValues[] valuesArray, boolean needDeleteSameTime) {
        new WriteRecordThread(this, "writeBackupRecordThread", needDeleteSameTime, valuesArray).start();
    }

    /**
     * Rebuilds both database lists from rows read out of the record database, clearing or creating
     * them first. Stored paths are relative and get the current storage root prepended. Each row
     * must carry raw_time, the boolean flags, data_size, key_encrypt_type and key_softversion,
     * because unboxing a missing value throws NullPointerException.
     */
    public final void parseDbRecords(ContentValues[] valuesArray) {
        List<BackupFileInfo> dbNew = dbNewRecords;
        if (dbNew != null) {
            dbNew.clear();
        } else {
            dbNewRecords = new ArrayList<>();
        }
        List<BackupFileInfo> dbOld = dbOldRecords;
        if (dbOld != null) {
            dbOld.clear();
        } else {
            dbOldRecords = new ArrayList<>();
        }
        for (int index = 0; index < valuesArray.length; index++) {
            ContentValues values = valuesArray[index];
            BackupFileInfo info = new BackupFileInfo();
            info.setBackupTime(values.getAsLong("raw_time").longValue());
            info.setBackupTimeText(values.getAsString("create_time"));
            info.setEncrypted(values.getAsBoolean("key_is_encrypt").booleanValue());
            info.setModelNumber(values.getAsString("model_number"));
            info.setAutoBackup(values.getAsBoolean("type_auto_backup").booleanValue());
            info.setBopdBackup(values.getAsBoolean("key_isbackup_bopd").booleanValue());
            info.setDeviceNumber(values.getAsString("device_number"));
            info.setDataSize(values.getAsLong("data_size").longValue());
            String rootPath = StorageVolumeUtil.getStoragePath(context, storageType);
            info.setBackupFilePath(rootPath + values.getAsString("key_save_path"));
            info.setRecordPath(rootPath + values.getAsString("absolute_path"));
            info.setFileName(values.getAsString("key_file_name"));
            info.setPasswordCheck(values.getAsString("key_password_check"));
            info.setEncryptType(values.getAsInteger("key_encrypt_type").intValue());
            info.setSoftVersion(values.getAsInteger("key_softversion").intValue());
            info.setBopdReason(values.getAsString("bopd_reason"));
            info.setBopdRunningMode(values.getAsString("bopd_running_mode"));
            info.setBopdInfo(values.getAsString("bopd_info"));
            info.setBopdUuid(values.getAsString("backup_devices_uuid"));
            info.setPasswordPrompt(values.getAsString("key_password_promptmsg"));
            info.setSalt(values.getAsString("key_pwkeysalt"));
            info.setPerBackupKey(values.getAsString("key_perbackupkey"));
            info.setSnHash(values.getAsString("sn_hash"));
            // is_new_path decides the list: true goes to dbNewRecords, false to dbOldRecords.
            if (values.getAsBoolean("is_new_path")) {
                dbNewRecords.add(info);
            } else {
                dbOldRecords.add(info);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    /**
     * Keeps isAutoMeasureEnabled at true, so the tablet RecyclerView measures itself from its
     * rows.
     */
    static class FixedLayoutManager extends LinearLayoutManager {
        public FixedLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean isAutoMeasureEnabled() {
            return true;
        }
    }

    /**
     * Receives the service's file results for this activity. onStateChanged takes the helper's two
     * lists as a scan result. handleMessageFlagged finishes a record delete.
     */
    public class FileOperationCallback extends EmptyMessageCallback {
        @Override
        public void onStateChanged(boolean confirmed) {
            BackupLog.i("BackupToOutsideDeviceActivity", "onGetFile");
            List<BackupFileInfo> newFiles = BackupToOutsideDeviceActivity.this.helper.getBackupFileInfos();
            List<BackupFileInfo> oldFiles = BackupToOutsideDeviceActivity.this.helper.getOtherBackupFileInfos();
            // isFromDb is false, so this result can free the load guard and write to the database.
            BackupToOutsideDeviceActivity.refreshRecords(BackupToOutsideDeviceActivity.this, newFiles, oldFiles, false);
        }

        @Override
        public void handleFinish() {
            // With no record folder there is no summary to wait for: the load ends with no records.
            if (!BackupToOutsideDeviceActivity.this.helper.requestBackupFileSummary()) {
                onStateChanged(true);
            }
        }

        @Override
        public void handleMessageFlagged(Message msg, boolean isSuccess) {
            // While the delete is marked canceled, results are dropped and the progress dialog is
            // left to whoever cancelled.
            if (BackupToOutsideDeviceActivity.getDeleteCanceled(BackupToOutsideDeviceActivity.this)) {
                return;
            }
            if (isSuccess) {
                BackupToOutsideDeviceActivity.setDeleteRecordDone(BackupToOutsideDeviceActivity.this, true);
                BackupFileInfo info = (BackupFileInfo) msg.obj;
                BackupToOutsideDeviceActivity activity = BackupToOutsideDeviceActivity.this;
                // Both calls edit the same shared lists. The second call finds nothing more to
                // remove but runs refreshAdapters again.
                BackupToOutsideDeviceActivity.removeRecordFromAdapter(activity, activity.swipeAdapter, info);
                MoreFileListFragment fragment = BackupToOutsideDeviceActivity.this.moreFileFragment;
                if (fragment != null) {
                    SwipeListAdapter adapter = fragment.getAdapter();
                    BackupToOutsideDeviceActivity.removeRecordFromAdapter(BackupToOutsideDeviceActivity.this, adapter, info);
                }
                // Without media deletion the delete ends here. With media deletion it ends only
                // once the media part has reported done. Otherwise it waits and leaves the dialog
                // open.
                if (!BackupToOutsideDeviceActivity.getNeedDeleteMedia(BackupToOutsideDeviceActivity.this)) {
                    BackupLog.i("BackupToOutsideDeviceActivity", "onDeleteFile1: Confirm delete, delete end. new");
                    DialogUtil.dismissDialog(BackupToOutsideDeviceActivity.getActivityContext(BackupToOutsideDeviceActivity.this));
                    BackupToOutsideDeviceActivity.this.startFileScan();
                    BackupToOutsideDeviceActivity.this.updateStorageInfo();
                } else if (BackupToOutsideDeviceActivity.getMediaDeleted(BackupToOutsideDeviceActivity.this)) {
                    BackupLog.i("BackupToOutsideDeviceActivity", "onDeleteFile2: Confirm delete, delete end. new");
                    DialogUtil.dismissDialog(BackupToOutsideDeviceActivity.getActivityContext(BackupToOutsideDeviceActivity.this));
                    BackupToOutsideDeviceActivity.this.startFileScan();
                    BackupToOutsideDeviceActivity.this.updateStorageInfo();
                } else {
                    BackupLog.i("BackupToOutsideDeviceActivity", "delete media and not complete");
                }
            } else {
                // A failed delete closes the progress dialog and leaves the list as it is, without
                // a rescan.
                BackupLog.i("BackupToOutsideDeviceActivity", "delete fail");
                DialogUtil.dismissDialog(BackupToOutsideDeviceActivity.getActivityContext(BackupToOutsideDeviceActivity.this));
            }
        }
    }
}
