/*
 * Builds a settings screen as a preference list and keeps its account row and exit button in step
 * with the signed-in account. onCreate loads one of two XML preference sets, depending on whether
 * the package named in loadPreferences is installed, and then initPreferences appends the help,
 * check-update, about and backup-management entries in code. Account data is read right away if
 * the account preference is already marked initialized; otherwise it is read by a task on a
 * single-thread executor. showAccountInfo, updateAccountInfo and showLoginPrompt all end in
 * updateLoginState, which sets the row state and adds or removes the exit button. initPreferences
 * reads activityCallback, which onAttach sets, so the host activity is expected to implement
 * ActivityCallBack.
 */
package com.huawei.android.backup.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huawei.android.backup.base.AppResources;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.account.AccountAvatarLoader;
import com.huawei.android.backup.base.account.AccountHelper;
import com.huawei.android.backup.base.account.AccountLoginHelper;
import com.huawei.android.backup.base.account.AccountLoginHelper.AccountLogoutHelper;
import com.huawei.android.backup.base.activity.AboutActivity;
import com.huawei.android.backup.base.activity.MediumSelectionRestoreActivity;
import com.huawei.android.backup.base.activity.TipsActivity;
import com.huawei.android.backup.base.uihelp.ActivityCallBack;
import com.huawei.android.backup.base.uihelp.LayoutUtil;
import com.huawei.android.backup.base.uihelp.ViewUtils;
import com.huawei.android.backup.base.widget.CustomPreference;
import com.huawei.android.common.dialog.DialogUtil;
import com.huawei.backup.filelogic.utils.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrefsFragment extends PreferenceFragment implements View.OnClickListener, DialogUtil.DialogCallback {
    protected PreferenceCategory backupRestoreCategory;

    protected PreferenceCategory versionInfoCategory;

    protected CustomPreference backupManagementPreference;

    protected CustomPreference helpPreference;

    Handler handler;

    ExecutorService executor;

    protected Activity hostActivity;

    protected ActivityCallBack activityCallback;

    CustomPreference accountPreference;

    private ExitButtonPreference exitButtonPreference;

    /**
     * Copied from the host callback in initPreferences. When false, initPreferences refreshes the
     * exit button, and applyAccountInfo marks the row as logged in.
     */
    private boolean hasLoggedIn = true;

    private Runnable loadTask;

    /**
     * The last state passed to updateLoginState; initPreferences uses it to decide whether the
     * exit button is shown.
     */
    private boolean accountLoggedIn = false;

    private View listView;

    /**
     * Gates the relayout on configuration changes only; onActivityCreated always runs
     * adjustListLayout.
     */
    private boolean needLayoutAdjust = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read after the view exists; the result may be null or not a ListView, and
        // adjustListLayout checks for null.
        listView = getView().findViewById(android.R.id.list);
        if (listView instanceof ListView) {
            ((ListView) listView).setDivider(null);
        }
        adjustListLayout();
    }

    private void adjustListLayout() {
        if (listView != null) {
            ViewGroup.LayoutParams layout = listView.getLayoutParams();
            ViewGroup.LayoutParams listLayoutParams = null;

            // The new params match the type of the existing params so that the parent container
            // accepts them. With any other params type, nothing below runs and the list keeps its
            // layout.
            if (layout instanceof FrameLayout.LayoutParams) {
                listLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            } else if (layout instanceof LinearLayout.LayoutParams) {
                listLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (listLayoutParams != null) {
                int width = LayoutUtil.getScreenWidth(getActivity());
                int height = LayoutUtil.getScreenHeight(getActivity());
                // Example: a wide, non-compact, unscaled 1080x2340 screen gives width 2340 and a
                // start margin of 2340 / 12 = 195. With a window scale of 0.5, the larger side
                // becomes 1170, and integer division gives 97.
                if (LayoutUtil.isWideScreen(getActivity()) && !LayoutUtil.isCompactScreen(getActivity())) {
                    if (LayoutUtil.isScaledWindow(getActivity())) {
                        float scale = LayoutUtil.getWindowScale(getActivity());
                        width = (int) ((width > height ? width : height) * scale);
                    } else {
                        width = width > height ? width : height;
                    }
                    // side margin is one twelfth of the larger screen dimension
                    layout.width = width * 1 / 12;
                    setListMargin(listLayoutParams, layout, layout.width);
                } else {
                    // Narrow or compact screens get no start margin.
                    setListMargin(listLayoutParams, layout, 0);
                }
                // The new params stay WRAP_CONTENT wide but always fill the parent's height.
                listLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                listView.setLayoutParams(listLayoutParams);
                LayoutUtil.applyListStyle(getActivity(), listView);
            }
        }
    }

    private void setListMargin(ViewGroup.LayoutParams listParams, ViewGroup.LayoutParams layout, int size) {
        if (listParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) listParams).setMarginStart(size);
        } else if (listParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) listParams).setMarginStart(size);
        }
    }

    /**
     * A preference whose layout holds a single button. The stored listener is attached to that
     * button each time the view is bound, so setClickListener must be called before binding.
     */
    private static class ExitButtonPreference extends Preference {
        private Button exitButton;

        private View.OnClickListener clickListener;

        public ExitButtonPreference(Context context) {
            super(context);
            setLayoutResource(AppResources.layout.setting_exit_button);
        }

        public void setClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        @Override
        protected void onBindView(View view) {
            super.onBindView(view);
            exitButton = (Button) ViewUtils.findView(view, AppResources.id.exit_button);
            // createExitButton passes the fragment as the listener, so taps reach onClick, which
            // checks the button id.
            exitButton.setOnClickListener(clickListener);
        }

    }

    /**
     * Has to be set to true for onConfigurationChanged to recompute the list margins.
     */
    public void setLayoutAdjust(boolean needLayoutAdjust) {
        this.needLayoutAdjust = needLayoutAdjust;
    }

    public static PrefsFragment newInstance() {
        PrefsFragment fragment = new PrefsFragment();
        return fragment;
    }

    /** {@inheritDoc}*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initPreferences, which looks up the categories and the account preference by
        // key in the loaded XML.
        loadPreferences();
        initPreferences();
    }

    protected void loadPreferences() {
        // If the package is missing, the no-login preference set is loaded instead.
        // initPreferences therefore tolerates a missing account preference.
        if (LayoutUtil.isAppInstalled(HwBackupBaseApplication.getInstance(), "com.huawei.hwid")) {
            addPreferencesFromResource(AppResources.xml.preferences);
        } else {
            addPreferencesFromResource(AppResources.xml.no_login_preferences);
        }
    }

    /** {@inheritDoc}*/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the host does not implement ActivityCallBack, activityCallback stays null.
            if (activity instanceof ActivityCallBack) {
                activityCallback = (ActivityCallBack) activity;
            }
        } catch (ClassCastException e) {
            LogUtil.e("PrefsFragment", activity.toString() + " must implement ActivityCallBack");
        }
    }

    protected void initPreferences() {
        // Kept for creating preferences, loading avatars and showing dialogs later.
        hostActivity = getActivity();

        // backup & restore
        backupRestoreCategory = (PreferenceCategory) ViewUtils
            .findPreference(this, "settings_backup_and_restore");
        // version info
        versionInfoCategory = (PreferenceCategory) ViewUtils
            .findPreference(this, "settings_version_info");

        // Entries are appended in this order. The exit button is added later, so it appears after
        // them at the end of the version category.
        helpPreference = createHelpPref();
        versionInfoCategory.addPreference(helpPreference);

        versionInfoCategory.addPreference(createCheckUpdatePref());

        versionInfoCategory.addPreference(createAboutPref());

        backupManagementPreference = createBackupManagementPref();
        backupRestoreCategory.addPreference(backupManagementPreference);

        hasLoggedIn = activityCallback.isHasLoggedIn();

        // account
        accountPreference = (CustomPreference) ViewUtils.findPreference(this, "settings_set_account");

        exitButtonPreference = createExitButton();

        if (accountPreference != null) {
            // The initialized flag lives on the preference itself. The first time, account data is
            // loaded in the background; on later runs it is read synchronously by showAccountInfo.
            // The flag is then set to true either way.
            if (accountPreference.isInitialized()) {
                showAccountInfo();
            } else {
                startAccountLoad();
            }
            accountPreference.setInitialized(true);
        }

        // At this point accountLoggedIn holds the result of a synchronous showAccountInfo, or its
        // default false if loading is still pending.
        if (!hasLoggedIn) {
            updateExitButton(accountLoggedIn);
        }
    }

    private void startAccountLoad() {
        // The handler and the task both receive this fragment. onDestroy shuts the executor down
        // and removes what-1 messages from the handler.
        handler = new AccountHandler(this);
        loadTask = new AccountLoadTask(this);
        executor = Executors.newSingleThreadExecutor();
        executor.execute(loadTask);
    }

    /**
     * Adding puts the exit button at the end of the version category; removing it while it is
     * absent leaves the category unchanged.
     */
    public void updateExitButton(boolean thisLoggedIn) {
        if (versionInfoCategory != null) {
            if (thisLoggedIn) {
                versionInfoCategory.addPreference(exitButtonPreference);
            } else {
                versionInfoCategory.removePreference(exitButtonPreference);
            }
        }
    }

    /**
     * The avatar is loaded only when a URI exists. An empty account name shows the login prompt. A
     * non-empty name is displayed first, and if the login check then fails, the prompt replaces it
     * and the stored account info is cleared.
     */
    public void showAccountInfo() {
        String iconUri = AccountHelper.getInstance().getAvatarUri();
        String accountName = AccountHelper.getInstance().getAccountName();
        Bitmap avatar = null;
        if (iconUri != null) {
            AccountAvatarLoader avatarLoader = new AccountAvatarLoader(hostActivity);
            avatar = avatarLoader.loadAvatar(iconUri);
        }
        if (!TextUtils.isEmpty(accountName) ) {
            updateAccountInfo(accountName, avatar);
            // updateAccountInfo has already run, so a failed check makes showLoginPrompt overwrite
            // the title and summary and reset the row to the logged-out state.
            if (AccountLoginHelper.isLoginValid(hostActivity)) {
                if (null != activityCallback) {
                    activityCallback.onAccountChecked();
                }
            } else {
                showLoginPrompt();
                AccountHelper.getInstance().clearAccountInfo();
            }
        } else {
            showLoginPrompt();
        }
    }

    private ExitButtonPreference createExitButton() {
        ExitButtonPreference button = new ExitButtonPreference(getActivity());
        button.setClickListener(this);
        button.setKey("settings_exit_button");
        return button;
    }

    /**
     * The key set here is the one onPreferenceTreeClick matches; changing it breaks the click
     * routing. The same applies to the three factories below.
     */
    public CustomPreference createBackupManagementPref() {
        CustomPreference pref = new CustomPreference(hostActivity,
            getString(AppResources.string.backup_management_activity_title), null, false, false);
        pref.setKey("settings_backup_management");
        return pref;
    }

    public CustomPreference createHelpPref() {
        CustomPreference pref = new CustomPreference(hostActivity,
                getString(AppResources.string.help), null, false, true);
        pref.setKey("settings_help");
        return pref;
    }

    public Preference createCheckUpdatePref() {
        CustomPreference pref = new CustomPreference(hostActivity,
                getString(AppResources.string.menu_check_update), null, false, true);
        pref.setKey("settings_check_update");
        return pref;
    }

    public Preference createAboutPref() {
        CustomPreference pref = new CustomPreference(hostActivity,
                getString(AppResources.string.about), null, false, true);
        pref.setKey("settings_about");
        return pref;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Clicks are dispatched by key, and unknown keys do nothing here. The click is always
        // passed on to the superclass, whose result is returned.
        String key = preference.getKey();
        if ("settings_check_update".equals(key)) {
            if (null != activityCallback) {
                // Clicks flagged as fast by LayoutUtil do not start another update check.
                if (!LayoutUtil.isFastClick()) {
                    activityCallback.checkUpdate();
                }
            }
        } else if ("settings_help".equals(key)) {
            Activity activity = getActivity();
            if (null != activity) {
                Intent intent = new Intent(activity, TipsActivity.class);
                startActivity(intent);
            }
        } else if ("settings_about".equals(key)) {
            Activity activity = getActivity();
            if (null != activity) {
                Intent aboutHuaweiIntent = new Intent(activity, AboutActivity.class);
                startActivity(aboutHuaweiIntent);
            }
        } else if ("settings_backup_management".equals(key)) {
            Activity activity = getActivity();
            if (null != activity) {
                Intent restoreIntent = new Intent(activity, MediumSelectionRestoreActivity.class);
                // Opens the restore activity with action code 113 and the dbank flag set to false.
                restoreIntent.putExtra("key_action", 113);
                restoreIntent.putExtra("key_is_dbank_version", false);
                startActivity(restoreIntent);
            }
        } else if ("settings_set_account".equals(key)) {
            activityCallback.onAccountSettingClick();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /** {@inheritDoc}*/
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the positive button of dialog 1003, the id used in onClick, leads to logout; other ids
     * and buttons are ignored.
     */
    @Override
    public void processDialog(int dialog, View contentView, int result) {
        // 1003 is the logout confirmation dialog
        if (dialog == 1003
                && DialogInterface.BUTTON_POSITIVE == result) {
            onLogoutConfirmed();
        }
    }

    @Override
    public void onDismiss(int dialog) {
    }

    private void onLogoutConfirmed() {
        AccountLoginHelper accountLoginHelper = new AccountLoginHelper(hostActivity);
        // Logout proceeds only when the login helper reports that logging out is allowed.
        if (accountLoginHelper.canLogout(hostActivity)) {
            logout();
        }
    }

    private void logout() {
        AccountLogoutHelper.logout(hostActivity, AccountLogoutHelper.LoginType.Normal);
    }

    /**
     * Public entry for new account data; an empty or null name shows the login prompt instead.
     */
    public void updateAccountInfo(String accountName, Bitmap avatar) {
        if (!TextUtils.isEmpty(accountName)) {
            applyAccountInfo(accountName, avatar);
        } else {
            showLoginPrompt();
        }
    }

    private void applyAccountInfo(String accountName, Bitmap avatar) {
        if (null != accountPreference) {
            accountPreference.setSummaryText(null);
            accountPreference.setTitleText(accountName);
        }
        // When the host reports no login, the row is marked logged in: no arrow, not selectable,
        // exit button shown. Otherwise it gets the logged-out state with the avatar.
        if (!hasLoggedIn) {
            updateLoginState(true, avatar);
        } else {
            updateLoginState(false, avatar);
        }
    }

    private void showLoginPrompt() {
        // getString needs an attached fragment, so nothing changes while the fragment is detached.
        if (isAdded()) {
            if (null != accountPreference) {
                accountPreference.setTitleText(getString(AppResources.string.login_hwid));
                accountPreference.setSummaryText(getString(AppResources.string.login_introduce));
            }
            updateLoginState(false, null);
        }
    }

    /**
     * The only place that changes accountLoggedIn and the row's arrow, selectability, avatar and
     * exit button together. The logged-in state hides the arrow and disables selection.
     */
    private void updateLoginState(boolean isLoggedIn, Bitmap avatar) {
        accountLoggedIn = isLoggedIn;
        if (null != accountPreference) {
            accountPreference.setArrowVisible(!isLoggedIn);
            accountPreference.setSelectable(!isLoggedIn);
            accountPreference.setAvatar(avatar);
        }
        updateExitButton(isLoggedIn);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();

        // The dialog id 1003 must match the one checked in processDialog, which receives the
        // result because this fragment is passed as the callback.
        if (AppResources.id.exit_button == resId && hostActivity != null) {
            DialogUtil.showDialog(hostActivity, null, hostActivity.getString(
                    AppResources.string.logout_sure), this, null,
                1003,
                hostActivity.getString(AppResources.string.btn_ok),
                hostActivity.getString(AppResources.string.cancel), null,
                false, false);
        }
    }

    /** {@inheritDoc}*/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown does not interrupt a task that is already running. Removing what-1 messages
        // keeps queued handler work from running after destruction.
        if (null != executor && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (null != handler) {
            handler.removeMessages(1);
        }
    }

    /** {@inheritDoc}*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (needLayoutAdjust) {
            adjustListLayout();
        }
    }
}
