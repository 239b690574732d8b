/*
 * Serves as the common base for the backup app's activities. It picks a theme, runs subclass setup
 * hooks in a fixed order, starts and binds the backup logic service, and turns service-supplied
 * module names into cached label and icon tables. A static count shared by every instance tracks
 * how many activities hold the service: the first binder starts it and the last one to shut down
 * stops it, while a per-instance flag keeps each decrement paired with its increment. While
 * resumed, the activity registers its remote callback with the service and marks its listener as
 * foreground, and onHide reverses both. initUiCache should run only once remoteService is set,
 * because the cache loaders call it without a null check.
 */
package com.huawei.KoBackup.base.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.KoBackup.base.KoBackupBaseApplication;
import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.R2.DrawableIds;
import com.huawei.KoBackup.base.R2.StringIds;
import com.huawei.KoBackup.base.model.BackupModel;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.util.StoragePathHelper;
import com.huawei.KoBackup.base.util.prefs.PrefsStore;
import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.backupRemoteService.IRemoteService;
import com.huawei.backupRemoteService.IRemoteServiceCallback;
import com.huawei.common.DeviceUtil;
import com.huawei.common.Logger;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.dialog.alert.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses must supply initViews, initData and onTitleChanged; every other hook defaults to
 * doing nothing or to a fixed value.
 */
public abstract class BaseActivity extends Activity
{
    
    /**
     * Captured once when the class loads, so every activity in the process reads the same value.
     */
    protected static final int myPid = android.os.Process.myPid();
    
    /**
     * Static, so the agreement state set through setAgreed is visible to every activity in the
     * process, not just the one that set it.
     */
    private static boolean agreed = false;
    
    // number of activities that started and bound the backup service
    private static int serviceRefCount = 0;
    
    // whether this instance holds one of the references counted in serviceRefCount
    private boolean refHeld = false;
    
    /**
     * Holds the result of bindService; shutdownBackupService unbinds only while this is true and
     * clears it first, so a second shutdown call does not unbind twice.
     */
    public volatile boolean serviceBound;
    
    /**
     * Filled lazily by initModuleNames; a null or empty list makes getModuleNames rebuild it.
     */
    private List moduleNames;
    
    /**
     * Set to true when shutdownBackupService calls unbindService; nothing in this class sets it
     * back to false.
     */
    public volatile boolean serviceUnbinding = false;
    
    protected ActionBar actionBar;
    
    protected boolean isEmuiTheme;

    protected boolean isPrimaryTheme;
    
    /**
     * Guards against running shutdownBackupService twice: finish sets it, and onDestroy then skips
     * its own shutdown.
     */
    public volatile boolean destroyed = false;
    
    protected volatile boolean resumed = false;
    
    protected BroadcastReceiver mediaReceiver = null;
    
    /**
     * Told whether the activity is in the foreground by onResume and onHide, and receives event
     * 1055 when initUiCache fails; each use checks it for null first.
     */
    public BackupModel listener;
    
    public Callback callback;
    
    /**
     * Used by the callback registration in onResume and onHide, by shutdownBackupService, and by
     * the cache loaders; only the loaders use it without a null check.
     */
    public IRemoteService remoteService = null;
    
    /**
     * Unregistered and set to null by shutdownBackupService when that unregistration succeeds.
     */
    protected IRemoteServiceCallback remoteCallback = new BaseServiceCallback(this);
    
    protected IRemoteServiceCallback getRemoteCallback()
    {
        return remoteCallback;
    }
    
    protected BackupModel getListener()
    {
        return listener;
    }
    
    protected abstract void initViews();
    
    protected abstract void initData();
    
    /**
     * Runs between initViews and initData in onCreate.
     */
    protected void onInit()
    {
        
    }
    
    /**
     * Runs in bindBackupService after the reference is counted and before callback is cleared and
     * bindService is called.
     */
    protected void onBindReady()
    {
        
    }
    
    protected abstract void onTitleChanged(String title);
    
    protected String getTitleText()
    {
        return null;
    }
    
