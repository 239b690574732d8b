/*
 * Runs the screen for a backup or restore task that a bound remote service carries out, and turns
 * the service's messages into item states, an overall percent and a finish screen. Messages reach
 * ExecuteCallback, which sends them to dispatchMessage and handleStateMessage; those update the
 * BackupItemInfo objects held by an ExecuteOperation and redraw the expandable list (phones) or
 * the recycler list (TV). When the page is paused it posts a running or finished notification
 * instead. Storage loss from the SD card, the network share or Wi-Fi, a user stop, or the final
 * message leads to refreshFinishUi. The static keepAlive and instanceCount fields and the
 * MaskConfig and ModuleRegistry singletons carry state across a recreated instance. onUiReady must
 * create the operation before the views are bound, because both list setups read its items.
 */
package com.huawei.android.common.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.backup.storage.BackupMateUtils;
import app.backup.storage.PermissionUtils;
import app.backup.storage.PreferenceStore;
import app.backup.storage.ReceiverRegistrar;
import app.backup.storage.StorageVolumeUtil;
import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupFileHelper;
import app.sharefolder.ShareFolderUtil;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds;
import app.resource.drawable.StringIds2;
import app.backup.file.EmptyMessageCallback;
import backup.notify.BackupMateNotifyManager;
import backup.notify.NotificationHelper;
import backup.prefs.BackupPrefs;
import app.core.backup.base.ui.util.ActivityHelper;
import app.ui.util.MaskConfig;
import app.ui.util.NumberFormatUtil;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.backup.execute.ExecuteActListAdapter;
import app.backup.execute.ExecuteRecycleListAdapter;
import app.backup.execute.ModuleRegistry;
import app.backup.ui.activity.ExecuteExitReceiver;
import app.backup.ui.activity.ExecuteLogCallback;
import app.backup.ui.activity.ExecuteReceiver;
import app.backup.ui.activity.ExecuteTaskCallback;
import app.common.ui.DialogConfig;
import app.common.ui.DialogUtil;
import app.backup.media.load.ApkInstaller;
import app.backup.media.load.ExecuteOperation;
import app.backup.media.load.MessageRouter;
import app.backup.media.load.NasMonitor;
import app.backup.client.common.model.ArrayResource;
import app.backup.client.common.model.BackupItemInfo;
import app.util.DeviceInfoUtils;
import app.report.BiReportUtils;
import app.observer.MessageListener;
import app.observer.RemoteObserver;
import app.log.BackupLog;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.BopdSettingActivity;
import com.huawei.android.backup.base.activity.OuterMediumSelectionActivity;
import com.huawei.android.backup.base.activity.peripheral.BackupToMateActivity;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.bi.bopd.BopdBiDateUtils;
import com.huawei.android.bi.bopd.CancleBoPDBackupBIData;
import com.huawei.android.bi.bopd.CompleteBopdRestoreXmlInfo;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwprogressbar.widget.HwProgressBar;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Progress page for one task run. Phones use listView and listAdapter, while TV builds
 * recyclerView and recyclerAdapter, so each adapter field stays null on the other kind of device.
 * Every method that touches an adapter checks UiUtil.isTvCharacteristic first.
 */
public class ExecuteActivity extends BindServiceBaseActivity {

    /**
     * Live instances of this page. onCreate raises it, and onDestroy lowers it only while it is
     * above zero, so these two paths never push it below zero.
     */
    public static int instanceCount;
    /**
     * Set to true by onSaveInstanceState and cleared by onRestoreInstanceState, finish and
     * resetRunFlags. While it is true, onCreate keeps MaskConfig active and redraws the finish
     * screen, and onDestroy leaves MaskConfig and ModuleRegistry untouched for the next instance.
     */
    public static boolean keepAlive;
    public ExpandableListView listView;
    /**
     * The first of the two recorder items seen by handleModuleDone. It holds that item back so the
     * second recorder item can be merged into it and counted once.
     */
    public BackupItemInfo recorderInfo;
    public HwRecyclerView recyclerView;
    public HwProgressBar progressBar;
    public HwTextView progressTitleView;
    public HwTextView percentView;
    public HwTextView moduleTextView;
    public ExecuteActListAdapter listAdapter;
    public ExecuteRecycleListAdapter recyclerAdapter;
    public HwDialogInterface hwDialog;
    public boolean isBopdRecord;
    /**
     * The uiMode read in onCreate. onConfigurationChanged compares it with the new value to decide
     * whether a finished page must be recreated.
     */
    public int uiMode;
    public CompleteBopdRestoreXmlInfo restoreInfo;
    public boolean isEncrypted;
    public int storageType;
    public boolean isAutoBackup;
    public boolean isBopdBackup;
    public String fileName;
    public String savePath;
    /**
     * The last percent passed to applyProgress, which is at most 99. updateProgress compares
     * against it, and the notifications send it truncated to an int.
     */
    public double progress;
    /**
     * Selects the string set. 113 picks the backup texts and 114 the restore texts.
     * readIntentExtras falls back to 113 when the intent has no key_action.
     */
    public int action;
    /**
     * A copy of storageType made in readIntentExtras. onPause and onResume test it for 8 to clear
     * or register the share-folder keep-alive callback.
     */
    public int storageMode;
    public String title;
    public ExecuteOperation operation;
    public MessageListener messageListener;
    public String deleteParentPath;
    public String deleteFileName;
    public ApkInstaller apkInstaller;
    public HwTextView completedTextView;
    public HwTextView finishTextView;
    public ImageView completeImage;
    public HwButton knowButton;
    public LinearLayout knowButtonLayout;
    public LinearLayout cancelButtonLayout;
    public HwButton cancelButton;
    public LinearLayout backupLayout;
    public LinearLayout finishLayout;
    public Dialog stopDialog;
    public BroadcastReceiver mateReceiver = null;
    public Bundle extras = null;
    public boolean isInterrupted = false;
    public boolean isCanceling = false; // set when the user confirms stopping the running task
    public boolean isFinished = false;
    public boolean isPaused = false;
    /**
     * Body text for the finished-task notification. It is filled by showFinishState,
     * showCanceledText, markPending or markServerFull, and when it is still null at the end
     * showFinishedNotice picks a default.
     */
    public String noticeText = null;
    /**
     * doneModuleCount counts whole modules finished. The app, settings and SMS counters count
     * single items until they reach their type's total, at which point countItemDone adds one
     * module.
     */
    public int doneModuleCount = 0;
    public int appDoneCount = 0;
    public int settingDoneCount = 0;
    public int smsDoneCount = 0;
    /**
     * Starts at 1, so the division in updateProgress is never by zero before onUiReady sets the
     * real total. onUiReady also keeps 1 when the operation reports no types.
     */
    public int totalModuleCount = 1;
    /**
     * The fraction of the current item already done. The mark methods set it from success count,
     * data size and same-type total, and updateProgress adds it to the whole-module share.
     */
    public double moduleProgress = 0.0;
    public NotificationHelper notificationHelper = null;
    public BackupMateNotifyManager mateNotifyManager = null;
    public boolean stateFlag = false;
    public BroadcastReceiver themeReceiver = null;
    public boolean isBackupDone = false;
    /**
     * While true, message 1 advances the item's progress. It turns false once progress reaches the
     * item's data size, and messages 3 and 29 set it back to true.
     */
    public boolean isFirstProgress = true;
    public boolean isFirstRecorder = true;
    public NasMonitorBroadcastReceiver nasReceiver = null;
    public WifiMonitorBroadcastReceiver wifiReceiver = null;
    public String friendNoticeText = null;
    public boolean backupFriendPending = false;
    public boolean isBackupFriend = false;
    public boolean isBackupSpace = false;
    public boolean isStorageChanged = false;
    /**
     * Set by showBackupResult to tell whether at least one module succeeded. showRunningNotice and
     * showFinishedNotice use it to choose the finish or the unfinished title.
     */
    public boolean hasSuccess = false;
    /**
     * Set by refreshFinishUi. A finished page recreates itself on a uiMode change instead of only
     * reloading texts.
     */
    public boolean isExecuteDone = false;
    /**
     * Remembers which resource or counts each TextView shows, so onConfigurationChanged can reload
     * every text after a locale or configuration change. Entries in state 2 hold module counts,
     * not a string id.
     */
    public Map<TextView, ArrayResource> viewTextMap = new HashMap<>();

    /**
     * Message listener added to the response handler in onBeforeBind. It sends service messages to
     * this page's dispatch and to the dialogs for errors.
     */
    public class ExecuteCallback extends EmptyMessageCallback {

        public ExecuteCallback() {
        }

        /**
         * Order matters here. A subclass that takes the message in processMessage stops all
         * further handling. Otherwise the message first updates item state in dispatchMessage, and
         * then selectListItem scrolls the list to the item it names.
         */
        @Override
        public void handleOtherMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (processMessage(msg)) {
                return;
            }

            ExecuteActivity.onDispatchMessage(ExecuteActivity.this, msg);

            ExecuteActivity.onSelectListItem(ExecuteActivity.this, msg);
        }

        @Override
        public void handleReply(Message msg) {
            // Reply code 68 marks the items stopped and shows the service-state error under dialog
            // id 210, whose button aborts the task and finishes the page. Any other reply aborts
            // the task at once; onStorageLost and onBackupAction use this by passing an empty
            // message (what 0).
            if (msg.what == 68) {
                BackupLog.e("ExecuteActivity", "nas create Error spirit file.");

                ExecuteActivity.doResumeItemStates(ExecuteActivity.this);
                BaseActivity activity = ExecuteActivity.this;
                DialogUtil.showDialog(activity, null, activity.getResourceString(StringIds2.service_state_error),
                        ExecuteActivity.this, 210, 1, false, false);
                return;
            }

            // The abort runs only while an operation exists. Any exception from the service call
            // is logged and swallowed, so the callback never throws into the handler.
            try {
                if (ExecuteActivity.getOperation(ExecuteActivity.this) != null) {
                    ExecuteActivity.getOperation(ExecuteActivity.this).abortTask();
                }
            } catch (IllegalArgumentException e) {
                BackupLog.e("ExecuteActivity", "operation.abortDoing, Illegal");
            } catch (Exception e) {
                BackupLog.e("ExecuteActivity", "operation.abortDoing");
            }
        }

