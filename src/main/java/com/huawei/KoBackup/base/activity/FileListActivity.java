/*
 * Shows the backup records kept on OTG storage (storage location 2) or on local storage, and lets
 * the user open one record or select several to delete or inspect. Once the service is bound,
 * onBindReady picks a FileOperator and passes it, with a ServiceEventListener, to the
 * BackupService. Callbacks from that listener then drive the screen: loading the list
 * (incrementRef), removing single records (handleMessage), finishing a delete and finishing an
 * abort. The screen switches between browse mode (selectMode 1), where a tap opens a record, and
 * multi-select mode (selectMode 2), where taps toggle selection and the menu offers select-all,
 * delete and details. The loaded, aborting and deleteFlag fields decide what back, up and home do.
 */
package com.huawei.KoBackup.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.adapter.BackupRecordAdapter;
import com.huawei.KoBackup.base.bean.BackupFileInfo;
import com.huawei.KoBackup.base.service.BackupFileManager;
import com.huawei.KoBackup.base.service.BackupModel;
import com.huawei.KoBackup.base.service.BackupService;
import com.huawei.KoBackup.base.service.FileOperator;
import com.huawei.KoBackup.base.service.LocalFileOperator;
import com.huawei.KoBackup.base.service.ServiceCallback;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.DialogMessageUtils;
import com.huawei.KoBackup.base.util.ProgressCallback;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.util.StorageUtils;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.base.widget.HwMenuLayout;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.dialog.progress.HwProgressDialog;
import com.huawei.log.Logger;

import java.util.ArrayList;
import java.util.Timer;

public class FileListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DialogHelper.DialogListener, ProgressCallback
{
    /**
     * <br>功能简述: ServiceEventListener
     */
    private class ServiceEventListener extends ServiceCallback
    {

        @Override
        public void onDisconnected()
        {
            if (Logger.isErrorEnabled())
            {
                Logger.error("FileListActivity", "onServiceDisConnet");
            }

            dismissDeleteProgress();
            showServiceErrorDialog();
        }

        @Override
        public void onTimeout()
        {
            if (Logger.isErrorEnabled())
            {
                Logger.error("FileListActivity", "onServiceTimeOut");
            }

            dismissDeleteProgress();
            showServiceTimeoutDialog();
        }

        @Override
        public void onInitFailed()
        {
            if (Logger.isErrorEnabled())
            {
                Logger.error("FileListActivity", "onServiceInitFail");
            }

            dismissDeleteProgress();
            showInitialFailDialog();
        }

        @Override
        public void onServiceReady()
        {
            FileListActivity.this.onServiceReady();
        }

        /**
         * Records reported ready go through the same loading path as onServiceReady, but without
         * the aborting check.
         */
        @Override
        public void onRecordsReady()
        {
            FileListActivity.this.incrementRef();
        }

        @Override
        public void handleServiceMessage(Message msg)
        {
            FileListActivity.this.handleMessage(msg);
        }

        /**
         * Task messages are deliberately ignored by this screen.
         */
        @Override
        public void onTaskMessage(Message message)
        {

        }

        @Override
        public void onDeleteDone()
        {
            FileListActivity.this.onDeleteDone();
        }

        @Override
        public void onResumeTask()
        {
            FileListActivity.this.fileOperator.resume();
        }

        @Override
        public void onAbort()
        {
            FileListActivity.this.onAbortDone();
        }
    }

    protected ListView listView;

    /**
     * Options-menu items are set only when the EMUI theme inflates file_opera_menu in multi-select
     * mode and are null otherwise, which is why onSelectionChanged tests them before use; they are
     * always assigned together.
     */
    protected MenuItem selectAllMenuItem;

    protected MenuItem deleteMenuItem;

    protected MenuItem detailMenuItem;

    /**
     * Bottom-bar counterparts taken from the layout, used when the EMUI theme is off;
     * onSetupComplete takes a non-null deleteItem to mean all three exist.
     */
    protected HwCustomMenuItem selectAllItem;

    protected HwCustomMenuItem deleteItem;

    protected HwCustomMenuItem detailItem;

    protected HwMenuLayout menuLayout;

