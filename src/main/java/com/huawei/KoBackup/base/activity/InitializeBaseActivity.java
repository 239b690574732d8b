/*
 * Runs the launch screen of a local backup app. It shows a user-agreement dialog or starts an
 * update check, inflates the main layout, and lists the newest local backup record with a footer
 * leading to the rest. Clicks go through an optional requirements dialog to the backup, restore,
 * file list, USB and settings screens. Every dialog reports back through onDialogResult, keyed by
 * the request code it was shown with. A LocalFileOperator queries and deletes backup files, and
 * its ServiceCallbackAdapter calls back to redraw the list, close progress dialogs or show errors.
 * The needsRefresh flag is set by storage changes and file broadcasts, and it decides whether a
 * resume or storage event re-queries the files behind a blocking progress dialog.
 */
package com.huawei.KoBackup.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.control.BackupModel;
import com.huawei.KoBackup.base.control.BackupService;
import com.huawei.KoBackup.base.control.FileOperator;
import com.huawei.KoBackup.base.control.LocalFileOperator;
import com.huawei.KoBackup.base.control.ServiceCallback;
import com.huawei.KoBackup.base.model.BackupFileInfo;
import com.huawei.KoBackup.base.util.DateFormatter;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.DialogMessageUtils;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.util.StoragePathHelper;
import com.huawei.KoBackup.base.util.StorageUtils;
import com.huawei.KoBackup.base.util.prefs.PrefsStore;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.base.widget.HwMenuLayout;
import com.huawei.KoBackup.base.widget.ListDialog;
import com.huawei.KoBackup.schedule.BackupScheduler;
import com.huawei.KoBackup.service.utils.ServiceUtils;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.android.update.UpdateChecker;
import com.huawei.android.useragreement.ui.AgreementLinkSpan;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialog;
import com.huawei.log.Logger;

import java.util.ArrayList;
import java.util.Timer;

public class InitializeBaseActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, DialogHelper.DialogListener {
   protected TextView queryText;
   protected View moreFilesView;
   protected LinearLayout backupFilesLayout;
   protected LinearLayout checkboxLayout;
   protected ViewGroup topButtonView;
   protected HwMenuLayout menuLayout;
   protected HwCustomMenuItem mainMenuItem;
   protected LinearLayout loadingLayout;
   protected ProgressBar progressBar;
   protected HwProgressDialog refreshDialog;
   protected HwProgressDialog deleteDialog;
   protected HwProgressDialog pendingDialog;
   protected FileOperator fileManager;
   protected BackupFileChangeReceiver fileChangeReceiver;
   protected ServiceCallback fileListener;
   /**
    * Raw list replaced on each refresh from fileManager.getDisplayFiles(). Its elements are cast
    * to BackupFileInfo and may be null, which hasBackupRecord and createRecordView check for.
    */
   protected ArrayList backupRecords;
   protected PrefsStore settings;
   protected UpdateChecker agreementTask;
   private TextView backupTextView;
   /**
    * Static, so it is shared by every instance. onCreate sets it, onDestroy clears it, and
    * cacheContactModules reads it.
    */
   private static boolean activityAlive = false;
   protected CheckBox encryptCheckBox;
   protected CheckBox agreementCheckBox;
   protected CheckBox requirementsCheckBox;
   /**
    * Index chosen by a long press in showItemMenu. The delete and file-info actions read it once
    * the list dialog returns.
    */
   protected int selectedPosition = -1;
   /**
    * Holds the tapped row index while the requirements dialog with code 446 is open, so
    * onDialogResult can open that row afterwards.
    */
   protected int clickedPosition;
   /**
    * Loaded from "show_agreement_dialog", which defaults to true. It becomes false once the user
    * accepts with the checkbox ticked.
    */
   protected boolean agreementEnabled;
   protected boolean agreementPending;
   /**
    * Set by storage changes and file broadcasts, and cleared when a list is shown or an error
    * arrives. showRefreshDialog re-queries only while it is true.
    */
   protected boolean needsRefresh = false;
   /**
    * Set at the end of initViews2. onCreateOptionsMenu builds nothing until it is true.
    */
   protected boolean viewsReady = false;
   protected boolean uiReady = false;
   protected ActionBarHelper actionBarHelper;
   
   /**
    * Created with this activity and handed to UpdateChecker, which posts its results through it.
    */
   private Handler messageHandler = new UpdateHandler(this);
   
   // Used by UpdateHandler to show the update prompt.
   static void access$300(final InitializeBaseActivity initializeBaseActivity, final String s, final String s2) {
      initializeBaseActivity.showUpdateDialog(s, s2);
   }
   
   public static void setActivityAlive(final boolean alive) {
      InitializeBaseActivity.activityAlive = alive;
   }
   
   public static boolean cacheContactModules() {
      return InitializeBaseActivity.activityAlive;
   }
   
   @Override
   protected void onCreate(final Bundle bundle) {
      // The flag is set before super.onCreate, so any code the base class runs during creation
      // already sees the activity as alive.
      Logger.reportEvent(1);
      setActivityAlive(true);
      super.onCreate(bundle);
   }
   
   @Override
   protected void onTitleChanged(final String s) {
      // For MEDIA_SHARED, the top button is disabled and the failure dialog is shown. For any
      // other value, the button is re-enabled, storage paths may be reloaded, the list is marked
      // stale and re-queried if the activity is resumed, and the options menu is rebuilt.
      if ("android.intent.action.MEDIA_SHARED".equals(s)) {
         if (Logger.isInfoEnabled()) {
            Logger.info("InitializeBaseActivity", "USB Stroage mode starts!");
         }
         // topButtonView is null until initViews2 has run, so both calls are skipped before the
         // layout exists.
         if (this.topButtonView != null) {
            this.topButtonView.setEnabled(false);
         }
         if (this.topButtonView != null) {
            this.showInitialFailDialog();
         }
      }
      else {
         if (this.topButtonView != null) {
            this.topButtonView.setEnabled(true);
         }
         if (this.resumed) {
            // A duration of 1 is Toast.LENGTH_LONG. The toast only appears while the activity is
            // in the foreground.
            Toast.makeText(this, R2.StringIds.storage_changed, 1).show();
         }
         this.scheduleStorageRefresh(s);
         // Set before showRefreshDialog, which acts only when the flag is true. If the activity is
         // not resumed, the next onResume picks the flag up through refreshOnResume.
         this.needsRefresh = true;
         if (this.resumed && this.topButtonView != null) {
            this.showRefreshDialog();
         }
         // Rebuilding the menu lets setupOptionsMenu show or hide the USB item for the new storage
         // state.
         this.invalidateOptionsMenu();
      }
   }
   
