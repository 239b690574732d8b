package com.huawei.android.backup.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.base.account.AccountInfo;
import com.huawei.android.backup.base.account.AccountUtils;
import com.huawei.android.backup.base.activity.FileListActivity;
import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;
import com.huawei.android.backup.base.bean.BackupRecord;
import com.huawei.android.backup.base.fragment.BackupRecordFragment;
import com.huawei.android.backup.base.loader.DefaultFileListLoader;
import com.huawei.android.backup.base.loader.ExternalFileListLoader;
import com.huawei.android.backup.base.loader.FileListHelper;
import com.huawei.android.backup.base.loader.LocalFileListLoader;
import com.huawei.android.backup.base.uihelp.FragmentUtil;
import com.huawei.android.backup.base.uihelp.ResourceUtil;
import com.huawei.android.backup.cloud.CloudFileListLoader;
import com.huawei.android.backup.cloud.CloudFileListPresenter;
import com.huawei.android.backup.cloud.CloudLoginHandler;
import com.huawei.android.backup.cloud.CloudRecordRequest;
import com.huawei.android.common.dialog.DialogUtil;
import com.huawei.android.mvp.BaseHandler;
import com.huawei.android.mvp.Presenter;
import com.huawei.android.util.NetworkUtils;
import app.log.BackupLog;

/**
 * 同步记录列表界面
 *
 */
public class CloudFileListActivity extends FileListActivity {

    /**
     * 网盘登录时，是否需要获取备份记录
     */
    private boolean loginPendingList = false;

    /**
     * 待操作的记录
     */
    private BackupRecord pendingBackupRecord;

    @Override
    protected void initViews() {
        // storageType 5 selects the cloud path in every override here; other values defer to
        // FileListActivity.
        if (storageType == 5) {
            setContentView(ResourceUtil.getLayoutId(this, "main_list", R.layout.main_list));
            FragmentManager fm = getFragmentManager();
            recordFragment = (BackupRecordFragment) FragmentUtil.findFragment(fm, R.id.main_list_frag_container);
            // An existing fragment in the container is reused. Only a new one gets recordListener,
            // but for action 114 the activity becomes the listener either way.
            if (recordFragment == null) {
                recordFragment = new BackupRecordFragment();
                recordFragment.setListener(recordListener);
                FragmentTransaction t = fm.beginTransaction();
                t.replace(R.id.main_list_frag_container, recordFragment);
                t.commit();
            }
            if (actionCode == 114) {
                recordFragment.setListener(this);
            }
        } else {
            super.initViews();
        }
    }

    @Override
    public String getCustomTitle() {
        String title = super.getCustomTitle();
        if (storageType == 5) {
            title = getString(R.string.text_Dbankrecords);
        }
        return title;
    }

    @Override
    protected Presenter createPresenter() {
        Presenter dbankListHelper;
        // Both branches assign the presenter field, which setupEventHandlers reads.
        if (5 != storageType) {
            dbankListHelper = new FileListHelper();
            presenter = dbankListHelper;
        } else {
            FileListHelper helper = new FileListHelper();
            dbankListHelper = new CloudFileListPresenter(helper);
            presenter = dbankListHelper;
        }
        return presenter;
    }

    @Override
    protected void setupEventHandlers() {
        if (5 != storageType) {
            super.setupEventHandlers();
        } else {
            // In this branch storageType is 5, so fileManager always ends up a CloudFileListLoader
            // before wiring.
            switch (storageType) {
                case 3: {
                    fileManager = new LocalFileListLoader(this);
                    break;
                }
                case 4: {
                    fileManager = new ExternalFileListLoader(this);
                    break;
                }
                case 5: {
                    fileManager = new CloudFileListLoader(this);
                    break;
                }
                default: {
                    fileManager = new DefaultFileListLoader(this);
                    break;
                }
            }
            fileManager = new CloudFileListLoader(this);

            FileListActivity.EventHandler listener = new FileListActivity.EventHandler();
            eventHandler = new LoginHandler(listener);
            if (presenter != null) {
                presenter.setModel(fileManager);
                presenter.setHandler(eventHandler);
                presenter.setView(this);
            }
        }
    }

    @Override
    protected void initBackupHandler() {
        backupHandler = new CloudBackupHandler(this);
    }

