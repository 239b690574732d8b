/*
 * Shows a consent dialog, then binds the backup service, lists the modules it reports and lets the
 * user choose which to back up, with or without encryption. Accepting dialog 445 binds the
 * service; onBindReady registers a BackupSelection and a QuickBackupListener on the
 * CloudBackupSource, and the listener's onModulesLoaded fills items, builds the selection helper
 * and attaches the adapter. items, selectionHelper and allSelected are shared by row rendering,
 * row clicks and the select-all and backup controls, which initModuleNames and decrementRef resync
 * after each change. Both backup paths call sendParameters first, which pushes the selection to
 * remoteService and fills logicNames and moduleNames2 for the next screen's intent.
 */
package com.huawei.KoBackup.base.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.KoBackup.base.KoBackupBaseApplication;
import com.huawei.KoBackup.base.R;
import com.huawei.KoBackup.base.adapter.ModuleAdapter;
import com.huawei.KoBackup.base.bean.BackupItem;
import com.huawei.KoBackup.base.bean.ContactNetItem;
import com.huawei.KoBackup.base.callback.BackupModel;
import com.huawei.KoBackup.base.callback.BackupSelection;
import com.huawei.KoBackup.base.callback.CloudBackupSource;
import com.huawei.KoBackup.base.callback.ServiceCallback;
import com.huawei.KoBackup.base.utils.DialogHelper;
import com.huawei.KoBackup.base.utils.DialogMessageUtils;
import com.huawei.KoBackup.base.utils.ModuleSelectionHelper;
import com.huawei.KoBackup.base.utils.ResourceUtil;
import com.huawei.KoBackup.base.utils.SettingsManager;
import com.huawei.KoBackup.base.utils.StoragePathHelper;
import com.huawei.KoBackup.base.utils.UsageTracker;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.base.widget.HwMenuLayout;
import com.huawei.common.Logger;
import com.huawei.common.RegionUtil;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.dialog.builder.AlertDialogBuilder;
import com.huawei.android.immersion.ImmersionStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Class for quick backup activity.
 */
public class QuickBackupActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ModuleAdapter.ModuleAdapterCallback, DialogHelper.DialogListener

{
    private ActionBarHelper titleBarHelper;

    /**
     * Receives the service's load and backup events; onBindReady registers it on listener right
     * after moduleManager.
     */
    protected ServiceCallback callback2;

    /**
     * Starts as an empty list in onInit, so cacheMessageModules returns 0 before loading;
     * onModulesLoaded replaces it with moduleManager's module list, whose entries are read as
     * BackupItem.
     */
    protected ArrayList items;
    
    /**
     * Registered as a callback on listener; supplies the module list and the disabled count used
     * to judge the all-selected state.
     */
    protected BackupSelection moduleManager;

    /**
     * Created at most once, after the first non-empty load; while it is null, rows render
     * unchecked, row taps and select-all do nothing, and the backup controls stay disabled.
     */
    protected ModuleSelectionHelper selectionHelper;

    protected ModuleAdapter adapter;

    protected ListView listView;

    protected LayoutInflater inflater;

    protected TextView dialogMessageText;

    protected LinearLayout loadingLayout;

    /**
     * Target of the unencrypted path; incrementRef fills its extras and starts it.
     */
    protected Intent executeIntent;

    protected Intent launchIntent;

    /**
     * Set in onCreate when a backup is already running; onInit then forwards to ExecuteActivity.
     */
    protected boolean executing = false;

    /**
     * Drives the select-all label: true shows select_null, false shows select_all.
     * initSelectionHelper clears it and initModuleNames recomputes it after each selection change.
     */
    protected boolean allSelected = true;

    /**
     * Set when back or home is pressed while loading is visible; once set, onModulesLoaded ignores
     * late results and onLoadTimeout may schedule a retry task.
     */
    protected boolean aborting = false;

    /**
     * Stays false until setListVisible(true), so onCreateOptionsMenu builds no menu while modules
     * are loading.
     */
    protected boolean optionsMenuReady = false;

    /**
     * When true, onDestroy leaves the process alive; set when the execute screen is started
     * directly or a result of 32 comes back.
     */
    protected boolean executeLaunched = false;

    protected HwCustomMenuItem selectAllButton;

    protected HwCustomMenuItem backupButton;

    protected MenuItem backupMenuItem;

    protected MenuItem selectAllMenuItem;

    protected HwMenuLayout menuLayout;

    /**
     * Backup file name from ResourceUtil, sent as the fileName extra on both backup paths.
     */
    protected String defaultPath;

    protected TextView titleText;

    protected TextView numberText;

