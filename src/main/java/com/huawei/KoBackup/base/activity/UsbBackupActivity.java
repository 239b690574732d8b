/*
 * Shows the backup files stored on a USB (OTG) device and starts backup, restore, delete and
 * settings flows from them. A bound service callback (ServiceEventListener) reports when a
 * BackupFileManager load or refresh is done. loadFileList then pulls the list, and
 * cacheContactModules draws the newest entry plus a "more" entry. A local broadcast receiver only
 * marks the list stale, and onResume reloads it through initModuleNames. Clicks and long presses
 * open dialogs through DialogHelper. Their results return to onDialogResult, keyed by request
 * codes such as 445–447, 101, 302 and 1058. selectedPosition and clickedIndex carry the chosen row
 * from the click to the dialog answer.
 */
package com.huawei.KoBackup.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.data.BackupFileInfo;
import com.huawei.KoBackup.base.logic.BackupFileManager;
import com.huawei.KoBackup.base.logic.BackupModel;
import com.huawei.KoBackup.base.logic.BackupService;
import com.huawei.KoBackup.base.logic.ServiceCallback;
import com.huawei.KoBackup.base.util.DateFormatter;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.DialogMessageUtils;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.util.StorageUtils;
import com.huawei.KoBackup.base.util.prefs.PrefsStore;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.base.widget.HwMenuLayout;
import com.huawei.KoBackup.base.widget.ListDialog;
import com.huawei.KoBackup.service.utils.ServiceUtils;
import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialog;
import com.huawei.log.Logger;

import java.util.ArrayList;
import java.util.Timer;

