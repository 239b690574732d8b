/*
 * Shows the modules stored in a backup as an expandable list with checkboxes and starts a restore
 * of the ones the user picks. ModuleMenuCallback receives the service's events. When the module
 * list is ready, cacheContactModules builds a ModuleSelectionHelper holding a three-state
 * selection per group, attaches the adapter and lets the options menu appear. The activity answers
 * the adapter's group and child queries itself and binds each row according to its child type,
 * while child clicks toggle items and refresh the count that enables the restore action. Restoring
 * collects the selections, may first ask where media should go, then passes the file name, module
 * lists and logic names to the restore activity and finishes. A LooperThread worker receives
 * forwarded task messages and holds them until its looper exists.
 */
package com.huawei.KoBackup.base.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.adapter.ModuleListAdapter;
import com.huawei.KoBackup.base.logic.BackupModel;
import com.huawei.KoBackup.base.logic.DefaultBackupModel;
import com.huawei.KoBackup.base.logic.RestoreHelper;
import com.huawei.KoBackup.base.logic.ServiceCallback;
import com.huawei.KoBackup.base.model.ApkItem;
import com.huawei.KoBackup.base.model.AppUpdateInfo;
import com.huawei.KoBackup.base.model.BackupItem;
import com.huawei.KoBackup.base.model.ContactNetItem;
import com.huawei.KoBackup.base.model.EmptyItem;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.DialogMessageUtils;
import com.huawei.KoBackup.base.util.ModuleSelectionHelper;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.util.UsageTracker;
import com.huawei.KoBackup.base.util.prefs.PrefsStore;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.base.widget.HwMenuLayout;
import com.huawei.KoBackup.service.utils.BackupConstant;
import com.huawei.android.app.ActionBarEx;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.common.Logger;
import com.huawei.common.component.ActivityNames;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.custom.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

public class ModuleMenuActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ModuleListAdapter.ModuleListCallback, ModuleSelectionHelper.SelectionCallback, DialogHelper.DialogListener
{
    /**
     * Caches the subviews of an APK row so a recycled row can be rebound without findViewById;
     * createChildView stores it on the row with setTag, keyed by the child type.
     */
    private static class ApkViewHolder
    {

        TextView labelText;
        CheckBox checkBox;
        TextView sizeText;
        /**
         * riskText is filled with the incompatibility warning only when the item's compatState is
         * 1, and is hidden otherwise.
         */
        TextView riskText;
        TextView subtitleText;
        /**
         * versionText holds either the archive's version text or the installed-version-high
         * notice, whichever setVersionText chooses.
         */
        TextView versionText;
        ImageView icon;

        private ApkViewHolder()
        {
            super();
        }

    }


    /**
     * Holder shared by contact, app and media rows. Which fields get filled depends on the type:
     * accountText is looked up only for contact rows, and mismatchText is not looked up for media
     * rows, so those fields stay null there.
     */
    private static class ChildViewHolder
    {

        ImageView icon;
        TextView nameText;
        /**
         * For contact_net children accountText shows the account name, with the not-logged-in
         * suffix and a fixed warning color when the account is not logged in.
         */
        TextView accountText;
        /**
         * mismatchText becomes visible exactly when the child's matched flag is false.
         */
        TextView mismatchText;
        CheckBox checkBox;
        TextView sizeText;

        private ChildViewHolder()
        {
            super();
        }
    }


    /**
     * Holder for group rows, created once per inflated group view and read back through
     * view.getTag() when the view is recycled.
     */
    private static class GroupViewHolder
    {

        TextView titleText;
        /**
         * multiCheck draws the group's three-state selection taken from selectedHelper, and is the
         * view that checkBoxClickListener is attached to.
         */
        CheckBox multiCheck;
        /**
         * indicator mirrors whether the group is expanded, and is made invisible for groups that
         * have no children.
         */
        CheckBox indicator;
        /**
         * selectedText shows the string from ResourceUtil.getGroupSummary and is set to GONE when
         * that summary is null.
         */
        TextView selectedText;

        private GroupViewHolder()
        {
            super();
        }
    }


    /**
     * Worker thread with its own Looper. looperHandler is null until run() has prepared the
     * looper. Messages sent before that point are held and delivered once it is set.
     */
    class LooperThread extends Thread
    {

        /**
         * Clears looperHandler before quitting the looper, so later sendMessage calls go into
         * pendingMessages instead of reaching a stopped handler. If run() has not yet prepared a
         * looper, the handler is still null and nothing happens.
         */
        public void quitLooper()
        {
            if (looperHandler != null)
            {
                Looper looper = looperHandler.getLooper();
                looperHandler = null;
                if (looper != null)
                {
                    looper.quit();
                }
            }
        }

        /**
         * Looper.prepare must come first because a Handler created on this thread binds to this
         * thread's looper. The handler is created and the held messages are flushed in arrival
         * order under the same lock that sendMessage takes, so no message can slip in between the
         * flush and the switch to direct sending. Looper.loop then blocks until quitLooper stops
         * it.
         */
        @Override
        public void run()
        {
            Looper.prepare();
            synchronized (this)
            {
                looperHandler = new LooperMessageHandler(this);
                for (Object pending : pendingMessages)
                {
                    looperHandler.sendMessage((Message)pending);
                }
                pendingMessages.clear();
            }
            Looper.loop();
        }

        /**
         * Synchronized on the thread object together with run(). Before the handler exists the
         * message is appended to pendingMessages, and afterwards it goes straight to the handler.
         * Callers can therefore send as soon as the thread object exists, even before start() has
         * run.
         */
        public void sendMessage(Message message)
        {
            synchronized (this)
            {
                if (looperHandler == null)
                {
                    pendingMessages.add(message);
                    return;
                }
                looperHandler.sendMessage(message);
            }
        }

        /**
         * volatile because quitLooper reads and clears it without taking the lock that run() and
         * sendMessage hold.
         */
        private volatile Handler looperHandler;

        /**
         * Raw list of Message objects waiting for the handler, kept in the order sendMessage
         * received them and emptied once run() flushes it.
         */
        private final ArrayList pendingMessages = new ArrayList();


        LooperThread()
        {
            super();
        }

    }


    /**
     * Receives the restore service's events and routes each one to a single activity method;
     * onBindReady attaches it to the listener. Each of the three failure callbacks first dismisses
     * any progress dialog through initModuleNames and then shows its own error dialog.
     */
    private class ModuleMenuCallback extends ServiceCallback
    {

        @Override
        public void onContactsReady()
        {
            // The module list is ready at this point, so the expandable list is built from
            // restoreHelper.
            cacheContactModules();
        }

        @Override
        public void onDataEmpty()
        {
            // An empty backup shows the data-empty dialog with id 3, which closes the screen when
            // its button -1 is pressed.
            incrementRef();
        }

        @Override
        public void onInitialFail()
        {
            initModuleNames();
            showInitialFailDialog();
        }

        @Override
        public void onMessage(Message message)
        {
            forwardTaskMessage(message);
        }

        @Override
        public void onProgressEnd()
        {
            scheduleProgressHide();
        }

        @Override
        public void onRawMessage(Message message)
        {
        }

        @Override
        public void onReadError()
        {
            // A storage read error shows the read error dialog with id 8, which closes the screen
            // on button -1.
            decrementRef();
        }

        @Override
        public void onServiceError()
        {
            initModuleNames();
            showServiceErrorDialog();
        }

        @Override
        public void onServiceTimeout()
        {
            initModuleNames();
            showServiceTimeoutDialog();
        }

        private ModuleMenuCallback()
        {
            super();
        }

    }


    /**
     * Sets the starting state: no selection helper yet, empty selection lists, restoreMode 0 and
     * isReady true. messageHandler and checkBoxClickListener receive this activity so they can
     * call back into it.
     */
    public ModuleMenuActivity()
    {
        super();
        selectedHelper = null;
        returnResult = false;
        selectedModules = new ArrayList();
        logicNames = new ArrayList();
        selectType = 0;
        worker = null;
        isAborted = false;
        isReady = true;
        isMenuReady = false;
        restoreMode = 0;
        systemSelections = new ArrayList();
        appSelections = new ArrayList();
        mediaSelections = new ArrayList();
        hasUnloggedContact = false;
        messageHandler = new MessageHandler(this);
        checkBoxClickListener = new GroupCheckClickListener(this);
    }

