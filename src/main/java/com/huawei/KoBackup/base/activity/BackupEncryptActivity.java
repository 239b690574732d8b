/*
 * Collects a backup encryption password twice, plus an optional hint, and passes them to
 * SettingsManager once both passwords agree. Focus walks from the first password to the
 * confirmation and then to the hint. Each press of the OK control (a custom view item, or on the
 * EMUI theme an options menu item) checks only the focused field and moves focus on. The full
 * check runs only when neither password field has focus. A full pass either returns result 32 to
 * the caller (action 6) or opens an execute screen chosen by the intent's action extra.
 */
package com.huawei.KoBackup.base.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.KoBackup.base.callback.ServiceCallback;
import com.huawei.KoBackup.base.util.ActivityStateReporter;
import com.huawei.KoBackup.base.util.DialogHelper;
import com.huawei.KoBackup.base.util.ResourceUtil;
import com.huawei.KoBackup.base.util.SettingsManager;
import com.huawei.KoBackup.base.widget.ActionBarHelper;
import com.huawei.KoBackup.base.widget.HwCustomMenuItem;
import com.huawei.KoBackup.service.security.PasswordValidator;
import com.huawei.cp3.widget.ThemeUtil;
import com.huawei.cp3.widget.dialog.alert.AlertDialogHelper;

