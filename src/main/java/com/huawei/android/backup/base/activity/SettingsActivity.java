/*
 * Hosts the backup settings screen. It places one of two preference fragments, chosen by isEmui3,
 * and acts as their ActivityCallBack for account clicks, update checks and login. Update checks go
 * through an AppUpdater that reports back as uiHandler messages, which handleUiMessage turns into
 * toasts or dialogs. Dialog buttons come back into processDialog, keyed by the dialog type passed
 * when the dialog was shown. A successful login starts an avatar download on a worker thread, and
 * bitmapHandler hands the image to whichever fragment exists, while a local account-exit broadcast
 * resets that fragment's account display.
 */
package com.huawei.android.backup.base.activity;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.backup.base.AppResources;
import com.huawei.android.backup.base.account.AccountCallbacks;
import com.huawei.android.backup.base.account.AccountDialogHelper;
import com.huawei.android.backup.base.account.AccountHelper;
import com.huawei.android.backup.base.account.AccountAvatarLoader;
import com.huawei.android.backup.base.account.AccountLoginHelper;
import com.huawei.android.backup.base.account.AccountLoginHelper.AccountLogoutHelper;
import com.huawei.android.backup.base.fragment.CustomPrefsFragment;
import com.huawei.android.backup.base.fragment.PrefsFragment;
import com.huawei.android.backup.base.uihelp.ActivityCallBack;
import com.huawei.android.backup.common.utils.AppUtils;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.dialog.DialogUtil;
import com.huawei.android.network.NetUtil;
import com.huawei.android.update.AppUpdater;
import com.huawei.backup.filelogic.utils.LogUtil;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * 设置界面
 *
 */
public class SettingsActivity extends BaseActivity implements AccountCallbacks.LoginListener, ActivityCallBack {
    /**
     * Created lazily by checkUpdate and null until then, so processDialog and onDestroy check it
     * before use.
     */
    protected AppUpdater updater;

    /**
     * Passed to AppUpdater, so update results arrive as messages routed to handleUiMessage.
     */
    protected UiHandler uiHandler = new UiHandler(this);

    private ExitAccountReceiver exitAccountReceiver;

    /**
     * Taken from the login result bundle; when it is non-null, an AvatarDownloadThread loads the
     * image from it.
     */
    private String accountPhotoUrl;

    /**
     * Name that showAvatar hands to the fragment together with the avatar; it comes from the login
     * result bundle.
     */
    private String loginUserName;

    /**
     * initView creates only one of prefsFragment and customPrefsFragment, so the other stays null
     * and every use checks for null.
     */
    protected PrefsFragment prefsFragment;

    /**
     * Helper started by loginAccount. Any previous helper is released before a new one replaces
     * it, and the current one is released in onDestroy.
     */
    private AccountLoginHelper logoutHelper;

    /**
     * Helper for the silent auto-login started in onResume; it is replaced and released the same
     * way as logoutHelper.
     */
    private AccountLoginHelper loginHelper;

    protected CustomPrefsFragment customPrefsFragment;

    /**
     * Receives avatar results from the download thread; it is created with the activity, so its
     * messages are handled on the main thread.
     */
    private BitmapHandler bitmapHandler = new BitmapHandler(this);

    HwDialogInterface netDialog;

    /**
     * True while an auto-login started by onResume is running. onLoginFailed shows its tip only
     * when this is false, so a failed silent login stays quiet while a failed login from the
     * account item is reported.
     */
    private boolean loggingIn = false;

    /**
     * Holds the activity through a weak reference, so a queued update message does not keep a
     * finished activity reachable; messages arriving after it is collected are dropped.
     */
    static class UiHandler extends Handler {
        WeakReference<SettingsActivity> activityRef;