    /**
     * Static entry that runs loadRestoreModules on the given activity. Each call starts a fresh
     * LooperThread and overwrites worker, so onDestroy quits only the newest thread.
     */
    static void startModuleLoading(ModuleMenuActivity activity)
    {
        activity.loadRestoreModules();
    }

    /**
     * Redraws the list when an app update arrives. message.obj must be an AppUpdateInfo, and a
     * null obj is ignored. The list is refreshed only when restoreHelper reports an update for
     * that package and the adapter already exists.
     */
    public void refreshAppUpdate(Message message)
    {
        if (Logger.isDebugEnabled())
        {
            Logger.debug("ModuleMenuActivity", "REFRESH_APP_UPDATE");
        }
        AppUpdateInfo obj = (AppUpdateInfo)message.obj;
        if (obj != null && restoreHelper.hasUpdate(obj.packageName) && adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set in onInit and used to inflate every group row and child row.
     */
    protected LayoutInflater layoutInflater;
    protected ExpandableListView listView;
    protected ModuleListAdapter adapter;
    protected TextView actionBarTitle;
    protected PrefsStore settings;
    protected Resources resources;
    /**
     * The four colors are read once in onInit. The first* colors paint labels according to install
     * state, and the sub* colors paint the count or size text.
     */
    protected int firstTextColor;
    protected int firstTextDisabledColor;
    protected int subTextColor;
    protected int subTextDisabledColor;
    /**
     * While progressLayout is VISIBLE (0), the module list is still loading; handleBack and
     * scheduleProgressHide both check this.
     */
    protected LinearLayout progressLayout;
    protected TextView dialogMessage;
    protected HwMenuLayout menuLayout;
    /**
     * Shows the total selected count next to the title, and is hidden while that count is zero.
     */
    protected TextView actionBarNumber;
    /**
     * restoreMenuItem is the restore button in the layout, and restoreMenu is the options-menu
     * item that is inflated when isEmuiTheme is set. updateActionBarCount enables or disables
     * whichever of the two exists.
     */
    protected HwCustomMenuItem restoreMenuItem;
    protected MenuItem restoreMenu;
    protected String fileName;
    /**
     * Raw list of BackupItem groups from restoreHelper.getModuleList. A group's position in this
     * list is the index used by selectedHelper and by all the adapter methods.
     */
    protected ArrayList moduleList;
    protected String storagePath;
    protected ServiceCallback taskCallback;
    /**
     * Stays null until the first cacheContactModules call that has a module list, and is built
     * only once.
     */
    protected ModuleSelectionHelper selectedHelper;
    /**
     * Read from SettingsManager. When true, every exit path sets result 33 before finishing, and
     * startRestoreActivity writes the value back for the next screen.
     */
    protected boolean returnResult;
    /**
     * selectedModules and logicNames are replaced by loadSelection and sent to the restore
     * activity as string list extras.
     */
    protected ArrayList selectedModules;
    protected ArrayList logicNames;
    /**
     * Passed unchanged to restoreHelper.startRestore.
     */
    protected int selectType;
    protected RestoreHelper restoreHelper;
    protected ProgressDialog progressDialog;
    /**
     * Set when back is pressed while loading. cacheContactModules then skips building the list,
     * and scheduleProgressHide is allowed to hide the progress area.
     */
    protected boolean isAborted;
    protected boolean isReady;
    /**
     * Becomes true once the list is built; until then onCreateOptionsMenu adds nothing to the
     * menu.
     */
    protected boolean isMenuReady;
    /**
     * Set to 0 or 1 by the media options dialog (id 305) and passed to startRestore; it keeps its
     * last value until the dialog changes it.
     */
    protected int restoreMode;
    /**
     * The three selection lists are handed to restoreHelper.getSelections and then to
     * startRestore.
     */
    protected ArrayList systemSelections;
    protected ArrayList appSelections;
    protected ArrayList mediaSelections;
    protected ActionBarHelper titleBarHelper;
    /**
     * Set when any contact_net child is not logged in, and cleared after onChildClick has shown
     * the unlogin warning, so that warning appears at most once per screen.
     */
    boolean hasUnloggedContact;
    Handler messageHandler;
    /**
     * Null until loadRestoreModules runs; onDestroy quits it and sets it back to null.
     */
    protected LooperThread worker;
    /**
     * Attached to every group's multiCheck in getGroupView.
     */
    private View.OnClickListener checkBoxClickListener;
    StringBuffer buffer;

    /**
     * While the screen is resumed, a storage change is reported through dialog 1058, and button -1
     * then finishes via finishIfCancelled. When the screen is not in the foreground it finishes at
     * once. The resumed flag is maintained by onPause and onResume.
     */
    @Override
    protected void onTitleChanged(String s)
    {
        if (resumed)
        {
            DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), getStringRes(R2.StringIds.storage_changed), this, 1058, 1, false, false);
        } else
        {
            if (returnResult)
            {
                setResult(33);
            }
            finish();
        }
    }

    /**
     * Creates a DefaultBackupModel, keeps it in listener and also returns it, so onBindReady later
     * attaches the helper and the callback to this same object.
     */
    @Override
    protected BackupModel getListener()
    {
        BackupModel backupmodel = new DefaultBackupModel();
        listener = backupmodel;
        return backupmodel;
    }

    /**
     * Replaces callback with a fresh ActivityCallback bound to this activity.
     */
    @Override
    protected void clearCallback()
    {
        callback = new ActivityCallback(this);
    }

    /**
     * Starts the worker thread that forwardTaskMessage sends to; messages sent before the worker's
     * looper exists are held by LooperThread.
     */
    private void loadRestoreModules()
    {
        if (Logger.isInfoEnabled())
        {
            Logger.info("ModuleMenuActivity", " getRestoreModules");
        }
        worker = new LooperThread();
        worker.start();
        if (!restoreHelper.isReady())
        {
        }
    }

    /**
     * Save types that ResourceUtil.isOtgType accepts use the OTG restore label; all other save
     * types use the local restore label.
     */
    @Override
    protected String getTitleText()
    {
        String s;
        if (!ResourceUtil.isOtgType(getSaveType()))
        {
            s = getStringRes(R2.StringIds.local_restore_btn);
        } else
        {
            s = getString(R2.StringIds.otg_restore_btn);
        }
        return s;
    }

    /**
     * Builds a custom action bar view that holds the title and the selection count. With
     * isEmuiTheme set it is installed through ActionBarEx, otherwise through ActionBarHelper, and
     * both send start-icon clicks to onClick. If installing throws, only the isEmuiTheme path
     * falls back to a plain title.
     */
    @Override
    protected void initViews()
    {
        isEmuiTheme = ThemeUtil.isEmui();
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        String titleText = getTitleText();
        View actionBarView = LayoutInflater.from(this).inflate(R2.layout.actionbar_number_title, null);
        actionBarTitle = (TextView)actionBarView.findViewById(R2.id.action_bar_title);
        actionBarNumber = (TextView)actionBarView.findViewById(R2.id.action_bar_number);
        actionBarTitle.setText(titleText);
        try
        {
            if (isEmuiTheme)
            {
                ActionBarEx.setCustomTitle(actionBar, actionBarView);
                ActionBarEx.setStartIcon(actionBar, true, null, this);
            } else {
            	titleBarHelper = new ActionBarHelper(actionBar, this);
            	titleBarHelper.setCustomView(actionBarView);
            	titleBarHelper.setStartIcon(true, null, this);
            }
        } catch (Throwable throwable) {
        	if (isEmuiTheme) {
        		actionBar.setTitle(titleText);
        	}
        }
    }

    /**
     * fileName comes from the launching intent. returnResult and storagePath are read from the
     * SettingsManager singleton, which is also where startRestoreActivity writes them back.
     */
    @Override
    protected void onInit()
    {
        fileName = getIntent().getStringExtra("fileName");
        returnResult = SettingsManager.getInstance().isReturnResult();
        storagePath = SettingsManager.getInstance().getStoragePath();
        layoutInflater = LayoutInflater.from(this);
        resources = getResources();
        firstTextColor = resources.getColor(R2.color.first_tx_color);
        firstTextDisabledColor = resources.getColor(R2.color.first_tx_disable_color);
        subTextColor = resources.getColor(R2.color.sub_tx_color);
        subTextDisabledColor = resources.getColor(R2.color.sub_tx_disable_color);
        settings = new PrefsStore(this);
        logRestoreLocation();
    }

