/*
 * Shows the signed-in account's cloud backup records and sends the user on to backing up,
 * restoring, browsing all files, deleting a record or viewing its details. getListener builds a
 * FileListController, and onBindReady hands it a FileListView operator and the inner
 * BackupCallbackImpl. Queries go out through that operator, and the callback methods dismiss any
 * loading dialog and redraw the list through onFileListLoaded or onFileListRefreshed. Answers to
 * dialogs opened with this activity as listener come back through onDialogResult, keyed by the
 * request code each show method passed. A local broadcast receiver only raises needRefresh; the
 * reload waits for the next onResume, which first snapshots the current list so a network failure
 * can put it back.
 */
package com.huawei.KoBackup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.KoBackup.R;
import com.huawei.KoBackup.app.ActivityTracker;
import com.huawei.KoBackup.logic.BackupCallback;
import com.huawei.KoBackup.logic.BackupRequest;
import com.huawei.KoBackup.logic.FileListController;
import com.huawei.KoBackup.logic.FileListView;
import com.huawei.KoBackup.base.activity.BaseActivity;
import com.huawei.KoBackup.base.bean.BackupFileInfo;
import com.huawei.KoBackup.base.util.DateFormatter;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.DialogMessageUtils;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.util.prefs.PrefsStore;
import com.huawei.KoBackup.base.logic.BackupModel;
import com.huawei.KoBackup.base.logic.BackupService;
import com.huawei.KoBackup.base.logic.FileOperator;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.base.widget.HwMenuLayout;
import com.huawei.KoBackup.base.widget.ListDialog;
import com.huawei.KoBackup.cloudservice.account.AccountManager;
import com.huawei.KoBackup.service.utils.ServiceUtils;
import com.huawei.log.Logger;
import com.huawei.android.util.NetworkUtil;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.dialog.progress.LoadingDialog;

import java.util.ArrayList;
import java.util.Timer;

public class DBankBackupActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        DialogHelper.DialogListener {
    /**
     * Created in onBindReady and shared with the controller. It is the single source for querying,
     * resetting, deleting and reading back the file lists.
     */
    FileOperator fileOperator;
    /**
     * Index of the tapped record, kept across the app-requirements dialog so request code 446 can
     * resume onItemClick with the same row.
     */
    protected int selectedIndex;
    /**
     * Copy of fileList taken just before a refresh. onRequestNetFail copies it back and then nulls
     * it, so only the first failure after a refresh restores anything.
     */
    protected ArrayList lastFileList;
    protected LinearLayout loadingLayout;
    protected ProgressBar progressBar;
    protected TextView emptyText;
    /**
     * Current records. Entries are read as BackupFileInfo, and rows are tagged with their index
     * into this list.
     */
    protected ArrayList fileList;
    protected CheckBox dialogCheckBox;
    private BackupCallback backupCallback;
    private ActionBarHelper actionBarHelper;
    private ViewGroup topBtnView;
    private TextView backupText;
    private HwMenuLayout menuLayout;
    private HwCustomMenuItem setMenu;
    private PrefsStore prefsStore;
    private LinearLayout checkboxLayout;
    private FileChangeReceiver receiver;
    private CheckBox encryptOption = null;
    private LoadingDialog refreshDialog = null;
    private LoadingDialog deleteDialog;
    private LoadingDialog waitDialog;
    private View moreView = null;
    /**
     * Index of the long-pressed record, set by showFileMenu and later read by showFileInfo and
     * deleteSelectedFile. Starts at -1, which deleteSelectedFile treats as no selection.
     */
    private int pendingIndex = -1;
    private TextView accountText = null;
    private LinearLayout backupFilesLayout = null;
    /**
     * Raised only by FileChangeReceiver. It is cleared both when a refresh starts and when a query
     * result is applied, so each change triggers at most one reload.
     */
    private boolean needRefresh = false;
    /**
     * Set when the back key aborts an in-flight query. It stops onFileListLoaded from drawing a
     * late result and lets onAborted hide the progress bar.
     */
    protected boolean aborting = false;