    /**
     * Runs in onCreate after the view, data and action-bar setup and before the service binding
     * decision.
     */
    protected void onSetupComplete()
    {
        
    }

    /**
     * Called at the end of onCreate; an override that does not call super skips the media
     * receiver.
     */
    protected void initReceivers()
    {
        registerMediaReceiver();
    }

    /**
     * Called from onDestroy; it should undo whatever initReceivers registered.
     */
    protected void releaseReceivers()
    {
        unregisterMediaReceiver();
    }

    protected void onConfigChange(Configuration newConfig)
    {
    }

    public static boolean getAgreed()
    {
        return agreed;
    }
    
    public static void setAgreed(boolean Agreed)
    {
        agreed = Agreed;
    }
    
    protected void clearCallback()
    {
        callback = null;
    }
    
    public String getStringRes(final int id)
    {
        Resources res = getResources();
        String str = res.getString(id);
        return str;
    }
    
    public String getSaveType()
    {
        // Uses the intent's saveType extra when it is present and non-empty; otherwise it asks
        // SettingsManager to convert the current storage into a save type.
        String saveType = "";
        Intent intent = getIntent();
        if (intent.hasExtra("saveType") && !"".equals(intent.getStringExtra("saveType"))) {
            saveType = intent.getStringExtra("saveType");
        } else {
            saveType =
                    SettingsManager.getInstance()
                            .toSaveType(SettingsManager.getInstance().getCurrentStorage());
        }
        return saveType;
    }
    
    protected void showServiceTimeoutDialog()
    {
        
        AlertDialogBuilder timeoutDlg = WidgetBuilder.createDialogBuilder(this);
        timeoutDlg.title(getResources().getString(StringIds.dialog_title)).message(
                getResources().getString(StringIds.sc_request_timeout));
        timeoutDlg.positiveButton(getResources().getString(StringIds.btn_ok),
                new ServiceTimeoutOkListener(this));
        // An exception from show, such as the window token no longer being valid, is logged rather
        // than allowed to crash the activity; the same pattern is used by every dialog below.
        try
        {
            timeoutDlg.show();
        }
        catch (Exception e)
        {
            if (Logger.isLoggable())
            {
                Logger.e("BaseActivity", " showServiceTimeOutDlg BadTokenException: Unable to add window");
            }
        }
    }
    
    protected void showInitialFailDialog()
    {
        // The dialog is built only when the application reports this activity as the top one, so
        // background activities show nothing.
        if(KoBackupBaseApplication.getInstance().isTopActivity(this)){
            AlertDialogBuilder initFailDlg = WidgetBuilder.createDialogBuilder(this);
            initFailDlg.title(getResources().getString(StringIds.dialog_title))
                    .message(getResources().getString(StringIds.service_state_error));
            initFailDlg.positiveButton(
                    getResources().getString(StringIds.btn_ok),
                    new InitialFailOkListener(this));
            try
            {
                initFailDlg.show();
            }
            catch (Exception e)
            {
                if (Logger.isLoggable())
                {
                    Logger.e("BaseActivity", " showInitalFailDlg BadTokenException: Unable to add window");
                }
            }
        }
    }
    
    protected void showServiceErrorDialog()
    {
        AlertDialogBuilder initFailDlg = WidgetBuilder.createDialogBuilder(this);
        initFailDlg.title(getResources().getString(StringIds.dialog_title))
                .message(getResources().getString(StringIds.error_reboot_alert));
        initFailDlg.positiveButton(getResources().getString(StringIds.btn_ok),
                new ServiceErrorOkListener(this));
        // Not cancelable, so the user can leave this dialog only through the OK button.
        initFailDlg.setCancelable(false);
        try
        {
            initFailDlg.show();
        }
        catch (Exception e)
        {
            if (Logger.isLoggable())
            {
                Logger.e("BaseActivity", " showServiceErrorDlg BadTokenException: Unable to add window");
            }
        }
    }
    
