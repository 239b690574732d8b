/*
 * Runs the emergency backup screen: the user accepts an agreement dialog, the backup service is
 * bound, a list of backup modules is loaded and shown, and the user starts a backup to a chosen
 * storage location, with or without an encryption step. `onBindReady` wires a `BackupListener`
 * into the source returned by `getListener`, and that listener drives the screen from loading to
 * list to progress. Progress messages pass through `dispatchMessage` into `logicDataMap`, and
 * `getView` reads that map to draw each row. Dialogs are told apart by integer ids in
 * `onDialogClick`. The screen finishes with result 10 on success and 11 otherwise.
 */
package com.huawei.KoBackup.base.activity;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.KoBackup.base.KoBackupBaseApplication;
import com.huawei.KoBackup.base.R;
import com.huawei.KoBackup.base.adapter.ModuleAdapter;
import com.huawei.KoBackup.base.logic.BackupLogic;
import com.huawei.KoBackup.base.logic.BackupModel;
import com.huawei.KoBackup.base.logic.CloudBackupSource;
import com.huawei.KoBackup.base.logic.ModuleOperation;
import com.huawei.KoBackup.base.logic.ServiceCallback;
import com.huawei.KoBackup.base.model.BackupFileItem;
import com.huawei.KoBackup.base.model.BackupItem;
import com.huawei.KoBackup.base.model.ModuleState;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.DialogMessageUtils;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.util.StoragePathHelper;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.base.widget.HwMenuLayout;
import com.huawei.KoBackup.service.utils.BackupConstant;
import com.huawei.KoBackup.service.utils.ServiceUtils;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class EmergencyActivity extends BaseActivity implements
        View.OnClickListener, ModuleAdapter.ModuleAdapterCallback, DialogHelper.DialogListener {

    /**
     * Visible while the module list loads. `onModulesLoaded` hides it and sets it to null, so
     * later visibility checks in `initModuleNames` and `onReady` treat a null layout as "no longer
     * loading".
     */
    protected LinearLayout loadingLayout;

    /**
     * Message text in the loading area; `initModuleNames` replaces it with an aborting message
     * when back is pressed during loading.
     */
    protected TextView dialogMsg;

    /**
     * Raw list of `BackupItem` rows taken from `logic.getModules()`. It stays null until
     * `onModulesLoaded`, which assigns it before attaching the adapter, so the row count is never
     * read while it is null.
     */
    protected ArrayList modules;

    private ListView listView;

    /**
     * Two sets of menu controls are kept: the native `MenuItem`s are used when `isEmuiTheme` is
     * true, the custom layout views otherwise. Every method that touches them branches on that
     * flag and null-checks the set it uses.
     */
    private MenuItem backupMenuItem;
    private MenuItem cancelMenuItem;
    private HwMenuLayout menuLayout;
    private HwCustomMenuItem backupMenu;
    private HwCustomMenuItem cancelMenu;
    /**
     * Built in `onInit` with this activity as its `ModuleAdapterCallback`; the rows it shows come
     * from `getView` below.
     */
    ModuleAdapter adapter;



    /**
     * Loaded once in `onInit` and shown on every module row after a cancellation.
     */
    private String canceledMsg;


    /**
     * Created in `onBindReady`; every start and stop of a backup goes through it.
     */
    BackupLogic logic;



    /**
     * Last configuration passed to `onConfigChange`; `onResume` compares its locale with
     * `lastLocale`.
     */
    private Configuration configuration;

    private LayoutInflater inflater;
    private ActionBarHelper actionBarWrapper;


    /**
     * Selection data from `logic.getDataList()`, converted by `ModuleOperation.convert` when a
     * backup starts.
     */
    private ArrayList dataList = null;



    /**
     * Set through `setFinished` once the service confirms a stop or reports a global error. When
     * true, the cancel and back paths finish right away instead of asking for confirmation.
     */
    protected boolean backupFinished = false;



    /**
     * Set in `onCreate` when an `ExecuteActivity` already exists; `onInit` then forwards to that
     * screen.
     */
    private boolean executing = false;
    // 备份是否已经成功停止
    protected boolean canceled = false;

    /**
     * Gates `onCreateOptionsMenu`. `setContentVisible` sets it true only once the list is shown
     * and clears it while loading.
     */
    private boolean menuReady = false;

    /**
     * System locale captured in `onSaveInstanceState`. An empty value means none was captured, and
     * `onResume` then skips refreshing the titles.
     */
    protected String lastLocale = "";

    /**
     * Maps a module name to its `ModuleState`. An entry is created by the first message naming
     * that module and updated in place afterwards. `bindModuleStatus` reads it, and its size
     * drives auto-scrolling in `onProgressMessage`.
     */
    private HashMap logicDataMap = new HashMap();
    /**
     * Set whenever a stop is sent to the service. It makes `onReady` treat the next ready callback
     * as the end of a cancellation, and makes `onModulesLoaded` ignore a late module list.
     */
    private boolean abortRequested = false;
    /**
     * Switches module rows from showing counts and sizes to showing backup status. `startBackup`
     * sets it before calling the logic, so it stays true even if the start throws.
     */
    boolean backupStarted = false;
    /**
     * These three values are filled from `SettingsManager` only when the encryption screen returns
     * result 32 with an intent. `useCustomPath` then makes `getBackupPath` use the encrypt path,
     * and all three are passed to `logic.startBackup`.
     */
    private String storagePath = null;
    private String secondaryPath = null;
    private boolean useCustomPath = false;
    /**
     * Routing table from a message `what` code to its callback. `dispatchMessage` uses the first
     * entry with a matching code, and a code not listed here is dropped without updating
     * `logicDataMap`.
     */
    private final MsgHandler[] handlers = new MsgHandler[]{
            new MsgHandler(2, new Msg2Callback(this)),
            new MsgHandler(0, new Msg0Callback(this)),
            new MsgHandler(4, new Msg4Callback(this)),
            new MsgHandler(6, new Msg6Callback(this)),
            new MsgHandler(11, new Msg11Callback(this)),
            new MsgHandler(12, new Msg12Callback(this)),
            new MsgHandler(28, new Msg28Callback(this)),
            new MsgHandler(23, new Msg23Callback(this)),
            new MsgHandler(15, new Msg15Callback(this))};

    /**
     * Register media receiver.
     */
    @Override
    protected void registerMediaReceiver() {
        // Storage media broadcasts carry `file:` data URIs, so the `"file"` scheme below is
        // required; a filter with only these actions would match none of them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addDataScheme("file");
        mediaReceiver = new MediaStateReceiver(this);
        registerReceiver(mediaReceiver, intentFilter);
    }

    /**
     * Whether the current dialog is neither dialog 8 nor dialog 210.
     */
    final boolean cacheMediaModules() {
        // Returns false while dialog 8 or dialog 210 is showing. `onReady` uses this to avoid
        // opening another service-state notice (id 210) on top of either one.
        int StorageErrorCode = DialogHelper.getCurrentDialogId();
        if (StorageErrorCode == 8
                || StorageErrorCode == 210) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Switches the cancel menu to the OK state.
     */
    protected void cacheContactModules() {
        // Relabels the cancel control as OK with the tip icon, in whichever menu set the theme
        // uses. It is called from `onCancelled`, after which `decrementRef` finishes immediately
        // because `backupFinished` is already true.
        if (isEmuiTheme) {
            if (cancelMenuItem != null) {
                cancelMenuItem.setTitle(getResources()
                        .getString(R.string.btn_ok));
                cancelMenuItem.setIcon(R.drawable.menu_tip_selector);
            }
        } else {
            if (cancelMenu != null) {
                cancelMenu.setTitleText(getResources().getString(
                        R.string.btn_ok));
                cancelMenu.setIconResource(R.drawable.menu_tip_selector);
            }
        }
    }


    /**
     * This function is called when the activity is being created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If a backup screen is already running, the flag makes `onInit` forward to it. Otherwise
        // every other activity of the app is finished, so this screen starts alone.
        if (ExecuteActivity.getExecutingCount() >= 1) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("EmergencyActivity",
                        "KoBackup is excuting, open excute activity!");
            }
            executing = true;
        } else {
            if (Logger.isDebugEnabled()) {
                Logger
                        .debug(
                                "EmergencyActivity",
                                "KoBackup is not excuting, finish all Activity and open QuickBackup!");
            }
            KoBackupBaseApplication.getInstance()
                    .finishAllActivities();
        }

        super.onCreate(savedInstanceState);

    }

    @Override
    protected BackupModel getListener() {
        // Creates a new `CloudBackupSource` on each call and keeps it in `listener`, where
        // `onBindReady` later gives it the logic and the callback.
        listener = new CloudBackupSource();
        return listener;
    }

    /**
     * Opens the execute screen when a backup is already running.
     */
    @Override
    protected void onInit() {
        // `finish()` does not end this method, so `canceledMsg` and `adapter` are still
        // initialised when the screen forwards to `ExecuteActivity`.
        if (executing) {
            Intent intent = new Intent(this, ExecuteActivity.class);
            startActivity(intent);
            finish();
        }
        canceledMsg = getString(R.string.canceled_msg);
        adapter = new ModuleAdapter(this);
    }

    @Override
    protected void onBindReady() {
        // The logic and the `BackupListener` are attached to the source before
        // `super.onBindReady()` runs. If `listener` is null, no service callbacks reach this
        // screen.
        logic = new BackupLogic(this);
        BackupListener dummyListener = new BackupListener();
        if (listener != null) {
            listener.setLogic(logic);
            listener.setCallback(dummyListener);
        }
        super.onBindReady();
    }


    @Override
    protected void initData() {
        // The layout id is looked up by name through `ResourceUtil`, with
        // `R.layout.emergency_list` as fallback. The custom menu views exist only in the non-EMUI
        // layout path.
        setContentView(ResourceUtil.getLayoutId(this, "emergency_list",
                R.layout.emergency_list));
        if (!isEmuiTheme) {
            menuLayout = (HwMenuLayout) findViewById(R.id.menu_layout);
            backupMenu = (HwCustomMenuItem) findViewById(R.id.menu_backup);
            cancelMenu = (HwCustomMenuItem) findViewById(R.id.menu_cancel);
        }
        listView = (ListView) findViewById(R.id.list_lv);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        dialogMsg = (TextView) findViewById(R.id.dialog_msg_tv);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Nothing is bound yet. Service binding waits for the positive button of this dialog
        // (`onDialogClick` case 445); any other button finishes with result 11.
        showAgreementDialog(445);
    }

    private boolean initModuleNames() {
        // Handles the back key and always returns true, so the key never reaches the default
        // handler. While loading is visible, it either finishes (no service bound yet) or sends a
        // stop and shows an aborting message, leaving the rest to `onReady`. After loading, it
        // asks for confirmation unless the backup is already cancelled.
        if (loadingLayout != null
                && loadingLayout.getVisibility() == View.VISIBLE) {
            if (remoteService == null) {
                finishWithResult(false);
            } else {
                logic.stopBackup();
                abortRequested = true;
                dialogMsg.setText(getString(R.string.dialog_aborting));
            }
        } else if (!canceled) {
            confirmExit();
        } else {
            finishWithResult(false);
        }

        return true;
    }

    private void decrementRef() {

        // Handles the cancel control and the home button. A finished backup ends with 11 if it was
        // cancelled and 10 otherwise; an unfinished one goes through `confirmExit`.
        if (backupFinished) {
            if (canceled) {
                finishWithResult(false);
            } else {
                finishWithResult(true);
            }
        } else {
            confirmExit();
        }
    }

    private void incrementRef() {
        // Called after a backup start is requested: it hides the backup control and shows the
        // cancel control, in whichever menu set the theme uses.
        if (isEmuiTheme) {
            if (backupMenuItem != null) {
                backupMenuItem.setVisible(false);
            }
            if (cancelMenuItem != null) {
                cancelMenuItem.setVisible(true);
            }
        } else {
            if (backupMenu != null) {
                backupMenu.setVisibility(View.GONE);
            }
            if (cancelMenu != null) {
                cancelMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        // The screen starts in the loading state with no menu. Click listeners are set only when
        // the custom menu views were found; the check is on `backupMenu` alone, so `cancelMenu` is
        // expected to exist alongside it.
        setContentVisible(false);
        if (backupMenu != null) {
            backupMenu.setOnClickListener(this);
            cancelMenu.setOnClickListener(this);
        }
    }

    private void refreshOptionsMenu() {
        // Sets the flag before invalidating, so the rebuilt menu in `onCreateOptionsMenu` actually
        // gets its items.
        menuReady = true;
        invalidateOptionsMenu();
    }

    /**
     * Showing the list also enables and rebuilds the menu. Hiding it clears `menuReady`, so the
     * next menu rebuild adds nothing.
     */
    private void setContentVisible(boolean isShow) {
        if (isShow) {
            listView.setVisibility(View.VISIBLE);
            refreshOptionsMenu();
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            listView.setVisibility(View.GONE);
            menuReady = false;
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onCancelled() {
        // Marks the cancellation, turns cancel into OK, and redraws all rows so that
        // `bindModuleStatus` shows the cancelled message on each one.
        canceled = true;
        cacheContactModules();
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only while this activity is in the foreground; `onPause` clears
        // the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Titles are refreshed only when both locales are known and differ. For example, if
        // `en_US` was saved and the new configuration is `zh_CN`, the titles are reloaded.
        if (configuration != null && !"".equals(lastLocale)
                && !configuration.locale.toString().equals(lastLocale)) {
            updateMenuTitles();
        }
    }

    private void updateMenuTitles() {
        // The cancel control shows OK once the backup has finished and Cancel before that. The
        // adapter is then notified so row texts are drawn again in the new language.
        if (isEmuiTheme) {
            if (backupMenuItem != null) {
                backupMenuItem.setTitle(R.string.backup_up_up);
            }
            if (cancelMenuItem != null) {
                if (backupFinished) {
                    cancelMenuItem.setTitle(R.string.btn_ok);
                } else {
                    cancelMenuItem.setTitle(R.string.cancel);
                }
            }
        } else {
            if (backupMenu != null) {
                backupMenu.setTitleResource(R.string.backup_up_up);
            }
            if (cancelMenu != null) {
                if (backupFinished) {
                    cancelMenu.setTitleResource(R.string.btn_ok);
                } else {
                    cancelMenu.setTitleResource(R.string.cancel);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clears the keep-screen-on flag set in `onResume`.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void bindStatusText(ViewHolder holder, String moduleType) {
        // Status for a module with no started state: the cancelled message in warning red, or
        // "pending" with the progress text cleared.
        if (canceled) {
            holder.moduleText.setTextColor(getResources().getColor(
                    R.color.waring_red));
            holder.printText.setText(canceledMsg);
        } else {
            holder.moduleText.setTextColor(getResources().getColor(
                    R.color.first_tx_color));
            holder.printText.setText(R.string.execute_pending);
            holder.progressText.setText("");
        }
    }


    private void bindBackingUpStatus(ViewHolder holder) {
        // If no session or record is current, the method returns and the row keeps the state
        // `bindModuleStatus` just reset. Otherwise it shows the spinner and the "backing up" text.
        if (SettingsManager.getInstance().getCurrentSession() == null
                || SettingsManager.getInstance().getCurrentRecord() == null) {
            return;
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
            holder.moduleText.setTextColor(getResources().getColor(
                    R.color.first_tx_color));
            holder.printText.setText(R.string.text_backuping_data);
        }
    }


    /**
     * Status for a finished module; it does nothing when no session or record is current. A module
     * counts as failed when its success count is negative or `isSuccess()` is false. A failure
     * with total 0 shows the unfinished text; otherwise it shows success and failure counts, so
     * total 10 with 7 successes gives "7" and "3".
     */
    private void bindLogicStatus(ViewHolder holder, ModuleState data) {
        if (SettingsManager.getInstance().getCurrentSession() == null
                || SettingsManager.getInstance().getCurrentRecord() == null) {
            return;
        } else {
            holder.progressBar.setVisibility(View.GONE);
            if (data.getSuccessCount() < 0 || !data.isSuccess()) {
                holder.moduleText.setTextColor(getResources().getColor(
                        R.color.waring_red));
                if (data.getTotalCount() == 0) {
                    holder.printText.setText(R.string.unfinish_text);
                } else {
                    holder.printText.setText(getString(R.string.half_finish,
                            data.getSuccessCount() + "",
                            (data.getTotalCount() - data.getSuccessCount()) + ""));
                }
            } else {
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressText.setText("");
                holder.progressText.setBackgroundResource(R.drawable.finish);
                holder.moduleText.setTextColor(getResources().getColor(
                        R.color.first_tx_color));
                // Only modules named in `getModuleNames()` show their success count; other modules
                // show a generic completed message.
                if (getModuleNames().contains(data.getName())) {
                    holder.printText.setText(getString(R.string.one_items,
                            data.getSuccessCount()));
                } else {
                    holder.printText.setText(getString(R.string.completed_msg));
                }
            }

        }
    }

    private void bindModuleDetail(ViewHolder holder, String moduleType,
                                  BackupItem item) {
        // Row detail before any backup starts. `TYPE_COUNT` shows the count; `TYPE_COUNT_AND_SIZE`
        // shows e.g. `12 ( <formatted size> )`. Any other type must be a `BackupFileItem`, because
        // it is cast to one to read its size.
        int type = item.type;
        holder.printText.setVisibility(View.VISIBLE);
        if (type == BackupItem.TYPE_COUNT) {
            holder.printText.setText(item.count + "");
        }
        else if (type == BackupItem.TYPE_COUNT_AND_SIZE) {
            StringBuilder sb = new StringBuilder(item.count + "");
            sb.append(" ( ").append(ResourceUtil.formatSize(this, item.size));
            sb.append(" )");
            holder.printText.setText(sb.toString());
        }
        else {
            BackupFileItem fileItem = (BackupFileItem) item;

                holder.printText.setText(ResourceUtil.formatSize(this, fileItem.size));
        }
    }

    /**
     * Rows are recycled by the ListView, so the spinner and progress views are reset on every
     * bind. The cancelled state overrides everything. A module with no map entry, or an entry not
     * started, is pending; a started entry shows progress until it is finished and then its
     * result.
     */
    private void bindModuleStatus(ViewHolder holder, String moduleType) {
        if (holder.printText == null || holder.progressText == null) {
            return;
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            holder.printText.setVisibility(View.VISIBLE);
            if (canceled) {
                holder.moduleText.setTextColor(getResources().getColor(
                        R.color.waring_red));
                holder.printText.setText(canceledMsg);
            } else if (!logicDataMap.containsKey(moduleType)) {
                bindStatusText(holder, moduleType);
            } else {
                ModuleState data = (ModuleState) logicDataMap.get(moduleType);
                if (!data.isStarted()) {
                    bindStatusText(holder, moduleType);
                } else if (!data.isFinished()) {
                    bindBackingUpStatus(holder);
                } else if (data.isFinished()) {
                    bindLogicStatus(holder, data);
                }
            }
        }
    }

    private void bindModuleName(ViewHolder holder, BackupItem item) {
        // Audio, photo and video use fixed string resources. File items use their own label, and
        // every other module uses `displayName`.
        if (item.moduleType.equals("audio")) {

            holder.moduleText.setText(R.string.audio);
        } else if (item.moduleType.equals("photo")) {

            holder.moduleText.setText(R.string.photo);
        } else if (item.moduleType.equals("video")) {

            holder.moduleText.setText(R.string.video);
        } else {
            if (item.type == BackupItem.TYPE_FILE) {
                BackupFileItem fileItem = (BackupFileItem) item;

                    holder.moduleText.setText(fileItem.getLabel());
            } else {

                    holder.moduleText.setText(item.displayName);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;


        View view = convertView;
        // Uses the usual holder pattern: a row view is inflated and its child views looked up only
        // once, then reused through the view tag.
        BackupItem item = (BackupItem) modules.get(position);
        String moduleType = item.moduleType;
        if (view == null) {
            view = inflater.inflate(R.layout.backup_progress_item, parent,
                    false);
            holder = new ViewHolder();
            holder.blueTitleView = view.findViewById(R.id.blue_title);
            holder.moduleView = view.findViewById(R.id.module);
            holder.cataNameText =
                    (TextView) holder.blueTitleView.findViewById(R.id.cata_name);
            holder.moduleText =
                    (TextView) view.findViewById(R.id.module_tx);
            holder.progressBar =
                    (ProgressBar) view
                            .findViewById(R.id.progressBar_app);
            holder.progressText =
                    (TextView) view.findViewById(R.id.progress_tx);
            holder.printText =
                    (TextView) view.findViewById(R.id.module_print);

            view.setTag(holder);
        }

        else {
            holder = (ViewHolder) view.getTag();
        }

        String typeName = moduleType;
        // The three category types render as section headers with a blue title. They never reach
        // the status or detail binding further down.
        if (typeName.equals("application") || typeName.equals("media")
                || typeName.equals("system")) {
            holder.blueTitleView.setVisibility(View.VISIBLE);
            holder.moduleView.setVisibility(View.GONE);
            if (item.moduleType.equals("application")) {
                holder.cataNameText
                        .setText(R.string.text_app_and_data);
            } else if (item.moduleType.equals("media")) {
                holder.cataNameText
                        .setText(R.string.multimedia_data);
            } else if (item.moduleType.equals("system")) {
                holder.cataNameText
                        .setText(R.string.system_data);
            } else {
                holder.cataNameText.setText(item.displayName);
            }
        } else {
            holder.blueTitleView.setVisibility(View.GONE);
            holder.moduleView.setVisibility(View.VISIBLE);
        }

        // Each row's progress view is tagged with its module type, so the view can be matched back
        // to the module.
        holder.progressText.setTag(moduleType);
        bindModuleName(holder, item);

        if (!typeName.equals("application") && !typeName.equals("media")
                && !typeName.equals("system")) {
            // The same row shows counts and sizes before a backup starts and the live status
            // afterwards, switched by `backupStarted`.
            if (backupStarted) {
                bindModuleStatus(holder, moduleType);
            } else {
                bindModuleDetail(holder, moduleType, item);
            }
        }

        return view;
    }

    /**
     * Holds the views of a module list item.
     */
    static class ViewHolder {


        TextView cataNameText;


        TextView printText;


        TextView progressText;


        TextView moduleText;


        ProgressBar progressBar;


        View blueTitleView;


        View moduleView;

    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, headers included, is reported as enabled.
        return true;
    }

    @Override
    public int cacheMessageModules() {
        // Row count for the adapter. `modules` is assigned in `onModulesLoaded` before the adapter
        // is attached, so it is set by the time this is called.
        return modules.size();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Logger.isDebugEnabled()) {
            Logger.debug("EmergencyActivity", " onDestroy");
        }
        // Clears the cancelled state. When `InitializeBaseActivity` reports it is not running, the
        // process kills itself, which ends every component running in it.
        canceled = false;
        if (!InitializeBaseActivity.isRunning()) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("EmergencyActivity", "KoBackup is killed");
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /***************************************************************************
     * handle user selection using a dialog *
     **************************************************************************/
    private void showCancelDialog(int which) {
        // Positive answer to the stop-confirmation dialog (id 1001): it sends the stop and shows
        // the cancelling progress dialog (id 102). `BackupListener.onReady` dismisses that dialog
        // when the service confirms.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            logic.stopBackup();
            abortRequested = true;
            DialogHelper.showProgressDialog(
                    this,
                    getResources().getString(
                            R.string.dialog_title), getStringRes(R.string.canceling_msg),
                    this, null,
                    102, 20,
                    null);
        }
    }


    @Override
    public void onDialogClick(int dialogType, View dialog, int which) {
        // Dispatches on the dialog id given when each dialog was shown: 3 is the error dialog, 210
        // the service-state notice, 212 a global error, 300 the encryption question, 303 the
        // location choice, 445 the agreement, and 1001 the stop confirmation. Most error dialogs
        // end the screen with result 11.
        switch (dialogType) {
            case 3:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finishWithResult(false);
                }
                break;
            case 8:
                dismissDialog();
                finishWithResult(false);
                break;
            case 201:
                dismissDialog();
                finishWithResult(false);
                break;
            case 210:
                dismissDialog();
                try {
                    // Exceptions from the stop are only logged, so the screen still finishes after
                    // the service-state notice.
                    logic.stopBackup();
                } catch (Exception e) {
                    if (Logger.isErrorEnabled()) {
                        Logger
                                .error("EmergencyActivity",
                                        e.toString());
                    }
                }
                finishWithResult(false);
                break;
            case 211:
                dismissDialog();
                finishWithResult(false);
                break;
            case 212:
                dismissDialog();
                finishWithResult(false);
                break;
            case 300:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // "Yes" opens the encryption screen, which starts the backup later from
                    // `onActivityResult`. "No" starts an unencrypted backup at once to the path
                    // from `getBackupPath`.
                    startEncryptActivity();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    String path = getBackupPath();
                    startBackup(path);
                    incrementRef();
                }
                break;
            case 303:
                // List indexes follow the item order in `showBackupChoiceDialog`: index 0 (local)
                // sets location 1, and index 1 (OTG) sets location 2. The positive button then
                // moves on to the encryption question.
                if (which == 0) {
                    SettingsManager.getInstance().setBackupLocation(1);
                } else if (which == 1) {
                    SettingsManager.getInstance().setBackupLocation(2);
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    showQuickEncryptDialog();
                }
                break;
            case 445:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    bindBackupService();
                } else {
                    finishWithResult(false);
                }
                break;
            case 1001:
                showCancelDialog(which);
                break;
        }
    }

    @Override
    protected void clearCallback() {
        // Replaces the base class `callback` with one bound to this screen.
        callback = new EmergencyCallback(this);
    }

    /**
     * Shows backup choice dialog.
     */
    private void showBackupChoiceDialog() {
        // The local entry comes first, and index 0 is passed as the preselected item, so the local
        // location is the default choice in dialog 303.
        final String[] items =
                new String[]{
                        getResources().getString(
                                R.string.local_backup_btn_new),
                        getResources().getString(
                                R.string.otg_backup_btn)};
        DialogHelper.showListDialog(
                this,
                getString(R.string.please_choose),
                items, 0, 303, this,
                1, false, false);
    }

    private void onBackupClicked() {
        // With a single storage, the backup starts at once to the path for the saved location; if
        // that path is null, nothing happens and the menu stays unchanged. With two storages, the
        // user picks only when both are available; otherwise the available one is set (local
        // first) and the encryption question follows.
        if (ServiceUtils.isSingleStorage()) {
            String sdcard = StoragePathHelper.getInstance()
                    .getPath(SettingsManager.getInstance().getBackupLocation());
            if (sdcard != null) {
                startBackup(sdcard);
                incrementRef();
            }
        } else {
            if (SettingsManager.getInstance().isOtgAvailable()
                    && SettingsManager.getInstance().isLocalAvailable()) {
                showBackupChoiceDialog();
            } else {
                if (SettingsManager.getInstance().isLocalAvailable()) {
                    SettingsManager.getInstance().setBackupLocation(1);
                } else {
                    SettingsManager.getInstance().setBackupLocation(2);
                }
                showQuickEncryptDialog();
            }

        }

    }

    public void startBackup(String path) {
        try {
            // The flag is set before the call, so rows switch to status mode even if the start
            // throws. A failure ends the screen with 11, and `callback` is cleared in every case.
            backupStarted = true;
            logic.startBackup(path, getTaskName(),
                    ModuleOperation.convert(dataList),
                    useCustomPath, secondaryPath, storagePath);
        } catch (Exception e) {
            finishWithResult(false);
            if (Logger.isErrorEnabled()) {
                Logger.error("EmergencyActivity",
                        "startBackup error.");
            }
        } finally {
            callback = null;
        }
    }

    public void dispatchMessage(Message msg) {
        // `arg1` carries the result, `arg2` the progress percent, and `MsgData.obj` the module
        // name. A non-empty name reuses or creates that module's entry in `logicDataMap`, so later
        // messages update the same object that `getView` reads. An empty or missing name gets a
        // fresh state that is passed to the callback but not stored.
        int what = msg.what;
        int result = msg.arg1;
        int percent = msg.arg2;
        String logicModuleName = null;
        if (msg.obj != null) {
            BackupConstant.MsgData dataObj = (BackupConstant.MsgData) msg.obj;
            logicModuleName = dataObj.obj;
        }

        for (MsgHandler handler : handlers) {
            if (handler.what == what) {
                ModuleState logicDataInfo = new ModuleState();
                if (logicModuleName != null && !"".equals(logicModuleName)) {
                    if (!logicDataMap.containsKey(logicModuleName)) {
                        logicDataMap.put(logicModuleName, logicDataInfo);
                    } else {
                        logicDataInfo =
                                (ModuleState) logicDataMap
                                        .get(logicModuleName);
                    }
                }
                if (logicDataInfo != null) {
                    logicDataInfo.setName(logicModuleName);
                    logicDataInfo.setResult(result);
                    // A percent of 0 leaves the previous progress untouched instead of resetting
                    // it.
                    if (percent != 0) {
                        logicDataInfo.setProgress(percent);
                    }
                    handler.callback.onLogicData(logicDataInfo);
                } else {
                    if (Logger.isErrorEnabled()) {
                        Logger.error("EmergencyActivity",
                                "logicDataInfo is null.");
                    }
                }

                break;
            }
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is `KeyEvent.KEYCODE_BACK`, which is routed to `initModuleNames`; every other
        // key goes to the default handling.
        return 4 == keyCode ? initModuleNames()
                : super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // Before any backup starts, leaving ends with 11 directly. During a backup it asks through
        // dialog 1001, whose positive button is handled by `showCancelDialog`. After completion it
        // ends with 10.
        if (!backupFinished) {
            if (!backupStarted) {
                finishWithResult(false);
            } else {
                String msg = getStringRes(R.string.stop_backup_dialog_message);
                DialogHelper.showMessageDialog(this, getStringRes(R.string.dialog_title), msg, this,
                        1001, 2, false, false);
            }
        } else {
            finishWithResult(true);
        }
    }

    private void setFinished(boolean finished) {
        this.backupFinished = finished;
    }

    private String getTaskName() {
        // Constant task name passed to `logic.startBackup`.
        return "EmergencyBackup";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores an `"execute"` marker in the saved state and records the current system locale
        // for the language check in `onResume`. If the remote call fails, `lastLocale` keeps its
        // previous value.
        outState.putString("execute", "execute");
        IActivityManager iam = ActivityManagerNative.getDefault();
        try {
            lastLocale = iam.getConfiguration().locale.toString();
        } catch (RemoteException e) {
            if (Logger.isErrorEnabled()) {
                Logger.error("EmergencyActivity",
                        "getConfiguration error.");
            }
        }

    }


    @Override
    protected void onConfigChange(Configuration newConfig) {
        // Keeps the new configuration for the locale comparison in `onResume`.
        configuration = newConfig;
        if ("".equals(lastLocale)) {
            // do nothing
        }
    }


    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.emergency_backup);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before the list is shown, no menu items are added. Afterwards, EMUI inflates the native
        // menu and caches its two items, while the other theme just reveals the custom menu
        // layout.
        if (menuReady) {
            if (isEmuiTheme) {
                getMenuInflater().inflate(R.menu.emergency_backup_menu,
                        menu);
                backupMenuItem = menu.findItem(R.id.menu_backup);
                cancelMenuItem = menu.findItem(R.id.menu_cancel);
            } else {
                if (menuLayout != null) {
                    menuLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        final int itemId = item.getItemId();
        // Home and the cancel item share the same exit logic. The event is always also passed to
        // the superclass.
        if (itemId == android.R.id.home) {
            decrementRef();
        } else if (itemId == R.id.menu_backup) {
            onBackupClicked();
        } else if (itemId == R.id.menu_cancel) {
            decrementRef();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void startEncryptActivity() {
        // Opens the encryption screen with action 6 and request code 0. Only result 32 in
        // `onActivityResult` continues into a backup.
        Logger.reportEvent(21);
        Intent intent = new Intent();
        intent.setClass(this, BackupEncryptActivity.class);
        intent.putExtra("action", 6);
        startActivityForResult(intent, 0);
    }

    private String getBackupPath() {
        // With custom paths accepted from the encryption screen, the encrypt path for the saved
        // location is used; otherwise the default path is used.
        String path =
                useCustomPath ? SettingsManager
                        .getInstance().getEncryptPath(
                                SettingsManager.getInstance()
                                        .getBackupLocation())
                        : SettingsManager.getInstance().getDefaultPath();
        return path;
    }


    private void showQuickEncryptDialog() {
        // Yes/no question shown as dialog 300, answered in `onDialogClick`.
        DialogHelper.showConfirmDialog(this,
                getResources().getString(R.string.dialog_title),
                getResources()
                        .getString(R.string.quick_encrypt_msg),
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                this, 300,
                2, false, false);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDialogDismiss(int dialogType) {
    }

    /**
     * Result 10 reports success and 11 anything else; the screen finishes in both cases.
     */
    private void finishWithResult(boolean success) {
        if (success) {
            setResult(10);
            finish();
        } else {
            setResult(11);
            finish();
        }
    }

    /**
     * Receives a module's `ModuleState` after `dispatchMessage` has stamped the name, result and
     * progress from the message; each entry in `handlers` holds one.
     */
    protected interface LogicCallback {
        void onLogicData(ModuleState logicDataInfo);
    }

    @Override
    protected void initViews() {
        // The theme flag is read once here, and every menu branch in this class depends on it. The
        // title is set only when both the title and the action bar exist.
        isEmuiTheme = ThemeUtil.isEmuiTheme();
        actionBar = getActionBar();
        String title = getTitleText();
        if (title != null && actionBar != null) {
            actionBarWrapper = new ActionBarHelper(actionBar, this);
            actionBarWrapper.setTitle(title);
        }
    }

    private void showErrorDialog(String dialogTitle, String str) {
        // Error dialog with id 3; its positive button ends the screen with result 11.
        DialogHelper.showMessageDialog(this,
                dialogTitle, str, this,
                3, 1, true, true);
    }

    /**
     * Pairs one message `what` code with the callback that handles it.
     */
    private static class MsgHandler {

        int what;


        LogicCallback callback;

        MsgHandler(int msg, LogicCallback handler) {
            what = msg;
            callback = handler;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result 32 starts the backup. With an intent, the custom storage paths are adopted
        // first; without one, the path comes from the current `useCustomPath` setting. Any other
        // result leaves the screen idle with the menu unchanged.
        if (32 == resultCode) {
            if (intent != null) {
                storagePath = SettingsManager.getInstance().getStoragePath();
                secondaryPath = SettingsManager.getInstance().getSecondaryPath();
                useCustomPath = true;
            }
            String path = getBackupPath();
            startBackup(path);
            incrementRef();
        }
    }

    private void dismissDialog() {
        // Dismisses the `DialogHelper` dialog shown for this activity.
        DialogHelper.dismiss(this);
    }

    @Override
    protected void onTitleChanged(String str) {
        // Waits two seconds on the calling thread, then clears the stored locations and rebuilds
        // them from the service's location array. The log texts mark index 0 as internal memory, 1
        // as SD card and 2 as USB OTG.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            if (Logger.isErrorEnabled()) {
                Logger.error("EmergencyActivity", "InterruptedException");
            }
        }

        try {
            SettingsManager.getInstance().resetLocations();
            String[] data = remoteService.getLocation();
            if (data[2] != null && !"".equals(data[2])) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("EmergencyActivity",
                            "detect USB OTG Path!!!");
                }
            }
            if (data[1] != null && !"".equals(data[1])) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("EmergencyActivity",
                            "detect SDcard Path!!!");
                }
            }
            // Locations are stored only when the internal path is non-empty; otherwise they remain
            // cleared. Any exception here, including one from a missing service, is only logged.
            if (data[0] != null && !"".equals(data[0])) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("EmergencyActivity",
                            "detect interior memory Path!!!");
                }
                SettingsManager.getInstance().setLocations(data);
                StoragePathHelper.getInstance().updateLocations(data);
            } else {
                if (Logger.isErrorEnabled()) {
                    Logger.error("EmergencyActivity",
                            "Undetected storage!!");
                }
            }
        } catch (Exception e) {
            if (Logger.isErrorEnabled()) {
                Logger.error("EmergencyActivity", e.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Click handler for the custom menu views; the actions are the same as the native menu
        // items in `onMenuItemSelected`.
        int id = v.getId();
        if (id == R.id.menu_backup) {
            onBackupClicked();
        } else if (id == R.id.menu_cancel) {
            decrementRef();
        }
    }

    private void showAgreementDialog(int dialogType) {
        // The shared agreement view is reused with its checkbox hidden, so accepting needs only
        // the agree button of this dialog.
        View view = DialogMessageUtils.createAgreementView(this);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_checkbox_id);
        checkBox.setVisibility(View.GONE);
        DialogHelper.showViewDialog(this,
                getString(R.string.dialog_title),
                view, this, dialogType, getString(R.string.agree_btn),
                getString(R.string.cancel), false, false);
    }

    /**
     * Receives service events for this screen and turns them into dialogs, list updates and
     * progress routing.
     */
    class BackupListener extends ServiceCallback {

        private BackupListener() {
        }

        @Override
        public void onReady() {
            // Any open dialog is closed first. Without a pending stop, a ready event shows the
            // service-state notice (id 210), unless dialog 8 or 210 is already up. After a stop, a
            // screen still loading schedules `DelayedCancelTask` in 500 ms; otherwise the backup
            // is marked finished and cancelled.
            dismissDialog();
            if (!abortRequested) {
                if (cacheMediaModules()) {
                    DialogHelper.showNoticeDialog(EmergencyActivity.this,
                            getStringRes(R.string.dialog_title),
                            getStringRes(R.string.service_state_error),
                            EmergencyActivity.this,
                            null, 210,
                            1, false, false);
                }
            } else {
                if (loadingLayout != null &&
                        loadingLayout.getVisibility() == View.VISIBLE) {
                    runOnceLater(new DelayedCancelTask(this), 500);
                } else {
                    setFinished(true);
                    onCancelled();
                }
            }
        }


        @Override
        public void onStopped() {
            // Each failure event below first dismisses the current dialog, so only its own error
            // dialog stays on screen.
            dismissDialog();
            showServiceErrorDialog();
        }


        @Override
        public void onCompleted() {
            dismissDialog();
            showServiceTimeoutDialog();
        }

        @Override
        public void onFailed() {
            dismissDialog();
            showInitialFailDialog();
        }

        @Override
        public void onModulesLoaded() {
            // Ignored once a stop was requested. Setting `loadingLayout` to null ends the loading
            // state for the back key and for `onReady`. `modules` is assigned before the adapter
            // is attached, so the first count is valid.
            if (!abortRequested) {
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.GONE);
                    loadingLayout = null;
                }
                modules = logic.getModules();
                dataList = logic.getDataList();
                listView.setAdapter(adapter);
                setContentVisible(true);
            }
        }

        @Override
        public void onLoadFailed() {
            // Shows error dialog 3, whose positive button ends the screen with 11.
            showErrorDialog(
                    getResources().getString(
                            R.string.dialog_title),
                    getResources().getString(
                            R.string.get_modulelist_fail));
        }

        @Override
        public void onMessage(Message msg) {
            // A message without a module name is a failure of the whole backup. The error text
            // comes from `arg1`, and the screen is marked finished and cancelled, so the next exit
            // ends with 11. Messages with a module name are routed per module.
            String module = null;
            if (msg.obj != null) {
                BackupConstant.MsgData dataObj = (BackupConstant.MsgData) msg.obj;
                module = dataObj.obj;
            }
            if (module == null) {
                String error = ResourceUtil.getErrorMessage(msg.arg1);
                DialogHelper.showMessageDialog(EmergencyActivity.this,
                        getStringRes(R.string.dialog_title),
                        error, EmergencyActivity.this,
                        212,
                        1, false, false);
                setFinished(true);

                onCancelled();
            } else {
                dispatchMessage(msg);
            }
        }


        @Override
        public void onProgressMessage(Message msg) {
            dispatchMessage(msg);
            // For codes 2 and 28, the list scrolls so the newest tracked modules stay in view. The
            // index is the map size minus 3 when more than 3 modules are tracked: 5 modules select
            // row 2, and 3 or fewer select row 0.
            if (msg.what == 2 || msg.what == 28) {
                int index =
                        logicDataMap.size() > 3 ? logicDataMap.size() - 3 : 0;
                listView.setSelection(index);
            }
        }

    }

}