    @Override
    protected void onTitleChanged(String title) {
        // Compares the incoming title with a storage action string. While the activity is resumed
        // the user is told storage changed, through request code 1058, which onDialogResult
        // ignores; otherwise the activity simply closes.
        if ("android.intent.action.MEDIA_SHARED".equals(title)) {
            if (resumed) {
                DialogHelper.showMessageDialog(this, getStringRes(R.string.dialog_title), getStringRes(R.string.storage_changed), this, 1058, 1, false, false);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void clearCallback() {
        this.callback = new RemoteCallback(this);
    }

    @Override
    protected BackupModel getListener() {
        // Each call replaces the stored listener with a new controller over a new BackupService,
        // so the listener kept in the field is always the one built last.
        this.listener = new FileListController(new BackupService());
        return this.listener;
    }

    @Override
    protected void onBindReady() {
        this.fileOperator = new FileListView();
        this.backupCallback = new BackupCallbackImpl();
        // Wiring only happens if getListener has already stored a listener. Otherwise the operator
        // and callback stay unattached and no query results reach this activity.
        if (this.listener != null) {
            this.listener.setOperator(this.fileOperator);
            this.listener.setCallback(this.backupCallback);
        }
    }

    @Override
    protected void initViews() {
        this.isEmuiTheme = ThemeUtil.isEmuiTheme();
        this.actionBar = getActionBar();
        String title = getTitleText();
        // The action bar helper is created only when both a title and an action bar exist, so
        // actionBarHelper can stay null.
        if (!(title == null || this.actionBar == null)) {
            this.actionBarHelper = new ActionBarHelper(this.actionBar, this);
            this.actionBarHelper.setTitle(title);
        }
    }

    @Override
    protected void initData() {
        // The plain layout is used outside the theme or in immersive mode; only the themed,
        // non-immersive case gets the blur layout.
        if (!this.isEmuiTheme || this.isImmersive) {
            setContentView(ResourceUtil.getLayoutId(this, "dbank_backup_act", R.layout.dbank_backup_act));
        } else {
            setContentView(R.layout.dbank_backup_act_blur);
        }
        this.topBtnView = (ViewGroup) findViewById(R.id.top_btn_view);
        this.backupText = (TextView) findViewById(R.id.backup_tv);
        this.accountText = (TextView) findViewById(R.id.dbank_account);
        this.backupFilesLayout = (LinearLayout) findViewById(R.id.backup_files);
        this.checkboxLayout = (LinearLayout) findViewById(R.id.cb_layout);
        this.encryptOption = (CheckBox) findViewById(R.id.encrypt_option);
        this.loadingLayout = (LinearLayout) findViewById(R.id.loading_id);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        this.emptyText = (TextView) findViewById(R.id.query);
        this.menuLayout = (HwMenuLayout) findViewById(R.id.menu_layout);
        this.setMenu = (HwCustomMenuItem) findViewById(R.id.set_menu);
        String account = AccountManager.getInstance().getAccountName();
        // An empty or null account name leaves the account view with its layout text.
        if (account != null && !account.equals("")) {
            this.accountText.setText(account);
        }
        getWindow().getDecorView().setContentDescription(getTitleText());
        ResourceUtil.applyTextStyle(this.backupText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In immersive mode the header colours follow the primary colour. Style 0 picks the light
        // drawables and style 1 the normal ones; any other value keeps the current drawables but
        // still recolours the three texts.
        if (this.isImmersive) {
            LinearLayout top_bg = (LinearLayout) findViewById(R.id.top_bg);
            top_bg.setBackground(new ColorDrawable(ImmersionStyle.getPrimaryColor(this)));
            ImageView image = (ImageView) findViewById(R.id.dbank_img_imageview);
            TextView cb_text = (TextView) findViewById(R.id.cb_tv);
            int textType = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
            switch (textType) {
                case 0:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.dbank_img_light));
                    this.topBtnView.setBackground(getResources().getDrawable(R.drawable.circle_button_selector_light));
                    break;
                case 1:
                    image.setImageDrawable(getResources().getDrawable(R.drawable.dbank_img));
                    this.topBtnView.setBackground(getResources().getDrawable(R.drawable.circle_button_selector));
                    break;
            }
            this.backupText.setTextColor(ResourceUtil.getForegroundColor(this, textType));
            cb_text.setTextColor(ResourceUtil.getForegroundColor(this, textType));
            this.accountText.setTextColor(ResourceUtil.getForegroundColor(this, textType));
        }
        // The flag is set before the refresh check so that onTitleChanged, reached during the
        // reload, sees the activity as resumed.
        this.resumed = true;
        // This is the only place a reload starts, so a broadcast that arrives while the activity
        // is visible takes effect at the next resume.
        if (this.needRefresh) {
            refreshFileList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onInit() {
        Logger.logEvent(2);
        this.prefsStore = new PrefsStore(this);
        SettingsManager.getInstance().setBackupMode(0);
    }

    @Override
    protected void initReceivers() {
        this.receiver = new FileChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // Both actions only mark the list stale; FileChangeReceiver also filters on the saveType
        // extra.
        filter.addAction("com.huawei.KoBackup.broadcast.action.backup_complete");
        filter.addAction("com.huawei.KoBackup.broadcast.action.delete_file");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, filter);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.mediaQ_backup_btn_new, getString(R.string.hw_dbank));
    }

    @Override
    protected void onSetupComplete() {
        if (this.setMenu != null) {
            this.setMenu.setOnClickListener(this);
        }
        // The backup button stays inert until onFileListLoaded makes it clickable and attaches the
        // listener. This stops a backup from starting before the first query answers.
        this.topBtnView.setClickable(false);
        // When encryption is disabled the option row is hidden, and the early return leaves it
        // with no click listener.
        if (ServiceUtils.isEncryptDisabled()) {
            this.checkboxLayout.setVisibility(8);
            return;
        }
        if (this.prefsStore != null && this.prefsStore.contains("encrypt_settings")) {
            this.encryptOption.setChecked(this.prefsStore.getBoolean("encrypt_settings"));
        }
        // The checkbox does not toggle itself. Taps land on the surrounding layout and go through
        // onEncryptToggle, so turning encryption off can be confirmed first.
        this.encryptOption.setClickable(false);
        this.checkboxLayout.setOnClickListener(this);
    }

    @Override
    protected void onConfigChange(Configuration config) {
    }

    private void refreshFileList() {
        // The needRefresh check and reset make repeated calls a no-op until the receiver raises
        // the flag again.
        if (this.needRefresh) {
            this.needRefresh = false;
            // Without a network the pending refresh is dropped, because needRefresh is already
            // false, and only the error dialog is shown.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                dismissDialogs();
                showNetErrorDialog();
                return;
            }
            // Copies entries rather than keeping the reference, because onRequestNetFail clears
            // fileList and refills it from this snapshot.
            if (this.lastFileList == null) {
                this.lastFileList = new ArrayList();
            }
            this.lastFileList.clear();
            if (this.fileList != null) {
                this.lastFileList.addAll(this.fileList);
            }
            this.fileOperator.reset();
            // The old "more" row is removed before the query, because updateFileList adds a new
            // one without touching this reference.
            if (this.moreView != null) {
                this.backupFilesLayout.removeView(this.moreView);
            }
            if (this.refreshDialog == null) {
                this.refreshDialog = ThemeUtil.createLoadingDialog(this);
            }
            this.refreshDialog.setMessage(getResources().getString(R.string.refresh_file));
            // The non-cancelable dialog stays up until a callback calls dismissDialogs.
            this.refreshDialog.setCancelable(false);
            this.refreshDialog.show();
            this.fileOperator.queryFiles();
        }
    }

    /**
     * An already-checked box asks for confirmation (request code 300) before encryption is turned
     * off. An unchecked box is turned on and saved at once.
     */
    private void onEncryptToggle(boolean checked) {
        if (checked) {
            showEncryptOffDialog();
        } else {
            this.prefsStore.putBoolean("encrypt_settings", true);
            this.encryptOption.setChecked(true);
        }
    }

    private void showEncryptOffDialog() {
        DialogHelper.showButtonDialog(this, getResources().getString(R.string.dialog_title), getResources().getString(R.string.encrypt_off_tip), getResources().getString(R.string.yes), getResources().getString(R.string.no), this, 300, 2, false, false);
    }

    @Override
    public boolean onLongClick(View view) {
        // The tag is the row index that createFileItemView stored as an Integer.
        return showFileMenu(((Integer) view.getTag()).intValue());
    }

    private void openBackupMenu() {
        // Backup mode is reset to 0 and the save type for that mode is passed on, so the menu
        // screen opens in the same mode each time.
        if (NetworkUtil.isNetworkAvailable(this)) {
            onHide();
            SettingsManager.getInstance().setBackupMode(0);
            // Logs a different event depending on whether encryption is on when the backup starts.
            if (this.encryptOption.isChecked()) {
                Logger.logEvent(9);
            } else {
                Logger.logEvent(8);
            }
            Intent intent = new Intent();
            intent.setClass(this, CloudBackupMenuActivity.class);
            intent.putExtra("saveType", SettingsManager.getInstance().getSaveType(0));
            startActivity(intent);
            return;
        }
        showNetErrorRetryDialog();
    }

    public boolean showFileMenu(int position) {
        // Rejects a missing list, an index at or past its size, or a null entry. On success the
        // index is kept in pendingIndex for the option chosen next.
        if (this.fileList == null || this.fileList.size() <= position || this.fileList.get(position) == null) {
            return false;
        }
        this.pendingIndex = position;
        // The option list opens with request code 302. In onDialogResult, choice 0 leads to the
        // delete confirmation and choice 1 to the file details.
        showFileOptions(getString(R.string.backup_file_option), getResources().getStringArray(R.array.file_manager_menu));
        return true;
    }

    @Override
    protected boolean shouldUsePrimaryTheme() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the themed build inflates the menu and shows the settings item; otherwise the menu
        // stays empty apart from what the base class adds.
        if (this.isEmuiTheme) {
            getMenuInflater().inflate(R.menu.other_backup_menu, menu);
            menu.findItem(R.id.menu_set).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    final void openSettingsActivity() {
        Intent intent = new Intent();
        intent.setClass(this, CloudSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_set:
                openSettingsActivity();
                return true;
            // Every item, known or not, is reported as handled, so nothing falls through to the
            // base class.
            default:
                return true;
        }
    }

    private void showFileOptions(String title, CharSequence[] items) {
        DialogHelper.showListDialog(this, title, items, 302, this, true, false);
    }

    private void showDeleteConfirm() {
        // Request code 101. In onDialogResult a -1 choice sends the account request and the wait
        // dialog instead of deleting directly. The deletion itself runs in deleteSelectedFile when
        // the callback's onVerified fires.
        DialogHelper.showMessageDialog(this, getResources().getString(R.string.FileManager_delete), getResources().getString(R.string.FileManager_delete_prompt), this, 101, 2, false, false);
    }

    private void showFileInfo() {
        Logger.logEvent(11);
        // Relies on pendingIndex, set by showFileMenu, still pointing into the current fileList.
        BackupFileInfo file = (BackupFileInfo) this.fileList.get(this.pendingIndex);
        DialogHelper.showMessageDialog(this, getResources().getString(R.string.file_info), DialogMessageUtils.getFileInfoMessage(this, file), this, 301, 1, false, false);
    }

    private void sendBackupRequest(int requestType) {
        BackupRequest backupRequest = new BackupRequest();
        backupRequest.setService(this.remoteService);
        // Sends the account id together with the request type turned into a decimal string, for
        // example type 1 goes out as "1".
        backupRequest.send(AccountManager.getInstance().getAccountId(), String.valueOf(requestType));
    }

    private void requestFileList() {
        // When no one is signed in, nothing is sent and no wait dialog appears.
        if (AccountManager.getInstance().isLoggedIn()) {
            sendBackupRequest(AccountManager.getInstance().getAccountType());
            showWaitDialog();
        }
    }

    private void deleteSelectedFile() {
        try {
            ArrayList selectFiles = new ArrayList();
            // Builds a one-element list from pendingIndex. The deleting dialog is shown only when
            // deleteFiles reports that the request was accepted.
            if (this.pendingIndex > -1 && this.pendingIndex < this.fileList.size()) {
                selectFiles.add(this.fileList.get(this.pendingIndex));
                if (this.fileOperator.deleteFiles(selectFiles)) {
                    showDeletingDialog();
                }
            }
        } catch (RemoteException e) {
            if (Logger.isErrorEnabled()) {
                Logger.error("DBankBackupActivity", "deleteFile fail");
            }
        }
    }

    private void showDeletingDialog() {
        // The same timer is given to the dismiss listener and to a timeout task scheduled 60 000
        // ms, that is one minute, after the dialog appears.
        Timer timer = new Timer();
        this.deleteDialog = ThemeUtil.createLoadingDialog(this);
        this.deleteDialog.setMessage(getResources().getString(R.string.deleting));
        this.deleteDialog.setCancelable(false);
        this.deleteDialog.setOnDismissListener(new DeleteDismissListener(this, timer));
        this.deleteDialog.show();
        timer.schedule(new DeleteTimeoutTask(this), 60000);
    }

    private void showWaitDialog() {
        Timer timer = new Timer();
        this.waitDialog = ThemeUtil.createLoadingDialog(this);
        this.waitDialog.setMessage(getResources().getString(R.string.FileManager_wait));
        this.waitDialog.setCancelable(false);
        this.waitDialog.setOnDismissListener(new WaitDismissListener(this, timer));
        this.waitDialog.show();
        timer.schedule(new WaitTimeoutTask(this), 60000);
    }

    public void onItemClick(int position) {
        // Without a bound remote service the tap is only logged. Without a network a retry dialog
        // opens. Only a valid index opens the file.
        if (this.remoteService == null) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("DBankBackupActivity", "onItemClick mService=null ");
            }
        } else if (NetworkUtil.isNetworkAvailable(this)) {
            if (isValidIndex(position)) {
                openBackupFile((BackupFileInfo) this.fileList.get(position));
            }
        } else {
            showNetErrorRetryDialog();
        }
    }