public class BackupEncryptActivity extends BaseActivity
  implements View.OnClickListener, View.OnFocusChangeListener, DialogHelper.DialogListener
{
  protected AlertDialogHelper dialogHelper;
  protected EditText rePasswordEdit;
  protected EditText passwordEdit;
  protected EditText promptEdit;
  protected TextView displayPassText;
  protected TextView displayPassFirstText;
  protected LinearLayout displayPassLayout;
  protected LinearLayout displayPassFirstLayout;
  /**
   * Visibility of the first password field; starts false so the text is masked, and onClick flips
   * it.
   */
  protected boolean firstPassVisible = false;
  /**
   * Visibility of the confirmation field, handled the same way as firstPassVisible.
   */
  protected boolean passVisible = false;
  /**
   * Set only when onCreateOptionsMenu inflates the EMUI menu, so it may stay null;
   * updateButtonText and setOkEnabled check for that.
   */
  protected MenuItem menuItem;
  protected ActionBarHelper actionBarHelper;
  protected ServiceCallback backupHelper;
  /**
   * True between onResume and onPause; onTitleChanged uses it to choose between showing a dialog
   * and finishing at once.
   */
  protected boolean resumed3;
  /**
   * Looked up from the layout in initData and may be null; every use checks for null first.
   */
  protected HwCustomMenuItem okMenuItem;
  /**
   * Read from the intent's "action" extra; saveOrProceed treats 6 as store-and-return.
   */
  protected int action;

  @Override
  protected void onInit() {
    // Defaults to 1 when the extra is absent. startExecuteActivity reads the same extra again to
    // test for 5.
    this.action = getIntent().getIntExtra("action", 1);
  }

  @Override
  protected void initViews() {
    this.isEmuiTheme = ThemeUtil.isEmuiTheme();
    this.actionBar = getActionBar();
    String title = getString(com.huawei.KoBackup.base.R2.StringIds.settings_encrypt_title);
    // ActionBarHelper is created only when an action bar exists, so actionBarHelper can stay null.
    if ((title != null) && (this.actionBar != null)) {
      this.actionBarHelper = new ActionBarHelper(this.actionBar, this);
      this.actionBarHelper.setTitle(title);
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    SettingsManager.onActivityDestroyed(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.resumed3 = true;
    if ((this.passwordEdit.length() >= 0) && (this.rePasswordEdit.length() >= 0))
      setOkEnabled(true);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    this.resumed3 = false;
  }

  @Override
  protected void initData() {
    setContentView(ResourceUtil.getLayoutId(this, "backup_encrypt_activity", com.huawei.KoBackup.base.R2.LayoutIds.backup_encrypt_activity));

    // report(1) here and report(2) in finish bracket the screen's life for ActivityStateReporter.
    new ActivityStateReporter(this).report(1);

    this.passwordEdit = ((EditText)findViewById(com.huawei.KoBackup.base.R2.ViewIds.encryption_password));
    this.rePasswordEdit = ((EditText)findViewById(com.huawei.KoBackup.base.R2.ViewIds.encryption_re_password));
    this.promptEdit = ((EditText)findViewById(com.huawei.KoBackup.base.R2.ViewIds.encryption_password_prompt));
    this.displayPassFirstText = ((TextView)findViewById(com.huawei.KoBackup.base.R2.ViewIds.display_pass_first));
    this.displayPassText = ((TextView)findViewById(com.huawei.KoBackup.base.R2.ViewIds.display_pass));

    this.displayPassFirstLayout = ((LinearLayout)findViewById(com.huawei.KoBackup.base.R2.ViewIds.display_pass_layout_first));
    this.displayPassLayout = ((LinearLayout)findViewById(com.huawei.KoBackup.base.R2.ViewIds.display_pass_layout));
    // The OK control found here is wired up later in onSetupComplete, and only if it exists.
    this.okMenuItem = ((HwCustomMenuItem)findViewById(com.huawei.KoBackup.base.R2.ViewIds.ok_menu));

    // Icons are drawn from the flags, which are both false at this point, so both toggles show
    // pass_display.
    setToggleBackground(this.displayPassFirstText, this.firstPassVisible);
    setToggleBackground(this.displayPassText, this.passVisible);
    this.displayPassFirstLayout.setOnClickListener(this);
    this.displayPassLayout.setOnClickListener(this);

    getWindow().getDecorView().setContentDescription(getTitleText());
  }

  @Override
  protected void onSetupComplete()
  {
    super.onSetupComplete();

    // Focus goes to the first password first, so cacheContactModules below sees it focused and
    // labels the button next_btn.
    this.passwordEdit.requestFocus();
    if ((this.passwordEdit.length() < 0) && (this.rePasswordEdit.length() < 0))
      setOkEnabled(false);
    else
      setOkEnabled(true);

    // One watcher instance is registered on both password fields.
    PasswordTextWatcher textWatcher = new PasswordTextWatcher(this, 0);
    this.passwordEdit.addTextChangedListener(textWatcher);
    // The content description is the length-error text, so accessibility services read out the
    // length rule for the field.
    this.passwordEdit.setContentDescription(getStringRes(com.huawei.KoBackup.base.R2.StringIds.length_error));
    this.rePasswordEdit.addTextChangedListener(textWatcher);
    this.rePasswordEdit.setContentDescription(getStringRes(com.huawei.KoBackup.base.R2.StringIds.length_error));
    this.passwordEdit.setOnFocusChangeListener(this);
    this.rePasswordEdit.setOnFocusChangeListener(this);
    this.promptEdit.setOnFocusChangeListener(this);

    // Both flags are false here, so both fields start masked.
    setPasswordVisible(this.passwordEdit, this.firstPassVisible);
    setPasswordVisible(this.rePasswordEdit, this.passVisible);
    // Clicks on the custom OK item reach onClick's ok_menu branch. cacheContactModules then sets
    // its label and enabled state for the field that has focus.
    if (this.okMenuItem != null) {
      this.okMenuItem.setOnClickListener(this);
      cacheContactModules();
    }
  }

  @Override
  public void onFocusChange(View v, boolean flag) {
    // Runs on both gaining and losing focus, since flag is ignored. Each branch clears the other
    // field's error so only the focused field shows one.
    int id = v.getId();
    if (id == com.huawei.KoBackup.base.R2.ViewIds.encryption_password) {
      updateButtonText(com.huawei.KoBackup.base.R2.StringIds.next_btn);
      if (this.rePasswordEdit.getError() != null) {
        this.rePasswordEdit.setError(null);
      }

      if (this.passwordEdit.length() >= 0)
        setOkEnabled(true);
      else
        setOkEnabled(false);
    }
    else if (id == com.huawei.KoBackup.base.R2.ViewIds.encryption_re_password) {
      updateButtonText(com.huawei.KoBackup.base.R2.StringIds.next_btn);
      if (this.passwordEdit.getError() != null) {
        this.passwordEdit.setError(null);
      }

      if ((this.rePasswordEdit.length() < 0) || (this.passwordEdit.length() < 0))
        setOkEnabled(false);
    }
    else if (id == com.huawei.KoBackup.base.R2.ViewIds.encryption_password_prompt) {
      // On the hint field the label becomes btn_ok, because the next press runs the full check in
      // initModuleNames.
      updateButtonText(com.huawei.KoBackup.base.R2.StringIds.btn_ok);
      if (this.passwordEdit.getError() != null) {
        this.passwordEdit.setError(null);
      }

      if (this.rePasswordEdit.getError() != null) {
        this.rePasswordEdit.setError(null);
      }

      if ((this.passwordEdit.length() >= 0) && (this.rePasswordEdit.length() >= 0))
        setOkEnabled(true);
      else
        setOkEnabled(false);
    }
  }

  @Override
  public void onDialogResult(int what, View view, int which)
  {
    switch (what)
    {
    // 1058 is the id that onTitleChanged passes to DialogHelper. which == -1 matches
    // DialogInterface.BUTTON_POSITIVE; any other button leaves the activity open.
    case 1058:
      if (-1 == which)
        finish();
    }
  }

  @Override
  public void onDialogDismiss(int what)
  {
  }

  /**
   * false selects pass_display and true selects pass_undisplay; the TextView is only used as a
   * toggle icon.
   */
  private void setToggleBackground(TextView textView, boolean action) {
    if (!action) {
      textView.setBackgroundResource(com.huawei.KoBackup.base.R2.DrawableIds.pass_display);
    }
    else
      textView.setBackgroundResource(com.huawei.KoBackup.base.R2.DrawableIds.pass_undisplay);
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();

    // Flips the flag, then redraws the icon and re-masks the field. announceInput runs only when
    // both fields are visible, because it speaks both passwords.
    if (id == com.huawei.KoBackup.base.R2.ViewIds.display_pass_layout_first) {
      if (this.firstPassVisible)
        this.firstPassVisible = false;
      else {
        this.firstPassVisible = true;
      }

      setToggleBackground(this.displayPassFirstText, this.firstPassVisible);
      setPasswordVisible(this.passwordEdit, this.firstPassVisible);
      if ((this.firstPassVisible) && (this.passVisible))
        announceInput();
    }
    else if (id == com.huawei.KoBackup.base.R2.ViewIds.display_pass_layout) {
      if (this.passVisible)
        this.passVisible = false;
      else {
        this.passVisible = true;
      }

      setToggleBackground(this.displayPassText, this.passVisible);
      setPasswordVisible(this.rePasswordEdit, this.passVisible);
      if ((this.firstPassVisible) && (this.passVisible))
        announceInput();
    }
    else if (id == com.huawei.KoBackup.base.R2.ViewIds.ok_menu)
      initModuleNames();
  }

  /**
   * Every path that closes the screen (dialog confirm, saveOrProceed, startExecuteActivity) comes
   * through here and reports state 2 after super.finish().
   */
  @Override
  public void finish()
  {
    super.finish();
    new ActivityStateReporter(this).report(2);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // menuItem is null until this inflation, so cacheContactModules is called again afterwards to
    // bring its title and enabled state in line with focus.
    if (this.isEmuiTheme) {
      getMenuInflater().inflate(com.huawei.KoBackup.base.R2.MenuIds.encrypt_menu, menu);
      this.menuItem = menu.findItem(com.huawei.KoBackup.base.R2.ViewIds.encrypt_btn);
      cacheContactModules();
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Takes a string resource id and applies it to whichever of the two OK controls exist.
   */
  private void updateButtonText(int nextBtn) {
    if (this.menuItem != null) {
      this.menuItem.setTitle(nextBtn);
    }

    if (this.okMenuItem != null)
      this.okMenuItem.setItemTitle(nextBtn);
  }

  /**
   * Sets the OK label and enabled state from the focused field. Password fields get next_btn, the
   * hint gets btn_ok, and with no field focused the control is disabled with label next_btn.
   */
  private void cacheContactModules()
  {
    if ((this.passwordEdit.isFocused()) && (this.passwordEdit.length() >= 0)) {
      setOkEnabled(true);
      updateButtonText(com.huawei.KoBackup.base.R2.StringIds.next_btn);
    }
    else if ((this.rePasswordEdit.isFocused()) && (this.rePasswordEdit.length() >= 0)) {
      updateButtonText(com.huawei.KoBackup.base.R2.StringIds.next_btn);
      if (this.passwordEdit.length() >= 0)
        setOkEnabled(true);
      else
        setOkEnabled(false);
    }
    else if (this.promptEdit.isFocused()) {
      updateButtonText(com.huawei.KoBackup.base.R2.StringIds.btn_ok);
      if ((this.passwordEdit.length() >= 0) && (this.rePasswordEdit.length() >= 0))
        setOkEnabled(true);
      else
        setOkEnabled(false);
    }
    else
    {
      setOkEnabled(false);
      updateButtonText(com.huawei.KoBackup.base.R2.StringIds.next_btn);
    }
  }

  /**
   * Step check for the first password. Example: "abc" (length 3) sets length_error, keeps focus
   * and announces the error; "abcdef" clears focus, moves it to the confirmation field and returns
   * true. initModuleNames ignores the return value.
   */
  private boolean cacheMessageModules()
  {
    boolean flag = false;
    // Clears any stale error on the confirmation field so only this step's result shows.
    if (this.rePasswordEdit.getError() != null) {
      this.rePasswordEdit.setError(null);
    }

    if (TextUtils.isEmpty(this.passwordEdit.getText())) {
      this.passwordEdit.requestFocus();
      this.passwordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.not_null));
    }
    else if (this.passwordEdit.length() < 6) {
      this.passwordEdit.requestFocus();
      this.passwordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.length_error));
      announceLengthError();
    }
    else {
      this.passwordEdit.clearFocus();
      this.rePasswordEdit.requestFocus();
      flag = true;
    }

    return flag;
  }

  /**
   * Step check for the confirmation, in this order: empty, shorter than 6, then not equal to the
   * first field. Example: "abcdef" against "abcdeg" sets pass_not_match and announces it. A match
   * moves focus to the hint field.
   */
  private boolean cacheMediaModules() {
    boolean flag = false;
    if (this.passwordEdit.getError() != null) {
      this.passwordEdit.setError(null);
    }

    if (TextUtils.isEmpty(this.rePasswordEdit.getText())) {
      this.rePasswordEdit.requestFocus();
      this.rePasswordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.not_null));
    }
    else if (this.rePasswordEdit.length() < 6) {
      this.rePasswordEdit.requestFocus();
      this.rePasswordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.length_error));
      announceLengthError();
    }
    else if (!this.passwordEdit.getText().toString()
      .equals(this.rePasswordEdit.getText().toString())) {
      this.rePasswordEdit.requestFocus();
      this.rePasswordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.pass_not_match));
      announcePasswordMismatch();
    }
    else {
      this.rePasswordEdit.clearFocus();
      this.promptEdit.requestFocus();
      flag = true;
    }

    return flag;
  }

  /**
   * Dispatches on focus. A password field gets only its own step check. With the hint focused or
   * no field focused, the full check in incrementRef runs, and on success the keyboard is hidden
   * before decrementRef saves or moves on.
   */
  private void initModuleNames() {
    if (this.passwordEdit.isFocused()) {
      cacheMessageModules();
    } else if (this.rePasswordEdit.isFocused()) {
      cacheMediaModules();
    }
    else if (incrementRef()) {
      // "input_method" is the Context.INPUT_METHOD_SERVICE name. Any view's window token serves to
      // hide the keyboard for the window.
      InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
      imm.hideSoftInputFromWindow(this.rePasswordEdit.getWindowToken(), 0);
      decrementRef();
    }
  }

  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    // Same path as the custom OK item in onClick; super is still called for every item.
    if (item.getItemId() == com.huawei.KoBackup.base.R2.ViewIds.encrypt_btn)
    {
      initModuleNames();
    }
    return super.onMenuItemSelected(featureId, item);
  }

  // While in the foreground ask before closing, otherwise close right away
  @Override
  protected void onTitleChanged(String newTitle)
  {
    // Dialog id 1058 comes back to onDialogResult, which finishes on the positive button.
    if (this.resumed3)
      DialogHelper.showDialog(this, 
        getStringRes(com.huawei.KoBackup.base.R2.StringIds.dialog_title), 
        getStringRes(com.huawei.KoBackup.base.R2.StringIds.storage_changed), this, 1058, 1, false, 
        false);
    else
      finish();
  }

  /**
   * For action 6, stores the hint and password, returns result 32 with an empty intent and closes.
   * This path does not call setEncrypted; any other action goes through startExecuteActivity.
   */
  protected void saveOrProceed()
  {
    if (this.action == 6) {
      Intent i = new Intent();
      SettingsManager.getInstance().setPasswordPrompt(this.promptEdit.getText().toString());
      SettingsManager.getInstance().setPassword(this.passwordEdit.getText().toString());

      setResult(32, i);
      finish();
    }
    else {
      startExecuteActivity();
    }
  }

  /**
   * Runs PasswordValidator on the first password after incrementRef has passed. 0 proceeds, -1
   * shows length_error, -2 shows pass_invalid; any other value does nothing.
   */
  private void decrementRef() {
    int validSync = PasswordValidator.validate(this.passwordEdit.getText().toString());
    switch (validSync)
    {
    case 0:
      saveOrProceed();
      break;
    case -1:
      this.passwordEdit.requestFocus();
      this.passwordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.length_error));
      break;
    case -2:
      this.passwordEdit.requestFocus();
      this.passwordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.pass_invalid));
    }
  }

  /**
   * Cloning the incoming intent carries all its extras, including "action", to the next screen.
   * Action 5 opens QuickExecuteActivity and every other action opens ExecuteActivity.
   */
  protected void startExecuteActivity()
  {
    Intent i = (Intent)getIntent().clone();

    if (getIntent().getIntExtra("action", 1) == 5)
      i.setClass(this, QuickExecuteActivity.class);
    else {
      i.setClass(this, ExecuteActivity.class);
    }
    // The encrypted flag, hint and password are stored before the next activity starts, so they
    // are already set when it starts.
    SettingsManager.getInstance().setEncrypted(true);
    SettingsManager.getInstance().setPasswordPrompt(this.promptEdit.getText().toString());
    SettingsManager.getInstance().setPassword(this.passwordEdit.getText().toString());
    startActivity(i);
    setResult(32);
    finish();
  }

  /**
   * Full check in order: first empty, first shorter than 6, second empty, then mismatch. The
   * second field has no length check of its own: being equal to a first value of 6 or more covers
   * it. Example: "secret1" with "secret1" returns true; "secret1" with an empty second field sets
   * not_null on the second field.
   */
  private boolean incrementRef() {
    boolean flag = false;
    String passTxt = this.passwordEdit.getText().toString();
    String pass2Txt = this.rePasswordEdit.getText().toString();
    if ((passTxt != null) && (!passTxt.equals(""))) {
      if (passTxt.length() < 6) {
        this.passwordEdit.requestFocus();
        this.passwordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.length_error));
        announceLengthError();
      }
      else if ((pass2Txt != null) && (!pass2Txt.equals(""))) {
        if (!passTxt.equals(pass2Txt))
        {
          this.rePasswordEdit.requestFocus();
          this.rePasswordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.pass_not_match));
          announcePasswordMismatch();
        }
        else {
          flag = true;
        }
      }
      else {
        this.rePasswordEdit.requestFocus();
        this.rePasswordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.not_null));
      }
    }
    else {
      this.passwordEdit.requestFocus();
      this.passwordEdit.setError(getResources().getString(com.huawei.KoBackup.base.R2.StringIds.not_null));
    }

    return flag;
  }

  // Reads both entered passwords out through accessibility once both are shown
  private void announceInput() {
    // "accessibility" is the Context.ACCESSIBILITY_SERVICE name, and event type 32 is
    // TYPE_WINDOW_STATE_CHANGED. The spoken text joins both fields with a dot. Example: "abcdef"
    // and "abcdeg" give "abcdef.abcdeg".
    AccessibilityManager accessibilityManager = (AccessibilityManager)getSystemService("accessibility");
    if (accessibilityManager.isEnabled()) {
      String contentDescription = this.passwordEdit.getText().toString() + "." + 
        this.rePasswordEdit.getText().toString();
      AccessibilityEvent event = AccessibilityEvent.obtain(32);
      event.setClassName(getClass().getName());
      event.setPackageName(getPackageName());
      event.getText().add(contentDescription);

      // The added count is the length of the spoken text, 13 in the example above.
      event.setAddedCount(contentDescription.length());

      accessibilityManager.sendAccessibilityEvent(event);
    }
  }

  private void announcePasswordMismatch() {
    AccessibilityManager accessibilityManager = (AccessibilityManager)getSystemService("accessibility");
    if (accessibilityManager.isEnabled()) {
      // Nothing is sent when accessibility is disabled; otherwise the mismatch message is spoken
      // as one event.
      String contentDescription = getResources().getString(com.huawei.KoBackup.base.R2.StringIds.pass_not_match);
      AccessibilityEvent event = AccessibilityEvent.obtain(32);
      event.setClassName(getClass().getName());
      event.setPackageName(getPackageName());
      event.getText().add(contentDescription);

      event.setAddedCount(contentDescription.length());

      accessibilityManager.sendAccessibilityEvent(event);
    }
  }

  private void announceLengthError() {
    AccessibilityManager accessibilityManager = (AccessibilityManager)getSystemService("accessibility");
    if (accessibilityManager.isEnabled()) {
      // Same event shape as announcePasswordMismatch, carrying the length-error text instead.
      String contentDescription = getResources().getString(com.huawei.KoBackup.base.R2.StringIds.length_error);
      AccessibilityEvent event = AccessibilityEvent.obtain(32);
      event.setClassName(getClass().getName());
      event.setPackageName(getPackageName());
      event.getText().add(contentDescription);

      event.setAddedCount(contentDescription.length());

      accessibilityManager.sendAccessibilityEvent(event);
    }
  }

  /**
   * HideReturnsTransformationMethod shows the plain text and PasswordTransformationMethod masks
   * it. Whichever field changes, both fields then get their cursor moved to the end of the text.
   */
  private void setPasswordVisible(EditText editText, boolean isVisible) {
    if (isVisible)
      editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    else {
      editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    this.passwordEdit.setSelection(this.passwordEdit.length());
    this.rePasswordEdit.setSelection(this.rePasswordEdit.length());
  }

  /**
   * Applies the enabled state to the menu item and the custom OK item, whichever of them exist.
   */
  private void setOkEnabled(boolean enabled)
  {
    if (this.menuItem != null) {
      this.menuItem.setEnabled(enabled);
    }
    if (this.okMenuItem != null)
      this.okMenuItem.setItemEnabled(enabled);
  }
}
