/*
 * Adds a cloud source to the restore source page. Choosing it asks whether to search cloud
 * records. A yes opens CloudFileListActivity with storage 5 and action 114, or starts an
 * interactive cloud login first when no account is logged in. checkLogin tries a silent token
 * request when conditions allow, and the auth callbacks then rebuild the page or open the record
 * list. loginHandled tells the two apart: checkLogin sets it and an interactive login clears it.
 * It decides whether a token success acts and whether a failure shows a dialog.
 */
package com.huawei.android.backup.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.base.account.AccountInfo;
import com.huawei.android.backup.base.account.CloudAuth;
import com.huawei.android.backup.base.account.CloudLogin;
import com.huawei.android.backup.base.activity.MediumSelectionRestoreActivity;
import com.huawei.android.backup.common.util.WlanUtils;
import com.huawei.android.common.dialog.DialogUtil;
import com.huawei.android.util.NetworkUtils;
import com.huawei.base.common.log.Logger;
import com.huawei.cloudservice.CloudAccount;

/**
 * 从从网盘获取恢复信息并设置界面
 *
 */
public class CloudMediumSelectionRestoreActivity extends MediumSelectionRestoreActivity
        implements CloudAuth.Callback, DialogUtil.DialogCallback {
    /**
     * 已进行过一次登录
     */
    boolean loginHandled = false;

    private CloudLogin tokenLogin;
    private CloudLogin authLogin;

    @Override
    public void onClick(View item) {
        // The dialog is shown, and the base handler still runs for every click.
        if (item.getId() == R.id.tv_restore_from_dbank) {
            DialogUtil.showTwoButtonDialog(this, null, getString(R.string.popup_Dbankrecords),
                    getString(R.string.button_search),
                    getString(R.string.cancel_up), this,
                    523, false, false);
        }
        super.onClick(item);
    }

    @Override
    protected View.OnClickListener createItemClickListener() {
        return new CloudItemClickListener(this);
    }

    /**
     * 判断云空间对应的token
     * 如果当前设备有登录的子账号，自动登录之
     */
    @Override
    protected void checkLogin() {
        loginHandled = true;
        // True when no session id is stored, so a silent login is tried only when no session
        // exists yet.
        boolean hasSidParam = TextUtils.isEmpty(AccountInfo.getInstance().getSessionId());
        //有网络，打开WLAN，并且网盘未登录，之前有登录子账号标志，自动尝试登录之
        if (NetworkUtils.isNetworkConnected(this)
                && WlanUtils.isWlanEnabled(this)
                && CloudAccount.hasLoginAccount(getApplicationContext())
                && hasSidParam) {
            //网盘获取token
            tokenLogin = new CloudLogin(getApplicationContext());
            //网盘登录回调
            tokenLogin.setCallback((CloudAuth.Callback) this);
            // Because loginHandled is already true, a success here only closes dialogs and a
            // failure stays silent.
            tokenLogin.requestToken(true);
        }
    }

    /**
     * 恢复项高亮，视为被选中
     */
    @Override
    protected void updateItemState(TextView item, int groupIndex) {
        // The restore button is enabled whatever the state. The marker shows only for the selected
        // group: groupPosition for action 113, restoreIndex for 114.
        restoreButton.setEnabled(true);
        if (113 == actionCode && groupIndex == groupPosition) {
            item.setVisibility(View.VISIBLE);
        } else if (114 == actionCode && groupIndex == restoreIndex) {
            item.setVisibility(View.VISIBLE);
        } else {
            item.setVisibility(View.GONE);
        }
    }

    /**
     * 网盘启动后登录操作
     */
    public void startCloudLogin() {

        /*
         * 检查网络有效状态
         */
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtil.showCustomButtonDialog(this, null, getString(R.string.alert_net_disconnect),
                    this, null, 241,
                    getString(R.string.check_net_setting), "", null, false,
                    false);
            return;
        }

        // A previous login object is released before a new one replaces it.
        if (authLogin != null) {
            authLogin.release();
        }
        //网盘获取token
        authLogin = new CloudLogin(getApplicationContext());
        //网盘登录回调
        authLogin.setCallback((CloudAuth.Callback) this);
        //显示网盘登录框
        authLogin.login(this, 2);
    }

    @Override
    public void onAuthTokenSuccess(Bundle data) {
        Logger.debug("CloudMediumSelectionRestoreActivity", "authTokenSuccess");

        // Acts only after an interactive login. Action 113 rebuilds the page and expands the
        // chosen group; any other action opens the cloud record list and closes this page.
        if (!loginHandled) {
            if (113 == actionCode) {
                initData();
                initViews();
                expandableList.expandGroup(groupPosition);
            } else {
                storageType = 5;
                Intent intent = new Intent(this, CloudFileListActivity.class);
                intent.putExtra("key_storage", storageType);
                intent.putExtra("key_action", 114);
                startActivity(intent);
                finish();
            }
        }
        DialogUtil.dismissDialog(this);
    }

    @Override
    public void onAuthFailed() {
        Logger.debug("CloudMediumSelectionRestoreActivity", "authFailed");
        DialogUtil.dismissDialog(this);

        // A failed silent login stays quiet; an interactive one shows the token failure under code
        // 518.
        if (!loginHandled) {
            DialogUtil.showDialog(this, null, getStringById(R.string.login_get_token_fail),
                    this, 518, 1, false, false);
        }
    }

    @Override
    public void onDialogDismiss(int errorCode) {
    }

    @Override
    public void onAuthUserIdSuccess(Bundle data) {
        Logger.debug("CloudMediumSelectionRestoreActivity", "authUserIdSuccess");
    }

    @Override
    public void onDialogClick(int requestCode, View item, int which) {
        if (241 == requestCode) {
            // -1 equals DialogInterface.BUTTON_POSITIVE, so both request codes test the positive
            // button.
            if (-1 == which) {
                restartTask();
            } else {
                DialogUtil.dismissDialog(this);
            }
        } else if (523 == requestCode) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // A logged-in account skips login and goes to the record list with the same extras
                // a token success uses.
                if (!AccountInfo.getInstance().isLoggedIn()) {
                    loginHandled = false;
                    startCloudLogin();
                } else {
                    storageType = 5;
                    Intent toFileList = new Intent(this, CloudFileListActivity.class);
                    toFileList.putExtra("key_storage", storageType);
                    toFileList.putExtra("key_action", 114);
                    startActivity(toFileList);
                    finish();
                }
            } else {
                DialogUtil.dismissDialog(this);
            }
        } else {
            super.onDialogClick(requestCode, item, which);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each login object is released only if it was ever created.
        if (authLogin != null) {
            authLogin.release();
        }
        if (tokenLogin != null) {
            tokenLogin.release();
        }
    }
}
