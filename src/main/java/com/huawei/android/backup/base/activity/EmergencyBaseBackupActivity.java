/*
 * Runs the emergency screen from which the user can start a backup or, when bopdEnabled is true,
 * ask for a factory reset, restart or power off. initData3 inflates one layout and then builds
 * either a TV list driven by menuItems or four phone buttons. Clicks reach handleMenuItem or
 * onClick. Both check that the user is unlocked before a backup, and both show a confirmation
 * dialog before a device action, which onButtonClick then carries out by broadcast or intent. The
 * adapter and the button wiring read menuItems and bopdEnabled, which onUiReady fills. The backup
 * path reads the config_info preferences and either calls the onBackupAllowed hook or opens one of
 * two medium-selection screens.
 */
package com.huawei.android.backup.base.activity;

import android.annotation.NonNull;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemProperties;
import android.os.UserManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.activity.listener.BackupCountDownTimer;
import app.backup.activity.listener.EmergencyItemClickListener;
import app.backup.activity.listener.LayoutAdjustRunnable;
import app.backup.file2.ArrayUtils;
import app.backup.storage.PermissionUtils;
import app.backup.storage.PreferenceStore;
import app.common.ui.DialogUtil;
import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import backup.prefs.BackupPrefs;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.uikit.tv.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.tv.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

public class EmergencyBaseBackupActivity extends BaseActivity {
    /**
     * Compared with the resultCode, not the requestCode, in onActivityResult; a result of this
     * value resumes the welcome-complete path.
     */
    private static final int BOPD_FRP_SETTINGS_REQUEST = 41;

    /**
     * Intent extra read in onResume; when true, onWelcomeActivityComplete runs.
     * initConfigAndNavigate sets it back to false so the path does not repeat on a later resume.
     */
    private static final String EMERGENCY_WELCOME_DONE = "is_emergency_welcome_done";

    /**
     * Total length of userUnlockTimer in milliseconds: 9 * 1000 = 9000 ms, ticking every
     * COUNT_DOWN_TIMER_ONE_SEC.
     */
    private static final int KEY_RETURN_BEFORE_USER_UNLOCKED = 9 * 1000;

    private static final int COUNT_DOWN_TIMER_ONE_SEC = 1000;

    /**
     * The factory reset broadcast is restricted to this package.
     */
    private static final String NOTIFY_PACKAGE = "android";

    /**
     * Component started by TV menu row 0 when the user is unlocked; setClassName(this, ...)
     * resolves it inside this app's package.
     */
    private static final String RECEIVER_NAME = "com.huawei.KoBackup.InitializeActivity";

    private static final String TAG = "EmergencyBaseBackupActivity";

    // dialog ID
    private static final int DIALOG_RESET = 525;

    private static final int DIALOG_POWEROFF = 526;

    private static final int DIALOG_RESTART = 527;

    /**
     * Positions in menuItems as onUiReady adds them: 0 backup, 1 factory reset, 2 restart, 3 power
     * off. handleMenuItem switches on these values.
     */
    private static final int INDEX0 = 0;

    private static final int INDEX1 = 1;

    private static final int INDEX2 = 2;

    private static final int INDEX3 = 3;

    // configPrefs service key flag
    private static final String KEY_NOT_SHOW_AGREEMENT_DIALOG = "show_agreement_dialog";

    /**
     * initConfig always replaces this store, while initConfigAndNavigate only creates it when it
     * is still null.
     */
    public BackupPrefs configPrefs = null;

    public Button emergencyBackupButton;

    public LinearLayout executeLayout;

    public Button restartButton;

    public Button restoreFactoryButton;

    public Button powerOffButton;

    /**
     * Full screen width in portrait and half of it in landscape; set in initPhoneViews and exposed
     * through getScreenWidth.
     */
    public int screenWidth;

    /**
     * Holds the stored value of KEY_NOT_SHOW_AGREEMENT_DIALOG, which defaults to true when absent.
     * When true, the backup path calls onBackupAllowed instead of opening a selection screen.
     */
    public boolean showAgreementDialog;

    /**
     * Set from ArrayUtils.isBopdSupported in onUiReady. It gates the three device actions on both
     * TV and phone and decides which selection screen opens.
     */
    public boolean bopdEnabled = false;

    public HwRecyclerView recyclerView;

    /**
     * Titles for the TV list; an adapter position equals the index passed to handleMenuItem.
     */
    public List<String> menuItems = new ArrayList<>();

    /**
     * Lets row 0 take focus only once, on the first bind after it is true, so later rebinds do not
     * move focus.
     */
    public boolean firstItemFocusPending = true;

