/*
 * Collects a backup encryption password typed twice, checks it, and stores a salted, encrypted key
 * derived from it. initData3 builds the layout and fields, and onStartupReady attaches text
 * watchers and focus listeners. Focus changes and the next button then run validatePassword,
 * checkRePasswordMatch and validatePasswordInput, which write error tips and accessibility
 * announcements. Input that passes opens BackupEncryptHintActivity. When that returns result code
 * 24, onActivityResult saves the media-encryption choice and runs either savePasswordConfig or
 * finishWithEncrypt, after which launchBackupFromIntent may start a one-key backup screen or the
 * auto-backup service. The two fields, the error tips and the saved field text are shared state
 * that lets a pad configuration change rebuild the screen.
 */
package com.huawei.android.backup.base.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.storage.BackupMateUtils;
import app.backup.storage.VersionInfo;
import backup.crypto.AesHandler;
import backup.crypto.Digest;
import backup.crypto.HashUtil;
import app.backup.file2.BackupFileHelper;
import app.core.backup.base.ui.R;
import app.backup.activity.listener.BackupEncryptTextWatcher;
import app.backup.activity.listener.EncryptClickListener;
import app.backup.activity.listener.EncryptInputWatcher;
import app.backup.activity.listener.EncryptPasswordListener;
import app.backup.activity.listener.KeyboardVisibilityListener;
import backup.prefs.BackupPrefs;
import app.core.backup.base.ui.util.ActivityTracker;
import app.ui.util.BackupFlags;
import app.ui.util.MaskConfig;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.ui.widget.ClickBlockingDelegate;
import app.core.backup.base.ui.widget.SelectionModeBlocker;
import app.report.BiReportUtils;
import app.common.ui.DialogUtil;
import app.util.AppUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.schedule.PollingAutoBackupService;
import com.huawei.android.common.activity.BaseActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwedittext.widget.HwEditText;
import com.huawei.uikit.hwedittext.widget.HwErrorTipTextLayout;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.Locale;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class BackupEncryptActivity extends BaseActivity implements View.OnFocusChangeListener {
    /**
     * Upper bound on password length, enforced by isTooLong. The field's input filter allows up to
     * 127 characters, so longer entries reach validation and get the too-long error instead of
     * being cut off silently.
     */
    private static final int MAX_PWD_LENGTH = 32;
    /**
     * Lower bound used by isTooShort and shown in the format hint and too-short messages, for
     * example "8" in the length tip built by initData3.
     */
    private static final int MIN_PWD_LENGTH = 8;
    private static final String TAG = "BackupEncryptActivity";
    /**
     * Preferences store named "config_info". Both onActivityResult and savePasswordConfig create
     * it on first use, so it may stay null until a password is saved.
     */
    public BackupPrefs configStore = null;
    public int action;
    public Locale locale;
    /**
     * Shared visibility state for both fields. It is toggled only by the display button in onClick
     * and reapplied to freshly inflated fields in onStartupReady.
     */
    public boolean passwordVisible = false;
    public ImageButton displayPassButton;
    public HwEditText passwordEdit;
    public HwEditText rePasswordEdit;
    /**
     * Lets onFocusChange pull focus back to the first field once after a failed check. It is then
     * cleared so focus does not bounce back on every later change, and setReFocusAllowed can set
     * it again.
     */
    public boolean reFocusAllowed = true;
    /**
     * Text of the first field, captured in onConfigurationChanged before the layout is rebuilt and
     * written back in onStartupReady. updateNextButtonState also counts it as input.
     */
    public String savedPassword;
    /**
     * Despite its name, this holds the text of the confirmation field, captured and restored
     * alongside savedPassword.
     */
    public String savedPasswordPrompt;
    public boolean isResumed;
    /**
     * True only while onConfigurationChanged reruns initData3 and onStartupReady, so that
     * onStartupReady copies the saved text and focus into the new fields.
     */
    public boolean restoringState = false;
    public float fontScale;
    public LinearLayout mateMediaLayout;
    public LinearLayout mateMediaPresetLayout;
    public HwCheckBox mediaEncryptCheckBox;
    public HwTextView mediaEncryptTextView;
    public boolean mediaEncryptSupported = false;
    public HwErrorTipTextLayout firstErrorTip;
    public HwErrorTipTextLayout secondErrorTip;
    public HwButton nextButtonTv;
    public HwButton skipButtonTv;
    public HwTextView nextButton;
    public ImageView rightStepper;
    public HwColumnLinearLayout titleLayout;
    /**
     * Records which of the two fields had focus before a rebuild, so onStartupReady can give focus
     * back to the same one.
     */
    public boolean wasPasswordFocused;

    /**
     * Static forwarders take the activity as an argument and reach its fields and methods. Each
     * one does nothing beyond the single call or assignment it wraps.
     */
    public static HwEditText getPasswordEdit(BackupEncryptActivity activity) {
        return activity.passwordEdit;
    }

    public static HwEditText getRePasswordEdit(BackupEncryptActivity activity) {
        return activity.rePasswordEdit;
    }

    public static HwColumnLinearLayout getTitleLayout(BackupEncryptActivity activity) {
        return activity.titleLayout;
    }

    public static HwTextView getMediaEncryptTextView(BackupEncryptActivity activity) {
        return activity.mediaEncryptTextView;
    }

    public static void refreshNextButtonState(BackupEncryptActivity activity) {
        activity.updateNextButtonState();
    }

    public static void showKeyboardLater(BackupEncryptActivity activity, EditText editText) {
        activity.scheduleShowKeyboard(editText);
    }

    /**
     * Returns the same value it stores, so a caller can set the flag and test it in one
     * expression.
     */
    public static boolean setReFocusAllowed(BackupEncryptActivity activity, boolean allowed) {
        activity.reFocusAllowed = allowed;
        return allowed;
    }

    /**
     * from selects the check set in validatePassword: 0 checks only length-over-max and illegal
     * characters, while 1 and 2 also check too-short and the letter/digit format.
     */
    public static boolean checkPassword(BackupEncryptActivity activity, String password, int from) {
        return activity.validatePassword(password, from);
    }

    public static boolean checkRePassword(BackupEncryptActivity activity, String rePwd) {
        return activity.checkRePasswordMatch(rePwd);
    }

    /**
     * Runs after the layout exists. Restored text is written before the watchers are added, so
     * setting it does not fire these new watchers, and the visibility is reapplied because a
     * rebuilt layout starts with default transformation methods.
     */
    @Override
    public void onStartupReady() {
        super.onStartupReady();
        passwordEdit.requestFocus();
        // Called before any restored text is written back. savedPassword and savedPasswordPrompt
        // are already set at this point, so the button still reflects restored input.
        updateNextButtonState();
        EncryptInputWatcher passwordWatcher = new EncryptInputWatcher(this, 0);
        BackupEncryptTextWatcher rePasswordWatcher = new BackupEncryptTextWatcher(this, 0);
        if (restoringState) {
            passwordEdit.setText(savedPassword);
            rePasswordEdit.setText(savedPasswordPrompt);
            // Focus goes to the field that had it before the rebuild. Otherwise it goes to the
            // confirmation field, overriding the requestFocus above.
            if (wasPasswordFocused) {
                passwordEdit.requestFocus();
            } else {
                rePasswordEdit.requestFocus();
            }
        }
        passwordEdit.addTextChangedListener(passwordWatcher);
        rePasswordEdit.addTextChangedListener(rePasswordWatcher);
        passwordEdit.setOnFocusChangeListener(this);
        rePasswordEdit.setOnFocusChangeListener(this);
        setPasswordVisibility(passwordEdit, passwordVisible);
        setPasswordVisibility(rePasswordEdit, passwordVisible);
    }

    /**
     * Set layout click listener.
     */
    public final void setupLayout() {
        // Wires the left (skip) and right (next) layouts to onClick, syncs the eye icon with
        // passwordVisible, and adjusts IME and accessibility settings on the fields. It is called
        // at the end of initData3, after every view it touches exists.
        LinearLayout layoutLeft = ViewUtils.findActivityView(this, R.id.layout_left);
        LinearLayout layoutRight = ViewUtils.findActivityView(this, R.id.layout_right);
        layoutLeft.setOnClickListener(this);
        layoutRight.setOnClickListener(this);
        updateDisplayButton(displayPassButton, passwordVisible);
        Window window = getWindow();
        window.getDecorView().setContentDescription(getCustomTitle());
        // adjustImeOptions runs after initPasswordFields. Whenever both tip layouts are found, it
        // therefore leaves both fields not important for accessibility, whichever branch
        // initPasswordFields took.
        adjustImeOptions(firstErrorTip, secondErrorTip);
        getWindow().addPrivateFlags(524288);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UiUtil.isTvCharacteristic()) {
            // TV keeps its own orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Font scale and locale are captured once here so onConfigurationChanged can finish the
        // screen when either one changes.
        fontScale = this.getResources().getConfiguration().fontScale;
        locale = this.getResources().getConfiguration().locale;
    }

    @Override
    public void finish() {
        super.finish();
        // Tracked with code 2 after the finish, pairing with the code 1 recorded in initData3 when
        // the layout is built.
        new ActivityTracker(this).track(2);
    }

    /**
     * A font-scale change beyond 1E-07 or a locale change finishes the activity. On a pad with
     * orientation support, the layout is also rebuilt in place: the field text and focus are
     * saved, initData3 inflates a fresh layout, and onStartupReady restores the state while
     * restoringState is true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (Math.abs(fontScale - newConfig.fontScale) > 1E-07F || !locale.equals(newConfig.locale)) {
            finish();
        }
        // finish() above does not return, so this branch is still evaluated after a font or locale
        // change.
        if (supportOrientation && UiUtil.isPad(this)) {
            // The fields can be null if the layout was never built. In that case only the flag is
            // set, and the saved strings keep their earlier values.
            if (passwordEdit != null && rePasswordEdit != null) {
                savedPassword = passwordEdit.getText().toString();
                savedPasswordPrompt = rePasswordEdit.getText().toString();
                wasPasswordFocused = passwordEdit.isFocused();
            }
            restoringState = true;
            initData3();
            onStartupReady();
            restoringState = false;
        }
    }

    /**
     * Dismisses any open dialog and clears the mask configuration before showEncryptDialogIfNeeded
     * decides whether a tips dialog should follow this screen.
     */
    @Override
    public void onDestroy() {
        BackupLog.logInfo(TAG, "onDestroy");
        DialogUtil.dismissDialog(this);
        MaskConfig.clearMaskConfig(this);
        showEncryptDialogIfNeeded();
        super.onDestroy();
    }

    @Override
    public boolean onHomePressed() {
        // Reports that the password was not changed and sets result 28, the same result the back
        // key and the skip action on newer SDKs produce.
        BiReportUtils.reportModifyPasswd(false);
        UiUtil.hideSoftInput(findViewById(R.id.layout_left));
        setResult(28);
        return super.onHomePressed();
    }

    /**
     * Reads the requested action, defaulting to 113, and whether the mate backup is set up.
     * initData3 reads mediaEncryptSupported, so its value at that time decides which media section
     * is shown.
     */
    @Override
    public void onUiReady() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        action = intent.getIntExtra("key_action", 113);
        mediaEncryptSupported = BackupMateUtils.isBackupMateSetup();
    }

    @Override
    public void initViews() {
        String titleStr = getString(R.string.backup_encrypt);
        // Stores platform widget info and the action bar in fields inherited from BaseActivity.
        // The title is skipped and the bar hidden on TV.
        isEmui30 = WidgetBuilder.isEmui30();
        actionBar = this.getActionBar();
        if (actionBar == null) {
            return;
        }
        if (UiUtil.isTvCharacteristic()) {
            actionBar.hide();
        } else {
            actionBar.setTitle(titleStr);
        }
    }

    /**
     * Inflates the layout and looks up every view the other methods use. Because setContentView
     * replaces the whole view tree, this can run again on a pad rebuild, and each view field then
     * points at the new layout.
     */
    @Override
    public void initData3() {
        setContentView(R.layout.backup_encrypt_activity_new);
        // Preset versions show a fixed section with no checkbox. Otherwise a checkbox, its tip
        // text and a listener are wired up, and these are the views onActivityResult later reads.
        if (mediaEncryptSupported) {
            if (VersionInfo.isPresetVersion()) {
                mateMediaPresetLayout = ViewUtils.findActivityView(this, R.id.mate_media_preset_ll);
                mateMediaPresetLayout.setVisibility(View.VISIBLE);
            } else {
                mateMediaLayout = ViewUtils.findActivityView(this, R.id.mate_media_ll);
                mediaEncryptCheckBox = ViewUtils.findActivityView(this, R.id.media_encrypt_checkBox);
                mediaEncryptTextView = ViewUtils.findActivityView(this, R.id.media_encrypt_textview);
                UiUtil.setCheckBoxIcon(this, mediaEncryptCheckBox);
                mediaEncryptCheckBox.setOnCheckedChangeListener(new MediaEncryptCheckListener());
                mateMediaLayout.setVisibility(View.VISIBLE);
            }
        }

        firstErrorTip = ViewUtils.findActivityView(this, R.id.input_password_frist);
        secondErrorTip = ViewUtils.findActivityView(this, R.id.input_password_second);

        // FLAG_SECURE keeps the password screen out of
        // screenshots, screen recordings and non-secure displays.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Records code 1 each time the layout is built, including rebuilds.
        ActivityTracker tracker = new ActivityTracker(this);
        tracker.track(1);

        // Fills the format hint with the two bounds, for example 8 and 32.
        String formatLength =
            getString(R.string.input_password_content_length_tips, Integer.valueOf(MIN_PWD_LENGTH), Integer.valueOf(MAX_PWD_LENGTH));
        ((TextView) ViewUtils.findActivityView(this, R.id.password_format)).setText(formatLength);

        initPasswordFields();
        displayPassButton = ViewUtils.findActivityView(this, R.id.display_pass_first);
        displayPassButton.setOnClickListener(this);

        // On TV, the phone button row is hidden and a separate next/skip pair is shown. These
        // buttons route through onClick to the same next and skip handling as layout_right and
        // layout_left.
        if (UiUtil.isTvCharacteristic()) {
            nextButtonTv = ViewUtils.findActivityView(this, R.id.encrypt_next_button_tv);
            skipButtonTv = ViewUtils.findActivityView(this, R.id.encrypt_skip_button_tv);

            ViewUtils.findActivityView(this, R.id.button_layout).setVisibility(View.GONE);
            ViewUtils.findActivityView(this, R.id.button_layout_tv).setVisibility(View.VISIBLE);
            nextButtonTv.setOnClickListener(this);
            skipButtonTv.setOnClickListener(this);
            nextButtonTv.setAccessibilityDelegate(new ClickBlockingDelegate());
        }

        HwTextView skipText = ViewUtils.findActivityView(this, R.id.encrypt_skip_button);
        skipText.setAccessibilityDelegate(new ClickBlockingDelegate());
        // Stepper icons exist only outside TV. Each is tinted with its neighbouring text's current
        // color, and updateNextButtonState later fades the right one by changing its alpha.
        if (!UiUtil.isTvCharacteristic()) {
            ImageView leftStepper = ViewUtils.findActivityView(this, R.id.ic_stepper_left);
            leftStepper.setColorFilter(skipText.getCurrentTextColor());
        }
        skipText.setAccessibilityDelegate(new ClickBlockingDelegate());

        nextButton = ViewUtils.findActivityView(this, R.id.encrypt_next_button);
        nextButton.setAccessibilityDelegate(new ClickBlockingDelegate());
        if (!UiUtil.isTvCharacteristic()) {
            rightStepper = ViewUtils.findActivityView(this, R.id.ic_stepper_right);
            rightStepper.setColorFilter(nextButton.getCurrentTextColor());
        }
        setupLayout();
    }

    /**
     * Swaps the tip under the media checkbox between the encrypt and unencrypt messages as the box
     * is checked and unchecked.
     */
    class MediaEncryptCheckListener implements CompoundButton.OnCheckedChangeListener {
        public MediaEncryptCheckListener() {}

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (button == null) {
                return;
            }
            if (button.getId() == R.id.media_encrypt_checkBox) {
                if (isChecked) {
                    mediaEncryptTextView.setText(R.string.media_encrypt_tips);
                } else {
                    mediaEncryptTextView.setText(R.string.media_unencrypt_tips);
                }
            }
        }
    }

    /**
     * Acts only on result code 24; requestCode is not read. It first stores the media-encrypt
     * choice and marks it as set when the checkbox section exists, since mediaEncryptCheckBox is
     * only found in that non-preset branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 24) {
            if (mediaEncryptSupported && !VersionInfo.isPresetVersion()) {
                if (configStore == null) {
                    configStore = new BackupPrefs(getApplicationContext(), "config_info");
                }
                configStore.putBoolean("is_mate_encrypt_media", mediaEncryptCheckBox.isChecked());
                configStore.putBoolean("is_setted_mate_encrypt_media", true);
            }
            // Below SDK 23, no key is stored: the mask banner gets the password text and result 32
            // is returned through finishWithEncrypt.
            if (Build.VERSION.SDK_INT < 23) {
                finishWithEncrypt();
                return;
            }

            // The prompt defaults to an empty string when no data intent comes back. When data is
            // present but has no "password_prompt" extra, getStringExtra returns null and that
            // null is what gets stored.
            String passwordPrompt = "";
            if (data != null) {
                passwordPrompt = data.getStringExtra("password_prompt");
            }
            // The salted, encrypted key is written before launchBackupFromIntent, so a backup
            // started from here finds it in the store.
            savePasswordConfig(passwordEdit.getText().toString(), passwordPrompt);
            setResult(21);
            launchBackupFromIntent();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        BiReportUtils.reportModifyPasswd(false);
        setResult(28);
        super.onBackPressed();
    }

    /**
     * Handles the eye toggle, next and skip for both phone and TV buttons. super.onClick runs
     * first for every non-null view.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        super.onClick(view);
        int viewId = view.getId();
        BackupLog.logInfo(TAG, Integer.valueOf(viewId));
        if (viewId == R.id.display_pass_first) {
            // Flips the shared flag and applies it to the icon and both fields. When turning
            // visible, the current contents are announced to accessibility services, and both
            // fields switch between two input types to match.
            passwordVisible = !passwordVisible;
            updateDisplayButton(displayPassButton, passwordVisible);
            setPasswordVisibility(passwordEdit, passwordVisible);
            setPasswordVisibility(rePasswordEdit, passwordVisible);
            if (passwordVisible) {
                announcePassword();
                passwordEdit.setInputType(145);
                rePasswordEdit.setInputType(145);
            } else {
                passwordEdit.setInputType(129);
                rePasswordEdit.setInputType(129);
            }
        } else if (viewId == R.id.layout_right || viewId == R.id.encrypt_next_button_tv) {
            onNextClicked();
        } else if (viewId == R.id.layout_left || viewId == R.id.encrypt_skip_button_tv) {
            BiReportUtils.reportModifyPasswd(false);
            // Hide soft input panel.
            UiUtil.hideSoftInput(view);
            // Below SDK 23, skipping goes through finishWithoutEncrypt, which also disables the
            // mask. Newer SDKs only set result 28.
            if (Build.VERSION.SDK_INT < 23) {
                finishWithoutEncrypt();
            } else {
                setResult(28);
                finish();
            }
        } else {
            BackupLog.logWarn(TAG, "BackupEncryptActivity onClick not process this view");
        }
    }

    /**
     * Enables next when either field has text or either saved string is non-empty. Example: both
     * fields empty and no saved text gives disabled next and a right stepper at alpha 0.38; typing
     * one character in either field enables it at alpha 1.0. nextButtonTv on TV or nextButton and
     * rightStepper elsewhere must already be set by initData3.
     */
    public final void updateNextButtonState() {
        boolean enableNextButton = false;
        int length = passwordEdit.length();
        if (length > 0 || rePasswordEdit.length() > 0) {
            enableNextButton = true;
        }
        boolean hasPassword = savedPassword != null && savedPassword.length() > 0;
        boolean hasPasswordPrompt = savedPasswordPrompt != null && savedPasswordPrompt.length() > 0;
        if (hasPassword || hasPasswordPrompt) {
            enableNextButton = true;
        }
        if (UiUtil.isTvCharacteristic()) {
            nextButtonTv.setEnabled(enableNextButton);
        } else {
            nextButton.setEnabled(enableNextButton);
        }
        if (!UiUtil.isTvCharacteristic()) {
            float alpha = enableNextButton ? 1.0F : 0.38F;
            rightStepper.setAlpha(alpha);
        }
    }

    /**
     * Three cases. If the first field has focus and fails the mode-2 check, focus stays there. If
     * not on TV with the confirmation field unfocused, or if the confirmation text is a prefix of
     * the password, the full validatePasswordInput runs, and on success the keyboard is hidden and
     * the hint activity opens. Otherwise focus moves to the confirmation field. On TV the prefix
     * test always decides the second case.
     */
    public final void onNextClicked() {
        if (passwordEdit.isFocused() && !validatePassword(passwordEdit.getText().toString(), 2)) {
            passwordEdit.requestFocus();
        } else if ((!UiUtil.isTvCharacteristic() && !rePasswordEdit.isFocused())
                || checkRePasswordMatch(rePasswordEdit.getText().toString())) {
            if (validatePasswordInput()) {
                InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
                if (imm != null) {
                    imm.hideSoftInputFromWindow(rePasswordEdit.getWindowToken(), 0);
                }
                startEncryptHintActivity();
            }
        } else {
            rePasswordEdit.requestFocus();
        }
    }

    /**
     * Each announcer sends a window-state-changed accessibility event carrying one message, and
     * only when an accessibility manager exists and is enabled. These three differ only in the
     * string sent.
     */
    public final void announceTooShort() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            String text = this.getResources().getString(R.string.pwd_too_short, Integer.valueOf(MIN_PWD_LENGTH));
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setClassName(BackupEncryptActivity.class.getName());
            event.setPackageName(getPackageName());
            event.getText().add(text);
            event.setAddedCount(text.length());
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    private void announceTooLong() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            String text = this.getResources().getString(R.string.pwd_too_long, Integer.valueOf(MAX_PWD_LENGTH));
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setClassName(BackupEncryptActivity.class.getName());
            event.setPackageName(getPackageName());
            event.getText().add(text);
            event.setAddedCount(text.length());
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    public final void announceNoMatch() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            String text = this.getResources().getString(R.string.pwd_input_no_match);
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setClassName(BackupEncryptActivity.class.getName());
            event.setPackageName(getPackageName());
            event.getText().add(text);
            event.setAddedCount(text.length());
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Speaks both field contents joined by a period. For example, "Abcdefg1" and "Abc" are sent as
     * "Abcdefg1.Abc".
     */
    public final void announcePassword() {
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            String passwordText = passwordEdit.getText().toString();
            String confirmText = rePasswordEdit.getText().toString();
            String text = passwordText + "." + confirmText;
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setClassName(BackupEncryptActivity.class.getName());
            event.setPackageName(getPackageName());
            event.getText().add(text);
            event.setAddedCount(text.length());
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Reads the "backup_mate_has_encrypt" extra from the launching intent. "type_one_key_backup"
     * opens the grid selection screen with fixed extras (action 113, storage 4, auto-backup and
     * backup-friend flags), "type_auto_backup" starts the polling auto-backup service, and any
     * other value, including null, only logs.
     */
    public final void launchBackupFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String autoBackupType = intent.getStringExtra("backup_mate_has_encrypt");
        BackupLog.logInfo(TAG, "startOneKeyBackup, autoBackupType = ", autoBackupType);
        if ("type_one_key_backup".equals(autoBackupType)) {
            HwBackupBaseApplication.getInstance().finishAllActivities();
            Intent oneKeyBackupIntent = new Intent(this, GridSelectDataActivity.class);
            oneKeyBackupIntent.putExtra("key_action", 113);
            oneKeyBackupIntent.putExtra("key_storage", 4);
            oneKeyBackupIntent.putExtra("key_autobackup", true);
            oneKeyBackupIntent.putExtra("key_backup_friend", true);
            oneKeyBackupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // All activities are finished first, so
            // the one-key backup screen starts in a new task.
            startActivity(oneKeyBackupIntent);
        } else if ("type_auto_backup".equals(autoBackupType)) {
            Intent autoBackupIntent = new Intent();
            autoBackupIntent.setClassName(this, PollingAutoBackupService.class.getName());
            startService(autoBackupIntent);
        } else {
            BackupLog.logInfo(TAG, "do nothing");
        }
    }

    /**
     * Runs from onDestroy and returns at once when no pending auto-backup type is set. For
     * example, a type of "type_auto_backup" with encrypt_enable false leaves isSettedEncrypt true,
     * so the tips activity opens unless both dialog flags are already true.
     */
    public final void showEncryptDialogIfNeeded() {
        String autoBackupType = BackupFlags.getPendingAutoBackupType();
        if (autoBackupType == null) {
            return;
        }
        BackupPrefs configInfo = new BackupPrefs(getApplicationContext(), "config_info");
        boolean isEncrypt = configInfo.getBoolean("encrypt_enable", false);
        boolean isEncryptDialogShow = BackupFlags.isEncryptDialogShown();
        boolean isBackupInProgress = BackupFlags.isMediaEncryptDialogShown();
        boolean isSettedMemEncrypt = configInfo.getBoolean("is_setted_mate_encrypt_media", false);
        boolean isSettedEncrypt = true;
        if (isEncrypt && isSettedMemEncrypt) {
            isSettedEncrypt = false;
        }
        BackupLog.logInfo(TAG, "startEncryptDialog, isEncrypt = ", Boolean.valueOf(isEncrypt),
            ", autoBackupType.isEmpty() = ", Boolean.valueOf(autoBackupType.isEmpty()), ", isEncryptDialogShow = ", Boolean.valueOf(isEncryptDialogShow));
        // A dialog is shown only for a non-empty pending backup type. It is skipped when both
        // encryption and media encryption are set, and when the encrypt-dialog flag and the
        // media-encrypt-dialog flag are both true.
        boolean needDialog = !autoBackupType.isEmpty() && isSettedEncrypt && (!isEncryptDialogShow || !isBackupInProgress);
        if (needDialog) {
            Intent intent = new Intent(this, EncryptTipsDialogActivity.class);
            intent.putExtra("backup_mate_has_encrypt", autoBackupType);
            startActivity(intent);
        }
    }

    /**
     * Request code 24, the same number onActivityResult compares against resultCode.
     */
    public final void startEncryptHintActivity() {
        Intent intent = new Intent(this, BackupEncryptHintActivity.class);
        startActivityForResult(intent, 24);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: too short, too long, format,
     * mismatch, illegal character. Each failure focuses the field at fault and shows its message,
     * in the tip layout on SDK 24+ when it exists and as the field error otherwise. Only the
     * short, long and mismatch failures are announced. Example: "abcdefgh" typed twice passes the
     * length checks and then fails the format check, while "Abcdefg1" typed twice passes all five.
     */
    public final boolean validatePasswordInput() {
        String passwordText = passwordEdit.getText().toString();
        String rePasswordText = rePasswordEdit.getText().toString();
        if (isTooShort(passwordText)) {
            passwordEdit.requestFocus();
            if (UiUtil.IS_SDK_AT_LEAST_24 && firstErrorTip != null) {
                firstErrorTip.setErrorMessage(this.getResources().getString(R.string.pwd_too_short, Integer.valueOf(MIN_PWD_LENGTH)));
            } else {
                passwordEdit.setError(this.getResources().getString(R.string.pwd_too_short, Integer.valueOf(MIN_PWD_LENGTH)));
            }
            announceTooShort();
            return false;
        }
        if (isTooLong(passwordText)) {
            passwordEdit.requestFocus();
            if (UiUtil.IS_SDK_AT_LEAST_24 && firstErrorTip != null) {
                String errorTip = this.getResources().getString(R.string.pwd_too_long, Integer.valueOf(MAX_PWD_LENGTH));
                firstErrorTip.setErrorMessage(errorTip);
            } else {
                passwordEdit.setError(this.getResources().getString(R.string.pwd_too_long, Integer.valueOf(MAX_PWD_LENGTH)));
            }
            announceTooLong();
            return false;
        }
        if (!isValidPasswordFormat(passwordText)) {
            passwordEdit.requestFocus();
            if (UiUtil.IS_SDK_AT_LEAST_24 && firstErrorTip != null) {
                firstErrorTip.setErrorMessage(this.getResources().getString(R.string.input_password_content_contain_tips));
                return false;
            } else {
                passwordEdit.setError(this.getResources().getString(R.string.input_password_content_contain_tips));
                return false;
            }
        }

        // An exact match is required here, whereas checkRePasswordMatch accepts a prefix while
        // typing.
        if (!passwordText.equals(rePasswordText)) {
            rePasswordEdit.requestFocus();
            if (UiUtil.IS_SDK_AT_LEAST_24 && secondErrorTip != null) {
                secondErrorTip.setErrorMessage(this.getResources().getString(R.string.pwd_input_no_match));
            } else {
                rePasswordEdit.setError(this.getResources().getString(R.string.pwd_input_no_match));
            }
            announceNoMatch();
            return false;
        }
        if (containsIllegalChar(passwordEdit.getText().toString())) {
            passwordEdit.requestFocus();
            if (UiUtil.IS_SDK_AT_LEAST_24 && firstErrorTip != null) {
                firstErrorTip.setErrorMessage(this.getResources().getString(R.string.pwd_illegal_character));
                return false;
            } else {
                passwordEdit.setError(this.getResources().getString(R.string.pwd_illegal_character));
                return false;
            }
        }
        return true;
    }

    /**
     * A null password counts as both too short and too long.
     */
    public final boolean isTooShort(String password) {
        return password == null || password.length() < MIN_PWD_LENGTH;
    }

    public final boolean isTooLong(String password) {
        return password == null || password.length() > MAX_PWD_LENGTH;
    }

    /**
     * Empty or null is invalid. Because each leading .* can match nothing, every lookahead can
     * scan the whole string, so an upper-case letter, a lower-case letter and a digit are required
     * in any order: "1bcdefgA" matches and "abcdefg1" does not.
     */
    public final boolean isValidPasswordFormat(String password) {
        if (password == null || password.length() == 0) {
            return false;
        }
        boolean success = Pattern.matches(".*(?=.*[A-Z]).*(?=.*[a-z]).*(?=.*[0-9]).*", password);
        BackupLog.logInfo(TAG, "isCharAndNum=", Boolean.valueOf(success));
        return success;
    }

    /**
     * Any character outside the range '!' to '~' is rejected, which includes space and all
     * non-ASCII characters. For example, "Pass word1" returns true because of the space. Null is
     * treated as illegal.
     */
    public final boolean containsIllegalChar(String password) {
        if (password == null) {
            return true;
        }
        for (char value : password.toCharArray()) {
            if (value < '!' || value > '~') {
                return true;
            }
        }
        return false;
    }

    /**
     * TV buttons change their image, while other buttons change their background drawable.
     */
    public final void updateDisplayButton(ImageButton button, boolean visible) {
        if (!visible) {
            if (UiUtil.isTvCharacteristic()) {
                button.setImageResource(R.drawable.ic_pass_can_not_see);
            } else {
                button.setBackgroundResource(R.drawable.pass_display);
            }
        } else {
            if (UiUtil.isTvCharacteristic()) {
                button.setImageResource(R.drawable.ic_pass_can_see);
            } else {
                button.setBackgroundResource(R.drawable.pass_undisplay);
            }
        }
    }

    /**
     * After swapping the transformation method, the cursor is placed at the end of the text.
     */
    public final void setPasswordVisibility(HwEditText editText, boolean passwordVisible) {
        if (passwordVisible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setSelection(editText.length());
    }

    /**
     * Passes while the confirmation text is a prefix of the password, so a partial entry shows no
     * error. For example, password "Abcdefg1" with "Abc" passes and with "Abx" fails. Empty
     * confirmation text always passes. The error is written or cleared on each call, and the
     * method returns whether it is now empty.
     */
    public final boolean checkRePasswordMatch(String rePwd) {
        if (rePwd == null) {
            return false;
        }
        String errorText = "";
        String password = passwordEdit.getText().toString();
        if (!password.startsWith(rePwd)) {
            errorText = getResourceString(R.string.pwd_input_no_match);
        }
        if (UiUtil.IS_SDK_AT_LEAST_24 && secondErrorTip != null) {
            secondErrorTip.setErrorMessage(errorText);
        } else {
            rePasswordEdit.setError(errorText);
        }
        return errorText.isEmpty();
    }

    /**
     * Each failed check increments errorCount and overwrites errorText. Two or more failures are
     * replaced by the multiple-errors message. Example in mode 1: "abc" is too short and lacks an
     * upper-case letter and a digit, so the count is 2 and the multiple-errors message is shown.
     * In mode 0, "abc" hits no check and the tip is cleared.
     */
    public final boolean validatePassword(String password, int from) {
        if (password == null) {
            return false;
        }
        String errorText = null;
        int errorCount = 0;
        if (from == 0 && isTooLong(password)) {
            errorCount++;
            errorText = getResourceString(R.string.pwd_too_long);
        }
        if (from == 1 || from == 2) {
            // An empty password skips the too-short error, but in modes 1 and 2 it still fails the
            // format check below.
            if (isTooShort(password) && password.length() > 0) {
                errorCount++;
                errorText = this.getResources().getString(R.string.pwd_too_short, MIN_PWD_LENGTH);
            }
            if (isTooLong(password)) {
                errorCount++;
                errorText = getResourceString(R.string.pwd_too_long);
            }
        }
        if ((from == 1 || from == 2) && !isValidPasswordFormat(password)) {
            errorCount++;
            errorText = this.getResources().getString(R.string.input_password_content_contain_tips);
        }
        if (containsIllegalChar(password)) {
            errorCount++;
            errorText = getResourceString(R.string.pwd_illegal_character);
        }
        if (errorCount > 1) {
            errorText = getResourceString(R.string.pwd_multiple_errors);
        }

        if (UiUtil.IS_SDK_AT_LEAST_24 && firstErrorTip != null) {
            if (TextUtils.isEmpty(errorText)) {
                firstErrorTip.setErrorMessage("");
            } else {
                firstErrorTip.setErrorMessage(errorText);
            }
        } else {
            passwordEdit.setError(errorText);
        }
        // Success means no check set errorText. The tip is cleared in that case.
        return errorText == null;
    }

    /**
     * Runs on both gaining and losing focus, since hasFocus is not read. Any change on the first
     * field clears the confirmation error. Any change on the confirmation field rechecks the first
     * field in mode 1 and may move focus back once, gated by reFocusAllowed. On TV the prefix
     * check is also rerun. The next button state is refreshed every time.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.encryption_password) {
            if (UiUtil.IS_SDK_AT_LEAST_24 && secondErrorTip != null) {
                secondErrorTip.setErrorMessage("");
            } else {
                rePasswordEdit.setError("");
            }
            if (UiUtil.isTvCharacteristic()) {
                validatePassword(passwordEdit.getText().toString(), 0);
                checkRePasswordMatch(rePasswordEdit.getText().toString());
            }
        } else if (id == R.id.encryption_re_password) {
            boolean success = validatePassword(passwordEdit.getText().toString(), 1);
            if (!success && reFocusAllowed) {
                passwordEdit.setFocusable(true);
                passwordEdit.requestFocus();
                reFocusAllowed = false;
            }
            if (UiUtil.isTvCharacteristic()) {
                checkRePasswordMatch(rePasswordEdit.getText().toString());
            }
        } else {
            if (UiUtil.isTvCharacteristic()) {
                checkRePasswordMatch(rePasswordEdit.getText().toString());
            }
            BackupLog.logWarn(TAG, "BackupEncryptActivity onFocusChange not process this view");
        }
        updateNextButtonState();
    }

    /**
     * Looks up both fields and blocks selection, long press and the text action mode on them. With
     * accessibility active, the click listeners are attached instead of marking the fields not
     * important for accessibility. On TV, the title layout is found and a layout listener is added
     * to the confirmation field.
     */
    public final void initPasswordFields() {
        passwordEdit = ViewUtils.findActivityView(this, R.id.encryption_password);
        rePasswordEdit = ViewUtils.findActivityView(this, R.id.encryption_re_password);
        InputFilter[] filter = {new InputFilter.LengthFilter(127)};
        passwordEdit.setFilters(filter);
        rePasswordEdit.setFilters(filter);
        passwordEdit.setTextIsSelectable(false);
        rePasswordEdit.setTextIsSelectable(false);
        passwordEdit.setLongClickable(false);
        rePasswordEdit.setLongClickable(false);
        passwordEdit.setCustomSelectionActionModeCallback(new SelectionModeBlocker());
        rePasswordEdit.setCustomSelectionActionModeCallback(new SelectionModeBlocker());
        // With accessibility active the fields get click listeners. Otherwise they get a plain
        // delegate and are marked not important for accessibility.
        if (AppUtil.isAccessibilityActive(this)) {
            passwordEdit.setOnClickListener(new EncryptPasswordListener(this));
            rePasswordEdit.setOnClickListener(new EncryptClickListener(this));
        } else {
            passwordEdit.setAccessibilityDelegate(new View.AccessibilityDelegate());
            passwordEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            rePasswordEdit.setAccessibilityDelegate(new View.AccessibilityDelegate());
            rePasswordEdit.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (UiUtil.isTvCharacteristic()) {
            titleLayout = ViewUtils.findActivityView(this, R.id.empty_title);
            rePasswordEdit.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));
        }
    }

    public final void scheduleShowKeyboard(EditText editText) {
        // The task is posted to the field and runs 200 ms later on the UI thread.
        ShowKeyboardTask task = new ShowKeyboardTask(editText);
        editText.postDelayed(task, 200L);
    }

    /**
     * Returns without changes unless both tip layouts and both fields are found. It then marks
     * both fields not important for accessibility.
     */
    public final void adjustImeOptions(HwErrorTipTextLayout firstErrorTip, HwErrorTipTextLayout secondErrorTip) {
        if (firstErrorTip == null || secondErrorTip == null) {
            return;
        }
        HwEditText credentialTextFirst = ViewUtils.findActivityView(this, R.id.encryption_password);
        HwEditText credentialTextSecond = ViewUtils.findActivityView(this, R.id.encryption_re_password);
        if (credentialTextFirst == null || credentialTextSecond == null) {
            return;
        }

        credentialTextFirst.setAccessibilityDelegate(new View.AccessibilityDelegate());
        credentialTextFirst.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        credentialTextSecond.setAccessibilityDelegate(new View.AccessibilityDelegate());
        credentialTextSecond.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        int firstImeOptions = credentialTextFirst.getImeOptions();
        int secondImeOptions = credentialTextSecond.getImeOptions();
        // When IME_FLAG_NO_FULLSCREEN is set, the first field's options are replaced with 0 and the
        // second's with IME_ACTION_DONE, which also drops the flag.
        if ((firstImeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0) {
            credentialTextFirst.setImeOptions(0);
        }
        if ((secondImeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0) {
            credentialTextSecond.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Generates a salt (argument 16), stores it, and hands it to BackupFileHelper. The password is
     * hashed with that salt and the hash is encrypted by AesHandler under a new key. The encrypted
     * value and the IV read afterwards from AesHandler are stored beside the prompt. Each call
     * writes a fresh salt, so an earlier stored key no longer pairs with the current salt.
     */
    public final void savePasswordConfig(String password, String passwordPrompt) {
        if (configStore == null) {
            configStore = new BackupPrefs(this, "config_info");
        }
        String salt = Digest.generateSaltHex(16);
        configStore.putString("encrypt_salt", salt);
        BackupFileHelper.setSalt(salt);
        configStore.putString("encrypt_password_prompt", passwordPrompt);
        String pwKey = AesHandler.encryptWithNewKey(HashUtil.createHash(password, salt));
        configStore.putString("encrypt_pwkey", pwKey);
        configStore.putString("encrypt_keystore_iv", AesHandler.getGcmIv());
    }

    @Override
    public void onDismiss(int dialogId) {}

    @Override
    public void onBackupAction(String action) {}

    /**
     * Only dialog 1057 is handled here. Every other dialog id goes to the base class.
     */
    @Override
    public void onButtonClick(int dialogId, View currentView, int which) {
        if (dialogId == 1057) {
            // Other buttons of dialog 1057 do nothing.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                finish();
            }
        } else {
            super.onButtonClick(dialogId, currentView, which);
        }
    }

    /**
     * Used below SDK 23 instead of storing a key: enables the mask with the password as banner
     * text, returns 32 and may start a backup before finishing.
     */
    public void finishWithEncrypt() {
        MaskConfig.getInstance().setEnabled(true);
        MaskConfig.getInstance().setBannerText(passwordEdit.getText().toString());
        setResult(32);
        launchBackupFromIntent();
        finish();
    }

    public void finishWithoutEncrypt() {
        MaskConfig.getInstance().setEnabled(false);
        setResult(28);
        finish();
    }

    /**
     * Window flags are set while paused and cleared on resume. isResumed follows the same
     * lifecycle, and resuming refreshes the next button.
     */
    @Override
    public void onPause() {
        UiUtil.setWindowHwFlags(this.getWindow(), true);
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        UiUtil.setWindowHwFlags(this.getWindow(), false);
        super.onResume();
        isResumed = true;
        updateNextButtonState();
    }

    /**
     * A TimerTask used only as a Runnable through View.postDelayed, so it runs on the UI thread.
     * It forces the soft keyboard open for its field when the context returns an
     * InputMethodManager.
     */
    private static class ShowKeyboardTask extends TimerTask {
        public EditText editText;

        public ShowKeyboardTask(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void run() {
            if (editText.getContext().getSystemService("input_method") instanceof InputMethodManager) {
                ((InputMethodManager) editText.getContext().getSystemService("input_method"))
                        .showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }
    }
}