    /**
     * Builds a RestoreHelper for this save type and file, plus a new ModuleMenuCallback, and
     * attaches both to listener before the base class's onBindReady runs. If listener is null,
     * neither is attached.
     */
    @Override
    protected void onBindReady()
    {
        restoreHelper = new RestoreHelper(getSaveType(), fileName, null, null);
        taskCallback = new ModuleMenuCallback();
        if (listener != null)
        {
            listener.setHelper(restoreHelper);
            listener.setCallback(taskCallback);
        }
        super.onBindReady();
    }

    private void logRestoreLocation()
    {
        String backupSettings;
        String restoreLocation;
        if (settings.getInt("app_restore_location") == 0 && SettingsManager.getInstance().isSdCardPresent())
        {
            restoreLocation = getString(R2.StringIds.sd_card_item).toLowerCase().replace("sd", "SD");
        } else
        {
            restoreLocation = getString(R2.StringIds.internal_storage).toLowerCase();
        }
        backupSettings = getString(R2.StringIds.backup_setting);
        getString(R2.StringIds.priority_restore_location, new Object[] {
            restoreLocation, backupSettings, getString(R2.StringIds.app_restore_location)
        });
    }

    /**
     * Raises the Logger level to 16 when SettingsManager's restore mode is 2 and uses 5 otherwise,
     * then hands over to the restore activity with result code 32.
     */
    protected void startRestoreTask()
    {
        int logLevel = SettingsManager.getInstance().getRestoreMode();
        if (logLevel == 2)
        {
            Logger.setLevel(16);
        } else
        {
            Logger.setLevel(5);
        }
        startRestoreActivity(32);
    }

    /**
     * Hides this screen through onHide and launches the restore activity with action 2 and the
     * file, save type, module list and logic name list. returnResult and storagePath are stored in
     * SettingsManager so they outlive this activity. The int argument goes to setResult before
     * finish, so the caller of this screen receives it as the result code.
     */
    protected void startRestoreActivity(int layoutId)
    {
        onHide();
        Intent intent = new Intent();
        intent.setClassName(this, ActivityNames.resolve(ActivityNames.RESTORE_ACTIVITY));
        intent.putExtra("fileName", fileName);
        intent.putExtra("saveType", getSaveType());
        intent.putExtra("action", 2);
        intent.putStringArrayListExtra("modules", selectedModules);
        intent.putStringArrayListExtra("logicNames", logicNames);
        SettingsManager.getInstance().setReturnResult(returnResult);
        SettingsManager.getInstance().setStoragePath(storagePath);
        setResult(layoutId);
        startActivity(intent);
        finish();
    }

    /**
     * Inflates expand_list through ResourceUtil.loadLayout and looks up the list, progress area,
     * dialog text and menu views. The adapter is created here but attached to the list only when
     * data arrives in cacheContactModules.
     */
    @Override
    protected void initData()
    {
        setContentView(ResourceUtil.loadLayout(this, "expand_list", R2.layout.expand_list));
        listView = (ExpandableListView)findViewById(R2.id.list_lv);
        adapter = new ModuleListAdapter(this);
        progressLayout = (LinearLayout)findViewById(R2.id.search_ProgressBar);
        dialogMessage = (TextView)findViewById(R2.id.dialog_msg_tv);
        menuLayout = (HwMenuLayout)findViewById(R2.id.menu_layout);
        restoreMenuItem = (HwCustomMenuItem)findViewById(R2.id.restore_menu);
        // Gives the window the same title text as the action bar for accessibility services.
        getWindow().getDecorView().setContentDescription(getTitleText());
    }

