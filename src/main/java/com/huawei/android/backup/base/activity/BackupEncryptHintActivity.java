/*
 * Screen where the user enters an optional password prompt while turning on encrypted backup.
 * initData3 inflates a secure layout and wires the skip and complete controls, plus extra TV
 * buttons on TV devices. onStartupReady focuses the field, sets the complete button from the text
 * length and attaches a text watcher. Either button stores encrypt_enable as true, finishes with
 * result 24, and passes the prompt through MaskConfig or an Intent extra. On pads a configuration
 * change re-inflates the screen and puts the typed text back.
 */
package com.huawei.android.backup.base.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import app.backup.activity.listener.BackupEncryptHintTextWatcher;
import backup.prefs.BackupPrefs;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.ui.util.MaskConfig;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.resource.drawable.StringIds2;
import app.common.ui.DialogUtil;
import app.log.BackupLog;

import com.huawei.android.common.activity.BaseActivity;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.hwedittext.widget.HwEditText;
import com.huawei.uikit.hwtextview.widget.HwTextView;

/**
 * 加密备份提示口令
 *
 */
public class BackupEncryptHintActivity extends BaseActivity {
    public HwEditText passwordEditText;

    public HwTextView skipTextView;
    public HwButton skipButton;
    public HwButton nextButton;
    public HwTextView completeTextView;
    /**
     * True only during the rebuild in onConfigurationUpdated, telling onStartupReady to put the
     * saved text back.
     */
    public boolean restoringFromConfigChange = false;
    public BackupPrefs configPreferences = null;
    /**
     * Typed text saved before the layout is re-inflated on a configuration change.
     */
    public String passwordText;

    /**
     * 恢复输入内容，刷新完成按钮状态并监听输入变化
     */
    @Override
    public void onStartupReady() {
        super.onStartupReady();
        // Returns early if initData3 has not created the views yet.
        if (passwordEditText == null || completeTextView == null) {
            return;
        }

        if (restoringFromConfigChange) {
            passwordEditText.setText(passwordText);
        }
        passwordEditText.requestFocus();

        // The complete button starts disabled on an empty field; the watcher attached below
        // handles later edits.
        if (passwordEditText.length() > 0) {
            completeTextView.setEnabled(true);
        } else {
            completeTextView.setEnabled(false);
        }

        // Attached on each call, so each rebuild adds a watcher to the newly inflated field.
        BackupEncryptHintTextWatcher textWatcher = new BackupEncryptHintTextWatcher(this, 0);
        passwordEditText.addTextChangedListener(textWatcher);
    }

    /**
     * The preferences object is created lazily and reused, and the flag is written on both skip
     * and complete.
     */
    public final void saveEncryptEnabled() {
        if (configPreferences == null) {
            configPreferences = new BackupPrefs(this, "config_info");
        }
        configPreferences.putBoolean("encrypt_enable", true);
    }

    /**
     * Callback method Invoked if the configuration of the current application are changed
     *
     * @param newConfig new configuration
     */
    @Override
    public void onConfigurationUpdated(Configuration newConfig) {
        super.onConfigurationUpdated(newConfig);
        // The rebuild runs only on pads with orientation support; the text is saved first because
        // initData3 inflates a new, empty field.
        if (supportOrientation && UiUtil.isPad(this)) {
            if (passwordEditText != null) {
                passwordText = passwordEditText.getText().toString();
            }
            restoringFromConfigChange = true;
            initData3();
            onStartupReady();
            // Reset so that a normal later onStartupReady does not put stale text back.
            restoringFromConfigChange = false;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        super.onClick(view);
        // hide the SoftInput
        UiUtil.hideSoftInput(view);
        int viewId = view.getId();
        if (viewId == IdRes.hint_skip_button || viewId == IdRes.hint_skip_button_tv) {
            saveEncryptEnabled();
            // Skipping clears any footer text left from before, so no old prompt is shown.
            MaskConfig.getInstance().setFooterText(null);
            setResult(24);
            finish();
        } else if (viewId == IdRes.hint_complete_button || viewId == IdRes.hint_next_button_tv) {
            saveEncryptEnabled();
            // Below API 23 the prompt is passed through the shared MaskConfig; from API 23 on it
            // goes back to the caller as the password_prompt extra.
            if (Build.VERSION.SDK_INT < 23) {
                MaskConfig.getInstance().setFooterText(passwordEditText.getText().toString());
                setResult(24);
            } else {
                Intent intent = new Intent();
                intent.putExtra("password_prompt", passwordEditText.getText().toString());
                setResult(24, intent);
            }
            finish();
        } else {
            BackupLog.logInfo("BackupEncryptHintActivity", "onClick id is not process");
        }
    }

    /**
     * <br>This callback is called when the activity was destroy .</br>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtil.dismissDialog(this);
    }

    /**
     * When the activity was not the activity focus.onPause () must be called
     */
    @Override
    public void onPause() {
        // The window flag is set before super.onPause and cleared again in onResume.
        UiUtil.setWindowHwFlags(getWindow(), true);
        super.onPause();
    }

    /**
     * When the activity is resumed onResume () must be called
     */
    @Override
    public void onResume() {
        UiUtil.setWindowHwFlags(getWindow(), false);
        super.onResume();
    }

    /**
     * initView
     */
    @Override
    public void initViews() {
        String customTitle = getString(StringIds2.backup_encrypt);
        // Outside TV the title goes on the action bar; on TV the bar is hidden.
        if (!UiUtil.isTvCharacteristic()) {
            actionBar = getActionBar();
            if (customTitle != null && actionBar != null) {
                actionBar.setTitle(customTitle);
            }
        }
        if (UiUtil.isTvCharacteristic()) {
            actionBar.hide();
        }
    }

    @Override
    public void initData3() {
        setContentView(LayoutRes.backup_encrypt_hint_activity);
        // FLAG_SECURE keeps the screen out of screenshots and non-secure displays while the prompt
        // is typed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        passwordEditText = (HwEditText) ViewUtils.findActivityView(this, IdRes.encryption_password_prompt);
        passwordEditText.setAccessibilityDelegate(new View.AccessibilityDelegate());
        // Marks the field as not important for accessibility, so accessibility services do not
        // report it.
        passwordEditText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        skipTextView = (HwTextView) ViewUtils.findActivityView(this, IdRes.hint_skip_button);
        completeTextView = (HwTextView) ViewUtils.findActivityView(this, IdRes.hint_complete_button);
        skipTextView.setOnClickListener(this);
        completeTextView.setOnClickListener(this);

        // TV layouts add separate skip and next buttons, which onClick handles just like the text
        // buttons.
        if (UiUtil.isTvCharacteristic()) {
            skipButton = (HwButton) ViewUtils.findActivityView(this, IdRes.hint_skip_button_tv);
            nextButton = (HwButton) ViewUtils.findActivityView(this, IdRes.hint_next_button_tv);
            skipButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
        }
    }

    @Override
    public void onBackupAction(String type) {

    }
}
