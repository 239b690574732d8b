/*
 * Cloud account settings screen. initData shows CloudPrefsFragment under the EMUI theme and
 * CloudCustomPrefsFragment otherwise, and every later account-view update goes to whichever of the
 * two was created. onDialogNegative checks the network and the server URL: with no URL it starts a
 * login through AccountChecker, and otherwise it opens the external account settings screen if one
 * resolves. Login results come back through LoginCallback. Loaded info starts an avatar download
 * on a worker thread, which posts back through AvatarHandler to showAccountAvatar. A local
 * "exit_account" broadcast with a Normal logout clears the account view; that receiver lives
 * between initReceivers and releaseReceivers.
 */
package com.huawei.KoBackup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.huawei.KoBackup.R;
import com.huawei.KoBackup.base.activity.SettingsActivity;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.cloudservice.account.AccountChecker;
import com.huawei.KoBackup.cloudservice.account.AccountChecker.LogoutHelper.LogoutType;
import com.huawei.KoBackup.cloudservice.account.AccountHelper;
import com.huawei.KoBackup.cloudservice.account.AccountManager;
import com.huawei.KoBackup.cloudservice.account.LoginHelper;
import com.huawei.KoBackup.fragment.CloudCustomPrefsFragment;
import com.huawei.KoBackup.fragment.CloudPrefsFragment;
import com.huawei.KoBackup.app.ActivityTracker;
import com.huawei.log.Logger;
import com.huawei.android.net.NetworkUtil;

import java.lang.ref.WeakReference;

public class CloudSettingsActivity extends SettingsActivity implements LoginHelper.LoginCallback {
	/**
	 * initData sets only one of prefsFragment2 and customPrefsFragment2, chosen by isEmuiTheme,
	 * and later updates read the same flag to pick it.
	 */
	protected CloudPrefsFragment prefsFragment2;

	protected CloudCustomPrefsFragment customPrefsFragment2;

	private AccountExitReceiver exitReceiver;

	private String authAccount;

	private String userName;

	private String photoUrl;

	/**
	 * Created during field initialisation, so the handler is bound to the looper of the thread
	 * that constructs the activity, and avatar results are handled on that thread.
	 */
	private AvatarHandler avatarHandler = new AvatarHandler(this);

