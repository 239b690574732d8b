/*
 * Runs the screen for a module-by-module backup (action 1) or restore (action 2). It reads the
 * module list and action from the launching intent, binds a ModuleOperation and a ServiceCallback
 * to the service, and shows one list row per module above a bottom bar with a progress ring.
 * Service messages go through OperationCallbackAdapter into dispatchMessage, which records each
 * module's state in moduleResults and passes it to the handler that messageRoutes registers for
 * the message code. Finishing, errors and aborts swap the bottom bar for a finish view through
 * showFinishView. While the activity is paused, the state line and progress are mirrored in
 * notification 2, which is cancelled on resume and destroy.
 */
package com.huawei.KoBackup.base.activity;

import android.app.ActivityManagerNative;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.adapter.ModuleAdapter;
import com.huawei.KoBackup.base.model.ModuleState;
import com.huawei.KoBackup.base.notification.NotificationHelper;
import com.huawei.KoBackup.base.operation.BackupModel;
import com.huawei.KoBackup.base.operation.BackupSettings;
import com.huawei.KoBackup.base.operation.ModuleOperation;
import com.huawei.KoBackup.base.operation.ServiceCallback;
import com.huawei.KoBackup.base.util.ActivityStateReporter;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.util.StorageUtils;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.base.widget.RoundProgressBar;
import com.huawei.KoBackup.base.widget.SlidingUpPanelLayout;
import com.huawei.KoBackup.service.utils.BackupConstant;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.backupRemoteService.IRemoteClientCallback;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.dialog.alert.AlertDialog;
import com.huawei.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener, adapter callback and dialog listener, so every dialog
 * opened here reports back to onDialogResult, keyed by the integer id passed to DialogHelper.
 */