    /**
     * Static accessors like these expose the activity's views, menu state and menu handling to
     * code that holds only an activity reference.
     */
    public static Button getEmergencyBackupButton(EmergencyBaseBackupActivity activity) {
        return activity.emergencyBackupButton;
    }

    public static LinearLayout getExecuteLayout(EmergencyBaseBackupActivity activity) {
        return activity.executeLayout;
    }

    public static int getScreenWidth(EmergencyBaseBackupActivity activity) {
        return activity.screenWidth;
    }

    public static Button getRestoreFactoryButton(EmergencyBaseBackupActivity activity) {
        return activity.restoreFactoryButton;
    }

    public static Button getRestartButton(EmergencyBaseBackupActivity activity) {
        return activity.restartButton;
    }

    public static Button getPowerOffButton(EmergencyBaseBackupActivity activity) {
        return activity.powerOffButton;
    }

    public static List getMenuItems(EmergencyBaseBackupActivity activity) {
        return activity.menuItems;
    }

    public static boolean isFirstItemFocusPending(EmergencyBaseBackupActivity activity) {
        return activity.firstItemFocusPending;
    }

    public static void performMenuItem(EmergencyBaseBackupActivity activity, int index) {
        activity.handleMenuItem(index);
    }

    /**
     * Returns the stored value so a caller can assign and test in one expression.
     */
    public static boolean setFirstItemFocusPending(EmergencyBaseBackupActivity activity, boolean pending) {
        activity.firstItemFocusPending = pending;
        return pending;
    }

    @Override
    public void onStartupReady() {
        if (showAgreementDialog) {
            onBackupAllowed();
        } else if (!PermissionUtils.checkRuntimePermissions(getApplicationContext())) {
            BackupLog.logInfo(TAG, "Permission not enough, will request.");
            requestPermissionsIfNeeded();
        }
        super.onStartupReady();
    }

    /**
     * Requests the list PermissionUtils.getDeniedPermissions returns, with request code 0, and
     * does nothing when all permissions are already granted.
     */
    public final void requestPermissionsIfNeeded() {
        if (!PermissionUtils.checkRuntimePermissions(this)) {
            requestPermissions(PermissionUtils.getDeniedPermissions(), 0);
        }
    }

    /**
     * Records the current agreement version and clears the agreement flag in config_info, then
     * opens the bopd or the plain outer-medium selection screen. Clearing EMERGENCY_WELCOME_DONE
     * on the intent keeps onResume from re-entering this path when the activity returns.
     */
    public void initConfigAndNavigate() {
        showAgreementDialog = false;
        if (configPrefs == null) {
            configPrefs = new BackupPrefs(this, "config_info");
        }
        configPrefs.putInt("agreement_version", UiUtil.getAgreementVersion(this));
        configPrefs.putBoolean(KEY_NOT_SHOW_AGREEMENT_DIALOG, false);
        if (bopdEnabled) {
            startBopdSelection();
        } else {
            startOuterMediumSelection();
        }
        Intent intent = getIntent();
        if (intent != null) {
            intent.putExtra(EMERGENCY_WELCOME_DONE, false);
        }
    }

    /**
     * Reached from onResume when the welcome extra is set and from onActivityResult. It asks for
     * missing permissions but goes on to initConfigAndNavigate without waiting for the user's
     * answer.
     */
    public final void onWelcomeActivityComplete() {
        BackupLog.logInfo(TAG, "doOnWelcomeActivityComplete.");
        if (!PermissionUtils.checkRuntimePermissions(getApplicationContext())) {
            BackupLog.logInfo(TAG, "Permission not enough , will request it.");
            requestPermissionsIfNeeded();
        }
        initConfigAndNavigate();
    }

