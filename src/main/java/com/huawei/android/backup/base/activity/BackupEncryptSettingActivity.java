/*
 * Shows a settings screen with a switch that turns backup encryption on or off and a row that
 * opens the password screen. The switch's state is worked out from two values in the "config_info"
 * preferences: an enabled flag and a stored password key. It is re-read when the view is built and
 * on every resume. Turning the switch on with no stored key opens BackupEncryptActivity instead of
 * saving the flag. Whatever that activity returns, this screen then finishes. The back paths and
 * the result paths that match set result 27 before closing.
 */
package com.huawei.android.backup.base.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.base.prefs.ConfigPrefs;
import com.huawei.android.backup.base.uihelp.ViewUtil2;
import com.huawei.android.bi.BiReporter;
import com.huawei.android.common.activity.BaseActivity;

public class BackupEncryptSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private Switch switchEncryptSetting;

    /**
     * Created on first use by whichever preference accessor runs first, so reads and writes share
     * one instance.
     */
    private ConfigPrefs configStore;

    private boolean resumed;

    private View passwordModifyLayout;

    public BackupEncryptSettingActivity() {
        this.configStore = null;
    }

    @Override
    protected void initActionBar() {
        if (this.actionBar != null) {
            this.actionBar.setTitle(getString(ResourceIds.string.backup_encrypt));
        }
    }

    @Override
    protected void initView() {
        setContentView(ResourceIds.layout.backup_encrypt_setting_activity);
        this.passwordModifyLayout = ViewUtil2.findActivityViewById(this, ResourceIds.id.rl_password_modifi);
        this.switchEncryptSetting = (Switch) ViewUtil2.findActivityViewById(this, ResourceIds.id.switch_encrypt_setting);
        this.passwordModifyLayout.setOnClickListener(this);
        this.switchEncryptSetting.setOnCheckedChangeListener(this);
        refreshSwitchState();
    }

    /**
     * Calling setChecked with a changed value fires onCheckedChanged again. In initView the
     * listener is attached before this runs, so a first check to true goes through
     * onCheckedChanged and saves the flag and reports the event.
     */
    private void refreshSwitchState() {
        if (this.switchEncryptSetting != null && this.passwordModifyLayout != null) {
            boolean encrypted = isEncryptionEnabled();
            this.switchEncryptSetting.setChecked(encrypted);
            // The password row is shown only while encryption counts as enabled (visibility 0
            // shows it, 8 hides it).
            if (encrypted) {
                this.passwordModifyLayout.setVisibility(0);
            } else {
                this.passwordModifyLayout.setVisibility(8);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
        refreshSwitchState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    private boolean isEncryptionEnabled() {
        // Both the flag and a non-empty key are needed. A true flag with a null or empty key still
        // reads as disabled.
        return readEnabledFlag() && !TextUtils.isEmpty(readPasswordKey());
    }

    private boolean readEnabledFlag() {
        if (this.configStore == null) {
            this.configStore = new ConfigPrefs(this, "config_info");
        }
        return this.configStore.getBoolean("encrypt_enable", false);
    }

    private void saveEnabledFlag(boolean enabled) {
        if (this.configStore == null) {
            this.configStore = new ConfigPrefs(this, "config_info");
        }
        this.configStore.putBoolean("encrypt_enable", enabled);
    }

    private String readPasswordKey() {
        if (this.configStore == null) {
            this.configStore = new ConfigPrefs(this, "config_info");
        }
        return this.configStore.getString("encrypt_pwkey", null);
    }

    @Override
    protected void onBaseTextChanged(String text) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResourceIds.id.rl_password_modifi) {
            openPasswordActivity(26);
        }
    }

    private void openPasswordActivity(int requestCode) {
        startActivityForResult(new Intent(this, BackupEncryptActivity.class), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Result codes are checked whatever the request code was. Code 21 is the only one that
        // stores the enabled flag.
        if (resultCode == 21) {
            saveEnabledFlag(true);
            setResult(27);
        }
        if (resultCode == 28) {
            setResult(27);
        }
        switch (requestCode) {
            case 21:
                BiReporter.reportEncrypt(true);
                break;
            case 25:
                BiReporter.reportEvent(329, true);
                break;
        }
        // The screen closes after any result, including a cancelled one.
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(27);
        finish();
    }

    @Override
    protected boolean onBackAction() {
        setResult(27);
        finish();
        return true;
    }

    @Override
    public void onCustomAction(int dialogId, View dialogView, int buttonId) {
        switch (dialogId) {
            case 1057:
                // Only button id -1 moves on to OuterMediumSelectionActivity and closes this
                // screen. Any other button leaves it open.
                if (buttonId == -1) {
                    Intent intent = new Intent(this, OuterMediumSelectionActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                return;
            default:
                super.onCustomAction(dialogId, dialogView, buttonId);
                return;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == ResourceIds.id.switch_encrypt_setting) {
            if (isChecked) {
                // With no key stored, the flag is not saved. The refresh that follows resets the
                // switch to unchecked. That fires this listener again with false, which saves
                // false and reports the event.
                if (TextUtils.isEmpty(readPasswordKey())) {
                    openPasswordActivity(25);
                    refreshSwitchState();
                    return;
                } else {
                    saveEnabledFlag(isChecked);
                    // The event is reported with the switch's current checked state, which at this
                    // point matches isChecked.
                    BiReporter.reportEvent(329, this.switchEncryptSetting.isChecked());
                }
            } else {
                saveEnabledFlag(isChecked);
                BiReporter.reportEvent(329, this.switchEncryptSetting.isChecked());
            }
            refreshSwitchState();
        }
    }
}