public class ExecuteActivity extends BaseActivity implements View.OnClickListener,
        ModuleAdapter.ModuleAdapterCallback, DialogHelper.DialogListener {
    private static final String TAG = "ExecuteActivity";
    /**
     * Maps a module logic name to the text shown for it. It is filled from the modules extra in
     * onInit when the sizes match, or else by ModuleLoadThread on a background thread, and getView
     * reads it on the UI thread.
     */
    protected Map moduleTitles = null;
    /**
     * Logic names in display order; a position in this list is the adapter row position used by
     * getView and indexOfModule.
     */
    protected ArrayList moduleLogicNames = null;
    protected Bundle executeParameters = null;
    /**
     * 1 selects the backup texts and 2 the restore texts throughout; onInit defaults it to 1 when
     * the intent has no action extra, and it survives recreation through the saved instance state.
     */
    protected int executeAction;
    protected SlidingUpPanelLayout slidingPanel;
    protected TextView stateTextView;
    protected LayoutInflater layoutInflater;
    protected LinearLayout bottomBar;
    protected boolean localBackupFlag = false;
    protected boolean localRestoreFlag = false;
    /**
     * Set by onAllFinished, handleError and handleServiceAbort. Once it is set, stop requests
     * close the screen instead of asking for confirmation, and onPause no longer posts the
     * progress notification.
     */
    protected boolean finished = false;
    /**
     * Set only when the user confirmed stopping and abortDoing was called on a bound service;
     * handleServiceAbort then closes quietly instead of showing the service error dialog.
     */
    protected boolean userAbortDoing = false;
    /**
     * Marks a deliberate exit after the run, which keeps onPause from posting a notification while
     * the activity is closing.
     */
    protected boolean stopRequested = false;
    protected boolean dataStage = false;
    protected boolean otgMode = false;
    protected String primaryPath = null;
    protected String secondaryPath = null;
    protected String unusedText = "";
    /**
     * Text for notification 2. onSetupComplete seeds it with the running state line and
     * showFinishView replaces it with the final status; decrementRef falls back to a default per
     * action when it is still null.
     */
    protected String finishMessage = null;
    /**
     * Locale recorded in onSaveInstanceState; onResume compares it with the current configuration
     * to decide whether texts must be reloaded.
     */
    protected String savedLocale = "";
    protected MenuItem cancelMenuItem;
    protected ModuleAdapter moduleAdapter;
    protected ModuleLoadThread loadThread;
    protected Configuration currentConfiguration;
    /**
     * Percentage last computed by updateProgress, on a scale of 0 to 100.
     */
    protected double progressPercent;
    /**
     * Percentage last drawn on the ring; it also supplies the progress of the paused notification
     * and is the baseline for the more-than-one-point redraw threshold.
     */
    protected double lastProgressPercent;
    private AlertDialog progressDialog;
    private View finishView;
    /**
     * Changed only by showFinishView and onDestroy; true means the finish view was built in its
     * cancelled form, which turns rows red and the stop menu item into an OK item.
     */
    private boolean userCancelled = false;
    static int defaultRetryCount = 3;
    protected Intent resultIntent;
    protected Intent launchIntent;
    protected int moduleIndex = 0;
    protected int completedCount = 0;
    /**
     * Starts at 1, so updateProgress divides by a nonzero count when the logicNames extra is
     * absent.
     */
    protected int totalCount = 1;
    protected int scrollPosition = 0;
    /**
     * ModuleState per module logic name, created by dispatchMessage the first time a module is
     * named and reused for each later message about it.
     */
    protected HashMap moduleResults = new HashMap();
    protected NotificationHelper resultDialogHelper = null;
    protected String cancelMessage;
    protected ListView moduleListView;
    // Maps a service message code to the handler that processes it
    protected final MessageRoute[] messageRoutes = new MessageRoute[]{
            new MessageRoute(1067, new ProgressHandler(this)),
            new MessageRoute(2, new ScrollStartHandler(this)),
            new MessageRoute(3, new ScrollEndHandler(this)),
            new MessageRoute(0, new AbortHandler(this)),
            new MessageRoute(1, new FinishHandler(this)),
            new MessageRoute(4, new ErrorHandler(this)),
            new MessageRoute(5, new StopHandler(this)),
            new MessageRoute(6, new ServiceHandler(this)),
            new MessageRoute(11, new DoneHandler(this)),
            new MessageRoute(12, new ExitHandler(this)),
            new MessageRoute(13, new ResultHandler(this)),
            new MessageRoute(28, new LoadHandler(this)),
            new MessageRoute(29, new RestartHandler(this)),
            new MessageRoute(23, new CancelHandler(this)),
            new MessageRoute(27, new ClearHandler(this))};
    /**
     * Added by updateProgress(false) on top of the completed share, scaled by one module's slice
     * of 100 / totalCount.
     */
    protected double extraProgressPercent = 0.0d;
    protected boolean hasError = false;
    /**
     * True between onPause and onResume; while set, progress and finish events post the
     * notification instead of cancelling it.
     */
    protected boolean paused = false;
    protected BroadcastReceiver localeReceiver = null;
    /**
     * Set when the run cannot start because no module names were supplied.
     */
    protected boolean initFailed = false;
    /**
     * Number of live instances: raised in onCreate and lowered in onDestroy, never below zero, and
     * read through cacheContactModules.
     */
    private static int sInstance = 0;
    protected ServiceCallback operationCallback;
    protected ModuleOperation moduleOperation;
    protected ActionBarHelper actionBarHelper;
    protected HwCustomMenuItem customMenuItem;
    protected TextView warningTextView;
    protected RoundProgressBar roundProgressBar;
    protected String titleName;

    /**
     * Row view holder stored as the row view's tag, so a recycled convertView in getView skips the
     * findViewById lookups.
     */
    private static class ModuleItemViews {
        TextView moduleNameText;
        TextView progressText;
        ProgressBar progressBar;
        TextView modulePrint;
        TextView categoryText;
        View titleView;
        View moduleView;
    }

    /**
     * Receives the ModuleState of the module named in the message, or null when the message
     * carries no module name.
     */
    protected static interface MessageHandler {
        public void handle(ModuleState moduleState);
    }

    /**
     * Pairs one message code with its handler; dispatchMessage scans the array in order and stops
     * at the first code that matches.
     */
    private static class MessageRoute {
        int messageWhat;
        MessageHandler messageHandler;

        MessageRoute(int what, MessageHandler handler) {
            this.messageWhat = what;
            this.messageHandler = handler;
        }
    }

    // Loads the display titles of the modules in the background
    private class ModuleLoadThread extends Thread {
        /**
         * Checked before each module is resolved, so stopLoading ends a run early. It is also set
         * after a full pass, which refreshStrings reads as a finished thread.
         */
        private boolean stopFlag = false;

        protected void stopLoading() {
            this.stopFlag = true;
        }

        @Override
        public void run() {
            // Keeps titles already supplied through the modules extra and only adds or overwrites
            // entries.
            if (ExecuteActivity.this.moduleTitles == null) {
                ExecuteActivity.this.moduleTitles = new HashMap();
            }
            // When the names or either settings table is missing, nothing is loaded and stopFlag
            // stays false.
            if (ExecuteActivity.this.moduleLogicNames != null && SettingsManager.getInstance().getBuiltinModules() != null && SettingsManager.getInstance().getModuleTitleIds() != null) {
                List moduleNames = Arrays.asList(SettingsManager.getInstance().getBuiltinModules());
                int size = ExecuteActivity.this.moduleLogicNames.size();
                for (int i = 0; i < size && !this.stopFlag; i++) {
                    String moduleLogicName = (String) ExecuteActivity.this.moduleLogicNames.get(i);
                    if (moduleNames.contains(moduleLogicName)) {
                        // A built-in module takes the first string id registered for it, so
                        // getModuleTitleIds must hold an entry for every built-in name or this
                        // lookup throws.
                        ExecuteActivity.this.moduleTitles.put(ExecuteActivity.this.moduleLogicNames.get(i), ExecuteActivity.this.getStringRes(((Integer[]) SettingsManager.getInstance().getModuleTitleIds().get(moduleLogicName))[0].intValue()));
                    } else {
                        // Other modules ask moduleOperation for their title, which needs
                        // onBindReady to have created it before the thread runs.
                        ExecuteActivity.this.moduleTitles.put(ExecuteActivity.this.moduleLogicNames.get(i), ExecuteActivity.this.moduleOperation.getModuleTitle(moduleLogicName, ExecuteActivity.this));
                    }
                }
                this.stopFlag = true;
            }
        }
    }

    /**
     * Forwards each service callback to a method of the activity; onBindReady creates one and
     * hands it to the listener together with the operation.
     */
    private class OperationCallbackAdapter extends ServiceCallback {
        @Override
        public void onMessage(Message msg) {
            ExecuteActivity.this.dispatchMessage(msg);
        }

        @Override
        public void onAbortMessage(Message msg) {
            ExecuteActivity.this.handleAbort(msg);
        }

        @Override
        public void onServiceStateError() {
            ExecuteActivity.this.showServiceError();
        }

        @Override
        public void onErrorMessage(Message msg) {
            ExecuteActivity.this.handleError(msg);
        }

        @Override
        public void onServiceAbort() {
            ExecuteActivity.this.handleServiceAbort();
        }

        @Override
        public void onServiceError() {
            ExecuteActivity.this.showServiceErrorDialog();
        }

        @Override
        public void onServiceDone() {
            ExecuteActivity.this.handleServiceDone();
        }

        @Override
        public void onInitialFail() {
            ExecuteActivity.this.showInitialFailDialog();
        }
    }

    @Override
    protected void onTitleChanged(String str) {
    }

    /**
     * Returns the live instance count kept in sInstance.
     */
    public static int cacheContactModules() {
        return sInstance;
    }

    /**
     * Listens for system locale changes; the receiver is unregistered by releaseLocaleReceiver,
     * which releaseReceivers calls.
     */
    protected void registerLocaleReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
        this.localeReceiver = new LocaleReceiver(this);
        registerReceiver(this.localeReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "-----------------------onCreate----------- =");
        }
        sInstance++;
        new ActivityStateReporter(this).report(1);
        registerLocaleReceiver();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the action and title after recreation; the title goes straight to the action
        // bar when one exists, because the saved name may differ from getTitleText.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            this.executeAction = savedInstanceState.getInt("execute");
            this.titleName = savedInstanceState.getString("key_title_name");
            if (this.actionBarHelper != null) {
                this.actionBarHelper.setTitle(this.titleName);
            }
        }
    }

    @Override
    protected void onInit() {
        this.resultIntent = new Intent();
        this.launchIntent = getIntent();
        // When QuickExecuteActivity already reports a run, a blocking dialog with id 304 is shown;
        // onDialogResult closes the screen when that dialog returns -1.
        if (QuickExecuteActivity.initModuleNames() >= 1) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "QuickExecuteActivity has been exist! Finish!");
            }
            this.progressDialog = DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), getStringRes(R2.StringIds.allbackup_is_processing), this, 304, 1, false, false);
        }
        ArrayList moduleNameList;
        int index;
        if (this.launchIntent.hasExtra("logicNames")) {
            this.moduleLogicNames = this.launchIntent.getStringArrayListExtra("logicNames");
            if (this.moduleLogicNames != null) {
                // totalCount comes from the length of the converted module array, not the list
                // size, so the two may differ and progress is measured against the array.
                this.totalCount = ModuleOperation.toModuleArray(this.moduleLogicNames).length;
            }
        }
        if (this.launchIntent.hasExtra("modules")) {
            moduleNameList = this.launchIntent.getStringArrayListExtra("modules");
            // Titles are paired by position only when both lists exist and have the same length;
            // for example, names [a, b] with modules [A, B] give a→A and b→B. Otherwise
            // moduleTitles stays as it was, and ModuleLoadThread fills it later.
            if (!(this.moduleLogicNames == null || moduleNameList == null || this.moduleLogicNames.size() != moduleNameList.size())) {
                this.moduleTitles = new HashMap();
                for (index = 0; index < moduleNameList.size(); index++) {
                    this.moduleTitles.put(this.moduleLogicNames.get(index), moduleNameList.get(index));
                }
            }
        }
        if (this.launchIntent.hasExtra("key_execute_parameter")) {
            this.executeParameters = this.launchIntent.getBundleExtra("key_execute_parameter");
        }
        // Only actions 1 and 2 read a local backup or restore flag from settings; any other action
        // leaves both flags false.
        this.executeAction = this.launchIntent.getIntExtra("action", 1);
        if (1 == this.executeAction) {
            this.localBackupFlag = SettingsManager.getInstance().isLocalBackup();
        } else if (2 == this.executeAction) {
            this.localRestoreFlag = SettingsManager.getInstance().isLocalRestore();
        }
        this.primaryPath = SettingsManager.getInstance().getPrimaryPath();
        this.secondaryPath = SettingsManager.getInstance().getSecondaryPath();
        this.moduleAdapter = new ModuleAdapter(this);
        // The save type decides OTG mode, which changes the titles, the finish texts and the
        // saveType extra of the completion broadcast.
        if (ResourceUtil.isOtgPath(getSaveType())) {
            this.otgMode = true;
        }
    }

    @Override
    protected void onBindReady() {
        this.moduleOperation = new ModuleOperation(this.moduleLogicNames);
        this.operationCallback = new OperationCallbackAdapter();
        if (this.listener != null) {
            this.listener.setOperation(this.moduleOperation);
            this.listener.setCallback(this.operationCallback);
        }
        super.onBindReady();
    }

    @Override
    protected BackupModel getListener() {
        this.listener = new BackupSettings();
        return this.listener;
    }

    @Override
    protected String getTitleText() {
        if (1 == this.executeAction) {
            return this.otgMode ? getString(R2.StringIds.mediaQ_backup_btn_new, new Object[]{getString(R2.StringIds.otg)}) : SettingsManager.getInstance().isNewLocalBackup() ? getString(R2.StringIds.local_backup_btn_new) : getString(R2.StringIds.local_backup_intra);
        } else {
            return this.otgMode ? getString(R2.StringIds.otg_restore_btn) : getString(R2.StringIds.local_restore_btn);
        }
    }

    @Override
    protected void initData() {
        if (this.isEmuiTheme && !this.isImmersive) {
            setContentView(R2.Layout.executeactivity_main_list_blur);
        } else {
            setContentView(ResourceUtil.getLayoutId(this, "executeactivity_main_list", R2.Layout.executeactivity_main_list));
        }
        this.slidingPanel = (SlidingUpPanelLayout) findViewById(R2.Id.uppanel);
        if (!this.isEmuiTheme) {
            // The custom menu view exists only without the EMUI theme; with it,
            // onCreateOptionsMenu supplies the stop action as a regular menu item.
            this.customMenuItem = (HwCustomMenuItem) findViewById(R2.Id.exe_menu);
        }
        this.bottomBar = (LinearLayout) findViewById(R2.Id.top_bar);
        this.moduleListView = (ListView) findViewById(R2.Id.list_lv);
        // The container is emptied first so that the running bar is the only child, just as
        // showFinishView later leaves the finish view as the only child.
        this.bottomBar.removeAllViews();
        this.layoutInflater = (LayoutInflater) getSystemService("layout_inflater");
        View layout = this.layoutInflater.inflate(R2.Layout.execute_bottombar, null);
        this.stateTextView = (TextView) layout.findViewById(R2.Id.exe_state);
        this.warningTextView = (TextView) layout.findViewById(R2.Id.warning_tx);
        this.roundProgressBar = (RoundProgressBar) layout.findViewById(R2.Id.round_progress);
        // MATCH_PARENT width, WRAP_CONTENT height, centred.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.gravity = 17;
        this.bottomBar.addView(layout, lp);
        // The bar starts GONE; nothing in this class shows it again.
        this.bottomBar.setVisibility(8);
        // A title restored from saved state wins over the computed one.
        if (this.titleName == null) {
            this.titleName = getTitleText();
        }
        this.actionBarHelper.setTitle(this.titleName);
        getWindow().getDecorView().setContentDescription(getTitleText());
    }

    @Override
    protected void onConfigChange(Configuration newConfig) {
        this.currentConfiguration = newConfig;
    }

    @Override
    protected void clearCallback() {
        if (QuickExecuteActivity.initModuleNames() >= 1) {
            this.callback = null;
        } else {
            this.callback = new CallbackAdapter(this);
        }
    }

    /**
     * Recolours the finish view for the current immersion colour; onResume calls it once the
     * finish view has replaced the progress bar.
     */
    private void updateFinishViews() {
        TextView state_tx = (TextView) this.finishView.findViewById(R2.Id.finish);
        TextView restart_tx = (TextView) this.finishView.findViewById(R2.Id.restart);
        Drawable drawable = getResources().getDrawable(R2.Drawable.execute_error);
        Drawable dfinish = getResources().getDrawable(R2.Drawable.execute_finish);
        int bgColor = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
        // A foreground style of 0 switches both icons to their light variants, the same rule
        // showFinishView applies.
        if (bgColor == 0) {
            drawable = getResources().getDrawable(R2.Drawable.execute_error_light);
            dfinish = getResources().getDrawable(R2.Drawable.execute_finish_light);
        }
        state_tx.setTextColor(ResourceUtil.getForegroundColor(this, bgColor));
        restart_tx.setTextColor(ResourceUtil.getForegroundColor(this, bgColor));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Keeps the icon choice of showFinishView: the finish icon only when not cancelled and
        // hasError is set, the error icon otherwise.
        if (!this.userCancelled) {
            if (this.hasError) {
                state_tx.setCompoundDrawablesWithIntrinsicBounds(null, dfinish, null, null);
            } else {
                state_tx.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
        } else {
            state_tx.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // roundProgressBar is non-null only before showFinishView, so this branch colours the
        // running bar and the next one the finish view.
        if (this.isImmersive && this.roundProgressBar != null) {
            this.bottomBar.setBackground(new ColorDrawable(ImmersionStyle.getPrimaryColor(this)));
            int bgColor = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
            this.roundProgressBar.setRoundColor(ResourceUtil.getForegroundColor(this, bgColor));
            this.roundProgressBar.setTextColor(ResourceUtil.getForegroundColor(this, bgColor));
            this.warningTextView.setTextColor(ResourceUtil.getForegroundColor(this, bgColor));
            this.stateTextView.setTextColor(ResourceUtil.getForegroundColor(this, bgColor));
        } else if (this.isImmersive && this.finishView != null) {
            this.bottomBar.setBackground(new ColorDrawable(ImmersionStyle.getPrimaryColor(this)));
            updateFinishViews();
        }
        this.paused = false;
        incrementRef();
        // FLAG_KEEP_SCREEN_ON, cleared again in onPause.
        getWindow().addFlags(128);
        // Texts are reloaded only when a configuration change was seen, a locale was saved and the
        // two differ; savedLocale stays empty until onSaveInstanceState runs, and no reload
        // happens while it is empty.
        if (!(this.currentConfiguration == null || "".equals(this.savedLocale) || this.currentConfiguration.locale.toString().equals(this.savedLocale))) {
            refreshStrings();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
        if (!(this.stopRequested || this.finished)) {
            decrementRef();
        }
        getWindow().clearFlags(128);
    }

    /**
     * Returns the running status text for the action, -1 for actions other than 1 and 2, and the
     * init-failure text whenever no module names exist, whatever the action.
     */
    private int getStatusStringRes() {
        int id = -1;
        if (1 == this.executeAction) {
            id = R2.StringIds.complete_backuping;
        } else if (2 == this.executeAction) {
            id = R2.StringIds.complete_restoring;
        }
        if (this.moduleLogicNames == null || this.moduleLogicNames.size() == 0) {
            Logger.error(TAG, "moduleLogicNames is null. exit.");
            return R2.StringIds.init_fail;
        }
        return id;
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
        this.slidingPanel.setSlidingEnabled(true);
        this.slidingPanel.setScrollableView(this.moduleListView);
        updateTipText();
        int res = getStatusStringRes();
        if (res != -1 && this.stateTextView != null) {
            this.stateTextView.setText(getStringRes(res));
            // The state line is the text of the progress notification posted while paused.
            this.finishMessage = this.stateTextView.getText().toString();
        }
        if (this.roundProgressBar != null) {
            this.roundProgressBar.setProgress(0);
        }
        if (this.customMenuItem != null) {
            this.customMenuItem.setOnClickListener(this);
        }
        // With no modules the title shows the failure text, and dialog 201 closes the activity
        // with RESULT_OK when answered.
        if (this.moduleLogicNames == null || this.moduleLogicNames.size() == 0) {
            if (Logger.isErrorEnabled()) {
                Logger.error(TAG, "moduleLogicNames is null. exit.");
            }
            if (this.actionBarHelper != null) {
                this.actionBarHelper.setTitle(getString(R2.StringIds.init_fail));
            }
            DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), getStringRes(R2.StringIds.init_fail), this, 201, 1, false, false);
            this.initFailed = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 4:
                if (!this.userCancelled) {
                    showStopDialog();
                    break;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void registerMediaReceiver() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentfilter.addAction("android.intent.action.MEDIA_EJECT");
        intentfilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
        intentfilter.addAction("android.intent.action.MEDIA_REMOVED");
        intentfilter.addDataScheme("file");
        this.mediaReceiver = new MediaReceiver(this);
        registerReceiver(this.mediaReceiver, intentfilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.isEmuiTheme) {
            getMenuInflater().inflate(R2.Menu.exe_menu, menu);
            this.cancelMenuItem = menu.findItem(R2.Id.menu_cancel);
            if (this.userCancelled) {
                this.cancelMenuItem.setTitle(getResources().getString(R2.StringIds.btn_ok));
                this.cancelMenuItem.setIcon(R2.Drawable.menu_tip_selector);
            } else if (this.finished) {
                this.cancelMenuItem.setTitle(getResources().getString(R2.StringIds.menu_done));
                this.cancelMenuItem.setIcon(R2.Drawable.menu_tip_selector);
            }
        } else if (this.customMenuItem != null) {
            if (this.userCancelled) {
                this.customMenuItem.setTitleText(getResources().getString(R2.StringIds.btn_ok));
                this.customMenuItem.setIconResource(R2.Drawable.menu_tip_selector);
            } else if (this.finished) {
                this.customMenuItem.setTitleText(getResources().getString(R2.StringIds.menu_done));
                this.customMenuItem.setIconResource(R2.Drawable.menu_tip_selector);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (this.finished) {
                finish();
            } else {
                String dialogMessage = getStringRes(R2.StringIds.stop_backup_dialog_message);
                if (this.userCancelled) {
                    finish();
                } else {
                    DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), dialogMessage, this, 1001, 2, false, false);
                }
            }
        } else if (id == R2.Id.menu_cancel) {
            onStopClicked();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void releaseReceivers() {
        super.releaseReceivers();
        releaseLocaleReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SettingsManager.getInstance().reset();
        this.userCancelled = false;
        // Cancels any notification posted while paused, so none outlives the screen.
        incrementRef();
        if (sInstance > 0) {
            sInstance--;
        }
        // The onInit progress dialog is dismissed only when the activity is not finishing.
        if (!(this.progressDialog == null || isFinishing())) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        if (this.moduleTitles != null) {
            this.moduleTitles.clear();
        }
        if (this.moduleLogicNames != null) {
            this.moduleLogicNames.clear();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("execute", this.executeAction);
        savedInstanceState.putString("key_title_name", this.titleName);
        try {
            // The locale is read from the activity manager rather than this activity's
            // configuration; a RemoteException leaves the previous value in place.
            this.savedLocale = ActivityManagerNative.getDefault().getConfiguration().locale.toString();
        } catch (RemoteException e) {
            if (Logger.isErrorEnabled()) {
                Logger.error(TAG, e.toString());
            }
        }
    }

    @Override
    public void onDialogResult(int dialogIdentifier, View view, int viewIdentifier) {
        switch (dialogIdentifier) {
            case 201:
            case 202:
            case 212:
                DialogHelper.dismissDialog(this);
                setResult(-1, this.resultIntent);
                finish();
                return;
            case 210:
                DialogHelper.dismissDialog(this);
                // An exception from abortDoing is only logged, so the screen still closes.
                try {
                    this.moduleOperation.abortDoing();
                } catch (Exception e) {
                    if (Logger.isErrorEnabled()) {
                        Logger.error(TAG, "mOperation.abortDoing() error.");
                    }
                }
                setResult(-1, this.resultIntent);
                finish();
                return;
            case 304:
                if (-1 == viewIdentifier) {
                    finish();
                    return;
                }
                return;
            case 1001:
                onStopConfirmed(viewIdentifier);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDialogDismiss(int dialogId) {
    }

    @Override
    protected void initViews() {
        this.isEmuiTheme = ThemeUtil.isEmuiTheme();
        this.actionBar = getActionBar();
        if (this.actionBar != null) {
            this.actionBarHelper = new ActionBarHelper(this.actionBar, this);
        }
    }

    protected void releaseLocaleReceiver() {
        if (this.localeReceiver != null) {
            unregisterReceiver(this.localeReceiver);
            this.localeReceiver = null;
        }
    }

    /**
     * Actions 1 and 5 get the backing-up tip and action 2 the restoring tip.
     */
    private void updateTipText() {
        int id = 0;
        if (1 == this.executeAction || 5 == this.executeAction) {
            id = R2.StringIds.backing_up_tips;
        } else if (2 == this.executeAction) {
            id = R2.StringIds.restoring_tips;
        }
        if (this.warningTextView != null) {
            this.warningTextView.setText(getStringRes(id));
        }
    }

    // Reloads all visible texts after the system language changed
    private void refreshStrings() {
        if (this.warningTextView != null) {
            int id = 0;
            if (1 == this.executeAction || 5 == this.executeAction) {
                id = R2.StringIds.backing_up_tips;
            } else if (2 == this.executeAction) {
                id = R2.StringIds.restoring_tips;
            }
            this.warningTextView.setText(getStringRes(id));
        }
        try {
            if (this.cancelMenuItem != null) {
                if (this.finished) {
                    this.cancelMenuItem.setTitle(R2.StringIds.btn_ok);
                } else {
                    this.cancelMenuItem.setTitle(R2.StringIds.cancel);
                }
            }
            if (this.customMenuItem != null) {
                if (this.finished) {
                    this.customMenuItem.setTitleResource(R2.StringIds.btn_ok);
                } else {
                    this.customMenuItem.setTitleResource(R2.StringIds.cancel);
                }
            }
            // The state view's tag must be an Integer string id; any other tag or lookup failure
            // is caught and only logged.
            if (!(this.stateTextView == null || this.stateTextView.getTag() == null)) {
                this.stateTextView.setText(((Integer) this.stateTextView.getTag()).intValue());
            }
        } catch (Exception e) {
            if (Logger.isErrorEnabled()) {
                Logger.error(TAG, "refreshString error.");
            }
        }
        // A loader still running is told to stop before a new one resolves every title again in
        // the new language.
        if (!(this.loadThread == null || this.loadThread.stopFlag)) {
            this.loadThread.stopLoading();
        }
        this.loadThread = new ModuleLoadThread();
        this.loadThread.start();
        // The list redraws at once with whatever titles exist; titles the new thread resolves
        // later appear only when the adapter is refreshed again.
        this.moduleAdapter.notifyDataSetChanged();
    }

    /**
     * Posts notification 2. When finished, it uses finishMessage, or a default per action, with
     * progress -1. Otherwise, while the ring still exists, it posts the state line that
     * finishMessage holds, with the last shown percentage.
     */
    public void decrementRef() {
        if (this.resultDialogHelper == null) {
            this.resultDialogHelper = new NotificationHelper(this);
        }
        if (this.finished) {
            // The defaults apply only when showFinishView stored no status text, for example an
            // action other than 1 or 2.
            if (this.finishMessage == null) {
                if (this.executeAction == 1) {
                    this.finishMessage = getStringRes(R2.StringIds.backup_finish);
                } else if (this.executeAction == 2) {
                    this.finishMessage = getStringRes(R2.StringIds.restore_finish);
                } else {
                    this.finishMessage = getStringRes(R2.StringIds.completed_msg);
                }
            }
            this.resultDialogHelper.showNotification(2, this.executeAction, this.finishMessage, -1);
        } else if (this.finishMessage != null && this.roundProgressBar != null) {
            this.resultDialogHelper.showNotification(2, this.executeAction, this.finishMessage, (int) this.lastProgressPercent);
        }
    }

    /**
     * Cancels notification 2; onResume, onAllFinished and onDestroy use it so the notification
     * exists only while the screen is hidden.
     */
    public void incrementRef() {
        if (this.resultDialogHelper == null) {
            this.resultDialogHelper = new NotificationHelper(this);
        }
        this.resultDialogHelper.cancelNotification(2);
    }

    @Override
    public int cacheMessageModules() {
        return this.moduleLogicNames == null ? 0 : this.moduleLogicNames.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ModuleItemViews mViews;
        String moduleName = (String) this.moduleLogicNames.get(position);
        // A new row is inflated and its views cached in a ModuleItemViews tag; a recycled row
        // reuses the cached views.
        if (convertView == null) {
            view = this.layoutInflater.inflate(R2.Layout.backup_progress_item, parent, false);
            mViews = new ModuleItemViews();
            mViews.titleView = view.findViewById(R2.Id.blue_title);
            mViews.moduleView = view.findViewById(R2.Id.module);
            mViews.categoryText = (TextView) mViews.titleView.findViewById(R2.Id.cata_name);
            mViews.moduleNameText = (TextView) view.findViewById(R2.Id.module_tx);
            mViews.progressBar = (ProgressBar) view.findViewById(R2.Id.progressBar_app);
            mViews.progressText = (TextView) view.findViewById(R2.Id.progress_tx);
            mViews.modulePrint = (TextView) view.findViewById(R2.Id.module_print);
            view.setTag(mViews);
        } else {
            mViews = (ModuleItemViews) convertView.getTag();
            view = convertView;
        }
        // A header row needs a title entry for its name in moduleTitles, because the equals calls
        // below dereference it.
        if (moduleName.equals("application") || moduleName.equals("media") || moduleName.equals("system") || moduleName.equals("address_book")) {
            mViews.titleView.setVisibility(0);
            mViews.moduleView.setVisibility(8);
            // The header text is chosen by the title stored for the name, not by the name, so a
            // localized title falls through to the last branch and is shown as it is.
            if (((String) this.moduleTitles.get(moduleName)).equals("application")) {
                mViews.categoryText.setText(R2.StringIds.text_app_and_data);
            } else if (((String) this.moduleTitles.get(moduleName)).equals("media")) {
                mViews.categoryText.setText(R2.StringIds.multimedia_data);
            } else if (((String) this.moduleTitles.get(moduleName)).equals("system")) {
                mViews.categoryText.setText(R2.StringIds.system_data);
            } else if (((String) this.moduleTitles.get(moduleName)).equals("address_book")) {
                mViews.categoryText.setText(getString(R2.StringIds.address_book));
            } else {
                mViews.categoryText.setText((CharSequence) this.moduleTitles.get(moduleName));
            }
        } else {
            mViews.titleView.setVisibility(8);
            mViews.moduleView.setVisibility(0);
        }
        // The status line is made visible for actions 1 and 2 and is never hidden again here, so a
        // recycled row keeps whatever visibility it had.
        if (this.executeAction == 1 || this.executeAction == 2) {
            mViews.modulePrint.setVisibility(0);
        }
        mViews.moduleNameText.setText((CharSequence) this.moduleTitles.get(moduleName));
        // The module name is kept as a tag on the status view of the row.
        mViews.progressText.setTag(moduleName);
        if (!moduleName.equals("application") && !moduleName.equals("media") && !moduleName.equals("system") && !moduleName.equals("address_book")) {
            updateItemState(mViews.moduleNameText, mViews.progressText, moduleName, mViews.modulePrint, mViews.progressBar);
        }
        return view;
    }

    @Override
    public boolean isItemEnabled(int position) {
        return true;
    }

    /**
     * Picks the colour and status line of one module row from userCancelled, the ModuleState in
     * moduleResults, the action and the module tables in settings; it hides the progress bar and
     * the finish mark first so each branch shows only what it needs.
     */
    private void updateItemState(TextView moduleNameView, TextView moduleStatView, String moduleName, TextView module_print, ProgressBar progress) {
        progress.setVisibility(8);
        moduleStatView.setVisibility(8);
        // A cancelled backup marks every row red with the cancel message, whatever state the
        // module reached.
        if (this.userCancelled && 1 == this.executeAction) {
            moduleNameView.setTextColor(getResources().getColor(R2.Color.waring_red));
            module_print.setText(this.cancelMessage);
        } else if (this.moduleResults.containsKey(moduleName)) {
            ModuleState moduleState = (ModuleState) this.moduleResults.get(moduleName);
            // A module with a recorded state that has not started shows as pending in red-free
            // text.
            if (moduleState.isStarted()) {
                // A finished run treats every started module as ended, even if no end message
                // arrived.
                if (moduleState.isEnded() || this.finished) {
                    ModuleState moduleState2;
                    progress.setVisibility(8);
                    // The result texts below apply only to actions 1 and 2 when the built-in and
                    // data module tables are loaded; otherwise the row keeps its reset state.
                    if ((1 == this.executeAction || 2 == this.executeAction) && SettingsManager.getInstance().getBuiltinModules() != null && SettingsManager.getInstance().getDataModules() != null) {
                        // Known modules, built-in, data, extra or contact_net, get counted
                        // results; any other module gets a plain completed or failed text.
                        if (Arrays.asList(SettingsManager.getInstance().getBuiltinModules()).contains(moduleState.getName()) || Arrays.asList(SettingsManager.getInstance().getDataModules()).contains(moduleState.getName()) || Arrays.asList(SettingsManager.getInstance().getExtraModules()).contains(moduleState.getName()) || moduleState.getName().startsWith("contact_net")) {
                            // Success with a nonnegative count shows the number of items; a failed
                            // module or a negative count goes to the error texts.
                            if (moduleState.getSuccessCount() >= 0 && moduleState.isSuccess()) {
                                if (this.userCancelled) {
                                    // After a cancel, 0 successes count as cancelled, fewer
                                    // successes than the total show a partial result, and a full
                                    // count shows as complete.
                                    if (moduleState.getSuccessCount() == 0) {
                                        module_print.setText(this.cancelMessage);
                                        moduleNameView.setTextColor(getResources().getColor(R2.Color.waring_red));
                                    } else if (moduleState.getTotalCount() > moduleState.getSuccessCount()) {
                                        moduleNameView.setTextColor(getResources().getColor(R2.Color.waring_red));
                                        if (getModuleNames().contains(moduleState.getName())) {
                                            // Partial text shows successes and the remainder; for
                                            // example 7 of 10 gives "7" and "3".
                                            module_print.setText(getString(R2.StringIds.half_finish, new Object[]{String.valueOf(moduleState.getSuccessCount()), String.valueOf(moduleState.getTotalCount() - moduleState.getSuccessCount())}));
                                        } else if (moduleState.getName().startsWith("contact_net")) {
                                            module_print.setText(getString(R2.StringIds.half_finish, new Object[]{String.valueOf(moduleState.getSuccessCount()), String.valueOf(moduleState.getTotalCount() - moduleState.getSuccessCount())}));
                                        } else {
                                            module_print.setText(getString(R2.StringIds.unfinish_text));
                                        }
                                    } else {
                                        moduleState2 = moduleState;
                                        moduleStatView.setVisibility(0);
                                        moduleStatView.setText("");
                                        moduleStatView.setBackgroundResource(R2.Drawable.finish);
                                        moduleNameView.setTextColor(getResources().getColor(R2.Color.first_tx_color));
                                        if (getModuleNames().contains(moduleState.getName())) {
                                            // Counted modules from getModuleNames and contact_net
                                            // modules show the success count; other known modules
                                            // just show completed.
                                            module_print.setText(getString(R2.StringIds.one_items, new Object[]{Integer.valueOf(moduleState2.getSuccessCount())}));
                                        } else if (moduleState2.getName().startsWith("contact_net")) {
                                            module_print.setText(getString(R2.StringIds.one_items, new Object[]{Integer.valueOf(moduleState2.getSuccessCount())}));
                                        } else {
                                            module_print.setText(getString(R2.StringIds.completed_msg));
                                        }
                                    }
                                } else {
                                    moduleState2 = moduleState;
                                    moduleStatView.setVisibility(0);
                                    moduleStatView.setText("");
                                    moduleStatView.setBackgroundResource(R2.Drawable.finish);
                                    moduleNameView.setTextColor(getResources().getColor(R2.Color.first_tx_color));
                                    if (getModuleNames().contains(moduleState.getName())) {
                                        module_print.setText(getString(R2.StringIds.one_items, new Object[]{Integer.valueOf(moduleState2.getSuccessCount())}));
                                    } else if (moduleState2.getName().startsWith("contact_net")) {
                                        module_print.setText(getString(R2.StringIds.one_items, new Object[]{Integer.valueOf(moduleState2.getSuccessCount())}));
                                    } else {
                                        module_print.setText(getString(R2.StringIds.completed_msg));
                                    }
                                }
                            } else {
                                moduleNameView.setTextColor(getResources().getColor(R2.Color.waring_red));
                                // A data error wins over the counts; a total of 0 shows the
                                // unfinished text, and otherwise the partial text shows successes
                                // and failures.
                                if (moduleState.hasDataError()) {
                                    module_print.setText(getBackupErrorText());
                                } else if (moduleState.getTotalCount() == 0) {
                                    module_print.setText(R2.StringIds.unfinish_text);
                                } else if (getModuleNames().contains(moduleState.getName())) {
                                    module_print.setText(getString(R2.StringIds.half_finish, new Object[]{String.valueOf(moduleState.getSuccessCount()), String.valueOf(moduleState.getTotalCount() - moduleState.getSuccessCount())}));
                                } else if (moduleState.getName().startsWith("contact_net")) {
                                    module_print.setText(getString(R2.StringIds.half_finish, new Object[]{String.valueOf(moduleState.getSuccessCount()), String.valueOf(moduleState.getTotalCount() - moduleState.getSuccessCount())}));
                                } else {
                                    module_print.setText(getString(R2.StringIds.unfinish_text));
                                }
                            }
                        } else if (moduleState.isSuccess() && moduleState.isStarted()) {
                            moduleStatView.setVisibility(0);
                            moduleStatView.setText("");
                            moduleNameView.setTextColor(getResources().getColor(R2.Color.first_tx_color));
                            moduleStatView.setBackgroundResource(R2.Drawable.finish);
                            module_print.setText(R2.StringIds.completed_msg);
                        } else {
                            moduleNameView.setTextColor(getResources().getColor(R2.Color.waring_red));
                            // A failed unlisted module shows unfinished during backup; during
                            // restore a data error, then a cancel, then a plain unfinished text
                            // decide the message.
                            if (1 == this.executeAction) {
                                module_print.setText(R2.StringIds.unfinish_text);
                            } else if (moduleState.hasDataError()) {
                                module_print.setText(getBackupErrorText());
                            } else if (this.userCancelled) {
                                module_print.setText(R2.StringIds.canceled_msg);
                            } else {
                                module_print.setText(R2.StringIds.unfinish_text);
                            }
                        }
                    }
                } else if ((1 == this.executeAction || 2 == this.executeAction) && SettingsManager.getInstance().getBuiltinModules() != null && SettingsManager.getInstance().getDataModules() != null) {
                    // A running listed module always shows the data text, while other modules show
                    // the data text only once dataStage is set and the app text before that.
                    if (Arrays.asList(SettingsManager.getInstance().getBuiltinModules()).contains(moduleState.getName()) || Arrays.asList(SettingsManager.getInstance().getDataModules()).contains(moduleState.getName()) || Arrays.asList(SettingsManager.getInstance().getExtraModules()).contains(moduleState.getName()) || moduleState.getName().startsWith("contact_net")) {
                        progress.setVisibility(0);
                        moduleStatView.setVisibility(8);
                        moduleNameView.setTextColor(getResources().getColor(R2.Color.first_tx_color));
                        if (1 == this.executeAction) {
                            module_print.setText(R2.StringIds.text_backuping_data);
                        } else {
                            module_print.setText(R2.StringIds.text_restoring_data);
                        }
                    } else if (this.dataStage) {
                        progress.setVisibility(0);
                        moduleStatView.setVisibility(8);
                        moduleNameView.setTextColor(getResources().getColor(R2.Color.first_tx_color));
                        if (1 == this.executeAction) {
                            module_print.setText(R2.StringIds.text_backuping_data);
                        } else {
                            module_print.setText(R2.StringIds.text_restoring_data);
                        }
                    } else {
                        progress.setVisibility(0);
                        moduleStatView.setVisibility(8);
                        moduleNameView.setTextColor(getResources().getColor(R2.Color.first_tx_color));
                        if (1 == this.executeAction) {
                            module_print.setText(R2.StringIds.text_backuping_app);
                        } else {
                            module_print.setText(R2.StringIds.text_restoring_app);
                        }
                    }
                }
            } else {
                moduleNameView.setTextColor(getResources().getColor(R2.Color.first_tx_color));
                module_print.setText(R2.StringIds.execute_pending);
            }
        } else if (this.userCancelled) {
            moduleNameView.setTextColor(getResources().getColor(R2.Color.waring_red));
            module_print.setText(this.cancelMessage);
        } else {
            moduleNameView.setTextColor(getResources().getColor(R2.Color.first_tx_color));
            module_print.setText(R2.StringIds.execute_pending);
        }
    }

    /**
     * Strips every ASCII period and ideographic full stop from the error text so it reads as a
     * short status line.
     */
    private String getBackupErrorText() {
        return getString(R2.StringIds.backup_data_error).replaceAll("\\.|\\。", "");
    }

    /**
     * Returns the list position to scroll to for the module named in the message, or -1 when no
     * scroll is needed. A module at or below the last visible row is brought up by the difference
     * plus 2: first 0, last 5, current 7 gives 7 + 0 - 5 + 2 = 4. A module above the first visible
     * row is selected directly, so first 3, current 1 gives 1.
     */
    private int findScrollPosition(Message msg) {
        if (msg.obj == null) {
            return -1;
        }
        int currentIndex = indexOfModule(((BackupConstant.MsgData) msg.obj).obj);
        if (currentIndex == -1) {
            return -1;
        }
        int firstVisible = this.moduleListView.getFirstVisiblePosition();
        int lastVisible = this.moduleListView.getLastVisiblePosition();
        if (currentIndex >= lastVisible) {
            return (currentIndex + firstVisible) - lastVisible + 2;
        }
        return currentIndex >= firstVisible ? -1 : currentIndex;
    }

    /**
     * Linear search over the module names; returns -1 for a null or unknown name.
     */
    private int indexOfModule(String moduleName) {
        int size = -1;
        if (moduleName != null) {
            int len = cacheMessageModules();
            for (int i = 0; i < len; i++) {
                if (moduleName.equals(this.moduleLogicNames.get(i))) {
                    return i;
                }
            }
        }
        return size;
    }

    /**
     * Hook for subclasses; returning true skips both the routed handlers and the scroll handling.
     */
    protected boolean shouldInterceptMessage(Message msg) {
        return false;
    }

    /**
     * Records the module state carried by a service message and routes it: msg.obj holds the
     * module name and a remote callback, arg1 the state and arg2 the count.
     */
    public void dispatchMessage(Message msg) {
        if (msg != null) {
            String moduleName = null;
            IRemoteClientCallback callback = null;
            int messageWhat = msg.what;
            int arg1 = msg.arg1;
            int arg2 = msg.arg2;
            if (msg.obj != null) {
                BackupConstant.MsgData msgObj = (BackupConstant.MsgData) msg.obj;
                moduleName = msgObj.obj;
                callback = msgObj.msgCb;
            }
            ModuleState tempState = null;
            // Messages without a module name, or with an empty one, change no state, and their
            // handler receives null.
            if (!(moduleName == null || "".equals(moduleName))) {
                if (this.moduleResults.containsKey(moduleName)) {
                    tempState = (ModuleState) this.moduleResults.get(moduleName);
                } else {
                    tempState = new ModuleState();
                    this.moduleResults.put(moduleName, tempState);
                }
                tempState.setName(moduleName);
                tempState.setState(arg1);
                // A count of 0 leaves the earlier count in place, so a later message without a
                // count cannot wipe it.
                if (arg2 != 0) {
                    tempState.setCount(arg2);
                }
                tempState.setCallback(callback);
            }
            // Only the first route whose code matches is run; scroll handling is reached only when
            // no route matches.
            if (!shouldInterceptMessage(msg)) {
                for (MessageRoute insert : this.messageRoutes) {
                    if (insert.messageWhat == messageWhat) {
                        insert.messageHandler.handle(tempState);
                        return;
                    }
                }
                handleScrollMessage(msg);
            }
        }
    }

    /**
     * Errors are suppressed while dialog 202 or 210 is the dialog DialogHelper reports, so a
     * second error does not replace a dialog already asking to close.
     */
    private boolean needShowError2() {
        int key = DialogHelper.getDialogId();
        return (key == 202 || key == 210) ? false : true;
    }

    /**
     * Counts one finished module and switches the state line to the completing text when the count
     * reaches totalCount; with equality as the test, the text is set only on the exact count.
     */
    public void onModuleCompleted() {
        this.completedCount++;
        if (this.totalCount == this.completedCount && this.stateTextView != null) {
            if (this.executeAction == 1) {
                this.stateTextView.setText(getString(R2.StringIds.completing_backup));
            } else {
                this.stateTextView.setText(getString(R2.StringIds.completing_restore));
            }
        }
        // Redraws use the completed share only, without the partial module share.
        if (this.moduleLogicNames != null && this.roundProgressBar != null) {
            updateProgress(true);
        }
    }

    /**
     * Converts the completed count to a percentage, optionally adding the partial share: 2 of 5
     * done gives 40, and with isRestore false and extraProgressPercent 0.5 it gives 40 + 20 × 0.5
     * = 50. A totalCount of 0 yields infinity or NaN in double arithmetic, which the checks below
     * and in setProgressValue do not draw.
     */
    public void updateProgress(boolean isRestore) {
        double percent = (((double) this.completedCount) * 1.0d) / ((double) this.totalCount);
        percent *= 100.0d;
        if (isRestore) {
            this.progressPercent = percent;
        } else {
            this.progressPercent = percent + ((100.0d / ((double) this.totalCount)) * this.extraProgressPercent);
        }
        // Only a rise of more than one point redraws, limiting ring and notification updates; a
        // value at or below the last drawn one is ignored.
        if (this.progressPercent - this.lastProgressPercent > 1.0d) {
            setProgressValue(this.progressPercent, isRestore);
        }
    }

    /**
     * Normal end of the run: shows the uncancelled finish view, then posts the final notification
     * when hidden or cancels it when visible.
     */
    public void onAllFinished() {
        this.finished = true;
        showFinishView(false);
        if (this.paused) {
            decrementRef();
        } else {
            incrementRef();
        }
    }

    /**
     * Replaces the progress bar with the finish view and fixes the final texts. The progress views
     * are set to null here, which stops ring updates, the progress notification and the tip
     * refresh from then on.
     */
    private void showFinishView(boolean cancel) {
        this.userCancelled = cancel;
        this.bottomBar.removeAllViews();
        this.stateTextView = null;
        this.roundProgressBar = null;
        this.warningTextView = null;
        this.finishView = this.layoutInflater.inflate(R2.Layout.execute_finish, null);
        TextView state_tx = (TextView) this.finishView.findViewById(R2.Id.finish);
        TextView restart_tx = (TextView) this.finishView.findViewById(R2.Id.restart);
        // In right-to-left layouts the restart tip is right-aligned.
        if (StorageUtils.isRightToLeft()) {
            restart_tx.setGravity(5);
        }
        Drawable drawable = getResources().getDrawable(R2.Drawable.execute_error);
        // Immersion style 0 uses the light icons and 1 the normal finish icon; other values keep
        // the default icon and only set the text colours.
        if (this.isImmersive) {
            int bgColor = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
            switch (bgColor) {
                case 0:
                    drawable = getResources().getDrawable(R2.Drawable.execute_error_light);
                    state_tx.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R2.Drawable.execute_finish_light), null, null);
                    break;
                case 1:
                    state_tx.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R2.Drawable.execute_finish), null, null);
                    break;
            }
            state_tx.setTextColor(ResourceUtil.getForegroundColor(this, bgColor));
            restart_tx.setTextColor(ResourceUtil.getForegroundColor(this, bgColor));
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Sets the status text and finishMessage per action; an action other than 1 or 2 leaves
        // both untouched.
        switch (this.executeAction) {
            case 1:
                // A cancelled backup shows the cancel text with the error icon and hides the
                // restart tip; hasError selects the finish text, and its absence the failure text.
                if (cancel) {
                    state_tx.setCompoundDrawables(null, drawable, null, null);
                    state_tx.setText(getStringRes(R2.StringIds.backup_cancle));
                    this.finishMessage = state_tx.getText().toString();
                    this.cancelMessage = getString(R2.StringIds.canceled_msg);
                    restart_tx.setVisibility(8);
                    break;
                } else if (this.hasError) {
                    state_tx.setText(getStringRes(R2.StringIds.backup_finish));
                    this.finishMessage = state_tx.getText().toString();
                    restart_tx.setVisibility(8);
                    break;
                } else {
                    state_tx.setText(getStringRes(R2.StringIds.text_back_up_fail));
                    state_tx.setCompoundDrawables(null, drawable, null, null);
                    this.finishMessage = state_tx.getText().toString();
                    restart_tx.setVisibility(8);
                    break;
                }
            case 2:
                if (cancel) {
                    state_tx.setCompoundDrawables(null, drawable, null, null);
                    // A cancelled restore shows the restore-cancel text only when the user started
                    // the abort; a cancel without userAbortDoing shows the restore failure text.
                    if (this.userAbortDoing) {
                        state_tx.setText(getStringRes(R2.StringIds.restore_cancle));
                        restart_tx.setVisibility(8);
                    } else {
                        state_tx.setCompoundDrawables(null, drawable, null, null);
                        state_tx.setText(getStringRes(R2.StringIds.text_restore_up_fail));
                    }
                    this.finishMessage = state_tx.getText().toString();
                    this.cancelMessage = getString(R2.StringIds.canceled_msg);
                    break;
                } else if (this.hasError) {
                    state_tx.setText(getStringRes(R2.StringIds.restore_finish));
                    this.finishMessage = state_tx.getText().toString();
                    // Restore results may show a tip naming service modules through
                    // showServiceTip.
                    showServiceTip(restart_tx);
                    break;
                } else {
                    state_tx.setCompoundDrawables(null, drawable, null, null);
                    state_tx.setText(getStringRes(R2.StringIds.text_restore_up_fail));
                    this.finishMessage = state_tx.getText().toString();
                    showServiceTip(restart_tx);
                    break;
                }
        }
        // MATCH_PARENT width, WRAP_CONTENT height, centred, as for the running bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.gravity = 17;
        this.bottomBar.addView(this.finishView, lp);
    }

    /**
     * After a cancel or when hasError is false the stop action reads OK, otherwise done; both menu
     * variants get the same icon.
     */
    protected void refreshMenuTitles() {
        if (this.cancelMenuItem != null) {
            if (this.userCancelled || !this.hasError) {
                this.cancelMenuItem.setTitle(getResources().getString(R2.StringIds.btn_ok));
            } else {
                this.cancelMenuItem.setTitle(getResources().getString(R2.StringIds.menu_done));
            }
            this.cancelMenuItem.setIcon(R2.Drawable.menu_tip_selector);
        }
        if (this.customMenuItem != null) {
            if (this.userCancelled || !this.hasError) {
                this.customMenuItem.setTitleText(getResources().getString(R2.StringIds.btn_ok));
            } else {
                this.customMenuItem.setTitleText(getResources().getString(R2.StringIds.menu_done));
            }
            this.customMenuItem.setIconResource(R2.Drawable.menu_tip_selector);
        }
    }

    /**
     * Ends the run in the cancelled form: builds the cancelled finish view, posts the notification
     * when hidden, updates the menu and redraws every row.
     */
    private void finishWithState() {
        showFinishView(true);
        if (this.paused) {
            decrementRef();
        }
        refreshMenuTitles();
        this.moduleAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the tip when no service modules exist; when the operation returns no text, the tip
     * keeps its current visibility and text.
     */
    private void showServiceTip(TextView tip) {
        ArrayList serviceModuleList = this.moduleOperation.getServiceModuleList();
        if (serviceModuleList == null || serviceModuleList.size() == 0) {
            tip.setVisibility(8);
            return;
        }
        String text = this.moduleOperation.getServiceTip(this, serviceModuleList);
        if (text != null) {
            tip.setVisibility(0);
            tip.setText(text);
        }
    }

    /**
     * Stores and draws a value below 100 only; 100 or more, including infinity, is ignored, so the
     * ring never reaches a full circle here and the final state comes from the finish view.
     */
    public void setProgressValue(double progressValue, boolean isRestore) {
        if (!(progressValue >= 100.0d)) {
            this.lastProgressPercent = progressValue;
            if (this.roundProgressBar != null) {
                this.roundProgressBar.setProgress((int) progressValue);
                if (this.paused) {
                    decrementRef();
                }
            }
        }
    }

    /**
     * Only -1 confirms. The abort is sent only while a service is bound, but the canceling
     * progress dialog 102 is shown either way; a failure is logged and leaves the screen running.
     */
    public void onStopConfirmed(int buttonId) {
        if (-1 == buttonId) {
            try {
                if (this.boundService != null) {
                    this.moduleOperation.abortDoing();
                    this.userAbortDoing = true;
                }
                DialogHelper.showProgressDialog(this, getResources().getString(R2.StringIds.dialog_title), getStringRes(R2.StringIds.canceling_msg), this, null, 102, 60, null);
            } catch (Exception e) {
                if (Logger.isErrorEnabled()) {
                    Logger.error(TAG, "processStopWarningDialog error.");
                }
            }
        }
    }

    /**
     * Falls back to "Backup" when the fileName extra is missing or empty.
     */
    final String getFileName() {
        return (this.launchIntent.hasExtra("fileName") && !"".equals(this.launchIntent.getStringExtra("fileName"))) ? this.launchIntent.getStringExtra("fileName") : "Backup";
    }

    /**
     * After the run it leaves, sending the completion broadcast only for a backup that was not
     * cancelled; before that it asks for confirmation.
     */
    public void onStopClicked() {
        if (this.finished) {
            this.stopRequested = true;
            if (1 == this.executeAction && !this.userCancelled) {
                sendBackupCompleteBroadcast();
            }
            finish();
            return;
        }
        showStopDialog();
    }

    /**
     * Asks for stop confirmation with action-specific wording while running. Once finished it only
     * marks the stop and sends the completion broadcast, whatever the action and without leaving.
     */
    private void showStopDialog() {
        if (!this.finished) {
            String dialogMessage;
            if (1 == this.executeAction) {
                dialogMessage = getStringRes(R2.StringIds.stop_backup_dialog_message);
            } else {
                dialogMessage = getStringRes(R2.StringIds.stop_restore_dialog_message_new);
            }
            DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), dialogMessage, this, 1001, 2, false, false);
            return;
        }
        this.stopRequested = true;
        sendBackupCompleteBroadcast();
    }

    /**
     * Sends saveType 2 in OTG mode and 0 otherwise, through LocalBroadcastManager, so only
     * receivers in this app's process get it.
     */
    protected void sendBackupCompleteBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.huawei.KoBackup.broadcast.action.backup_complete");
        if (this.otgMode) {
            intent.putExtra("saveType", 2);
        } else {
            intent.putExtra("saveType", 0);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * An abort message from the service triggers abortDoing unless error dialogs are suppressed or
     * the user already aborted; failures are only logged.
     */
    public void handleAbort(Message msg) {
        if (!needShowError2()) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "needShowError()=false");
            }
        } else if (this.userAbortDoing) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "userAbortDoing=true");
            }
        } else {
            try {
                this.moduleOperation.abortDoing();
                this.userAbortDoing = false;
            } catch (Exception e) {
                if (Logger.isErrorEnabled()) {
                    Logger.error(TAG, "mOperation.abortDoing");
                }
            }
        }
    }

    /**
     * Shows error dialog 212 with the text that ResourceUtil gives for arg1, marks the run
     * finished and shows the cancelled finish view; answering the dialog closes the screen.
     */
    public void handleError(Message msg) {
        if (!needShowError2()) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "needShowError()=false");
            }
            return;
        }
        DialogHelper.dismissDialog(this);
        String errorMessage = ResourceUtil.getErrorMessage(msg.arg1);
        DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), errorMessage, this, 212, 1, false, false);
        this.finished = true;
        finishWithState();
    }

    /**
     * A service-side abort always marks the run finished; after a user abort it closes the
     * progress dialog and shows the cancelled finish view, otherwise it shows service error dialog
     * 210 unless error dialogs are suppressed.
     */
    public void handleServiceAbort() {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, "-----handleServiceAbort userAbortDoing :" + this.userAbortDoing);
        }
        this.finished = true;
        if (this.userAbortDoing) {
            DialogHelper.dismissDialog(this);
            setResult(-1, this.resultIntent);
            this.stopRequested = true;
            finishWithState();
        } else if (!needShowError2()) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, "needShowError()=false");
            }
        } else {
            DialogHelper.showViewDialog(this, getStringRes(R2.StringIds.dialog_title), getStringRes(R2.StringIds.service_state_error), this, null, 210, 1, false, false);
        }
    }

    /**
     * Sets RESULT_OK, dismisses any dialog and ends with the cancelled form of the finish view.
     */
    public void handleServiceDone() {
        setResult(-1, this.resultIntent);
        DialogHelper.dismissDialog(this);
        finishWithState();
    }

    /**
     * Uses dialog id 210, so answering it aborts the operation and closes the screen, and while it
     * is open needShowError2 suppresses further error dialogs.
     */
    public void showServiceError() {
        DialogHelper.showViewDialog(this, getStringRes(R2.StringIds.dialog_title), getStringRes(R2.StringIds.service_state_error), this, null, 210, 1, false, false);
    }

    /**
     * Scrolls the list for codes 2, 3, 28 and 29 only, using findScrollPosition, and leaves it in
     * place when that returns -1.
     */
    public void handleScrollMessage(Message msg) {
        int messageWhat = msg.what;
        if (messageWhat == 2 || messageWhat == 3 || messageWhat == 28 || messageWhat == 29) {
            this.scrollPosition = findScrollPosition(msg);
            if (this.scrollPosition != -1) {
                this.moduleListView.setSelection(this.scrollPosition);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R2.Id.exe_menu) {
            onStopClicked();
        }
    }
}
