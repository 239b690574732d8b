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
    private static final String KEY_SELECTION = "key_selection";

    /**
     * The record's data as the records page handed it on.
     */
    private Bundle restoreData;

    /**
     * When true, a grid load that finds no network waits for one instead of failing at once;
     * nothing sets it yet.
     */
    protected boolean waitForNetwork = false;

    /**
     * The state the system recreates this page from, and whether it holds the grid's choice.
     */
    private Bundle cachedState;

    private boolean hasCachedState;

    /**
     * The names of the modules chosen, and how many rows were chosen of how many shown, when the
     * page was saved.
     */
    private String[] selectionFilter;

    private int selectedCount;

    private int totalCount;

    /**
     * The grid's sort order; nothing in the program sets one, so it stays 0.
     */
    private int sortType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before the base class creates the grid, which is handed the saved choice.
        cachedState = savedInstanceState;
        hasCachedState = savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECTION);
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the grid's choice once the grid shows its rows; a page saved while it still loads
     * chooses afresh when it is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gridFragment == null || gridFragment.adapter == null || gridFragment.adapter.getCount() == 0) {
            return;
        }
        outState.putStringArray(KEY_SELECTION, storageManager.getCheckedModuleNames());
        outState.putInt("key_selected_count", gridFragment.adapter.getTotalCount());
        outState.putInt("key_total_count", gridFragment.adapter.getCount());
    }

    private void restoreCachedState() {
        selectionFilter = cachedState.getStringArray(KEY_SELECTION);
        selectedCount = cachedState.getInt("key_selected_count");
        totalCount = cachedState.getInt("key_total_count");
    }

    @Override
    public void readIntentExtras() {
        super.readIntentExtras();
        restoreData = getIntent().getExtras();
    }

    @Override
    public Fragment createGridFragment() {
        gridFragment = CloudRestoreGridFragment.newInstance(storageType, restoreData);
        // The page's mode and source type are the action and storage type the grid starts with.
        // Cached state is restored first, so the fragment gets the cached counts instead of the
        // initial mode and source type.
        if (hasCachedState) {
            restoreCachedState();
            gridFragment.setSelectionParams(selectionFilter, selectedCount, totalCount, sortType);
        } else {
            gridFragment.setSelectionParams(selectionFilter, action, storageType, sortType);
        }
        gridFragment.setActionBar(actionBar);
        return gridFragment;
    }

    @Override
    public void onBeforeBind() {
        RestoreGridSelectActivity.RestoreActivityCallback callback =
                new RestoreGridSelectActivity.RestoreActivityCallback();
        listener = new LoginHandler(callback);
        ((CloudRestoreDataLoader) storageManager).setListener(listener);
        if (responseHandler != null) {
            // Passes whatever storageManager holds now; initBackupSession assigns it.
            responseHandler.addListener(storageManager);
            responseHandler.addListener(listener);
            responseHandler.addListener(this);
        }
    }

    @Override
    public void initBackupSession() {
        // waitForNetwork is copied into the loader at creation, so later changes to the field are
        // not seen.
        storageManager = new CloudRestoreDataLoader(getApplicationContext());
        // onBeforeBind creates the listener only later and hands it on then; here the loader gets null.
        ((CloudRestoreDataLoader) storageManager).setListener(listener);
        ((CloudRestoreDataLoader) storageManager).setWaitForNetwork(waitForNetwork);
        // The loader reads the record from its folder and name, as the local one does.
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