    protected TextView dialogMessage;

    protected LinearLayout progressLayout;

    protected ProgressBar progressBar;

    protected TextView titleText;

    protected TextView selectedCountText;

    /**
     * Raw list of BackupFileInfo taken from fileOperator.getRecords(); onItemClick indexes it by
     * list position, so it must stay in the same order as the adapter.
     */
    protected ArrayList records;

    protected BackupRecordAdapter recordAdapter;

    public FileOperator fileOperator;

    protected ActionBarHelper actionBarHelper;

    protected ServiceCallback serviceListener;

    /**
     * Timer behind selectRecord's 1000 ms click window; any earlier timer is cancelled before a
     * new one is made.
     */
    protected Timer clickTimer = null;

    /**
     * Set when back, up or home interrupts loading; onServiceReady then finishes instead of
     * showing records, and onAbortDone only acts while it is true.
     */
    protected boolean aborting;

    protected boolean otgMode;

    protected BackupFileInfo selectedRecord;

    /**
     * Gates selectRecord's timer. It is volatile, so a value written on another thread, such as a
     * Timer thread, is seen by the UI thread.
     */
    protected volatile boolean clickEnabled = true;

    // 1: 浏览模式, 2: 多选模式
    protected int selectMode = 1;

    /**
     * Delete progress dialog; it stays null until the first delete starts, and
     * dismissDeleteProgress checks for that.
     */
    protected HwProgressDialog progressDialog;

    /**
     * Kept in step by onSelectionChanged and read by toggleSelectAll to choose between selecting
     * everything and clearing.
     */
    protected boolean allSelected = false;

    protected Intent intent;

    /**
     * Read from the "key_delete_flag" extra; when true the list opens straight into multi-select,
     * and back or up finish the screen instead of returning to browse mode.
     */
    protected boolean deleteFlag = false;

    /**
     * Becomes true in incrementRef; until then the menu stays hidden and back or up abort loading
     * rather than navigate.
     */
    protected boolean loaded = false;

    @Override
    protected void initViews()
    {
        // The selected-count badge starts hidden and is shown by onSelectionChanged only while at
        // least one record is selected.
        isEmuiTheme = ThemeUtil.isEmuiThemeEnabled();
        actionBar = getActionBar();
        View actionBarView = LayoutInflater.from(this).inflate(R2.layout.actionbar_number_title, null);
        titleText = (TextView) actionBarView.findViewById(R2.id.action_bar_title);
        selectedCountText = (TextView) actionBarView.findViewById(R2.id.action_bar_number);
        selectedCountText.setVisibility(View.GONE);
        actionBarHelper = new ActionBarHelper(actionBar, this);
        actionBarHelper.setCustomView(actionBarView);
        actionBarHelper.setStartIcon(false, null, this);
    }

    @Override
    protected void initData()
    {
        setContentView(ResourceUtil.getLayoutId(this, "main_list", R2.layout.main_list));
        listView = (ListView) findViewById(R2.id.list_lv);
        // The list stays hidden until records arrive; progressLayout shows the spinner and message
        // meanwhile, and later the empty-state text.
        listView.setVisibility(View.GONE);
        progressLayout = (LinearLayout) findViewById(R2.id.search_ProgressBar);
        progressBar = (ProgressBar) findViewById(R2.id.progressBar1);
        dialogMessage = (TextView) findViewById(R2.id.dialog_msg_tv);
        titleText.setText(getTitleText());
        menuLayout = (HwMenuLayout)findViewById(R2.id.menu_layout);
        deleteItem = (HwCustomMenuItem) findViewById(R2.id.menu_delete);
        selectAllItem = (HwCustomMenuItem) findViewById(R2.id.menu_all);
        detailItem = (HwCustomMenuItem) findViewById(R2.id.menu_detail);

        View rootView = getWindow().getDecorView();
        // Gives the window an accessibility description equal to the current title.
        rootView.setContentDescription(getTitleText());
    }

    @Override
    protected void onSetupComplete()
    {
        super.onSetupComplete();
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);

