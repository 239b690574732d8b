package com.huawei.android.backup.activity;

import android.app.Fragment;
import android.os.Message;

import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;
import com.huawei.android.backup.base.loader.RestoreGridHelper;
import com.huawei.android.backup.cloud.CloudLoginHandler;
import com.huawei.android.backup.cloud.CloudRestoreDataLoader;
import com.huawei.android.backup.cloud.CloudRestorePresenter;
import com.huawei.android.backup.fragment.CloudRestoreGridFragment;
import com.huawei.android.mvp.BaseHandler;
import com.huawei.android.mvp.Presenter;

/**
 * 网盘恢复类别记录表界面
 *
 */
public class CloudRestoreGridSelectActivity extends RestoreGridSelectActivity {

    @Override
    public Fragment createFragment() {
        restoreGridFragment = CloudRestoreGridFragment.newInstance(storageType, restoreData);
        // Cached state is restored first, so the fragment gets the cached counts instead of the
        // initial mode and source type.
        if (hasCachedState) {
            restoreCachedState();
            restoreGridFragment.setSelectionParams(selectionFilter, selectedCount, totalCount, sortType);
        } else {
            restoreGridFragment.setSelectionParams(selectionFilter, mode, sourceType, sortType);
        }
        return restoreGridFragment;
    }

    @Override
    protected void setupEventHandlers() {
        RestoreGridSelectActivity.EventHandler listener = new RestoreGridSelectActivity.EventHandler();
        eventHandler = new LoginHandler(listener);
        if (presenter != null) {
            // Passes whatever dataLoader holds now; initDataSource assigns it.
            presenter.setModel(dataLoader);
            presenter.setHandler(eventHandler);
            presenter.setView(this);
        }
    }

    @Override
    public void initDataSource() {
        // waitForNetwork is copied into the loader at creation, so later changes to the field are
        // not seen.
        dataLoader = new CloudRestoreDataLoader(getApplicationContext());
        ((CloudRestoreDataLoader) dataLoader).setListener(listener);
        ((CloudRestoreDataLoader) dataLoader).setWaitForNetwork(waitForNetwork);
    }

    @Override
    protected Presenter createPresenter() {
        RestoreGridHelper restoreHelper = new RestoreGridHelper();
        presenter = new CloudRestorePresenter(restoreHelper);
        return presenter;
    }

    /**
     * 处理登录结果
     */
    private class LoginHandler extends CloudLoginHandler {

        public LoginHandler(BaseHandler handler) {
            super(handler);
        }

        /**
         * Only loading stops here; no dialog is shown.
         */
        @Override
        public void onUserIllegal() {
            restoreGridFragment.stopLoading();
        }

        @Override
        public void onLoginRequired(Message msg) {
            // Loading stops before the login error is reported.
            restoreGridFragment.stopLoading();
            CloudRestoreGridSelectActivity.this.handleLoginError();
        }

        @Override
        public void onLoginError(Message msg) {
            ((CloudRestoreGridFragment) restoreGridFragment).showExceptionReason(msg.getData());
        }

        @Override
        public void onOtherError(Message msg) {
            ((CloudRestoreGridFragment) restoreGridFragment).showExceptionReason(msg.getData());
        }

        /**
         * The casts here hold because createFragment always creates a CloudRestoreGridFragment.
         */
        @Override
        public void onLoginSuccess() {
            ((CloudRestoreGridFragment) restoreGridFragment).refreshData();
        }

        @Override
        public void onLoginFail(Message msg) {
            ((CloudRestoreGridFragment) restoreGridFragment).showExceptionReason(msg.getData());
        }
    }
}