        @Override
        public void handleNotify(Message msg) {
            // Mode 512 is the storage-changed dialog shown by onStorageLost and onBackupAction.
            // While it is up, a memory notification is ignored, so that dialog is not replaced.
            if (DialogUtil.getCurrentMode() == 512) {
                BackupLog.i("ExecuteActivity", "storage changed dialog is show");
                return;
            }
            if (UiUtil.isTvCharacteristic()) {
                ExecuteActivity.getRecyclerAdapter(ExecuteActivity.this).setPaused(true);
            } else {
                ExecuteActivity.getListAdapter(ExecuteActivity.this).setFailedMode(true);
            }
            DialogUtil.dismissDialog(ExecuteActivity.this);
            // arg1 selects the memory error text. Dialog id 212 routes its button through
            // onButtonClick to abort and finish, and onCancel leaves a 212 dialog open.
            String text = UiUtil.getMemoryErrorMessage(msg.arg1);
            DialogUtil.showDialog(ExecuteActivity.this, null, text, ExecuteActivity.this, 212, 1, false, false);

            try {
                if (ExecuteActivity.getOperation(ExecuteActivity.this) != null) {
                    ExecuteActivity.getOperation(ExecuteActivity.this).abortTask();
                }
            } catch (IllegalArgumentException e) {
                BackupLog.e("ExecuteActivity", "operation.abortDoing Illegal");
            } catch (Exception e) {
                BackupLog.e("ExecuteActivity", "operation.abortDoing");
            }
        }

