/*
 * Builds a preference-based settings page whose account row shows the signed-in name and avatar;
 * an exit-button preference is added to or removed from the version category. initPreferences
 * finds the account row and refreshes it at once if it already has account info. Otherwise a
 * single-thread executor runs WaitLoginRunnable, which sends a message to AccountRefreshHandler
 * once info appears, and that handler calls refreshAccount and shuts the executor down. onResume
 * refreshes again when info exists. Tapping exit opens a confirm dialog (action 1003) whose
 * positive answer invalidates the token and may broadcast an exit; onDestroy stops the executor
 * and drops pending message 1.
 */
package com.huawei.android.backup.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.activity.CloudMediumSelectionRestoreActivity;
import com.huawei.android.backup.activity.CloudTipsActivity;
import com.huawei.android.backup.base.fragment.PrefsFragment;
import com.huawei.android.backup.base.widget.CustomPreference;
import com.huawei.android.backup.cloudservice.account.AccountInfo;
import com.huawei.android.backup.cloudservice.account.AvatarLoader;
import com.huawei.android.backup.cloudservice.account.CloudAccountManager;
import com.huawei.android.common.config.DialogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudPrefsFragment extends PrefsFragment implements Button.OnClickListener {
    /**
     * Copy of callback.isRunning(). When it is false, showLoggedIn disables the account row and
     * shows the exit preference.
     */
    private boolean loggedIn = true;

    private ExitButtonPreference exitPreference;

    /**
     * Package-visible so that WaitLoginRunnable can poll hasAccountInfo() on it.
     */
    CustomPreference accountPreference;

    /**
     * Created only in initLoginWait, so it stays null when account info was ready at init;
     * onDestroy checks for that.
     */
    Handler loginHandler;

    ExecutorService executor;

    // / The waiting runnable to wait login complete and refresh account
    private Runnable waitRunnable;

    /**
     * Holds the last argument passed to updateLoginView; initPreferences reads it to decide
     * whether to show the exit row. Starts false.
     */
    private boolean showingLogin = false;

    /*
     * Description:The factory method to create a CloudPrefsFragment
     */
    public static CloudPrefsFragment newInstance() {
        return new CloudPrefsFragment();
    }

    /**
     * Order matters: the handler must exist before execute, because the runnable uses loginHandler
     * as soon as account info appears. The no-argument Handler binds to the calling thread's
     * looper, so refreshAccount later runs on that thread.
     */
    private void initLoginWait() {
        loginHandler = new AccountRefreshHandler(this);
        waitRunnable = new WaitLoginRunnable(this);
        executor = Executors.newSingleThreadExecutor();
        executor.execute(waitRunnable);
    }

    @Override
    protected void initPreferences() {
        super.initPreferences();

        loggedIn = callback.isRunning();

        // Cast to CustomPreference for hasAccountInfo, setAvatar and the enabled-state and summary
        // helpers used below.
        accountPreference = (CustomPreference) findPreference("settings_set_account");

        exitPreference = createExitPreference();

        // Either path ends in refreshAccount: immediately when info is ready, otherwise after the
        // background wait.
        if (accountPreference.hasAccountInfo()) {
            refreshAccount();
        } else {
            initLoginWait();
        }

        accountPreference.setSummaryVisible(true);

        // Re-applies the exit row from showingLogin, which refreshAccount may just have set; while
        // it is still false the row is removed.
        if (!loggedIn) {
            setExitPreferenceShown(showingLogin);
        }

    }

    /**
     * The exit button is shown by adding the preference to the inherited versionCategory and
     * hidden by removing it.
     */
    public void setExitPreferenceShown(boolean flag) {
        if (flag) {
            versionCategory.addPreference(exitPreference);
        } else {
            versionCategory.removePreference(exitPreference);
        }

    }

    @Override
    protected void addPreferencesFromRes() {
        addPreferencesFromResource(R.xml.cloud_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();

        loggedIn = callback.isRunning();

        // The null check covers a resume before initPreferences; without account info, the refresh
        // is left to the waiting thread's message.
        if (accountPreference != null && accountPreference.hasAccountInfo()) {
            refreshAccount();
        }

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        boolean handled;
        String key = preference.getKey();
        // The account row starts login through callback.onStart and still lets the base class
        // handle the click. The backup-management and help rows open activities and return false.
        if ("settings_set_account".equals(key)) {
            callback.onStart();
            handled = super.onPreferenceTreeClick(screen, preference);
        } else if ("settings_backup_management".equals(key)) {
            Intent intent = new Intent(getActivity(), CloudMediumSelectionRestoreActivity.class);
            intent.putExtra("key_action", 113);
            startActivity(intent);
            handled = false;
        } else if ("settings_help".equals(key)) {
            Intent intent = new Intent(getActivity(), CloudTipsActivity.class);
            startActivity(intent);
            handled = false;
        } else {
            handled = super.onPreferenceTreeClick(screen, preference);
        }

        return handled;
    }

    /**
     * A null or empty name shows the signed-out texts.
     */
    public void showAccount(String name, Bitmap bitmap) {
        if (!TextUtils.isEmpty(name)) {
            showLoggedIn(name, bitmap);
        } else {
            showLoggedOut();
        }
    }

    /**
     * This fragment is set as the click listener, so its onClick receives the button with id
     * exit_button.
     */
    private ExitButtonPreference createExitPreference() {
        ExitButtonPreference preference = new ExitButtonPreference(getActivity());
        preference.setClickListener(this);
        preference.setKey("settings_exit_button");
        return preference;
    }

    // / Update login view
    private void updateLoginView(boolean logining, Bitmap bitmap) {
        // true disables the account row, makes it unselectable and shows the exit preference;
        // false does the reverse. The bitmap, which may be null, goes straight to setAvatar.
        showingLogin = logining;

        accountPreference.setEnabledState(!logining);
        accountPreference.setSelectable(!logining);

        accountPreference.setAvatar(bitmap);

        setExitPreferenceShown(showingLogin);
    }

    /**
     * Package-visible and final for AccountRefreshHandler. A non-empty name is kept only if
     * CloudAccountManager still has a login account, which then calls callback.onFinish().
     * Otherwise the row shows signed out and AccountInfo is cleared, so the next call takes the
     * empty-name path.
     */
    final void refreshAccount() {
        String loginUserName = AccountInfo.getInstance().getLoginUserName();

        String imageUrl = AccountInfo.getInstance().getAccountPhotoUrl();

        Bitmap bitmap = null;

        // A null URL skips the loader and leaves a null avatar.
        if (imageUrl != null) {
            AvatarLoader imageLoader = new AvatarLoader(activity);
            bitmap = imageLoader.loadBitmap(imageUrl);
        }

        if (!TextUtils.isEmpty(loginUserName)) {
            showLoggedIn(loginUserName, bitmap);
            CloudAccountManager accountMgr = new CloudAccountManager(activity);
            if (accountMgr.hasLoginAccount()) {
                callback.onFinish();
            } else {
                showLoggedOut();
                AccountInfo.getInstance().logout();
            }
        } else {
            showLoggedOut();
        }
    }

    private void showLoggedOut() {
        // Skipped when the fragment is detached, because getString needs the fragment's resources.
        if (isAdded()) {
            accountPreference.setTitle(getString(R.string.login_hwid));
            accountPreference.setSummary(getString(R.string.login_introduce));
            updateLoginView(false, null);
        }
    }

    private void showLoggedIn(String name, Bitmap bitmap) {
        accountPreference.setSummary(null);
        accountPreference.setTitle(name);

        // The same rule as updateLoginView: the exit row appears only when loggedIn is false.
        if (!loggedIn) {
            updateLoginView(true, bitmap);
        } else {
            updateLoginView(false, bitmap);
        }

    }

    private void checkLogout() {
        /* logout */
        CloudAccountManager accountMgr = new CloudAccountManager(activity);
        // Uses the inherited activity field directly. The exit broadcast goes out only when the
        // call returns true.
        boolean needDelay = accountMgr
                .invalidateAuthToken(activity);

        if (needDelay) {
            launchLogin();
        }
    }

    private void launchLogin() {
        CloudAccountManager.ExitBroadcaster
                .sendExitBroadcast(activity,
                        CloudAccountManager.ExitBroadcaster.ExitReason.Normal);
    }

    @Override
    public void onClick(View v) {
        // Only the exit button is handled; clicks on any other view are ignored.
        if (R.id.exit_button == v.getId()) {
            if (activity != null) {
                DialogHelper.showConfirmDialog(activity, activity
                                .getString(R.string.dialog_title), activity
                                .getString(R.string.logout_sure), this, null,
                        1003, activity
                                .getString(R.string.btn_ok), activity
                                .getString(R.string.cancel), null, false,
                        false);
            }

        }
    }

    /**
     * Preference whose layout holds the exit button. The listener is attached in onBindView each
     * time a view is bound, so setClickListener must be called before binding.
     */
    private class ExitButtonPreference extends Preference {
        private Button button;

        private View.OnClickListener clickListener;

        public ExitButtonPreference(Context context) {
            super(context);
            this.setLayoutResource(R.layout.setting_exit_button);
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        protected void onBindView(View view) {
            super.onBindView(view);

            button = (Button) view.findViewById(R.id.exit_button);
            button.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public void onDialogResult(int actionId, View actionData, int result) {
        switch (actionId) {
            case 1003:
                // -1 is DialogInterface.BUTTON_POSITIVE; any other result does nothing.
                if (-1 == result) {
                    checkLogout();
                }
                break;
            default:
                super.onDialogResult(actionId, actionData, result);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown() accepts no new tasks; a task that is already running continues to its end.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        if (loginHandler != null) {
            // Message 1 is the one WaitLoginRunnable sends. Removing it keeps handleMessage from
            // calling refreshAccount after destroy.
            loginHandler.removeMessages(1);
        }
    }
}
