/*
 * Lists backup records kept on external storage or in the online temp folder and lets the user
 * open one for restore or delete it. onCreate reads the storage type, action and entrance type
 * from the launch intent. onBeforeBind then picks a record controller by storage type and
 * registers it, together with a RecordActionCallback, on the response handler. When the service's
 * connection state changes, the callback either finishes the activity or calls refreshBackupList.
 * That method filters the controller's two record lists by storage path into newRecords and
 * oldRecords and rebuilds the adapters through refreshList. A tapped row goes through
 * selectRecordItem and startRestoreFlow, which releases the service binding and starts the grid
 * screen for a result that onActivityResult handles; deletes go from a confirm dialog through
 * deleteRecordFromDevice, and handleMessageFlagged updates the views afterwards.
 */
package com.huawei.android.backup.base.activity;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import app.resource.drawable.StringIds2;
import app.backup.storage.PermissionUtils;
import app.backup.storage.StorageVolumeUtil;
import app.resource.drawable.ColorRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.backup.file.BackupFileOperation;
import app.backup.file.DefaultBackupFileOperation;
import app.backup.file.EmptyMessageCallback;
import app.backup.file.FileRespondHandler;
import app.backup.file.RestoreGridCheckedOperation;
import app.backup.file.TempFileManager;
import app.backup.list.MediaRecordAdapter;
import app.backup.activity.listener.DelayedFlagTask;
import app.backup.activity.listener.DeleteConfirmListener;
import app.backup.activity.listener.DeleteFileTask;
import app.backup.activity.listener.DismissDialogListener;
import app.backup.activity.listener.DismissTipsDialogListener;
import app.backup.activity.listener.FileItemClickListener;
import app.backup.activity.listener.FileListMediaDeleteHandler;
import app.backup.activity.listener.ServiceBindCallback;
import backup.model.BackupFileInfo;
import backup.prefs.BackupPrefs;
import app.ui.util.MaskConfig;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.common.ui.DialogUtil;
import app.observer.MessageListener;
import app.observer.RemoteObserver;
import app.observer.TriggerListener;
import app.observer.ViewActionListener;
import app.util.AppUtil;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;
import com.huawei.android.backup.base.activity.peripheral.BackupToUsbActivity;
import com.huawei.android.backup.base.adapter.SwipeListAdapter;
import com.huawei.android.backup.base.fragment.BackupRecordFragment;
import com.huawei.android.backup.base.fragment.MediaBackupFragment;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.subtabwidget.ISubTabWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Activity for displaying list of backup records files
 */