    protected void openBackupFile(BackupFileInfo file) {
        // Encrypted backups go to the decrypt screen, with encryption info, password hint and
        // check stored in the shared SettingsManager rather than in the intent. Plain backups go
        // straight to the module menu with only the save type and file name.
        boolean encrypted = file.isEncrypted();
        Intent intent = new Intent();
        // onHide runs before either screen starts, in both branches.
        onHide();
        if (encrypted) {
            intent.setClass(this, CloudBackupDecryptActivity.class);
            intent.putExtra("saveType", file.getSaveType());
            intent.putExtra("fileName", file.getFileName());
            intent.putExtra("softVersion", file.getSoftVersion());
            SettingsManager.getInstance().setEncryptInfo(file.getEncryptInfo());
            SettingsManager.getInstance().setPasswordHint(file.getPasswordHint());
            SettingsManager.getInstance().setPasswordCheck(file.getPasswordCheck());
            startActivity(intent);
            return;
        }
        intent.setClass(this, CloudModuleMenuActivity.class);
        intent.putExtra("saveType", file.getSaveType());
        intent.putExtra("fileName", file.getFileName());
        startActivity(intent);
    }

    /**
     * Returns false for a null or empty list, for an index at or past the size, or for a null
     * entry; otherwise true.
     */
    public boolean isValidIndex(int index) {
        boolean z = false;
        if (this.fileList == null || this.fileList.isEmpty() || index >= this.fileList.size()) {
            return false;
        }
        if (((BackupFileInfo) this.fileList.get(index)) != null) {
            z = true;
        }
        return z;
    }