   private void scheduleStorageRefresh(final String s) {
      // Only MEDIA_MOUNTED and MEDIA_EJECT reload paths. They wait two seconds first, on the
      // calling thread. An interrupted wait is logged and the reload still runs.
      if (s.equals("android.intent.action.MEDIA_MOUNTED") || s.equals("android.intent.action.MEDIA_EJECT")) {
         try {
            Thread.sleep(2000L);
         }
         catch (InterruptedException ex) {
            if (Logger.isErrorEnabled()) {
               Logger.error("InitializeBaseActivity", "refreashUIcache error.");
            }
         }
         this.refreshStoragePaths();
      }
   }
   
   /**
    * Resets the stored paths, then asks the bound service for a location array. Going by the log
    * text, index 0 is internal memory, 1 the SD card and 2 USB OTG. Paths are stored again only
    * when index 0 is non-empty. Any exception, such as a null service or an array shorter than
    * three, is logged and swallowed.
    */
   private void refreshStoragePaths() {
      try {
         SettingsManager.getInstance().resetStoragePaths();
         final String[] location = this.remoteService.getLocation();
         if (location[2] != null && !"".equals(location[2]) && Logger.isDebugEnabled()) {
            Logger.debug("InitializeBaseActivity", "detect USB OTG Path!!!");
         }
         if (location[1] != null && !"".equals(location[1]) && Logger.isDebugEnabled()) {
            Logger.debug("InitializeBaseActivity", "detect SDcard Path!!!");
         }
         // An empty internal path leaves the paths in their reset state, because setStoragePaths
         // and updateLocations are skipped.
         if (location[0] != null && !"".equals(location[0])) {
            if (Logger.isDebugEnabled()) {
               Logger.debug("InitializeBaseActivity", "detect interior memory Path!!!");
            }
            SettingsManager.getInstance().setStoragePaths(location);
            StoragePathHelper.getInstance().updateLocations(location);
         }
         else if (Logger.isDebugEnabled()) {
            Logger.debug("InitializeBaseActivity", "Undetected storage!!");
         }
      }
      catch (Exception ex) {
         if (Logger.isErrorEnabled()) {
            Logger.error("InitializeBaseActivity", "refreshUiCachePath error.");
         }
      }
   }
   
   @Override
   protected void clearCallback() {
      ((BaseActivity)this).callback = new MainActivityCallback(this);
   }
   
   @Override
   protected BackupModel getListener() {
      // Builds a new BackupService on every call and keeps it in listener. onBindReady later wires
      // that listener to the file operator and callback.
      return this.listener = new BackupService();
   }
   
   @Override
   protected String getTitleText() {
      return this.getString(R2.StringIds.app_name);
   }
   
   @Override
   protected void initViews() {
      // These theme flags drive the stub layout choice in initViews2, the colouring in onResume
      // and the menu style in onCreateOptionsMenu.
      this.isEmuiTheme = ThemeUtil.isEmuiTheme();
      this.immersiveTheme = ThemeUtil.isImmersiveTheme();
      this.actionBar = this.getActionBar();
      this.actionBarHelper = new ActionBarHelper(this.actionBar, this);
   }
   
   @Override
   protected void initReceivers() {
      // The receiver is registered with LocalBroadcastManager, so it only hears broadcasts sent
      // inside this process. releaseReceivers undoes this.
      super.initReceivers();
      this.fileChangeReceiver = new BackupFileChangeReceiver();
      final IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.huawei.KoBackup.broadcast.action.backup_complete");
      intentFilter.addAction("com.huawei.KoBackup.broadcast.action.delete_file");
      LocalBroadcastManager.getInstance(this).registerReceiver(this.fileChangeReceiver, intentFilter);
   }
   
   @Override
   protected void onInit() {
      // settings must exist before initData, syncEncryptCheckBox and onClick run, since they all
      // read it. When encryption is disabled, the stored encrypt flag is forced to false.
      this.settings = new PrefsStore(this);
      this.agreementEnabled = this.settings.getBoolean("show_agreement_dialog", true);
      if (ServiceUtils.isEncryptDisabled()) {
         this.settings.putBoolean("encrypt_settings", false);
      }
   }
   
   @Override
   protected void onBindReady() {
      // A fresh operator and adapter are made on every bind. They are attached only if getListener
      // has already filled listener.
      super.onBindReady();
      this.fileManager = new LocalFileOperator();
      this.fileListener = new ServiceCallbackAdapter();
      if (this.listener != null) {
         this.listener.setFileOperator(this.fileManager);
         this.listener.setCallback(this.fileListener);
      }
   }
   
   @Override
   protected void initData() {
      // The layout must be set before initViews2 looks up views. After that, either the agreement
      // dialog opens or the update check starts at once. The reminder is scheduled either way.
      this.setContentView(ResourceUtil.getLayoutId(this, "launch_layout", R2.LayoutIds.launch_layout));
      this.initViews2();
      if (this.agreementEnabled) {
         this.showAgreementDialog(this.getAgreementTips());
      }
      else {
         this.startAgreementTask();
      }
      this.scheduleBackupReminder();
   }
   