        // One null check covers all three bottom-bar items, because they are present or absent
        // together.
        if (deleteItem != null)
        {
            deleteItem.setOnClickListener(this);
            selectAllItem.setOnClickListener(this);
            detailItem.setOnClickListener(this);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // In immersive mode the badge background and both text colours follow the foreground style
        // suggested for the primary colour: 0 gives the light badge, 1 the regular one, and any
        // other value leaves the badge alone.
        if (immersive)
        {
            int style = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
            switch (style)
            {
                case 0:
                    selectedCountText.setBackground(getResources().getDrawable(R2.drawable.pic_ab_number_light));
                    break;
                case 1:
                    selectedCountText.setBackground(getResources().getDrawable(R2.drawable.pic_ab_number));
                    break;
                default:
                    break;
            }
            titleText.setTextColor(ResourceUtil.getForegroundColor(this, style));
            selectedCountText.setTextColor(ResourceUtil.getForegroundColor(this, style));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A menu appears only after loading and in multi-select mode; the EMUI theme uses the
        // system options menu, otherwise the bottom HwMenuLayout is made visible.
        if (!loaded || (selectMode != 2))
        {
            if(menuLayout != null)
            {
                menuLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            if (isEmuiTheme)
            {
                getMenuInflater().inflate(R2.menu.file_opera_menu, menu);
                deleteMenuItem = menu.findItem(R2.id.menu_delete);
                selectAllMenuItem = menu.findItem(R2.id.menu_all);
                detailMenuItem = menu.findItem(R2.id.menu_detail);
            }
            else if(menuLayout != null)
            {
                menuLayout.setVisibility(View.VISIBLE);
            }
            if(deleteFlag)
            {
                // In delete-flag mode each rebuild resets the menu state as if nothing were
                // selected: delete and details disabled and the badge hidden.
                onSelectionChanged(0);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDialogResult(int type, View view, int choice)
    {
        switch (type)
        {
        // 删除确认对话框
        case 101:
            // Dialog 101 is the delete confirmation from initModuleNames; only the positive button
            // starts deletion, and any other choice just closes the dialog.
            if (DialogInterface.BUTTON_POSITIVE == choice)
            {
                deleteSelectedFiles();
            }
            else
            {
                DialogHelper.dismissDialog(this);
            }
            break;

        // 服务异常对话框
        case 212:
        case 1058:
            onHide();
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onProgress(int status)
    {

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
        // Routes action-bar items to the same handlers onClick uses for the bottom bar, so both
        // menu styles act alike.
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            cacheContactModules();
        }
        else if (id == R2.id.menu_all)
        {
            toggleSelectAll();
        }
        else if (id == R2.id.menu_delete)
        {
            initModuleNames();
        }
        else if (id == R2.id.menu_detail)
        {
            decrementRef();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * <br>功能简述: 返回键处理, 正在加载时中断, 否则退出
     */
    protected void cacheContactModules()
    {
        // progressLayout is visible both while loading and in the empty-state view from
        // showEmptyView, so with no records this branch also takes the abort path instead of
        // finishing.
        if (progressLayout.getVisibility() == View.VISIBLE)
        {
            aborting = true;
            fileOperator.abort();
            dialogMessage.setText(getString(R2.StringIds.dialog_aborting));
        }
        else
        {
            onHide();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed in three cases, in this order: while loading it requests an abort, in
        // delete-flag mode it closes the screen, and in multi-select it returns to browse mode;
        // otherwise the default handling applies.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode())
        {
            if(!loaded)
            {
                aborting = true;
                fileOperator.abort();
                dialogMessage.setText(getString(R2.StringIds.dialog_aborting));
                return true;
            }
            if(deleteFlag)
            {
                onHide();
                finish();
                return true;
            }
            if (selectMode == 2)
            {
                cacheMediaModules();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long rowid)
    {
        // Taps are ignored until remoteService exists. In multi-select mode a tap is handled
        // exactly like a long press, so it toggles that row.
        if (remoteService != null)
        {
            if (selectMode == 1)
            {
                selectRecord(position);
                openRecord(selectedRecord);
            }
            else
            {
                onItemLongClick(parent,view,position,rowid);
            }
        }
    }

    /**
     * <br>功能简述: 进入多选模式
     */
    public void cacheMessageModules()
    {
        // Switches to multi-select: the adapter shows selection state, the options menu is
        // rebuilt, and the start icon changes to its active form.
        selectMode = 2;
        recordAdapter.setSelectMode(true);
        invalidateOptionsMenu();
        actionBarHelper.setStartIcon(true, null, FileListActivity.this);
    }

    /**
     * <br>功能简述: 退出多选模式
     */
    public void cacheMediaModules()
    {
        // Returns to browse mode, clears every selection, rebuilds the menu, and restores the
        // plain title with the count badge hidden.
        selectMode = 1;
        recordAdapter.setSelectMode(false);
        recordAdapter.clearSelection();
        invalidateOptionsMenu();
        actionBarHelper.setStartIcon(false, null, this);
        selectedCountText.setVisibility(View.GONE);
        titleText.setText(getTitleText());
    }

    /**
     * <br>功能简述: 显示删除确认对话框
     */
    protected void initModuleNames()
    {
        // flag becomes true if any selected record has a message count above 0. Example: with two
        // selected records whose counts are 0 and 5, flag is true, so the generic message is used
        // when StorageUtils allows it, and mode 1 is passed otherwise.
        boolean flag = false;
        ArrayList<BackupFileInfo> selectRecord = (ArrayList<BackupFileInfo>) recordAdapter.getSelectedRecords();
        for (BackupFileInfo info : selectRecord)
        {
            if(info.getMessageCount()>0)
            {
               flag=true;
            }
        }

        if(StorageUtils.useGenericDeleteMessage()&& flag)
        {
            DialogHelper.showDialog(this, getResources().getString(R2.StringIds.FileManager_delete),
                    DialogMessageUtils.getDeleteMessage(this), this, 101, 2, false, false);
        }
        else
        {
            DialogHelper.showDialog(this, getResources().getString(R2.StringIds.FileManager_delete),
                    DialogMessageUtils.getDeleteMessageByMode(this, flag ? 1 : 0), this, 101, 2, false, false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        // A long press in browse mode first enters multi-select, then toggles the pressed row.
        // Returning true consumes the event, so no separate click is delivered.
        if (selectMode == 1)
        {
            cacheMessageModules();
        }
        boolean selected = recordAdapter.isSelected(position);
        recordAdapter.setSelected(position, !selected);
        return true;
    }

    @Override
    protected String getTitleText()
    {
        String title;
        // In OTG mode the list title has the OTG name inserted into its format string; in local
        // mode a fixed title is used.
        if (otgMode)
        {
            title = getString(R2.StringIds.backup_record_list_title, getString(R2.StringIds.otg));
        }
        else
        {
            title = getString(R2.StringIds.local_backup_record);
        }
        return title;
    }

    @Override
    protected void onInit()
    {
        intent = getIntent();
        // otgMode is fixed here from the stored storage location (2 means OTG) and later picks the
        // file operator, the title, the statistics events and the broadcast saveType.
        deleteFlag = intent.getBooleanExtra("key_delete_flag", false);
        otgMode = SettingsManager.getInstance().getStorageLocation() == 2;
        recordAdapter = new BackupRecordAdapter(this);
        recordAdapter.setOnSelectionChangedListener(this);
    }

    @Override
    protected void onBindReady()
    {
        // The file operator and callback must be handed to the listener before the base class
        // continues binding. The choice between them is BackupFileManager for OTG and
        // LocalFileOperator for local storage.
        if (otgMode)
        {
            fileOperator = new BackupFileManager();
        }
        else
        {
            fileOperator = new LocalFileOperator();
        }
        serviceListener = new ServiceEventListener();
        if (listener != null)
        {
            listener.setFileOperator(fileOperator);
            listener.setServiceCallback(serviceListener);
        }
        super.onBindReady();
    }

    @Override
    protected void clearCallback()
    {
        // Replaces the callback with a fresh ActivityHandler bound to this activity.
        callback = new ActivityHandler(this);
    }

    @Override
    protected BackupModel getListener()
    {
        // Creates a new BackupService on each call and keeps it in listener, which onBindReady
        // later configures.
        listener = new BackupService();
        return listener;
    }

    @Override
    protected void onTitleChanged(String type)
    {
        // Any title-change notification closes this screen.
        onHide();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 32 from the record screen opened by openRecord also closes this list.
        if (32 == resultCode)
        {
            onHide();
            finish();
        }
    }

    /**
     * 显示所选记录的详细信息
     */
    protected void decrementRef()
    {
        showFileInfoDialog();
    }

    /**
     * <br>功能简述:文件详细信息
     */
    private void showFileInfoDialog()
    {
        reportPageOpen();
        // Uses the first selected record. onSelectionChanged enables the details item only when
        // exactly one record is selected, so the list is expected to be non-empty here. Dialog
        // type 301 goes to the default branch of onDialogResult.
        BackupFileInfo file = (BackupFileInfo) recordAdapter.getSelectedRecords().get(0);
        DialogHelper.showDialog(this, getResources().getString(R2.StringIds.file_info),
                DialogMessageUtils.getFileInfoMessage(this, file), this, 301, 1, false, false);
    }

    /**
     * <br>功能简述:全选/全不选
     */
    private void toggleSelectAll()
    {
        // If every row is already selected the action clears the selection; otherwise it selects
        // all. onSelectionChanged then updates allSelected and the item title.
        if (!allSelected)
        {
            recordAdapter.selectAll();
        }
        else
        {
            recordAdapter.clearSelection();
        }
    }

    /**
     * <br>功能简述: 启动服务
     */
    final void startService2()
    {
        // The operator is initialised and given the remote service before querying. The result
        // comes back through ServiceEventListener and is read in incrementRef.
        fileOperator.init();
        fileOperator.setRemoteService(remoteService);
        fileOperator.queryRecords();
    }

    /**
     * 加载备份记录
     */
    public void incrementRef()
    {
        // Marks loading finished first, so menu and back handling switch to loaded behaviour, then
        // takes the operator's records, displays them and closes any open dialog.
        loaded = true;
        records = fileOperator.getRecords();
        showRecords();
        DialogHelper.dismissDialog(this);
    }

    /**
     * <br>功能简述: 显示备份记录
     */
    public void showRecords()
    {
        // A null or empty list shows the empty state. Otherwise the adapter is attached and
        // filled, and delete-flag mode goes straight into multi-select.
        if (records == null || records.size() == 0)
        {
            showEmptyView();
        }
        else
        {
            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(recordAdapter);
            recordAdapter.setRecords(records);
            if(deleteFlag)
            {
                cacheMessageModules();
            }
        }
    }

    /**
     * <br>功能简述: 无备份文件
     */
    public void showEmptyView()
    {
        // Reuses progressLayout as a blank page: the spinner is hidden, and the message gets a
        // blank-page icon above it at 12sp. selectMode is forced back to 1 so that rebuilding the
        // menu hides it.
        listView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        dialogMessage.setVisibility(View.VISIBLE);
        dialogMessage.setTextColor(getResources().getColor(R2.color.sub_tx_color));
        dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        Drawable drawble = getResources().getDrawable(R2.drawable.ic_blankpage);
        dialogMessage.setCompoundDrawablesWithIntrinsicBounds(null, drawble, null, null);
        dialogMessage.setText(getString(R2.StringIds.no_found_backup_record));
        progressBar.setVisibility(View.GONE);
        actionBarHelper.setStartIcon(false, null, this);
        actionBarHelper.setTitle(getTitleText());
        selectMode = 1;
        invalidateOptionsMenu();
    }

    /**
     * 当前的备份记录打开模块菜单界面
     */
    protected void openRecord(BackupFileInfo file)
    {
        // Encrypted records go to BackupDecryptActivity, which also receives softVersion; their
        // encryption parameters, type and tag are stored in the shared SettingsManager instance
        // before the start. Plain records go to ModuleMenuActivity. Request code 0 leads back to
        // onActivityResult.
        if (file != null)
        {
            onHide();

            boolean ecrypt = file.isEncrypted();
            Intent intent = new Intent();
            if (ecrypt)
            {
                intent.setClass(this, BackupDecryptActivity.class);
                intent.putExtra("saveType", file.getSaveType()).putExtra("fileName", file.getFileName())
                        .putExtra("softVersion", file.getSoftVersion());
                SettingsManager.getInstance().setEncryptInfo(file.getEncryptParam());
                SettingsManager.getInstance().setEncryptType(file.getEncryptType());
                SettingsManager.getInstance().setEncryptTag(file.getEncryptTag());
            }
            else
            {
                intent.setClass(this, ModuleMenuActivity.class);
                intent.putExtra("saveType", file.getSaveType()).putExtra("fileName", file.getFileName());
            }
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 选择一个备份记录
     */
    private void selectRecord(int position)
    {
        // The tapped record is always stored. Only when clicks are enabled does this disable them
        // and schedule ClickResetTask after 1000 ms, replacing any pending timer.
        selectedRecord = (BackupFileInfo) records.get(position);
        if (selectedRecord != null && clickEnabled)
        {

            if (clickTimer != null)
            {
                clickTimer.cancel();
                clickTimer = null;
            }
            clickEnabled = false;
            clickTimer = new Timer();
            clickTimer.schedule(new ClickResetTask(this), 1000L);
        }
    }

    /**
     * <br>功能简述: 上报页面打开统计
     */
    public void reportPageOpen()
    {
        if (otgMode)
        {
            Logger.reportEvent(17);
        }
        else
        {
            Logger.reportEvent(7);
        }
    }

    @Override
    public void onSelectionChanged(int count)
    {
        // count equal to the adapter size marks everything selected. For example, 3 of 3 sets
        // allSelected and the item title becomes select_null, while 2 of 3 restores select_all.
        // With no rows, a count of 0 also counts as everything selected.
        selectedCountText.setText(count + "");
        if (count == recordAdapter.getCount())
        {
           allSelected = true;
           if (selectAllMenuItem != null)
           {
               selectAllMenuItem.setTitle(R2.StringIds.select_null);
           }
           if (selectAllItem != null)
           {
               selectAllItem.setTitleText(R2.StringIds.select_null);
           }
        }
        else
        {
           allSelected = false;
           if (selectAllMenuItem != null)
           {
                selectAllMenuItem.setTitle(R2.StringIds.select_all);
            }
            if (selectAllItem != null)
            {
               selectAllItem.setTitleText(R2.StringIds.select_all);
            }
        }
        // Delete is enabled for one or more selected records, but details only for exactly one.
        // For example, count 2 enables delete and disables details. Both menu styles are updated,
        // whichever is present.
        if(count > 0)
        {
            selectedCountText.setVisibility(View.VISIBLE);
            if (deleteMenuItem != null)
            {
                if(count > 1)
                {
                   detailMenuItem.setEnabled(false);
                }
                else
                {
                   detailMenuItem.setEnabled(true);
                }
               deleteMenuItem.setEnabled(true);
            }
            if(deleteItem != null)
            {
                if(count > 1)
                {
                   detailItem.setItemEnabled(false);
                }
                else
                {
                    detailItem.setItemEnabled(true);
                }
                deleteItem.setItemEnabled(true);
            }
        }
        else
        {
            selectedCountText.setVisibility(View.GONE);
            if (detailMenuItem != null)
            {
               detailMenuItem.setEnabled(false);
               deleteMenuItem.setEnabled(false);
            }
            if(detailItem != null)
            {
                detailItem.setItemEnabled(false);
                deleteItem.setItemEnabled(false);
            }
        }

    }

    /**
     * 删除选中的文件
     */
    public void deleteSelectedFiles()
    {
        try
        {
            // The progress dialog appears only when the operator accepts the delete request. A
            // RemoteException is only logged, and no progress is shown.
            ArrayList selectRecord = recordAdapter.getSelectedRecords();
            if (fileOperator.deleteRecords(selectRecord))
            {
                showDeleteProgress(getResources().getString(R2.StringIds.deleting));
            }
        }
        catch (RemoteException e)
        {
            if (Logger.isErrorEnabled())
            {
                Logger.error("FileListActivity", "deleteFile fail");
            }

        }
    }

    /**
     * <br>功能简述:显示删除进度对话框
     */
    public void showDeleteProgress(String msg)
    {
        // A new Timer is created for each delete and handed to the dismiss listener.
        // DeleteTimeoutTask runs after 60 000 ms. A failure inside show() is logged and the
        // timeout is still scheduled.
        final Timer tTimer = new Timer();
        progressDialog = ThemeUtil.createProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        DeleteDialogDismissListener dismissListener = new DeleteDialogDismissListener(FileListActivity.this, tTimer);
        progressDialog.setOnDismissListener(dismissListener);
        try
        {
            progressDialog.show();
        }
        catch (Exception e)
        {
            if (Logger.isErrorEnabled())
            {
                Logger.error("FileListActivity", " showDeleteProgressDlg BadTokenException: Unable to add window");
            }
            
        }
        tTimer.schedule(new DeleteTimeoutTask(this), 60 * 1000);
    }

    protected void sendDeleteBroadcast()
    {
        Intent mIntent = new Intent();
        mIntent.setAction("com.huawei.KoBackup.broadcast.action.delete_file");
        // The saveType extra is 2 for OTG and 0 for local storage, the same values as the storage
        // location setting.
        if (otgMode)
        {
            mIntent.putExtra("saveType", 2);
        }
        else
        {
            mIntent.putExtra("saveType", 0);
        }
        LocalBroadcastManager.getInstance(this).a(mIntent);
    }

    public void dismissDeleteProgress()
    {
        // Nothing happens if no delete has started or the activity is already finishing.
        if (progressDialog != null && !FileListActivity.this.isFinishing())
        {
            progressDialog.dismiss();
        }
    }

    public void onServiceReady()
    {
        // If the user asked to abort while the service was starting, the screen closes instead of
        // loading records.
        if (aborting)
        {
            finish();
        }
        else
        {
            incrementRef();
        }
    }

    /**
     * 把服务返回的记录交给适配器处理
     */
    public void handleMessage(Message msg)
    {
        // msg.obj must be a BackupFileInfo; that record is removed from the adapter.
        BackupFileInfo file = (BackupFileInfo) msg.obj;
        recordAdapter.removeRecord(file);
    }

    /**
     * <br>功能简述: 上报删除统计
     */
    protected void reportAbortStat()
    {
        if (otgMode)
        {
            Logger.reportEvent(18);
        }
        else
        {
            Logger.reportEvent(6);
        }
    }

    public void onDeleteDone()
    {

        // The statistic and the local broadcast come first, then the progress dialog is closed.
        // The empty state is shown only if this activity's records list is null or empty.
        reportAbortStat();
        sendDeleteBroadcast();

        dismissDeleteProgress();
        if (records == null || records.size() <= 0)
        {
            showEmptyView();
        }
    }

    public void onAbortDone()
    {
        if (Logger.isInfoEnabled())
        {
            Logger.info("FileListActivity", "abort doing done!");
        }
        // Acts only when an abort was requested and progressLayout is still visible;
        // AbortCheckTask then runs after 500 ms on a new Timer.
        if (!aborting || progressLayout.getVisibility() != View.VISIBLE)
        {
            return;
        }
        new Timer().schedule(new AbortCheckTask(FileListActivity.this), 500);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Up and left icons: while loading they request an abort. In multi-select, delete-flag
        // mode closes the screen and otherwise the screen returns to browse mode. In browse mode
        // the screen closes.
        if (id == android.R.id.icon1|| id==R2.id.left_icon)
        {
            if(!loaded)
            {
                aborting = true;
                fileOperator.abort();
                dialogMessage.setText(getString(R2.StringIds.dialog_aborting));
                return;
            }
            if (selectMode == 2)
            {
                if(deleteFlag)
                {
                   onHide();
                   finish();
                }
                else
                {
                   cacheMediaModules();
                }
            }
            else
            {
                onHide();
                finish();
            }
        }
        else if (id == R2.id.menu_all)
        {
            toggleSelectAll();
        }
        else if (id == R2.id.menu_delete)
        {

            initModuleNames();
        }
        else if (id == R2.id.menu_detail)
        {
            decrementRef();

        }
    }
}