public class UsbBackupActivity extends BaseActivity
  implements View.OnClickListener, View.OnLongClickListener, DialogHelper.DialogListener
{
  /**
   * Request code for the "turn encryption off?" confirmation; onDialogResult keeps the checkbox
   * checked unless the answer is button type -1.
   */
  private static final int DIALOG_ENCRYPT_CLOSE = 300;

  /**
   * Row tapped while the requirements dialog was up, kept so result code 446 can replay
   * onFileClick for the same row.
   */
  protected int clickedIndex;
  protected CheckBox dialogCheckBox;
  /**
   * Holds BackupFileInfo entries taken from fileManager.getFileList(); null until the first
   * loadFileList, and an empty list leads to the empty view.
   */
  protected ArrayList fileList;
  private LinearLayout encryptLayout;
  private CheckBox encryptCheckBox = null;
  private HwProgressDialog loadingDialog = null;
  private View moreFilesView = null;
  protected LinearLayout loadingLayout;
  protected ProgressBar progressBar;
  protected TextView statusText;
  private LinearLayout fileListLayout = null;
  BackupFileManager fileManager;
  private ViewGroup topButtonView;
  private HwProgressDialog deleteProgressDialog;
  private FileChangeReceiver fileChangeReceiver;
  private ServiceCallback serviceCallback;
  private PrefsStore settingsStore;
  private HwMenuLayout menuLayout;
  private HwCustomMenuItem setMenuItem;
  /**
   * Row chosen by a long press; showFileInfo, incrementRef and deleteFile all index fileList with
   * it, so it is set only after showFileMenu has checked its bounds.
   */
  private int selectedPosition = -1;
  /**
   * Set by FileChangeReceiver and cleared by loadFileList; while false, onResume skips the reload.
   */
  private boolean fileListDirty = false;

  /**
   * Once true, loadFileList returns early, so a list that arrives after the user asked to abort is
   * not drawn.
   */
  protected boolean aborting = false;
  private TextView backupText;
  private ActionBarHelper actionBarTitle;

  @Override
  protected void onTitleChanged(String title)
  {
    // Shows a storage-changed dialog if the activity is on screen; its result code 1058 calls
    // finish(). Otherwise the activity finishes at once, since nobody would see the dialog.
    if (this.resumed)
    {
      DialogHelper.showDialog(this, getStringRes(R2.StringIds.dialog_title), getStringRes(R2.StringIds.storage_changed), this, 1058, 1, false, false);
    }
    else
    {
      finish();
    }
  }

  @Override
  protected void clearCallback()
  {
    this.callback = new ActivityPresenter(this);
  }

  @Override
  protected BackupModel getListener() {
    // Builds a new BackupService on every call and also keeps it in the listener field, which
    // onBindReady later wires up.
    this.listener = new BackupService();
    return this.listener;
  }

  @Override
  protected void onConfigChange(Configuration configuration)
  {
  }

  @Override
  protected String getTitleText()
  {
    return getString(R2.StringIds.mediaQ_backup_btn_new, new Object[] { getString(R2.StringIds.otg) });
  }

  @Override
  protected void initViews()
  {
    this.isEmuiTheme = ThemeUtil.isEmuiTheme();
    this.actionBar = getActionBar();
    String str = getTitleText();
    // With no title text or no action bar there is nothing to decorate, so the helper is not
    // created.
    if ((str == null) || (this.actionBar == null)) return;
    this.actionBarTitle = new ActionBarHelper(this.actionBar, this);
    this.actionBarTitle.setTitle(str);
  }

  @Override
  protected void initData()
  {
    // The blur layout is used only for the themed, non-immersive case; the others resolve the
    // layout by name through ResourceUtil with a fallback id.
    if ((this.isEmuiTheme) && (!this.isImmersionMode))
      setContentView(R2.layout.otg_backup_activity_blur);
    else {
      setContentView(ResourceUtil.getLayoutId(this, "otg_backup_activity", R2.layout.otg_backup_activity));
    }
    this.backupText = ((TextView)findViewById(R2.id.backup_tv));
    this.topButtonView = ((ViewGroup)findViewById(R2.id.top_btn_view));
    // The start button stays disabled until loadFileList has a list to show.
    this.topButtonView.setEnabled(false);

    this.fileListLayout = ((LinearLayout)findViewById(R2.id.backup_files));
    this.encryptLayout = ((LinearLayout)findViewById(R2.id.cb_layout));
    this.encryptCheckBox = ((CheckBox)findViewById(R2.id.encrypt_option));
    this.loadingLayout = ((LinearLayout)findViewById(R2.id.loading_id));
    this.progressBar = ((ProgressBar)findViewById(R2.id.progressBar1));
    this.statusText = ((TextView)findViewById(R2.id.query));
    this.menuLayout = ((HwMenuLayout)findViewById(R2.id.menu_layout));
    this.setMenuItem = ((HwCustomMenuItem)findViewById(R2.id.set_menu));

    getWindow().getDecorView().setContentDescription(getTitleText());
    ResourceUtil.applyFontStyle(this.backupText);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.isImmersionMode) {
      LinearLayout backupActivityView = (LinearLayout)findViewById(R2.id.top_bg);
      ImageView otgIcon = (ImageView)findViewById(R2.id.otg_icon_imageview);
      TextView cb_tv = (TextView)findViewById(R2.id.cb_tv);
      backupActivityView.setBackground(new ColorDrawable(ImmersionStyle.getPrimaryColor(this)));
      int color = ImmersionStyle.getSuggestionForgroundColorStyle(ImmersionStyle.getPrimaryColor(this));
      // A suggestion of 1 picks the normal icon and button selector, 0 the light ones; any other
      // value keeps the layout's drawables but still sets the text colours below.
      switch (color) {
        case 1:
          otgIcon.setImageDrawable(getResources().getDrawable(R2.drawable.otg_icon));
          this.topButtonView.setBackground(getResources().getDrawable(R2.drawable.circle_button_selector));
          break;
        case 0:
          otgIcon.setImageDrawable(getResources().getDrawable(R2.drawable.otg_icon_light));
          this.topButtonView.setBackground(getResources().getDrawable(R2.drawable.circle_button_selector_light));
          break;
      }

      this.backupText.setTextColor(ResourceUtil.getForegroundColor(this, color));
      cb_tv.setTextColor(ResourceUtil.getForegroundColor(this, color));
    }
    this.resumed = true;
    // Reloads only if a broadcast marked the list stale while the activity was away.
    initModuleNames();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    this.resumed = false;
  }

  @Override
  protected void onInit() {
    Logger.onEvent(13);
    this.settingsStore = new PrefsStore(this);
    // Save type 2 is the same value FileChangeReceiver filters on and that later flows set again
    // before starting another activity.
    SettingsManager.getInstance().setSaveType(2);
  }

  @Override
  protected void onBindReady()
  {
    // The file manager and callback are created here and handed to the service listener before the
    // base class continues its bind handling. If the listener is null, they exist but are not
    // attached to it.
    this.fileManager = new BackupFileManager();
    this.serviceCallback = new ServiceEventListener();
    if (this.listener != null)
    {
      this.listener.setFileManager(this.fileManager);
      this.listener.setServiceCallback(this.serviceCallback);
    }
    super.onBindReady();
  }

  @Override
  protected void initReceivers()
  {
    super.initReceivers();
    this.fileChangeReceiver = new FileChangeReceiver();
    IntentFilter filter = new IntentFilter();
    // Only backup-complete and delete-file actions are registered; the receiver also checks their
    // saveType extra.
    filter.addAction("com.huawei.KoBackup.broadcast.action.backup_complete");
    filter.addAction("com.huawei.KoBackup.broadcast.action.delete_file");
    LocalBroadcastManager.getInstance(this).registerReceiver(this.fileChangeReceiver, filter);
  }

  @Override
  protected void onSetupComplete()
  {
    if (this.setMenuItem != null) {
      this.setMenuItem.setOnClickListener(this);
    }
    this.topButtonView.setOnClickListener(this);
    // The checkbox itself ignores taps, so a tap on the surrounding layout goes to
    // onEncryptToggled, which decides the new state.
    this.encryptCheckBox.setClickable(false);

    // Where encryption is unsupported, the option is hidden and no click listener is attached, so
    // it cannot be toggled.
    if (ServiceUtils.isEncryptUnsupported())
    {
      this.encryptLayout.setVisibility(View.GONE);
      return;
    }
    // Restores the saved choice only if one was ever stored; otherwise the layout's default
    // checked state remains.
    if ((this.settingsStore != null) && (this.settingsStore.contains("encrypt_settings")))
    {
      this.encryptCheckBox.setChecked(this.settingsStore.getBoolean("encrypt_settings"));
    }
    this.encryptLayout.setOnClickListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The settings menu entry exists only under the themed UI; other themes use the set_menu view
    // instead.
    if (this.isEmuiTheme) {
      getMenuInflater().inflate(R2.menu.other_backup_menu, menu);
      MenuItem menusetItem = menu.findItem(R2.id.menu_set);
      menusetItem.setVisible(true);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Opens SettingsActivity; called from the options menu.
   */
  final void cacheMediaModules() {
    Intent intent = new Intent();
    intent.setClass(this, SettingsActivity.class);
    startActivity(intent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == R2.id.menu_set)
    {
      cacheMediaModules();
    }
    // Reports every item as handled, including ids other than menu_set.
    return true;
  }

  private void initModuleNames()
  {
    // Reload the file list only after a backup or delete broadcast marked it stale
    if (!this.fileListDirty) return;

    // The start button is disabled again while the list is rebuilt, and the "more" row is removed
    // so a stale count is not left behind.
    this.topButtonView.setEnabled(false);

    this.fileManager.clear();
    if (this.moreFilesView != null) {
      this.fileListLayout.removeView(this.moreFilesView);
    }

    // One progress dialog is created lazily and reused for later refreshes; dismissDialogs hides
    // it when the service reports the refresh done.
    if (this.loadingDialog == null) {
      this.loadingDialog = ThemeUtil.createProgressDialog(this);
    }

    this.loadingDialog.setMessage(getResources().getString(R2.StringIds.refresh_file));
    this.loadingDialog.setCancelable(false);
    this.loadingDialog.show();

    this.fileManager.refresh();
  }

  /**
   * Asks the user to confirm turning encryption off; the answer arrives in onDialogResult under
   * DIALOG_ENCRYPT_CLOSE.
   */
  private void decrementRef()
  {
    String dialogTitle = getResources().getString(R2.StringIds.dialog_title);
    String dialogContent = getResources().getString(R2.StringIds.encrypt_off_tip);
    String dialogYesBtn = getResources().getString(R2.StringIds.yes);
    String dialogNoBtn = getResources().getString(R2.StringIds.no);
    DialogHelper.showButtonDialog(this, dialogTitle, dialogContent, dialogYesBtn, dialogNoBtn, this, DIALOG_ENCRYPT_CLOSE, 2, false, false);
  }

  @Override
  public boolean onLongClick(View v)
  {
    // The row's tag is the list position set in createFileItemView.
    int position = ((Integer)v.getTag()).intValue();
    // A shown menu reports the long press as consumed, so no click follows it.
    return showFileMenu(position);
  }

  /**
   * Returns false for a position past the end or a null entry. For example, with 2 files a
   * position of 2 is refused, and no menu or selectedPosition change happens.
   */
  public boolean showFileMenu(int position) {
    boolean result = false;
    if ((this.fileList != null) && (this.fileList.size() > position) && (this.fileList.get(position) != null))
    {
      this.selectedPosition = position;
      CharSequence[] attrsMenu = getResources().getStringArray(R2.array.file_manager_menu);
      showFileOptions(getString(R2.StringIds.backup_file_option), attrsMenu);
      result = true;
    }
    return result;
  }

  private void showFileOptions(String title, CharSequence[] options)
  {
    // The list dialog reports the picked row as buttonType under code 302: 0 leads to delete
    // confirmation and 1 to file info.
    DialogHelper.showListDialog(this, title, options, 302, this, true, false);
  }

  /**
   * Builds the delete confirmation for the selected file. With external storage present and, say,
   * 5 records it uses the general delete message; with 0 records or no external storage it uses
   * the count-based message.
   */
  private void incrementRef() {
    int count = ((BackupFileInfo)this.fileList.get(this.selectedPosition)).getRecordCount();
    if ((StorageUtils.hasExternalStorage()) && (count > 0))
    {
      DialogHelper.showDialog(this, getResources().getString(R2.StringIds.FileManager_delete), DialogMessageUtils.getDeleteMessage(this), this, 101, 2, false, false);
    } else {
      DialogHelper.showDialog(this, getResources().getString(R2.StringIds.FileManager_delete), DialogMessageUtils.getDeleteCountMessage(this, count), this, 101, 2, false, false);
    }
  }

  private void showFileInfo()
  {
    Logger.onEvent(17);
    BackupFileInfo itemInfo = (BackupFileInfo)this.fileList.get(this.selectedPosition);
    DialogHelper.showDialog(this, getResources().getString(R2.StringIds.file_info), DialogMessageUtils.getFileInfoMessage(this, itemInfo), this, 301, 1, false, false);
  }

  /**
   * A one-element list is passed to the file manager; the deleting dialog appears only if it
   * accepts the request. Completion later arrives as onDeleteFinished.
   */
  private void deleteFile() {
    try {
      ArrayList selectedFiles = new ArrayList();
      selectedFiles.add(this.fileList.get(this.selectedPosition));
      if (this.fileManager.deleteFiles(selectedFiles))
      {
        showDeletingDialog();
      }
    } catch (RemoteException e) {
      if (Logger.isErrorEnabled())
      {
        Logger.error("UsbBackupActivity", "deleteFile fail");
      }
    }
  }

  /**
   * The timeout task fires after 60000 ms if nothing else intervenes; the dismiss listener
   * receives the same Timer.
   */
  private void showDeletingDialog() { Timer timerTask = new Timer();
    this.deleteProgressDialog = ThemeUtil.createProgressDialog(this);
    this.deleteProgressDialog.setMessage(getResources().getString(R2.StringIds.deleting));
    this.deleteProgressDialog.setCancelable(false);
    DeleteDismissListener listener = new DeleteDismissListener(this, timerTask);
    this.deleteProgressDialog.setOnDismissListener(listener);
    this.deleteProgressDialog.show();
    timerTask.schedule(new DeleteTimeoutTask(this), 60000l);
  }

  /**
   * Shows a dialog with a "don't show again" checkbox. The request code tells onDialogResult which
   * action to resume after the user agrees.
   */
  private void showAppRequirementDialog(int what) { View checkBoxView = DialogMessageUtils.createCheckBoxView(this);
    this.dialogCheckBox = ((CheckBox)checkBoxView.findViewById(R2.id.dialog_checkbox_id));
    DialogHelper.showViewDialog(this, getString(R2.StringIds.dialog_title), checkBoxView, this, what, getString(R2.StringIds.agree_btn), getString(R2.StringIds.cancel), false, false);
  }

  public void onFileClick(int position)
  {
    // Without a bound remote service the click is only logged; no file is opened.
    if (this.remoteService == null)
    {
      if (Logger.isErrorEnabled())
      {
        Logger.error("UsbBackupActivity", " onItemClick but mService is null");
      }
    }
    else if (isValidPosition(position)) {
      BackupFileInfo itemFile = (BackupFileInfo)this.fileList.get(position);
      openBackupFile(itemFile);
    }
  }

  /**
   * Encrypted files go to BackupDecryptActivity, and their encryption, check and hint data travel
   * through the SettingsManager singleton instead of the intent. Plain files go straight to
   * ModuleMenuActivity.
   */
  protected void openBackupFile(BackupFileInfo file) {
    boolean ref = file.isEncrypted();
    Intent intent = new Intent();
    onHide();
    SettingsManager.getInstance().setSaveType(2);
    if (ref)
    {
      intent.setClass(this, BackupDecryptActivity.class);
      intent.putExtra("saveType", file.getSaveType());
      intent.putExtra("fileName", file.getFileName());
      intent.putExtra("softVersion", file.getSoftVersion());
      SettingsManager.getInstance().setEncryptInfo(file.getEncryptInfo());
      SettingsManager.getInstance().setCheckInfo(file.getCheckInfo());
      SettingsManager.getInstance().setHintInfo(file.getHintInfo());
      startActivity(intent);
    } else {
      intent.setClass(this, ModuleMenuActivity.class);
      intent.putExtra("saveType", file.getSaveType());
      intent.putExtra("fileName", file.getFileName());
      startActivity(intent);
    }
  }

  /**
   * Returns false for a null or empty list, a position at or past the size, or a null entry. For
   * example, a list of 1 and position 1 gives false.
   */
  public boolean isValidPosition(int position) {
    boolean result = false;
    if ((this.fileList != null) && (!this.fileList.isEmpty()))
    {
      if (position >= this.fileList.size()) {
        return result;
      }

      BackupFileInfo item = (BackupFileInfo)this.fileList.get(position);
      if (item != null) {
        result = true;
      }
    }
    return result;
  }

  private void loadFileList()
  {
    if (Logger.isDebugEnabled()) {
      Logger.debug("UsbBackupActivity", "showFileListView");
    }
    if (this.aborting) return;

    // Takes the manager's current list, clears the stale flag, redraws and re-enables the start
    // button, in that order.
    this.fileList = this.fileManager.getFileList();
    this.fileListDirty = false;
    cacheContactModules();
    this.topButtonView.setEnabled(true);

    if (this.menuLayout != null)
      this.menuLayout.setVisibility(View.VISIBLE);
  }

  private View createFileItemView(int position)
  {
    BackupFileInfo fileItemData = (BackupFileInfo)this.fileList.get(position);
    // Each row carries its position as a tag, so onClick and onLongClick can find the matching
    // BackupFileInfo.
    View view = getLayoutInflater().inflate(R2.layout.main_file_list_item, null);
    view.setBackgroundResource(R2.drawable.normal_view_selector);
    view.setOnClickListener(this);
    view.setOnLongClickListener(this);
    view.setTag(Integer.valueOf(position));

    TextView name = (TextView)view.findViewById(R2.id.filename_title);
    TextView title = (TextView)view.findViewById(R2.id.device_name);
    TextView time = (TextView)view.findViewById(R2.id.file_time);
    ImageView img = (ImageView)view.findViewById(R2.id.file_lock_img);
    // The name line shows a fixed "backup record" label only when a device name exists; the device
    // name line is hidden in the same case where the name is null or empty.
    if (fileItemData != null) {
      if ((fileItemData.getDeviceName() != null) && (!fileItemData.getDeviceName().equals("")))
      {
        name.setVisibility(View.VISIBLE);
        name.setText(R2.StringIds.backup_record);
      }
      else {
        name.setVisibility(View.GONE);
      }

      if (fileItemData.isEncrypted())
      {
        img.setVisibility(View.VISIBLE);
      } else {
        img.setVisibility(View.GONE);
      }
      if ((fileItemData.getDeviceName() == null) || (fileItemData.getDeviceName().equals("")))
      {
        title.setVisibility(View.GONE);
      }
      else {
        title.setVisibility(View.VISIBLE);
        title.setText(fileItemData.getDeviceName());
      }
      time.setText(DateFormatter.formatDate(this, Long.valueOf(fileItemData.getTime())));
    }

    return view;
  }

  private void showEmptyView()
  {
    this.fileListLayout.setVisibility(View.GONE);
    this.progressBar.setVisibility(View.GONE);
    this.loadingLayout.setVisibility(View.VISIBLE);
    this.statusText.setTextColor(getResources().getColor(R2.color.sub_tx_color));
    // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the empty-state text is 12sp.
    this.statusText.setTextSize(2, 12.0f);
    Drawable drawable = getResources().getDrawable(R2.drawable.ic_blankpage);
    this.statusText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    this.statusText.setText(getString(R2.StringIds.no_found_backup_record));
  }

  /**
   * Draws the list area. If the list is null or empty, it shows the empty view. Otherwise it shows
   * only row 0 and adds a "more" row when getAllFiles holds more than one file. For example, 3
   * files give one row plus a count text built from "3".
   */
  protected void cacheContactModules()
  {
    if ((this.fileList == null) || (this.fileList.size() == 0))
    {
      showEmptyView();
    }
    else
    {
      if (this.fileList.size() > 0) {
        this.loadingLayout.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.GONE);
        this.fileListLayout.setVisibility(View.VISIBLE);
        this.fileListLayout.removeAllViews();

        // Only the newest file is shown; the rest are reachable through the "more" entry
        View view = createFileItemView(0);
        this.fileListLayout.addView(view);

        ArrayList fileNames = this.fileManager.getAllFiles();
        if ((fileNames != null) && (fileNames.size() > 1)) {
          this.moreFilesView = getLayoutInflater().inflate(R2.layout.get_more_backupfile, null);
          TextView fileCount = (TextView)this.moreFilesView.findViewById(R2.id.files_count);
          String fileCountStr = getString(R2.StringIds.backup_files_num, new Object[] { String.valueOf(fileNames.size()) });
          fileCount.setText(fileCountStr);
          this.moreFilesView.setOnClickListener(this);
          this.fileListLayout.addView(this.moreFilesView);
        }
      }
    }
  }

  @Override
  protected void releaseReceivers()
  {
    super.releaseReceivers();
    // The field is nulled after unregistering, so a second release does not unregister again.
    if (this.fileChangeReceiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.fileChangeReceiver);
      this.fileChangeReceiver = null;
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  /**
   * Both navigation helpers call onHide and set save type 2 before passing that save type on to
   * the next activity.
   */
  private void openFileList() {
    onHide();
    SettingsManager.getInstance().setSaveType(2);
    Intent intent = new Intent();
    intent.setClass(this, FileListActivity.class);
    intent.putExtra("saveType", SettingsManager.getInstance().getSaveType(2));
    startActivity(intent);
  }

  private void openBackupMenu() {
    onHide();
    SettingsManager.getInstance().setSaveType(2);

    // The logged event records whether the backup starts with encryption on (15) or off (14).
    if (this.encryptCheckBox.isChecked())
      Logger.onEvent(15);
    else {
      Logger.onEvent(14);
    }

    Intent intent = new Intent();
    intent.setClass(this, BackupMenuActivity.class);
    intent.putExtra("saveType", SettingsManager.getInstance().getSaveType(2));
    startActivity(intent);
  }

  /**
   * Turning encryption off needs confirmation through decrementRef. Turning it on is stored and
   * applied at once.
   */
  private void onEncryptToggled(boolean checked)
  {
    if (checked) {
      decrementRef();
    } else {
      this.settingsStore.putBoolean("encrypt_settings", true);
      this.encryptCheckBox.setChecked(true);
    }
  }

  /**
   * A list dialog with a single entry; the selection is handled by FileMenuClickListener.
   */
  private void showSettingsMenu() {
    ArrayList itemList = new ArrayList();
    itemList.add(getResources().getString(R2.StringIds.backup_setting));
    String[] items = (String[])itemList.toArray(new String[itemList.size()]);
    ListDialog mDialog = new ListDialog(this, R2.style.CustomDialogTheme);
    mDialog.setItems(items, new FileMenuClickListener(this));
    mDialog.setCancelable(true);
    mDialog.show();
  }

  @Override
  public void onClick(View v) {
    // The requirements prompt shows until the user agrees with its checkbox ticked, which stores
    // false under show_app_requirs.
    boolean needPopupTips = this.settingsStore.getBooleanWithDefault("show_app_requirs", true);
    int id = v.getId();
    if (id == R2.id.cb_layout)
    {
      onEncryptToggled(this.encryptCheckBox.isChecked());
    }
    else if (id == R2.id.top_btn_view)
    {
      if (needPopupTips)
        showAppRequirementDialog(445);
      else {
        openBackupMenu();
      }
    }
    else if (id == R2.id.fileitem)
    {
      // Stored before the prompt so code 446 can reopen the same row after the user agrees.
      this.clickedIndex = ((Integer)v.getTag()).intValue();
      if (needPopupTips)
        showAppRequirementDialog(446);
      else {
        onFileClick(this.clickedIndex);
      }
    }
    else if (id == R2.id.more)
    {
      if (needPopupTips)
        showAppRequirementDialog(447);
      else {
        openFileList();
      }
    }
    else if (id == R2.id.set_menu)
      showSettingsMenu();
  }

  private void dismissDialogs()
  {
    // Dialogs are not dismissed while the activity is finishing.
    if ((this.loadingDialog != null) && (!isFinishing()))
    {
      this.loadingDialog.dismiss();
    }

    if ((this.deleteProgressDialog != null) && (!isFinishing()))
    {
      this.deleteProgressDialog.dismiss();
    }
  }

  @Override
  public void onDialogResult(int id, View dlgView, int buttonType) {
    switch (id) {
      case DIALOG_ENCRYPT_CLOSE:
        // Only button type -1 turns encryption off and stores it; any other answer puts the
        // checkbox back to checked.
        if (-1 == buttonType)
        {
          this.settingsStore.putBoolean("encrypt_settings", false);
          this.encryptCheckBox.setChecked(false);
        }
        else
        {
          this.encryptCheckBox.setChecked(true);
        }
        break;

      case 101:
        if (-1 == buttonType)
        {
          deleteFile();
        }
        break;
      case 302:
        switch (buttonType) {
          case 1:
            showFileInfo();
            break;
          case 0:
            incrementRef();
            break;
        }
        break;
      case 1058:
        finish();
        break;
      // Codes 445, 446 and 447 share one pattern: on agreement, optionally store "don't show
      // again", then run the deferred action (backup menu, open file, file list).
      case 445:
        if (-1 == buttonType)
        {
          if ((this.dialogCheckBox != null) && (this.dialogCheckBox.isChecked()))
          {
            this.settingsStore.putBoolean("show_app_requirs", false);
          }
          openBackupMenu();
        }
        break;
      case 446:
        if (-1 == buttonType)
        {
          if ((this.dialogCheckBox != null) && (this.dialogCheckBox.isChecked()))
          {
            this.settingsStore.putBoolean("show_app_requirs", false);
          }
          onFileClick(this.clickedIndex);
        }
        break;
      case 447:
        if (-1 == buttonType)
        {
          if ((this.dialogCheckBox != null) && (this.dialogCheckBox.isChecked()))
          {
            this.settingsStore.putBoolean("show_app_requirs", false);
          }
          openFileList();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Runs when a delete finishes. It closes the loading and deleting dialogs, and redraws the list
   * unless the manager is still busy. A failure while redrawing is logged rather than thrown.
   */
  public void cacheMessageModules()
  {
    Logger.onEvent(18);
    dismissDialogs();

    if (this.fileManager.isBusy()) return;
    try
    {
      cacheContactModules();
    }
    catch (Exception e) {
      if (Logger.isErrorEnabled()) {
        Logger.error("UsbBackupActivity", "hanldeFileDeleteDone() failed.");
      }
    }
  }

  @Override
  public void onDialogCancel(int id)
  {
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = true;
    // Key code 4 is KEYCODE_BACK. While the loading spinner is visible, back asks the service to
    // abort instead of leaving, unless there is no service or the abort call fails.
    if (4 == event.getKeyCode())
    {
      if (this.progressBar.getVisibility() == View.VISIBLE) {
        if (this.remoteService == null)
        {
          finish();
        }
        else {
          try {
            // Setting aborting before the remote call makes a list that arrives afterwards be
            // ignored by loadFileList.
            this.aborting = true;
            this.remoteService.abortDoing();
            this.statusText.setText(getString(R2.StringIds.dialog_aborting));
          }
          catch (RemoteException e) {
            finish();
          }
        }

      }
      else
        finish();
    }
    else
    {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  /**
   * Receives file-manager events from the service listener and turns each into dialog dismissal, a
   * list reload or a message dialog.
   */
  class ServiceEventListener extends ServiceCallback
  {
    private ServiceEventListener()
    {
    }

    @Override
    public void onLoaded()
    {
      UsbBackupActivity.this.dismissDialogs();
      UsbBackupActivity.this.loadFileList();
    }

    @Override
    public void onRefreshed()
    {
      UsbBackupActivity.this.dismissDialogs();
      UsbBackupActivity.this.loadFileList();
    }

    @Override
    public void onDeleteFinished()
    {
      UsbBackupActivity.this.cacheMessageModules();
    }

    @Override
    public void onMessage(Message msg)
    {
    }

    @Override
    public void onAbortDone()
    {
      UsbBackupActivity.this.dismissDialogs();

      // A reload is scheduled 500 ms later only when the abort was user-triggered and the spinner
      // is still showing.
      if ((UsbBackupActivity.this.aborting) && (UsbBackupActivity.this.progressBar.getVisibility() == View.VISIBLE))
      {
        runOnceLater(new ReloadDelayTask(this), 500l);
      }
    }

    @Override
    public void onSuccess()
    {
      // Each outcome first closes any open progress dialogs, so the next dialog is not stacked on
      // top of them.
      UsbBackupActivity.this.dismissDialogs();
      UsbBackupActivity.this.showServiceErrorDialog();
    }

    @Override
    public void onFailure()
    {
      UsbBackupActivity.this.dismissDialogs();
      UsbBackupActivity.this.showServiceTimeoutDialog();
    }

    @Override
    public void onCancel()
    {
      UsbBackupActivity.this.dismissDialogs();
      UsbBackupActivity.this.showInitialFailDialog();
    }

    @Override
    public void onServiceChanged()
    {
      // A change notice is ignored while the manager is busy; the busy operation's own callback
      // reloads the list.
      if (UsbBackupActivity.this.fileManager.isBusy()) return;

      UsbBackupActivity.this.loadFileList();
    }
  }

  /**
   * Does no reload itself; it only marks the list stale so the next onResume refreshes it.
   */
  private class FileChangeReceiver extends BroadcastReceiver
  {
    private FileChangeReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      // A missing saveType extra reads as 0 and is ignored; only save type 2 marks the list stale.
      int saveType = Integer.valueOf(intent.getIntExtra("saveType", 0)).intValue();
      if ((("com.huawei.KoBackup.broadcast.action.backup_complete".equals(action)) || ("com.huawei.KoBackup.broadcast.action.delete_file".equals(action))) && (2 == saveType))
      {
        if (Logger.isInfoEnabled()) {
          Logger.info("UsbBackupActivity", "receiceve USB files change BroadcastReceiver ");
        }
        UsbBackupActivity.this.fileListDirty = true;
      }
    }
  }
}