    @Override
    protected void startRestore(BackupRecord item) {
        if (5 != storageType) {
            // The grid class is chosen before delegating to super.startRestore.
            gridActivityClass = RestoreGridSelectActivity.class;
        } else {
            gridActivityClass = CloudRestoreGridSelectActivity.class;
        }
        super.startRestore(item);
    }

    /**
     * The account is cleared before the reason is shown. Request code 400 lets the positive button
     * start a login.
     */
    protected void showExceptionReason(Bundle bundle) {
        AccountUtils.clearAccount(this);
        DialogUtil.showDialog(this, null, bundle.getString("key_exception_reason"),
                this, 400, 1, false, false);
    }

    /**
     * Common parameters (userId, sessionId) are added before the account ID and the key as a
     * string.
     */
    private void requestBackupRecords(int key) {
        CloudRecordRequest request = new CloudRecordRequest();
        //添加通用参数
        request.addParams(userId, sessionId);
        //添加请求参数
        request.addParams(AccountInfo.getInstance().getAccountId(), String.valueOf(key));
    }

    /**
     * 弹框选项被单击的回调
     */
    @Override
    public void onDialogClick(int requestCode, View item, int which) {
        if (5 != storageType) {
            super.onDialogClick(requestCode, item, which);
        } else {
            // On the cloud path only codes 400 and 241 are handled; other codes are ignored.
            if (requestCode == 400) {
                if (-1 == which) {
                    AccountUtils.startLogin(this);
                } else {
                    super.onDialogClick(requestCode, item, which);
                }
            } else if (241 == requestCode) {
                if (-1 == which) {
                    restartTask();
                } else {
                    DialogUtil.dismissDialog(this);
                }
            }
        }
    }

    @Override
    protected void loadRecord(BackupRecord item) {
        // The flag is set on both paths. onLoginSuccess then queries pendingBackupRecord, which
        // only the cloud path sets.
        loginPendingList = true;
        if (storageType == 5) {
            pendingBackupRecord = item;
            requestBackupRecords(AccountInfo.getInstance().getRecordKey());
        } else {
            super.loadRecord(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        // When offline on the cloud path, the click is not passed on. Dialog 241's positive button
        // restarts the task.
        if (5 == storageType && !NetworkUtils.isNetworkConnected(this)) {
            DialogUtil.showCustomButtonDialog(this, null, getString(R.string.alert_net_disconnect),
                    this, null, 241, getString(R.string.check_net_setting), "", null, false, false);
        } else {
            super.onItemClick(parent, item, position, id);
        }
    }

    /**
     * 处理登录结果
     */
    private class LoginHandler extends CloudLoginHandler {

        public LoginHandler(BaseHandler averageHandler) {
            super(averageHandler);
        }

        @Override
        public void onUserIllegal() {
            DialogUtil.showDialog(CloudFileListActivity.this, null, getStringById(R.string.user_state_is_illegal),
                    CloudFileListActivity.this, 400, 1, false, false);
        }

        @Override
        public void onLoginRequired(Message msg) {
            CloudFileListActivity.this.handleLoginRequired();
        }

        @Override
        public void onLoginError(Message msg) {
            CloudFileListActivity.this.showExceptionReason(msg.getData());
        }

        @Override
        public void onOtherError(Message msg) {
            CloudFileListActivity.this.showExceptionReason(msg.getData());
        }

        @Override
        public void onLoginSuccess() {
            if (BackupLog.isDebugEnabled()) {
                BackupLog.debug("CloudFileListActivity", " onLoginSuc ");
            }
            // A failed query is only logged. The flag is cleared after any login success, whether
            // or not a query ran.
            if (CloudFileListActivity.this.loginPendingList) {
                try {
                    fileManager.queryRecord(getRecordInfo(pendingBackupRecord));
                } catch (RemoteException e) {
                    BackupLog.error("CloudFileListActivity", e.toString());
                }
            }
            loginPendingList = false;
        }

        @Override
        public void onLoginFail(Message msg) {
            if (BackupLog.isDebugEnabled()) {
                BackupLog.debug("CloudFileListActivity", " onLoginFail ");
            }
            CloudFileListActivity.this.showExceptionReason(msg.getData());
        }

        @Override
        public void onLogout() {
            // Cached records are dropped once the account logs out.
            fileManager.clearRecords();
        }
    }
}
