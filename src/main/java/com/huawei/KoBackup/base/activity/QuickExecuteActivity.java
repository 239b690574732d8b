/*
 * Drives a screen that runs a backup over the logic names passed in the launch intent and shows
 * per-item and overall progress. onInit reads the intent extras and a one-time snapshot of
 * SettingsManager, onBindReady wires a ModuleOperation and an ExecuteListener into the
 * BackupSettings listener, and doQuickBackup or doQuickBackupNew start the work, then show the top
 * bar and attach the adapter. Service messages reach handleMessage, which keeps one ModuleState
 * per logic id in logicInfos and dispatches it through logicHandlers; the adapter then asks
 * getView, which renders each row from that map. The flags finished, failed, userAborted and
 * exitRequested decide which finish text, dialog or notification appears, and a static
 * activityCount tracks live instances.
 */
package com.huawei.KoBackup.base.activity;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.adapter.ModuleAdapter;
import com.huawei.KoBackup.base.bean.ModuleState;
import com.huawei.KoBackup.base.model.BackupModel;
import com.huawei.KoBackup.base.model.BackupSettings;
import com.huawei.KoBackup.base.model.ModuleOperation;
import com.huawei.KoBackup.base.model.ServiceCallback;
import com.huawei.KoBackup.base.notification.NotificationHelper;
import com.huawei.KoBackup.base.util.ActivityStateReporter;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.util.StoragePathHelper;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.base.widget.RoundProgressBar;
import com.huawei.KoBackup.base.widget.SlidingUpPanelLayout;
import com.huawei.KoBackup.service.utils.BackupConstant;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.dialog.alert.LoadingDialog;
import com.huawei.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * As the ModuleAdapterCallback, this activity supplies the adapter's row views and row count
 * itself (getView, cacheMessageModules). As the DialogListener, it receives every button press
 * through onDialogResult, keyed by the numeric dialog id it passed to DialogHelper.showDialog.
 */
public class QuickExecuteActivity extends BaseActivity implements View.OnClickListener, ModuleAdapter.ModuleAdapterCallback, DialogHelper.DialogListener {
	/**
	 * Logic name to display label. It is built from the "modules" extra only when that list
	 * matches logicNames in length. ItemLabelLoader rebuilds it on a worker thread, and getView
	 * reads it for each row.
	 */
	protected Map moduleLabels = null;
	protected ArrayList logicNames = null;
	/**
	 * Shared by all instances: onCreate increments it, and onDestroy decrements it but never below
	 * zero. onInit treats a value of 2 or more as a second live instance.
	 */
	private static int activityCount = 0;
	protected ActionBarHelper actionBarHelper;
	protected ModuleOperation taskRunner;
	protected ExecuteListener taskListener;
	protected ItemLabelLoader labelThread;
	protected ModuleAdapter adapter;
	private View finishView;
	protected Intent launchIntent;
	protected ListView listView;
	protected LayoutInflater inflater;
	protected TextView stateText;
	protected LinearLayout topBar;
	protected TextView warningText;
	protected RoundProgressBar progressBar;
	/**
	 * Set by startBackup and onAbortDone, and cleared again by onFinishMessage. While it is true,
	 * back, cancel and home close the screen instead of asking to stop, and decrementRef posts a
	 * notification without progress.
	 */
	protected boolean finished = false;
	/**
	 * Written only by showFinishView. Once it is true, updateItemStatus paints every row red with
	 * canceledMsg, whatever its ModuleState says.
	 */
	protected boolean failed = false;
	protected boolean encrypted = false;
	protected String password = null;
	protected String storagePath = null;
	/**
	 * Fraction of the current item that updateProgress adds on top of the completed items when
	 * called with doNotify false.
	 */
	protected double progressWeight = 0.0D;
	protected HwCustomMenuItem menuItem;
	/**
	 * Locale captured in onSaveInstanceState. While it is still the initial empty string, onResume
	 * skips the locale comparison entirely.
	 */
	protected String localeTag = "";
	/**
	 * Logic id to ModuleState, filled only by handleMessage. Its size also sets the list scroll
	 * position in onProgressMessage.
	 */
	protected HashMap logicInfos = new HashMap();
	protected LoadingDialog loadingDialog;
	/**
	 * Last text shown in the state or finish view. decrementRef uses it as the notification text.
	 */
	protected String statusText = null;
	protected MenuItem cancelMenuItem;
	protected boolean userAborted = false;
	protected Intent resultIntent;
	protected String canceledMsg;
	protected int action;
	protected double progressPercent;
	/**
	 * True only between onResume and onPause. It decides whether progress goes to a notification
	 * (paused) or the notification is cancelled (visible).
	 */
	protected boolean resumed4 = false;
	protected SlidingUpPanelLayout slidingPanel;
	/**
	 * Once set, onPause stops posting the progress notification, so closing the screen on purpose
	 * leaves none behind.
	 */
	protected boolean exitRequested = false;
	protected boolean storageError = false;
	protected int completedCount = 0;
	/**
	 * Starts at 1 and is replaced by the number of logic names. It is the divisor in
	 * updateProgress.
	 */
	protected int totalCount = 1;
	protected NotificationHelper backupController = null;
	protected Configuration currentConfig;
	protected BroadcastReceiver localeReceiver = null;
	// Maps each progress message type to the handler that updates the module state
	private final QuickExecuteActivity.MessageRoute[] logicHandlers = new QuickExecuteActivity.MessageRoute[]{
			new QuickExecuteActivity.MessageRoute(2, new LogicResultHandler2(this)), new QuickExecuteActivity.MessageRoute(0, new LogicResultHandler0(this)),
			new QuickExecuteActivity.MessageRoute(4, new LogicResultHandler4(this)), new QuickExecuteActivity.MessageRoute(6, new LogicResultHandler6(this)),
			new QuickExecuteActivity.MessageRoute(11, new LogicResultHandler11(this)), new QuickExecuteActivity.MessageRoute(12, new LogicResultHandler12(this)),
			new QuickExecuteActivity.MessageRoute(28, new LogicResultHandler28(this)), new QuickExecuteActivity.MessageRoute(23, new LogicResultHandler23(this)),
			new QuickExecuteActivity.MessageRoute(27, new LogicResultHandler27(this))};