    protected void showNetErrorDialog()
    {
        AlertDialogBuilder netConnectErrorDlg = WidgetBuilder.createDialogBuilder(this);
        netConnectErrorDlg.title(getResources().getString(StringIds.dialog_title))
                .message(getResources().getString(StringIds.alert_net_disconnect));
        netConnectErrorDlg.positiveButton(
                getResources().getString(StringIds.check_net_setting),
                new NetErrorSettingsListener(this));
        netConnectErrorDlg.negativeButton(
                getResources().getString(StringIds.cancel),
                new NetErrorCancelListener(this));
        // Not cancelable, so the user must choose between opening settings and cancelling; the
        // retry variant below omits this and can be dismissed with back.
        netConnectErrorDlg.setCancelable(false);
        try
        {
           netConnectErrorDlg.show();
        }
        catch (Exception e)
        {
            if (Logger.isLoggable())
            {
                Logger.e("BaseActivity", " showNetConnectErrorDlg BadTokenException: Unable to add window");
            }
        }
    }
    
    protected void showNetErrorRetryDialog()
    {
        AlertDialogBuilder netConnectErrorDlg = WidgetBuilder.createDialogBuilder(this);
        netConnectErrorDlg.title(getResources().getString(StringIds.dialog_title))
                .message(getResources().getString(StringIds.alert_net_disconnect));
        netConnectErrorDlg.positiveButton(
                getResources().getString(StringIds.check_net_setting),
                new NetErrorRetrySettingsListener(this));
        netConnectErrorDlg.negativeButton(
                getResources().getString(StringIds.cancel),
                new NetErrorRetryCancelListener(this));
        try
        {
            netConnectErrorDlg.show();
        }
        catch (Exception e)
        {
            if (Logger.isLoggable())
            {
                Logger.e("BaseActivity", " showNetConnectErrorDlg BadTokenException: Unable to add window");
            }
        }
    }