    /**
     * Called from onPause to undo the translucent flags that applyStatusBarStyle may add; onResume
     * applies the style again.
     */
    public void clearTranslucentFlags() {
        Window window = getWindow();
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Branches by API level. Below KitKat it does nothing, and KitKat only sets the translucent
     * status flag. Lollipop and later lay out behind the status bar with light-status-bar styling,
     * then either make the bar colour transparent (when ro.config.hw_tint is true or the SDK is
     * above 28) or fall back to the translucent flag.
     */
    public void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                // ORs into the current flags so system UI settings made earlier are kept.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | option);
                if (SystemProperties.getBoolean("ro.config.hw_tint", false)
                    || Build.VERSION.SDK_INT > 28) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }
        }
    }

    /**
     * Holds the TV menu in place: with canScrollVertically false, rows beyond the visible area
     * cannot be scrolled to.
     */
    static class NonScrollingLayoutManager extends LinearLayoutManager {
        public NonScrollingLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * Binds menuItems to rows of the TV list. Each row's click listener receives the adapter and
     * its holder, and the adapter's activity field leads back to this activity.
     */
    public class EmergencyMenuAdapter extends RecyclerView.Adapter<EmergencyMenuAdapter.MenuViewHolder> {
        public final EmergencyBaseBackupActivity activity = EmergencyBaseBackupActivity.this;

        @Override
        public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
            BackupLog.logInfo(TAG, "get position = ", position);
            // Skips binding for a position outside menuItems; such a row keeps whatever it showed
            // before.
            if (position < 0 || position >= menuItems.size()) {
                return;
            }
            String menuItem = menuItems.get(position);
            holder.titleView.setText(menuItem);
            holder.itemLayout.setOnClickListener(new EmergencyItemClickListener(this, holder));
            // Row 0 takes focus only on the first bind while the flag is set, so focus starts on
            // the backup item.
            if (position == 0 && firstItemFocusPending) {
                firstItemFocusPending = false;
                holder.itemLayout.requestFocus();
            }
        }

        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        @Override
        public @NonNull MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BackupLog.logInfo(TAG, "onCreateViewHolder.");

            // Fallback view for a null parent; only the inflated layout carries the title view.
            View itemView = new View(getApplicationContext());

            if (parent != null) {
                // attachToRoot is false because RecyclerView adds the item view itself.
                itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.button_items, parent, false);
            }
            return new MenuViewHolder(itemView);
        }

        public class MenuViewHolder extends RecyclerView.ViewHolder {
            public View itemLayout;

            public TextView titleView;

            public MenuViewHolder(@NonNull View itemView) {
                super(itemView);
                itemLayout = itemView;
                titleView = (TextView) ViewUtils.findView(itemView, IdRes.hwlistpattern_title);
            }
        }
    }

    /**
     * On success it resets the encryption config, marks no backup or restore in progress, reloads
     * configPrefs and reads the agreement flag, defaulting to true. It also clears
     * encrypt_settings when ArrayUtils asks for it. An IllegalStateException from the stores
     * returns false with the earlier steps already applied, and startEmergencyBackupFlow then
     * stops.
     */
    public final boolean initConfig() {
        try {
            UiUtil.resetEncryptConfig();
            PreferenceStore preferenceStore = new PreferenceStore(this, "config_info_service");
            preferenceStore.putBoolean("is_backing_or_restoring", false);
            configPrefs = new BackupPrefs(this, "config_info");
            showAgreementDialog = configPrefs.getBoolean(KEY_NOT_SHOW_AGREEMENT_DIALOG, true);
            if (ArrayUtils.shouldResetEncryptSettings()) {
                configPrefs.putBoolean("encrypt_settings", false);
            }
            return true;
        } catch (IllegalStateException e) {
            BackupLog.loge(TAG, "init sp error");
            return false;
        }
    }

    /**
     * TV layout: a non-scrolling list of menuItems under a title bar that shows the emergency
     * backup string.
     */
    public final void initTvView() {
        BackupLog.loge(TAG, "InitView tv.");
        recyclerView = findViewById(IdRes.bopd_list);
        TextView title = (HwTextView) ViewUtils.findView(findViewById(IdRes.bopd_title), IdRes.hwappbarpattern_title);
        NonScrollingLayoutManager layoutManager = new NonScrollingLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        title.setText(getString(StringIds2.emergency_backup));
        EmergencyMenuAdapter adapter = new EmergencyMenuAdapter();
        recyclerView.setAdapter(adapter);
    }

    public final void startBopdSelection() {
        Intent intent = new Intent();
        intent.setClass(this, BopdOuterMediumSelectionActivity.class);
        startActivity(intent);
    }

    public final void startOuterMediumSelection() {
        Intent intent = new Intent();
        intent.setClass(this, OuterMediumSelectionActivity.class);
        startActivity(intent);
    }

    /**
     * Asks the system to shut down with EXTRA_KEY_CONFIRM false, so no second system confirmation
     * appears after the app's own dialog. A missing handler is only logged.
     */
    public final void powerOffDevice() {
        Intent shutDownIntent = new Intent(Intent.ACTION_REQUEST_SHUTDOWN);
        shutDownIntent.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
        try {
            startActivity(shutDownIntent);
        } catch (ActivityNotFoundException e) {
            BackupLog.loge(TAG, "powerOffPhone error");
        }
    }

    /**
     * Limited to the android package; the flags ask for foreground priority and for delivery to
     * background receivers.
     */
    public final void sendFactoryResetBroadcast() {
        Intent resetIntent = new Intent("android.intent.action.FACTORY_RESET");
        resetIntent.setPackage(NOTIFY_PACKAGE);
        resetIntent.putExtra("masterClearWipeDataFactoryLowlevel", true);
        resetIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        BackupLog.logDebug(TAG, "send message of wipe data low level");
        sendBroadcast(resetIntent);
    }

    /**
     * The nowait, interval and window extras are passed as given to the reboot receiver.
     */
    public final void sendRebootBroadcast() {
        Intent intent = new Intent(Intent.ACTION_REBOOT);
        intent.putExtra("nowait", 1);
        intent.putExtra("interval", 1);
        intent.putExtra("window", 0);
        sendBroadcast(intent);
    }

    /**
     * Phone layout: finds the container and its four buttons, places the about block below the
     * action bar and computes screenWidth. It then posts LayoutAdjustRunnable, which runs later on
     * the UI thread once executeLayout is attached.
     */
    public final void initPhoneViews() {
        executeLayout = ViewUtils.findActivityView(this, IdRes.btn_execute_ll);
        emergencyBackupButton = ViewUtils.findActivityView(this, IdRes.btn_emergency_backup);
        restoreFactoryButton = ViewUtils.findActivityView(this, IdRes.btn_restore_factory_settings);
        restartButton = ViewUtils.findActivityView(this, IdRes.btn_restart);
        powerOffButton = ViewUtils.findActivityView(this, IdRes.btn_power_off);

        int actionBarHeight = UiUtil.getActionBarHeight(this);
        UiUtil.setViewTopMargin(ViewUtils.findActivityView(this, IdRes.about_rl), actionBarHeight);

        Configuration config = getResources().getConfiguration();
        int ori = config.orientation;
        screenWidth = UiUtil.getScreenWidth(getApplicationContext());
        // Example: a 2000 px wide screen in landscape gives screenWidth 1000.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = UiUtil.getScreenWidth(getApplicationContext()) / 2;
        }
        LayoutAdjustRunnable layoutAdjustRunnable = new LayoutAdjustRunnable(this);
        executeLayout.post(layoutAdjustRunnable);
        emergencyBackupButton.setOnClickListener(this);
        // Without bopd support, the three device buttons stay visible but are disabled and get no
        // listener.
        if (bopdEnabled) {
            restoreFactoryButton.setOnClickListener(this);
            restartButton.setOnClickListener(this);
            powerOffButton.setOnClickListener(this);
        } else {
            restoreFactoryButton.setEnabled(false);
            restartButton.setEnabled(false);
            powerOffButton.setEnabled(false);
        }
    }

    /**
     * Phone backup path, reached after the unlock check. It stops if initConfig fails; otherwise
     * the freshly read agreement flag picks onBackupAllowed or a selection screen. Unlike
     * initConfigAndNavigate, it does not rewrite the stored agreement values.
     */
    public final void startEmergencyBackupFlow() {
        if (!initConfig()) {
            return;
        }
        if (showAgreementDialog) {
            onBackupAllowed();
        } else {
            if (bopdEnabled) {
                startBopdSelection();
            } else {
                startOuterMediumSelection();
            }
        }
    }

    /**
     * Empty hook, called when the agreement flag is set; subclasses can override it.
     */
    public void onBackupAllowed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initData3();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BaseActivity.setAppReady(false);
        HwBackupBaseApplication.getInstance().finishAllActivities();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        if (actionBar == null) {
            actionBar = getActionBar();
        }
        if (UiUtil.isTvCharacteristic()) {
            actionBar.hide();
            return;
        }
        String title = getString(StringIds2.emergency_backup);
        actionBar.setTitle(title);
    }

    @Override
    public void initData3() {
        setContentView(LayoutRes.emergency_backup);
        if (UiUtil.isTvCharacteristic()) {
            initTvView();
            return;
        }
        initPhoneViews();

        ActionBar currentBar = getActionBar();
        if (currentBar != null) {
            currentBar.hide();
        }
        applyStatusBarStyle();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearTranslucentFlags();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarStyle();
        // Continue directly when the welcome page has already been completed.
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(EMERGENCY_WELCOME_DONE, false)) {
            onWelcomeActivityComplete();
        }
    }

    @Override
    public void onBackupAction(String mode) {
    }

    @Override
    public void onUiReady() {
        menuItems.add(getString(StringIds2.data_backup));
        menuItems.add(getString(StringIds2.restore_factory_settings));
        menuItems.add(getString(StringIds2.restart_new));
        menuItems.add(getString(StringIds2.power_off));
        bopdEnabled = ArrayUtils.isBopdSupported();
    }

    /**
     * TV menu actions by row index. Row 0 starts RECEIVER_NAME when the user is unlocked and
     * otherwise starts userUnlockTimer. Rows 1 to 3 show a confirmation dialog only when
     * bopdEnabled is true. Any other index is logged.
     */
    public final void handleMenuItem(int index) {
        switch (index) {
            case INDEX0: {
                Object userManager = getSystemService(Context.USER_SERVICE);
                // If the service is not a UserManager, the row does nothing.
                if (userManager instanceof UserManager) {
                    boolean isUserUnLocked = ((UserManager) userManager).isUserUnlocked();
                    BackupLog.logInfo(TAG, "onClick, isUserUnlocked: ", isUserUnLocked);
                    if (isUserUnLocked) {
                        Intent intent = new Intent();
                        intent.setClassName(this, RECEIVER_NAME);
                        startActivity(intent);
                    } else {
                        userUnlockTimer.start();
                    }
                }
                return;
            }
            case INDEX1: {
                if (!bopdEnabled) {
                    return;
                }
                showConfirmDialog(DIALOG_RESET, getString(StringIds2.restore_factory_settings_tips));
                return;
            }
            case INDEX2: {
                if (!bopdEnabled) {
                    return;
                }
                showConfirmDialog(DIALOG_RESTART, getString(StringIds2.restart_tips));
                return;
            }
            case INDEX3: {
                if (!bopdEnabled) {
                    return;
                }
                showConfirmDialog(DIALOG_POWEROFF, getString(StringIds2.power_off_tips));
                return;
            }
            default: {
                BackupLog.logWarn(TAG, "EmergencyBaseBackupActivity not process this onClick");
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == IdRes.btn_emergency_backup) {
            Object userManager = getSystemService(Context.USER_SERVICE);
            if (userManager instanceof UserManager) {
                boolean isUserUnLocked = ((UserManager) userManager).isUserUnlocked();
                BackupLog.logInfo(TAG, "onClick, isUserUnlocked: ", isUserUnLocked);
                if (isUserUnLocked) {
                    startEmergencyBackupFlow();
                } else {
                    userUnlockTimer.start();
                }
            }
        } else if (viewId == IdRes.btn_restore_factory_settings) {
            showConfirmDialog(DIALOG_RESET, getString(StringIds2.restore_factory_settings_tips));
        } else if (viewId == IdRes.btn_restart) {
            showConfirmDialog(DIALOG_RESTART, getString(StringIds2.restart_tips));
        } else if (viewId == IdRes.btn_power_off) {
            showConfirmDialog(DIALOG_POWEROFF, getString(StringIds2.power_off_tips));
        } else {
            BackupLog.logWarn(TAG, "EmergencyBaseBackupActivity not process this onClick");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BackupLog.logInfo(TAG, " onActivityResult resultCode= ", resultCode);
        if (resultCode == BOPD_FRP_SETTINGS_REQUEST) {
            onWelcomeActivityComplete();
        }
    }

    /**
     * Started when a backup is requested before the user is unlocked: 9000 ms in total with one
     * tick per second. Its tick and finish behaviour are defined in BackupCountDownTimer.
     */
    public CountDownTimer userUnlockTimer = new BackupCountDownTimer(this, KEY_RETURN_BEFORE_USER_UNLOCKED,
        COUNT_DOWN_TIMER_ONE_SEC);

    /**
     * Shows a two-button text dialog with no title, and this activity receives the choice through
     * onButtonClick with dialogId.
     */
    public void showConfirmDialog(int dialogId, String msg) {
        DialogUtil.showTextButtonDialog(this, null, msg, getString(StringIds2.install_now), getString(StringIds2.cancel), this,
            dialogId, false, false);
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        switch (dialogId) {
            case DIALOG_RESET: {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.dismissDialog(this);
                    sendFactoryResetBroadcast();
                }
                break;
            }
            case DIALOG_POWEROFF: {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.dismissDialog(this);
                    powerOffDevice();
                }
                break;
            }
            case DIALOG_RESTART: {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    DialogUtil.dismissDialog(this);
                    sendRebootBroadcast();
                }
                break;
            }
            default:
                break;
        }
    }
}
