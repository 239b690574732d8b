/*
 * Settings screen that puts one of two preference fragments into the content view, chosen by the
 * theme flag, and runs feedback and update checks from callbacks. cacheMessageModules creates the
 * UpdateChecker once, giving it the shared MessageHandler, shows a progress dialog, then either
 * starts a check or shows network dialog 241. Messages reaching MessageHandler go to
 * handleUpdateMessage, which shows result dialogs. Picking button -1 on dialog 222 starts the
 * download. initModuleNames reports whether feedback can open, and cacheMediaModules opens it.
 * onDestroy releases the checker.
 */
package com.huawei.KoBackup.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.fragment.CustomPrefsFragment;
import com.huawei.KoBackup.base.fragment.PrefsFragment;
import com.huawei.KoBackup.base.util.ActivityCallBack;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.android.network.NetworkUtil;
import com.huawei.android.update.UpdateChecker;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.log.Logger;

import java.lang.ref.WeakReference;

public class SettingsActivity extends BaseActivity
		implements View.OnClickListener, ActivityCallBack, DialogHelper.DialogListener {
	protected ActionBarHelper actionBarHelper;
	protected CustomPrefsFragment customPrefsFragment;
	protected UpdateChecker updateChecker;
	/**
	 * Created with the activity and shared with the UpdateChecker and the progress dialog, so
	 * every update message arrives on this one handler.
	 */
	protected MessageHandler handler = new MessageHandler(this);
	protected PrefsFragment prefsFragment;

	/**
	 * A new instance is made per call; it keeps the activity only for getString and the toast.
	 */
	private class FeedbackHelper {
		private Activity activity;

		public FeedbackHelper(Activity activity) {
			this.activity = activity;
		}

		protected void startFeedbackSafely() {
			try {
				startFeedbackActivity();
			} catch (Exception e) {
				if (Logger.isLoggable()) {
					Logger.e("SettingsActivity", "access PhoneserviceFeedBack failed.");
				}
				Toast.makeText(this.activity, SettingsActivity.this.getString(R2.StringIds.feedback_sorry), 0).show();
			}
		}

		// Feedback is only offered when the phone service is available and can handle the feedback intent.
		public boolean canOpenFeedback(PackageManager packageManager) {
			// Starts false, so a null PackageManager or an unavailable phone service gives false;
			// otherwise true only when at least one activity resolves the action.
			boolean isPhoneServiceAvailable = false;
			if (packageManager != null) {
				isPhoneServiceAvailable = ResourceUtil.isPhoneServiceAvailable();
				if (isPhoneServiceAvailable) {
					if (packageManager.queryIntentActivities(new Intent("com.huawei.phoneservice.FEEDBACK"), 0)
							.size() == 0) {
						isPhoneServiceAvailable = false;
					} else {
						isPhoneServiceAvailable = true;
					}
				}
			}
			return isPhoneServiceAvailable;
		}

		private void startFeedbackActivity() throws Exception {
			Intent intent = new Intent("com.huawei.phoneservice.FEEDBACK");
			intent.putExtra("appId", 2);
			intent.putExtra("questionType", this.activity.getString(R2.StringIds.app_name));
			SettingsActivity.this.startActivity(intent);
		}
	}

	static class MessageHandler extends Handler {
		/**
		 * get() returns null once the activity has been collected, which handleMessage checks for.
		 */
		WeakReference activityRef;

		public MessageHandler(SettingsActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SettingsActivity activity = (SettingsActivity) this.activityRef.get();
			// Messages that arrive after the activity is gone are dropped.
			if (msg != null && activity != null) {
				activity.handleUpdateMessage(msg);
			}
		}
	}

	@Override
	protected void onInit() {
		super.onInit();
		// initData reads this flag to pick the fragment, so it must be set before initData runs.
		isEmuiTheme = ThemeUtil.isEmuiTheme();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void initViews() {
		this.actionBar = getActionBar();
		String title = getString(R2.StringIds.backup_setting);
		// With no title or no action bar, actionBarHelper stays null.
		if (!(title == null || this.actionBar == null)) {
			this.actionBarHelper = new ActionBarHelper(this.actionBar, this);
			this.actionBarHelper.setTitle(title);
		}
	}

	@Override
	protected void initData() {
		// Only one of prefsFragment and customPrefsFragment is set; the other stays null.
		if (isEmuiTheme) {
			this.prefsFragment = PrefsFragment.newInstance();
			getFragmentManager().beginTransaction().replace(16908290, this.prefsFragment)
					.commitAllowingStateLoss();
		} else {
			this.customPrefsFragment = CustomPrefsFragment.newInstance();
			getFragmentManager().beginTransaction().replace(16908290, this.customPrefsFragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	// Results posted by the update checker.
	private void handleUpdateMessage(Message msg) {
		// Codes 28676 and 28678 show a one-button message dialog, 28680 builds the update prompt,
		// and any other code dismisses the current dialog, such as the progress dialog.
		switch (msg.what) {
			case 28676:
				DialogHelper.showMessageDialog(this, getString(R2.StringIds.dialog_title), getString(R2.StringIds.update_cannot_check), this, null, 240, 1, false, false);
				return;
			case 28678:
				DialogHelper.showMessageDialog(this, getString(R2.StringIds.dialog_title), getString(R2.StringIds.update_no_new_version), this, null, 229, 1, false, false);
				return;
			case 28680:
				Bundle data = msg.getData();
				// If the message carries no bundle, getData gives an empty one, so both strings
				// are null when passed on.
				showUpdateDialog(data.getString("versionName"), data.getString("changelog"));
				return;
			default:
				DialogHelper.dismiss(this);
				return;
		}
	}

	private void showUpdateDialog(String newVersion, String changelog) {
		// Id 222 sends the user's choice back to onDialogClick.
		DialogHelper.showConfirmDialog(this, getString(R2.StringIds.update_dialog_title), ResourceUtil.getUpdateMessage(this, newVersion, changelog), this, null, 222, getString(R2.StringIds.update_dialog_update_now), getString(R2.StringIds.cancel_update), null, false, false);
	}

	@Override
	public void onDialogCancel(int id) {
	}

	@Override
	public void onDialogNegative() {
	}

	@Override
	public void onDialogClick(int id, View v, int which) {
		switch (id) {
			case 222:
				// Downloads only for button -1 and only when a checker exists; any other button
				// leaves the dialog's own handling alone.
				if (-1 == which && this.updateChecker != null) {
					this.updateChecker.downloadUpdate();
					return;
				}
				return;
			case 241:
				// On the network dialog, button -1 opens system settings; any other choice
				// dismisses the dialog.
				if (-1 == which) {
					Intent intent = new Intent("android.settings.SETTINGS");
					intent.setFlags(268435456);
					// Stays empty if the package lookup fails; sharedUserId may also be null when
					// none is declared.
					String uid = "";
					try {
						uid = getPackageManager().getPackageInfo(getPackageName(), 1).sharedUserId;
					} catch (PackageManager.NameNotFoundException e) {
						Logger.e("SettingsActivity", "NameNotFoundException");
					}
					intent.putExtra("uid", uid);
					startActivity(intent);
					return;
				}
				DialogHelper.dismiss(this);
				return;
			default:
				return;
		}
	}

	@Override
	public void onDialogShown() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The checker exists only if an update check ran, since it is created lazily.
		if (this.updateChecker != null) {
			this.updateChecker.release();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The action bar icon closes the screen.
			case android.R.id.icon1:
				finish();
				return;
			default:
				return;
		}
	}

	@Override
	protected void onTitleChanged(String name) {
		// Any title change closes an open dialog.
		DialogHelper.dismiss(this);
	}

	@Override
	public void cacheMediaModules() {
		new FeedbackHelper(this).startFeedbackSafely();
	}

	@Override
	public boolean initModuleNames() {
		return new FeedbackHelper(this).canOpenFeedback(getPackageManager());
	}

	@Override
	public void cacheMessageModules() {
		// Created once and reused for later checks with the same handler.
		if (this.updateChecker == null) {
			this.updateChecker = new UpdateChecker(this, this.handler);
		}
		// The progress dialog appears before the network test, so without a connection dialog 241
		// follows it.
		DialogHelper.showProgressDialog(this, null, getResources().getString(R2.StringIds.update_checking), this, null, 228, this.handler);
		if (NetworkUtil.isNetworkConnected(this)) {
			this.updateChecker.checkUpdate(true);
		} else {
			DialogHelper.showConfirmDialog(this, getString(R2.StringIds.dialog_title), getString(R2.StringIds.alert_net_disconnect), this, null, 241, getString(R2.StringIds.check_net_setting), "", null, false, false);
		}
	}

	public boolean cacheContactModules() {
		// Always false here.
		return false;
	}

	@Override
	public boolean isUpdateAvailable() {
		// Always false, regardless of any check result.
		return false;
	}
}
