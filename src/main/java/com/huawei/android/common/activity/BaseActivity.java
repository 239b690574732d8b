/*
 * Gives the backup app's screens a shared lifecycle. onCreate picks a theme from the isEmui flags,
 * fixes the orientation, adds the activity to HwBackupBaseApplication and builds the action bar.
 * It then calls the subclass hooks onUiReady, initData2 and initData3 in that order. After a
 * secondary-user check it calls onStartupReady and registers an SD-card receiver and a user-switch
 * receiver, which onDestroy unregisters. Screens that are ExecuteActivity instances hold a screen
 * wake lock from onResume to onPause. Broadcasts reach subclasses through onIntentReceived and the
 * abstract onBackupAction, and dialog buttons reach them through onButtonClick.
 */
package com.huawei.android.common.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.android.app.ActionBarEx;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.ResourceIds;
import app.ui.util.UiUtil;
import com.huawei.android.backup.share.UiBaseUtils;
import app.common.ui.DialogUtil;
import app.log.BackupLog;
import com.huawei.android.immersion.ImmersionStyle;
import app.backup.storage.ReceiverRegistrar;
import app.ui.util.NotchHelper;
import backup.notify.BackupMateNotifyManager;
import com.huawei.cp3.widget.WidgetBuilder;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * Base for the app's screens. onCreate fixes the order: theme, orientation, action bar, then
 * subclass data and content. Receivers are registered only when the child-user check passes.
 * Dialog results for ids 512, 667 and 517 come back through onButtonClick.
 */
public abstract class BaseActivity extends Activity implements android.view.View.OnClickListener, DialogUtil.DialogCallback {
    /**
     * Dialog ids passed to DialogUtil.showDialog and matched again in onButtonClick;
     * DIALOG_STUDENT_MODE is shown by the student-mode handler.
     */
    private static final int DIALOG_NET_UNAVAILABLE = 0x29b;
    private static final int DIALOG_STORAGE_CHANGED = 0x200;
    private static final int DIALOG_STUDENT_MODE = 0x205;
    private static final String TAG = "BaseActivity";
    /**
     * Static, so it is shared by every activity in the process; the user-switch receiver sets it
     * to true through setAppReady before finishing all activities.
     */
    private static boolean restartRequired = true;
    protected ActionBar actionBar;
    protected PowerManager.WakeLock wakeLock;
    protected boolean isEmui30;
    protected boolean isEmui40;
    protected boolean isEmui50;
    /**
     * Set true in onResume, recomputed in checkStorageChanged from the application's top-activity
     * check, and cleared by BindServiceBaseActivity.disableResponses; volatile so each write is
     * seen across threads.
     */
    protected volatile boolean isTop = false;
    protected boolean studentModelTipShown = false;
    protected BroadcastReceiver sdCardReceiver = null;
    protected BroadcastReceiver userSwitchReceiver = null;
    /**
     * Only applyOrientation sets this, and only when rotation is allowed; it stays false when
     * portrait is forced.
     */
    protected boolean supportOrientation = false;
    public void initData2() {

    }
    /**
     * getActionBar fills the field too, so this null check only avoids a second wrap; initUi then
     * turns on the up arrow and calls initViews.
     */
    protected void initActionBar() {
        if (actionBar == null) {
            actionBar = getActionBar();
        }
        initUi();
    }

