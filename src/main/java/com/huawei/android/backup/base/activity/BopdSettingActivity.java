/*
 * Shows a single reset button that, after a confirmation dialog, broadcasts a factory-reset
 * request. initData3 wires the button only when ArrayUtils.isBopdSupported() holds and disables it
 * otherwise. A click opens dialog 525, and onButtonClick sends the broadcast only for that
 * dialog's positive button.
 */
package com.huawei.android.backup.base.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;

import app.backup.file2.ArrayUtils;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.common.ui.DialogUtil;
import app.log.BackupLog;

import com.huawei.android.common.activity.BaseActivity;

public class BopdSettingActivity extends BaseActivity {
    public Button resetButton;

    @Override
    public void initData3() {
        setContentView(LayoutRes.act_bopdsetting);
        this.resetButton = (Button) ViewUtils.findActivityView(this, IdRes.btn_bopdsetting_reset);
        // Width is adapted here and again in onConfigurationChanged, since a configuration change
        // can alter the available width.
        UiUtil.setAdaptiveWidth(this, this.resetButton);
        if (ArrayUtils.isBopdSupported()) {
            this.resetButton.setOnClickListener(this);
        } else {
            this.resetButton.setEnabled(false);
        }
    }

    @Override
    public void initViews() {
        if (this.actionBar == null) {
            this.actionBar = getActionBar();
        }
        String title = getCustomTitle();
        if (title != null && this.actionBar != null) {
            this.actionBar.setTitle(title);
        }
    }

    public final void showConfirmDialog(int dialogId, String title) {
        DialogUtil.showTextButtonDialog(this, null, title, getString(StringIds2.install_now), getString(StringIds2.cancel), this, dialogId, false, false);
    }

    @Override
    public String getCustomTitle() {
        return getString(StringIds2.restore_factory_settings);
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored entirely; otherwise the base class handles the click first.
        if (v != null) {
            super.onClick(v);
            if (v.getId() == IdRes.btn_bopdsetting_reset) {
                showConfirmDialog(525, getString(StringIds2.restore_factory_settings_tips));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiUtil.setAdaptiveWidth(this, this.resetButton);
    }

    @Override
    public void onButtonClick(int dialogId, View view, int which) {
        // Other dialog ids and any non-positive button fall through with no action.
        if (525 == dialogId && DialogInterface.BUTTON_POSITIVE == which) {
            DialogUtil.dismissDialog(this);
            sendFactoryResetBroadcast();
        }
    }

    @Override
    public void onBackupAction(String action) {
    }

    public void sendFactoryResetBroadcast() {
        // Targets the system package with the low-level wipe extra set to true; the flag constant
        // is passed as given.
        Intent intent = new Intent("android.intent.action.FACTORY_RESET");
        intent.setPackage("android");
        intent.putExtra("masterClearWipeDataFactoryLowlevel", true);
        intent.addFlags(285212672);
        BackupLog.logDebug("BopdSettingActivity", "send message of wipe data low level");
        sendBroadcast(intent);
    }
}