        @Override
        public void handleResume() {
            BaseActivity activity = ExecuteActivity.this;
            // Shown as a key dialog under id 210, the same id as the code-68 reply, so its button
            // also aborts the task and closes the page.
            DialogUtil.showKeyDialog(activity, null, activity.getResourceString(StringIds2.service_state_error),
                    ExecuteActivity.this, null, 210, 1, false);
        }
    }

    /**
     * Registered by initNasReceivers only, with a connectivity filter. Any connectivity broadcast
     * that arrives while Wi-Fi is still connected is ignored; a disconnect sends the page to
     * onStorageLost.
     */
    private class WifiMonitorBroadcastReceiver extends BroadcastReceiver {
        public WifiMonitorBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                BackupLog.i("ExecuteActivity", "WifiMonitorBroadcastReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            BackupLog.i("ExecuteActivity", "WifiMonitorBroadcastReceiver action = ", action);
            if (ArrayUtils.isAnyEmpty(action)) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && !ShareFolderUtil.isWifiConnected(context)) {
                BackupLog.i("ExecuteActivity", "WifiMonitorBroadcastReceiver, Wifi disconnect.");
                ExecuteActivity.handleStorageChange(ExecuteActivity.this);
            }
        }
    }

    /**
     * Receives the share-folder monitor's local broadcasts. A disconnect counts as storage loss
     * only when the page runs with storage type 8, and a connect is only logged.
     */
    private class NasMonitorBroadcastReceiver extends BroadcastReceiver {
        public NasMonitorBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                BackupLog.i("ExecuteActivity", "intent is null");
                return;
            }
            String action = intent.getAction();
            BackupLog.i("ExecuteActivity", "action = ", action);
            if (ArrayUtils.isAnyEmpty(action)) {
                return;
            }
            if ("com.huawei.android.common.uilogic.NasMonitor.DISCONNECT".equals(action)) {
                BackupLog.i("ExecuteActivity", "ExecuteActivity listened, nas is disconnect.");
                if (ExecuteActivity.getStorageType(ExecuteActivity.this) == 8) {
                    ExecuteActivity.handleStorageChange(ExecuteActivity.this);
                }
            } else if ("com.huawei.android.common.uilogic.NasMonitor.CONNECT".equals(action)) {
                BackupLog.i("ExecuteActivity", "ExecuteActivity listened, nas is connected.");
            } else {
                BackupLog.i("ExecuteActivity", "do not deal action");
            }
        }
    }

    /**
     * Deletes the task's record folder, parentPath/name, with all its contents on a separate
     * thread, so a large folder does not block the UI thread during a stop.
     */
    static class DeleteThread extends Thread {
        public String parentPath;
        public String name;

        public DeleteThread(String parentPath, String name) {
            super("deleteThread");
            this.parentPath = parentPath;
            this.name = name;
        }

        @Override
        public void run() {
            File file = SdCardFileUtils.getSdCardFile(this.parentPath + File.separator + this.name);
            BackupFileHelper.deleteRecursive(file);
        }
    }

    /**
     * Layout manager for the TV recycler list. It reports that it cannot scroll vertically, so the
     * list does not scroll on its own.
     */
    static class NonScrollLayoutManager extends LinearLayoutManager {

        public NonScrollLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * Stores the flag and returns the same value, so a caller can set it inside an expression.
     */
    public static boolean setInterrupted(ExecuteActivity activity, boolean interrupted) {
        activity.isInterrupted = interrupted;
        return interrupted;
    }

    /**
     * Leaving the run from outside clears the stored busy flag, as the run's end does.
     */
    public static void clearExecuteState(ExecuteActivity activity) {
        activity.clearBackupFlag();
    }

    public static String getDeleteParentPath(ExecuteActivity activity) {
        return activity.deleteParentPath;
    }

    /**
     * Resets both cross-instance flags. The next onCreate then starts with an inactive mask, and
     * onDestroy clears the shared registries.
     */
    public static void resetRunFlags() {
        MaskConfig.getInstance().setActive(false);
        setKeepAlive(false);
    }

    public static boolean getAutoBackup(ExecuteActivity activity) {
        return activity.isAutoBackup;
    }

    public static String getDeleteFileName(ExecuteActivity activity) {
        return activity.deleteFileName;
    }

    /**
     * Lowers the live count and returns the new value. Only onDestroy calls it on this page, and
     * only while the count is above zero.
     */
    public static int decreaseCount() {
        return --instanceCount;
    }

    public static String getSavePath(ExecuteActivity activity) {
        return activity.savePath;
    }

    public static String getFileName(ExecuteActivity activity) {
        return activity.fileName;
    }

    public static Bundle getExtras(ExecuteActivity activity) {
        return activity.extras;
    }

    public static boolean getStateFlag(ExecuteActivity activity) {
        return activity.stateFlag;
    }

    public static int getInstanceCount() {
        return instanceCount;
    }

    public static void stopExecute(ExecuteActivity activity) {
        activity.processStopWarningDialog();
    }

    public static int increaseCount() {
        return ++instanceCount;
    }

    public static void doResumeItemStates(ExecuteActivity activity) {
        activity.resumeItemStates();
    }

    public static ExecuteRecycleListAdapter getRecyclerAdapter(ExecuteActivity activity) {
        return activity.recyclerAdapter;
    }

    public static ExecuteActListAdapter getListAdapter(ExecuteActivity activity) {
        return activity.listAdapter;
    }

    public static void handleStorageChange(ExecuteActivity activity) {
        activity.onStorageLost();
    }

    public static int getStorageType(ExecuteActivity activity) {
        return activity.storageType;
    }

    public static ExecuteOperation getOperation(ExecuteActivity activity) {
        return activity.operation;
    }

    public static int getAction(ExecuteActivity activity) {
        return activity.action;
    }

    public static void doCancelFinishedNotice(ExecuteActivity activity) {
        activity.cancelFinishedNotice();
    }

    public static String getBackupPath(ExecuteActivity activity, boolean isAuto) {
        return activity.getBackupDir(isAuto);
    }

    public static void markModuleDone(ExecuteActivity activity, String name) {
        activity.markModuleByName(name);
    }

    public static void setKeepAlive(boolean alive) {
        ExecuteActivity.keepAlive = alive;
    }

    public static String setDeleteParentPath(ExecuteActivity activity, String path) {
        activity.deleteParentPath = path;
        return path;
    }

    public static String setDeleteFileName(ExecuteActivity activity, String name) {
        activity.deleteFileName = name;
        return name;
    }

    /**
     * Names the record folder that the task with this id backs up into: the current time, as the
     * auto backup names its records. It is also the folder a cancel deletes.
     */
    public static String applyTaskId(ExecuteActivity activity, int taskId) {
        BackupLog.i("ExecuteActivity", "applyTaskId: ", taskId);
        // The name stored here is the value deleteFileNoInstall later uses as the folder name
        // under deleteParentPath.
        return setDeleteFileName(activity, UiUtil.getCurrentTimeString());
    }

    /**
     * Takes a message before the page's own dispatch; a page that handles codes of its own
     * overrides it.
     *
     * @return whether the message was taken; this page takes none
     */
    protected boolean processMessage(Message msg) {
        return false;
    }

    public static void onDispatchMessage(ExecuteActivity activity, Message message) {
        activity.dispatchMessage(message);
    }

    public static void onSelectListItem(ExecuteActivity activity, Message message) {
        activity.selectListItem(message);
    }

    @Override
    public boolean onHomePressed() {
        if (!this.isFinished) {
            showStopDialog();
        } else {
            super.onHomePressed();
        }
        return true;
    }

    // fixed theme resource id
    @Override
    public void setTheme(int theme) {
        // The requested theme argument is discarded, so every caller gets the same theme.
        super.setTheme(33947656);
    }

    @Override
    public void finish() {
        // Clearing keepAlive before finishing makes onDestroy reset MaskConfig and ModuleRegistry,
        // because this instance will not be recreated.
        ExecuteActivity.setKeepAlive(false);
        super.finish();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item == null) {
            return false;
        }
        // The home item asks before stopping a running task or closes a finished one. The cancel
        // and ok items reuse the button handlers. In every case the item still goes to the
        // superclass afterwards.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (!this.isFinished) {
                showStopDialog();
            } else {
                finish();
            }
        } else if (id == IdRes.menu_cancel) {
            onCancelPressed();
        } else if (id == IdRes.menu_ok) {
            confirmDone();
        } else {
            BackupLog.i("ExecuteActivity", "do not deal id");
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        int itemId = item.getItemId();
        // Only a backup-to-device run with a connected mate device is handled here. A running task
        // gets the stop dialog, and a finished non-BOPD run goes back to BackupToMateActivity with
        // device type 4. A finished BOPD run falls through to the superclass.
        if (itemId == android.R.id.home && this.isBackupFriend && BackupMateUtils.hasHwMateDevice(this)) {
            if (!this.isFinished) {
                showStopDialog();
                return true;
            } else if (!this.isBopdBackup) {
                Intent intent = new Intent();
                intent.setClass(this, BackupToMateActivity.class);
                intent.putExtra("outside_device_type", 4);
                intent.putExtra("key_is_backup_mate_type", true);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == IdRes.execu_know_btn) {
            confirmDone();
        } else if (id == IdRes.execu_cancle_btn) {
            onCancelPressed();
        } else if (id == IdRes.install_button) {
            // The install button carries its BackupItemInfo as the view tag. For a backup dir
            // "/x", file name "rec" and package "com.a", the path is "/x/rec/com.a.apk".
            // installApk does nothing when no installer was created.
            BackupItemInfo tag = (BackupItemInfo) view.getTag();
            if (tag != null) {
                installApk(getBackupDir(this.isAutoBackup) + File.separator + this.fileName + File.separator
                        + tag.getPkgName() + ".apk");
            }
        } else {
            super.onClick(view);
        }
    }

    public final void selectListItem(Message msg) {
        int msgWhat = msg.what;
        // Only the per-item codes 2, 3, 28 and 29 scroll the list, and only on phones, where
        // listView exists. A position of -1 means the message carried no item name.
        if (this.listView != null && (msgWhat == 2 || msgWhat == 3 || msgWhat == 28 || msgWhat == 29)) {
            int position = findMessagePosition(msg);
            if (position != -1) {
                this.listView.setSelection(position);
            }
        }
    }

    /**
     * msg.obj must be a BackupConstant.MsgData. Its text is the item's logic name, which the
     * operation turns into an index and ViewUtils turns into a list position.
     */
    public final int findMessagePosition(Message msg) {
        if (msg.obj == null) {
            return -1;
        }
        String tag = ((BackupConstant.MsgData) msg.obj).getMessage();
        return ViewUtils.computeScrollPosition(this.operation.indexOfLogicName(tag), this.listView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!UiUtil.isTvCharacteristic()) {
            // TV pages hide the action bar, so only phones redraw the title and resize the
            // buttons.
            this.actionBar.setTitle(getCustomTitle());
            tintButtons();
        }
        if (this.viewTextMap != null) {
            for (Map.Entry<TextView, ArrayResource> entry : this.viewTextMap.entrySet()) {
                // Count entries are redrawn through showBackupResult, which writes into
                // completedTextView and resets hasSuccess and the image. String entries are simply
                // reloaded in the new configuration.
                if (entry.getValue().getState() == 2) {
                    showBackupResult(this.completedTextView, entry.getValue().getValues());
                } else {
                    entry.getKey().setText(entry.getValue().loadText(this));
                }
            }
        }
        refreshView();
        // Redraws the finish screen once every module is counted as done, because its texts and
        // images depend on the configuration.
        if (this.doneModuleCount == this.totalModuleCount) {
            refreshFinishUi();
        }
        applyListStyle();
        // A finished page whose night mode or other ui mode changed is recreated. This reloads
        // images and colours that the text refresh above does not cover.
        if (this.isExecuteDone && this.uiMode != newConfig.uiMode) {
            BackupLog.i("ExecuteActivity", "uiMode change and execute done, recreate");
            recreate();
        }
    }

    public final void applyListStyle() {
        UiUtil.setViewFullWidth(this, this.listView);
    }

    public final void tintButtons() {
        UiUtil.setAdaptiveWidth(this, this.knowButton);
        UiUtil.setAdaptiveWidth(this, this.cancelButton);
    }

    /**
     * Puts the list into its stopped look and disables every item that has not finished. The
     * finish screen is drawn only when the operation has an item list.
     */
    public final void resumeItemStates() {
        if (UiUtil.isTvCharacteristic()) {
            this.recyclerAdapter.setPaused(true);
        } else {
            this.listAdapter.setFailedMode(true);
        }
        if (!(this.operation == null || this.operation.getItems() == null)) {
            Iterator<BackupItemInfo> it = this.operation.getItems().iterator();
            while (it.hasNext()) {
                BackupItemInfo next = it.next();
                // Every item not marked 12 is disabled, as in onCancel.
                if (next.getErrorCode() != 12) {
                    next.setEnabled(false);
                }
            }
            refreshFinishUi();
        }
    }

    /**
     * Marks the run finished and activates MaskConfig, which lets a recreated instance with
     * keepAlive set redraw this screen. progressBar is set to null, so later applyProgress calls
     * leave the bar alone and countItemDone stops calling updateProgress.
     */
    public final void showFinishState(boolean isCancel) {
        this.isFinished = true;
        if (UiUtil.isTvCharacteristic()) {
            this.recyclerAdapter.setCanceled(isCancel);
        } else {
            this.listAdapter.setCancelled(isCancel);
        }
        MaskConfig.getInstance().setActive(true);
        this.progressBar = null;
        // Index 0 of the module counts is the number of successes and index 1 the number of
        // failures, as showBackupResult reads them.
        Integer[] moduleCount = this.operation.getModuleCounts();
        int resId;
        // An action other than 113 or 114 returns before any finish text is set, so the finish
        // texts stay as they were.
        if (this.action == 113) {
            resId = StringIds2.backup_execute_finish;
        } else if (this.action == 114) {
            resId = StringIds2.restore_execute_finish;
        } else {
            BackupLog.i("ExecuteActivity", "actionFlag is invalid");
            new LinearLayout.LayoutParams(-1, -2).gravity = 17;
            return;
        }
        // A cancelled run shows only the cancel text and image and skips the success count.
        if (isCancel) {
            showCanceledText(this.finishTextView);
            new LinearLayout.LayoutParams(-1, -2).gravity = 17;
            return;
        }
        this.viewTextMap.put(this.finishTextView, new ArrayResource(resId));
        showBackupResult(this.completedTextView, moduleCount);
        this.viewTextMap.put(this.completedTextView, new ArrayResource(moduleCount));
        // With zero successes the title and notice switch to the unfinished text. Otherwise the
        // notice repeats the completed-count line set by showBackupResult just above.
        if (moduleCount[0] == null) {
            return;
        }
        if (moduleCount[0].intValue() == 0) {
            this.finishTextView.setText(getResources().getString(StringIds2.unfinish_text));
            this.noticeText = getResources().getString(StringIds2.unfinish_text);
        } else {
            this.finishTextView.setText(getString(resId));
            this.noticeText = this.completedTextView.getText().toString();
        }
        new LinearLayout.LayoutParams(-1, -2).gravity = 17;
    }

    public final void showCanceledText(TextView textView) {
        // The completed line is copied into noticeText before it is hidden, so the notification
        // still shows the count reached before the cancel.
        if (this.completedTextView != null) {
            this.completedTextView.setVisibility(View.GONE);
            this.noticeText = this.completedTextView.getText().toString();
        }
        textView.setText(getResourceString(StringIds2.canceled_msg));
        this.viewTextMap.put(textView, new ArrayResource(StringIds2.canceled_msg));
        if (UiUtil.isTvCharacteristic()) {
            this.completeImage.setImageResource(DrawableRes.cancel_execute);
        } else {
            this.completeImage.setImageResource(DrawableRes.ic_failure);
        }
    }

    /**
     * Nothing is drawn when the success count is null. With zero successes, it builds a
     * success-and-failure notice, hides the line and shows the failure image. With successes, it
     * shows a plural count line; for example, counts {3, 1} show the three-item form of
     * execute_complete_result.
     */
    public final void showBackupResult(TextView textView, Integer[] counts) {
        if (counts[0] == null) {
            return;
        }
        if (counts[0].intValue() == 0) {
            String successText = getResources().getQuantityString(StringIds.backup_friend_success,
                    counts[0].intValue(), NumberFormatUtil.formatNumber(counts[0]));
            String failText = getResources().getQuantityString(StringIds.backup_friend_fail,
                    counts[1].intValue(), NumberFormatUtil.formatNumber(counts[1]));
            this.friendNoticeText = getString(StringIds2.details_two, successText, failText);
            this.hasSuccess = false;
            textView.setVisibility(View.GONE);
            if (UiUtil.isTvCharacteristic()) {
                this.completeImage.setImageResource(DrawableRes.cancel_execute);
            } else {
                this.completeImage.setImageResource(DrawableRes.ic_failure);
            }
        } else {
            this.hasSuccess = true;
            textView.setText(getResources().getQuantityString(StringIds.execute_complete_result,
                    counts[0].intValue(), counts[0]));
            textView.setVisibility(View.VISIBLE);
        }
        // A paused backup-to-device run that was not cancelled replaces the notice text. It is the
        // success text alone when the stored auto-backup storage type is 4, and otherwise the
        // success text plus the reminder text. The running notification is then reposted.
        if (this.isBackupFriend && !this.isCanceling && this.isPaused) {
            String successText = getResources().getQuantityString(StringIds.backup_friend_success,
                    counts[0].intValue(), NumberFormatUtil.formatNumber(counts[0]));
            int autoBackupStorageType = new BackupPrefs(this, "config_info").getInt("cur_backupstoragetype");
            BackupLog.i("ExecuteActivity", "autoBackupStorageType = ", Integer.valueOf(autoBackupStorageType));
            if (autoBackupStorageType == 4) {
                this.friendNoticeText = successText;
            } else {
                this.friendNoticeText = getString(StringIds2.details_two, successText,
                        getString(StringIds2.remind_open_auto));
            }
            showRunningNotice();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A backup-to-device launch moves the task to the background before the page is built.
            // onResume later turns this pending flag into isBackupFriend.
            this.backupFriendPending = intent.getBooleanExtra("key_backup_friend", false);
        }
        if (this.backupFriendPending) {
            moveTaskToBack(true);
        }
        BackupLog.i("ExecuteActivity", "onCreate");
        // A fresh start clears any mask left by a previous run. A recreated instance with
        // keepAlive set keeps it, so the finish screen can be redrawn below.
        if (!keepAlive) {
            MaskConfig.getInstance().setActive(false);
        }
        this.viewTextMap = new HashMap<>();
        increaseCount();
        // The helper mode must be applied before super.onCreate, which builds the views.
        new ActivityHelper(this).applyMode(1);
        super.onCreate(savedInstanceState);
        // Only a recreated instance whose previous run had finished, with keepAlive still set and
        // the mask active, goes straight to the finish screen.
        if (keepAlive && MaskConfig.getInstance().isActive()) {
            BackupLog.i("ExecuteActivity", "onCreate executeActivity and refreshFinishUi");
            refreshFinishUi();
        }
        registerThemeReceiver();
        this.uiMode = getResources().getConfiguration().uiMode;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        BackupLog.i("ExecuteActivity", "onPause");
        // The share-folder keep-alive callback is cleared here and registered again in onResume,
        // so it is active only while the page is in front.
        if (this.storageMode == 8) {
            NasMonitor.clearKeepAliveCallback();
        }
        super.onPause();
        this.isPaused = true;
        // A running backup-to-device task that has not been stopped posts its progress
        // notification. Other unfinished runs that were not interrupted post the standard
        // notification. A finished, stopped or interrupted run posts nothing here.
        boolean canNotify = !this.isCanceling && !this.isInterrupted;
        if (this.isBackupFriend && !this.isFinished && canNotify) {
            showRunningNotice();
        } else if (!this.isInterrupted && !this.isFinished) {
            showFinishedNotice();
        } else {
            BackupLog.i("ExecuteActivity", "do not care");
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        BackupLog.w("ExecuteActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(state);
        // The restore step runs after onCreate has already read keepAlive, so the flag is cleared
        // and does not carry over to a later create.
        ExecuteActivity.setKeepAlive(false);
    }

    @Override
    public void onResume() {
        BackupLog.i("ExecuteActivity", "onResume");
        // The first resume after a backup-to-device launch turns the pending flag into
        // isBackupFriend. It posts the running notice unless the run is a backup-space run.
        if (this.backupFriendPending) {
            if (!this.isBackupSpace) {
                showRunningNotice();
            }
            this.backupFriendPending = false;
            this.isBackupFriend = true;
        }
        this.isPaused = false;
        super.onResume();
        // When this app's own activity is on top of the task, both notifications are removed,
        // since the user can see the page itself.
        ActivityManager am = (ActivityManager) getSystemService("activity");
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                String pkgName = tasks.get(0).topActivity.getPackageName();
                if (!pkgName.isEmpty() && pkgName.equals(getPackageName())) {
                    cancelRunningNotice();
                    cancelFinishedNotice();
                }
            }
        }
        if (this.isFinished) {
            releaseWakeLock();
        }
        // Share-folder runs register the keep-alive callback with the device's IP only once, and
        // only while a device is known.
        if (this.storageMode == 8) {
            SambaDevice device = ShareFolderUtil.getDevice();
            if (!NasMonitor.isKeepAliveRegistered() && device != null) {
                NasMonitor.registerKeepAliveCallback(device.getIp());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        BackupLog.w("ExecuteActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Marks that the system may recreate this page. The next onCreate then keeps the mask, and
        // onDestroy leaves the shared registries alone.
        ExecuteActivity.setKeepAlive(true);
    }

    @Override
    public void onDestroy() {
        // Receivers are released before super.onDestroy. The shared MaskConfig and ModuleRegistry
        // are reset only when no recreated instance is expected.
        if (this.isBackupFriend) {
            cancelRunningNotice();
        }
        unregisterThemeReceiver();
        unregisterWifiReceiver();
        unregisterNasReceiver();
        super.onDestroy();
        if (!keepAlive) {
            MaskConfig.getInstance().reset();
            ModuleRegistry.getInstance().clear();
        }
        this.isCanceling = false;
        cancelFinishedNotice();
        if (this.apkInstaller != null) {
            this.apkInstaller.unregister();
        }
        if (ExecuteActivity.getInstanceCount() > 0) {
            ExecuteActivity.decreaseCount();
        }
        // The dialog is dismissed and dropped only when the page is not finishing.
        if (!(this.hwDialog == null || isFinishing())) {
            this.hwDialog.dismiss();
            this.hwDialog = null;
        }
    }

    /**
     * The three unregister methods return early when nothing is registered and null the field
     * afterwards, so onStorageLost and onDestroy can both call them for the same receiver.
     */
    public void unregisterThemeReceiver() {
        if (this.themeReceiver == null) {
            return;
        }
        unregisterReceiver(this.themeReceiver);
        this.themeReceiver = null;
    }

    public void unregisterWifiReceiver() {
        if (this.wifiReceiver == null) {
            return;
        }
        unregisterReceiver(this.wifiReceiver);
        this.wifiReceiver = null;
    }

    public void unregisterNasReceiver() {
        if (this.nasReceiver == null) {
            return;
        }
        // The share-folder receiver was registered with LocalBroadcastManager, so it must be
        // removed through the same manager and not through unregisterReceiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(this.nasReceiver);
        this.nasReceiver = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. While a task runs, back opens the stop dialog and is
        // consumed; after the run, back and every other key go to the superclass.
        if (keyCode != 4 || this.isFinished) {
            return super.onKeyDown(keyCode, event);
        }
        showStopDialog();
        return true;
    }

    public void registerThemeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.android.thememanager.applytheme");
        this.themeReceiver = new ExecuteExitReceiver(this);
        ReceiverRegistrar.registerReceiver(this, this.themeReceiver, intentFilter);
    }

    /**
     * Uses dialog id 1001, which onButtonClick routes to processStopResult. The dialog is kept in
     * stopDialog so dismissWaitDialog can close it if the task ends while it is open.
     */
    public final void showStopDialog() {
        String resourceString;
        if (this.action == 113) {
            resourceString = getResourceString(StringIds2.backup_stop_alert);
        } else {
            resourceString = getResourceString(StringIds2.restore_stop_alert);
        }
        DialogUtil.showDialog(this, null, resourceString, this, 1001, 2, false, false);
        this.stopDialog = DialogUtil.getDialog(this);
    }

    public final void processStopResult(int which) {
        // Only the positive button stops the task; any other button leaves it running.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            processStopWarningDialog();
        }
    }

    /**
     * isCanceling is set before the abort. Messages arriving during the stop then skip BI
     * reporting, showFinishedNotice returns early, and refreshFinishUi draws the cancelled state.
     * The abort runs only while the remote service is bound. If it throws, the folder delete and
     * the canceling dialog (id 102) are skipped and the exception is logged.
     */
    public final void processStopWarningDialog() {
        BiReportUtils.reportClickEvent(357);
        if (this.isBopdBackup) {
            CancleBoPDBackupBIData data = CancleBoPDBackupBIData.generateSelf(String.valueOf(this.isEncrypted),
                    BiReportUtils.getMediumType(this.storageType));
            BopdBiDateUtils.writeBopdDataByThread(getApplicationContext(), this.storageMode, data);
        }
        if (this.isBackupFriend) {
            cancelRunningNotice();
        }
        try {
            this.isCanceling = true;
            if (this.remoteService != null) {
                this.operation.abortTask();
            }
            deleteFileNoInstall();
            DialogUtil.showDialogByMode(this, null, getResourceString(StringIds2.canceling_msg), this, null, 102, 300,
                    null);
        } catch (IllegalArgumentException e) {
            BackupLog.e("ExecuteActivity", "processStopWarningDialog Illegal error");
        } catch (Exception e) {
            BackupLog.e("ExecuteActivity", "processStopWarningDialog error");
        }
    }

    /**
     * Both paths are set elsewhere, for example by applyTaskId. The delete runs on its own thread
     * and this method returns at once.
     */
    public final void deleteFileNoInstall() {
        new DeleteThread(this.deleteParentPath, this.deleteFileName).start();
    }

    /**
     * Both notice managers are created on first use and share notification id 2000, so the running
     * notice and the finished notice replace each other.
     */
    public final void cancelRunningNotice() {
        if (this.mateNotifyManager == null) {
            this.mateNotifyManager = new BackupMateNotifyManager(this);
        }
        this.mateNotifyManager.clearNotification2(2000);
    }

    public final void cancelFinishedNotice() {
        if (this.notificationHelper == null) {
            this.notificationHelper = new NotificationHelper(this);
        }
        this.notificationHelper.cancel(2000);
    }

    public final void showRunningNotice() {
        if (this.mateNotifyManager == null) {
            this.mateNotifyManager = new BackupMateNotifyManager(this);
        }
        // There are three states. A finished run with storage intact posts the result titled by
        // hasSuccess. A storage change posts the failure text whether or not the run is finished.
        // Otherwise the progress is posted as an int; for example, 47.8 becomes 47.
        if (this.isFinished && !this.isStorageChanged) {
            if (this.hasSuccess) {
                this.mateNotifyManager.notifyBackupResult(2000, getString(StringIds2.backup_friend_finish),
                        this.friendNoticeText);
            } else {
                this.mateNotifyManager.notifyBackupResult(2000, getString(StringIds2.unfinish_text),
                        this.friendNoticeText);
            }
        } else if (this.isStorageChanged) {
            this.mateNotifyManager.notifyBackupResult(2000, getString(StringIds2.backup_friend_fail_tip),
                    getString(StringIds2.backup_storage_changed));
        } else {
            this.mateNotifyManager.notifyBackupProgress(2000, (int) this.progress);
        }
    }

    public final void showFinishedNotice() {
        // A stopped or interrupted run posts no notification.
        if (this.isInterrupted || this.isCanceling) {
            return;
        }
        if (this.notificationHelper == null) {
            this.notificationHelper = new NotificationHelper(this);
        }
        // A finished run posts a default text when none was set, with progress -1. A running one
        // posts only after a notice text and the progress bar exist, so nothing is posted before
        // the first item message or after showFinishState drops the bar.
        if (this.isFinished) {
            if (this.noticeText == null) {
                if (this.hasSuccess) {
                    this.noticeText = getResourceString(StringIds2.completed_msg);
                } else {
                    this.noticeText = getResourceString(StringIds2.unfinish_text);
                }
            }
            this.notificationHelper = new NotificationHelper(this);
            this.notificationHelper.updateProgress(2000, this.action, this.noticeText, -1);
        } else if (this.noticeText != null && this.progressBar != null) {
            this.notificationHelper.updateProgress(2000, this.action, this.noticeText, (int) this.progress);
        }
    }

    /**
     * Does nothing once the run is finished. The order matters: the storage-changed dialog (mode
     * 512) goes up first, then the items are stopped, then the empty reply (what 0) aborts the
     * task through handleReply. Actions other than 113 and 114 return before any of this.
     */
    public final void onStorageLost() {
        if (this.isFinished) {
            return;
        }
        // Partial mode makes onCancel return early, so the abort that follows does not
        // replace the storage-changed dialog.
        if (!UiUtil.isTvCharacteristic()) {
            this.listAdapter.setPartialMode(true);
        }
        if (this.action == 113) {
            BiReportUtils.reportLinkErrorDialog(this.storageType);
            DialogUtil.showDialog(this, null, getString(StringIds2.backup_storage_changed), this,
                    512, 1, false, false);
        } else if (this.action != 114) {
            return;
        } else {
            DialogUtil.showDialog(this, null, getString(StringIds2.restore_storage_changed), this,
                    512, 1, false, false);
        }
        resumeItemStates();
        this.messageListener.handleReply(Message.obtain());
        // Both monitors are removed once storage is lost, so a later disconnect broadcast cannot
        // trigger this method again.
        unregisterNasReceiver();
        unregisterWifiReceiver();
    }

    public final void exitToStart() {
        // Storage type 8 just closes the page, and a BOPD run goes back. Other runs open the
        // medium selection page on phones, or the start activity by class name on TV, and then
        // close.
        if (this.storageType == 8) {
            finish();
        } else if (this.isBopdBackup) {
            onBackPressed();
        } else {
            if (!UiUtil.isTvCharacteristic()) {
                startActivity(new Intent(getApplicationContext(), OuterMediumSelectionActivity.class));
            } else {
                Intent intent = new Intent();
                intent.setClassName(this, "com.huawei.KoBackup.InitializeActivity");
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Dialog id 8 makes the button abort the task and finish the page. The item, when given, is
     * disabled first so it shows as not done.
     */
    public final void showReadStorageError(BackupItemInfo msgInfo) {
        if (msgInfo != null) {
            msgInfo.setEnabled(false);
        }
        DialogUtil.showDialog(this, null, getResourceString(StringIds2.read_storage_error), this,
                8, 1, false, false);
    }

    public final void showDataEmptyDialog() {
        DialogUtil.showDialog(this, null, getResourceString(StringIds2.data_is_empty), this, 8, 1, false, false);
    }

    public final void refreshView() {
        // The TV adapter rebuilds its groups before notifying, while the phone adapter only needs
        // the change notice.
        if (UiUtil.isTvCharacteristic()) {
            this.recyclerAdapter.refreshGroups();
            this.recyclerAdapter.notifyDataSetChanged();
            return;
        }
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Error code 14 is the code markPending also sets when an item starts. The item becomes
     * enabled, its module name fills the title line, and the notice text switches to the restoring
     * text.
     */
    public final void markServerFull(BackupItemInfo msgInfo) {
        if (msgInfo != null) {
            msgInfo.setErrorCode(14);
            msgInfo.setEnabled(true);
            showModuleTitle(msgInfo);
        }
        refreshView();
        this.noticeText = getResourceString(StringIds2.restoring);
    }

    public final void markServerNoSpace(BackupItemInfo msgInfo) {
        if (msgInfo != null) {
            msgInfo.setErrorCode(11);
            this.moduleProgress = 0.0d;
            // moduleProgress is successes divided by data size times the number of same-type
            // items. For example, 30 successes, size 100 and 2 items give 0.15. It stays 0 when
            // either factor is zero, which avoids dividing by zero.
            int size = this.operation.getSameModeTypeTotal(msgInfo);
            if (!(msgInfo.getDataSize() == 0 || size == 0)) {
                this.moduleProgress = (1.0d * ((double) msgInfo.getSuccessCount()))
                        / ((double) (msgInfo.getDataSize() * size));
            }
            // Progress is pushed only above one percent of the item. An app item (type 507) is
            // also marked finished at that point.
            if (this.moduleProgress > 0.01d) {
                refreshView();
                updateProgress(false, msgInfo);
                if (msgInfo.getType() == 507) {
                    msgInfo.setFinished(true);
                }
            }
            // The list redraws every tenth success and on every message for type 521, which limits
            // redraws on large items.
            if (msgInfo.getSuccessCount() % 10 == 0 || msgInfo.getType() == 521) {
                refreshView();
            }
        }
    }

    /**
     * Like markServerNoSpace, this stores error code 11 and pushes the partial progress. It also
     * disables the item and stores the message code -7, which reportModuleState records for the
     * item.
     */
    public final void markIcon(BackupItemInfo msgInfo) {
        if (msgInfo != null) {
            msgInfo.setErrorCode(11);
            msgInfo.setEnabled(false);
            int size = this.operation.getSameModeTypeTotal(msgInfo);
            this.moduleProgress = 0.0d;
            if (!(msgInfo.getDataSize() == 0 || size == 0)) {
                this.moduleProgress = (1.0d * ((double) msgInfo.getSuccessCount()))
                        / ((double) (msgInfo.getDataSize() * size));
            }
            if (this.moduleProgress > 0.01d) {
                updateProgress(false, msgInfo);
                if (msgInfo.getType() == 507) {
                    msgInfo.setFinished(true);
                }
            }
            if (msgInfo.getSuccessCount() % 10 == 0) {
                refreshView();
            }
            msgInfo.setMaxProgress(-7);
            reportModuleState(msgInfo, msgInfo.getMaxProgress());
        }
    }

    /**
     * Hides and disables the item and records code 1067 for it in the module registry.
     */
    public final void markTerminated(BackupItemInfo msgInfo) {
        if (msgInfo != null) {
            msgInfo.setHidden(true);
            msgInfo.setEnabled(false);
            msgInfo.setMaxProgress(1067);
            reportModuleState(msgInfo, msgInfo.getMaxProgress());
        }
        refreshView();
    }

    public final void showModuleTitle(BackupItemInfo msgInfo) {
        int resId;
        // Maps the item type to the title resource. Some pairs of types share a title, such as 503
        // and 512. Unknown types return early and leave the current title in place.
        switch (msgInfo.getType()) {
            case 500:
                resId = StringIds2.contact;
                break;
            case 501:
                resId = StringIds2.calllog;
                break;
            case 502:
                resId = StringIds2.sms;
                break;
            case 503:
            case 512:
                resId = StringIds2.item_photo;
                break;
            case 504:
            case 513:
                resId = StringIds2.media_music;
                break;
            case 505:
            case 514:
                resId = StringIds2.item_video;
                break;
            case 506:
            case 515:
                resId = StringIds2.doc;
                break;
            case 507:
                resId = StringIds2.apps_datas;
                break;
            case 508:
                resId = StringIds2.system_settings;
                break;
            case 520:
                resId = StringIds2.notepad;
                break;
            case 521:
                resId = StringIds2.record;
                break;
            case 522:
                resId = StringIds2.calendar;
                break;
            default:
                return;
        }
        setModuleTitle(resId);
    }

    public final void setModuleTitle(int resId) {
        this.moduleTextView.setText(getString(resId));
        // Storing the resource id lets onConfigurationChanged reload the title in a new locale.
        this.viewTextMap.put(this.moduleTextView, new ArrayResource(resId));
    }

    public final void markNasDamaged(BackupItemInfo msgInfo, int msgWhat) {
        // The record folder is deleted only when code 4 arrives for an item that has made no
        // progress. handleStateMessage always passes 4 here.
        if (msgInfo != null && msgWhat == 4 && msgInfo.getProgress() <= 0) {
            deleteFileNoInstall();
        }
    }

    public final void markCompletedProgress(BackupItemInfo info) {
        if (info != null) {
            info.setErrorCode(11);
            info.setEnabled(false);
            int size = this.operation.getSameModeTypeTotal(info);
            this.moduleProgress = 0.0d;
            if (!(info.getDataSize() == 0 || size == 0)) {
                // Same fraction as markServerNoSpace, computed in float. This path stores code 12
                // in the max-progress slot, which differs from the error code 11 set just above.
                this.moduleProgress = (1.0f * ((float) info.getSuccessCount())) / ((float) (info.getDataSize() * size));
            }
            if (this.moduleProgress > 0.01d) {
                updateProgress(false, info);
                if (info.getType() == 507) {
                    info.setFinished(true);
                }
            }
            if (info.getSuccessCount() % 10 == 0) {
                refreshView();
            }
            info.setMaxProgress(12);
            reportModuleState(info, info.getMaxProgress());
        }
    }

    public final void markCompleted(BackupItemInfo info) {
        // Code 12 marks the item done, and resumeItemStates and onCancel keep such items
        // enabled.
        info.setErrorCode(12);
        countItemDone(info);
        refreshView();
    }

    public final void handleModuleDone(BackupItemInfo msgInfo, int msgWhat) {
        if (msgInfo == null) {
            BackupLog.e("ExecuteActivity", "doOnOneModuleDone, progressInfo is null.");
            return;
        }
        // When both recorder modules are present, the first type-521 item is held back. The second
        // adds its timestamp to the held one and passes on its disabled state and package name,
        // and then only the held item is counted. With one recorder module, the item is processed
        // directly.
        if (msgInfo.getType() == 521) {
            if (hasRecorderModule() && this.isFirstRecorder) {
                this.isFirstRecorder = false;
                this.recorderInfo = msgInfo;
                msgInfo = null;
            } else if (this.recorderInfo != null) {
                boolean enabled = msgInfo.isEnabled();
                String pkg = msgInfo.getPkgName();
                long size = msgInfo.getTimestamp();
                msgInfo = this.recorderInfo;
                msgInfo.setTimestamp(msgInfo.getTimestamp() + size);
                if (!enabled) {
                    msgInfo.setEnabled(false);
                    msgInfo.setPkgName(pkg);
                }
            }
        }
        if (msgInfo == null) {
            return;
        }
        // Code 2 goes to onItemDone, which skips the redraw after the last module. Code 3 goes to
        // markCompleted, which always redraws.
        if (msgWhat == 2) {
            onItemDone(msgInfo);
        } else {
            markCompleted(msgInfo);
        }
    }

    public final void countItemDone(BackupItemInfo info) {
        // Apps, settings and SMS count single items and add one module only when their counter
        // reaches the same-type total. With 3 apps, the third completion adds the module. Any
        // other type counts as one module per completion.
        int type = info.getType();
        if (type == 507) {
            this.appDoneCount++;
            if (this.appDoneCount == this.operation.getSameModeTypeTotal(info)) {
                this.doneModuleCount++;
            }
        } else if (type == 508) {
            this.settingDoneCount++;
            if (this.settingDoneCount == this.operation.getSameModeTypeTotal(info)) {
                this.doneModuleCount++;
            }
        } else if (type == 502) {
            this.smsDoneCount++;
            if (this.smsDoneCount == this.operation.getSameModeTypeTotal(info)) {
                this.doneModuleCount++;
            }
        } else {
            this.doneModuleCount++;
        }
        // No progress update once showFinishState has dropped the bar.
        if (this.progressBar != null) {
            updateProgress(true, info);
        }
    }

    public void updateProgress(boolean isOneDone, BackupItemInfo progressInfo) {
        if (progressInfo == null) {
            return;
        }
        double appPercent = 0.0;
        double settingPercent = 0.0;
        double smsPercent = 0.0;
        // The app, settings or SMS fraction of the current type adds partial credit. It stays 0
        // when the type is fully counted, because that module is already in doneModuleCount.
        if (progressInfo.getType() == 507) {
            int appTotalCount = this.operation.getSameModeTypeTotal(progressInfo);
            if (!(appTotalCount == 0 || this.appDoneCount == appTotalCount)) {
                appPercent = (1.0d * ((double) this.appDoneCount)) / ((double) appTotalCount);
            }
        } else if (progressInfo.getType() == 508) {
            int settingsTotalCount = this.operation.getSameModeTypeTotal(progressInfo);
            if (!(settingsTotalCount == 0 || this.settingDoneCount == settingsTotalCount)) {
                settingPercent = (1.0d * ((double) this.settingDoneCount)) / ((double) settingsTotalCount);
            }
        } else if (progressInfo.getType() == 502) {
            int messageTotalCount = this.operation.getSameModeTypeTotal(progressInfo);
            if (!(messageTotalCount == 0 || this.smsDoneCount == messageTotalCount)) {
                smsPercent = (1.0d * ((double) this.smsDoneCount)) / ((double) messageTotalCount);
            }
        } else {
            BackupLog.d("ExecuteActivity", "do not deal type");
        }
        // For example, with 4 modules, 1 done, apps at 2 of 5 (0.4) and moduleProgress 0.2, the
        // result is 25 + 25 × 0.6 = 40. The partial share is skipped only when a whole item
        // finished and neither the app nor the settings fraction is positive.
        double percent = ((1.0d * ((double) this.doneModuleCount)) / ((double) this.totalModuleCount)) * 100.0d;
        if (!(isOneDone && appPercent <= 0.0d && settingPercent <= 0.0d)) {
            percent += ((100.0d / ((double) this.totalModuleCount))
                    * (((this.moduleProgress + appPercent) + settingPercent) + smsPercent));
        }
        // Only gains of more than one point are applied, which reduces redraws and notification
        // updates.
        if (percent - this.progress > 1.0d) {
            applyProgress(percent);
        }
    }

    public void applyProgress(double value) {
        // The bar stops at 99 until the finish screen replaces it; for example, 100.0 is shown as
        // 99.
        if (value >= 100.0) {
            value = 99.0;
        }
        this.progress = value;
        ProgressBar bar = this.progressBar;
        if (bar != null) {
            bar.setProgress((int) value);
            // While paused, the bar change is also sent to the notification. A backup-to-device
            // run that is not cancelled uses the running notice, and other runs use the standard
            // notice.
            if (this.isBackupFriend && !this.isCanceling && this.isPaused) {
                showRunningNotice();
            } else if (this.isPaused) {
                showFinishedNotice();
            } else {
                BackupLog.i("ExecuteActivity", "do nothing");
            }
        }
        if (this.percentView != null) {
            this.percentView.setText(DeviceInfoUtils.formatPercent((int) value));
        }
    }

    public final void onItemDone(BackupItemInfo finishedInfo) {
        if (finishedInfo == null) {
            BackupLog.e("ExecuteActivity", "progressInfo = null");
            return;
        }
        finishedInfo.setErrorCode(12);
        BackupLog.i("ExecuteActivity", "processCommMsgDone does not copy");
        countItemDone(finishedInfo);
        // The redraw after the last module is skipped, because the finish screen redraws the list
        // anyway.
        if (this.doneModuleCount < this.totalModuleCount) {
            refreshView();
        }
    }

    public final void markModuleByName(String name) {
        // Looks up the item by logic name and marks it done and completed with code 12. Unknown
        // names are ignored.
        BackupItemInfo info = this.operation.findItemByLogicName(name);
        if (info != null) {
            info.setErrorCode(12);
            info.setCompleted(true);
            refreshView();
        }
    }

    public final void dispatchMessage(Message msg) {
        int msgWhat = msg.what;
        // The item is looked up before any checks, so every handler gets the same item, which may
        // be null. State codes are tried first; the remaining codes come from the switch, and
        // unknown codes are ignored.
        BackupItemInfo moduleInfo = this.operation.getModuleFromMessage(msg);
        if (isCancelPending()) {
            return;
        }
        if (handleStateMessage(msgWhat, moduleInfo)) {
            return;
        }
        switch (msgWhat) {
            case -7:
                markIcon(moduleInfo);
                break;
            case 9:
                markOutOfServer(moduleInfo);
                break;
            case 23:
                saveCompleteLogo(moduleInfo);
                break;
            case 27:
                markProgress(msg, moduleInfo);
                break;
            case 12:
                markCompletedProgress(moduleInfo);
                break;
            case 13:
                markDone(moduleInfo);
                break;
            default:
                break;
        }
    }

    public final boolean handleStateMessage(int msgWhat, BackupItemInfo msgInfo) {
        boolean handled = false;
        switch (msgWhat) {
            // Codes 11 and 43 open dialog id 8, which ends the run when its button is pressed.
            // Codes 28 and 29 mark an item as started, and 29 also restarts the first-progress
            // tracking.
            case 11:
                showReadStorageError(msgInfo);
                handled = true;
                break;
            case 43:
                showDataEmptyDialog();
                handled = true;
                break;
            case 1067:
                markTerminated(msgInfo);
                handled = true;
                break;
            case 28:
                markPending(msgInfo);
                handled = true;
                break;
            case 29:
                this.isFirstProgress = true;
                markServerFull(msgInfo);
                handled = true;
                break;
            // Code 0 counts one success and pushes the partial progress. Code 1 advances the item
            // only until its progress equals its data size, and then pushes the same partial
            // progress.
            case 0:
                if (msgInfo != null) {
                    msgInfo.addSuccessCount();
                    markServerNoSpace(msgInfo);
                }
                handled = true;
                break;
            case 1:
                if (msgInfo != null) {
                    if (this.isFirstProgress) {
                        msgInfo.advance();
                    }
                    if (msgInfo.getProgress() == msgInfo.getDataSize()) {
                        this.isFirstProgress = false;
                    }
                    markServerNoSpace(msgInfo);
                }
                handled = true;
                break;
            case 2:
                handleModuleDone(msgInfo, msgWhat);
                handled = true;
                break;
            case 3:
                this.isFirstProgress = true;
                handleModuleDone(msgInfo, msgWhat);
                handled = true;
                break;
            // Code 4 marks the backup as done, so dismissWaitDialog draws the finish screen. Code
            // 5 finishes only restore runs or already finished backups. Code 6 is consumed with no
            // effect.
            case 4:
                markNasDamaged(msgInfo, msgWhat);
                this.isBackupDone = true;
                dismissWaitDialog();
                handled = true;
                break;
            case 5:
                dismissWaitDialog();
                handled = true;
                break;
            case 6:
                handled = true;
                break;
            default:
                break;
        }
        // Every code, handled or not, is reported with the run's flags unless a stop is in
        // progress.
        if (!this.isCanceling) {
            BiReportUtils.reportBopdOperation(getApplicationContext(), msgWhat, this.isEncrypted,
                    this.operation.getItems(), msgInfo, this.isBackupFriend, this.storageType, this.isAutoBackup,
                    this.isBopdBackup, this.isBopdRecord, this.restoreInfo);
        }
        return handled;
    }

    public final boolean isCancelPending() {
        return false;
    }

    /**
     * Marks the item as in progress (code 14), shows its module title and sets the notice to the
     * backing-up text.
     */
    public final void markPending(BackupItemInfo msgInfo) {
        if (msgInfo != null) {
            msgInfo.setErrorCode(14);
            msgInfo.setEnabled(true);
            showModuleTitle(msgInfo);
        }
        refreshView();
        this.noticeText = getResourceString(StringIds2.backuping);
    }

    public final void markProgress(Message msg, BackupItemInfo msgInfo) {
        if (msgInfo != null) {
            msgInfo.setEnabled(false);
            // arg1 of the message is stored as the item's max progress and recorded in the
            // registry under the same value.
            msgInfo.setMaxProgress(msg.arg1);
            reportModuleState(msgInfo, msg.arg1);
        }
        refreshView();
    }

    public final void saveCompleteLogo(BackupItemInfo info) {
        if (info != null) {
            info.setEnabled(false);
            info.setMaxProgress(23);
            reportModuleState(info, info.getMaxProgress());
        }
        refreshView();
    }

    public final void markOutOfServer(BackupItemInfo msgInfo) {
        if (msgInfo != null) {
            msgInfo.setEnabled(false);
            msgInfo.setMaxProgress(9);
            reportModuleState(msgInfo, msgInfo.getMaxProgress());
        }
        refreshView();
    }

    public final void markDone(BackupItemInfo info) {
        if (info != null) {
            info.setErrorCode(11);
            info.setEnabled(false);
            int size = this.operation.getSameModeTypeTotal(info);
            this.moduleProgress = 0.0d;
            if (!(info.getDataSize() == 0 || size == 0)) {
                this.moduleProgress = (1.0d * ((double) info.getSuccessCount())) / ((double) (info.getDataSize() * size));
            }
            if (this.moduleProgress > 0.01d) {
                updateProgress(false, info);
                if (info.getType() == 507) {
                    info.setFinished(true);
                }
            }
            if (info.getSuccessCount() % 10 == 0) {
                refreshView();
            }
            info.setMaxProgress(13);
            reportModuleState(info, info.getMaxProgress());
        }
    }

    /**
     * App items (type 507) register their file path. Other items register the resource name of
     * their task id, which stays empty when that resource is missing. Media modules use addEntry
     * with their label, and all others use putEntry.
     */
    public final void reportModuleState(BackupItemInfo msgInfo, int resId) {
        String sPath = "";
        if (msgInfo.getType() == 507) {
            sPath = msgInfo.getFilePath();
        } else {
            try {
                sPath = getString(msgInfo.getTaskId());
            } catch (Resources.NotFoundException e) {
                // a missing name resource leaves the name empty
            }
        }
        if (BackupObject.isMediaModule(msgInfo.getPkgName())) {
            ModuleRegistry.getInstance().addEntry(msgInfo.getPkgName(), sPath, msgInfo.getLabel(), resId);
        } else {
            ModuleRegistry.getInstance().putEntry(msgInfo.getPkgName(), sPath, resId);
        }
    }

    public final void confirmDone() {
        // Closing the finished page hides the list first, then leaves to the BOPD settings page
        // for a BOPD run, or to the mate page for a backup-to-device run with a mate device. The
        // page is finished in every case.
        if (UiUtil.isTvCharacteristic()) {
            this.recyclerAdapter.setHidden(true);
        } else {
            this.listAdapter.setListShowing(true);
        }
        if (this.isBopdBackup) {
            this.isCanceling = false;
            Intent intent = new Intent();
            intent.setClass(this, BopdSettingActivity.class);
            startActivity(intent);
        } else {
            // The result broadcast is sent only while the application reports it is not ready. It
            // is sent before isCanceling is cleared, so it still carries whether the user stopped
            // the run.
            if (!HwBackupBaseApplication.getInstance().isReady()) {
                sendBroadcastToHicloud(this.isCanceling);
            }
            this.isCanceling = false;
            if (this.isBackupFriend && BackupMateUtils.hasHwMateDevice(this)) {
                Intent intent = new Intent();
                intent.setClass(this, BackupToMateActivity.class);
                intent.putExtra("outside_device_type", 4);
                intent.putExtra("key_is_backup_mate_type", true);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * resultId is -1 for a stopped run and 0 otherwise. Only receivers holding the named
     * permission receive the broadcast.
     */
    public final void sendBroadcastToHicloud(boolean isCanceled) {
        Intent intent = new Intent();
        intent.setAction("com.huawei.android.intent.action.MIGRATE_DATA");
        if (isCanceled) {
            intent.putExtra("resultId", -1);
        } else {
            intent.putExtra("resultId", 0);
        }
        intent.putExtra("resultSrc", "HwBackup");
        BackupLog.i("ExecuteActivity", "send Broadcast To Hicloud");
        sendBroadcast(intent, "com.huawei.hicloud.permission.MIGRATE_DATA");
    }

    public final void onCancelPressed() {
        showStopDialog();
    }

    public final void dismissWaitDialog() {
        boolean showFinish = false;
        // Only a restore run or a backup already marked done moves to the finish screen. The
        // dialog is closed unless it is the storage-changed dialog, any stop dialog is closed, and
        // the wake lock is released.
        if (this.action == 114 || this.isBackupDone) {
            showFinish = true;
        }
        if (showFinish) {
            refreshFinishUi();
            if (DialogUtil.getCurrentMode() != 512) {
                DialogUtil.dismissDialog(this);
            }
            if (this.stopDialog != null) {
                this.stopDialog.dismiss();
            }
            releaseWakeLock();
        }
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extras come from the DialogConfig singleton, not from the intent. Missing values
            // default to action 113, storage 1 and false flags. restoreInfo is set only when the
            // extra has the expected type.
            this.extras = DialogConfig.getInstance().getExtras();
            this.action = intent.getIntExtra("key_action", 113);
            this.storageType = intent.getIntExtra("key_storage", 1);
            this.storageMode = this.storageType;
            this.fileName = intent.getStringExtra("key_file_name");
            this.savePath = intent.getStringExtra("key_save_path");
            this.isEncrypted = intent.getBooleanExtra("key_is_encrpted", false);
            this.backupFriendPending = intent.getBooleanExtra("key_backup_friend", false);
            this.isBackupSpace = intent.getBooleanExtra("key_backup_space_flag", false);
            this.isAutoBackup = intent.getBooleanExtra("key_autobackup", false);
            this.isBopdBackup = intent.getBooleanExtra("key_isbackup_bopd", false);
            this.isBopdRecord = intent.getBooleanExtra("key_bopd_record", false);
            Serializable serializable = intent.getSerializableExtra("key_restoreinfo");
            if (serializable instanceof CompleteBopdRestoreXmlInfo) {
                this.restoreInfo = (CompleteBopdRestoreXmlInfo) serializable;
            }
        }
    }

    /**
     * Can run several times, for example from onComplete and dismissWaitDialog. It clears the
     * stored busy flag, swaps the progress layout for the finish layout and draws the cancelled
     * state only when a stop was confirmed while the service was bound.
     */
    public final void refreshFinishUi() {
        this.isExecuteDone = true;
        clearBackupFlag();
        if (!(this.backupLayout == null || this.finishLayout == null)) {
            this.backupLayout.setVisibility(View.GONE);
            this.finishLayout.setVisibility(View.VISIBLE);
        }
        if (this.isCanceling && this.remoteService != null) {
            showFinishState(true);
        } else {
            showFinishState(false);
        }
        // A paused run also refreshes its notification to show the result.
        if (this.isBackupFriend && !this.isCanceling && this.isPaused) {
            showRunningNotice();
        } else if (this.isPaused) {
            showFinishedNotice();
        } else {
            BackupLog.i("ExecuteActivity", "do nothing");
        }
        refreshView();
        showCompletedButtons();
        releaseWakeLock();
    }

    public final void showCompletedButtons() {
        // On phones, the done button replaces the cancel button. TV pages have no such buttons
        // bound.
        if (!(this.knowButtonLayout == null || this.cancelButtonLayout == null || UiUtil.isTvCharacteristic())) {
            this.knowButtonLayout.setVisibility(View.VISIBLE);
            this.cancelButtonLayout.setVisibility(View.GONE);
        }
    }

    public final void clearBackupFlag() {
        new PreferenceStore(this, "config_info_service").putBoolean("is_backing_or_restoring", false);
    }

    @Override
    public void clearListener() {
        this.connectionListener = new ExecuteTaskCallback(this);
    }

    @Override
    public RemoteObserver getResponseHandler() {
        // A new router is created on every call, replacing any earlier one. onBeforeBind then adds
        // the listener to it.
        this.responseHandler = new MessageRouter();
        return this.responseHandler;
    }

    @Override
    public void onBeforeBind() {
        // The listener is created on every bind. It is added to the router only when one exists,
        // together with the current operation and this page as the time-left target.
        this.messageListener = new ExecuteCallback();
        RemoteObserver handler = this.responseHandler;
        if (handler != null) {
            handler.setConfig(this.operation);
            this.responseHandler.addListener(this.messageListener);
            this.responseHandler.setTimeLeft(this);
        }
    }

    @Override
    public void onBackupAction(String path) {
        if (this.isFinished) {
            return;
        }
        // Does nothing once the run is finished, or while the storage path for the current type
        // still exists.
        if (StorageVolumeUtil.hasStoragePath(this, this.storageType)) {
            return;
        }
        // A backup run marks the storage as changed and the run as interrupted. When paused, it
        // swaps the finished notice for the failure notice. A restore run only shows its dialog,
        // and other actions return.
        if (this.action == 113) {
            BiReportUtils.reportLinkErrorDialog(this.storageType);
            DialogUtil.showDialog(this, null, getString(StringIds2.backup_storage_changed), this,
                    512, 1, false, false);
            this.isStorageChanged = true;
            this.isInterrupted = true;
            if (this.isPaused) {
                cancelFinishedNotice();
                showRunningNotice();
            }
        } else if (this.action != 114) {
            BackupLog.i("ExecuteActivity", "doWithSdCardStateChange, do not need deal action");
            return;
        } else {
            DialogUtil.showDialog(this, null, getString(StringIds2.restore_storage_changed), this,
                    512, 1, false, false);
        }
        // Here the task is aborted before the items are stopped, the reverse of onStorageLost. The
        // SD-card receiver is then removed so the check does not repeat.
        this.messageListener.handleReply(Message.obtain());
        resumeItemStates();
        unregisterSdCardReceiver();
    }

    public final String getBackupDir(boolean isAuto) {
        // Storage type 5 always uses the unencrypted folder for type 2 and ignores isAuto.
        // Encrypted runs use the second folder method.
        if (this.storageType == 5) {
            return StorageVolumeUtil.getBackupFilesDir(HwBackupBaseApplication.getInstance(), 2, false);
        }
        if (!this.isEncrypted) {
            return StorageVolumeUtil.getBackupFilesDir(HwBackupBaseApplication.getInstance(), this.storageType, isAuto);
        }
        return StorageVolumeUtil.getBackupFiles1Dir(HwBackupBaseApplication.getInstance(), this.storageType,
                isAuto);
    }

    @Override
    public String getCustomTitle() {
        // Backup runs get the outside-device title. Restore runs get the internal-restore title
        // for storage 2 and the record title otherwise.
        return this.action == 113 ? getString(StringIds2.backup_to_outside_device)
                : this.storageType == 2 ? getString(StringIds2.local_restore_intra)
                : getString(StringIds2.extra_backup_record);
    }

    @Override
    public void initViews() {
        this.isEmui30 = WidgetBuilder.isEmui30();
    }

    @Override
    public void initData3() {
        // The layout must be set before bindContentViews looks up its views.
        setContentView(LayoutRes.executeactivity_main_list);
        bindContentViews();
    }

    public final void bindContentViews() {
        this.knowButton = (HwButton) ViewUtils.findActivityView(this, IdRes.execu_know_btn);
        this.cancelButton = (HwButton) ViewUtils.findActivityView(this, IdRes.execu_cancle_btn);
        this.knowButtonLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.execu_know_btn_layout);
        this.cancelButtonLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.execu_cancle_btn_layout);
        // TV builds the recycler list and hides the action bar. Phones set the title, build the
        // expandable list and size the buttons. Both list setups read the operation's items, so
        // onUiReady must have run first.
        if (UiUtil.isTvCharacteristic()) {
            initRecyclerView();
            this.actionBar.hide();
        } else {
            this.actionBar.setTitle(getCustomTitle());
            initListView();
            tintButtons();
        }
        this.backupLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.ll_backup);
        this.progressTitleView = (HwTextView) ViewUtils.findActivityView(this, IdRes.tv_progressTv);
        // Registered with the backup text. onStartupReady switches it to the restore text for
        // action 114.
        this.viewTextMap.put(this.progressTitleView, new ArrayResource(StringIds2.backup_state));
        this.progressBar = (HwProgressBar) ViewUtils.findActivityView(this, IdRes.progressBar_backup);
        this.percentView = (HwTextView) ViewUtils.findActivityView(this, IdRes.percent_sign);
        this.moduleTextView = (HwTextView) ViewUtils.findActivityView(this, IdRes.module_tx);
        UiUtil.fixTextDirection(this.moduleTextView);
        this.finishLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.ll_backup_finsh);
        this.completedTextView = (HwTextView) ViewUtils.findActivityView(this, IdRes.tv_backup_completed);
        this.finishTextView = (HwTextView) ViewUtils.findActivityView(this, IdRes.tv_backup_finsh);
        UiUtil.fixTextDirection(this.completedTextView);
        UiUtil.fixTextDirection(this.finishTextView);
        this.completeImage = (ImageView) ViewUtils.findActivityView(this, IdRes.complete);
        if (this.title == null) {
            this.title = getCustomTitle();
        }
        // Only storage type 8 listens for share-folder and Wi-Fi disconnects.
        if (this.storageType == 8) {
            initNasReceivers();
        }
    }

    public final void initNasReceivers() {
        BackupLog.i("ExecuteActivity", "Now is StorageType.SHARED_FILE, will init NasMonitorBroadcastReceiver.");
        // Each receiver is registered only once. A failed local registration is logged and leaves
        // the field set, so the Wi-Fi receiver still registers.
        if (this.nasReceiver == null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            IntentFilter filter = new IntentFilter("com.huawei.android.common.uilogic.NasMonitor.DISCONNECT");
            filter.addAction("com.huawei.android.common.uilogic.NasMonitor.CONNECT");
            this.nasReceiver = new NasMonitorBroadcastReceiver();
            try {
                manager.registerReceiver(this.nasReceiver, filter);
            } catch (IllegalStateException e) {
                BackupLog.e("ExecuteActivity", "initExecutingView: registerReceiver fail.");
            }
        }
        if (this.wifiReceiver == null) {
            IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            this.wifiReceiver = new WifiMonitorBroadcastReceiver();
            ReceiverRegistrar.registerReceiver(this, this.wifiReceiver, connectivityFilter);
        }
    }

    public final void initListView() {
        this.viewTextMap.put(this.knowButton, new ArrayResource(StringIds2.menu_done));
        this.viewTextMap.put(this.cancelButton, new ArrayResource(StringIds2.cancel));
        this.listView = (ExpandableListView) ViewUtils.findActivityView(this, IdRes.list_lv);
        this.listView.setGroupIndicator(null);
        this.listAdapter = new ExecuteActListAdapter(this, this.action, this.listView);
        this.listAdapter.setModules(this.operation.getItems());
        this.listView.addFooterView(View.inflate(getApplicationContext(), LayoutRes.exe_footer_view, null), null,
                false);
        this.listView.setAdapter(this.listAdapter);
        LinearLayout headLayout = (LinearLayout) ViewUtils.findActivityView(this, IdRes.exe_headerview_ll);
        DisplayMetrics dm = UiUtil.getDisplayMetrics(this);
        // The header height is the screen width times the factor, rounded, but never more than the
        // same share of the height. For example, 1080 × 2340 gives 463 and 1003, so the height is
        // 463.
        int width = (int) ((((float) dm.widthPixels) * 0.42857143f) + 0.5f);
        int height = (int) ((((float) dm.heightPixels) * 0.42857143f) + 0.5f);
        if (width > height) {
            width = height;
        }
        ViewGroup.LayoutParams lp = headLayout.getLayoutParams();
        lp.height = width;
        headLayout.setLayoutParams(lp);
        getWindow().getDecorView().setContentDescription(getCustomTitle());
        applyListStyle();
        HwTextView waitTextView = (HwTextView) ViewUtils.findActivityView(this, IdRes.tv_do_not_close_screen);
        waitTextView.setText(getResources().getString(StringIds2.clone_loading_data_tips_new_1));
        this.viewTextMap.put(waitTextView, new ArrayResource(StringIds2.clone_loading_data_tips_new_1));
    }

    public final void initRecyclerView() {
        RelativeLayout appBar = (RelativeLayout) ViewUtils.findActivityView(this, IdRes.exe_title);
        if (appBar != null) {
            TextView titleView = (HwTextView) ViewUtils.findView(appBar, IdRes.hwappbarpattern_title);
            if (titleView != null) {
                titleView.setText(getCustomTitle());
            }
        }
        this.recyclerView = (HwRecyclerView) ViewUtils.findActivityView(this, IdRes.execute_list);
        this.recyclerAdapter = new ExecuteRecycleListAdapter(this, this.action);
        this.recyclerAdapter.setData(this.operation.getItems());
        // The non-scrolling manager keeps the TV list from scrolling vertically.
        NonScrollLayoutManager linearLayoutManager = new NonScrollLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.recyclerAdapter);
    }

    @Override
    public void onUiReady() {
        readIntentExtras();
        // The operation is built after the intent extras are read. totalModuleCount then counts
        // distinct item types, with 1 as the floor for an empty operation.
        this.operation = new ExecuteOperation(this);
        this.totalModuleCount = this.operation.getDifferentModeTypeTotal() == 0 ? 1
                : this.operation.getDifferentModeTypeTotal();
        // The installer is created only without install permission, so installApk is skipped
        // whenever the permission is already granted.
        if (!PermissionUtils.hasInstallPermission(this)) {
            this.apkInstaller = new ExecuteLogCallback(this, this);
        }
    }

    @Override
    public void onStartupReady() {
        super.onStartupReady();
        if (!UiUtil.isTvCharacteristic()) {
            this.knowButton.setOnClickListener(this);
            this.cancelButton.setOnClickListener(this);
        }
        // A restore run switches the progress title and its stored resource, so a configuration
        // change reloads the right text.
        if (this.action == 114) {
            this.progressTitleView.setText(getResources().getString(StringIds2.restore_state));
            this.viewTextMap.put(this.progressTitleView, new ArrayResource(StringIds2.restore_state));
        }
        if (this.progressBar != null) {
            this.progressBar.setProgress(0);
        }
        if (this.percentView != null) {
            this.percentView.setText(DeviceInfoUtils.formatPercent(0));
        }
    }

    public final void registerMateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.backup.mate");
        this.mateReceiver = new ExecuteReceiver(this);
        // The mate receiver is registered with a permission, so only senders holding it can reach
        // this page.
        ReceiverRegistrar.registerReceiver(this, this.mateReceiver, intentFilter,
                "com.huawei.KoBackup.permission.ACCESS", null);
    }

    @Override
    public void registerReceivers() {
        registerMateReceiver();
        super.registerReceivers();
    }

    @Override
    public void unregisterReceivers() {
        unregisterMateReceiver();
        super.unregisterReceivers();
    }

    public final void unregisterMateReceiver() {
        if (this.mateReceiver == null) {
            return;
        }
        unregisterReceiver(this.mateReceiver);
        this.mateReceiver = null;
    }

    /**
     * True only when the operation lists both recorder logic names. That is the case in which
     * handleModuleDone merges the two recorder items into one.
     */
    public final boolean hasRecorderModule() {
        if (this.operation == null) {
            return false;
        }
        boolean hasSoundRecorder = false;
        boolean hasCallRecorder = false;
        List<String> logicNames = ArrayUtils.toList(this.operation.getLogicNames());
        if (logicNames.contains("soundrecorder")) {
            hasSoundRecorder = true;
        }
        if (logicNames.contains("callRecorder")) {
            hasCallRecorder = true;
        }
        if (hasSoundRecorder && hasCallRecorder) {
            return true;
        }
        return false;
    }

    public final void installApk(String apkPath) {
        BackupLog.d("ExecuteActivity", " do install apk :", apkPath);
        if (this.apkInstaller != null) {
            this.apkInstaller.installApk(apkPath);
        }
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        // Ids 8, 201, 210 and 212 abort the task and close the page. 509 closes it on the positive
        // button. 512, the storage-changed dialog, leads to exitToStart on the positive button.
        // 1001 is the stop dialog.
        switch (dialogId) {
            case 8:
            case 201:
            case 210:
            case 212:
                DialogUtil.dismissDialog(this);
                this.operation.abortTask();
                finish();
                break;
            case 509:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                }
                break;
            case 512:
                DialogUtil.dismissDialog(this);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    exitToStart();
                }
                break;
            case 1001:
                processStopResult(which);
                // The click is reported as 306 for a plain backup and 310 for a restore or
                // backup-to-device run, whichever button was pressed.
                if (this.action == 113 && !this.isBackupFriend) {
                    BiReportUtils.reportClickEvent(306);
                } else {
                    BiReportUtils.reportClickEvent(310);
                }
                break;
            default:
                super.onButtonClick(dialogId, view, which);
                break;
        }
    }

    @Override
    public void onCancel() {
        if (!UiUtil.isTvCharacteristic()) {
            if (this.listAdapter.getPartialMode()) {
                return;
            }
            this.listAdapter.setFailedMode(true);
        } else {
            this.recyclerAdapter.setPaused(true);
        }
        // Items that have not finished with code 12 are disabled before the finish screen is
        // drawn.
        if (this.operation.getItems() != null) {
            for (BackupItemInfo info : this.operation.getItems()) {
                if (info.getErrorCode() != 12) {
                    info.setEnabled(false);
                }
            }
        }
        refreshFinishUi();
        // The storage-changed dialog (512) and the memory dialog (212) stay open, so the user
        // still sees why the run ended.
        if (DialogUtil.getCurrentMode() != 512 && DialogUtil.getCurrentMode() != 212) {
            DialogUtil.dismissDialog(this);
        }
    }

    @Override
    public void onComplete() {
        // Any open dialog is closed before the finish screen is drawn.
        DialogUtil.dismissDialog(this);
        refreshFinishUi();
    }

}