	/**
	 * Despite the name, this only registers a receiver for locale changes.
	 * unregisterLocaleReceiver is its counterpart and is reached from releaseReceivers.
	 */
	protected void cacheContactModules() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.LOCALE_CHANGED");
		this.localeReceiver = new LocaleReceiver(this);
		this.registerReceiver(this.localeReceiver, filter);
	}

	/**
	 * Returns false while the topmost dialog is 8 or 210, the two error dialogs this class raises
	 * itself. The service callbacks check it so they do not stack a second error dialog over one
	 * already shown.
	 */
	final boolean canShowErrorDialog() {
		int id = DialogHelper.getTopDialogId();
		return id != 8 && id != 210;
	}

	/**
	 * Relabels whichever cancel control exists to OK with the tip icon. cancelMenuItem exists only
	 * with isEmuiTheme (options menu), menuItem only without it (in-layout view), so either may be
	 * null.
	 */
	protected void cacheMediaModules() {
		if (this.cancelMenuItem != null) {
			this.cancelMenuItem.setTitle(this.getResources().getString(R2.string.btn_ok));
			this.cancelMenuItem.setIcon(R2.drawable.menu_tip_selector);
		}

		if (this.menuItem != null) {
			this.menuItem.setTitle(this.getResources().getString(R2.string.btn_ok));
			this.menuItem.setIcon(R2.drawable.menu_tip_selector);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Counted before super.onCreate. With one instance already alive, the count becomes 2 and
		// onInit shows the blocking dialog 304.
		++activityCount;
		(new ActivityStateReporter(this)).report(1);
		// Registered before super.onCreate, so locale broadcasts are received from the start.
		this.cacheContactModules();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marker entry so a restored bundle can be recognised as coming from this screen.
		outState.putString("execute", "execute");

		try {
			// Reads the system-wide locale at save time. onResume compares it with the
			// configuration later delivered to onConfigChange.
			IActivityManager manager = ActivityManagerNative.getDefault();
			Configuration config = manager.getConfiguration();
			this.localeTag = config.locale.toString();
		} catch (RemoteException e) {
			if (Logger.isErrorEnabled()) {
				Logger.error("QuickExecuteActivity", "getConfiguration error.");
			}
		}

	}

	@Override
	protected void onInit() {
		this.resultIntent = new Intent();
		this.launchIntent = this.getIntent();
		// Another instance of this activity, or any ExecuteActivity, means a run is already in
		// progress, so dialog 304 is shown; only its positive button (-1) finishes this screen in
		// onDialogResult.
		if (activityCount >= 2 || ExecuteActivity.getInstanceCount() >= 1) {
			this.loadingDialog = DialogHelper.showDialog(this, this.getStringRes(R2.string.dialog_title), this.getStringRes(R2.string.allbackup_is_processing), this, 304, 1, false, false);
		}

		// totalCount stays 1 if the extra is missing or null.
		if (this.launchIntent.hasExtra("logicNames")) {
			this.logicNames = this.launchIntent.getStringArrayListExtra("logicNames");
			if (this.logicNames != null) {
				this.totalCount = this.logicNames.size();
			}
		}

		if (this.launchIntent.hasExtra("modules")) {
			ArrayList moduleNames = this.launchIntent.getStringArrayListExtra("modules");
			// Labels are paired by index, so both lists must have the same order. For example,
			// logicNames [a, b] with modules [A, B] gives a→A and b→B. On a size mismatch, no map
			// is built here.
			if (this.logicNames != null && moduleNames != null && this.logicNames.size() == moduleNames.size()) {
				this.moduleLabels = new HashMap();

				for (int i = 0; i < moduleNames.size(); ++i) {
					this.moduleLabels.put(this.logicNames.get(i), moduleNames.get(i));
				}
			}
		}

		// Without the extra, action is 5, and decrementRef never posts a notification for action
		// 5. With the extra, the fallback is the field's current value, 0.
		if (!this.launchIntent.hasExtra("action")) {
			this.action = 5;
		} else {
			this.action = this.launchIntent.getIntExtra("action", this.action);
		}

		// These are read once; settings changed later do not affect this run.
		this.encrypted = SettingsManager.getInstance().isEncrypted();
		this.password = SettingsManager.getInstance().getPassword();
		this.storagePath = SettingsManager.getInstance().getStoragePath();
		this.adapter = new ModuleAdapter(this);
		// Remembered so that onErrorMessage shows the read_storage_error dialog (8) instead of the
		// generic service error (210).
		if (ResourceUtil.isStorageUnavailable(this.getSaveType())) {
			this.storageError = true;
		}

	}

	@Override
	protected void onBindReady() {
		// The operation is built over the same logicNames list the rows come from. Both objects
		// are handed to listener only if getListener has set it.
		this.taskRunner = new ModuleOperation(this.logicNames);
		this.taskListener = new QuickExecuteActivity.ExecuteListener();
		if (this.listener != null) {
			this.listener.setOperation(this.taskRunner);
			this.listener.setServiceCallback(this.taskListener);
		}
	}

	@Override
	protected BackupModel getListener() {
		this.listener = new BackupSettings();
		return this.listener;
	}

	@Override
	protected void initViews() {
		// isEmuiTheme selects the cancel control for the rest of the screen: options menu when
		// true, in-layout HwCustomMenuItem when false.
		this.isEmuiTheme = ThemeUtil.isEmuiTheme();
		this.actionBar = this.getActionBar();
		if (this.actionBar != null) {
			this.actionBarHelper = new ActionBarHelper(this.actionBar, this);
			this.actionBarHelper.setTitle(this.getTitleText());
		}

	}

	@Override
	protected String getTitleText() {
		return this.getResources().getString(R2.string.quick_backup_menu);
	}

	@Override
	protected void initData() {
		(new ActivityStateReporter(this)).report(1);
		if (this.isEmuiTheme && !this.blurEnabled) {
			this.setContentView(R2.layout.executeactivity_main_list_blur);
		} else {
			this.setContentView(ResourceUtil.getLayoutResource(this, "executeactivity_main_list", R2.layout.executeactivity_main_list));
		}

		if (!this.isEmuiTheme) {
			this.menuItem = (HwCustomMenuItem) this.findViewById(R2.id.exe_menu);
		}

		this.slidingPanel = (SlidingUpPanelLayout) this.findViewById(R2.id.uppanel);
		this.topBar = (LinearLayout) this.findViewById(R2.id.top_bar);
		this.listView = (ListView) this.findViewById(R2.id.list_lv);
		// The top bar is emptied and given the bottom bar (state text, warning text, round
		// progress). It stays hidden (GONE, 8) until a backup starts and makes it visible.
		this.topBar.removeAllViews();
		this.inflater = (LayoutInflater) this.getSystemService("layout_inflater");
		View bottomBar = this.inflater.inflate(R2.layout.execute_bottombar, null);
		// MATCH_PARENT width (-1) and WRAP_CONTENT height (-2).
		bottomBar.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
		this.stateText = (TextView) bottomBar.findViewById(R2.id.exe_state);
		this.warningText = (TextView) bottomBar.findViewById(R2.id.warning_tx);
		this.progressBar = (RoundProgressBar) bottomBar.findViewById(R2.id.round_progress);
		this.topBar.addView(bottomBar);
		this.topBar.setVisibility(8);
		this.getWindow().getDecorView().setContentDescription(this.getTitleText());
	}

	@Override
	protected void onSetupComplete() {
		super.onSetupComplete();
		this.slidingPanel.setDragEnabled(true);
		this.slidingPanel.setScrollableView(this.listView);
		if (this.menuItem != null) {
			this.menuItem.setOnClickListener(this);
		}

		// The chosen text is copied into statusText so a notification posted before any finish
		// view already has a message.
		int backupTips = R2.string.complete_backuping;
		this.updateBackingUpTips();
		if (backupTips != -1 && this.stateText != null) {
			this.stateText.setText(this.getStringRes(backupTips));
			this.statusText = this.stateText.getText().toString();
		}

		if (this.progressBar != null) {
			this.progressBar.setProgress(0);
		}

	}

	@Override
	protected void clearCallback() {
		// Installs a fresh ServiceCallbackImpl in the inherited static callback. doQuickBackup and
		// doQuickBackupNew null it again in their finally blocks.
		callback = new ServiceCallbackImpl(this);
	}

	/**
	 * Returns the live instance count, not names.
	 */
	public static int initModuleNames() {
		return activityCount;
	}

	/**
	 * There are three outcomes. Finished without failure opens confirmation dialog 213, whose
	 * result sets exitRequested and finishes. Finished with failure finishes at once. Still
	 * running opens stop dialog 1001.
	 */
	private void onCancelClicked() {
		if (this.finished) {
			if (!this.failed) {
				DialogHelper.showDialog(this, this.getStringRes(R2.string.dialog_title), this.getString(R2.string.backup_finish_alert, new Object[]{this.getString(R2.string.app_name)}), this, 213, 1, false, false);
			} else {
				this.finish();
			}
		} else {
			this.showStopDialog();
		}

	}

	/**
	 * Always passes true, so the finish view takes its failed form and every row shows
	 * canceledMsg. startBackup is the path that shows it with failed false.
	 */
	private void showFinishState() {
		this.cacheMediaModules();
		this.showFinishView(true);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Swaps the bottom bar for the finish layout and nulls stateText and progressBar, so later
	 * setProgress, decrementRef and onResume calls skip the progress views. With blur, style 0
	 * selects the light drawables, style 1 the default finish icon, and any other style keeps the
	 * defaults; text colour follows the style in every case.
	 */
	private void showFinishView(boolean failed) {
		this.failed = failed;
		this.topBar.removeAllViews();
		this.stateText = null;
		this.progressBar = null;
		this.finishView = this.inflater.inflate(R2.layout.execute_finish, null);
		TextView finishTextView = (TextView) this.finishView.findViewById(R2.id.finish);
		TextView reStartTextView = (TextView) this.finishView.findViewById(R2.id.restart);
		Drawable errorDrawble = this.getResources().getDrawable(R2.drawable.execute_error);
		if (this.blurEnabled) {
			int foregroundStyle = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
			switch (foregroundStyle) {
				case 0:
					errorDrawble = this.getResources().getDrawable(R2.drawable.execute_error_light);
					finishTextView.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R2.drawable.execute_finish_light), null, null);
					break;
				case 1:
					finishTextView.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(R2.drawable.execute_finish), null, null);
					break;
				default:
					break;
			}

			finishTextView.setTextColor(ResourceUtil.getThemeColor(this, foregroundStyle));
		}

		// Success shows backup_finish. A failure shows backup_cancle when the user aborted and
		// text_back_up_fail otherwise. statusText mirrors the shown text so the notification
		// matches.
		if (!this.failed) {
			finishTextView.setText(this.getStringRes(R2.string.backup_finish));
			this.statusText = finishTextView.getText().toString();
		} else {
			finishTextView.setCompoundDrawablesWithIntrinsicBounds(null, errorDrawble, null, null);
			if (this.userAborted) {
				finishTextView.setText(this.getStringRes(R2.string.backup_cancle));
			} else {
				finishTextView.setText(this.getStringRes(R2.string.text_back_up_fail));
			}

			this.statusText = finishTextView.getText().toString();
			this.canceledMsg = this.getString(R2.string.canceled_msg);
		}

		// The restart link is hidden (GONE, 8), and the finish view is added full width and
		// centred (gravity 17).
		reStartTextView.setVisibility(8);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		params.gravity = 17;
		this.topBar.addView(this.finishView, params);
	}

	private void updateBackingUpTips() {
		int warningTips = R2.string.backing_up_tips;
		if (this.warningText != null) {
			// A trailing space is appended to the tip text.
			this.warningText.setText(this.getStringRes(warningTips) + " ");
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so the decrementRef call below sees the screen as paused
		// and posts the notification.
		this.resumed4 = false;
		super.onPause();
		if (!this.exitRequested && !this.finished) {
			this.decrementRef();
		}

		// Clears FLAG_KEEP_SCREEN_ON (128), which onResume sets while the screen is visible.
		this.getWindow().clearFlags(128);
	}

	/**
	 * Reapplies the immersion colour and the finish or error icon, light variants for style 0. It
	 * needs finishView and is only called from onResume once finishView exists.
	 */
	private void refreshFinishColors() {
		TextView finishTextView = (TextView) this.finishView.findViewById(R2.id.finish);
		Drawable errorDrawble = this.getResources().getDrawable(R2.drawable.execute_error);
		Drawable okDrawable = this.getResources().getDrawable(R2.drawable.execute_finish);
		int isLightStyle = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
		if (isLightStyle == 0) {
			errorDrawble = this.getResources().getDrawable(R2.drawable.execute_error_light);
			okDrawable = this.getResources().getDrawable(R2.drawable.execute_finish_light);
		}

		finishTextView.setTextColor(ResourceUtil.getThemeColor(this, isLightStyle));
		if (!this.failed) {
			finishTextView.setCompoundDrawablesWithIntrinsicBounds(null, okDrawable, null, null);
		} else {
			finishTextView.setCompoundDrawablesWithIntrinsicBounds(null, errorDrawble, null, null);
		}

	}

	@Override
	protected void onResume() {
		this.resumed4 = true;
		super.onResume();
		// Which branch runs depends on the phase: progressBar is non-null only before
		// showFinishView, and finishView only after it.
		if (this.blurEnabled && this.progressBar != null) {
			this.topBar.setBackground(new ColorDrawable(ImmersionStyle.getPrimaryColor(this)));
			int isLightStyle = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
			this.progressBar.setProgressColor(ResourceUtil.getThemeColor(this, isLightStyle));
			this.progressBar.setRoundColor(ResourceUtil.getThemeColor(this, isLightStyle));
			this.warningText.setTextColor(ResourceUtil.getThemeColor(this, isLightStyle));
			this.stateText.setTextColor(ResourceUtil.getThemeColor(this, isLightStyle));
		} else if (this.blurEnabled && this.finishView != null) {
			this.topBar.setBackground(new ColorDrawable(ImmersionStyle.getPrimaryColor(this)));
			this.refreshFinishColors();
		}

		// While the screen is visible, the notification is cancelled and the screen is kept on.
		this.incrementRef();
		this.getWindow().addFlags(128);
		// The check runs only when a configuration arrived and a locale was captured. Strings are
		// reloaded only if the two locales differ.
		if (this.currentConfig != null && !"".equals(this.localeTag)) {
			if (!this.currentConfig.locale.toString().equals(this.localeTag)) {
				this.refreshStrings();
			}

		}
	}

	/**
	 * Reloads resource-based texts after a locale change. stateText's tag, when set, must be an
	 * Integer resource id; any exception while setting texts is only logged. Label reloading is
	 * restarted on a new ItemLabelLoader, and an unfinished previous loader is cancelled first.
	 */
	private void refreshStrings() {
		if (this.warningText != null) {
			this.warningText.setText(R2.string.backing_up_tips);
		}

		try {
			if (this.cancelMenuItem != null) {
				if (this.finished) {
					this.cancelMenuItem.setTitle(R2.string.btn_ok);
				} else {
					this.cancelMenuItem.setTitle(R2.string.cancel);
				}
			}

			if (this.menuItem != null) {
				if (this.finished) {
					this.menuItem.setTitleRes(R2.string.btn_ok);
				} else {
					this.menuItem.setTitleRes(R2.string.cancel);
				}
			}

			if (this.stateText != null && this.stateText.getTag() != null) {
				this.stateText.setText(((Integer) this.stateText.getTag()).intValue());
			}
		} catch (Exception e) {
			if (Logger.isErrorEnabled()) {
				Logger.error("QuickExecuteActivity", "refreshString error.");
			}
		}

		if (this.labelThread != null && !this.labelThread.cancelled) {
			this.labelThread.cancel();
		}

		this.labelThread = new QuickExecuteActivity.ItemLabelLoader();
		this.labelThread.start();
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Posts notification 2 only while paused and action is not 5. A finished run passes progress
	 * -1. A running one passes the percent truncated to int, and only while statusText and
	 * progressBar still exist.
	 */
	public void decrementRef() {
		if (!this.resumed4 && 5 != this.action) {
			if (this.backupController == null) {
				this.backupController = new NotificationHelper(this);
			}

			if (this.finished) {
				this.backupController.showNotification(2, this.action, this.statusText, -1);
			} else if (this.statusText != null && this.progressBar != null) {
				this.backupController.showNotification(2, this.action, this.statusText, (int) this.progressPercent);
			}
		}

	}

	/**
	 * The helper is created lazily, as in decrementRef, so cancelling works even if nothing was
	 * ever posted.
	 */
	public void incrementRef() {
		if (this.backupController == null) {
			this.backupController = new NotificationHelper(this);
		}

		this.backupController.cancelNotification(2);
	}

	/**
	 * Checks are applied in order. failed overrides everything. No ModuleState, or one not
	 * started, means pending. Completed with count ≥ 0 and success shows the finish icon, a count
	 * for getModuleNames entries and contact_net* ids, and completed_msg otherwise. Any other
	 * completion is red: total 0 gives unfinish_text, and counted modules get half_finish (count 3
	 * of total 10 gives "3" and "7"). Otherwise a spinner shows the item as running.
	 */
	private void updateItemStatus(TextView moduleName, TextView moduleResult, String logicId, TextView statusText, ProgressBar progressBar) {
		progressBar.setVisibility(8);
		moduleResult.setVisibility(8);
		if (this.failed) {
			moduleName.setTextColor(this.getResources().getColor(R2.color.waring_red));
			statusText.setText(this.canceledMsg);
		} else if (!this.logicInfos.containsKey(logicId)) {
			if (this.failed) {
				moduleName.setTextColor(this.getResources().getColor(R2.color.waring_red));
				statusText.setText(this.canceledMsg);
			} else {
				moduleName.setTextColor(this.getResources().getColor(R2.color.first_tx_color));
				statusText.setText(R2.string.execute_pending);
			}
		} else {
			ModuleState moduleState = (ModuleState) this.logicInfos.get(logicId);
			if (!moduleState.isStarted()) {
				moduleName.setTextColor(this.getResources().getColor(R2.color.first_tx_color));
				statusText.setText(R2.string.execute_pending);
			} else if (moduleState.isCompleted()) {
				progressBar.setVisibility(8);
				if (moduleState.getCount() >= 0 && moduleState.isSucceeded()) {
					moduleResult.setVisibility(0);
					moduleResult.setText("");
					moduleResult.setBackgroundResource(R2.drawable.finish);
					moduleName.setTextColor(this.getResources().getColor(R2.color.first_tx_color));
					if (this.getModuleNames().contains(moduleState.getName()) || moduleState.getName().startsWith("contact_net")) {
						statusText.setText(this.getString(R2.string.one_items, new Object[]{Integer.valueOf(moduleState.getCount())}));
					} else {
						statusText.setText(this.getString(R2.string.completed_msg));
					}
				} else {
					moduleName.setTextColor(this.getResources().getColor(R2.color.waring_red));
					if (moduleState.getTotal() == 0) {
						statusText.setText(R2.string.unfinish_text);
					} else if (this.getModuleNames().contains(moduleState.getName()) || moduleState.getName().startsWith("contact_net")) {
						statusText.setText(this.getString(R2.string.half_finish, new Object[]{"" + moduleState.getCount(), "" + (moduleState.getTotal() - moduleState.getCount())}));
					} else {
						statusText.setText(this.getString(R2.string.unfinish_text));
					}
				}
			} else {
				progressBar.setVisibility(0);
				moduleResult.setVisibility(8);
				moduleName.setTextColor(this.getResources().getColor(R2.color.first_tx_color));
				statusText.setText(R2.string.text_backuping_data);
			}
		}

	}

	/**
	 * Rows are recycled through an ItemHolder stored as the view tag. The logic id for a position
	 * comes from logicNames, and its label from moduleLabels.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuickExecuteActivity.ItemHolder holder;
		String logicId = (String) this.logicNames.get(position);
		if (convertView == null) {
			convertView = this.inflater.inflate(R2.layout.backup_progress_item, parent, false);
			holder = new QuickExecuteActivity.ItemHolder();
			holder.moduleText = (TextView) convertView.findViewById(R2.id.module_tx);
			holder.itemProgressBar = (ProgressBar) convertView.findViewById(R2.id.progressBar_app);
			holder.progressText = (TextView) convertView.findViewById(R2.id.progress_tx);
			holder.printText = (TextView) convertView.findViewById(R2.id.module_print);
			convertView.setTag(holder);
		} else {
			holder = (QuickExecuteActivity.ItemHolder) convertView.getTag();
		}

		holder.printText.setVisibility(View.VISIBLE);
		holder.moduleText.setText((CharSequence) this.moduleLabels.get(logicId));
		// The result view carries its logic id, so the row can be matched back to its ModuleState.
		holder.progressText.setTag(logicId);
		this.updateItemStatus(holder.moduleText, holder.progressText, logicId, holder.printText, holder.itemProgressBar);
		return convertView;
	}

	@Override
	public boolean isItemEnabled(int position) {
		return true;
	}

	@Override
	public int cacheMessageModules() {
		return this.logicNames.size();
	}

	protected void unregisterLocaleReceiver() {
		// Nulling after unregistering prevents a second unregister, which the platform rejects
		// with IllegalArgumentException.
		if (this.localeReceiver != null) {
			this.unregisterReceiver(this.localeReceiver);
			this.localeReceiver = null;
		}

	}

	@Override
	protected void releaseReceivers() {
		super.releaseReceivers();
		this.unregisterLocaleReceiver();
	}

	@Override
	protected void onDestroy() {
		// Cancels the notification, releases the instance count, dismisses the loading dialog only
		// when the activity is not finishing, and empties both lists. Finally it ends this app's
		// own process, so static state such as activityCount does not outlive it.
		super.onDestroy();
		if (Logger.isDebugEnabled()) {
			Logger.debug("QuickExecuteActivity", " onDestroy");
		}

		this.failed = false;
		this.incrementRef();
		if (activityCount > 0) {
			--activityCount;
		}

		if (this.loadingDialog != null && !this.isFinishing()) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}

		if (this.moduleLabels != null) {
			this.moduleLabels.clear();
		}

		if (this.logicNames != null) {
			this.logicNames.clear();
		}

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Only the positive button (-1) acts. It aborts the remote work and sets userAborted, which
	 * sends onAbortDone down the user branch and silences onErrorMessage. Dialog 102 is shown with
	 * timeout value 300 for action 3 and 30 otherwise. userAborted stays false if there is no
	 * remoteService.
	 */
	private void handleStopWarning(int buttonIndex) {
		switch (buttonIndex) {
			case -1:
				try {
					if (this.remoteService != null) {
						this.remoteService.abortDoing();
						this.userAborted = true;
					}

					int timeout = 3 == this.action ? 300 : 30;
					DialogHelper.showDialog(this, this.getResources().getString(R2.string.dialog_title), this.getStringRes(R2.string.canceling_msg), this, null, 102, timeout, null);
				} catch (RemoteException e) {
					if (Logger.isErrorEnabled()) {
						Logger.error("QuickExecuteActivity", "processStopWarningDialog error.");
					}
				}
			default:
		}
	}

	@Override
	public void onDialogResult(int dlgId, View view, int buttonResId) {
		switch (dlgId) {
			case 8:
				DialogHelper.dismissDialog(this);
				this.finish();
				break;
			case 201:
				DialogHelper.dismissDialog(this);
				this.setResult(-1, this.resultIntent);
				this.finish();
				break;
			case 210:
				DialogHelper.dismissDialog(this);

				try {
					this.remoteService.abortDoing();
				} catch (Exception e) {
					if (Logger.isErrorEnabled()) {
						Logger.error("QuickExecuteActivity", "abortDoing error.");
					}
				}

				this.finish();
				break;
			case 212:
				DialogHelper.dismissDialog(this);
				this.finish();
				break;
			case 213:
				this.exitRequested = true;
				this.finish();
				break;
			case 304:
				if (-1 == buttonResId) {
					this.finish();
				}
				break;
			case 1001:
				this.handleStopWarning(buttonResId);
		}

	}

	/**
	 * The path comes from the current storage type, and all logic names go over as an array. Any
	 * exception finishes the screen, and the finally block clears the shared callback on both
	 * paths.
	 */
	final void doQuickBackupNew() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("QuickExecuteActivity", "doQuickBakcupAcme");
		}

		try {
			String path = StoragePathHelper.getInstance().getPath(SettingsManager.getInstance().getStorageType());
			if (this.remoteService.doBackupNew(path, this.getBackupFileName(), (String[]) this.logicNames.toArray(new String[0]))) {
			}

			this.topBar.setVisibility(0);
			this.listView.setAdapter(this.adapter);
		} catch (Exception e) {
			this.finish();
			if (Logger.isErrorEnabled()) {
				Logger.error("QuickExecuteActivity", "doQuickBakcupAcme error.");
			}
		} finally {
			callback = null;
		}

	}

	/**
	 * Falls back to the package name itself when the package cannot be found.
	 */
	private String getAppLabel(String package_) {
		PackageInfo packageInfo = this.getPackageInfoSafe(package_);
		return packageInfo != null ? packageInfo.applicationInfo.loadLabel(this.getPackageManager()).toString() : package_;
	}

	/**
	 * Returns null instead of throwing when the package is not installed.
	 */
	protected PackageInfo getPackageInfoSafe(String package_) {
		PackageInfo packageInfo = null;

		try {
			packageInfo = this.getPackageManager().getPackageInfo(package_, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// not installed: the caller falls back to the package name
		}

		return packageInfo;
	}

	/**
	 * Runs the operation with the settings snapshot taken in onInit, then shows the top bar and
	 * attaches the adapter so rows begin to render. Any exception finishes the screen, and the
	 * callback is cleared either way.
	 */
	final void doQuickBackup() {
		if (Logger.isDebugEnabled()) {
			Logger.debug("QuickExecuteActivity", "BackupMsgUtils.MSG_GET_BACKUP_ITEM_NUMBER_INFO");
		}

		try {
			this.taskRunner.execute(this.getSaveType(), this.getBackupFileName(), this.encrypted, this.storagePath, this.password, -1);
			this.topBar.setVisibility(0);
			this.listView.setAdapter(this.adapter);
		} catch (Exception e) {
			this.finish();
			if (Logger.isErrorEnabled()) {
				Logger.error("QuickExecuteActivity", "doQuickBackup error.");
			}
		} finally {
			callback = null;
		}

	}

	/**
	 * msg.what selects the route, arg1 is the new state, arg2 the total (0 keeps the previous
	 * total), and obj is a MsgData holding the logic id. Only the first matching route runs. For
	 * example, what=2, arg1=1, arg2=50 with id "x" creates and stores a ModuleState for "x" on
	 * first sight, sets state 1 and total 50, then calls the type-2 handler. With no id, a new
	 * unstored ModuleState is passed.
	 */
	public void handleMessage(Message msg) {
		int messageId = msg.what;
		int arg1 = msg.arg1;
		int logicMax = msg.arg2;
		String logicId = null;
		if (msg.obj != null) {
			BackupConstant.MsgData logicName = (BackupConstant.MsgData) msg.obj;
			logicId = logicName.obj;
		}
		int handlerCount = logicHandlers.length;
		for (int i = 0; i < handlerCount; ++i) {
			QuickExecuteActivity.MessageRoute moduleInfo = this.logicHandlers[i];
			if (moduleInfo.messageType == messageId) {
				ModuleState logicData = new ModuleState();
				if (logicId != null && !"".equals(logicId)) {
					if (!this.logicInfos.containsKey(logicId)) {
						this.logicInfos.put(logicId, logicData);
					} else {
						logicData = (ModuleState) this.logicInfos.get(logicId);
					}
				}

				if (logicData != null) {
					logicData.setName(logicId);
					logicData.setState(arg1);
					if (logicMax != 0) {
						logicData.setTotal(logicMax);
					}

					moduleInfo.listener.onLogicResult(logicData);
				} else if (Logger.isErrorEnabled()) {
					Logger.error("QuickExecuteActivity", "logicDataInfo is null.");
				}
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key (4) opens the stop dialog while running, but the event is still passed to
		// super in every case.
		if (4 == keyCode && !this.finished) {
			this.showStopDialog();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dialog 1001 has two buttons, and its result is handled by handleStopWarning. Once finished,
	 * this closes the screen directly and sets exitRequested.
	 */
	private void showStopDialog() {
		if (!this.finished) {
			String waiting = this.getStringRes(R2.string.stop_backup_dialog_message);
			DialogHelper.showDialog(this, this.getStringRes(R2.string.dialog_title), waiting, this, 1001, 2, false, false);
		} else {
			this.exitRequested = true;
			this.finish();
		}

	}

	/**
	 * Despite the name, this marks the run finished and shows the success form of the finish view.
	 * It then posts a final notification if paused, or cancels it if visible.
	 */
	final void startBackup() {
		this.finished = true;
		this.showFinishView(false);
		if (!this.resumed4) {
			this.decrementRef();
		} else {
			this.incrementRef();
		}

	}

	/**
	 * The percent is completed/total*100, plus one item's share times progressWeight when doNotify
	 * is false. For example, completed 2 of 5 gives 40; with doNotify false and weight 0.5 it adds
	 * 100/5*0.5 = 10, giving 50.
	 */
	private void updateProgress(boolean doNotify) {
		this.progressPercent = (double) this.completedCount * 1.0D / (double) this.totalCount * 100.0D;
		if (!doNotify) {
			this.progressPercent += 100.0D / (double) this.totalCount * this.progressWeight;
		}

		this.setProgress(this.progressPercent, doNotify);
	}

	private void setProgress(double progress, boolean doNotify) {
		// A value of exactly 100 leaves the bar unchanged. Nothing happens after showFinishView
		// has nulled progressBar.
		if (progress != 100.0D && this.progressBar != null) {
			this.progressBar.setProgress((int) progress);
			if (!this.resumed4 && doNotify) {
				this.decrementRef();
			}

		}
	}

	public void onItemFinished() {
		// Counted even when there is no progress bar to update.
		++this.completedCount;
		if (this.logicNames != null && this.progressBar != null) {
			this.updateProgress(true);
		}

	}

	@Override
	public void onItemSelected(int position) {
	}

	private String getBackupFileName() {
		// Uses "Backup" when the extra is missing or empty.
		return this.launchIntent.hasExtra("fileName") && !"".equals(this.launchIntent.getStringExtra("fileName")) ? this.launchIntent.getStringExtra("fileName") : "Backup";
	}

	@Override
	protected void onTitleChanged(String title) {
	}

	@Override
	protected void onConfigChange(Configuration newConfig) {
		// Kept only for onResume's locale comparison.
		this.currentConfig = newConfig;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu is used only with isEmuiTheme; otherwise the in-layout exe_menu view
		// plays the same role through onClick.
		if (this.isEmuiTheme) {
			this.getMenuInflater().inflate(R2.menu.exe_menu, menu);
			this.cancelMenuItem = menu.findItem(R2.id.menu_cancel);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * For home: while running, a failed state finishes at once and otherwise asks through dialog
	 * 1001; once finished, it always finishes. menu_cancel shares onCancelClicked with the
	 * in-layout control.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		String waiting;
		if (id == android.R.id.home) {
			if (!this.finished) {
				waiting = this.getStringRes(R2.string.stop_backup_dialog_message);
				if (this.failed) {
					this.finish();
				} else {
					DialogHelper.showDialog(this, this.getStringRes(R2.string.dialog_title), waiting, this, 1001, 2, false, false);
				}
			} else {
				this.finish();
			}
		} else if (id == R2.id.menu_cancel) {
			this.onCancelClicked();
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void finish() {
		super.finish();
		(new ActivityStateReporter(this)).report(2);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The in-layout control routes to the same cancel logic as the menu_cancel item.
		if (id == R2.id.exe_menu) {
			this.onCancelClicked();
		}

	}

	// Reloads the module labels, e.g. after the locale changed
	private class ItemLabelLoader extends Thread {
		/**
		 * Checked before each label. The run sets it at the end, so refreshStrings only cancels a
		 * loader that is still working.
		 */
		private boolean cancelled = false;

		protected void cancel() {
			this.cancelled = true;
		}

		@Override
		public void run() {
			// The map is created even when the run exits early, so it is non-null from here on.
			if (QuickExecuteActivity.this.moduleLabels == null) {
				QuickExecuteActivity.this.moduleLabels = new HashMap();
			}

			// Any missing source ends the run with labels unchanged.
			if (QuickExecuteActivity.this.logicNames == null || SettingsManager.getInstance().getLogicNames() == null || SettingsManager.getInstance().getModuleResIds() == null) {
				return;
			}

			List names = Arrays.asList(SettingsManager.getInstance().getLogicNames());
			int N = QuickExecuteActivity.this.logicNames.size();

			for (int i = 0; i < N && !this.cancelled; ++i) {
				String package_ = (String) QuickExecuteActivity.this.logicNames.get(i);
				// A known logic name takes the first resource id registered for it in
				// getModuleResIds. Anything else is treated as a package name and shows its app
				// label.
				if (names.contains(package_)) {
					QuickExecuteActivity.this.moduleLabels.put(QuickExecuteActivity.this.logicNames.get(i), QuickExecuteActivity.this.getStringRes(((Integer[]) SettingsManager.getInstance().getModuleResIds().get(package_))[0].intValue()));
				} else {
					QuickExecuteActivity.this.moduleLabels.put(QuickExecuteActivity.this.logicNames.get(i), QuickExecuteActivity.this.getAppLabel(package_));
				}
			}

			this.cancelled = true;
		}
	}

	/**
	 * Receives the service's progress, error, finish, abort and completion events and turns them
	 * into row updates, dialogs and the finish view.
	 */
	private class ExecuteListener extends ServiceCallback {
		@Override
		public void onProgressMessage(Message msg) {
			QuickExecuteActivity.this.handleMessage(msg);
			int messageId = msg.what;
			// After message types 2, 3, 28 and 29, the list scrolls so the three most recently
			// tracked items stay in view. For example, 5 tracked entries select position 2; up to
			// 3 entries select 0.
			if (2 == messageId || 3 == messageId || 28 == messageId || 29 == messageId) {
				QuickExecuteActivity.this.listView.setSelection(QuickExecuteActivity.this.logicInfos.size() > 3 ? QuickExecuteActivity.this.logicInfos.size() - 3 : 0);
			}

		}

		@Override
		public void onErrorMessage(Message msg) {
			if (!QuickExecuteActivity.this.canShowErrorDialog()) {
				if (Logger.isDebugEnabled()) {
					Logger.debug("QuickExecuteActivity", "needShowError()=false");
				}

			} else if (QuickExecuteActivity.this.userAborted) {
				if (Logger.isDebugEnabled()) {
					Logger.debug("QuickExecuteActivity", "userAbortDoing=true");
				}

			} else {
				try {
					QuickExecuteActivity.this.remoteService.abortDoing();
					QuickExecuteActivity.this.userAborted = false;
				} catch (Exception e) {
					if (!QuickExecuteActivity.this.canShowErrorDialog()) {
						if (Logger.isDebugEnabled()) {
							Logger.debug("QuickExecuteActivity", "needShowError()=false");
						}

					} else {
						if (QuickExecuteActivity.this.storageError) {
							DialogHelper.showDialog(QuickExecuteActivity.this, QuickExecuteActivity.this.getStringRes(R2.string.dialog_title), QuickExecuteActivity.this.getStringRes(R2.string.read_storage_error), QuickExecuteActivity.this, 8, 1, false, false);
						} else {
							DialogHelper.showDialog(QuickExecuteActivity.this, QuickExecuteActivity.this.getStringRes(R2.string.dialog_title), QuickExecuteActivity.this.getStringRes(R2.string.service_state_error), QuickExecuteActivity.this, null, 210, 1, false, false);
						}

						if (Logger.isErrorEnabled()) {
							Logger.error("QuickExecuteActivity", "abortDoing error.");
						}

					}
				}
			}
		}

		@Override
		public void onFinishMessage(Message msg) {
			if (!QuickExecuteActivity.this.canShowErrorDialog()) {
				if (Logger.isDebugEnabled()) {
					Logger.debug("QuickExecuteActivity", "needShowError()=false");
				}

			} else {
				DialogHelper.dismissDialog(QuickExecuteActivity.this);
				String errorMessage = ResourceUtil.getErrorMessage(msg.arg1);
				DialogHelper.showDialog(QuickExecuteActivity.this, QuickExecuteActivity.this.getStringRes(R2.string.dialog_title), errorMessage, QuickExecuteActivity.this, 212, 1, false, false);
				QuickExecuteActivity.this.finished = false;
				QuickExecuteActivity.this.showFinishState();
			}
		}

		@Override
		public void onAbortDone() {
			if (Logger.isDebugEnabled()) {
				Logger.debug("QuickExecuteActivity", "abort doing done!");
			}

			// An abort not started by the user shows dialog 210 unless an error dialog is already
			// up. A user abort sets exitRequested, so no notification follows, and shows the
			// finish view with the cancel text.
			QuickExecuteActivity.this.finished = true;
			if (!QuickExecuteActivity.this.userAborted) {
				if (!QuickExecuteActivity.this.canShowErrorDialog()) {
					if (Logger.isDebugEnabled()) {
						Logger.debug("QuickExecuteActivity", "needShowError()=false");
					}

				} else {
					DialogHelper.showDialog(QuickExecuteActivity.this, QuickExecuteActivity.this.getStringRes(R2.string.dialog_title), QuickExecuteActivity.this.getStringRes(R2.string.service_state_error), QuickExecuteActivity.this, null, 210, 1, false, false);
				}
			} else {
				DialogHelper.dismissDialog(QuickExecuteActivity.this);
				QuickExecuteActivity.this.exitRequested = true;
				QuickExecuteActivity.this.showFinishState();
			}
		}

		@Override
		public void onRetryRequested() {
			QuickExecuteActivity.this.showServiceErrorDialog();
		}

		@Override
		public void onCompleted() {
			// Only action 3 returns RESULT_OK (-1) to the caller. Any pending dialog is then
			// dismissed and the finish state shown.
			if (3 == QuickExecuteActivity.this.action) {
				QuickExecuteActivity.this.setResult(-1, QuickExecuteActivity.this.resultIntent);
			}

			DialogHelper.dismissDialog(QuickExecuteActivity.this);
			QuickExecuteActivity.this.showFinishState();
		}

		@Override
		public void onStopRequested() {
			QuickExecuteActivity.this.showInitialFailDialog();
		}
	}

	/**
	 * Views of one recycled row, found once and kept as the row's tag.
	 */
	static class ItemHolder {
		ProgressBar itemProgressBar;
		TextView moduleText;
		TextView progressText;
		TextView printText;
	}

	/**
	 * Pairs a message type with its handler. handleMessage scans the routes in array order and
	 * stops at the first match.
	 */
	private static class MessageRoute {
		int messageType;
		QuickExecuteActivity.LogicResultListener listener;

		MessageRoute(int messageType, QuickExecuteActivity.LogicResultListener listener) {
			this.messageType = messageType;
			this.listener = listener;
		}
	}

	/**
	 * Gets the ModuleState after handleMessage has set its name, state and any non-zero total.
	 */
	protected interface LogicResultListener {
		void onLogicResult(ModuleState info);
	}
}