    protected void openSettings()
    {
        Intent intent = new Intent("android.settings.SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Stays an empty string if the package lookup fails; if the package declares no shared
        // user id, PackageInfo.sharedUserId is null and that value is sent.
        String shareUserId = "";
        try
        {
            PackageInfo packinfo =
                    this.getPackageManager().getPackageInfo(this.getPackageName(),
                            PackageManager.GET_ACTIVITIES);
            shareUserId = packinfo.sharedUserId;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            if (Logger.isLoggable())
            {
                Logger.e("BaseActivity", "getPackageInfo NameNotFoundException");
            }
        }
        // The shared user id travels as the "uid" extra of the system settings intent.
        intent.putExtra("uid", shareUserId);
        startActivity(intent);
    }

    protected boolean shouldUsePrimaryTheme()
    {
        // Subclasses return false to keep their own theme and action bar on devices where the
        // primary-colour theme is active.
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isEmuiTheme = WidgetBuilder.isEmuiTheme();
        isPrimaryTheme = WidgetBuilder.isPrimaryColorTheme();
        // The theme is set before initViews inflates any view. With neither theme flag set, the
        // EMUI style is forced; with the primary flag set and the subclass allowing it, the
        // primary-colour style is used; otherwise the manifest theme stays.
        if (!isEmuiTheme && !isPrimaryTheme) {
            setTheme(R2.StyleIds.cp3_Theme_Emui);
        } else if (isPrimaryTheme && shouldUsePrimaryTheme()) {
            setTheme(R2.StyleIds.PrimaryColorTheme);
        }
        KoBackupBaseApplication.getInstance().registerActivity(this);
        initViews();
        onInit();
        initData();
        // Checked after initData because actionBar is expected to be assigned by the subclass
        // during setup; a failed split-line removal is only logged.
        if (isPrimaryTheme && shouldUsePrimaryTheme() && null != actionBar
                && !ResourceUtil.removeSplitLine(actionBar)) {
            if (Logger.isLoggable()){
                Logger.e("BaseActivity", "Failed to remove split line");
            }
        }
        onSetupComplete();
        // Binding depends on the concrete class. For InitializeBaseActivity, binding happens only
        // when the stored "show_agreement_dialog" flag is false (it defaults to true).
        // QuickBackupActivity and EmergencyActivity do not bind here. Every other activity binds
        // at once.
        if (this instanceof InitializeBaseActivity)
        { // get agreed status
            boolean miniWindow =
                    new PrefsStore(this).getBoolean("show_agreement_dialog", true);
            if (!miniWindow) {
                bindBackupService();
            }
        }
        else if ((this instanceof QuickBackupActivity)
                || (this instanceof EmergencyActivity))
        {
            Logger.info("BaseActivity", "Call backup activity from external module.");
        }
        else
        {
            bindBackupService();
        }
        // Receivers are registered last, after any service binding has begun.
        initReceivers();
    }

    protected void bindBackupService()
    {
        // The explicit package and component target this app's BackupLogicService directly.
        Intent it = new Intent();
        it.setPackage(this.getPackageName());
        it.setComponent(new ComponentName(this.getPackageName(), BackupLogicService.class
                .getName()));
        // Only the first holder starts the service. Example: with the count at 0 the service is
        // started and the count becomes 1; a second activity sees 1, skips startService and raises
        // the count to 2.
        if (serviceRefCount < 1) {
            startService(it);
        }
        incrementRef();
        // Marks that this instance owns one counted reference, so shutdownBackupService decrements
        // exactly once for it.
        refHeld = true;
        getListener();
        getRemoteCallback();
        onBindReady();
        // Any callback set before binding, for example inside onBindReady, is dropped here before
        // bindService runs.
        clearCallback();
        // BIND_AUTO_CREATE lets the bind create the service if it is not running; the boolean
        // result is kept for shutdownBackupService.
        serviceBound = bindService(it, serviceConnection, BIND_AUTO_CREATE);
    }
    
    /**
     * Handed to both bindService and unbindService, so the same instance must be used for both
     * calls.
     */
    protected ServiceConnection serviceConnection = new BaseServiceConnection(this);
    
    public void shutdownBackupService()
    {
        // Both references are cleared only if unregistration succeeds; on a RemoteException they
        // stay set and the error is only logged.
        if (remoteService != null && remoteCallback != null)
        {
            try
            {
                remoteService.unregisterCallback(remoteCallback);
                remoteService = null;
                remoteCallback = null;
            }
            catch (RemoteException e)
            {
                if (Logger.isLoggable())
                {
                    Logger.e("BaseActivity", "unregisterCallback error.");
                }
            }
        }
        if (serviceConnection != null && serviceBound)
        {
            serviceBound = false;
            serviceUnbinding = true;
            unbindService(serviceConnection);
        }
        // The count drops only when this instance took a reference in bindBackupService, which
        // keeps it paired with that increment.
        if (refHeld)
        {
            refHeld = false;
            decrementRef();
        }
        // The service is stopped once no activity holds a reference, except when the exact class
        // is QuickBackupActivity; subclasses of it still stop the service. Example: two holders,
        // one shuts down, the count goes to 1 and the service keeps running.
        if (serviceRefCount == 0
                && !this.getClass().equals(QuickBackupActivity.class))
        {
            Intent ish = new Intent();
            ish.setPackage(this.getPackageName());
            ish.setComponent(new ComponentName(this.getPackageName(),
                    BackupLogicService.class.getName()));
            stopService(ish);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // The destroyed flag prevents a second shutdown when finish has already run
        // shutdownBackupService.
        super.onDestroy();
        if (!destroyed)
        {
            shutdownBackupService();
            destroyed = true;
        }
        // Unregistering from the application and releasing receivers happen on every destroy,
        // whether or not shutdown ran here.
        KoBackupBaseApplication.getInstance().unregisterActivity(this);
        releaseReceivers();
    }
    
    @Override
    protected void onPause()
    {
        // Only calls super; the callback is removed in onHide, not here.
        super.onPause();
    }

    /**
     * Mirrors onResume: it clears the foreground state and unregisters the remote callback, but
     * only when a listener exists, matching the condition under which onResume registered it.
     */
    protected void onHide() {
        resumed = false;
        if (listener != null) {
            listener.setForeground(false);
            if (remoteService != null) {
                try {
                    remoteService.unregisterCallback(remoteCallback);
                } catch (RemoteException e) {
                    Logger.info("BaseActivity", "", e);
                }
            }
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
        // Callback registration happens only when both a listener and a connected service exist; a
        // RemoteException is logged and the activity still resumes.
        if (null != listener)
        {
            listener.setForeground(true);
            if (remoteService != null)
            {
                try
                {
                    remoteService.registerCallback(remoteCallback);
                }
                catch (RemoteException e)
                {
                    Logger.info("BaseActivity", "", e);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Passes the change to the subclass hook after the framework has handled it.
        onConfigChange(newConfig);
    }
    
    protected void initUiCache()
    {
        // The ready flag lives in SettingsManager, so once any activity has filled the cache the
        // others skip loading.
        if (!SettingsManager.isUiCacheReady())
        {
            SettingsManager.getInstance();
            try
            {
                loadCacheData();
            }
            catch (Exception e)
            {
                if (Logger.isLoggable())
                {
                    Logger.e("BaseActivity", "initUICache error.");
                }
                if (listener != null)
                {
                    listener.onEvent(1055);
                }
                return;
            }
            // The flag is set only after every loader has finished, and the options menu is
            // rebuilt so it can use the cached data.
            SettingsManager.setUiCacheReady(true);
            invalidateOptionsMenu();
        }
    }
    
    /**
     * The order matters: the module tables are filled before the storage locations are read.
     * Storage setup is never reached if a module query throws.
     */
    protected void loadCacheData() throws Exception
    {
        cacheContactModules();
        cacheMessageModules();
        cacheMediaModules();
        initModuleNames();
        String[] fullPath = remoteService.getLocation();
        String path = remoteService.getLocationOnline();
        // A null first location aborts the load with an exception that initUiCache catches, so no
        // path is stored in SettingsManager or StoragePathHelper.
        if (fullPath[0] == null)
        {
            throw new Exception("USB storage mode on!");
        }
        SettingsManager.getInstance().setLocations(fullPath);
        SettingsManager.getInstance().setOnlineLocation(path);
        StoragePathHelper.getInstance().setStoragePaths(fullPath);
    }
    
    /**
     * Maps each contact module name returned by the service to a pair of string and drawable
     * resource ids. The two SIM modules share one label and icon; if the service returns the same
     * name twice, the later entry replaces the earlier one.
     */
    private void cacheContactModules() throws RemoteException
    {
        Integer[] contactPhoneModuleInfo = { StringIds.phone_text,
                DrawableIds.contact_phone };
        Integer[] contactSIM1ModuleInfo = { StringIds.sim_card,
                DrawableIds.contact_sim };
        Integer[] contactSIM2ModuleInfo = { StringIds.sim_card,
                DrawableIds.contact_sim };
        Integer[] contactNetModuleInfo = { StringIds.account,
                DrawableIds.contact_net };
        Map mcontactModuleInfo = new HashMap<String, Integer[]>();
        mcontactModuleInfo.put(remoteService.getContactModule(), contactPhoneModuleInfo);
        mcontactModuleInfo.put(remoteService.getContactSIM1Module(), contactSIM1ModuleInfo);
        mcontactModuleInfo.put(remoteService.getContactSIM2Module(), contactSIM2ModuleInfo);
        mcontactModuleInfo.put(remoteService.getContactNetModule(), contactNetModuleInfo);
        SettingsManager.getInstance().setContactModuleInfo(mcontactModuleInfo);
        // A default display order is written only when none is stored, so an order saved earlier
        // is kept across cache loads.
        if (SettingsManager.getInstance().getContactModuleOrder() == null)
        {
            SettingsManager.getInstance().setContactModuleOrder(
                    new String[] { remoteService.getContactModule(),
                            remoteService.getContactSIM1Module(),
                            remoteService.getContactSIM2Module(),
                            remoteService.getContactNetModule() });
        }
    }
    
    /**
     * Builds the same name-to-resource table for message and system-data modules. Memo and notepad
     * share a label and icon, and so do home and the launcher module.
     */
    private void cacheMessageModules() throws Exception
    {
        Map messageModuleInfos = new HashMap<String, Integer[]>();
        Integer[] smsInfo = { StringIds.sms,
                DrawableIds.message };
        Integer[] callLogInfo = { StringIds.calllog,
                DrawableIds.calllog };
        Integer[] alarmInfo = { StringIds.clock,
                DrawableIds.alarm };
        Integer[] bookmarkInfo = { StringIds.bookmark,
                DrawableIds.bookmark };
        Integer[] emailInfo = { StringIds.email,
                DrawableIds.email };
        Integer[] calendarInfo = { StringIds.calendar,
                DrawableIds.calendar };
        Integer[] memoInfo = { StringIds.notepad,
                DrawableIds.notepad };
        
        Integer[] notepadInfo = { StringIds.notepad,
                DrawableIds.notepad };
        Integer[] homeInfo = { StringIds.home,
                DrawableIds.homesetting };
        Integer[] lanucherInfo = { StringIds.home,
                DrawableIds.homesetting };
        Integer[] wheatherInfo = { StringIds.weather,
                DrawableIds.wheatherclock };
        Integer[] phoneManagerInfo = {StringIds.manager_settings,
                DrawableIds.phone_manager};
        Integer[] smartcarecheckupinfo = {StringIds.smartcare, DrawableIds.smartcare};
        // The WLAN wording is chosen when the device reports a WLAN region or the default language
        // is German; otherwise the Wi-Fi wording is used.
        boolean isTrMode = DeviceUtil.isWlanRegion()
                || Locale.getDefault().getLanguage().equals("de");
        Integer[] wlanModuleInfo = null;
        if (isTrMode)
        {
            wlanModuleInfo = new Integer[] { StringIds.wlan_and_password, DrawableIds.wifi_icon };
        }
        else
        {
            wlanModuleInfo =
                    new Integer[] { StringIds.wifi_and_password,
                            DrawableIds.wifi_icon };
        }
        // The table has fourteen entries, one for each module in the default order below, which
        // lists the same fourteen modules in a different sequence.
        messageModuleInfos.put(remoteService.getSmsModule(), smsInfo);
        messageModuleInfos.put(remoteService.getCallLogsModule(), callLogInfo);
        messageModuleInfos.put(remoteService.getAlarmModule(), alarmInfo);
        messageModuleInfos.put(remoteService.getEmailModule(), emailInfo);
        messageModuleInfos.put(remoteService.getCalendarModule(), calendarInfo);
        messageModuleInfos.put(remoteService.getNotepadModule(), notepadInfo);
        messageModuleInfos.put(remoteService.getMemoModule(), memoInfo);
        messageModuleInfos.put(remoteService.getBookMarkModule(), bookmarkInfo);
        messageModuleInfos.put(remoteService.getWeatherModule(), wheatherInfo);
        messageModuleInfos.put(remoteService.getHomeModule(), homeInfo);
        messageModuleInfos.put(remoteService.getLanucherModule(), lanucherInfo);
        messageModuleInfos.put(remoteService.getPhoneManagerModule(), phoneManagerInfo);
        messageModuleInfos.put(remoteService.getWifiModule(), wlanModuleInfo);
        messageModuleInfos.put(remoteService.getSmartcareModule(), smartcarecheckupinfo);
        
        SettingsManager.getInstance().setMessageModuleInfo(messageModuleInfos);
        if (SettingsManager.getInstance().getMessageModuleOrder() == null)
        {
            SettingsManager.getInstance().setMessageModuleOrder(
                    new String[] { remoteService.getSmsModule(),
                            remoteService.getCallLogsModule(),
                            remoteService.getCalendarModule(),
                            remoteService.getMemoModule(),
                            remoteService.getNotepadModule(),
                            remoteService.getAlarmModule(),
                            remoteService.getEmailModule(),
                            remoteService.getPhoneManagerModule(),
                            remoteService.getWifiModule(),
                            remoteService.getHomeModule(),
                            remoteService.getLanucherModule(),
                            remoteService.getBookMarkModule(),
                            remoteService.getWeatherModule(),
                            remoteService.getSmartcareModule()});
        }
    }
    
    
    /**
     * Builds the photo, video and audio table and, when no order is stored, the default order
     * photo, video, audio.
     */
    private void cacheMediaModules() throws Exception
    {
        Map mediaModuleInfos = new HashMap<String, Integer[]>();
        Integer[] photoInfo = { StringIds.photo,
                DrawableIds.photo };
        Integer[] videoInfo = { StringIds.video,
                DrawableIds.video };
        Integer[] audioInfo = { StringIds.audio,
                DrawableIds.music };
        mediaModuleInfos.put(remoteService.getPhotoModule(), photoInfo);
        mediaModuleInfos.put(remoteService.getVideoModule(), videoInfo);
        mediaModuleInfos.put(remoteService.getAudioModule(), audioInfo);
        SettingsManager.getInstance().setMediaModuleInfo(mediaModuleInfos);
        if (SettingsManager.getInstance().getMediaModuleOrder() == null)
        {
            SettingsManager.getInstance().setMediaModuleOrder(
                    new String[] { remoteService.getPhotoModule(),
                            remoteService.getVideoModule(),
                            remoteService.getAudioModule() });
        }
        
    }
    
    
    
    protected void registerMediaReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        // The "file" scheme is required because media mount broadcasts carry a file: data URI, and
        // a filter without a matching scheme would not receive them.
        filter.addDataScheme("file");
        // A fresh receiver replaces the field each time; unregisterMediaReceiver releases only the
        // one currently held.
        mediaReceiver = new MediaMountReceiver(this);
        registerReceiver(mediaReceiver, filter);
    }

    public List getModuleNames() {
        if (moduleNames == null || moduleNames.size() == 0) {
            initModuleNames();
        }
        return moduleNames;
    }

    /**
     * Replaces the list with a new one holding eighteen fixed module names; loadCacheData calls
     * this too, so the list is rebuilt on every cache load.
     */
    private void initModuleNames() {
        moduleNames = new ArrayList();
        moduleNames.add("contact");
        moduleNames.add("contact_sim1");
        moduleNames.add("contact_sim2");
        moduleNames.add("contact_net");
        moduleNames.add("sms");
        moduleNames.add("calllog");
        moduleNames.add("mms");
        moduleNames.add("alarm");
        moduleNames.add("email");
        moduleNames.add("calendar");
        moduleNames.add("calendar_location");
        moduleNames.add("calendar_online");
        moduleNames.add("notepad");
        moduleNames.add("Memo");
        moduleNames.add("HWnotepad");
        moduleNames.add("video");
        moduleNames.add("photo");
        moduleNames.add("audio");
    }
    
    protected void unregisterMediaReceiver()
    {
        if (mediaReceiver != null)
        {
            unregisterReceiver(mediaReceiver);
            // Cleared after unregistering so a repeated release does nothing instead of
            // unregistering twice.
            mediaReceiver = null;
        }
    }
    
    @Override
    public void finish()
    {
        // Shutting down in finish releases the service reference as soon as the activity starts
        // finishing; marking destroyed keeps onDestroy from doing it again.
        shutdownBackupService();
        destroyed = true;
        super.finish();
    }
    
    /**
     * Runs the task once after the delay on a new Timer thread, which ends once the task has run.
     */
    protected static void runOnceLater(final TimerTask task, long delay)
    {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // The timer is cancelled in a finally block, so its thread ends even when the
                    // task throws.
                    timer.cancel();
                }
            }
        }, delay);
    }

    /**
     * Type of the callback field, which bindBackupService clears before binding.
     */
    public interface Callback
    {
        public void run();
    }
    
    /**
     * Paired with incrementRef through refHeld; the count decides when bindBackupService starts
     * the service and when shutdownBackupService stops it.
     */
    private synchronized void decrementRef()
    {
        serviceRefCount--;
    }

    private synchronized void incrementRef()
    {
        serviceRefCount++;
    }
    
}