    /**
     * Called only from onResume when isEmui40 is set, and it returns at once below API 28.
     * Example: on API 28 without ro.config.hw_tint, the status bar becomes translucent and the
     * content view is padded by status-bar plus action-bar height, e.g. 24 + 56 = 80 px. With tint
     * enabled the bar just turns transparent and no padding is added.
     */
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }

        Window window = getWindow();
        if (window == null) {
            return;
        }

        ColorDrawable backgroundDrawable = new ColorDrawable(
                getResources().getColor(ResourceIds.Color.emui_color_bg, getTheme()));
        ActionBarEx.setAppbarBackground(actionBar, backgroundDrawable);

        if (isTintEnabled()) {
            window.setStatusBarColor(Color.TRANSPARENT);
            return;
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int statusBarHeight = UiUtil.getStatusBarHeight(this);
        int contentViewPadding = statusBarHeight + UiUtil.getActionBarHeight(this);
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setPadding(0, contentViewPadding, 0, 0);
        }
    }

    /**
     * True above API 28 whatever the property says; on API 28 the result depends on the
     * ro.config.hw_tint system property, which defaults to false.
     */
    private static boolean isTintEnabled() {
        return SystemProperties.getBoolean("ro.config.hw_tint", false) || Build.VERSION.SDK_INT > 28;
    }

    @Override
    public ActionBar getActionBar() {
        // The platform action bar is wrapped by the widget library once and cached in the field,
        // and later calls reuse it.
        if (actionBar == null) {
            ActionBar superActionBar = super.getActionBar();
            actionBar = WidgetBuilder.getActionBarUtil().getActionBar(superActionBar, this);
        }

        // The background is reset on every call, not only the first, whenever isUnsupportedEmui
        // holds.
        if (UiUtil.isUnsupportedEmui()) {
            Drawable drawable = getResources().getDrawable(ResourceIds.Drawable2.top_bar_bg);
            actionBar.setBackgroundDrawable(drawable);
            actionBar.setSplitBackgroundDrawable(drawable);
        }

        return actionBar;
    }

    private void initUi() {
        enableHomeAsUp();
        initViews();
    }

    protected void enableHomeAsUp() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void initViews() {

    }

    public String getCustomTitle() {
        return null;
    }

    /**
     * Returns false only for a secondary user, after showing the child-user tip with dialog id
     * 515; onButtonClick does not match that id and only logs it. Otherwise the child-mode check
     * reports through the handler, and this still returns true even if student mode turns out to
     * be on.
     */
    private boolean checkChildUserMode() {
        boolean isChildModel = true;

        if (UiBaseUtils.isSecondaryUser(this)) {
            isChildModel = false;
            DialogUtil.showDialog(this, null, getString(ResourceIds.StringIds.child_user_tip), this, 515,
                    1, false, false);
        } else {
            UiBaseUtils.checkChildMode(this, createStudentModelHandler(this, this));
        }

        return isChildModel;
    }

    /**
     * The handler acts only on what == 0 and shows the student-mode dialog; that dialog's button
     * then finishes every activity through onButtonClick. Other message codes are ignored.
     */
    private Handler createStudentModelHandler(final Context context, final DialogUtil.DialogCallback callback) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 学生模式已开启
                    case 0:
                        studentModelTipShown = true;
                        DialogUtil.showDialog(context, null, context.getString(ResourceIds.StringIds.student_model_tip_2), callback, DIALOG_STUDENT_MODE, 1,
                                false, false);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void onStartupReady() {

    }

    /**
     * Called once from onCreate after the child-user check passes; unregisterReceivers undoes both
     * registrations and copes with either one being absent.
     */
    protected void registerReceivers() {
        registerSdCardReceiver();
        registerUserSwitchReceiver();
    }

    protected void unregisterReceivers() {
        unregisterSdCardReceiver();
        unregisterUserSwitchReceiver();
    }

    public void onConfigurationUpdated(Configuration newConfig) {

    }

    public static void setAppReady(boolean required) {
        restartRequired = required;
    }

    /**
     * 获取UI显示文字内容
     *
     * @param resourceId 资源ID
     * @return 文本值
     */
    public String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }

    /**
     * 获取屏幕显示参数
     *
     * @return 显示参数
     */
    protected DisplayMetrics getDisplayMetrics2() {
        return getApplicationContext().getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackupLog.logInfo("BaseActivity", "onCreate");
        BackupLog.init(getApplicationContext());
        isEmui30 = WidgetBuilder.isEmui30();
        isEmui40 = WidgetBuilder.isEmui40();
        isEmui50 = WidgetBuilder.isEmui50();

        // EMUI 3 or 4 without 5 gets the primary-color theme, and EMUI 5 keeps the manifest theme.
        // Anything else gets the cp3 theme. The theme is set before initData3 so that content
        // inflates with it.
        if (isEmui30 || isEmui40) {
            if (!isEmui50) {
                setTheme(ResourceIds.StyleResources.PrimaryColorTheme);
            } else { // emui50
                BackupLog.logDebug("BaseActivity", "emui is equal or grate than 5.0");
            }
        } else {
            setTheme(ResourceIds.StyleResources.cp3_Theme_Emui);
        }

        // Orientation is requested before the action bar and any content exist.
        applyOrientation();
        // Adds the activity to the application's list, which finishAllActivities and isTopActivity
        // use; onDestroy removes it again.
        HwBackupBaseApplication.getInstance().addActivity(this);
        NotchHelper.getInstance().applySideMode(getWindow().getAttributes());

        initActionBar();
        // Sets or clears FLAG_FULLSCREEN for the current orientation; onConfigurationChanged
        // repeats this after each rotation.
        updateFullscreenFlag();

        // Subclass hooks run in a fixed order: onUiReady, then initData2, then initData3, all
        // after the theme and action bar are in place.
        onUiReady();

        initData2();
        initData3();

        // The action bar's split line is removed only when isEmui50 is false; a failure is logged,
        // not thrown.
        if (!isEmui50 && actionBar != null) {
            boolean success = UiUtil.setNoSplitLine(actionBar);
            if (!success) {
                BackupLog.logError(TAG, "Failed to remove split line");
            }
        }

        // For a secondary user, onStartupReady and the receivers are skipped. The unregister methods
        // then find null fields and do nothing.
        if (checkChildUserMode()) {
            onStartupReady();
            registerReceivers();
        }

    }

    /**
     * Example: with IsSupportOrientation true on a pad, or with isEmui50, orientation is
     * unspecified and supportOrientation becomes true. A phone without isEmui50 stays portrait
     * even when the resource is true.
     */
    private void applyOrientation() {
        if (getResources().getBoolean(ResourceIds.BoolResources.IsSupportOrientation)
                && (isEmui50 || UiUtil.isPad(this))) {
            supportOrientation = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onDestroy() {
        BackupLog.logInfo(TAG, "onDestroy");
        // 移除列表
        HwBackupBaseApplication.getInstance().removeActivity(this);
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only ExecuteActivity screens hold the wake lock, so other screens neither acquire nor
        // release it.
        if (isExecuteActivity(this)) {
            releaseWakeLock();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isExecuteActivity(this)) {
            acquireWakeLock();
        }

        isTop = true;

        // With isEmui40 the status bar first takes the theme's primary colour; on API 28 and
        // later, applyStatusBarStyle may then replace it with transparency.
        if (isEmui40) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ImmersionStyle.getPrimaryColor(this));
            applyStatusBarStyle();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The subclass hook runs before the fullscreen flag is updated for the new orientation.
        onConfigurationUpdated(newConfig);
        updateFullscreenFlag();
    }

    /**
     * If this activity is on top, it shows the storage-changed dialog, whose positive button
     * finishes it; otherwise it finishes at once without a dialog.
     */
    protected void checkStorageChanged() {
        isTop = HwBackupBaseApplication.getInstance().isTopActivity(this);
        if (isTop) {
            DialogUtil.showDialog(this, null, this.getString(ResourceIds.StringIds.outside_storage_changed), this,
                DIALOG_STORAGE_CHANGED, 1, false, false);
        } else {
            finish();
        }
    }

    /**
     * 注册SD卡监听事件
     */
    protected void registerSdCardReceiver() {
        // Matches media mount, eject and removal; these broadcasts carry file data, so the filter
        // needs the file scheme for them to match.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addDataScheme(ContentResolver.SCHEME_FILE);

        sdCardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                BackupLog.logInfo(TAG, " onReceive sd change");

                if (data == null) {
                    return;
                }

                String action = data.getAction();
                BackupLog.logInfo(TAG, " registerSdCardReceiver: action = ", action);

                // A malformed extras bundle throws BadParcelableException on read; the flag then
                // stays false and the broadcast is handled as usual.
                boolean isFileFlag = false;
                try {
                    isFileFlag = data.getBooleanExtra("filemanager.isFileFlag", false);
                } catch (BadParcelableException ex) {
                    BackupLog.logInfo(TAG, "get data error");
                }

                // 带文件管理器标记的挂载广播不处理
                if (isFileFlag && Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                    return;
                }

                // Subclasses get the whole intent first, then its action string through
                // onBackupAction.
                onIntentReceived(data);
                onBackupAction(action);
            }
        };

        // Registration goes through ReceiverRegistrar; unregisterSdCardReceiver later passes the
        // same object to unregisterReceiver.
        ReceiverRegistrar.registerReceiver(this, sdCardReceiver, intentFilter);
    }

    public void onIntentReceived(Intent data) {

    }

    /**
     * 注册user switch监听事件，当用户主动切换用户导致用户切换时，备份恢复销毁当前已有的所有activity
     */
    protected void registerUserSwitchReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        userSwitchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    BackupLog.logInfo(TAG, "intent is null");
                    return;
                }

                BackupLog.logInfo(TAG, "user switch receiver");
                // On a move to the background it clears notification 2000, asks subclasses to
                // abort running work, sets restartRequired and finishes every tracked activity.
                // The abort runs first because BindServiceBaseActivity needs remoteService for it,
                // and unbindFromService clears that field during finish.
                if (Intent.ACTION_USER_BACKGROUND.equals(intent.getAction())) {
                    BackupMateNotifyManager mgr = new BackupMateNotifyManager(getApplicationContext());
                    mgr.clearNotification2(2000);
                    onAbortRequested();

                    BaseActivity.setAppReady(true);

                    HwBackupBaseApplication.getInstance().finishAllActivities();
                }
            }
        };

        ReceiverRegistrar.registerReceiver(this, userSwitchReceiver, intentFilter);
    }

    public void onAbortRequested() {

    }

    /**
     * 注销SD卡监听事件
     */
    protected void unregisterSdCardReceiver() {
        // The field is nulled after unregistering, so a second call does nothing instead of
        // unregistering the same receiver twice, which would throw.
        if (sdCardReceiver != null) {
            unregisterReceiver(sdCardReceiver);
            sdCardReceiver = null;
        }
    }

    protected void unregisterUserSwitchReceiver() {
        if (userSwitchReceiver != null) {
            unregisterReceiver(userSwitchReceiver);
            userSwitchReceiver = null;
        }
    }

    private boolean isExecuteActivity(Context context) {
        return (context instanceof ExecuteActivity);
    }

    /**
     * 持有屏幕常亮状态，使得备份恢复执行中不锁屏，而且界面也不需要锁屏。在onResume时获取锁。
     */
    protected void acquireWakeLock() {
        PowerManager pManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Each onResume creates a fresh lock in the field and onPause releases it. SCREEN_DIM
        // keeps the screen on, possibly dimmed, and ON_AFTER_RELEASE restarts the screen timeout
        // when the lock is released.
        wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DPA");
        if (wakeLock != null) {
            wakeLock.acquire();
            BackupLog.logInfo(TAG, "wakelock acquire.");
        }
    }

    /**
     * 撤销屏幕常亮状态，使得备份恢复执行中立刻锁屏，而且界面也恢复锁屏。在onPause时释放锁。
     */
    protected void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }

        // Only a held lock is released, since releasing an unheld one throws; any failure is
        // logged and swallowed so that onPause goes on.
        if (wakeLock.isHeld()) {
            try {
                wakeLock.release();
                BackupLog.logInfo(TAG, "wakelock release.");
            } catch (InvalidParameterException ex) {
                BackupLog.logError(TAG, "Release WakeLock fail, invalid param.");
            } catch (Exception ex) {
                BackupLog.logError(TAG, "Exception Release WakeLock!");
            }
        }
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        switch (dialogId) {
            // The storage-changed and net-unavailable dialogs share this handling: the dialog is
            // always dismissed, and only the positive button finishes this activity.
            case DIALOG_STORAGE_CHANGED:
            case DIALOG_NET_UNAVAILABLE:
                DialogUtil.dismissDialog(this);
                // 确定
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                }
                break;
            // Student mode closes every tracked activity whatever button was pressed.
            case DIALOG_STUDENT_MODE:
                HwBackupBaseApplication.getInstance().finishAllActivities();
                break;

            default:
                // Ids that match no case, such as the child-user tip 515, are only logged.
                BackupLog.logInfo(TAG, "dialogId is:", dialogId);
        }
    }

    @Override
    public void onDismiss(int dialogId) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        int id = item.getItemId();
        // The up arrow turned on in enableHomeAsUp arrives as android.R.id.home; onHomePressed
        // finishes by default, and its return value tells the framework whether the event was
        // consumed.
        if (id == android.R.id.home) {
            return onHomePressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onHomePressed() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if ((v != null)
            && (v.getId() == getIcon1ResExist())) {
            finish();
        }
    }

    /**
     * Looks up the framework's icon1 view id by name at runtime; getIdentifier returns 0 when no
     * such id exists.
     */
    private int getIcon1ResExist() {
        Resources resource = Resources.getSystem();
        return resource.getIdentifier("icon1", "id", "android");
    }

    /**
     * True if at least one activity for the action comes from a package whose versionName is known
     * and ends neither in CM nor in CMCC. Example: packages with 10.0.1 and 10.0.1CMCC give true
     * because of the first; a lone 10.0.1CM gives false. Only activities are queried.
     */
    public boolean hasActivityForAction(String action) {
        boolean status = false;
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (resolves.size() == 0) {
            BackupLog.logInfo(TAG, "hicloud apk is not install : ", action);
        } else {
            for (ResolveInfo resolve : resolves) {
                String packageName = resolve.activityInfo.packageName;
                String versionName = getAppVersionName(this, packageName);
                if ((versionName != null) && (!versionName.endsWith("CM"))
                    && (!versionName.endsWith("CMCC"))) {
                    status = true;
                }
                BackupLog.logInfo(TAG, "packageName:", packageName, " & versionName:", versionName);
            }
        }
        BackupLog.logInfo(TAG, action, " : status = ", status);
        return status;
    }

    /**
     * Returns null when the package is not found or has no versionName; hasActivityForAction
     * treats null as no match.
     */
    private String getAppVersionName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            BackupLog.logError(TAG, "getAppVersionName NameNotFoundException");
        }
        return versionName;
    }

    protected void startHiCloudActivity(String action) {
        BackupLog.logInfo(TAG, "startHiCloudActivity action = ", action);
        // Targets a fixed component in another package; if that activity is missing, the failure
        // is logged instead of crashing.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.hidisk",
            "com.huawei.android.hicloud.ui.activity.WelcomeToBackupMainActivity"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BackupLog.logError(TAG, "startHiCloudActivity fail");
        }
    }

    public void initData3() {
    }

    /**
     * Called from the SD-card receiver with the broadcast's action, after onIntentReceived; the
     * action may be null if the intent carried none.
     */
    public abstract void onBackupAction(String action);

    public void onUiReady() {
    }

    /**
     * Has effect only from API 21 on; older releases keep their navigation bar colour.
     */
    public void applyNavBarColor() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(Color.WHITE);
        }
    }

    /**
     * 根据横竖屏更新全屏属性
     */
    protected void updateFullscreenFlag() {
        // When UiUtil reports not portrait, the status bar is hidden with FLAG_FULLSCREEN; in
        // portrait the flag is cleared, so rotating back shows the bar again.
        if (!UiUtil.isPortrait(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