public class FileListActivity extends BindServiceBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Static, so one value is shared by every instance. It is written only through
     * setPendingFileName and read only through getPendingFileName.
     */
    public static String pendingFileName;

    /**
     * Set by selectRecordItem from the swipe adapter's row. Result code 33 in onActivityResult
     * reopens this same record.
     */
    public BackupFileInfo selectedRecord;

    /**
     * List of records to be displayed
     */
    public List<BackupFileInfo> newRecords = new ArrayList<BackupFileInfo>();

    /**
     * Filled from the controller's getOtherBackupFileInfos, while newRecords comes from
     * getBackupFileInfos. refreshList passes both lists to AppUtil.removeDuplicates before they
     * reach the adapter.
     */
    public List<BackupFileInfo> oldRecords = new ArrayList<BackupFileInfo>();

    /**
     * One-shot timer started by selectRecordItem. Any earlier timer is cancelled and replaced on
     * each accepted selection, so at most one of its tasks is pending.
     */
    public Timer refreshTimer = null;

    /**
     * Set on result code 33 just before the record is reopened, and cleared again by
     * startRestoreGridSelectActivity. While it is set, refreshBackupList leaves the current dialog
     * open.
     */
    public boolean reselectPending = false;

    /**
     * Declared volatile so that writes from a thread other than the UI thread are seen by
     * selectRecordItem. selectRecordItem only clears it; nothing in this class sets it back to
     * true.
     */
    public volatile boolean clickEnabled = true;

    /**
     * Set to true by refreshBackupList and handed to the record fragment in refreshList. It is
     * never reset to false here.
     */
    public boolean refreshing = false;

    /**
     * Created lazily by whichever of refreshList or initData3 runs first. Its double-mode and
     * double-enabled flags follow whether oldRecords and newRecords are non-empty.
     */
    public MediaRecordAdapter mediaAdapter;

    /**
     * Chosen by setupEventHandlers from storageType. reloadRecords, the two load methods,
     * deleteRecordFromDevice and handleFinish all dereference it, so those calls depend on
     * onBeforeBind having run.
     */
    public BackupFileOperation recordController;

    /**
     * The RecordActionCallback instance that setupEventHandlers registers on the response handler.
     */
    public MessageListener backupCallback;

    /**
     * Rebuilt from scratch on every refreshList and null before the first one, which is why
     * onItemClick and showDeleteRecordDialog check it. Its mDialog and tipsDialog fields hold the
     * dialogs this activity opens.
     */
    public SwipeListAdapter swipeAdapter;

    public Intent launchIntent;

    /**
     * Comes from the "key_storage" extra, defaulting to 2. The values 2, 3 and 4 pick a
     * controller, and 5 adds the unfiltered cloud records. startRestoreGridSelectActivity
     * overwrites it with 3 or 4 when the record's path lies under the matching storage path.
     */
    public int storageType;

    /**
     * The screen a chosen record opens.
     */
    public Class<?> gridActivityClass = RestoreGridSelectActivity.class;

    /**
     * Comes from the "key_action" extra, defaulting to 114. With 114, initData3 builds the
     * single-list layout; any other value gives the two-tab layout with a media page.
     */
    public int actionType;

    /**
     * Holds the path that StorageVolumeUtil returns for type 3. Both loadDataForUsbStorage and
     * startRestoreGridSelectActivity rewrite it.
     */
    public String sdStoragePath = null;

    /**
     * When true, a connected state change finishes the activity instead of refreshing it. Nothing
     * in this class sets it.
     */
    public boolean finishAfterDelete;

    /**
     * Set to true when a delete message reports success, and read or set from outside through
     * isDeleteDone and setDeleteDone.
     */
    public boolean deleteDone = false;

    /**
     * Comes from the "entrance_type" extra, defaulting to 0. A value of 0 loads records with
     * loadDataForUsbStorage and 1 with loadDataForSdStorage; any other value loads neither.
     */
    public int entranceType;

    /**
     * Gates deleteAllMediaData. In handleMessageFlagged, when it is false a successful delete
     * dismisses the dialog and reloads at once.
     */
    public boolean mediaDeleteAllowed = false;

    /**
     * Consulted only when mediaDeleteAllowed is true: a successful delete then dismisses and
     * reloads only while this flag is set.
     */
    public boolean deleteInProgress = false;

    /**
     * Built or reused in initData3. refreshList and the result code 34 branch call it without a
     * null check, so initData3 must have run before either.
     */
    public BackupRecordFragment backupRecordFragment;

    /**
     * Created only in the two-tab layout and null in the 114 layout, hence the null check in
     * refreshList.
     */
    public MediaBackupFragment mediaBackupFragment;

    /**
     * Handed to every new SwipeListAdapter built in refreshList.
     */
    public ViewActionListener swipeCallback = new FileItemClickListener(this);

    /**
     * Captured in onUiReady from getIntent.
     */
    public Intent originIntent;

    public Handler uiHandler = new FileListMediaDeleteHandler(this);

    /**
     * Returns the shared value last stored by setPendingFileName, or null if none was stored.
     */
    public static String getPendingFileName() {
        return pendingFileName;
    }

    /**
     * This helper and the three after it all return the given instance's storageType unchanged.
     */
    public static int getCurrentState(FileListActivity activity) {
        return activity.storageType;
    }

    public static int readCurrentState(FileListActivity activity) {
        return activity.storageType;
    }

    public static int peekCurrentState(FileListActivity activity) {
        return activity.storageType;
    }

    public static int queryCurrentState(FileListActivity activity) {
        return activity.storageType;
    }

    /**
     * Has no effect unless mediaDeleteAllowed is already true on the instance.
     */
    public static void startDeleteAllMediaData(FileListActivity activity) {
        activity.deleteAllMediaData();
    }

    public static Handler getUiHandler(FileListActivity activity) {
        return activity.uiHandler;
    }

    public static boolean isDeleteInProgress(FileListActivity activity) {
        return activity.deleteInProgress;
    }

    public static boolean isDeleteDone(FileListActivity activity) {
        return activity.deleteDone;
    }

    public static void closeDialog(FileListActivity activity) {
        activity.dismissDialog();
    }

    public static void reloadRecordList(FileListActivity activity) {
        activity.reloadRecords();
    }

    public static boolean isMediaDeleteAllowed(FileListActivity activity) {
        return activity.mediaDeleteAllowed;
    }

    public static MediaRecordAdapter getMediaAdapter(FileListActivity activity) {
        return activity.mediaAdapter;
    }

    @Override
    public RemoteObserver getResponseHandler() {
        // Every call replaces responseHandler with a new FileRespondHandler. setupEventHandlers
        // attaches its listeners to whatever handler this field holds when it runs.
        this.responseHandler = new FileRespondHandler();

        return this.responseHandler;
    }

    @Override
    public void clearListener() {
        // Replaces connectionListener with a new ServiceBindCallback bound to this activity.
        this.connectionListener = new ServiceBindCallback(this);
    }

    @Override
    public void onBeforeBind() {
        // setupEventHandlers reads storageType, which onCreate has already taken from the intent.
        setupEventHandlers();
        // super.onBeforeBind comes last, so the controller and callback exist before it runs.
        super.onBeforeBind();
    }

    /**
     * Picks the record controller for the storage type and hands it and the callback to the
     * response handler.
     */
    protected void setupEventHandlers() {
        // storageType 4 gives RestoreGridCheckedOperation and 3 gives TempFileManager. Both 2 and
        // every other value, including 5 for cloud and 0 when the intent was null, give
        // DefaultBackupFileOperation. Only that default branch writes a log line.
        switch (storageType) {
            case 4:
                this.recordController = new RestoreGridCheckedOperation(this);
                break;
            case 3:
                this.recordController = new TempFileManager(this);
                break;
            case 2:
                this.recordController = new DefaultBackupFileOperation(this);
                break;
            default:
                this.recordController = new DefaultBackupFileOperation(this);
                BackupLog.logInfo("FileListActivity", "setupUiLogic default");
        }
        // Each call creates a fresh callback, so a repeated call would register a second one on a
        // new handler.
        this.backupCallback = new RecordActionCallback();
        // Listeners attach only when getResponseHandler has already set a handler.
        if (null != this.responseHandler) {
            this.responseHandler.addListener(this.recordController);
            this.responseHandler.addListener(this.backupCallback);
            this.responseHandler.setTimeLeft(this);
        }
    }

    /**
     * Shows dialog id 502. onButtonClick handles that id: the positive button forces the other
     * clients off and re-registers, and any other button finishes the activity.
     */
    @Override
    public void onServiceOccupied() {
        // show the dialog here
        DialogUtil.showTextButtonDialog(this, null, String
                .format(Locale.ROOT, getString(StringIds2.service_occupied_new), getString(StringIds2.hisuite), getString(StringIds2.app_name), getString(StringIds2.install_now),
                        getString(StringIds2.hisuite)), getString(StringIds2.install_now), getString(StringIds2.cancel),
                this, 502, false, false);
    }

    public final void dismissDialog() {
        DialogUtil.dismissDialog(this);
    }

    /**
     * Gives the service's binding id back, so the next screen can take the service.
     */
    public final void releaseService() {
        if (remoteService == null) {
            return;
        }
        // A RemoteException is only logged. Callers go on to finish or start the next screen
        // either way.
        try {
            remoteService.releaseCurrentBindingAppID();
        } catch (RemoteException e) {
            BackupLog.logError("FileListActivity", "releaseService: release fail.");
        }
    }

    /**
     * The DeleteFileTask runs on a new named thread so the UI thread is not blocked. Each allowed
     * call starts another thread.
     */
    public final void deleteAllMediaData() {
        if (!this.mediaDeleteAllowed) {
            return;
        }
        DeleteFileTask deleteTask = new DeleteFileTask(this);
        Thread deleteThread = new Thread(deleteTask, "DeleteAllMediaDataThread");
        deleteThread.start();
    }

    /**
     * The controller's path list is cleared and its pending paths refilled with false. The current
     * clientId and remoteService are set on it again, since the binding may have changed, and then
     * every backup file is requested again.
     */
    public final void reloadRecords() {
        this.recordController.getBackupFilePaths().clear();
        this.recordController.refillPendingPaths(false);
        this.recordController.setRemoteService(this.clientId, this.remoteService);
        this.recordController.requestAllBackupFiles();
    }

    /**
     * The cancel button of the delete dialog uses this; the listener is built around this
     * activity.
     */
    public final DialogInterface.OnClickListener createNegativeClickListener() {
        return new DismissDialogListener(this);
    }

    /**
     * Update and refresh UI
     */
    public void refreshList() {
        // Order matters here: the adapter is rebuilt, de-duplicated lists are set and merged, both
        // adapters are notified, and only then are they attached. For example, with two new
        // records and no old ones the media adapter gets doubleMode false and doubleEnabled true.
        backupRecordFragment.setNeedUpdateOnCreate(refreshing);

        swipeAdapter = new SwipeListAdapter(this, this, this.swipeCallback);

        AppUtil.removeDuplicates(this.newRecords, this.oldRecords);
        swipeAdapter.setDataNew(this.newRecords);
        swipeAdapter.setDataOld(this.oldRecords);
        swipeAdapter.setDataNewAndOld();
        if (null == mediaAdapter) {
            mediaAdapter = new MediaRecordAdapter(getApplicationContext());
        }
        mediaAdapter.setDoubleMode(oldRecords.size() > 0);
        mediaAdapter.setDoubleEnabled(newRecords.size() > 0);
        swipeAdapter.notifyDataSetChanged();
        mediaAdapter.notifyDataSetChanged();
        if (mediaBackupFragment != null) {
            mediaBackupFragment.setAdapter(mediaAdapter);
        }
        backupRecordFragment.setAdapter(swipeAdapter);
        // When the fragment's activity is not created yet, only the adapter is stored on it and no
        // refresh is called here.
        if (backupRecordFragment.isActivityCreated()) {
            backupRecordFragment.refreshList();
        }
    }

    /**
     * Keeps each record whose record path contains the path returned for storage type 2, matched
     * by substring. It appends to the lists and does not clear them; refreshBackupList clears them
     * first and calls this only when that path exists.
     */
    public final void loadDataForSdStorage() {
        List<BackupFileInfo> appList = this.recordController.getBackupFileInfos();
        List<BackupFileInfo> extraList = this.recordController.getOtherBackupFileInfos();
        String nowSdPath = StorageVolumeUtil.getStoragePath(this, 2);

        for (BackupFileInfo record : appList) {
            String recordPath = record.getRecordPath();
            if (recordPath.contains(nowSdPath)) {
                this.newRecords.add(record);
            }
        }

        // Records from the controller's other list go to oldRecords, the rest to newRecords, which
        // drives the adapters' split.
        for (BackupFileInfo record : extraList) {
            String recordPath = record.getRecordPath();
            if (recordPath.contains(nowSdPath)) {
                this.oldRecords.add(record);
            }
        }
    }

    public final DialogInterface.OnClickListener createTipsClickListener() {
        return new DismissTipsDialogListener(this);
    }

    /**
     * Same filter as loadDataForSdStorage but against the storage path for type 3. That path is
     * also kept in sdStoragePath for later calls.
     */
    public final void loadDataForUsbStorage() {
        List<BackupFileInfo> appList = this.recordController.getBackupFileInfos();
        List<BackupFileInfo> extraList = this.recordController.getOtherBackupFileInfos();

        this.sdStoragePath = StorageVolumeUtil.getStoragePath(this, 3);

        for (BackupFileInfo recordItem : appList) {
            String curPath = recordItem.getRecordPath();
            if (curPath.contains(this.sdStoragePath)) {
                this.newRecords.add(recordItem);
            }
        }

        for (BackupFileInfo recordItem : extraList) {
            String curPath = recordItem.getRecordPath();
            if (curPath.contains(this.sdStoragePath)) {
                this.oldRecords.add(recordItem);
            }
        }
    }

    /**
     * The saved current storage type wins first: 3 opens BackupToSdActivity and 4 opens
     * BackupToUsbActivity. Otherwise the saved open type is used, but only if that storage path is
     * present now. For example, current 0 and open 4 with no type 4 path falls through to
     * OuterMediumSelectionActivity.
     */
    public final void jumpToBackupStorage() {
        BackupPrefs prefs = new BackupPrefs(this, "config_info");
        Intent intent = new Intent();
        int curStorageType = prefs.getInt("cur_backupstoragetype");
        int openStorageType = prefs.getInt("open_backup_storage_type");
        if (curStorageType == 3) {
            intent.setClass(this, BackupToSdActivity.class);
            intent.putExtra("outside_device_type", 3);
            startActivity(intent);
        } else if (curStorageType == 4) {
            intent.setClass(this, BackupToUsbActivity.class);
            intent.putExtra("outside_device_type", 4);
            startActivity(intent);
        } else if ((openStorageType == 3) && StorageVolumeUtil
                .hasStoragePath(this, 3)) {
            intent.setClass(this, BackupToSdActivity.class);
            intent.putExtra("outside_device_type", 3);
            startActivity(intent);
        } else if ((openStorageType == 4) && StorageVolumeUtil
                .hasStoragePath(this, 4)) {
            intent.setClass(this, BackupToUsbActivity.class);
            intent.putExtra("outside_device_type", 4);
            startActivity(intent);
        } else {
            intent.setClass(this, OuterMediumSelectionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Refreshes the backup list
     */
    public void refreshBackupList() {
        // Both lists are cleared before any loader runs, because the loaders only append.
        refreshing = true;
        this.newRecords.clear();
        this.oldRecords.clear();
        // Entrance 0 with a type 3 path uses the USB loader, and entrance 1 with a type 2 path
        // uses the SD loader. Storage type 5 adds to whatever these loaded rather than replacing
        // it.
        if (this.entranceType == 0 &&
            StorageVolumeUtil.hasStoragePath(this, 3)) {
            loadDataForUsbStorage();
        }

        if (this.entranceType == 1 &&
            StorageVolumeUtil.hasStoragePath(this, 2)) {
            loadDataForSdStorage();
        }

        // Cloud records all lie in the online temp folder.
        if (this.storageType == 5) {
            // For storage type 5 the records are added without any path filter.
            this.newRecords.addAll(this.recordController.getBackupFileInfos());
            this.oldRecords.addAll(this.recordController.getOtherBackupFileInfos());
        }

        refreshList();

        // The dialog stays open while reselectPending is set.
        if (!reselectPending) {
            // With reselectPending false, which is the usual case, the loading dialog is closed
            // once the list is shown.
            DialogUtil.dismissDialog(this);
        }
    }

    /**
     * Display prompt box if there is no delete permission
     */
    public final void showNoDeletePermissionTips() {
        // Requires swipeAdapter to be non-null; onClick reaches this only after reading a row from
        // it. The dialog is stored on the adapter's tipsDialog, and the message starts with a line
        // separator.
        swipeAdapter.tipsDialog = WidgetBuilder.createDialog(swipeAdapter.mContext);
        String noDeletePerm = swipeAdapter.mContext.getString(StringIds2.no_delete_perm);
        String lineSeparate = System.lineSeparator();
        swipeAdapter.tipsDialog.setMessage(lineSeparate + noDeletePerm);
        swipeAdapter.tipsDialog.setPositiveButton(StringIds2.know_btn, createTipsClickListener());
        swipeAdapter.tipsDialog.show();
    }

    @Override
    public void onUiReady() {
        // Resets the shared MaskConfig instance and keeps the current intent in originIntent.
        MaskConfig.getInstance().reset();
        this.originIntent = getIntent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data return before super.onActivityResult, so the superclass never sees
        // them.
        if (data == null) {
            BackupLog.logInfo("FileListActivity", "data is null");
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Code 32 releases the binding and finishes. Code 33 marks a reselect and reopens
        // selectedRecord. Code 34 drops a deleted record from the list. For any other code, the
        // activity finishes only when the application reports it is not ready.
        if (resultCode == 32) {
            releaseService();
            finish();
        } else if (resultCode == 33) {
            this.reselectPending = true;
            releaseService();
            startRestoreFlow(this.selectedRecord);
        } else if (resultCode == 34) {
            int storage;
            String fileName = data.getStringExtra("key_file_name");
            // A missing "key_storage" extra counts as 3. Both 2 and 3 remove the named record,
            // while any other value, such as 4, removes nothing but still refreshes the fragment.
            storage = data.getIntExtra("key_storage", 3);
            String curPath = data.getStringExtra("key_save_path");

            if (storage == 3) {
                removeRecordFromAdapter(swipeAdapter, fileName, curPath);
            }

            if (storage == 2) {
                removeRecordFromAdapter(swipeAdapter, fileName, curPath);
            }

            backupRecordFragment.refreshList();
        } else if (HwBackupBaseApplication.getInstance().isReady() == false) {
            releaseService();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        super.onClick(view);
        int id = view.getId();
        if (id == IdRes.backup_delete_btn) {
            // The delete button's tag must hold the row position as an Integer.
            int position = ((Integer) view.getTag()).intValue();
            BackupFileInfo info = this.swipeAdapter.getItem(position);
            // Only adapter storage type 3 needs the storage permission check; other types go
            // straight to the confirm dialog.
            if (this.swipeAdapter.mStorageType == 3 &&
                !PermissionUtils.hasStoragePermission(this.swipeAdapter.mContext)) {
                // Display prompt box if there is no delete permission
                showNoDeletePermissionTips();
            } else {
                showDeleteRecordDialog(info);
            }
        } else if (id == IdRes.jump_backup) {
            jumpToBackupStorage();
        } else {
            BackupLog.logInfo("FileListActivity", "onClick not process this click event");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so anything run during it sees the intent's
        // values. If the intent is null, all three fields stay 0.
        this.launchIntent = getIntent();
        if (this.launchIntent != null) {
            this.storageType = this.launchIntent.getIntExtra("key_storage", 2);
            this.actionType = this.launchIntent.getIntExtra("key_action", 114);
            this.entranceType = this.launchIntent.getIntExtra("entrance_type", 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until the list, its adapter and the service binding all exist. Repeated
        // rapid taps on the same view id are also dropped.
        if (parent == null || view == null) {
            return;
        }
        if (this.swipeAdapter == null) {
            return;
        }
        if (this.remoteService == null) {
            return;
        }
        if (UiUtil.isRapidClick(view.getId())) {
            return;
        }
        // getOpenItems must hold at least one entry. If its first entry is not -1 a row is swiped
        // open, so this tap only closes the open rows.
        if (this.swipeAdapter.getOpenItems().get(0).intValue() != -1) {
            this.swipeAdapter.closeAllItems();
            return;
        }
        selectRecordItem(parent, position);
        startRestoreFlow(this.selectedRecord);
    }

    /**
     * Passes the raw list straight to isListEmpty, so null and empty both give true.
     */
    public static boolean isRecordListEmpty(FileListActivity activity, List list) {
        return activity.isListEmpty(list);
    }

    public static void openDeleteRecordDialog(FileListActivity activity, BackupFileInfo record) {
        activity.showDeleteRecordDialog(record);
    }

    /**
     * This setter and the ones like it return the value they were given.
     */
    public static boolean setMediaDeleteAllowed(FileListActivity activity, boolean allowed) {
        activity.mediaDeleteAllowed = allowed;
        return allowed;
    }

    public static String setPendingFileName(String fileName) {
        FileListActivity.pendingFileName = fileName;
        return fileName;
    }

    /**
     * A null record does nothing. Otherwise the binding is released before the grid screen starts,
     * so that screen can take the service.
     */
    public void startRestoreFlow(BackupFileInfo recordInfo) {
        if (recordInfo == null) {
            return;
        }
        releaseService();
        startRestoreGridSelectActivity(recordInfo);
    }

    public final void showDeleteRecordDialog(BackupFileInfo record) {
        if (this.swipeAdapter == null) {
            return;
        }
        // The dialog is kept on the adapter's mDialog. The positive button wraps the record in a
        // DeleteConfirmListener, and cancel uses the dismiss listener.
        this.swipeAdapter.mDialog = WidgetBuilder.createDialog(this);
        this.swipeAdapter.mDialog.setMessage(StringIds2.backup_record_deleteinfo_and_data);
        this.swipeAdapter.mDialog.setNegativeButton(StringIds2.cancel, createNegativeClickListener());
        this.swipeAdapter.mDialog.setPositiveButton(StringIds2.FileManager_delete, createDeleteClickListener(record));
        this.swipeAdapter.mDialog.show();
        // The button colour is set after show().
        this.swipeAdapter.mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(ColorRes.emui_color_8));
    }

    public final void startRestoreGridSelectActivity(BackupFileInfo fileInfo) {
        // Cleared first, so the next refreshBackupList dismisses its dialog again.
        this.reselectPending = false;
        Intent startIntent = new Intent();

        this.sdStoragePath = StorageVolumeUtil.getStoragePath(this, 3);
        String usbPath = StorageVolumeUtil.getStoragePath(this, 4);

        // The file checked is the backup path joined with the file name. If it does not exist, a
        // data_is_empty dialog with id 3 is shown and no screen starts.
        String backupFilePath = fileInfo.getBackupFilePath() + File.separator + fileInfo.getFileName();
        if (!SdCardFileUtils.getSdCardFile(backupFilePath).exists()) {
            DialogUtil.showDialog(this, null, getResourceString(StringIds2.data_is_empty),
                this, 3, 1, false, false);
            return;
        }

        // The type 3 path is tested before the type 4 path. For example, with no type 3 path but a
        // record path that contains the type 4 path, storageType becomes 4; with neither match it
        // keeps its previous value.
        if (this.sdStoragePath != null && fileInfo.getRecordPath().contains(this.sdStoragePath)) {
            this.storageType = 3;
        } else if (usbPath != null && fileInfo.getRecordPath().contains(usbPath)) {
            this.storageType = 4;
        } else {
            BackupLog.logInfo("FileListActivity", "startRestoreGridSelectActivity not contains sdStoragePath or usbStoragePath");
        }

        startIntent.setClass(this, gridActivityClass);
        // The action is always sent as 114, whatever actionType holds. The password prompt, salt
        // and per-backup key extras are added only when they are non-null.
        startIntent.putExtra("key_save_path", fileInfo.getBackupFilePath()).putExtra("key_file_name",
                fileInfo.getFileName()).putExtra("key_action", 114).putExtra("key_backup_time",
                fileInfo.getBackupTimeText()).putExtra("key_storage", this.storageType).putExtra(
                "key_is_encrypt",
                fileInfo.isEncrypted()).putExtra("key_password_check", fileInfo.getPasswordCheck()).putExtra(
                "key_encrypt_type", fileInfo.getEncryptType()).putExtra("key_softversion", fileInfo.getSoftVersion());
        if (fileInfo.getPasswordPrompt() != null) {
            startIntent.putExtra("key_password_promptmsg", fileInfo.getPasswordPrompt());
        }
        if (fileInfo.getSalt() != null) {
            startIntent.putExtra("key_pwkeysalt", fileInfo.getSalt());
        }
        if (fileInfo.getPerBackupKey() != null) {
            startIntent.putExtra("key_perbackupkey", fileInfo.getPerBackupKey());
        }
        // Request code 0; the result comes back to onActivityResult.
        startActivityForResult(startIntent, 0);
    }

    @Override
    public void initViews() {
        // Adapt EMUI3.0
        this.isEmui30 = WidgetBuilder.isEmui30();
        // The title comes from getCustomTitle.
        this.actionBar = getActionBar();
        this.actionBar.setTitle(getCustomTitle());
    }

    @Override
    public void initData3() {
        ISubTabWidget mSubTabWidget;
        // A fragment already in the container, for example after the activity is recreated, is
        // reused rather than added a second time.
        if (this.actionType == 114) {
            setContentView(UiUtil.getCp3LayoutId(this, "main_list", LayoutRes.main_list));
            FragmentManager fragmentManager = getFragmentManager();
            this.backupRecordFragment = (BackupRecordFragment) ViewUtils.findFragment(fragmentManager,
                    IdRes.main_list_frag_container);
            if (null == this.backupRecordFragment) {
                this.backupRecordFragment = new BackupRecordFragment();
                this.backupRecordFragment.setRefreshOnConfigChange(this.supportOrientation);
                Bundle bundle = new Bundle();
                bundle.putInt("key_action", this.actionType);
                this.backupRecordFragment.setArguments(bundle);
                // replace is used, so the container ends up with exactly this one fragment.
                fragmentManager.beginTransaction()
                    .replace(IdRes.main_list_frag_container, backupRecordFragment).commit();
            }
            if (this.backupRecordFragment != null) {
                this.backupRecordFragment.setOnJumpClickListener(this);
                this.backupRecordFragment.setOnItemClickListener(this);
            }
        } else {
            // In the two-tab layout a new record fragment is always built. The record tab is added
            // as selected, and the media tab gets the bundle that carries storageType.
            setContentView(UiUtil.getCp3LayoutId(this, "backup_record_activity", LayoutRes.backup_record_activity));
            this.backupRecordFragment = new BackupRecordFragment();
            this.backupRecordFragment.setRefreshOnConfigChange(this.supportOrientation);
            Bundle bundle = new Bundle();
            bundle.putInt("key_storage", this.storageType);
            this.mediaBackupFragment = new MediaBackupFragment();
            this.mediaBackupFragment.setNeedRefresh(this.supportOrientation);
            // mediaAdapter is created here if refreshList has not already made it, so the media
            // tab has an adapter from the start.
            if (null == mediaAdapter) {
                mediaAdapter = new MediaRecordAdapter(getApplicationContext());
            }
            this.mediaBackupFragment.setAdapter(mediaAdapter);
            ViewPager viewPager = (ViewPager) ViewUtils.findActivityView(this, IdRes.backup_record_viewpager);
            mSubTabWidget = WidgetBuilder.createSubTabWidget(IdRes.backup_record_subTab, this, viewPager);
            if (mSubTabWidget != null) {
                mSubTabWidget.addSubTab(getResources().getString(StringIds2.backup_record), this.backupRecordFragment, null, true);
                mSubTabWidget.addSubTab(getResources().getString(StringIds2.tab_media_record_title), this.mediaBackupFragment, bundle, false);
            }
        }
    }

    /**
     * Hands the record to deleteRecordFromDevice on the given instance.
     */
    public static void deleteRecord(FileListActivity activity, BackupFileInfo record) {
        activity.deleteRecordFromDevice(record);
    }

    public static boolean setDeleteDone(FileListActivity activity, boolean done) {
        activity.deleteDone = done;
        return done;
    }

    public static boolean setDeleteInProgress(FileListActivity activity, boolean inProgress) {
        activity.deleteInProgress = inProgress;
        return inProgress;
    }

    public static TriggerListener setConnectionListener(FileListActivity activity,
            TriggerListener listener) {
        activity.connectionListener = listener;
        return listener;
    }

    /**
     * The confirm listener keeps the record it is meant to delete.
     */
    public final DialogInterface.OnClickListener createDeleteClickListener(BackupFileInfo info) {
        return new DeleteConfirmListener(this, info);
    }

    public final List<BackupFileInfo> wrapInList(BackupFileInfo rawRecord) {
        // deleteBackupFileList takes a list, so a single record is wrapped in a list sized for one
        // element.
        List<BackupFileInfo> wrapperList = new ArrayList<BackupFileInfo>(1);
        wrapperList.add(rawRecord);
        return wrapperList;
    }

    @Override
    public String getCustomTitle() {
        // Read by initViews for the action bar title.
        return getString(StringIds2.local_backup_record);
    }

    @Override
    public void onButtonClick(int dialogId, View contentView, int which) {
        // super runs first. Dialog ids 1057 and 212 release the binding and finish; 502 is the
        // service-occupied dialog.
        super.onButtonClick(dialogId, contentView, which);
        if ((dialogId == 1057) || (dialogId == 212)) {
            releaseService();
            finish();
        } else if (dialogId == 502) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                forceStopOtherClients();
                registerCallback();
            } else {
                finish();
            }
        } else {
            BackupLog.logInfo("FileListActivity", "processDialog not process this dialog");
        }
    }

    /**
     * Treats null the same as an empty list.
     */
    public final boolean isListEmpty(List<BackupFileInfo> files) {
        return files == null || files.isEmpty();
    }

    @Override
    public void onBackupAction(String path) {
        // The path is ignored: any backup action releases the binding and closes this screen.
        releaseService();
        finish();
    }

    /**
     * A record matches when both its file name and its backup path are equal to the given ones.
     * Only the first match in each list is removed.
     */
    public final void removeRecordFromAdapter(SwipeListAdapter adapter, String fileNameDel, String fileSavePath) {
        if (adapter == null) {
            return;
        }
        List<BackupFileInfo> resultList = adapter.mFilesNew;
        if (resultList != null) {
            for (BackupFileInfo file : resultList) {
                if (file.getFileName().equals(fileNameDel) &&
                    file.getBackupFilePath().equals(fileSavePath)) {
                    adapter.mFilesNew.remove(file);
                    // Stopping right after remove keeps the for-each loop from going on over a
                    // list it has just changed.
                    break;
                }
            }
        }

        resultList = adapter.mFilesOld;
        if (resultList != null) {
            for (BackupFileInfo file : resultList) {
                if (file.getFileName().equals(fileNameDel) &&
                    file.getBackupFilePath().equals(fileSavePath)) {
                    adapter.mFilesOld.remove(file);
                    break;
                }
            }
        }
        // The merged data is rebuilt from the two lists before the adapter is notified.
        adapter.setDataNewAndOld();
        adapter.notifyDataSetChanged();
    }

    public final void selectRecordItem(AdapterView<?> parent, int position) {
        // Only the record list's rows update selectedRecord; for any other parent the previous
        // selection is kept.
        if (parent.getId() == IdRes.list_backup_record) {
            if (this.swipeAdapter == null) {
                return;
            }
            this.selectedRecord = this.swipeAdapter.getItem(position);
        }
        if (this.selectedRecord == null) {
            return;
        }
        // While clicks are disabled the selection is kept but no new timer starts.
        if (!this.clickEnabled) {
            return;
        }
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        this.clickEnabled = false;
        this.refreshTimer = new Timer();
        // Clicks are disabled now, and DelayedFlagTask runs once after 1000 ms on the timer's
        // thread.
        this.refreshTimer.schedule(new DelayedFlagTask(this), 1000);
    }

    /**
     * Deletes the given backup record file
     *
     * @param record Instances of backup record objects
     */
    public final void deleteRecordFromDevice(BackupFileInfo record) {
        try {
            // A RemoteException is logged with its message only; success or failure otherwise
            // arrives through handleMessageFlagged.
            this.recordController.deleteBackupFileList(wrapInList(record));
        } catch (RemoteException deleteException) {
            BackupLog.logError("FileListActivity", deleteException.getMessage());
        }
    }

    /**
     * Handles service callbacks for loading and deleting backup records
     */
    public class RecordActionCallback extends EmptyMessageCallback {
        @Override
        public void onStateChanged(boolean isConnected) {
            // A connected state finishes the activity only when finishAfterDelete is set. Every
            // other case, including a disconnect, refreshes the list.
            if (isConnected) {
                if (FileListActivity.this.finishAfterDelete) {
                    FileListActivity.this.finish();
                } else {
                    FileListActivity.this.refreshBackupList();
                }
            } else {
                FileListActivity.this.refreshBackupList();
            }
        }

        @Override
        public void handleMessageFlagged(Message message, boolean isSucess) {
            // message.obj must be the deleted BackupFileInfo. On success, the dialog closes and
            // the list reloads unless media deletion is allowed and not in progress; in that case
            // the dialog stays open. On failure only the dialog is closed and the list is left as
            // it was.
            if (isSucess) {
                FileListActivity.this.deleteDone = true;
                removeRecordFromViews((BackupFileInfo) message.obj);
                if (!FileListActivity.this.mediaDeleteAllowed) {
                    BackupLog.logInfo("FileListActivity", "onDeleteFile1: Confirm delete, delete end. new");
                    FileListActivity.this.dismissDialog();
                    FileListActivity.this.reloadRecords();
                } else if (FileListActivity.this.deleteInProgress) {
                    BackupLog.logInfo("FileListActivity", "onDeleteFile2: Confirm delete, delete end. new");
                    FileListActivity.this.dismissDialog();
                    FileListActivity.this.reloadRecords();
                } else {
                    BackupLog.logInfo("FileListActivity", "delete media and not complete");
                }
            } else {
                BackupLog.logInfo("FileListActivity", "delete fail");
                FileListActivity.this.dismissDialog();
            }
        }

        @Override
        public void handleFinish() {
            // Asks the controller for the backup file summary.
            FileListActivity.this.recordController.requestBackupFileSummary();
        }

        public final void removeRecordFromViews(BackupFileInfo record) {
            // Does nothing until both the adapter and the record fragment exist.
            if (FileListActivity.this.swipeAdapter == null || null == FileListActivity.this.backupRecordFragment) {
                return;
            }
            List<BackupFileInfo> newList = FileListActivity.this.swipeAdapter.mFilesNew;
            // The record is looked for in both lists, matched by equals, and removed from each
            // list that holds it.
            if (newList != null && newList.contains(record)) {
                FileListActivity.this.swipeAdapter.mFilesNew.remove(record);
            }

            List<BackupFileInfo> oldList = FileListActivity.this.swipeAdapter.mFilesOld;
            if (oldList != null && oldList.contains(record)) {
                FileListActivity.this.swipeAdapter.mFilesOld.remove(record);
            }
            FileListActivity.this.swipeAdapter.notifyDataSetChanged();
            // This follows refreshList's rule: an empty new list turns off doubleEnabled, and an
            // empty old list turns off doubleMode.
            if (FileListActivity.this.mediaAdapter != null) {
                if (FileListActivity.this.isListEmpty(FileListActivity.this.swipeAdapter.mFilesNew)) {
                    FileListActivity.this.mediaAdapter.setDoubleEnabled(false);
                    FileListActivity.this.mediaAdapter.notifyDataSetChanged();
                }
                if (FileListActivity.this.isListEmpty(FileListActivity.this.swipeAdapter.mFilesOld)) {
                    FileListActivity.this.mediaAdapter.setDoubleMode(false);
                    FileListActivity.this.mediaAdapter.notifyDataSetChanged();
                }
            }

            // The no-record view appears only when both lists are empty, counting null as empty.
            if (FileListActivity.this.isListEmpty(FileListActivity.this.swipeAdapter.mFilesNew) &&
                FileListActivity.this.isListEmpty(FileListActivity.this.swipeAdapter.mFilesOld)) {
                FileListActivity.this.backupRecordFragment.showNoRecord();
            }
        }
    }
}