    /**
     * Replaces the base callback with a BackupHandler bound to this activity.
     */
    @Override
    protected void clearCallback(){
        callback = new BackupHandler(this);
    }

    /**
     * A count of 1 or more from ExecuteActivity.cacheContactModules() sets executing; otherwise
     * KoBackupBaseApplication finishes all activities before the base setup runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (ExecuteActivity.cacheContactModules() >= 1) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("QuickBackupActivity", "KoBackup is excuting, open excute activity!");
            }
            executing = true;
        } else {
            if (Logger.isDebugEnabled()) {
                Logger.debug("QuickBackupActivity", "KoBackup is not excuting, finish all Activity and open QuickBackup!");
            }
            KoBackupBaseApplication.getInstance().finishAllActivities();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates a fresh CloudBackupSource on every call and keeps it in listener, which onBindReady
     * then registers its callbacks on.
     */
    @Override
    protected BackupModel getListener() {
        listener = new CloudBackupSource();
        return listener;
    }

    @Override
    protected void onInit()
    {
        super.onInit();

        // A running backup redirects to ExecuteActivity; the rest of this method still runs after
        // finish() is requested.
        if (executing) {
            startActivity(new Intent(this, ExecuteActivity.class));
            finish();
        }

        launchIntent = getIntent();

        executeIntent = new Intent();

        defaultPath = getDefaultPath();

        items = new ArrayList();
    }

    /**
     * Both callbacks are added before super.onBindReady; if listener is null neither is registered
     * here.
     */
    @Override
    protected void onBindReady() {
        moduleManager = new BackupSelection(this, true);

        callback2 = new QuickBackupListener();

        if (listener != null) {
            listener.addCallback(moduleManager);
            listener.addCallback(callback2);
        }

        super.onBindReady();

    }

    @Override
    protected String getTitleText() {
        return getString(R.string.quick_backup_menu);
    }

    @Override
    protected void initData()
    {
        setContentView(ResourceUtil.getLayoutId(this, "quick_backup_act", R.layout.quick_backup_act));

        listView = (ListView)findViewById(R.id.list_lv);
        inflater = LayoutInflater.from(this);

        loadingLayout = ((LinearLayout)findViewById(R.id.loading));
        dialogMessageText = ((TextView)findViewById(R.id.dialog_msg_tv));

        adapter = new ModuleAdapter(this);

        menuLayout = ((HwMenuLayout)findViewById(R.id.menu_layout));
        selectAllButton = ((HwCustomMenuItem)findViewById(R.id.menu_all));
        backupButton = ((HwCustomMenuItem)findViewById(R.id.menu_backup));

        getWindow().getDecorView().setContentDescription(getTitleText());

        // Dialog 445 is the consent prompt; onDialogResult binds the backup service only when it
        // is accepted.
        showConfirmDialog(445);
    }

    /**
     * Switches between the list and the loading panel (0 is VISIBLE, 8 is GONE). Showing the list
     * also unlocks and rebuilds the options menu; the loading-panel calls are skipped once
     * onModulesLoaded has set loadingLayout to null.
     */
    private void setListVisible(boolean show)
    {
        if (show) {
            this.listView.setVisibility(0);
            refreshOptionsMenu();
            if (this.loadingLayout != null)
                this.loadingLayout.setVisibility(8);
        }
        else {
            this.listView.setVisibility(8);
            if (this.loadingLayout != null)
                this.loadingLayout.setVisibility(0);
        }
    }

    /**
     * Sets optionsMenuReady before invalidating so the rebuild actually inflates the menu in
     * onCreateOptionsMenu.
     */
    private void refreshOptionsMenu() {
        optionsMenuReady = true;
        invalidateOptionsMenu();
    }

    /**
     * Runs only while no helper exists and at least one item has loaded, so later loads keep the
     * user's choices. Every item is registered unselected and allSelected is cleared to match;
     * exceptions are logged and not rethrown.
     */
    private void initSelectionHelper() {
        if ((this.selectionHelper == null) && (this.items != null) && (this.items.size() >= 1)) {
            try {
                this.selectionHelper = new ModuleSelectionHelper();
                resetSelection();
                this.allSelected = false;
            } catch (Exception e) {
                if (Logger.isErrorEnabled())
                    Logger.error("QuickBackupActivity", "initSelectedHelper error.");
            }
        }
    }

    /**
     * Adds items in list order, so helper positions match adapter positions used by getView and
     * onItemClick.
     */
    private void resetSelection() {
        int size = this.items.size();
        for (int i = 0; i < size; ++i)
            this.selectionHelper.addItem(false, this.items.get(i));
    }