    private void onFileListLoaded() {
        // A result that arrives after the user aborted is dropped. This leaves the aborting text
        // in place until onAborted hides the progress bar.
        if (!this.aborting) {
            this.needRefresh = false;
            // Takes the operator's current list, then enables the backup button and shows the menu
            // row, which stay disabled and hidden until the first successful load.
            this.fileList = this.fileOperator.getFileList();
            updateFileList();
            this.topBtnView.setClickable(true);
            this.topBtnView.setOnClickListener(this);
            if (this.menuLayout != null) {
                this.menuLayout.setVisibility(0);
            }
        }
    }

    /**
     * The tag stores the row position, which onClick and onLongClick read back. Every row uses the
     * same title string; only the lock icon, device name and time differ per file.
     */
    private View createFileItemView(int position) {
        View view = getLayoutInflater().inflate(R.layout.main_file_list_item, null);
        view.setBackgroundResource(R.drawable.normal_view_selector);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setTag(Integer.valueOf(position));
        TextView fileName = (TextView) view.findViewById(R.id.filename_title);
        TextView deviceName = (TextView) view.findViewById(R.id.device_name);
        TextView date = (TextView) view.findViewById(R.id.file_time);
        ImageView encryptFlag = (ImageView) view.findViewById(R.id.file_lock_img);
        if (this.fileList != null && this.fileList.get(position) != null) {
            BackupFileInfo file = (BackupFileInfo) this.fileList.get(position);
            fileName.setText(R.string.backup_record);
            if (file.isEncrypted()) {
                encryptFlag.setVisibility(0);
            } else {
                encryptFlag.setVisibility(8);
            }
            // A null or empty device name hides the view instead of showing blank text.
            if (file.getDeviceName() == null || file.getDeviceName().equals("")) {
                deviceName.setVisibility(8);
            } else {
                deviceName.setVisibility(0);
                deviceName.setText(file.getDeviceName());
            }
            // getTime is boxed into a Long before formatting.
            date.setText(DateFormatter.formatTime(this, Long.valueOf(file.getTime())));
        }
        return view;
    }