   private void scheduleBackupReminder() {
      // A stored period of 0 (unset) falls back to 7. A last_backup of 0 is stamped with the
      // current time, so the first reminder counts from the first launch. For example, a fresh
      // install schedules period 7 with last_backup set to now.
      int period = this.settings.getInt("notification_period");
      final long lastBackup = this.settings.getLong("last_backup");
      if (period == 0) {
         period = 7;
      }
      if (0L == lastBackup) {
         final long currentTimeMillis = System.currentTimeMillis();
         this.settings.putLong("last_backup", currentTimeMillis);
      }
      new BackupScheduler(this).scheduleReminder(period);
   }
   
   @Override
   protected void onConfigChange(final Configuration configuration) {
   }
   
   /**
    * n is a format string that takes the app name, the agree label and the terms title. The first
    * occurrence of the terms title in the result gets an AgreementLinkSpan. For example, a title
    * of length 10 at index 40 spans 40 to 50.
    */
   public void showAgreementDialog(int n) {
      final View inflate = LayoutInflater.from((Context)this).inflate(R2.LayoutIds.agreement_dialog_view, (ViewGroup)null);
      final TextView textView = (TextView)inflate.findViewById(R2.ViewIds.dialog_message);
      this.agreementCheckBox = (CheckBox)inflate.findViewById(R2.ViewIds.dialog_checkbox_id);
      final SpannableString text = new SpannableString((CharSequence)this.getString(n, new Object[] { this.getString(R2.StringIds.app_name), this.getString(R2.StringIds.agree_btn), this.getString(R2.StringIds.terms_title) }));
      final String string = this.getString(R2.StringIds.terms_title);
      final int indexOf = text.toString().indexOf(string);
      // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge is not pulled
      // into the link.
      text.setSpan((Object)new AgreementLinkSpan(this, 0), indexOf, string.length() + indexOf, 33);
      textView.setText((CharSequence)text);
      // LinkMovementMethod makes the span respond to taps inside the TextView.
      textView.setMovementMethod(LinkMovementMethod.getInstance());
      // Request code 444 routes the button result to onDialogResult, where any result other than
      // -1 closes the activity.
      DialogHelper.showViewDialog(this, this.getString(R2.StringIds.dialog_title), inflate, this, 444, this.getString(R2.StringIds.agree_btn), this.getString(R2.StringIds.cancel), false, false);
   }
   
   /**
    * initData passes this format resource to showAgreementDialog.
    */
   public int getAgreementTips() {
      return R2.StringIds.overseas_useragreement_tips;
   }
   
   /**
    * n is 445, 446 or 447. onDialogResult uses it to resume the backup, open-record or file-list
    * action after the user agrees.
    */
   private void showAppRequirementsDialog(final int n) {
      final View requirementsView = DialogMessageUtils.createRequirementsView((Context)this);
      this.requirementsCheckBox = (CheckBox)requirementsView.findViewById(R2.ViewIds.dialog_checkbox_id);
      DialogHelper.showViewDialog(this, this.getString(R2.StringIds.dialog_title), requirementsView, this, n, this.getString(R2.StringIds.agree_btn), this.getString(R2.StringIds.cancel), false, false);
   }
   
   /**
    * Picks the stub layout, finds the views, wires the listeners and syncs the checkbox. It then
    * marks views ready and rebuilds the menu.
    */
   private void initViews2() {
      this.actionBarHelper.setTitle(this.getStringRes(R2.StringIds.app_name));
      try {
         final ViewStub viewStub = (ViewStub)this.findViewById(R2.ViewIds.main_layout_id);
         // EMUI themes that are not immersive swap the stub to the blur variant before it is
         // inflated. A failed inflate is only logged, and the lookups below may then return null.
         if (this.isEmuiTheme && !this.immersiveTheme) {
            viewStub.setLayoutResource(R2.LayoutIds.main_layout_blur);
         }
         viewStub.inflate();
      }
      catch (Exception ex) {
         if (Logger.isErrorEnabled()) {
            Logger.error("InitializeBaseActivity", "viewStub.inflate() fail");
         }
      }
      this.backupTextView = (TextView)this.findViewById(R2.ViewIds.backup_tv);
      this.topButtonView = (ViewGroup)this.findViewById(R2.ViewIds.top_btn_view);
      this.menuLayout = (HwMenuLayout)this.findViewById(R2.ViewIds.menu_layout);
      this.mainMenuItem = (HwCustomMenuItem)this.findViewById(R2.ViewIds.main_menu);
      this.backupFilesLayout = (LinearLayout)this.findViewById(R2.ViewIds.backup_files);
      this.checkboxLayout = (LinearLayout)this.findViewById(R2.ViewIds.cb_layout);
      this.encryptCheckBox = (CheckBox)this.findViewById(R2.ViewIds.encrypt_option);
      // The top button stays disabled until cacheMessageModules has shown a file list.
      this.topButtonView.setEnabled(false);
      this.loadingLayout = (LinearLayout)this.findViewById(R2.ViewIds.loading_id);
      this.progressBar = (ProgressBar)this.findViewById(R2.ViewIds.progressBar1);
      this.queryText = (TextView)this.findViewById(R2.ViewIds.query);
      ResourceUtil.setTextStyle(this.backupTextView);
      this.setupClickListeners();
      this.syncEncryptCheckBox();
      this.viewsReady = true;
      this.invalidateOptionsMenu();
   }
   
   private void startAgreementTask() {
      // Runs only once per activity instance. Update results come back through messageHandler.
      if (this.agreementTask == null) {
         this.agreementPending = true;
         (this.agreementTask = new UpdateChecker(this, this.messageHandler)).checkUpdate(false);
      }
   }
   
   /**
    * Storage is refreshed, then the operator is reset and handed the service, then the query
    * starts. Results arrive later through ServiceCallbackAdapter.
    */
   final void reloadFileList() {
      SettingsManager.getInstance().refreshStorage();
      this.fileManager.init();
      this.fileManager.setService(this.remoteService);
      this.fileManager.queryFiles();
   }
   
