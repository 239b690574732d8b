package com.huawei.android.backup.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Message;

import com.huawei.android.backup.base.account.AccountUtils;
import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;
import com.huawei.android.backup.cloud.CloudLoginHandler;
import com.huawei.android.backup.cloud.CloudRestoreDataLoader;
import com.huawei.android.backup.cloud.CloudRestorePresenter;
import com.huawei.android.backup.fragment.CloudRestoreGridFragment;
import app.backup.file.RestoreModuleRespondHandler;
import app.observer.MessageListener;
import app.observer.RemoteObserver;

/**
 * 网盘恢复类别记录表界面
 *
 */
public class CloudRestoreGridSelectActivity extends RestoreGridSelectActivity {
    /**
     * The record's data as the records page handed it on.
     */
    private Bundle restoreData;

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        restoreData = getIntent().getExtras();
    }

    @Override
    public Fragment createGridFragment() {
        gridFragment = CloudRestoreGridFragment.newInstance(storageType, restoreData);
        gridFragment.setActionBar(actionBar);
        return gridFragment;
    }

    @Override
    public void onBeforeBind() {
        RestoreGridSelectActivity.RestoreActivityCallback callback =
                new RestoreGridSelectActivity.RestoreActivityCallback();
        listener = new LoginHandler(callback);
        if (responseHandler != null) {
            // Passes whatever storageManager holds now; initBackupSession assigns it.
            responseHandler.addListener(storageManager);
            responseHandler.addListener(listener);
            responseHandler.addListener(this);
        }
    }

    @Override
    public void initBackupSession() {
        // The loader reads the record from its folder and name, as the local one does.
        storageManager = new CloudRestoreDataLoader(getApplicationContext());
        storageManager.onLoadError(savePath);
        storageManager.onLoadStart(fileName);
    }

    @Override
    public RemoteObserver getResponseHandler() {
        RestoreModuleRespondHandler restoreHelper = new RestoreModuleRespondHandler();
        responseHandler = new CloudRestorePresenter(restoreHelper);
        return responseHandler;
    }

    /**
     * 处理登录结果
     */
    private class LoginHandler extends CloudLoginHandler {

        public LoginHandler(MessageListener handler) {
            super(handler);
        }

        /**
         * Only loading stops here; no dialog is shown.
         */
        @Override
        public void onUserIllegal() {
            gridFragment.dismissDialogs();
        }

        @Override
        public void onLoginRequired(Message msg) {
            // Loading stops before the login error is reported.
            gridFragment.dismissDialogs();
            AccountUtils.startLogin(CloudRestoreGridSelectActivity.this);
        }

        @Override
        public void onLoginError(Message msg) {
            ((CloudRestoreGridFragment) gridFragment).showExceptionDialog(msg.getData());
        }

        @Override
        public void onOtherError(Message msg) {
            ((CloudRestoreGridFragment) gridFragment).showExceptionDialog(msg.getData());
        }

        /**
         * The casts here hold because createFragment always creates a CloudRestoreGridFragment.
         */
        @Override
        public void onLoginSuccess() {
            ((CloudRestoreGridFragment) gridFragment).onLoginSuccess();
        }

        @Override
        public void onLoginFail(Message msg) {
            ((CloudRestoreGridFragment) gridFragment).showExceptionDialog(msg.getData());
        }
    }
}