    /**
     * Reuses the loading area as the empty page: the list and spinner are hidden, and the query
     * text becomes a 12sp grey message with a blank-page icon above it.
     */
    private void showEmptyView() {
        this.backupFilesLayout.setVisibility(8);
        this.progressBar.setVisibility(8);
        this.loadingLayout.setVisibility(0);
        this.emptyText.setTextColor(getResources().getColor(R.color.sub_tx_color));
        this.emptyText.setTextSize(2, 12.0f);
        this.emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_blankpage), null, null);
        this.emptyText.setText(getString(R.string.no_found_backup_record));
    }

    protected void updateFileList() {
        // A null or empty list shows the empty page. Otherwise only the first record gets its own
        // row.
        if (this.fileList == null || this.fileList.size() == 0) {
            showEmptyView();
        } else if (this.fileList.size() > 0) {
            this.loadingLayout.setVisibility(8);
            this.progressBar.setVisibility(8);
            this.backupFilesLayout.setVisibility(0);
            this.backupFilesLayout.removeAllViews();
            this.backupFilesLayout.addView(createFileItemView(0));
            // The count comes from getAllFiles, not from fileList. With 5 files there, the list
            // shows the row for entry 0 plus a "more" row with the count 5. With a single file, no
            // "more" row is added.
            ArrayList fileList2 = this.fileOperator.getAllFiles();
            if (fileList2 != null && fileList2.size() > 1) {
                this.moreView = getLayoutInflater().inflate(R.layout.get_more_backupfile, null);
                ((TextView) this.moreView.findViewById(R.id.files_count)).setText(getString(R.string.backup_files_num, String.valueOf(fileList2.size())));
                this.moreView.setOnClickListener(this);
                this.backupFilesLayout.addView(this.moreView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered and nulled once, so a second onDestroy pass does nothing.
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    private void openFileList() {
        SettingsManager.getInstance().setBackupMode(0);
        Intent intent = new Intent();
        intent.setClass(this, CloudFileListActivity.class);
        // The intent is built first, but it is started only when a network is available; otherwise
        // the retry dialog opens.
        if (NetworkUtil.isNetworkAvailable(this)) {
            onHide();
            intent.putExtra("saveType", SettingsManager.getInstance().getSaveType(0));
            startActivity(intent);
            return;
        }
        showNetErrorRetryDialog();
    }

    private void showSettingsMenu() {
        ArrayList menuItems = new ArrayList();
        menuItems.add(getResources().getString(R.string.backup_setting));
        ListDialog dialog = new ListDialog(this, R.style.CustomDialogTheme);
        // The one-entry list is handled by SettingsItemListener, not by onDialogResult.
        dialog.setItems((String[]) menuItems.toArray(new String[menuItems.size()]), new SettingsItemListener(this));
        dialog.setCancelable(true);
        dialog.show();
    }

    private void showAppRequirementsDialog(int requestCode) {
        View messageView = DialogMessageUtils.createAppRequirementsView(this);
        // Keeps the dialog's checkbox so onDialogResult can read whether the user asked not to see
        // this dialog again.
        this.dialogCheckBox = (CheckBox) messageView.findViewById(R.id.dialog_checkbox_id);
        DialogHelper.showViewDialog(this, getString(R.string.dialog_title), messageView, this, requestCode, getString(R.string.agree_btn), getString(R.string.cancel), false, false);
    }

    @Override
    public void onClick(View view) {
        // The flag defaults to true, so the requirements dialog appears until the user confirms it
        // with the checkbox ticked.
        boolean showAppRequirementsDlg = this.prefsStore.getBooleanOrDefault("show_app_requirs", true);
        switch (view.getId()) {
            // Backup (445), record tap (446) and "more" (447) each use their own request code.
            // onDialogResult can then resume the same action after the user agrees.
            case R.id.top_btn_view:
                if (showAppRequirementsDlg) {
                    showAppRequirementsDialog(445);
                    return;
                }
                openBackupMenu();
                return;
            case R.id.cb_layout:
                onEncryptToggle(this.encryptOption.isChecked());
                return;
            case R.id.fileitem:
                // The index is saved before the dialog may interrupt, because the 446 branch reads
                // it back later.
                this.selectedIndex = (Integer) view.getTag();
                if (showAppRequirementsDlg) {
                    showAppRequirementsDialog(446);
                    return;
                }
                onItemClick(this.selectedIndex);
                return;
            case R.id.more:
                if (showAppRequirementsDlg) {
                    showAppRequirementsDialog(447);
                    return;
                }
                openFileList();
                return;
            case R.id.set_menu:
                showSettingsMenu();
                return;
            default:
                return;
        }
    }

    private void dismissDialogs() {
        // Each dialog is dismissed only if it was created and the activity is not finishing.
        // Dialogs that were never shown are skipped.
        if (this.refreshDialog != null && !isFinishing()) {
            this.refreshDialog.dismiss();
        }
        if (this.deleteDialog != null && !isFinishing()) {
            this.deleteDialog.dismiss();
        }
        if (this.waitDialog != null && !isFinishing()) {
            this.waitDialog.dismiss();
        }
    }

    /**
     * Registers the activity with ActivityTracker, then shows the reason from the bundle's
     * key_exception_reason entry under request code 400, which onDialogResult ignores.
     */
    protected void showExceptionDialog(Bundle bundle) {
        ActivityTracker.register(this);
        DialogHelper.showMessageDialog(this, getStringRes(R.string.dialog_title), bundle.getString("key_exception_reason"), this, 400, 1, false, false);
    }

    @Override
    public void onDialogResult(int requestCode, View dialogView, int choice) {
        switch (requestCode) {
            case 101:
                // Only a -1 choice proceeds. Any other choice closes the confirmation with nothing
                // sent.
                if (-1 == choice) {
                    requestFileList();
                    return;
                }
                return;
            case 300:
                // A -1 choice confirms turning encryption off and saves false. Any other choice
                // re-checks the box, so the stored setting stays true.
                if (-1 == choice) {
                    this.prefsStore.putBoolean("encrypt_settings", false);
                    this.encryptOption.setChecked(false);
                    return;
                }
                this.encryptOption.setChecked(true);
                return;
            case 302:
                switch (choice) {
                    case 0:
                        showDeleteConfirm();
                        return;
                    case 1:
                        showFileInfo();
                        return;
                    default:
                        return;
                }
            case 445:
                if (-1 == choice) {
                    // A ticked "don't show again" box is saved before the action continues.
                    // Without a tick, the dialog returns on the next click.
                    if (this.dialogCheckBox != null && this.dialogCheckBox.isChecked()) {
                        this.prefsStore.putBoolean("show_app_requirs", false);
                    }
                    openBackupMenu();
                    return;
                }
                return;
            case 446:
                if (-1 == choice) {
                    if (this.dialogCheckBox != null && this.dialogCheckBox.isChecked()) {
                        this.prefsStore.putBoolean("show_app_requirs", false);
                    }
                    onItemClick(this.selectedIndex);
                    return;
                }
                return;
            case 447:
                if (-1 == choice) {
                    if (this.dialogCheckBox != null && this.dialogCheckBox.isChecked()) {
                        this.prefsStore.putBoolean("show_app_requirs", false);
                    }
                    openFileList();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onFileListRefreshed() {
        Logger.logEvent(12);
        dismissDialogs();
        // The list is redrawn only when the operator has not been canceled. The loading dialogs
        // close either way.
        if (!this.fileOperator.isCanceled()) {
            updateFileList();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Key code 4 is the back key. While the progress bar is visible, back first asks the
        // remote service to abort and shows the aborting text. It closes the activity only when
        // there is no service or the abort call fails.
        if (4 == event.getKeyCode()) {
            if (this.progressBar.getVisibility() == 0) {
                if (this.remoteService == null) {
                    finish();
                } else {
                    try {
                        this.aborting = true;
                        this.remoteService.abortDoing();
                        this.emptyText.setText(getString(R.string.dialog_aborting));
                    } catch (RemoteException e) {
                        finish();
                    }
                }
            } else {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Translates controller results into UI changes. Almost every path starts with dismissDialogs,
     * so no loading dialog outlives the request it covered.
     */
    class BackupCallbackImpl extends BackupCallback {
        private BackupCallbackImpl() {
        }

        @Override
        public void onQuerySuccess() {
            DBankBackupActivity.this.dismissDialogs();
            DBankBackupActivity.this.onFileListLoaded();
        }

        @Override
        public void onQueryEnd() {
            DBankBackupActivity.this.dismissDialogs();
            DBankBackupActivity.this.onFileListLoaded();
        }

        @Override
        public void onFilesChanged() {
            DBankBackupActivity.this.onFileListRefreshed();
        }

        @Override
        public void onAborted() {
            DBankBackupActivity.this.dismissDialogs();
            // The progress bar is hidden only after an abort the user started, 500 ms later on a
            // timer thread through HideProgressTask.
            if (DBankBackupActivity.this.aborting && DBankBackupActivity.this.progressBar.getVisibility() == 0) {
                new Timer().schedule(new HideProgressTask(this), 500);
            }
        }

        @Override
        public void onServiceError() {
            DBankBackupActivity.this.dismissDialogs();
            DBankBackupActivity.this.showServiceErrorDialog();
        }

        @Override
        public void onTimeout() {
            DBankBackupActivity.this.dismissDialogs();
            DBankBackupActivity.this.showServiceTimeoutDialog();
        }

        @Override
        public void onInitFail() {
            DBankBackupActivity.this.dismissDialogs();
            DBankBackupActivity.this.showInitialFailDialog();
        }

        @Override
        public void onUserStateIllegal() {
            DBankBackupActivity.this.dismissDialogs();
            DialogHelper.showMessageDialog(DBankBackupActivity.this, DBankBackupActivity.this.getStringRes(R.string.dialog_title), DBankBackupActivity.this.getStringRes(R.string.user_state_is_illegal), DBankBackupActivity.this, 400, 1, false, false);
        }

        @Override
        public void onRequestNetFail(Message msg) {
            DBankBackupActivity.this.dismissDialogs();
            // The previous list is restored only when both the current list and the snapshot
            // exist. The snapshot is then dropped, and the network error dialog is shown either
            // way.
            DBankBackupActivity.this.needRefresh = false;
            if (!(DBankBackupActivity.this.fileList == null || DBankBackupActivity.this.lastFileList == null)) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("DBankBackupActivity", " onReqNetFail and show last files");
                }
                DBankBackupActivity.this.fileList.clear();
                DBankBackupActivity.this.fileList.addAll(DBankBackupActivity.this.lastFileList);
                DBankBackupActivity.this.lastFileList.clear();
                DBankBackupActivity.this.lastFileList = null;
                DBankBackupActivity.this.updateFileList();
            }
            DBankBackupActivity.this.showNetErrorDialog();
        }

        @Override
        public void onServerError(Message msg) {
            DBankBackupActivity.this.dismissDialogs();
            DBankBackupActivity.this.showExceptionDialog(msg.getData());
        }

        @Override
        public void onRequestError(Message msg) {
            DBankBackupActivity.this.dismissDialogs();
            DBankBackupActivity.this.showExceptionDialog(msg.getData());
        }

        @Override
        public void onVerified() {
            // Runs the pending delete for the row kept in pendingIndex once verification succeeds.
            DBankBackupActivity.this.dismissDialogs();
            DBankBackupActivity.this.deleteSelectedFile();
        }

        @Override
        public void onResponseError(Message msg) {
            DBankBackupActivity.this.dismissDialogs();
            DBankBackupActivity.this.showExceptionDialog(msg.getData());
        }

        @Override
        public void onListUpdated() {
            // Same cancel check as onFileListRefreshed, but it goes through onFileListLoaded,
            // which also respects the aborting flag.
            if (!DBankBackupActivity.this.fileOperator.isCanceled()) {
                DBankBackupActivity.this.onFileListLoaded();
            }
        }
    }

    @Override
    public void onDialogDismissed(int requestCode) {
    }

    private class FileChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reacts only when the saveType extra equals 3. A missing extra reads as 0 and is
            // ignored. It only marks the list stale, and the next onResume reloads it.
            if (("com.huawei.KoBackup.broadcast.action.backup_complete".equals(action) || "com.huawei.KoBackup.broadcast.action.delete_file".equals(action)) && Integer.valueOf(intent.getIntExtra("saveType", 0)).intValue() == 3) {
                if (Logger.isInfoEnabled()) {
                    Logger.info("DBankBackupActivity", "receiceve BackupFileChangeReceiver cloud");
                }
                DBankBackupActivity.this.needRefresh = true;
            }
        }
    }
}