   /**
    * Request code 222 makes the confirm button start the download in onDialogResult.
    */
   private void showUpdateDialog(final String s, final String s2) {
      DialogHelper.showExtendedDialog(this, this.getString(R2.StringIds.update_dialog_title), ResourceUtil.getUpdateMessage(this, s, s2), this, null, 222, this.getString(R2.StringIds.update_dialog_update_now), this.getString(R2.StringIds.cancel_update), null, false, false);
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      if (Logger.isDebugEnabled()) {
         Logger.debug("InitializeBaseActivity", " onPause ");
      }
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      // In immersive mode the top area is painted with the primary colour. A suggested foreground
      // style of 1 picks the plain icon and selector, and 0 picks the _light ones. Any other value
      // leaves the drawables as they are.
      if (this.immersiveTheme) {
         final LinearLayout linearLayout = (LinearLayout)this.findViewById(R2.ViewIds.top_bg);
         final ImageView imageView = (ImageView)this.findViewById(R2.ViewIds.local_backup_icon_imageview);
         final TextView textView = (TextView)this.findViewById(R2.ViewIds.cb_tv);
         linearLayout.setBackground((Drawable)new ColorDrawable(ImmersionStyle.getPrimaryColor((Context)this)));
         switch (ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor((Context)this))) {
            case 1: {
               imageView.setImageDrawable(this.getResources().getDrawable(R2.DrawableIds.local_backup_icon));
               this.topButtonView.setBackground(this.getResources().getDrawable(R2.DrawableIds.circle_button_selector));
               break;
            }
            case 0: {
               imageView.setImageDrawable(this.getResources().getDrawable(R2.DrawableIds.local_backup_icon_light));
               this.topButtonView.setBackground(this.getResources().getDrawable(R2.DrawableIds.circle_button_selector_light));
               break;
            }
         }
         // The label colours follow the same foreground style that chose the drawables above.
         this.backupTextView.setTextColor(ResourceUtil.getForegroundColor((Context)this, ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor((Context)this))));
         textView.setTextColor(ResourceUtil.getForegroundColor((Context)this, ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor((Context)this))));
      }
      // Before the layout is inflated there is nothing to refresh.
      if (this.topButtonView != null) {
         this.refreshOnResume();
      }
   }
   
   /**
    * The checkbox is re-synced with preferences, storage paths are reloaded, and then the list is
    * re-queried, but only when needsRefresh is set.
    */
   private void refreshOnResume() {
      this.syncEncryptCheckBox();
      this.refreshStoragePaths();
      SettingsManager.getInstance().refreshStorage();
      this.showRefreshDialog();
   }
   
   private void setupClickListeners() {
      this.topButtonView.setOnClickListener(this);
      // The checkbox does not toggle itself. Taps on the surrounding layout reach onClick, which
      // decides the new state.
      this.encryptCheckBox.setClickable(false);
      if (ServiceUtils.isEncryptDisabled()) {
         // Visibility 8 is View.GONE, so the encryption option is removed from the layout when
         // encryption is disabled.
         this.checkboxLayout.setVisibility(8);
      }
      else {
         this.syncEncryptCheckBox();
         this.checkboxLayout.setOnClickListener(this);
      }
      if (this.mainMenuItem != null) {
         this.mainMenuItem.setOnClickListener(this);
      }
   }
   
   private void syncEncryptCheckBox() {
      // Runs only when the key exists, so a missing preference leaves the checkbox at its layout
      // default.
      if (this.settings != null && this.settings.contains("encrypt_settings")) {
         final boolean encrypted = this.settings.getBooleanValue("encrypt_settings");
         if (this.encryptCheckBox.isChecked() != encrypted) {
            this.encryptCheckBox.setChecked(encrypted);
         }
      }
   }
   
   @Override
   protected void onSetupComplete() {
   }
   
   /**
    * Disables the top button, clears cached files, drops the "more" footer and shows a
    * non-cancelable progress dialog before querying. cacheMessageModules later closes the dialog
    * and re-enables the button. With no fileManager, the button just stays disabled.
    */
   private void showRefreshDialog() {
      if (this.needsRefresh) {
         this.topButtonView.setEnabled(false);
         if (this.fileManager != null) {
            this.fileManager.clearFiles();
            if (this.moreFilesView != null) {
               this.backupFilesLayout.removeView(this.moreFilesView);
            }
            // The dialog is created once and reused. cacheMessageModules sets it back to null
            // after dismissing it.
            if (this.refreshDialog == null) {
               this.refreshDialog = ThemeUtil.createProgressDialog((Context)this);
            }
            this.refreshDialog.setMessage(this.getResources().getString(R2.StringIds.refresh_file));
            this.refreshDialog.setCancelable(false);
            this.refreshDialog.show();
            this.fileManager.queryFiles();
         }
      }
   }
   
   private void showEncryptOffTip() {
      // Request code 300. In onDialogResult, confirming turns encryption off and any other result
      // re-ticks the checkbox.
      DialogHelper.showConfirmDialog(this, this.getResources().getString(R2.StringIds.dialog_title), this.getResources().getString(R2.StringIds.encrypt_off_tip), this.getResources().getString(R2.StringIds.yes), this.getResources().getString(R2.StringIds.no), this, 300, 2, false, false);
   }
   
   @Override
   public boolean onLongClick(final View view) {
      // The tag is the Integer index set in createRecordView, unboxed here.
      return this.showItemMenu((int)view.getTag());
   }
   
   private boolean isIndexOutOfRange(final int n) {
      // A null list or an index at or past the end counts as out of range. For example, size 1 and
      // n=1 gives true.
      return this.backupRecords == null || n >= this.backupRecords.size();
   }
   
   public boolean hasBackupRecord(final int n) {
      // Also false when the entry at n is null.
      return this.backupRecords != null && !this.backupRecords.isEmpty() && (n < this.backupRecords.size() && this.backupRecords.get(n) != null);
   }
   
   public void onItemClick(final int n) {
      // Opening a record needs the bound service. Without it the tap is only logged.
      if (this.remoteService == null) {
         if (Logger.isErrorEnabled()) {
            Logger.error("InitializeBaseActivity", " onItemClick but mService is null");
         }
      }
      else if (this.hasBackupRecord(n)) {
         this.openBackupRecord((BackupFileInfo)this.backupRecords.get(n));
      }
   }
   
   public boolean showItemMenu(final int selectedPosition) {
      boolean shown = false;
      // The selection is recorded only for an existing non-null entry. The menu uses request code
      // 302, and in onDialogResult item 0 deletes and item 1 shows info.
      if (this.backupRecords != null && this.backupRecords.size() > selectedPosition && this.backupRecords.get(selectedPosition) != null) {
         this.selectedPosition = selectedPosition;
         final CharSequence[] charSequenceArray = this.getResources().getStringArray(R2.ArrayIds.file_manager_menu);
         this.showItemMenuDialog(this.getString(R2.StringIds.backup_file_option), charSequenceArray);
         shown = true;
      }
      return shown;
   }
   
   private void showItemMenuDialog(final String s, final CharSequence[] array) {
      DialogHelper.showListDialog(this, s, array, 302, this, true, false);
   }
   
   private void confirmDeleteFile() {
      if (!this.isIndexOutOfRange(this.selectedPosition)) {
         final int itemCount = ((BackupFileInfo)this.backupRecords.get(this.selectedPosition)).getItemCount();
         // The warning text is used only when needsDeleteWarning is true and the record holds at
         // least one item. Otherwise the message is built from itemCount. Both use request code
         // 101.
         if (StorageUtils.needsDeleteWarning() && itemCount > 0) {
            DialogHelper.showMessageDialog(this, this.getResources().getString(R2.StringIds.FileManager_delete), DialogMessageUtils.getDeleteWarning((Context)this), this, 101, 2, false, false);
         }
         else {
            DialogHelper.showMessageDialog(this, this.getResources().getString(R2.StringIds.FileManager_delete), DialogMessageUtils.getDeleteMessage((Context)this, itemCount), this, 101, 2, false, false);
         }
      }
   }
   
   private void showFileInfo() {
      // The event is reported even when the selection is out of range.
      Logger.reportEvent(7);
      if (!this.isIndexOutOfRange(this.selectedPosition)) {
         final BackupFileInfo backupFileInfo = (BackupFileInfo)this.backupRecords.get(this.selectedPosition);
         DialogHelper.showMessageDialog(this, this.getResources().getString(R2.StringIds.file_info), DialogMessageUtils.getFileInfo((Context)this, backupFileInfo), this, 301, 1, false, false);
      }
   }
   
   private void deleteFile() {
      if (!this.isIndexOutOfRange(this.selectedPosition)) {
         try {
            // The selected record is wrapped in a one-element list. The progress dialog appears
            // only if deleteFiles accepts the request. A RemoteException is logged and nothing is
            // shown.
            final ArrayList<BackupFileInfo> list = new ArrayList<BackupFileInfo>();
            list.add((BackupFileInfo)this.backupRecords.get(this.selectedPosition));
            if (this.fileManager.deleteFiles(list)) {
               this.showDeletingDialog();
            }
         }
         catch (RemoteException ex) {
            if (Logger.isErrorEnabled()) {
               Logger.error("InitializeBaseActivity", "deleteFile fail");
            }
         }
      }
   }
   
   private void showDeletingDialog() {
      // The timer goes to the dismiss listener along with the timeout task, so either the
      // dismissal or the timeout can end the wait. onFileDeleteDone dismisses the dialog.
      final Timer timer = new Timer();
      this.deleteDialog = ThemeUtil.createProgressDialog((Context)this);
      this.deleteDialog.setMessage(this.getResources().getString(R2.StringIds.deleting));
      this.deleteDialog.setCancelable(false);
      final DeleteDialogDismissListener onDismissListener = new DeleteDialogDismissListener(this, timer);
      this.deleteDialog.setOnDismissListener(onDismissListener);
      this.deleteDialog.show();
      // Give up waiting for the delete after one minute.
      timer.schedule(new DeleteTimeoutTask(this), 60000L);
   }
   
   protected void openBackupRecord(final BackupFileInfo backupFileInfo) {
      final boolean encrypted = backupFileInfo.isEncrypted();
      final Intent intent = new Intent();
      // onHide runs before either screen starts.
      this.onHide();
      // For an encrypted record, its password, check data and encrypt type are placed in the
      // SettingsManager singleton before the decrypt screen starts. A plain record opens the
      // module menu for a result with request code 1.
      if (encrypted) {
         intent.setClass((Context)this, (Class)BackupDecryptActivity.class);
         intent.putExtra("saveType", backupFileInfo.getSaveType());
         intent.putExtra("fileName", backupFileInfo.getFileName());
         intent.putExtra("softVersion", backupFileInfo.getSoftVersion());
         SettingsManager.getInstance().setPasswordInfo(backupFileInfo.getPasswordInfo());
         SettingsManager.getInstance().setCheckData(backupFileInfo.getCheckData());
         SettingsManager.getInstance().setEncryptType(backupFileInfo.getEncryptType());
         this.startActivity(intent);
      }
      else {
         intent.setClass((Context)this, (Class)ModuleMenuActivity.class);
         intent.putExtra("saveType", backupFileInfo.getSaveType());
         intent.putExtra("fileName", backupFileInfo.getFileName());
         this.startActivityForResult(intent, 1);
      }
   }
   
   private View createRecordView(final int n) {
      final BackupFileInfo backupFileInfo = (BackupFileInfo)this.backupRecords.get(n);
      final View inflate = this.getLayoutInflater().inflate(R2.LayoutIds.main_file_list_item, (ViewGroup)null);
      inflate.setBackgroundResource(R2.DrawableIds.normal_view_selector);
      inflate.setOnClickListener(this);
      inflate.setOnLongClickListener(this);
      // The index tag is what onClick and onLongClick read back to find the record.
      inflate.setTag((Object)n);
      final TextView textView = (TextView)inflate.findViewById(R2.ViewIds.filename_title);
      final TextView textView2 = (TextView)inflate.findViewById(R2.ViewIds.device_name);
      final TextView textView3 = (TextView)inflate.findViewById(R2.ViewIds.file_time);
      final ImageView imageView = (ImageView)inflate.findViewById(R2.ViewIds.file_lock_img);
      // A null entry keeps the row's layout defaults. Otherwise the lock icon shows only for
      // encrypted records, and the device name is hidden when null or empty.
      if (backupFileInfo != null) {
         textView.setVisibility(0);
         textView.setText(R2.StringIds.backup_record);
         if (backupFileInfo.isEncrypted()) {
            imageView.setVisibility(0);
         }
         else {
            imageView.setVisibility(8);
         }
         if (backupFileInfo.getDeviceName() != null && !backupFileInfo.getDeviceName().equals("")) {
            textView2.setVisibility(0);
            textView2.setText((CharSequence)backupFileInfo.getDeviceName());
         }
         else {
            textView2.setVisibility(8);
         }
         textView3.setText((CharSequence)DateFormatter.formatDate(this, Long.valueOf(backupFileInfo.getBackupTime())));
      }
      return inflate;
   }
   
   public void cacheMessageModules() {
      // The dialog is dismissed only when the activity is not finishing. The reference is cleared
      // so that showRefreshDialog creates a new one next time.
      if (this.refreshDialog != null && !this.isFinishing()) {
         this.refreshDialog.dismiss();
         this.refreshDialog = null;
      }
      this.needsRefresh = false;
      // The displayed list is replaced before redrawing. If redrawing throws, the error is logged
      // and the top button stays disabled.
      this.backupRecords = this.fileManager.getDisplayFiles();
      try {
         this.initModuleNames();
         this.topButtonView.setEnabled(true);
      }
      catch (Exception ex) {
         if (Logger.isErrorEnabled()) {
            Logger.error("InitializeBaseActivity", "showFileList() failed.");
         }
      }
   }
   
   public void cacheMediaModules() throws Exception {
      // Empty state: the list and spinner are hidden, and the loading layout shows a blank-page
      // icon with the no-record text at 12sp (unit 2 is COMPLEX_UNIT_SP).
      this.backupFilesLayout.setVisibility(8);
      this.progressBar.setVisibility(8);
      this.loadingLayout.setVisibility(0);
      this.queryText.setTextColor(this.getResources().getColor(R2.ColorIds.sub_tx_color));
      this.queryText.setTextSize(2, 12.0f);
      final Drawable drawable = this.getResources().getDrawable(R2.DrawableIds.ic_blankpage);
      this.queryText.setCompoundDrawablesWithIntrinsicBounds((Drawable)null, drawable, (Drawable)null, (Drawable)null);
      this.queryText.setText((CharSequence)this.getString(R2.StringIds.no_found_backup_record));
   }
   
   protected void initModuleNames() throws Exception {
      // A null or empty list shows the empty state. Otherwise only the first display record is
      // drawn as a row.
      if (this.backupRecords == null || this.backupRecords.size() == 0) {
         this.cacheMediaModules();
      }
      else if (this.backupRecords.size() > 0) {
         this.loadingLayout.setVisibility(8);
         this.backupFilesLayout.setVisibility(0);
         this.backupFilesLayout.removeAllViews();
         final View recordView = this.createRecordView(0);
         this.backupFilesLayout.addView(recordView);
         final ArrayList allFiles = this.fileManager.getAllFiles();
         // The footer appears only when getAllFiles has more than one entry, and it shows that
         // total. For example, 5 files gives a count of "5". moreFilesView is kept so
         // showRefreshDialog can remove it.
         if (allFiles != null && allFiles.size() > 1) {
            this.moreFilesView = this.getLayoutInflater().inflate(R2.LayoutIds.get_more_backupfile, (ViewGroup)null);
            ((TextView)this.moreFilesView.findViewById(R2.ViewIds.files_count)).setText((CharSequence)this.getString(R2.StringIds.backup_files_num, new Object[] { String.valueOf(allFiles.size()) }));
            this.moreFilesView.setOnClickListener(this);
            this.backupFilesLayout.addView(this.moreFilesView);
         }
      }
   }
   
   @Override
   protected void onStop() {
      super.onStop();
      if (Logger.isDebugEnabled()) {
         Logger.debug("InitializeBaseActivity", " onStop ");
      }
   }
   
   @Override
   protected void releaseReceivers() {
      super.releaseReceivers();
      // The field is nulled after unregistering, so a second call skips the unregister.
      if (this.fileChangeReceiver != null) {
         LocalBroadcastManager.getInstance(this).unregisterReceiver(this.fileChangeReceiver);
         this.fileChangeReceiver = null;
      }
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (Logger.isDebugEnabled()) {
         Logger.debug("InitializeBaseActivity", " onDestroy ");
      }
      // The update checker is released. If getAgreed is set, which the back key and dialog 212 do,
      // the process is killed by its own pid.
      setActivityAlive(false);
      if (this.agreementTask != null) {
         this.agreementTask.release();
      }
      if (this.getAgreed()) {
         Logger.debug("InitializeBaseActivity", "Exit.");
         android.os.Process.killProcess(this.myPid);
      }
   }
   
   private void onEncryptToggled(final boolean checked) {
      // A ticked box asks for confirmation (code 300) before encryption is switched off. An
      // unticked box turns encryption back on at once and stores true.
      if (checked) {
         this.showEncryptOffTip();
      }
      else {
         this.settings.putBoolean("encrypt_settings", true);
         this.encryptCheckBox.setChecked(true);
      }
   }
   
   private void startBackupMenu() {
      // Paths are reloaded so the save path matches the current storage. With encryption disabled,
      // the path comes from StoragePathHelper, otherwise from SettingsManager.
      this.refreshStoragePaths();
      String saveType;
      if (ServiceUtils.isEncryptDisabled()) {
         saveType = StoragePathHelper.getInstance().getSavePath(SettingsManager.getInstance().getCurrentStorage());
      }
      else {
         saveType = SettingsManager.getInstance().getStoragePath(SettingsManager.getInstance().getCurrentStorage());
      }
      // Reports event 4 for an encrypted backup and event 3 for a plain one, then passes the path
      // as the "saveType" extra.
      if (this.encryptCheckBox.isChecked()) {
         Logger.reportEvent(4);
      }
      else {
         Logger.reportEvent(3);
      }
      this.onHide();
      final Intent intent = new Intent();
      intent.setClass((Context)this, (Class)BackupMenuActivity.class);
      intent.putExtra("saveType", saveType);
      this.startActivity(intent);
   }
   
   private void openFileListActivity() {
      this.onHide();
      SettingsManager.getInstance().refreshStorage();
      final Intent intent = new Intent();
      intent.setClass((Context)this, (Class)FileListActivity.class);
      intent.putExtra("saveType", SettingsManager.getInstance().getStoragePath(SettingsManager.getInstance().getCurrentStorage()));
      this.startActivity(intent);
   }
   
   protected void showMainMenuDialog() {
      final ArrayList<String> list = new ArrayList<String>();
      // The OTG backup entry appears only when OTG storage is present, and settings is always
      // added last, giving one or two items. The count is passed to the click listener along with
      // the items.
      if (SettingsManager.getInstance().hasOtgStorage()) {
         list.add(this.getString(R2.StringIds.mediaQ_backup_btn_new, new Object[] { this.getString(R2.StringIds.otg) }));
      }
      list.add(this.getResources().getString(R2.StringIds.backup_setting));
      final int size = list.size();
      final String[] items = (String[])(String[])list.toArray(new String[size]);
      final ListDialog listDialog = new ListDialog((Context)this, R2.StyleIds.CustomDialogTheme);
      listDialog.setItems(items, new MainMenuClickListener(this, size));
      listDialog.setCancelable(true);
      listDialog.show();
   }
   
   @Override
   public void onClick(final View view) {
      // The preference is read on every click, defaulting to true. While it is true, each action
      // waits behind a requirements dialog whose request code names that action.
      final boolean showRequirements = this.settings.getBoolean("show_app_requirs", true);
      final int id = view.getId();
      if (id == R2.ViewIds.cb_layout) {
         this.onEncryptToggled(this.encryptCheckBox.isChecked());
      }
      else if (id == R2.ViewIds.top_btn_view) {
         if (showRequirements) {
            this.showAppRequirementsDialog(445);
         }
         else {
            this.startBackupMenu();
         }
      }
      else if (id == R2.ViewIds.fileitem) {
         // The position is saved before the dialog opens, so code 446 can still find the row
         // afterwards.
         this.clickedPosition = (int)view.getTag();
         if (showRequirements) {
            this.showAppRequirementsDialog(446);
         }
         else {
            this.onItemClick(this.clickedPosition);
         }
      }
      else if (id == R2.ViewIds.more) {
         if (showRequirements) {
            this.showAppRequirementsDialog(447);
         }
         else {
            this.openFileListActivity();
         }
      }
      else if (id == R2.ViewIds.main_menu) {
         this.showMainMenuDialog();
      }
   }
   
   protected void setupOptionsMenu(final Menu menu) {
      this.getMenuInflater().inflate(R2.MenuIds.other_backup_menu, menu);
      // The USB item is shown only with OTG storage, and its title is formatted with the OTG
      // label.
      if (SettingsManager.getInstance().hasOtgStorage()) {
         final String string = this.getString(R2.StringIds.mediaQ_backup_btn_new, new Object[] { this.getString(R2.StringIds.otg) });
         menu.findItem(R2.ViewIds.menu_usb).setTitle((CharSequence)string).setVisible(true);
      }
   }
   
   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      // Nothing is added before viewsReady. EMUI themes inflate the action bar menu, and other
      // themes show the in-layout menuLayout (visibility 0 is View.VISIBLE).
      if (this.viewsReady) {
         if (this.isEmuiTheme) {
            if (this.viewsReady) {
               if (this.isEmuiTheme) {
                  this.setupOptionsMenu(menu);
               }
               else if (this.menuLayout != null) {
                  this.menuLayout.setVisibility(0);
               }
            }
         }
         else if (this.menuLayout != null) {
            this.menuLayout.setVisibility(0);
         }
      }
      return super.onCreateOptionsMenu(menu);
   }
   
   public void decrementRef() {
      // Opens the USB backup screen only when OTG storage is present, calling onHide first.
      if (SettingsManager.getInstance().hasOtgStorage()) {
         this.onHide();
         final Intent intent = new Intent();
         intent.setClass((Context)this, (Class)UsbBackupActivity.class);
         this.startActivity(intent);
      }
   }
   
   public void openSettings2() {
      final Intent intent = new Intent();
      intent.setClass((Context)this, (Class)SettingsActivity.class);
      this.startActivity(intent);
   }
   
   @Override
   public boolean onOptionsItemSelected(final MenuItem menuItem) {
      // Every item returns true, including ones that match neither id.
      final int itemId = menuItem.getItemId();
      if (itemId == R2.ViewIds.menu_usb) {
         this.decrementRef();
      }
      else if (itemId == R2.ViewIds.menu_set) {
         this.openSettings2();
      }
      return true;
   }
   
   public void incrementRef() {
      // Dismisses without clearing the references, and skips any dialog while the activity is
      // finishing.
      if (this.refreshDialog != null && !this.isFinishing()) {
         this.refreshDialog.dismiss();
      }
      if (this.deleteDialog != null && !this.isFinishing()) {
         this.deleteDialog.dismiss();
      }
      if (this.pendingDialog != null && !this.isFinishing()) {
         this.pendingDialog.dismiss();
      }
   }
   
   @Override
   public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
      // Key code 4 is KEYCODE_BACK. It marks the activity agreed before finishing, so onDestroy
      // kills the process. The event still goes on to super.
      if (4 == n) {
         this.setAgreed(true);
         this.finish();
      }
      return super.onKeyDown(n, keyEvent);
   }
   
   @Override
   public void onDialogResult(final int n, final View view, final int n2) {
      switch (n) {
         case 444: {
            // Any result other than -1 on the agreement dialog closes the activity. Accepting
            // starts the update check and binds the service. A ticked checkbox stops the dialog
            // from showing again.
            if (-1 != n2) {
               this.finish();
               break;
            }
            this.startAgreementTask();
            this.bindBackupService();
            if (this.agreementCheckBox != null && this.agreementCheckBox.isChecked()) {
               this.settings.putBoolean("show_agreement_dialog", false);
               break;
            }
            break;
         }
         case 445: {
            // For codes 445 to 447, only -1 goes on. A ticked checkbox first stores
            // show_app_requirs as false so later clicks act directly.
            if (-1 == n2) {
               if (this.requirementsCheckBox != null && this.requirementsCheckBox.isChecked()) {
                  this.settings.putBoolean("show_app_requirs", false);
               }
               this.startBackupMenu();
               break;
            }
            break;
         }
         case 446: {
            if (-1 == n2) {
               if (this.requirementsCheckBox != null && this.requirementsCheckBox.isChecked()) {
                  this.settings.putBoolean("show_app_requirs", false);
               }
               this.onItemClick(this.clickedPosition);
               break;
            }
            break;
         }
         case 447: {
            if (-1 == n2) {
               if (this.requirementsCheckBox != null && this.requirementsCheckBox.isChecked()) {
                  this.settings.putBoolean("show_app_requirs", false);
               }
               this.openFileListActivity();
               break;
            }
            break;
         }
         case 300: {
            // Confirming turns encryption off. Any other result re-ticks the checkbox, because the
            // stored value was never changed.
            if (-1 == n2) {
               this.settings.putBoolean("encrypt_settings", false);
               this.encryptCheckBox.setChecked(false);
               break;
            }
            this.encryptCheckBox.setChecked(true);
            break;
         }
         case 229:
         case 240: {
            DialogHelper.handleCommonDialog(this);
            break;
         }
         // Code 212 comes from showErrorMessage, and any result marks the activity agreed and
         // exits.
         case 212: {
            this.setAgreed(true);
            this.finish();
            break;
         }
         case 302: {
            // Here n2 is the chosen list position, not a button result: 0 deletes and 1 shows file
            // info.
            switch (n2) {
               case 0: {
                  this.confirmDeleteFile();
                  break;
               }
               case 1: {
                  this.showFileInfo();
                  break;
               }
            }
            break;
         }
         case 101: {
            if (-1 == n2) {
               this.deleteFile();
               break;
            }
            break;
         }
         case 222: {
            // The download starts only on confirm, and only if an update checker exists.
            if (-1 == n2 && this.agreementTask != null) {
               this.agreementTask.startDownload();
               break;
            }
            break;
         }
      }
   }
   
   @Override
   public void onDialogDismiss(final int n) {
   }
   
   public void showErrorMessage(final Message message) {
      // Drops any pending refresh and closes open progress dialogs. The error code in arg1 is
      // mapped to text, and request code 212 makes closing the dialog exit the app.
      this.needsRefresh = false;
      this.incrementRef();
      final String errorMessage = ResourceUtil.getErrorMessage(message.arg1);
      DialogHelper.showMessageDialog(this, this.getStringRes(R2.StringIds.dialog_title), errorMessage, this, 212, 1, false, false);
   }
   
   public void onFileDeleteDone() {
      Logger.reportEvent(6);
      if (this.deleteDialog != null) {
         this.deleteDialog.dismiss();
         this.deleteDialog = null;
      }
      // The list is redrawn only when the operator is idle. Otherwise onTaskFinished redraws it
      // once processing stops.
      if (!this.fileManager.isProcessing()) {
         try {
            this.initModuleNames();
         }
         catch (Exception ex) {
            if (Logger.isErrorEnabled()) {
               Logger.error("InitializeBaseActivity", "hanldeFileDeleteDone() failed.");
            }
         }
      }
   }
   
   protected class BackupFileChangeReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String action = intent.getAction();
         // A missing extra reads as 0, so such broadcasts count as local changes too.
         final int intValue = Integer.valueOf(intent.getIntExtra("saveType", 0));
         if (("com.huawei.KoBackup.broadcast.action.backup_complete".equals(action) || "com.huawei.KoBackup.broadcast.action.delete_file".equals(action)) && intValue == 0) {
            if (Logger.isInfoEnabled()) {
               Logger.info("InitializeBaseActivity", "receiceve LOCAL files change BroadcastReceiver ");
            }
            // Only the flag is set. The re-query happens on the next onResume or storage change.
            InitializeBaseActivity.this.needsRefresh = true;
         }
      }
   }
   
   /**
    * Forwards each operator event to the activity. Refresh and record changes redraw the list, and
    * delete completion runs onFileDeleteDone. Started, paused and stopped tasks first dismiss open
    * dialogs and then show their own dialog.
    */
   private class ServiceCallbackAdapter extends ServiceCallback
   {
      @Override
      public void onRefresh() {
         InitializeBaseActivity.this.cacheMessageModules();
      }
      
      @Override
      public void onError(final Message message) {
         InitializeBaseActivity.this.showErrorMessage(message);
      }
      
      @Override
      public void onStart() {
      }
      
      @Override
      public void onTaskStarted() {
         InitializeBaseActivity.this.incrementRef();
         InitializeBaseActivity.this.showServiceErrorDialog();
      }
      
      @Override
      public void onRecordsChanged() {
         InitializeBaseActivity.this.cacheMessageModules();
      }
      
      @Override
      public void onDeleteDone() {
         InitializeBaseActivity.this.onFileDeleteDone();
      }
      
      @Override
      public void onTaskPaused() {
         InitializeBaseActivity.this.incrementRef();
         InitializeBaseActivity.this.showServiceTimeoutDialog();
      }
      
      @Override
      public void onTaskStopped() {
         InitializeBaseActivity.this.incrementRef();
         InitializeBaseActivity.this.showInitialFailDialog();
      }
      
      @Override
      public void onTaskFinished() {
         // The list is redrawn only when the operator is idle.
         if (!InitializeBaseActivity.this.fileManager.isProcessing()) {
            InitializeBaseActivity.this.cacheMessageModules();
         }
      }
   }
}
