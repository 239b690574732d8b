/*
 * Shows the list of backup records. When the storage type is 5 it becomes a cloud record list with
 * its own fragment layout, a CloudFileListPresenter as the response handler, a CloudFileListLoader
 * as the record controller, and a bind listener that signs in at the service. For other storage
 * types most methods defer to FileListActivity. On the cloud path, loadRecord keeps the chosen
 * record, sets loginPendingList and sends a record request; the login handler's success callback
 * then asks the loader for that record's summary. Errors and login demands reach dialogs with
 * request codes 400 and 241 through the inner LoginHandler.
 */
package com.huawei.android.backup.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.cloudservice.account.AccountInfo;
import com.huawei.android.backup.base.account.AccountUtils;
import com.huawei.android.backup.base.activity.FileListActivity;
import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;
import com.huawei.android.backup.base.fragment.BackupRecordFragment;
import com.huawei.android.backup.cloud.CloudFileListLoader;
import com.huawei.android.backup.cloud.CloudFileListPresenter;
import com.huawei.android.backup.cloud.CloudLoginHandler;
import com.huawei.android.backup.cloud.CloudRecordRequest;
import com.huawei.android.net.CommonUtil;
import app.backup.activity.listener.FileListMediaDeleteHandler;
import app.backup.file.DefaultBackupFileOperation;
import app.backup.file.FileRespondHandler;
import app.backup.file.RestoreGridCheckedOperation;
import app.backup.file.TempFileManager;
import app.common.ui.DialogUtil;
import app.log.BackupLog;
import app.observer.MessageListener;
import app.observer.RemoteObserver;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import backup.model.BackupFileInfo;

