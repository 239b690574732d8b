/*
 * Runs an emergency backup screen bound to a remote backup service. It first asks the user to
 * agree, then shows a loading view until the operation reports it is prepared, after which the
 * category list and menu appear. From the menu the user picks a storage target and may pass
 * through an encryption screen, whose result resumes the flow in onActivityResult, before the
 * remote doBackup call. Progress messages from the operation reach updateProgress and scrollToItem
 * through OperationListener, updating cached ProgressItem objects and the adapter. The flags
 * started, backupFinished, resultReady and aborted together decide what back and cancel do and
 * which result code the activity finishes with.
 */
package com.huawei.android.backup.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.service.BaseServiceOperation;
import com.huawei.android.backup.utils.storage.StorageUtil;
import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.R;
import com.huawei.android.backup.base.adapter.BackupListAdapter;
import com.huawei.android.backup.base.operation.BackupOperation;
import com.huawei.android.backup.base.operation.OperationCallback;
import com.huawei.android.backup.base.uihelp.HwCustomMenuItem;
import com.huawei.android.backup.base.uihelp.LayoutUtil;
import com.huawei.android.backup.base.uihelp.SelectionStateHolder;
import com.huawei.android.backup.base.uihelp.ViewUtils;
import com.huawei.android.backup.base.widget.HwMenuLayout;
import com.huawei.android.backup.service.utils.BackupConstant;
import com.huawei.android.common.activity.BindServiceBaseActivity;
import com.huawei.android.common.model.ProgressItem;
import com.huawei.android.common.dialog.DialogUtil;
import com.huawei.android.common.service.BackupServiceOperation;
import com.huawei.backup.filelogic.utils.LogUtil;
import com.huawei.cp3.widget.WidgetBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class EmergencyActivity extends BindServiceBaseActivity {
    /**
     * The back up finished flag.
     */
    private boolean backupFinished = false;
    /**
     * Set only in onOperationStop after an abort, once the list is shown. While true, back and
     * cancel finish with the non-eject result instead of asking or returning the eject result.
     */
    private boolean resultReady = false;
    /**
     * The flag of need show ok icon.
     */
    private boolean showingTip = false;

    /**
     * Gates onCreateOptionsMenu. It becomes true when the list is shown and false while the
     * loading view is up; the menu is rebuilt through invalidateOptionsMenu.
     */
    private boolean menuVisible = false;

    /**
     * Set when the user aborts from the back key or the stop confirmation. It stops onPrepared
     * from showing the list and makes onOperationStop show the finished list instead of a
     * service-error notice.
     */
    private boolean aborted = false;

    /**
     * The flag of backup process had began.
     */
    boolean started = false;

    /**
     * The sd card path.
     */
    private String sdcardPath = null;

    /**
     * The otg storage path
     */
    private String otgPath = null;

    /**
     * Set only in onActivityResult from SelectionStateHolder. getStoragePath uses it to pick the
     * OTG or SD card path helper, so it stays false unless a result has already set it.
     */
    private boolean otgAvailable = false;

    /**
     * The back up list adapter.
     */
    private BackupListAdapter adapter;

    /**
     * The map container of progress item with category name as key.
     */
    private Map<String, ProgressItem> progressItems = new HashMap<String, ProgressItem>();

    /**
     * Created in initOperation and handed to the service operation. It supplies progress items,
     * backup modules and parameters, and it is the object on which abortDoing is called.
     */
    BackupOperation operation;

    /**
     * The list view of category.
     */
    private ListView listView;

    /**
     * Visible while waiting for onPrepared, which hides it and sets it to null. A visible
     * loadingView therefore means the operation has not prepared yet.
     */
    protected LinearLayout loadingView;
    protected TextView messageText;
    /**
     * Storage kind passed to StorageUtil when building the backup path. startBackup sets it from
     * the available storage, and a selection in the choice dialog overwrites it.
     */
    private int storageType;
    private MenuItem backupMenuItem;
    private MenuItem cancelMenuItem;
    private HwMenuLayout menuLayout;
    private HwCustomMenuItem backupCustomMenu;
    private HwCustomMenuItem cancelCustomMenu;

    /**
     * Bridges operation callbacks to the activity. Abort and error go to their handlers and
     * progress goes to dispatchMessage. onPrepared swaps the loading view for the populated list
     * unless the user has already aborted.
     */
    private class OperationListener extends OperationCallback {
        private OperationListener() {
        }

        @Override
        public void onAbort(Message msg) {
            EmergencyActivity.this.abortOperation();
        }

        @Override
        public void onError(Message msg) {
            EmergencyActivity.this.onOperationError(msg);
        }

        @Override
        public void onProgress(Message msg) {
            EmergencyActivity.this.dispatchMessage(msg);
        }

        @Override
        public void onPrepared() {
            if (!EmergencyActivity.this.aborted) {
                if (EmergencyActivity.this.loadingView != null) {
                    EmergencyActivity.this.loadingView.setVisibility(LinearLayout.GONE);
                    EmergencyActivity.this.loadingView = null;
                }
                List<ProgressItem> items = EmergencyActivity.this.operation.getProgressItems();
                EmergencyActivity.this.adapter.setItems(items);
                EmergencyActivity.this.setListVisible(true);
            }
        }
    }

    /**
     * Watches media mount, unmount, eject and removal broadcasts. The "file" data scheme is needed
     * because these media intents carry a file URI, and a filter without a scheme would match none
     * of them.
     */
    @Override
    protected void regSdcardReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addDataScheme("file");
        mSdcardReceiver = new EmergencySdcardReceiver(this);
        registerReceiver(mSdcardReceiver, iFilter);
    }

    /**
     * Get title name.
     * 
     * @return The title name of the activity.
     */
    @Override
    protected String getTitleStr() {
        return getResources().getString(R.string.emergency_backup);
    }

    @Override
    protected void initServiceCallback() {
        mServiceCallback = new EmergencyServiceCallback(this);
    }

    @Override
    protected void initTitleView() {
        // isEmui3 set here decides whether the menus come from the action bar menu resource or
        // from the custom menu views in the layout.
        isEmui3 = WidgetBuilder.isEmui30();
        mActionBar = getActionBar();
        String title = getTitleStr();
        if (title != null && mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    @Override
    protected void initView() {
        setContentView(LayoutUtil.getLayoutId(this, "emergency_list", R.layout.emergency_list));

        // The custom menu views are looked up only when isEmui3 is false. Otherwise they stay null
        // and the action bar items are used.
        if (!isEmui3) {
            menuLayout = (HwMenuLayout) ViewUtils.findView(this, R.id.menu_layout);
            backupCustomMenu = (HwCustomMenuItem) ViewUtils.findView(this, R.id.menu_backup);
            cancelCustomMenu = (HwCustomMenuItem) ViewUtils.findView(this, R.id.menu_cancel);
        }
        listView = (ListView) ViewUtils.findView(this, R.id.list_lv);
        adapter = new BackupListAdapter(this, 113);
        listView.setAdapter(adapter);
        loadingView = (LinearLayout) ViewUtils.findView(this, R.id.loading);
        messageText = (TextView) ViewUtils.findView(this, R.id.dialog_msg_tv);

        // The agreement dialog, category 445, comes up before anything else. processDialog calls
        // resumeBackup on agree and finishes on any other button.
        showConfirmDialog(445);
    }

    @Override
    protected BaseServiceOperation createServiceOperation() {
        mServiceOperation = new BackupServiceOperation();
        return mServiceOperation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exit flag starts false, so onDestroy kills the process only after finishWithResult
        // has set it.
        setExit(false);
        HwBackupBaseApplication.getInstance().initialize();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initOperation() {
        operation = new BackupOperation();
        OperationCallback callback = new OperationListener();

        // Registers the same operation and listener with the service operation so that its
        // messages reach OperationListener.
        if (mServiceOperation != null) {
            mServiceOperation.setOperation(operation);
            mServiceOperation.setCallback(callback);
            mServiceOperation.attachActivity(this);
        }
    }

    /**
     * EnableOptionsMenu.
     */
    private void enableOptionsMenu() {
        menuVisible = true;
        invalidateOptionsMenu();
    }

    /**
     * SetListVisible.
     * 
     * @param visible
     *            TRUE is show list otherwise not
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            listView.setVisibility(View.VISIBLE);
            enableOptionsMenu();
            if (null != loadingView) {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            listView.setVisibility(View.GONE);
            menuVisible = false;
            if (null != loadingView) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setAttribute() {
        super.setAttribute();
        // Start with the loading view visible and the list hidden until onPrepared fires.
        setListVisible(false);

        /* listener for customMenuItems */
        if (null != backupCustomMenu) {
            backupCustomMenu.setOnClickListener(this);
            cancelCustomMenu.setOnClickListener(this);
        }
    }

    @Override
    protected void doWithSDCardStateChange(String path) {

    }

    /**
     * Sets the exit flag first so onDestroy kills the process. Result 10 is returned when
     * isEjectResult is true and 11 otherwise.
     */
    private void finishWithResult(boolean isEjectResult) {
        setExit(true);
        if (isEjectResult) {
            setResult(10);
            finish();
        } else {
            setResult(11);
            finish();
        }
    }

    /**
     * While loading, it finishes at once if no remote service is bound; otherwise it requests an
     * abort, shows the aborting text and waits for onOperationStop. After loading, it goes to
     * handleCancel until a result is ready, then finishes. The key is always consumed.
     */
    private boolean handleBackKey() {
        if (loadingView != null && loadingView.getVisibility() == LinearLayout.VISIBLE) {
            if (null == mRemoteService) {
                finishWithResult(false);
            } else {
                this.operation.abortDoing();
                aborted = true;
                messageText.setText(getString(R.string.dialog_aborting));
            }
        } else if (!this.resultReady) {
            handleCancel();
        } else {
            finishWithResult(false);
        }
        return true;
    }

    private void handleCancel() {
        // Before start it finishes right away. During the backup it asks for confirmation in
        // dialog 1001, which processDialog routes to onAbortConfirmed. After the backup it
        // finishes with the eject result.
        if (!backupFinished) {
            if (!started) {
                finishWithResult(false);
            } else {
                String abortMsg = getReString(R.string.backup_stop_alert);
                DialogUtil.showMessageDialog(this, getReString(R.string.dialog_title), abortMsg, this, 1001, 2,
                        false, false);
            }
        } else {
            finishWithResult(true);
        }
    }

    private void setBackupFinished(boolean finished) {
        this.backupFinished = finished;
    }

    /**
     * get the tag of backup
     * 
     * @return the tag of backup
     */
    private String getBackupTag() {
        return "EmergencyBackup";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return handleBackKey();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The process is killed only when finishWithResult has requested an exit.
        if (isExit()) {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 32 resumes the backup. Paths and OTG availability are read from
        // SelectionStateHolder; otgAvailable needs both the holder flag and a non-null otgPath.
        // The backup then starts and the cancel menu is shown.
        if (32 == resultCode) {
            sdcardPath = SelectionStateHolder.getInstance().getSdcardPath();
            otgPath = SelectionStateHolder.getInstance().getOtgPath();
            if (SelectionStateHolder.getInstance().isOtgAvailable() && otgPath != null) {
                otgAvailable = true;
            } else {
                otgAvailable = false;
            }
            String storePath = getStoragePath();
            doBackup(storePath);

            // show the cancel menu
            updateMenuState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again on each invalidateOptionsMenu. Items are inflated only when menuVisible is
        // true. The started and showingTip flags reapply the cancel-only state and the OK tip,
        // because freshly inflated items start from the menu resource.
        if (menuVisible) {
            if (isEmui3) {
                getMenuInflater().inflate(R.menu.emergency_backup_menu, menu);
                backupMenuItem = menu.findItem(R.id.menu_backup);
                cancelMenuItem = menu.findItem(R.id.menu_cancel);
            } else {
                if (null != menuLayout) {
                    menuLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        if (started) {
            updateMenuState();
        }
        if (showingTip) {
            showOkTip();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        // The home button and the cancel item share onMenuCancel.
        if (itemId == android.R.id.home) {
            onMenuCancel();
        } else if (itemId == R.id.menu_backup) {
            startBackup();
        } else if (itemId == R.id.menu_cancel) {
            onMenuCancel();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * With both storages available, the choice dialog (303) is shown and its positive button leads
     * on to the quick encrypt dialog. With one, its type is set and the encrypt dialog (300) opens
     * directly. With none, an alert with category 211 opens, which processDialog treats as abort
     * and finish.
     */
    private void startBackup() {
        boolean hasSD = StorageUtil.isStorageAvailable(this, 3);
        boolean hasOtg = StorageUtil.isStorageAvailable(this, 4);
        if (hasSD && hasOtg) {
            storageType = 3;
            showChooseBackupDialog();
        } else if (hasSD) {
            storageType = 3;
            showQuickEncryptDialog();
        } else if (hasOtg) {
            storageType = 4;
            showQuickEncryptDialog();
        } else {
            DialogUtil.showMessageDialog(this, getReString(R.string.dialog_title),
                    getReString(R.string.alert_no_sd), this, 211, 1, false, false);
        }
    }

    /**
     * started is set before the remote call so that a later cancel asks for confirmation. Any
     * exception from the call logs and finishes the activity. mServiceCallback is cleared in
     * finally whether or not the call succeeded.
     */
    public void doBackup(String storePath) {
        try {
            started = true;
            mRemoteService.doBackup(mSessionId, storePath, getBackupTag(), operation.getBackupModules(),
                    operation.getBackupParams(otgPath, sdcardPath));
            adapter.onBackupStarted();
        } catch (RuntimeException e) {
            LogUtil.error("EmergencyActivity", "", e);
            finishWithResult(false);
        } catch (Exception e) {
            LogUtil.error("EmergencyActivity", "", e);
            finishWithResult(false);
        } finally {
            mServiceCallback = null;
        }
    }

    /**
     * Launched with request code 0; onActivityResult picks up its result.
     */
    private void startEncryptActivity() {
        Intent intent = new Intent();
        intent.setClass(this, BackupEncryptActivity.class);
        intent.putExtra("key_action", 108);
        startActivityForResult(intent, 0);
    }

    private String getStoragePath() {
        String storePath = otgAvailable ? StorageUtil.getOtgBackupPath(this, storageType)
                : StorageUtil.getSdcardBackupPath(this, storageType);
        return storePath;
    }

    /**
     * Category 300: the positive button opens the encryption screen, and the negative one starts
     * the backup at once without it.
     */
    private void showQuickEncryptDialog() {
        DialogUtil.showYesNoDialog(this, getResources().getString(R.string.dialog_title), getResources()
                .getString(R.string.quick_encrypt_msg), getResources().getString(R.string.yes), getResources()
                .getString(R.string.no), this, 300, false, false);
    }

    /**
     * Category 303 with index 0 preselected. In processDialog, index 0 sets storageType 3, index 1
     * sets 4, and the positive button proceeds to the quick encrypt dialog.
     */
    private void showChooseBackupDialog() {
        String[] items = new String[] { getResources().getString(R.string.local_backup_btn_new),
                getResources().getString(R.string.otg_backup_btn), };

        DialogUtil.showSingleChoiceDialog(this, getString(R.string.please_choose), items, 0, 303, this, 1, false,
                false);
    }

    private void dispatchMessage(Message msg) {
        if (msg != null) {
            updateProgress(msg);
            scrollToItem(msg);
        }
    }

    /**
     * Returns -1 when the message carries no data, and otherwise whatever
     * ViewUtils.getListPosition reports for the operation's item. A non-null msg.obj must be
     * BackupConstant.MsgData, or the cast throws.
     */
    private int findItemPosition(Message msg) {
        int position = -1;
        if (msg.obj != null) {
            BackupConstant.MsgData msgdata = (BackupConstant.MsgData) msg.obj;
            String objKey = msgdata.obj;

            position = ViewUtils.getListPosition(this.operation.findItem(objKey), listView);
        }
        return position;
    }

    protected void showOkTip() {
        // Retitles the cancel entry as OK with the tip icon. Which view is changed depends on
        // isEmui3.
        if (isEmui3) {
            if (cancelMenuItem != null) {
                cancelMenuItem.setTitle(getResources().getString(R.string.btn_ok));
                cancelMenuItem.setIcon(R.drawable.menu_tip_selector);
            }
        } else {
            if (cancelCustomMenu != null) {
                cancelCustomMenu.setTitle(getResources().getString(R.string.btn_ok));
                cancelCustomMenu.setIcon(R.drawable.menu_tip_selector);
            }
        }
    }

    private void refreshList() {
        showOkTip();
        adapter.notifyDataSetChanged();
    }

    /**
     * Scroll the list view to the processing list item.
     * 
     * @param msg
     *            The Message which dispatched from operation.
     */
    public void scrollToItem(Message msg) {
        int msgWhat = msg.what;
        // Only messages 2 and 28 move the selection, and a position of -1 leaves the list where it
        // is.
        if (msgWhat == 2 || msgWhat == 28) {
            int position = this.findItemPosition(msg);
            if (position != -1) {
                listView.setSelection(position);
            }
        }
    }

    /**
     * Get the progress item by key and update its data, progress or status
     * from the message.
     * 
     * @param msg
     *            The message
     */
    protected void updateProgress(Message msg) {
        ProgressItem item = null;
        String objKey = null;

        int msgWhat = msg.what;
        int arg1 = msg.arg1;
        int arg2 = msg.arg2;
        IRemoteClientCallback msgCb = null;

        if (msg.obj != null) {
            BackupConstant.MsgData msgData = (BackupConstant.MsgData) msg.obj;
            objKey = msgData.obj;
            msgCb = msgData.msgCb;
        }

        // Each item is looked up from the operation once and cached by key. A null lookup is
        // cached too, so every later message for that key returns early, before the switch. Even a
        // case 4 message with such a key would not mark the backup finished.
        if (objKey != null && !"".equals(objKey)) {
            if (progressItems.containsKey(objKey)) {
                item = progressItems.get(objKey);
            } else {
                item = operation.getProgressItem(objKey);
                progressItems.put(objKey, item);
            }
            if (item == null) {
                return;
            }

            // arg1 always becomes the current value, while arg2 replaces the total only when
            // non-zero. For example, arg1 5 with arg2 0 after a total of 20 leaves current 5 and
            // total 20.
            item.setCurrent(arg1);
            if (0 != arg2) {
                item.setTotal(arg2);
            }

            // set remote reference
            item.setRemoteCallback(msgCb);
        }

        switch (msgWhat) {
            case 0:
                if (item != null) {
                    item.setState(11);
                    item.increaseCount();
                    // Repaints only when the count reaches a multiple of 10, such as 10, 20 or 30,
                    // to limit adapter refreshes during fast progress.
                    if (item.getCount() % 10 == 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 2:
                if (item != null) {
                    item.setState(12);
                }
                adapter.notifyDataSetChanged();
                break;
            case 4:
                // Marks the whole backup finished, shows the OK tip, closes any open dialog and
                // lets the screen turn off again.
                setBackupFinished(true);
                showingTip = true;
                showOkTip();
                dismissDialog();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 11:
                if (item != null) {
                    item.setRunning(false);
                }
                // Category 8 is handled in processDialog like the other error alerts: abort, then
                // finish.
                DialogUtil.showMessageDialog(this, getReString(R.string.dialog_title),
                        getReString(R.string.read_storage_error), this, 8, 1, false, false);
                break;
            case 12:
                if (item != null) {
                    item.setState(11);
                    item.setRunning(false);
                    // The count is not increased here, so this repaints only if the current count
                    // already is a multiple of 10.
                    if (item.getCount() % 10 == 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 15:
                if (item != null) {
                    item.setRunning(false);
                    item.setResultCode(15);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 28:
                if (item != null) {
                    item.setState(14);
                    item.setRunning(true);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1067:
                if (item != null) {
                    item.setUnsupported(true);
                    item.setRunning(false);
                    item.setResultCode(1067);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the custom menu views are routed the same way as the action bar items.
        super.onClick(v);
        int vid = v.getId();
        if (vid == R.id.menu_backup) {
            startBackup();
        } else if (vid == R.id.menu_cancel) {
            onMenuCancel();
        }
    }

    private void onMenuCancel() {
        // After the backup finishes, resultReady chooses the non-eject result over the eject
        // result. Before that, handleCancel decides.
        if (backupFinished) {
            if (resultReady) {
                finishWithResult(false);
            } else {
                finishWithResult(true);
            }
        } else {
            handleCancel();
        }
    }

    private void updateMenuState() {
        // Hides backup and shows cancel, so a started backup can only be stopped, not started
        // again.
        if (isEmui3) {
            if (backupMenuItem != null) {
                backupMenuItem.setVisible(false);
            }
            if (cancelMenuItem != null) {
                cancelMenuItem.setVisible(true);
            }
        } else {
            if (backupCustomMenu != null) {
                backupCustomMenu.setVisibility(View.GONE);
            }
            if (cancelCustomMenu != null) {
                cancelCustomMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onAbortConfirmed(int which) {
        // -1 is the positive button. Only then is the operation aborted and the adapter marked
        // aborted and finished; any other button leaves the backup running.
        if (-1 == which) {
            operation.abortDoing();
            aborted = true;
            adapter.setAborted(aborted);
            adapter.setFinished(true);
        }
    }

    private boolean handleExitDialog(int category) {
        boolean backProcessed = false;
        // Categories 515 and 517 call finish directly. No result is set and the exit flag is not
        // raised here.
        if (category == 515 || category == 517) {
            finish();
            backProcessed = true;
        }
        return backProcessed;
    }

    private void showConfirmDialog(int category) {
        // Reuses the shared dialog layout with its checkbox hidden and the app name filled into
        // the message.
        View contentView = ViewUtils.inflateDialogView(this);
        TextView msgTextView = (TextView) ViewUtils.findChildView(contentView, R.id.dialog_message);
        msgTextView.setText(getString(R.string.emergency_operation_require,
                getString(R.string.app_name)));
        CheckBox checkbox = (CheckBox) ViewUtils.findChildView(contentView, R.id.dialog_checkbox_id);
        checkbox.setVisibility(View.GONE);
        DialogUtil.showViewDialog(this, getString(R.string.dialog_title), contentView, this,
                category, getString(R.string.agree_btn), getString(R.string.cancel),
                false, false);
    }

    @Override
    public void processDialog(int category, View view, int button) {
        // Exit categories are checked first and end processing without reaching the switch.
        if (handleExitDialog(category)) {
            return;
        }

        switch (category) {
            case 300:
                if (button == -1) {
                    startEncryptActivity();
                } else if (button == -2) {
                    String storePath = getStoragePath();
                    doBackup(storePath);
                    // showStopButton
                    updateMenuState();
                }
                break;
            case 3:
                // DialogInterface.BUTTON1 is the positive button, so only that button finishes
                // here.
                if (button == DialogInterface.BUTTON1) {
                    finishWithResult(false);
                }
                break;
            case 8:
            case 212:
            case 211:
            case 210:
            case 201:
                // Error and alert categories dismiss the dialog, then try to abort. Failures are
                // logged and ignored so that finishing still happens.
                DialogUtil.dismiss(this);
                try {
                    operation.abortDoing();
                } catch (RuntimeException e) {
                    LogUtil.error("EmergencyActivity", e.toString());
                } catch (Exception e) {
                    LogUtil.error("EmergencyActivity", e.toString());
                }
                finishWithResult(false);
                break;
            case 1001:
                onAbortConfirmed(button);
                break;
            case 303:
                // The list choices only record the storage type and wait. The positive button
                // moves on to the quick encrypt dialog.
                if (button == 0) {
                    storageType = 3;
                    break;
                } else if (button == 1) {
                    storageType = 4;
                    break;
                } else if (button == DialogInterface.BUTTON1) {
                    showQuickEncryptDialog();
                    break;
                }
                break;
            case 445:
                if (button == DialogInterface.BUTTON1) {
                    resumeBackup();
                } else {
                    finishWithResult(false);
                }
                break;
            default:
                break;
        }
    }

    private void dismissDialog() {
        DialogUtil.dismiss(this);
    }

    /**
     * Any exception from abortDoing is logged and swallowed, so an abort callback never propagates
     * a failure.
     */
    public void abortOperation() {
        try {
            operation.abortDoing();
        } catch (RuntimeException e) {
            LogUtil.error("EmergencyActivity",
                    "mOperation.abortDoing");
        } catch (Exception e) {
            LogUtil.error("EmergencyActivity",
                    "mOperation.abortDoing");
        }
    }

    /**
     * Without an item key the error applies to the whole run: dialog 212 shows the message derived
     * from arg1, and the backup is marked finished. With a key, the message is handled as a
     * progress message for that item.
     */
    public void onOperationError(Message msg) {
        dismissDialog();
        String objKey = null;
        if (msg.obj != null) {
            objKey = ((BackupConstant.MsgData) msg.obj).obj;
        }
        if (objKey == null) {
            String ss = LayoutUtil.getErrorMessage(msg.arg1);
            DialogUtil.showMessageDialog(this, getReString(R.string.dialog_title), ss, this, 212, 1,
                    false, false);
            setBackupFinished(true);
        } else {
            dispatchMessage(msg);
        }
    }

    @Override
    public void onOperationStop() {
        dismissDialog();

        // If the user did not abort, the service stopped unexpectedly and notice 210 is shown.
        // After an abort while still loading, EmergencyTimerTask is scheduled 500 ms later.
        // Otherwise the list switches to its finished state with the OK tip.
        if (!aborted) {
            DialogUtil.showNoticeDialog(this, getReString(R.string.dialog_title),
                    getReString(R.string.service_state_error), this, null, 210, 1, false, false);
        } else {
            if (loadingView != null && loadingView.getVisibility() == LinearLayout.VISIBLE) {
                (new Timer()).schedule(new EmergencyTimerTask(this), 500);
            } else {
                setBackupFinished(true);
                resultReady = true;
                adapter.setFinished(true);
                refreshList();
                showingTip = true;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When isEmui3 and isOrientation are both true, the icons are set again. The cancel icon
        // follows showingTip so the OK tip survives the change.
        if (isEmui3 && isOrientation) {
            if (cancelMenuItem != null) {
                if (showingTip) {
                    cancelMenuItem.setIcon(R.drawable.menu_tip_selector);
                } else {
                    cancelMenuItem.setIcon(R.drawable.menu_cancel_selector);
                }
            }

            if (backupMenuItem != null) {
                backupMenuItem.setIcon(R.drawable.menu_backup_selector);
            }
        }
    }
}