        public UiHandler(SettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                SettingsActivity activity = activityRef.get();
                if (activity != null) {
                    activity.handleUiMessage(msg);
                }
            }
        }
    }

    @Override
    public void onDismiss(int type) {
    }

    /**
     * 华为帐号设置界面的Intent
     *
     */
    private Intent createAccountIntent() {
        // Targets the account settings action in an explicit package. startAccountSettings and
        // isAccountSettingsAvailable both use this intent to ask whether any installed activity
        // resolves it.
        Intent intent = new Intent();
        String showLogoutLabel = "showLogout";
        intent.setAction("com.huawei.hwid.ACTION_MAIN_SETTINGS");
        intent.setPackage("com.huawei.hwid");
        intent.putExtra("channel", 1000003);
        intent.putExtra(showLogoutLabel, true);
        return intent;
    }

    @Override
    protected void registerBroadCastRecv() {
        // Registered only with the in-app LocalBroadcastManager, so broadcasts from other apps
        // never reach it; unRegisterBroadCastRecv unregisters it and nulls the field.
        exitAccountReceiver = new ExitAccountReceiver();
        IntentFilter intentFilter = new IntentFilter("com.huawei.backup.exit_account");
        LocalBroadcastManager.getInstance(this).registerReceiver(exitAccountReceiver, intentFilter);
        super.registerBroadCastRecv();
    }

    @Override
    protected void unRegisterBroadCastRecv() {
        super.unRegisterBroadCastRecv();
        if (exitAccountReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitAccountReceiver);
            exitAccountReceiver = null;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        isEmui3 = WidgetBuilder.isEmui30();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initTitleView() {
        ActionBar actionBar = getActionBar();
        mActionBar = actionBar;
        String title = getString(AppResources.string.backup_setting);
        if (title != null && mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    @Override
    protected void initView() {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        // Only one fragment goes into the content area. replace removes any fragment already
        // there, and commitAllowingStateLoss lets the commit proceed even after state was saved,
        // at the risk of losing it on restore.
        if (isEmui3) {
            prefsFragment = PrefsFragment.newInstance();
            prefsFragment.setLayoutAdjust(isOrientation);
            fragmentManager = getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(android.R.id.content, prefsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            customPrefsFragment = CustomPrefsFragment.newInstance();
            fragmentManager = getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(android.R.id.content, customPrefsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void handleUiMessage(Message msg) {
        // For the new-version code, the bundle's "changelog" string becomes the body of the update
        // dialog.
        switch (msg.what) {
            case 28680: // 有新版本
                Bundle bundle = msg.getData();
                showUpdateDialog(bundle.getString("changelog"));
                break;

            case 28678: // 没有新版本
                DialogUtil.dismissDialog(this);
                Toast.makeText(getApplicationContext(), getString(AppResources.string.is_the_newest_version),
                    Toast.LENGTH_SHORT).show();
                break;

            case 28676: // 取不到版本信息
                // Dialog type 240 has no case in processDialog, so its button goes to the base
                // class handler.
                DialogUtil.showAlertDialog(this, null, getString(AppResources.string.update_cannot_check), this, null,
                    240, 1, false, false);
                break;
            case 28681: // 安装包校验失败
                // Type 242 is matched in processDialog, where any button simply dismisses the
                // dialog.
                DialogUtil.showAlertDialog(this, null, getString(AppResources.string.check_apkfile_fail), this, null,
                    242, 1, false, false);
                break;

            default:
                // Any other message code only closes whatever dialog DialogUtil is showing.
                DialogUtil.dismissDialog(this);
                break;
        }
    }

    private void showUpdateDialog(String updateDesc) {
        // Type 222 links this dialog to processDialog, where only the positive button starts the
        // update.
        DialogUtil.showConfirmDialog(this, getString(AppResources.string.update_dialog_tip), updateDesc, this, null,
            222, getString(AppResources.string.update_now), getString(AppResources.string.update_next_time), null,
            false, false);
    }

    @Override
    public void processDialog(int type, View view, int whichButton) {
        // Type 222 is the update offer, 242 the failed package check, and 400 is passed to
        // AccountDialogHelper; every other type, including 240, goes to the base class.
        switch (type) {
            case 222:
                if (DialogInterface.BUTTON_POSITIVE == whichButton && null != updater) {
                    updater.startUpdate();
                }
                break;
            case 242:
                DialogUtil.dismissDialog(this);
                break;
            case 400:
                AccountDialogHelper.handleDialog(this);
                break;
            default:
                super.processDialog(type, view, whichButton);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases both login helpers and the updater, each only if it was created, after which
        // any dialog still showing is closed.
        if (null != loginHelper) {
            loginHelper.release();
        }
        if (null != logoutHelper) {
            logoutHelper.release();
        }
        if (null != updater) {
            updater.destroy();
        }
        DialogUtil.dismissDialog(this);
    }

    @Override
    protected void doWithSDCardStateChange(String intentAction) {
        DialogUtil.dismissDialog(this);
    }

    @Override
    public void checkUpdate() {
        // The checking toast is shown before the network test, so it appears even when no check
        // starts and the network dialog follows.
        if (updater == null) {
            updater = new AppUpdater(this, uiHandler);
        }
        Toast.makeText(getApplicationContext(), getResources().getString(AppResources.string.update_checking_now),
            Toast.LENGTH_SHORT).show();
        if (NetUtil.isNetworkAvailable(this)) {
            updater.checkUpdate();
        } else {
            showNetworkErrorDialog();
        }
    }

    @Override
    public void loginAccount() {
        // Does nothing while offline. Otherwise any earlier helper is released first, so only one
        // login started here is pending.
        if (NetUtil.isNetworkAvailable(this)) {
            if (null != logoutHelper) {
                logoutHelper.release();
            }
            logoutHelper = new AccountLoginHelper(getApplicationContext());
            logoutHelper.setLoginListener(this);
            logoutHelper.login(this, 2);
        }
    }

    public boolean startAccountSettings() {
        Intent intent = createAccountIntent();
        PackageManager packageManager = getPackageManager();
        // isLogin is true when at least one activity resolves the intent. The activity is started
        // only then, and the same value is returned so the caller knows whether anything opened.
        boolean isLogin = !packageManager.queryIntentActivities(intent, 0).isEmpty();
        if (isLogin) {
            startActivityForResult(intent, 0);
        }
        return isLogin;
    }

    @Override
    public boolean isAccountSettingsAvailable() {
        Intent intent = createAccountIntent();
        PackageManager packageManager = getPackageManager();
        return !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }

    @Override
    public void onAccountItemClick() {
        // Clears the auto-login flag, so a failure of this user-started login shows the tip. If
        // offline, the network dialog is shown. If a user name is stored, account settings open
        // when they resolve. Otherwise a login starts.
        loggingIn = false;
        if (!NetUtil.isNetworkAvailable(this)) {
            showNetworkErrorDialog();
        } else if (!TextUtils.isEmpty(AccountHelper.getInstance().getLoginUserName())) {
            if (isAccountSettingsAvailable()) {
                startAccountSettings();
            }
        } else {
            loginAccount();
        }
    }

    @Override
    public void onLoginSuccess(Bundle bundle) {
        // Both keys default to null. Without a photo URL, the fragment gets a null bitmap at once
        // and shows the default avatar.
        loginUserName = bundle.getString("loginUserName", null);
        accountPhotoUrl = bundle.getString("accountPhotoUrl", null);
        if (accountPhotoUrl != null) {
            // The download runs off the main thread, and its result comes back through
            // bitmapHandler, which calls showAvatar on the main thread.
            AvatarDownloadThread avatarDownloadThread = new AvatarDownloadThread(getApplicationContext(), accountPhotoUrl,
                bitmapHandler);
            avatarDownloadThread.start();
        } else {
            showAvatar((Bitmap) null);
        }
    }

    private void showAvatar(Bitmap iconBitmap) {
        // Routes to whichever fragment initView created; if that fragment does not exist, the
        // update is dropped.
        if (isEmui3) {
            if (prefsFragment != null) {
                prefsFragment.updateAccountInfo(loginUserName, iconBitmap);
            }
        } else {
            if (customPrefsFragment != null) {
                customPrefsFragment.updateLoginInfo(loginUserName, iconBitmap);
            }
        }
    }

    private static class AvatarDownloadThread extends Thread {
        /**
         * Given the application context rather than the activity, so the running thread does not
         * hold the activity.
         */
        private Context context;

        private String avatarUrl;

        private Handler callback;

        public AvatarDownloadThread(Context context, String avatarUrl, Handler callback) {
            this.context = context;
            this.avatarUrl = avatarUrl;
            this.callback = callback;
        }

        @Override
        public void run() {
            AccountAvatarLoader loader = new AccountAvatarLoader(context);
            loader.loadAvatar(avatarUrl, callback);
        }
    }

    private static class BitmapHandler extends Handler {
        private WeakReference<SettingsActivity> activityRef;

        public BitmapHandler(SettingsActivity activity) {
            activityRef = new WeakReference<SettingsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference is cleared once the activity is collected, and the message is
            // then ignored.
            SettingsActivity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }
            if (activity != null) {
                // What 1 shows the Bitmap in obj and is ignored if obj is anything else. What 2
                // shows the default avatar, and other codes do nothing.
                switch (msg.what) {
                    case 1:
                        Object obj = msg.obj;
                        if (obj instanceof Bitmap) {
                            activity.showAvatar((Bitmap) obj);
                        }
                        break;
                    case 2:
                        activity.showAvatar((Bitmap) null);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onLoginResult(Bundle result) {
    }

    @Override
    public void onLoginFailed() {
        // Closes any showing dialog first. The failure tip, dialog type 518, appears only for
        // logins the user started, since onResume sets loggingIn for silent ones.
        DialogUtil.dismissDialog(this);
        if (!loggingIn) {
            DialogUtil.showTipDialog(this, null, getReString(AppResources.string.login_get_token_fail), this, 518, 1,
                false, false);
        }
    }

    private class ExitAccountReceiver extends BroadcastReceiver {
        ExitAccountReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isInfoOpen = LogUtil.isInfoEnabled();
            if (isInfoOpen) {
                LogUtil.info("SettingsActivity", "onReceive AccountExitBroadcastReceiver");
            }
            if (intent == null || !"com.huawei.backup.exit_account".equals(intent.getAction())) {
                return;
            }
            // Only the Normal exit reason resets the display, the reason
            // CustomPrefsFragment.finishLogout passes; other reasons or a missing extra leave it
            // as is. On EMUI 3 the exit button is also hidden.
            Serializable type = intent.getSerializableExtra("exit_reason");
            if (AccountLogoutHelper.LoginType.Normal == type) {
                if (isEmui3) {
                    if (prefsFragment != null) {
                        prefsFragment.updateAccountInfo(null, null);
                        prefsFragment.updateExitButton(false);
                    }
                } else {
                    if (customPrefsFragment != null) {
                        customPrefsFragment.updateLoginInfo(null, null);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads login state into whichever fragment exists. A silent auto-login is
        // then tried only when the device is online, auto-login is allowed, login is possible and
        // no user name is stored.
        boolean haveToken = !TextUtils.isEmpty(AccountHelper.getInstance().getLoginUserName());
        if (prefsFragment != null) {
            prefsFragment.showAccountInfo();
        }
        if (customPrefsFragment != null) {
            customPrefsFragment.refreshLoginState();
        }
        if (NetUtil.isNetworkAvailable(this) && AppUtils.isAutoLoginAllowed(this)
            && AccountLoginHelper.canLogin(getApplicationContext()) && !haveToken) {
            // Set before autoLogin starts, so a failure reported during it suppresses the tip in
            // onLoginFailed.
            loggingIn = true;
            if (null != loginHelper) {
                loginHelper.release();
            }
            loginHelper = new AccountLoginHelper(getApplicationContext());
            loginHelper.setLoginListener(this);
            loginHelper.autoLogin(true);
        }
    }

    /**
     * 当前网络不可用时，显示提示对话框
     */
    public void showNetworkErrorDialog() {
        // Builds a new dialog on each call. It cannot be dismissed by Back or an outside touch,
        // leaving its two buttons as the only way out.
        netDialog = WidgetBuilder.createDialog(this);
        netDialog.setMessage(getString(AppResources.string.alert_net_disconnect));
        netDialog.setNegativeButton(AppResources.string.cancel, null);
        netDialog.setCancelable(false);
        netDialog.setCanceledOnTouchOutside(false);
        netDialog.setPositiveButton(getString(AppResources.string.check_net_setting), createNetSettingsListener());
        netDialog.show();
        // Only below API level 26 does a helper thread run NetDialogRunnable with this activity.
        if (Build.VERSION.SDK_INT < 26) {
            new Thread(new NetDialogRunnable(this)).start();
        }
    }

    private DialogInterface.OnClickListener createNetSettingsListener() {
        return new NetSettingClickListener(this);
    }
}