	@Override
	protected void initReceivers() {
		exitReceiver = new AccountExitReceiver();
		// It is registered with LocalBroadcastManager, so only broadcasts sent through that
		// manager within this process reach it.
		LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver,
				new IntentFilter("com.huawei.backup.exit_account"));
		super.initReceivers();

	}

	@Override
	protected void releaseReceivers() {
		super.releaseReceivers();
		// The null check plus clearing the field let releaseReceivers run more than once without
		// unregistering twice.
		if (exitReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
			exitReceiver = null;
		}
	}

	@Override
	protected void initData() {
		if (isEmuiTheme) {
			prefsFragment2 = CloudPrefsFragment.newInstance();
			getFragmentManager().beginTransaction().replace(android.R.id.content, prefsFragment2).commit();
		} else {
			customPrefsFragment2 = CloudCustomPrefsFragment.newInstance();
			getFragmentManager().beginTransaction().replace(android.R.id.content, customPrefsFragment2).commit();
		}
	}

	private Intent buildAccountSettingsIntent() {
		Intent accountIntent = new Intent();
		accountIntent.setAction("com.huawei.hwid.ACTION_MAIN_SETTINGS");
		// The explicit package limits resolution to the account app; the channel and showLogout
		// extras go to its settings screen.
		accountIntent.setPackage("com.huawei.hwid");
		accountIntent.putExtra("channel", 1000003);
		accountIntent.putExtra("showLogout", true);
		return accountIntent;
	}

	@Override
	public void onDialogNegative() {
		// When offline, an action dialog with id 241 is shown instead of any account step.
		if (!NetworkUtil.isNetworkConnected(this)) {
			DialogHelper
					.showActionDialog(this, getString(R.string.dialog_title), getString(R.string.alert_net_disconnect), this, null,
							241, getString(R.string.check_net_setting), "", null,
							false, false);
		} else {
			String serverUrl = AccountManager.getInstance().getServerUrl();
			// A null or empty server URL means there is no session yet, so a login is started
			// first.
			if (serverUrl == null || serverUrl.equals("")) {
				onDialogShown();
			} else {

				// cacheContactModules only checks that the account settings intent resolves.
				// isUpdateAvailable rebuilds the same intent and starts it, and its return value
				// is not used here.
				if (cacheContactModules()) {
					isUpdateAvailable();
				}
			}
		}
	}

	@Override
	public void onDialogShown() {
		if (NetworkUtil.isNetworkConnected(this)) {
			AccountChecker checker = new AccountChecker(this);
			checker.setLoginListener(this);
			// The wait dialog with id 500 stays up until showAccountAvatar or onTokenFailed calls
			// DialogHelper.dismissDialog.
			checker.login(this, 2);
			DialogHelper.showProgressDialog(this, null, getStringRes(R.string.FileManager_wait), this, null, 500,
					null);
		}
	}

	@Override
	public boolean isUpdateAvailable() {
		boolean isAvailable = false;
		Intent accountIntent = buildAccountSettingsIntent();
		PackageManager packMgmr = getPackageManager();
		// queryIntentActivities returns an empty list when nothing handles the intent. In that
		// case nothing starts and the method returns false; otherwise it starts the activity with
		// request code 0.
		if (packMgmr.queryIntentActivities(accountIntent, 0).size() != 0) {
			startActivityForResult(accountIntent, 0);
			isAvailable = true;
		}
		return isAvailable;
	}

	@Override
	public boolean cacheContactModules() {
		Intent accountIntent = buildAccountSettingsIntent();
		PackageManager packMgmr = getPackageManager();
		return packMgmr.queryIntentActivities(accountIntent, 0).size() != 0;
	}

	@Override
	public void onAccountInfoLoaded(Bundle data) {
		authAccount = data.getString("authAccount", null);
		userName = data.getString("loginUserName", null);
		photoUrl = data.getString("accountPhotoUrl", null);
		// When there is a photo URL, the download runs off this thread and the view updates later
		// through avatarHandler. When there is none, the view updates at once with no bitmap.
		if (photoUrl != null) {
			AvatarLoadThread loadThread = new AvatarLoadThread(this, photoUrl, avatarHandler);
			loadThread.start();
		} else {
			showAccountAvatar((Bitmap) null);
		}
	}

	@Override
	public void onAccountInfoEmpty(Bundle data) {
	}

	@Override
	public void onTokenFailed() {
		DialogHelper.dismissDialog(this);
		// Dialog id 400 makes the positive button finish the app (see onDialogClick). The account
		// view is then reset to the logged-out state.
		DialogHelper.showAlertDialog(this, getStringRes(R.string.dialog_title), getStringRes(R.string.login_get_token_fail), this,
				400, 1, false, false);
		if (isEmuiTheme) {
			prefsFragment2.updateAccountView(null, null, true);
		} else {
			customPrefsFragment2.updateAccountView(null, null, true);
		}
	}

	private void showAccountAvatar(Bitmap avatar) {
		DialogHelper.dismissDialog(this);
		String username = null;
		// The display name falls back to authAccount when userName is null or empty. For example,
		// userName "" with authAccount "abc" shows "abc".
		if (userName == null || userName.equals("")) {
			username = authAccount;
		} else {
			username = userName;
		}
		if (isEmuiTheme) {
			prefsFragment2.updateAccountView(username, avatar, false);
		} else {
			customPrefsFragment2.updateAccountView(username, avatar, false);
		}
	}

	@Override
	public void onDialogClick(int dialogId, View v, int which) {
		switch (dialogId) {
			case 400:
				if (-1 == which)
					ActivityTracker.finishApp(this);
				break;
			default:
				super.onDialogClick(dialogId, v, which);
				break;
		}
	}

	private static class AvatarHandler extends Handler {
		/**
		 * A weak reference lets the activity be garbage-collected while a message is pending;
		 * handleMessage then drops the message.
		 */
		private WeakReference activityRef;

		public AvatarHandler(CloudSettingsActivity activity) {
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CloudSettingsActivity activity = (CloudSettingsActivity) activityRef.get();
			if (activity == null) {
				return;
			}
			// what 1 carries the downloaded Bitmap in obj, and what 2 shows the account without an
			// avatar. Other codes are ignored.
			switch (msg.what) {
				case 1:
					activity.showAccountAvatar((Bitmap) msg.obj);
					break;
				case 2:
					activity.showAccountAvatar((Bitmap) null);
					break;
				default:
					break;
			}

		}
	}

	private class AvatarLoadThread extends Thread {
		private Context context;

		private String avatarUrl;

		private Handler callback;

		public AvatarLoadThread(Context context, String url, Handler callback) {
			this.context = context;
			this.avatarUrl = url;
			this.callback = callback;
		}

		@Override
		public void run() {
			AccountHelper accountHelper = new AccountHelper(context);
			// loadAvatar receives avatarHandler as callback, so its result goes back to the
			// activity's thread instead of touching views from this thread.
			accountHelper.loadAvatar(avatarUrl, callback);
		}
	}

	private class AccountExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Logger.isDebugEnabled()) {
				Logger.debug("CloudSettingsActivity", "onReceive AccountExitBroadcastReceiver");
			}
			String action = intent.getAction();
			if ("com.huawei.backup.exit_account".equals(action)) {
				// Only a Normal logout clears the view. A missing "exit_reason" extra yields null,
				// which does not match, so nothing changes.
				LogoutType logoutType = (LogoutType) intent.getSerializableExtra("exit_reason");
				if (LogoutType.Normal == logoutType) {
					if (isEmuiTheme) {
						prefsFragment2.updateAccountView(null, null, true);
					} else {
						customPrefsFragment2.updateAccountView(null, null, true);
					}
				}
			}
		}

	}
}