    /**
     * The list starts INVISIBLE (4) while progressLayout shows loading. The restore button stays
     * disabled until updateActionBarCount sees a count above zero.
     */
    @Override
    protected void onSetupComplete()
    {
        // Removes the built-in group arrow, because group rows draw their own indicator checkbox.
        listView.setGroupIndicator(null);
        listView.setVisibility(4);
        listView.setOnChildClickListener(this);
        if (restoreMenuItem != null)
        {
            restoreMenuItem.setOnClickListener(this);
            restoreMenuItem.setEnabledState(false);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Cleared here so that onTitleChanged finishes directly instead of showing a dialog while
        // the screen is in the background.
        resumed = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // In immersive mode the number badge background and the text colors follow
        // ImmersionStyle's suggested foreground style for the primary color. Style 0 picks the
        // light badge and style 1 the other one; any other style leaves the background unchanged.
        if (isImmersive)
        {
            //主题颜色
            int suggestionForgroundColorStyle = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
            switch (suggestionForgroundColorStyle)
            {
            case 0:
                actionBarNumber.setBackground(getResources().getDrawable(R2.drawable.pic_ab_number_light));
                break;

            case 1:
                actionBarNumber.setBackground(getResources().getDrawable(R2.drawable.pic_ab_number));
                break;
            }
            actionBarTitle.setTextColor(ResourceUtil.getThemeColor(this, suggestionForgroundColorStyle));
            actionBarNumber.setTextColor(ResourceUtil.getThemeColor(this, suggestionForgroundColorStyle));
        }
        resumed = true;
    }

    /**
     * Adds nothing until isMenuReady is set; the invalidateOptionsMenu call in cacheContactModules
     * makes this run again once the list exists. With isEmuiTheme set, restore_menu is inflated
     * and menu_restore is kept in restoreMenu; otherwise the layout's menu bar is shown.
     * cacheMessageModules then sets the count and the enabled state for the new item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (isMenuReady)
        {
            if (isEmuiTheme)
            {
                getMenuInflater().inflate(R2.menu.restore_menu, menu);
                restoreMenu = menu.findItem(R2.id.menu_restore);
            } else
            if (menuLayout != null)
            {
                menuLayout.setVisibility(0);
            }
            cacheMessageModules();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home item goes through handleBack, and its result is returned without calling super.
     * menu_restore starts the restore flow, and any other item finishes the screen before super is
     * called.
     */
    @Override
    public boolean onMenuItemSelected(int layoutId, MenuItem menuitem)
    {
    	if (menuitem.getItemId() == android.R.id.home) {
    		return handleBack();
    	}
        if (menuitem.getItemId() == R2.id.menu_restore) {
        	cacheMediaModules();
        } else {
        	finish();
        }
        return super.onMenuItemSelected(layoutId, menuitem);
    }

    /**
     * Quits the worker's looper before base teardown, so the thread's Looper.loop returns and the
     * thread can end.
     */
    @Override
    protected void onDestroy()
    {
        if (worker != null)
        {
            worker.quitLooper();
            worker = null;
        }
        super.onDestroy();
    }

    /**
     * Runs when the module list is ready and does nothing if loading was aborted. The order
     * matters. moduleList is fetched before initModuleSelectedHelper2 reads it. The adapter is
     * attached before collapseAllGroups, which returns early when the list has no adapter.
     * isMenuReady is set before invalidateOptionsMenu so the rebuilt menu includes the restore
     * item. A non-empty list rebuilds the menu, an empty one shows dialog 3, which closes the
     * screen, and a null list does neither.
     */
    public void cacheContactModules()
    {
        if (Logger.isInfoEnabled())
        {
            Logger.info("ModuleMenuActivity", "initListView");
        }
        if (!isAborted)
        {
        	// Hides the progress area (8 = GONE) and shows the list (0 = VISIBLE).
        	progressLayout.setVisibility(8);
        	listView.setVisibility(0);
        	moduleList = restoreHelper.getModuleList();
        	initModuleSelectedHelper2();
        	adapter.attachTo(listView);
        	collapseAllGroups();
        	adapter.notifyDataSetChanged();
        	isMenuReady = true;
        	if (moduleList != null)
        	{
        		if (moduleList.size() > 0)
        		{
        			invalidateOptionsMenu();
        		} else
        		{
        			DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), getString(R2.StringIds.backup_data_error), this, 3, 1, false, false);
        		}
        	}
        }
    }
    
    /**
     * Builds selectedHelper once, on the first call where a module list exists. Groups keyed
     * system, application, media and address_book are registered with addModule. Every group,
     * including groups with other keys, gets its state from updateGroupSelection at its position.
     * Any exception stops the loop and is logged, and the helper keeps only the groups added up to
     * that point.
     */
    private void initModuleSelectedHelper2() {
        if (Logger.isInfoEnabled()) {
            Logger.info("ModuleMenuActivity", "initModuleSelectedHelper()");
        }
        if (selectedHelper == null && moduleList != null) {
            int i;
            BackupItem bGroup;
            ArrayList backupItemList;
            int backupItemSize;
            int j;
            ContactNetItem contactNetItem;
            try {
                selectedHelper = new ModuleSelectionHelper();
                for (i = 0; i < moduleList.size(); i++) {
                    bGroup = (BackupItem) moduleList.get(i);
                    backupItemList = bGroup.getChildren();
                    backupItemSize = backupItemList.size();
                    //系统
                    if ("system".equals(bGroup.key)) {
                        selectedHelper.addModule(false, bGroup);
                        j = 0;
                        // In the system group, every child with a non-null key is marked selected,
                        // and those whose install state is 0 are also counted in j. Children with
                        // a null key still count toward backupItemSize.
                        for (int l = 0; l < backupItemSize; l++) {
                            BackupItem backupItem = (BackupItem) backupItemList.get(l);
                            if (backupItem.key != null) {
                                if (backupItem.getInstallState() == 0) {
                                    j++;
                                }
                                bGroup.markSelected(l);
                            }
                        }
                        // all children but one are not installed
                        if (backupItemSize - 1 == j) {
                            isReady = false;
                        }
                        //应用程序
                    } else if ("application".equals(bGroup.key)) {
                        bGroup.prepare();
                        selectedHelper.addModule(false, bGroup);
                    } else if ("media".equals(bGroup.key)) {
                        bGroup.prepare();
                        selectedHelper.addModule(false, bGroup);
                    } else if ("address_book".equals(bGroup.key)) {
                        // The cast assumes every child whose key starts with contact_net is a
                        // ContactNetItem. Any such child that is not logged in sets
                        // hasUnloggedContact, which onChildClick uses to warn once.
                        for (BackupItem backupItem2 : (ArrayList<BackupItem>) bGroup.getChildren()) {
                            String str = backupItem2.key;
                            if (str != null && str.startsWith("contact_net")){
                            	contactNetItem = (ContactNetItem) backupItem2;
                            	if (!contactNetItem.isLoggedIn()) {
                            		hasUnloggedContact = true;
                            	}
                            }
                        }
                        selectedHelper.addModule(false, bGroup);
                        bGroup.prepare();
                    }
                    // Runs for every group at its list position, so each position gets a state
                    // whether or not its group was registered above.
                    updateGroupSelection(i);
                }
                return;
            } catch (Exception e) {
                if (Logger.isErrorEnabled()) {
                    Logger.error("ModuleMenuActivity", "initModuleSelectedHelper error.");
                }
                return;
            }
        }
    }

    /**
     * The type comes from the child item; positions out of range yield the EmptyItem placeholder's
     * type.
     */
    public int getChildType(int i, int j)
    {
        return ((BackupItem)getChild(i, j)).getItemType();
    }

    @Override
    public long getChildId(int i, int j)
    {
        // A child's id is just its position within its group, and getCombinedChildId passes it
        // through unchanged.
        return j;
    }

    /**
     * Never returns null: if the child position is beyond the group's children, a new EmptyItem
     * placeholder is returned instead.
     */
    @Override
    public Object getChild(int i, int j)
    {
        if (getGroup(i) != null)
        {
            ArrayList backupItems = ((BackupItem)getGroup(i)).getChildren();
            if (backupItems.size() > j)
            {
                return backupItems.get(j);
            }
        }
        BackupItem backupItem = new EmptyItem("", 0, "");
        return backupItem;
    }

    /**
     * Reports zero while remoteService is null; after that it returns the size of the group's
     * child list.
     */
    @Override
    public int getChildrenCount(int i)
    {
        if (remoteService != null)
        {
            BackupItem backupItem = (BackupItem)moduleList.get(i);
            if (backupItem != null)
            {
                return backupItem.getChildren().size();
            }
        }
        return 0;
    }

    /**
     * Collapses every group so the list opens folded. It returns early when the list has no
     * adapter yet or when there are no groups.
     */
    private void collapseAllGroups()
    {
        if (listView.getExpandableListAdapter() == null)
        {
            return;
        }
        int num = getGroupCount();
        ArrayList array = new ArrayList();
        if (num == 0)
        {
            return;
        }
        for (int k = 0; k < num; k++)
        {
            BackupItem group = (BackupItem)getGroup(k);
            if (group != null)
            {
                array.add(group.key);
                listView.collapseGroup(k);
            }
        }

        if (array.isEmpty())
        {
            return;
        } else
        {
            return;
        }
    }

    @Override
    public long getCombinedChildId(long l, long l1)
    {
        return l1;
    }

    @Override
    public long getCombinedGroupId(long l)
    {
        return l;
    }

    /**
     * Never returns null. A missing or empty list, or a position outside 0..size-1, gives a new
     * EmptyItem, so both getGroup(-1) and getGroup(size) return the placeholder.
     */
    @Override
    public Object getGroup(int i)
    {
        if (moduleList == null || moduleList.size() == 0 || i < 0 || i >= moduleList.size())
        {
            BackupItem backupItem = new EmptyItem("", 0, "");
            return backupItem;
        } else
        {
            return (BackupItem)moduleList.get(i);
        }
    }

    @Override
    public int getGroupCount()
    {
        // Zero before the module list arrives, so the adapter shows no groups until then.
        if (moduleList != null)
        {
            return moduleList.size();
        } else
        {
            return 0;
        }
    }

    @Override
    public long getGroupId(int i)
    {
        return i;
    }

    /**
     * Maps the group's check states to the helper's three states: 1 when all children are checked,
     * 0 when none are, and 2 for a mix. For example, 3 children with 1 checked gives state 2.
     */
    private void updateGroupSelection(int i)
    {
        if (moduleList != null)
        {
            BackupItem backupItem = (BackupItem)moduleList.get(i);
            if (backupItem.isAllChecked())
            {
                selectedHelper.setState(i, 1);
            } else
            if (backupItem.isNoneChecked())
            {
                selectedHelper.setState(i, 0);
            } else
            {
                selectedHelper.setState(i, 2);
            }
        }
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Install state 0 disables both the row and its checkbox, and state 1 enables both. Any other
     * value leaves them as they were, so a recycled row keeps its earlier enabled state.
     */
    private void setItemEnabled(CheckBox checkbox, View view, int i)
    {
        if (i == 0)
        {
            view.setEnabled(false);
            checkbox.setEnabled(false);
        } else
        if (i == 1)
        {
            view.setEnabled(true);
            checkbox.setEnabled(true);
        }
    }

    /**
     * Sets the row icon from a drawable resource id taken from resources.
     */
    private void setIconDrawable(int i, ImageView imageview, int j)
    {
        imageview.setImageDrawable(resources.getDrawable(i));
    }

    /**
     * Only install state 1 gets the normal label color; state 0 and any other value get the
     * disabled color.
     */
    private void setTextColorByState(TextView textview, int i)
    {
        if (i == 1)
        {
            textview.setTextColor(firstTextColor);
            return;
        } else
        {
            textview.setTextColor(firstTextDisabledColor);
            return;
        }
    }

    /**
     * Adds up the count field of every group and clamps a negative total to zero. A total of zero
     * disables both restore controls and hides the number, and any positive total enables them and
     * shows it. For example, group counts 2, 0 and 5 show "7", and a single group with count -1
     * gives 0, so the number is hidden.
     */
    private void updateActionBarCount()
    {
        if (moduleList != null) {
        	//计算选中个数
        	int temp = 0;
        	 for (Iterator iterator = moduleList.iterator(); iterator.hasNext();)
             {
                 BackupItem backupItem = (BackupItem)iterator.next();
                 temp = backupItem.count + temp;
             }
        	 if (temp< 0) {
        		 temp = 0;
        	 }
        	 if (temp == 0) {
        		 if (restoreMenu != null) {
                     restoreMenu.setEnabled(false);
        		 }
                 if (restoreMenuItem != null) {
                     restoreMenuItem.setEnabledState(false);
                 }
                 actionBarNumber.setVisibility(View.GONE);
        	 } else {
        		 if (restoreMenu != null) {
                     restoreMenu.setEnabled(true);
                 }
                 if (restoreMenuItem != null) {
                     restoreMenuItem.setEnabledState(true);
                 }
                 actionBarNumber.setVisibility(View.VISIBLE);
                 actionBarNumber.setText("" + temp);
        	 }
        }
    }

    /**
     * Updates the count only once selectedHelper exists, that is, after the module list has been
     * processed; onCreateOptionsMenu and onChildClick both call it.
     */
    public void cacheMessageModules()
    {
        if (selectedHelper != null) {
            updateActionBarCount();
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver datasetobserver)
    {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver datasetobserver)
    {
    }

    /**
     * Shows the archive's version text unless the installed version is higher, in which case the
     * installed_version_high notice is shown instead.
     */
    public void setVersionText(TextView desText, ApkItem apkItem)
    {
        if (!apkItem.isInstalledVersionHigh())
        {
            String versionText = apkItem.getVersionText();
            desText.setText(versionText);
        } else
        {
            String versionText = getStringRes(R2.StringIds.installed_version_high);
            desText.setText(versionText);
        }
    }

    /**
     * Reuses the holder of a recycled view when one is passed in. multiCheck's tag is reset on
     * every bind, so checkBoxClickListener reads the position of the current group and not the
     * position the view was first created for. The selection state comes from selectedHelper, so
     * the helper must be built before the list binds rows; cacheContactModules builds it before
     * attaching the adapter.
     */
    @Override
    public View getGroupView(int i, boolean flag, View view, ViewGroup viewgroup)
    {
        GroupViewHolder groupViewHolder;
        BackupItem item = (BackupItem)getGroup(i);
        if (view == null)
        {
            view = layoutInflater.inflate(R2.layout.restore_list_item, viewgroup, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.indicator = (CheckBox)view.findViewById(R2.id.indicator);
            groupViewHolder.titleText = (TextView)view.findViewById(R2.id.module_name_tx);
            groupViewHolder.selectedText = (TextView)view.findViewById(R2.id.selected_text);
            groupViewHolder.multiCheck = (CheckBox)view.findViewById(R2.id.multi_check);
            groupViewHolder.indicator.setTag(Integer.valueOf(i));
            view.setTag(groupViewHolder);
        } else
        {
            groupViewHolder = (GroupViewHolder)view.getTag();
        }
        groupViewHolder.multiCheck.setTag(Integer.valueOf(i));
        groupViewHolder.multiCheck.setOnClickListener(checkBoxClickListener);
        int j = selectedHelper.getState(i);
        DialogMessageUtils.setMultiCheckState(groupViewHolder.multiCheck, j);
        if (listView.isGroupExpanded(i))
        {
            groupViewHolder.indicator.setChecked(true);
        } else
        {
            groupViewHolder.indicator.setChecked(false);
        }
        if (item.getChildren().size() == 0)
        {
            // hideView makes the indicator INVISIBLE rather than GONE, so it still keeps its space
            // in the row.
            hideView(groupViewHolder.indicator);
        } else
        {
            groupViewHolder.indicator.setVisibility(0);
        }
        groupViewHolder.titleText.setText(item.title);
        String groupSummary = ResourceUtil.getGroupSummary(this, item);
        if (groupSummary != null)
        {
            groupViewHolder.selectedText.setText(groupSummary);
            groupViewHolder.selectedText.setVisibility(0);
        } else
        {
            groupViewHolder.selectedText.setVisibility(8);
        }
        return view;
    }

    /**
     * Sets INVISIBLE (4), which hides the view but keeps its layout space.
     */
    public void hideView(View view)
    {
        view.setVisibility(4);
    }

    /**
     * Inflates a new row for the child's type and stores its holder with setTag using the child
     * type as the key; getChildView later uses that key to tell whether a recycled row fits.
     * Contact, APK, app and media rows each fill their own holder. Unknown types get a plain
     * TextView with no holder.
     */
    private View createChildView(int pos, int childPos) {
        View relativeLayout;
        BackupItem parent = (BackupItem) getGroup(pos);
        BackupItem child = (BackupItem) getChild(pos, childPos);
        int childType = getChildType(pos, childPos);
        if (childType == BackupItem.TYPE_CONTACT) {
            ChildViewHolder childViewHolder = new ChildViewHolder();
            relativeLayout = (RelativeLayout) layoutInflater.inflate(R2.layout.module_menu_child_item, null);
            childViewHolder.checkBox = (CheckBox) relativeLayout.findViewById(R2.id.expend_cb);
            childViewHolder.nameText = (TextView) relativeLayout.findViewById(R2.id.expend_child_text);
            childViewHolder.accountText = (TextView) relativeLayout.findViewById(R2.id.expend_child_acount_text);
            childViewHolder.mismatchText = (TextView) relativeLayout.findViewById(R2.id.mismatching_data);
            childViewHolder.sizeText = (TextView) relativeLayout.findViewById(R2.id.module_size_tx);
            childViewHolder.icon = (ImageView) relativeLayout.findViewById(R2.id.sys_app_icon);
            relativeLayout.setTag(childType, childViewHolder);
            Drawable icon = null;
            String labelText = null;
            String account;
            int count;
            // contact_net children are cast to ContactNetItem and show their own icon, display
            // name and account. Other contact children use their resource icon and title and hide
            // accountText.
            if (child.key.startsWith("contact_net")) {
                ContactNetItem contactNetItem = (ContactNetItem) child;
                icon = contactNetItem.getIcon();
                labelText = contactNetItem.getDisplayName();
                account = contactNetItem.getAccount();
                childViewHolder.accountText.setVisibility(0);
                // A not-logged-in account gets the unlogin suffix and a fixed warning color
                // instead of subTextColor.
                if (!contactNetItem.isLoggedIn()) {
                    childViewHolder.accountText.setText(account + " " + getString(R2.StringIds.unlogin_msg));
                    childViewHolder.accountText.setTextColor(-65536);
                } else {
                    childViewHolder.accountText.setText(account);
                    childViewHolder.accountText.setTextColor(subTextColor);
                }
                count = contactNetItem.count;
            } else {
                icon = getResources().getDrawable(child.getIconRes());
                childViewHolder.accountText.setVisibility(View.GONE);
                labelText = child.title;
                count = child.count;
            }
            if (icon != null) {
                childViewHolder.icon.setImageDrawable(icon);
            }
            childViewHolder.nameText.setText(labelText);
            setTextColorByState(childViewHolder.nameText, child.getInstallState());
            // A negative count hides the size text. An installed child (state 1) shows the raw
            // count; any other state shows not_installed in the dimmed color.
            if (count < 0) {
                childViewHolder.sizeText.setVisibility(8);
            } else {
                childViewHolder.sizeText.setVisibility(0);
                if (1 == child.getInstallState()) {
                    childViewHolder.sizeText.setText("" + count);
                    childViewHolder.sizeText.setTextColor(subTextColor);
                } else {
                    childViewHolder.sizeText.setText(resources.getString(R2.StringIds.not_installed));
                    childViewHolder.sizeText.setTextColor(subTextDisabledColor);
                }
            }
            if (child.matched) {
            	childViewHolder.mismatchText.setVisibility(View.GONE);
            } else {
            	childViewHolder.mismatchText.setVisibility(View.VISIBLE);
            }
            // The checkbox reflects the parent group's record for this position, not a flag stored
            // on the child.
            childViewHolder.checkBox.setChecked(parent.isChildChecked(childPos));
            setItemEnabled(childViewHolder.checkBox, relativeLayout, child.getInstallState());
        } else if (childType == BackupItem.TYPE_APK) {
            ApkViewHolder apkViewHolder = new ApkViewHolder();
            ApkItem apkItem = (ApkItem) child;
            relativeLayout = layoutInflater.inflate(R2.layout.restore_apk_item, null);
            apkViewHolder.subtitleText = (TextView) relativeLayout.findViewById(R2.id.subtitle_tx);
            apkViewHolder.labelText = (TextView) relativeLayout.findViewById(R2.id.apk_label);
            apkViewHolder.versionText = (TextView) relativeLayout.findViewById(R2.id.apk_version);
            apkViewHolder.sizeText = (TextView) relativeLayout.findViewById(R2.id.apk_size);
            apkViewHolder.riskText = (TextView) relativeLayout.findViewById(R2.id.apk_risk);
            apkViewHolder.icon = (ImageView) relativeLayout.findViewById(R2.id.apk_icon);
            apkViewHolder.checkBox = (CheckBox) relativeLayout.findViewById(R2.id.apk_item_cb);
            relativeLayout.setTag(childType, apkViewHolder);
            apkViewHolder.icon.setImageDrawable(((ApkItem) child).getIcon());
            
            apkViewHolder.labelText.setText(apkItem.getLabel());
            // A sizeText of the string "-1" marks an APK without size information: size, version
            // and risk are hidden, and the checkbox stays enabled.
            if (apkItem.sizeText.equals("-1")) {
            	apkViewHolder.checkBox.setEnabled(true);
                apkViewHolder.sizeText.setVisibility(View.GONE);
                apkViewHolder.versionText.setVisibility(View.GONE);
                apkViewHolder.riskText.setVisibility(View.GONE);
            } else {
                // A locked APK has its size and risk hidden, its label and version dimmed, and its
                // checkbox disabled; isChildSelectable also refuses it.
                if (apkItem.locked) {
                	apkViewHolder.sizeText.setVisibility(View.GONE);
                	apkViewHolder.riskText.setVisibility(View.GONE);
                	apkViewHolder.labelText.setTextColor(firstTextDisabledColor);
                	apkViewHolder.versionText.setTextColor(firstTextDisabledColor);
                	apkViewHolder.checkBox.setEnabled(false);
               } else {
            	   apkViewHolder.checkBox.setEnabled(true);
            	   apkViewHolder.labelText.setTextColor(firstTextColor);
            	   apkViewHolder.versionText.setTextColor(firstTextColor);
            	   apkViewHolder.sizeText.setText(apkItem.sizeText);
            	   apkViewHolder.sizeText.setVisibility(View.VISIBLE);
            	   // The risk line reads "incompatible" only when compatState is 1; otherwise it
            	   // is hidden.
            	   if (1 == apkItem.compatState) {
            		   apkViewHolder.riskText.setText(R2.StringIds.app_incompatible_with_system);
            	   } else {
            		   apkViewHolder.riskText.setVisibility(View.GONE);
            	   }
               }
                setVersionText(apkViewHolder.versionText, apkItem);
            }
            // The subtitle is shown only when the item carries an install status; install state 0
            // gives the not-installed text and any other state the installed text.
            if (apkItem.hasInstallStatus()) {
            	apkViewHolder.subtitleText.setVisibility(View.VISIBLE);
                if (apkItem.getInstallState() == 0)
                {
                	apkViewHolder.subtitleText.setText(R2.StringIds.app_not_installed_tx);
                } else {
                	apkViewHolder.subtitleText.setText(R2.StringIds.app_installed_tx);
                }
            }  else {
            	apkViewHolder.subtitleText.setVisibility(View.GONE);
            }
            apkViewHolder.checkBox.setChecked(parent.isChildChecked(childPos));
        } else if (childType == BackupItem.TYPE_APP) {
            ChildViewHolder childViewHolder = new ChildViewHolder();
            relativeLayout = layoutInflater.inflate(R2.layout.module_menu_child_item, null);
            childViewHolder.checkBox = (CheckBox) relativeLayout.findViewById(R2.id.expend_cb);
            childViewHolder.nameText = (TextView) relativeLayout.findViewById(R2.id.expend_child_text);
            childViewHolder.mismatchText = (TextView) relativeLayout.findViewById(R2.id.mismatching_data);
            childViewHolder.sizeText = (TextView) relativeLayout.findViewById(R2.id.module_size_tx);
            childViewHolder.icon = (ImageView) relativeLayout.findViewById(R2.id.sys_app_icon);
            relativeLayout.setTag(childType, childViewHolder);
            setIconDrawable(child.getIconRes(), childViewHolder.icon, child.getInstallState());
            childViewHolder.nameText.setText(child.title);
            setTextColorByState(childViewHolder.nameText, child.getInstallState());
            // The size is hidden when count is -1 or when the child's key is missing from
            // getModuleNames(). Otherwise an installed child shows app_size formatted with its
            // count, so a count of 4 becomes app_size filled with 4, and any other state shows
            // not_installed dimmed.
            if (child.count == -1 || !getModuleNames().contains(child.key)) {
                childViewHolder.sizeText.setVisibility(8);
            } else {
                childViewHolder.sizeText.setVisibility(0);
                if (1 == child.getInstallState()) {
                    childViewHolder.sizeText.setText(String.format(getStringRes(R2.StringIds.app_size), new Object[]{Integer.valueOf(child.count)}));
                    childViewHolder.sizeText.setTextColor(subTextColor);
                } else {
                    childViewHolder.sizeText.setText(resources.getString(R2.StringIds.not_installed));
                    childViewHolder.sizeText.setTextColor(subTextDisabledColor);
                }
            }
            if (child.matched) {
            	childViewHolder.mismatchText.setVisibility(View.GONE);
            } else {
            	childViewHolder.mismatchText.setVisibility(View.VISIBLE);
            }
            childViewHolder.checkBox.setChecked(parent.isChildChecked(childPos));
            setItemEnabled(childViewHolder.checkBox, relativeLayout, child.getInstallState());
        } else if (childType == BackupItem.TYPE_MEDIA) {
            ChildViewHolder childViewHolder = new ChildViewHolder();
            relativeLayout = layoutInflater.inflate(R2.layout.module_menu_child_item, null);
            childViewHolder.checkBox = (CheckBox) relativeLayout.findViewById(R2.id.expend_cb);
            childViewHolder.nameText = (TextView) relativeLayout.findViewById(R2.id.expend_child_text);
            childViewHolder.sizeText = (TextView) relativeLayout.findViewById(R2.id.module_size_tx);
            childViewHolder.icon = (ImageView) relativeLayout.findViewById(R2.id.sys_app_icon);
            relativeLayout.setTag(childType, childViewHolder);
            // The media icon is set only for a positive resource id.
            int iconRes = child.getIconRes();
            if (iconRes > 0) {
                childViewHolder.icon.setImageDrawable(resources.getDrawable(iconRes));
            }
            childViewHolder.nameText.setText(child.title);
            // A count of -1 hides the size; any other count is shown through formatSizeText.
            if (child.count == -1) {
                childViewHolder.sizeText.setVisibility(View.GONE);
            } else {
                childViewHolder.sizeText.setVisibility(View.VISIBLE);
                childViewHolder.sizeText.setText(formatSizeText(child));
            }
            childViewHolder.checkBox.setChecked(parent.isChildChecked(childPos));
        } else {
            // Unknown types get an empty TextView with no holder, so getChildView's tag lookup
            // returns null and the row is rebuilt every time it is reused.
            relativeLayout = new TextView(this);
        }
        return relativeLayout;
    }

    /**
     * Without a convertView a new row is built. Otherwise the holder is looked up under the
     * current child type. A row built for a different type returns null and is replaced by a fresh
     * createChildView row. A matching holder is rebound in place with the same visibility, text,
     * color and check rules that createChildView applies.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean z, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createChildView(groupPosition, childPosition);
        } else {
            BackupItem child = (BackupItem) getChild(groupPosition, childPosition);
            BackupItem parentItem = (BackupItem) getGroup(groupPosition);
            int childType = getChildType(groupPosition, childPosition);
            Object tag = convertView.getTag(childType);
            ChildViewHolder childViewHolder;
            if (tag != null) {
                if (childType != BackupItem.TYPE_APK) {
                    int iconRes;
                    if (childType == BackupItem.TYPE_APP) {
                        childViewHolder = (ChildViewHolder) tag;
                        iconRes = child.getIconRes();
                        if (iconRes > 0) {
                            childViewHolder.icon.setImageDrawable(resources.getDrawable(iconRes));
                        }
                        childViewHolder.nameText.setText(child.title);
                        setTextColorByState(childViewHolder.nameText, child.getInstallState());
                        if (child.count == -1 || !getModuleNames().contains(child.key)) {
                            childViewHolder.sizeText.setVisibility(8);
                        } else if (child.getInstallState() == 1) {
                            childViewHolder.sizeText.setVisibility(0);
                            childViewHolder.sizeText.setText(String.format(resources.getString(R2.StringIds.app_size), new Object[]{Integer.valueOf(child.count)}));
                            childViewHolder.sizeText.setTextColor(subTextColor);
                        } else {
                            childViewHolder.sizeText.setVisibility(0);
                            childViewHolder.sizeText.setText(resources.getString(R2.StringIds.not_installed));
                            childViewHolder.sizeText.setTextColor(subTextDisabledColor);
                        }
                        if (child.matched) {
                        	childViewHolder.mismatchText.setVisibility(View.GONE);
                        } else {
                        	childViewHolder.mismatchText.setVisibility(View.VISIBLE);
                        }
                        childViewHolder.checkBox.setChecked(parentItem.isChildChecked(childPosition));
                        setItemEnabled(childViewHolder.checkBox, convertView, child.getInstallState());
                    } else if (childType == BackupItem.TYPE_CONTACT) {
                        ContactNetItem contactNetItem;
                        String account;
                        Drawable dicon = null;
                        String cname = null;
                        int childSize;
                        childViewHolder = (ChildViewHolder) tag;
                        if (child.key.startsWith("contact_net")) {
                            contactNetItem = (ContactNetItem) child;
                            dicon = contactNetItem.getIcon();
                            cname = contactNetItem.getDisplayName();
                            account = contactNetItem.getAccount();
                            childViewHolder.accountText.setVisibility(0);
                            if (!contactNetItem.isLoggedIn()) {
                                childViewHolder.accountText.setText(account + " " + getString(R2.StringIds.unlogin_msg));
                                childViewHolder.accountText.setTextColor(-65536);
                            } else {
                                childViewHolder.accountText.setText(account);
                                childViewHolder.accountText.setTextColor(subTextColor);
                            }
                            childSize = contactNetItem.count;
                        } else {
                            dicon = getResources().getDrawable(child.getIconRes());
                            childViewHolder.accountText.setVisibility(8);
                            cname = child.title;
                            childSize = child.count;
                        }
                        if (dicon != null) {
                            childViewHolder.icon.setImageDrawable(dicon);
                        }
                        childViewHolder.nameText.setText(cname);
                        setTextColorByState(childViewHolder.nameText, child.getInstallState());
                        if (childSize < 0) {
                            childViewHolder.sizeText.setVisibility(8);
                        } else if (child.getInstallState() == 1) {
                            childViewHolder.sizeText.setVisibility(0);
                            childViewHolder.sizeText.setText("" + childSize);
                            childViewHolder.sizeText.setTextColor(subTextColor);
                        } else {
                            childViewHolder.sizeText.setVisibility(0);
                            childViewHolder.sizeText.setText(resources.getString(R2.StringIds.not_installed));
                            childViewHolder.sizeText.setTextColor(subTextDisabledColor);
                        }
                        if (child.matched) {
                        	childViewHolder.mismatchText.setVisibility(View.GONE);
                        } else {
                        	childViewHolder.mismatchText.setVisibility(View.VISIBLE);
                        }
                        childViewHolder.checkBox.setChecked(parentItem.isChildChecked(childPosition));
                        setItemEnabled(childViewHolder.checkBox, convertView, child.getInstallState());
                    } else if (childType == BackupItem.TYPE_MEDIA) {
                        childViewHolder = (ChildViewHolder) tag;
                        iconRes = child.getIconRes();
                        if (iconRes > 0) {
                            childViewHolder.icon.setImageDrawable(resources.getDrawable(iconRes));
                        }
                        childViewHolder.nameText.setText(child.title);
                        if (child.count == -1) {
                            childViewHolder.sizeText.setVisibility(View.GONE);
                        } else {
                            childViewHolder.sizeText.setVisibility(View.VISIBLE);
                            childViewHolder.sizeText.setText(formatSizeText(child));
                        }
                        childViewHolder.checkBox.setChecked(parentItem.isChildChecked(childPosition));
                    } else {
                        // A holder was found under a type that no branch handles, so the row is
                        // rebuilt from scratch.
                        convertView = createChildView(groupPosition, childPosition);
                    }
                } else {
                	ApkItem apkItem = (ApkItem) child;
                	ApkViewHolder apkViewHolder = (ApkViewHolder) tag;
                	apkViewHolder.labelText.setText(apkItem.getLabel());
                    apkViewHolder.icon.setImageDrawable(apkItem.getIcon());
                    
                    if (apkItem.sizeText.equals("-1")) {
                    	apkViewHolder.checkBox.setEnabled(true);
                        apkViewHolder.versionText.setVisibility(View.GONE);
                        apkViewHolder.sizeText.setVisibility(View.GONE);
                        apkViewHolder.riskText.setVisibility(View.GONE);
                    } else {
                    	// A recycled APK row may still have version and risk set to GONE from an
                    	// earlier "-1" item, so both are made visible first; the locked and
                    	// compatState checks below then hide them again where needed.
                    	apkViewHolder.versionText.setVisibility(0);
                    	apkViewHolder.riskText.setVisibility(0);
                        if (apkItem.locked) {
                        	apkViewHolder.sizeText.setVisibility(View.GONE);
                        	apkViewHolder.riskText.setVisibility(View.GONE);
                        	apkViewHolder.labelText.setTextColor(firstTextDisabledColor);
                        	apkViewHolder.versionText.setTextColor(firstTextDisabledColor);
                        	apkViewHolder.checkBox.setEnabled(false);
                        } else {
                        	apkViewHolder.checkBox.setEnabled(true);
                            apkViewHolder.labelText.setTextColor(firstTextColor);
                            apkViewHolder.versionText.setTextColor(firstTextColor);
                            apkViewHolder.sizeText.setVisibility(View.VISIBLE);
                            apkViewHolder.sizeText.setText(apkItem.sizeText);
                            if (1 == apkItem.compatState) {
                            	apkViewHolder.riskText.setText(R2.StringIds.app_incompatible_with_system);
                            } else {
                            	apkViewHolder.riskText.setVisibility(View.GONE);
                            }
                        }
                        setVersionText(apkViewHolder.versionText, apkItem);
                    }
                    if (apkItem.hasInstallStatus()) {
                        apkViewHolder.subtitleText.setVisibility(View.VISIBLE);
                        if (apkItem.getInstallState() == 0) {
                        	apkViewHolder.subtitleText.setText(R2.StringIds.app_not_installed_tx);
                        } else {
                        	apkViewHolder.subtitleText.setText(R2.StringIds.app_installed_tx);
                        }
                    } else {
                    	apkViewHolder.subtitleText.setVisibility(View.GONE);
                    }
                    apkViewHolder.checkBox.setChecked(parentItem.isChildChecked(childPosition));
                }
            } else {
                convertView = createChildView(groupPosition, childPosition);
            }
        }
        return convertView;
    }
    
    /**
     * A count of 0 yields "0". Any other count is followed by sizeText in parentheses, so 12 and
     * "3 MB" give "12 ( 3 MB )", and -1 would give "-1 ( ... )" if a caller passed it.
     */
    private String formatSizeText(BackupItem parent) {
        StringBuilder stringBuilder = new StringBuilder();
        return parent.count == 0 ? parent.count + "" : stringBuilder.append(parent.count).append(" ( ").append(parent.sizeText).append(" )").toString();
    }

    /**
     * App children are not selectable when their install state is 0, and locked APKs are not
     * selectable. Every other child is selectable, including app children whose install state is
     * neither 0 nor 1.
     */
    @Override
    public boolean isChildSelectable(int i, int j)
    {
        boolean flag = true;
        BackupItem backupItem = (BackupItem)getChild(i, j);
        int k = getChildType(i, j);
        if (k == BackupItem.TYPE_APP)
        {
            if (backupItem.getInstallState() == 0)
            {
                flag = false;
            } else
            if (backupItem.getInstallState() == 1)
            {
                flag = true;
            }
        } else
        if (k == BackupItem.TYPE_APK && ((ApkItem)backupItem).locked)
        {
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        // Always reports false, even before the module list has arrived.
        return false;
    }

    @Override
    public void onGroupExpanded(int i)
    {
        // UsageTracker receives false when a group expands and true when it collapses, together
        // with this class.
        UsageTracker.recordGroupState(false, getClass());
    }

    @Override
    public void onGroupCollapsed(int i)
    {
        UsageTracker.recordGroupState(true, getClass());
    }

    /**
     * Only button id -1 closes the screen, after first setting result 33 when returnResult is
     * true; any other id leaves the screen open.
     */
    private void finishIfCancelled(int i)
    {
        if (-1 == i)
        {
            if (returnResult)
            {
                setResult(33);
            }
            finish();
        }
    }

    /**
     * Dialogs 3 (empty or bad data), 8 (read error) and 1058 (storage change) finish the screen on
     * button -1. Dialog 305 offers the media restore options: choices 0 and 1 only record
     * restoreMode, and button -1 starts the restore with the last recorded mode, which defaults to
     * 0.
     */
    @Override
    public void onDialogClick(int dialogId, View view, int buttonId) {
    	switch (dialogId) {
    	case 3:
    		finishIfCancelled(buttonId);
    		break;
    	case 8:
    		finishIfCancelled(buttonId);
    		break;
    	case 305:
    		switch (buttonId) {
        	case 0:
                restoreMode = 0;
                return;
        	case 1:
                restoreMode = 1;
                return;
        	case -1:
                // Same start as the direct path in cacheMediaModules, but using the mode chosen in
                // this dialog.
                restoreHelper.startRestore(systemSelections, appSelections, mediaSelections, selectType, restoreMode);
                startRestoreTask();
                return;
        	default:
        		return;
    		}
    	case 1058:
    		finishIfCancelled(buttonId);
    	}
    }

    @Override
    public void onDialogCancel(int dialogId) {
    }

    /**
     * Calls restoreHelper.getSelections with the three selection lists. The result is used only
     * when it holds exactly two lists: the first becomes selectedModules and the second
     * logicNames. Any other result keeps the previous lists, which start out empty.
     */
    private void loadSelection()
    {
        ArrayList selections = restoreHelper.getSelections(systemSelections, appSelections, mediaSelections);
        if (selections != null && selections.size() == 2)
        {
            selectedModules = (ArrayList)selections.get(0);
            logicNames = (ArrayList)selections.get(1);
        }
    }

    /**
     * Returns false only when no logic names were selected. When media is among the logic names
     * and an SD card is present, only the options dialog is shown and true is returned; the
     * restore then starts from onDialogClick. Otherwise the restore starts at once with the
     * current restoreMode.
     */
    protected boolean cacheMediaModules()
    {
        boolean isStarted = true;
        loadSelection();
        if (logicNames.size() == 0) {
        	isStarted = false;
        } else if (logicNames.contains("media") && SettingsManager.getInstance().isSdCardPresent()) {
        	showMediaRestoreOptions();
        } else {
        	restoreHelper.startRestore(systemSelections, appSelections, mediaSelections, selectType, restoreMode);
        	startRestoreTask();
        }
        return isStarted;
    }

    private void showMediaRestoreOptions()
    {
        // Shows the media_restore_location choices as dialog 305; onDialogClick handles the
        // answer.
        DialogHelper.showDialog(this, getString(R2.StringIds.media_restore_options), getResources().getStringArray(R2.array.media_restore_location), 0, 305, this, 2, false, false);
    }

    /**
     * The start icon (android.R.id.icon1 or left_icon) finishes the screen, setting result 33
     * first when returnResult is true. The restore button runs cacheMediaModules.
     */
    public void onClick(View view) {
    	int rid = view.getId();
    	if (rid == android.R.id.icon1 || rid == R2.id.left_icon) {
    		if (returnResult) {
    			setResult(33);
    		}
    		finish();
    	} else if (rid == R2.id.restore_menu) {
    		cacheMediaModules();
    	}
    }

    /**
     * Toggles the child, then recomputes the group's three-state selection, saves the helper,
     * redraws the list and refreshes the count. Checking a not-logged-in contact_net child in the
     * address_book group shows the unlogin warning, but only while hasUnloggedContact is still
     * true. Always returns true, so the click counts as handled.
     */
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        BackupItem parent = (BackupItem) getGroup(groupPosition);
        parent.toggleChild(childPosition);
        if (parent.isAllChecked()) {
            selectedHelper.setState(groupPosition, true);
        } else if (parent.isNoneChecked()) {
            selectedHelper.setState(groupPosition, false);
        } else {
            selectedHelper.setState(groupPosition, 2);
        }
        selectedHelper.save();
        adapter.notifyDataSetChanged();
        ResourceUtil.getGroupSummary(this, parent);
        cacheMessageModules();
        // Records the child's state after the toggle, not before it.
        UsageTracker.recordChildState(parent.isChildChecked(childPosition), getClass());
        if (parent.isChildChecked(childPosition) && parent.key.equals("address_book")) {
            BackupItem child = (BackupItem) parent.getChildren().get(childPosition);
            if (child.key.startsWith("contact_net")) {
                ContactNetItem contact = (ContactNetItem) child;
                if (!contact.isLoggedIn() && this.hasUnloggedContact) {
                    DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), getString(R2.StringIds.net_contact_unlogin_detail, new Object[]{contact.getDisplayName(), getString(R2.StringIds.contact), getString(R2.StringIds.backup_setting), getString(R2.StringIds.merge_contacts)}), this, -1, 1, false, false);
                    hasUnloggedContact = false;
                }
            }
        }
        return true;
    }

    /**
     * Dismisses progressDialog and drops the reference unless the activity is finishing; with no
     * dialog it does nothing. Each failure callback calls this before showing its error dialog.
     */
    public void initModuleNames()
    {
        if (progressDialog != null && !isFinishing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows read_storage_error as dialog 8, which closes the screen on button -1.
     */
    public void decrementRef()
    {
        String readError = getStringRes(R2.StringIds.read_storage_error);
        DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), readError, this, 8, 1, false, false);
    }

    /**
     * Shows data_is_empty as dialog 3, which closes the screen on button -1.
     */
    public void incrementRef()
    {
        DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), getStringRes(R2.StringIds.data_is_empty), this, 3, 1, false, false);
    }

    /**
     * Acts only after the user aborted loading while the progress area is still visible.
     * ProgressHideTask then runs 500 ms later on the thread of a new Timer.
     */
    public void scheduleProgressHide()
    {
        if (isAborted && progressLayout.getVisibility() == 0)
        {
            (new Timer()).schedule(new ProgressHideTask(this), 500L);
        }
    }

    /**
     * Forwards only MsgData payloads whose obj string is non-null; all other payloads are ignored.
     * A new Message with what 302 carries that string as obj along with the original bundle and
     * goes to worker. The message is dropped when worker is null.
     */
    public void forwardTaskMessage(Message message)
    {
        if (message.obj instanceof com.huawei.KoBackup.service.utils.BackupConstant.MsgData)
        {
            String s = null;
            BackupConstant.MsgData msgdata = (BackupConstant.MsgData)message.obj;
            if (msgdata != null)
            {
                s = msgdata.obj;
            }
            if (s != null && message.getData() != null)
            {
                Message message1 = new Message();
                message1.what = 302;
                message1.obj = s;
                message1.setData(message.getData());
                if (worker != null)
                {
                    worker.sendMessage(message1);
                }
            }
        }
    }

    /**
     * Returns true as soon as any group's check-state list contains true. For example, groups
     * [false, false] and [false, true] give true, and all-false lists give false.
     */
    @Override
    public boolean hasAnySelected()
    {
        for (Iterator iterator = moduleList.iterator(); iterator.hasNext();)
        {
            BackupItem backupItem = (BackupItem)iterator.next();
            if (backupItem.getCheckStates().contains(Boolean.valueOf(true)))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Key code 4 is KeyEvent.KEYCODE_BACK; handleBack consumes it.
    	if (4 == event.getKeyCode()) {
    		return handleBack();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * While the progress area is visible, back aborts the loading and sets isAborted. Without
     * remoteService the screen finishes. With it, the service is asked to abort and the message
     * switches to "aborting" while the screen stays open, and a RemoteException finishes it.
     * Outside loading, back finishes, setting result 33 first when returnResult is true. Always
     * returns true.
     */
    private boolean handleBack() {
        if (progressLayout.getVisibility() == 0) {
            isAborted = true;
            if (remoteService == null) {
                if (returnResult) {
                    setResult(33);
                }
                finish();
            } else {
                try {
                    remoteService.abortDoing();
                    dialogMessage.setText(getString(R2.StringIds.dialog_aborting));
                } catch (RemoteException e) {
                    finish();
                }
            }
        } else {
            if (returnResult) {
                setResult(33);
            }
            finish();
        }
        return true;
    }
}