    @Override
	protected void initViews() {
        isEmuiTheme = ThemeUtil.isEmuiTheme();
        actionBar = getActionBar();
        String titleName = getTitleText();
        View customTitleView = LayoutInflater.from(this)
                .inflate(R.layout.actionbar_number_title, null);
        titleText = (TextView) customTitleView
                .findViewById(R.id.action_bar_title);
        numberText = (TextView) customTitleView.findViewById(R.id.action_bar_number);
        numberText.setVisibility(View.GONE);
        titleText.setText(titleName);
        // If installing the custom title throws, the plain title text is set instead, but only
        // when the helper itself was constructed before the failure.
        try {
            titleBarHelper = new ActionBarHelper(actionBar, this);
            titleBarHelper.setCustomTitle(customTitleView);
            titleBarHelper.setLeftIcon(true, null, this);
        } catch (Throwable t) {
            if (titleBarHelper != null) {
                titleBarHelper.setTitle(titleName);
            }
            if (Logger.isErrorEnabled()) {
                Logger.error("QuickBackupActivity", "initTitleView error.");
            }
        }
    }

    @Override
    protected void onSetupComplete()
    {
        this.listView.setOnItemClickListener(this);

        // The list stays hidden behind the loading panel until onModulesLoaded shows it.
        setListVisible(false);

        // Only selectAllButton is null-checked; backupButton is then assumed present too.
        if (this.selectAllButton != null) {
            this.selectAllButton.setOnClickListener(this);
            this.backupButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unless the execute screen was launched or InitializeBaseActivity.cacheContactModules()
        // reports true, the app's own process is killed after the activity is destroyed.
        if ((!this.executeLaunched) && (!InitializeBaseActivity.cacheContactModules()))
        {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onDialogResult(int dialogId, View view, int result)
    {
        switch (dialogId)
        {
        case 445:
            // -1 is the positive-button result: accepting 445 binds the backup service and records
            // event 19; any other answer closes the screen. Dialog 210 closes the screen on any
            // result.
            if (-1 == result) {
                bindBackupService();
                
                Logger.recordEvent(19);

            }
            else {
                finish();
            }
            break;
        case 210:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onStateChanged(int pos)
    {
    }

    private void setIcon(Drawable d, ImageView iv) {
        iv.setImageDrawable(d);
    }

    /**
     * Row count for the adapter callback; 0 until modules load.
     */
    @Override
    public int cacheMessageModules()
    {
        return this.items.size();
    }

    /**
     * Builds one row, reusing the holder stored in the tag of recycled views. Every branch sets
     * icon, name and sub-line visibility so recycled rows never keep stale values from another
     * item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        boolean checked = false;
        BackupItem item = (BackupItem)this.items.get(position);

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.quick_backup_item, parent, false);
            holder = new ItemViewHolder();
            holder.sizeText = ((TextView)convertView.findViewById(R.id.module_size_tx));
            holder.nameText = ((TextView)convertView.findViewById(R.id.name));
            holder.subText = ((TextView)convertView.findViewById(R.id.expend_child_acount_text));
            holder.checkBox = ((CheckBox)convertView.findViewById(R.id.expend_cb));
            holder.icon = ((ImageView)convertView.findViewById(R.id.sys_app_icon));
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder)convertView.getTag();
        }

        int size = 0;
        Drawable icon = null;
        String name = "";

        // Contact accounts (logic name prefixed contact_net) are cast to ContactNetItem and show
        // their own icon, display name and account name as the sub line.
        if (item.logicName.startsWith("contact_net")) {
            ContactNetItem contactNetItem = (ContactNetItem)item;
            icon = contactNetItem.getIcon();
            name = contactNetItem.getDisplayName();
            String sub = contactNetItem.getAccountName();
            holder.subText.setVisibility(0);
            holder.subText.setText(sub);
            size = contactNetItem.moduleSize;
        } else if (item.logicName.equals("wifiConfig")) {
            icon = getResources().getDrawable(item.getIconRes());
            holder.subText.setVisibility(0);

            String sub = "";
            // The hint names the feature with the WLAN string in WLAN regions or a German locale,
            // and with the Wi-Fi string everywhere else.
            if (!RegionUtil.isWlanRegion() && !Locale.getDefault().getLanguage().equals("de")) {
                sub = getString(R.string.wifi_open_hint, new Object[] { getString(R.string.wifi) });
            }
            else {
                sub = getString(R.string.wifi_open_hint, new Object[] { getString(R.string.wlan) });
            }
            holder.subText.setText(sub);
            name = item.displayName;
            size = item.moduleSize;
        } else {
            icon = getResources().getDrawable(item.getIconRes());
            holder.subText.setVisibility(8);
            name = item.displayName;
            size = item.moduleSize;
        }
        holder.nameText.setText(name);

        // Size text appears only for items listed in getModuleNames() and for contact accounts,
        // and never when moduleSize is -1; for example a listed module of size 12 is shown as 12
        // formatted through the app_size pattern.
        boolean sizeVisible = false;
        if (getModuleNames().contains(item.logicName)) {
            sizeVisible = true;
        }
        if (item.logicName.startsWith("contact_net")) {
            sizeVisible = true;
        }
        if ((item.moduleSize != -1) && (sizeVisible)) {
            holder.sizeText.setVisibility(0);
            String sizeUsed = String.format(getStringRes(R.string.app_size),
                    new Object[] { Integer.valueOf(size) });
            holder.sizeText.setText(sizeUsed);
        } else {
            holder.sizeText.setVisibility(8);
        }

        // Colors depend on the size: greyed for 0, normal above 0.
        setTextColors(holder.nameText, holder.subText, holder.sizeText, size);

        setIcon(icon, holder.icon);

        if (this.selectionHelper != null) {
            checked = this.selectionHelper.isSelected(position);
        }
        holder.checkBox.setTag(Integer.valueOf(position));

        // The checkbox ignores taps; onItemClick toggles the selection for the whole row.
        holder.checkBox.setClickable(false);

        // Only a size of exactly 0 greys out the row and forces it unchecked; isItemEnabled
        // separately blocks clicks on any size of 0 or below.
        if (item.moduleSize != 0)
        {
            convertView.setEnabled(true);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setEnabled(true);
        }
        else {
            convertView.setEnabled(false);
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(false);
        }

        return convertView;
    }

    /**
     * A row is clickable only when moduleSize is above 0; with items null every position counts as
     * enabled.
     */
    @Override
    public boolean isItemEnabled(int position) {
        boolean canEnabled = true;

        if (this.items != null) {
            BackupItem item = (BackupItem)this.items.get(position);
            if (item.moduleSize <= 0) {
                canEnabled = false;
            }

        }
        return canEnabled;
    }

    /**
     * True when moduleManager's disabled count equals the row count, for example 3 rows of which 3
     * are disabled; select-all is then greyed out.
     */
    private boolean allItemsDisabled()
    {
        return this.moduleManager.getDisabledCount() == cacheMessageModules();
    }

    /**
     * Select-all handler: does nothing until the helper holds at least one item, then flips every
     * selectable row, recomputes allSelected, resyncs the controls and redraws the list.
     */
    protected void cacheContactModules() {
        if ((this.selectionHelper != null) && (this.selectionHelper.getItemCount() >= 1)) {
            cacheMediaModules();
            initModuleNames();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inverts allSelected and applies the new value only to items with size above 0, so disabled
     * rows keep their current state.
     */
    public void cacheMediaModules() {
        this.allSelected = (!this.allSelected);
        int size = this.items.size();

        for (int i = 0; i < size; ++i)
            if (((BackupItem)this.items.get(i)).moduleSize > 0)
                this.selectionHelper.setSelected(i, this.allSelected);
    }

    /**
     * allSelected becomes true only when at least one item is selected and the selected count
     * equals rows minus disabled rows. Example: 5 rows with 1 disabled gives true at 4 selected
     * and false at 3; with every row disabled, 0 equals 0 but still gives false. decrementRef then
     * pushes the result to the controls.
     */
    public void initModuleNames()
    {
        if (this.selectionHelper != null) {
            int selected = this.selectionHelper.getSelectedCount();
            if (selected == cacheMessageModules() - this.moduleManager.getDisabledCount()) {
                if (selected == 0)
                    this.allSelected = false;
                else
                    this.allSelected = true;
            }
            else
                this.allSelected = false;

            decrementRef();
        }
    }

    /**
     * Syncs the select-all text and state on both the action-bar item and the bottom button;
     * select-all is greyed out only in its select_all state when every row is disabled. numberText
     * must already exist from initViews.
     */
    public void decrementRef()
    {
        if (this.selectionHelper != null) {
            if (this.selectAllMenuItem != null) {
                if (this.allSelected) {
                    this.selectAllMenuItem.setTitle(R.string.select_null);
                } else {
                    this.selectAllMenuItem.setTitle(R.string.select_all);
                    if (allItemsDisabled())
                        this.selectAllMenuItem.setEnabled(false);
                    else
                        this.selectAllMenuItem.setEnabled(true);
                }
            }

            if (this.selectAllButton != null) {
                if (this.allSelected) {
                    this.selectAllButton.setItemText(R.string.select_null);
                } else {
                    this.selectAllButton.setItemText(R.string.select_all);
                    if (allItemsDisabled())
                        this.selectAllButton.setItemEnabled(false);
                    else {
                        this.selectAllButton.setItemEnabled(true);
                    }
                }
            }

            // With 3 rows selected the badge reads 3 and backup is enabled on both controls; at 0
            // the badge is hidden and backup is disabled.
            int mSetLength = this.selectionHelper.getSelectedCount();
            if (mSetLength != 0) {
                if (this.backupMenuItem != null) {
                    this.backupMenuItem.setEnabled(true);
                }

                if (this.backupButton != null) {
                    this.backupButton.setItemEnabled(true);
                }

                numberText.setVisibility(View.VISIBLE);
                numberText.setText("" + mSetLength);
                
            } else {
                numberText.setVisibility(View.GONE);
                if (this.backupMenuItem != null) {
                    this.backupMenuItem.setEnabled(false);
                }

                if (this.backupButton != null) {
                    this.backupButton.setItemEnabled(false);
                }
            }
        }
    }

    private String getDefaultPath()
    {
        return ResourceUtil.getBackupFileName();
    }

    /**
     * Logic names of the selected modules, filled by sendParameters and sent as the logicNames
     * extra.
     */
    private ArrayList logicNames;
    /**
     * Display names of the selected modules, taken from index 1 of collectSelectedItems and sent
     * as the modules extra.
     */
    private ArrayList moduleNames2;

    /**
     * Passes the selection to the backup service and opens the encryption screen.
     */
    final void startEncryptBackup() {
        //record the count
        Logger.recordEvent(21);
        
        // sendParameters must run first: it fills logicNames and moduleNames2, which the extras
        // below read.
        sendParameters();
        Intent intent = new Intent();
        intent.setClass(this, BackupEncryptActivity.class);
        intent.putExtra("fileName", this.defaultPath);

        String saveType = getSaveType();
        // A save type ending in /backupFiles is replaced by the save type SettingsManager reports
        // for its current path.
        if (saveType.endsWith("/backupFiles")) {
            String pathName = SettingsManager.getInstance()
                    .getCurrentPath();
            saveType = SettingsManager.getInstance().getSaveType(pathName);
        }

        intent.putExtra("saveType", saveType);
        intent.putExtra("action", 5);
        intent.putStringArrayListExtra("logicNames", logicNames);
        intent.putStringArrayListExtra("modules", moduleNames2);
        // onActivityResult reacts to result codes 33 and 32 from this screen, whatever the request
        // code.
        startActivityForResult(intent, 0);
    }

    /**
     * Collects the selected modules. Account name, account type and logic name of
     * selected contact accounts are added to the given lists.
     * @return a list holding the logic names and the display names of the selected modules
     */
    public ArrayList collectSelectedItems(ArrayList account, ArrayList type, ArrayList logicName) {
        // Returns two parallel lists: index 0 holds logic names (collected in moduleName) and
        // index 1 display names (collected in logName). Null items and items of size 0 or below
        // are skipped. Each contact account also adds one entry to account, type and logicName,
        // keeping those three lists aligned by index.
        ArrayList list = new ArrayList(2);
        ArrayList moduleName = new ArrayList();
        ArrayList logName = new ArrayList();

        ArrayList itemList = this.selectionHelper.getSelectedItems();
        for (BackupItem item : (ArrayList<BackupItem>) itemList) {
            if ((item != null) && (item.moduleSize > 0)) {
                if (item.logicName.startsWith("contact_net")) {
                    account.add(((ContactNetItem)item).getAccountName());
                    type.add(((ContactNetItem)item).getAccountType());
                    logicName.add(item.logicName);
                }
                moduleName.add(item.logicName);
                logName.add(item.displayName);
            }
        }

        list.add(moduleName);
        list.add(logName);

        return list;
    }

    /**
     * Yes and No go to EncryptYesListener and EncryptNoListener; the dialog can be cancelled with
     * back but not by touching outside it.
     */
    private void showEncryptDialog() {
        String messageString = getResources().getString(
                R.string.quick_encrypt_msg);
        AlertDialogBuilder builder = com.huawei.cp3.widget.ThemeUtil
                .createAlertDialog(this);
        builder.title(getResources().getString(R.string.dialog_title))
                .message(messageString)
                .positiveButton(getResources().getString(R.string.yes),
                        new EncryptYesListener(this))
                .negativeButton(getResources().getString(R.string.no),
                        new EncryptNoListener(this));
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Starts the quick backup without encryption.
     */
    protected void incrementRef()
    {
        // Same flow as startEncryptBackup but targets QuickExecuteActivity and sends saveType
        // unchanged.
        Logger.recordEvent(20);

        sendParameters();
        this.executeIntent.setClass(this, QuickExecuteActivity.class);
        this.executeIntent.putExtra("action", 5);
        this.executeIntent.putExtra("fileName", this.defaultPath);

        String saveTyp = getSaveType();
        this.executeIntent.putExtra("saveType", saveTyp);
        this.executeIntent.putStringArrayListExtra("logicNames", this.logicNames);
        this.executeIntent.putStringArrayListExtra("modules", this.moduleNames2);

        startActivity(this.executeIntent);

        // Set before finish so onDestroy does not kill the process while the execute screen
        // starts.
        this.executeLaunched = true;

        finish();
    }

    /**
     * Passes the selected modules to the backup service.
     */
    private void sendParameters() {
        // Sends backup_img 0 and the three contact account lists to remoteService. A failing
        // remote call is only logged; logicNames and moduleNames2 are refreshed from the selection
        // either way, so the next screen still gets its extras.
        ArrayList account = new ArrayList();
        ArrayList type = new ArrayList();
        ArrayList logicName = new ArrayList();

        // This local list shadows the items field; it holds the two name lists, not the modules.
        ArrayList items = collectSelectedItems(account, type, logicName);
        HashMap map = new HashMap();

        Bundle executeBundle = new Bundle();

        map.put("backup_img", Integer.valueOf(0));

        executeBundle.putStringArrayList("contact_account_name", account);
        executeBundle.putStringArrayList("contact_account_type", type);
        executeBundle.putStringArrayList("contact_account_logic_name", logicName);

        try {
            this.remoteService.setParameter(map);
            this.remoteService.setExecuteParameter(executeBundle);
        } catch (Exception e) {
            if (Logger.isErrorEnabled()) {
                Logger.error("QuickBackupActivity", "setParameter RemoteException");
            }
        }

        this.logicNames = null;
        this.moduleNames2 = null;

        this.logicNames = ((ArrayList) items.get(0));
        this.moduleNames2 = ((ArrayList) items.get(1));
    }

    @Override
    public void onClick(View v) {
        // Both back icons close the screen, backup opens the encryption question, and select-all
        // toggles every selectable row.
        int id = v.getId();

        if (id == R.id.left_icon) {
            finish();
        } else if (id == android.R.id.icon1) {
            finish();
        } else if (id == R.id.menu_backup) {
            showEncryptDialog();
        } else if (id == R.id.menu_all) {
            cacheContactModules();
        }
    }

    /**
     * Normal colors for a size above 0, disabled colors for 0; a negative size leaves whatever
     * colors the view already had.
     */
    private void setTextColors(TextView mainView, TextView subView,
            TextView sizeView, int moduleSize) {
        if (moduleSize > 0) {
            mainView.setTextColor(getResources().getColor(
                    R.color.first_tx_color));
            subView.setTextColor(getResources().getColor(R.color.sub_tx_color));
            sizeView.setTextColor(getResources().getColor(
                    R.color.sub_tx_color));
        } else if (moduleSize == 0) {
            mainView.setTextColor(getResources().getColor(
                    R.color.first_tx_disable_color));
            subView.setTextColor(getResources().getColor(
                    R.color.sub_tx_disable_color));
            sizeView.setTextColor(getResources().getColor(
                    R.color.sub_tx_disable_color));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) 
    {
        // Rows of size 0 or below are ignored before any selection change.
        if (!isItemEnabled(pos)) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("QuickBackupActivity", "onItemClick return");
            }
            return;
        }
        if (this.selectionHelper != null) {
            // Flips the selection and sets the tapped row's checkbox directly instead of redrawing
            // the list, then recomputes the select-all and backup controls.
            this.selectionHelper.setSelected(pos, !this.selectionHelper.isSelected(pos));
            CheckBox check = (CheckBox)view.findViewById(R.id.expend_cb);
            check.setChecked(this.selectionHelper.isSelected(pos));
            initModuleNames();
            UsageTracker.trackSelection(check.isChecked(), getClass());
        }
    }

    /**
     * While the loading panel is visible, back asks the service to abort and shows the aborting
     * text instead of closing; a RemoteException clears aborting again, and with no remoteService
     * the flag is set but neither abort nor finish happens. After loading, loadingLayout is null
     * and the screen simply finishes.
     */
    private boolean abortOrFinish() {
        boolean doFinish = true;

        if ((this.loadingLayout != null) && (this.loadingLayout.getVisibility() == 0)) {
            this.aborting = true;
            try {
                if (this.remoteService != null) {
                    this.remoteService.abortDoing();
                    this.dialogMessageText.setText(getString(R.string.dialog_aborting));
                    doFinish = false;
                }
            } catch (RemoteException localRemoteException) {
                this.aborting = false;
            }
        } else {
            finish();
        }

        return doFinish;
    }

    /* 当按下时调用 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK; the base key handling still runs afterwards.
        if (4 == event.getKeyCode()) {
            abortOrFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 33 starts the returned intent, if any, with request code 17 and closes this
        // screen; result 32 marks the execute screen as launched so onDestroy keeps the process.
        if (33 == resultCode) {
            if (data != null) {
                startActivityForResult(data, 17);
            }
            finish();
        } else if (32 == resultCode) {
            this.executeLaunched = true;
            finish();
        }
    }

    /**
     * Same control sync as decrementRef, but also covers a missing helper, leaves the count badge
     * alone and makes the select-all controls visible; runs on each options-menu rebuild.
     */
    private void updateMenuState() {
        if (this.allSelected) {
            if (this.selectAllMenuItem != null) {
                this.selectAllMenuItem.setTitle(R.string.select_null);
            }
            if (this.selectAllButton != null) {
                this.selectAllButton.setItemText(R.string.select_null);
            }

        } else {
            if (this.selectAllMenuItem != null) {
                this.selectAllMenuItem.setTitle(R.string.select_all);

            }

            if (this.selectAllButton != null) {
                this.selectAllButton.setItemText(R.string.select_all);
            }
            if (allItemsDisabled()) {
                if (this.selectAllMenuItem != null) {
                    this.selectAllMenuItem.setEnabled(false);
                }
                if (this.selectAllButton != null) {
                    this.selectAllButton.setItemEnabled(false);
                }

            } else {
                if (this.selectAllMenuItem != null) {
                    this.selectAllMenuItem.setEnabled(true);
                }
                if (this.selectAllButton != null) {
                    this.selectAllButton.setItemEnabled(true);
                }
            }
        }

        // Without a selection helper, nothing counts as selected.
        if ((this.selectionHelper == null) || (this.selectionHelper.getSelectedCount() == 0)) {
            if (this.backupMenuItem != null) {
                this.backupMenuItem.setEnabled(false);
            }
            if (this.backupButton != null)
                this.backupButton.setItemEnabled(false);
        } else {
            if (this.backupMenuItem != null) {
                this.backupMenuItem.setEnabled(true);
            }
            if (this.backupButton != null) {
                this.backupButton.setItemEnabled(true);
            }
        }

        if (this.selectAllMenuItem != null)
            this.selectAllMenuItem.setVisible(true);
        if (this.selectAllButton != null)
            this.selectAllButton.setVisibility(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Builds nothing until optionsMenuReady. With the EMUI theme the actions come from the
        // inflated menu and their MenuItems are kept for later syncs; otherwise the bottom menu
        // layout is shown.
        if (this.optionsMenuReady) {
            if (isEmuiTheme) {
                getMenuInflater().inflate(R.menu.backup_menu, menu);

                this.selectAllMenuItem = menu.findItem(R.id.menu_all);
                this.backupMenuItem = menu.findItem(R.id.menu_backup);
            } else {
                if (this.menuLayout != null) {
                    this.menuLayout.setVisibility(0);
                }
            }

            updateMenuState();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureid, MenuItem item) {
        int id = item.getItemId();

        // Home behaves like back; every item reports handled by returning true.
        if (id == android.R.id.home) {
            abortOrFinish();
        } else if (id == R.id.menu_backup) {
            showEncryptDialog();
        } else if (id == R.id.menu_all) {
            cacheContactModules();
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With theming on, the badge background and title colors follow the immersion foreground
        // style: 0 uses the light badge, 1 the dark badge, and any other value keeps the current
        // background.
        if (themeEnabled) {
            int color = ImmersionStyle
                    .getSuggestionForgroundColorStyle(ImmersionStyle
                            .getPrimaryColor(this));
            switch (color) {
            case 0:
                numberText.setBackground(getResources().getDrawable(R.drawable.pic_ab_number_light));
                break;
            case 1:
                numberText.setBackground(getResources().getDrawable(R.drawable.pic_ab_number));
                break;
            default:
                break;
            }
            titleText.setTextColor(ResourceUtil.getForegroundColor(this, color));
            numberText.setTextColor(ResourceUtil.getForegroundColor(this, color));
        }

    }

    /**
     * Holds a row's child views in the row tag so getView avoids repeated view lookups.
     */
    private static class ItemViewHolder {
        TextView nameText;

        TextView subText;

        TextView sizeText;

        CheckBox checkBox;

        ImageView icon;

    }

    /**
     * One-button dialog whose OK goes to MessageOkListener.
     */
    private void showMessageDialog(String title, String message) {
        AlertDialogBuilder builder = com.huawei.cp3.widget.ThemeUtil
                .createAlertDialog(this);
        builder.title(title).message(message);
        builder.positiveButton(getResources().getString(R.string.btn_ok),
                new MessageOkListener(this));
        builder.show();
    }

    /**
     * Inner class so its handlers can read and update the activity's items, aborting flag and
     * loading panel.
     */
    class QuickBackupListener extends ServiceCallback {
        private QuickBackupListener() {
        }

        @Override
        public void onLoadTimeout() {
            // While an abort is pending and the loading panel still shows, LoadRetryTask is
            // scheduled 500 ms later.
            if ((aborting) && (QuickBackupActivity.this.loadingLayout.getVisibility() == View.VISIBLE)) {
                runOnceLater(new LoadRetryTask(this), 500L);
            }
        }

        @Override
        public void onBackupStarted() {
            // The three backup events map to dialogs: started shows the service error dialog,
            // finished the service timeout dialog, aborted the initial-failure dialog.
            showServiceErrorDialog();
        }

        @Override
        public void onBackupFinished() {
            showServiceTimeoutDialog();
        }

        @Override
        public void onBackupAborted() {
            showInitialFailDialog();
        }

        @Override
        public void onModulesLoaded()
        {
            // Ignored once an abort is pending. Otherwise the loading panel is hidden and dropped,
            // the module list is taken over, the helper is built on the first non-empty load, the
            // adapter is attached and the controls are synced before the list is shown.
            if (!aborting) {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                    loadingLayout = null;
                }
                QuickBackupActivity.this.items = QuickBackupActivity.this.moduleManager
                        .getModuleList();
                initSelectionHelper();
                QuickBackupActivity.this.listView
                        .setAdapter(QuickBackupActivity.this.adapter);
                initModuleNames();
                setListVisible(true);
            }
        }
        
        /**
         * When call getModuleList fail call back
         */
        @Override
        public void onModulesLoadFailed() {
            // Only informs the user; the loading panel stays as it was.
            showMessageDialog(
                    getResources().getString(R.string.dialog_title),
                    getResources().getString(R.string.get_modulelist_fail));
        }
    }
    
    /**
     * Called when the sd card state changed.
     * 
     * @param string the broadcast action
     */
    @Override
    protected void onTitleChanged(String string) {
        // Reacts only to MEDIA_MOUNTED and MEDIA_EJECT, blocking the calling thread for 2 s before
        // refreshing storage. Per the log messages, index 2 of the service's locations is USB OTG,
        // 1 the SD card and 0 internal memory; the locations are saved only when index 0 is
        // non-empty, and any error is logged.
        if (string.equals("android.intent.action.MEDIA_MOUNTED")
                || string.equals("android.intent.action.MEDIA_EJECT")) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                if (Logger.isErrorEnabled()) {
                    Logger.error("QuickBackupActivity",
                            "doWithSDCardStateChange InterruptedException.");
                }
            }
            try {
                SettingsManager.getInstance().refreshStorage();
                String[] location = this.remoteService.getLocation();
                if ((location[2] != null) && (!"".equals(location[2]))) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("QuickBackupActivity", "detect USB OTG Path!!!");
                    }
                }
                if (location[1] != null && !"".equals(location[1])) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("QuickBackupActivity", "detect SDcard Path!!!");
                    }
                }
                if (location[0] != null && !"".equals(location[0])) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("QuickBackupActivity",
                                "detect interior memory Path!!!");
                    }
                    SettingsManager.getInstance()
                            .setLocations(location);
                    StoragePathHelper.getInstance().updateLocations(location);
                } else {
                    if (Logger.isErrorEnabled()) {
                        Logger.error("QuickBackupActivity", "Undetected storage!!");
                    }
                }
            } catch (Exception e1) {
                if (Logger.isErrorEnabled()) {
                    Logger.error("QuickBackupActivity",
                            "doWithSDCardStateChange error.");
                }
            }
        }
    }
    
    /**
     * Shows the confirmation dialog with its checkbox hidden.
     *
     * @param dialogId id reported back to onDialogResult
     */
    private void showConfirmDialog(final int dialogId) {
        // Reuses the shared dialog view with its checkbox hidden; agree and cancel are reported to
        // onDialogResult under the given id.
        View checkboxLayout = DialogMessageUtils.createDialogView(this);
        CheckBox checkBox = (CheckBox) checkboxLayout.findViewById(R.id.dialog_checkbox_id);
        checkBox.setVisibility(View.GONE);
        DialogHelper.showDialog(this, getString(R.string.dialog_title), checkboxLayout, this,
                dialogId, getString(R.string.agree_btn),
                getString(R.string.cancel), false, false);
    }
}