import java.io.File;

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
    private BackupFileInfo pendingBackupRecord;

    /**
     * Type 5 uses its own layout and reuses a record fragment already in the container, so a
     * recreated page does not add a second one.
     */
    @Override
    public void initViews() {
        if (storageType == 5) {
            setContentView(UiUtil.getCp3LayoutId(this, "main_list", R.layout.main_list));
            FragmentManager fm = getFragmentManager();
            backupRecordFragment = (BackupRecordFragment) ViewUtils.findFragment(fm,
                    R.id.main_list_frag_container);
            if (backupRecordFragment == null) {
                backupRecordFragment = new BackupRecordFragment();
                backupRecordFragment.setOnJumpClickListener(this);
                FragmentTransaction t = fm.beginTransaction();
                t.replace(R.id.main_list_frag_container, backupRecordFragment);
                t.commit();
            }
            // Item clicks are wired for action 114 whether the fragment was found or just created.
            if (actionType == 114) {
                backupRecordFragment.setOnItemClickListener(this);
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
    public RemoteObserver getResponseHandler() {
        RemoteObserver dbankListHelper;
        // Both branches assign the responseHandler field, which setupEventHandlers reads.
        if (5 != storageType) {
            dbankListHelper = new FileRespondHandler();
            responseHandler = dbankListHelper;
        } else {
            FileRespondHandler helper = new FileRespondHandler();
            dbankListHelper = new CloudFileListPresenter(helper);
            responseHandler = dbankListHelper;
        }
        return responseHandler;
    }

    /**
     * Other types use the base wiring. On the cloud path the record controller and the login
     * handler are both registered with the response handler, so service replies reach the loader
     * and the login callbacks.
     */
    @Override
    protected void setupEventHandlers() {
        if (5 != storageType) {
            super.setupEventHandlers();
        } else {
            // In this branch storageType is 5, so recordController always ends up a
            // CloudFileListLoader before wiring.
            switch (storageType) {
                case 3: {
                    recordController = new TempFileManager(this);
                    break;
                }
                case 4: {
                    recordController = new RestoreGridCheckedOperation(this);
                    break;
                }
                case 5: {
                    recordController = new CloudFileListLoader(this);
                    break;
                }
                default: {
                    recordController = new DefaultBackupFileOperation(this);
                    break;
                }
            }
            recordController = new CloudFileListLoader(this);

            FileListActivity.RecordActionCallback listener = new FileListActivity.RecordActionCallback();
            backupCallback = new LoginHandler(listener);
            // Nothing is registered if getResponseHandler has not set responseHandler.
            if (responseHandler != null) {
                responseHandler.addListener(recordController);
                responseHandler.addListener(backupCallback);
                responseHandler.setTimeLeft(this);
            }
        }
    }

    /**
     * Only the cloud path replaces the connection listener, and it skips the base method.
     */
    @Override
    public void clearListener() {
        // On the cloud path the account signs in at the service once it is bound.
        if (5 == storageType) {
            connectionListener = new CloudFileListBindListener(this);
        } else {
            super.clearListener();
        }
    }

    protected void initBackupHandler() {
        uiHandler = new FileListMediaDeleteHandler(this);
    }

    @Override
    public void startRestoreFlow(BackupFileInfo item) {
        if (5 != storageType) {
            // The grid class is chosen before delegating to super.startRestoreFlow.
            gridActivityClass = RestoreGridSelectActivity.class;
        } else {
            // Cloud records open in the cloud grid page, which reads the record from the intent
            // extras.
            gridActivityClass = CloudRestoreGridSelectActivity.class;
        }
        super.startRestoreFlow(item);
    }

    /**
     * Signs the account out, then shows the reason under code 400. The bundle must not be null.
     */
    protected void showExceptionReason(Bundle bundle) {
        AccountUtils.clearAccount(this);
        DialogUtil.showDialog(this, null, bundle.getString("key_exception_reason"),
                this, 400, 1, false, false);
    }

    /**
     * Common parameters (client id, service) are added before the account ID and the key as a
     * string; the request then signs the account in at the service.
     */
    void requestBackupRecords(int key) {
        // The key goes out as a decimal string; loadRecord passes the account's site id.
        CloudRecordRequest request = new CloudRecordRequest();
        //添加通用参数
        request.addParams(clientId, remoteService);
        //添加请求参数
        request.addParams(AccountInfo.getInstance().getUserId(), String.valueOf(key));
        request.send();
    }

    /**
     * 弹框选项被单击的回调
     */
    @Override
    public void onButtonClick(int requestCode, View item, int which) {
        // Off the cloud path every click goes to the base page. On it only codes 400 and 241 are
        // handled and any other code is ignored; of these, only a non-positive answer to 400
        // reaches the base page.
        if (5 != storageType) {
            super.onButtonClick(requestCode, item, which);
        } else {
            if (requestCode == 400) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    AccountUtils.startLogin(this);
                } else {
                    super.onButtonClick(requestCode, item, which);
                }
            } else if (241 == requestCode) {
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    restartTask();
                } else {
                    DialogUtil.dismissDialog(this);
                }
            }
        }
    }

    /**
     * On the cloud path the record is kept and records are requested for the account's site; the
     * summary query waits for a login success. Other types start the restore flow at once.
     */
    protected void loadRecord(BackupFileInfo item) {
        loginPendingList = true;
        if (storageType == 5) {
            pendingBackupRecord = item;
            requestBackupRecords(AccountInfo.getInstance().getSiteId());
        } else {
            startRestoreFlow(item);
        }
    }

    /**
     * @param record a record of the list
     * @return the record's folder, from which the service reads the record's summary
     */
    private String getRecordInfo(BackupFileInfo record) {
        // Example: a path of /a and a file name of b give /a/b where the separator is /.
        return record.getBackupFilePath() + File.separator + record.getFileName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        // Offline on the cloud path, a click opens only the network prompt (code 241), with an
        // empty second button label, and the row is not opened.
        if (5 == storageType && !CommonUtil.isNetworkAvailable(this)) {
            DialogUtil.showMultiButtonDialog(this, null, getString(R.string.alert_net_disconnect),
                    this, null, 241, getString(R.string.check_net_setting), "", null, false, false);
        } else {
            super.onItemClick(parent, item, position, id);
        }
    }

    /**
     * 处理登录结果
     */
    private class LoginHandler extends CloudLoginHandler {

        public LoginHandler(MessageListener handler) {
            super(handler);
        }

        @Override
        public void onUserIllegal() {
            // Code 400 makes the positive button start login in onButtonClick.
            DialogUtil.showDialog(CloudFileListActivity.this, null, getString(R.string.user_state_is_illegal),
                    CloudFileListActivity.this, 400, 1, false, false);
        }

        @Override
        public void onLoginRequired(Message msg) {
            AccountUtils.startLogin(CloudFileListActivity.this);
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
            // The summary is queried only when loadRecord asked for it. The flag is cleared after
            // every success, so later successes do not repeat the query. The cast holds because
            // this handler exists only on the cloud path, where recordController is a
            // CloudFileListLoader.
            if (CloudFileListActivity.this.loginPendingList) {
                try {
                    ((CloudFileListLoader) recordController).queryRecord(getRecordInfo(pendingBackupRecord));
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

        /**
         * Signing out empties the cloud loader's records, so the list shows no stale entries.
         */
        @Override
        public void onLogout() {
            ((CloudFileListLoader) recordController).clearRecords();
        }
    }
}
