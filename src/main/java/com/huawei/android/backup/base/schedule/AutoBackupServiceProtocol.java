/*
 * Runs automatic backups through one shared instance. initialize stores a context and handler and
 * prepares a BackupExecuteOperation. startBackup sends the work to the storage chosen by its type,
 * and abortBackup cancels and drops the operation. Results come back through a
 * BackupResultListener that posts to the stored handler: 3202 when result 4 arrives while
 * isBackingUp is set, and 3201 carrying the code for anything passed to onProgress. The operation
 * and the listener are created lazily and cleared together on abort, so the next call builds fresh
 * ones.
 */
package com.huawei.android.backup.base.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.backup.base.uilogic.BackupExecuteOperation;
import com.huawei.android.backup.base.uilogic.BackupResultListener;
import com.huawei.android.backup.share.ShareFolderUtil;
import com.huawei.android.bi.BdReportUtils;
import com.huawei.android.common.data.BackupTaskInfo;
import com.huawei.archive.tar.LogUtil;
import com.huawei.archive.tar.StorageVolumeHelper;

public class AutoBackupServiceProtocol {

    private static final String TAG = "AutoBackupServiceProtocol";

    /**
     * Keeps the last non-null value passed to initialize; calling initialize with null leaves the
     * earlier context in place, and the same holds for the handler below.
     */
    private Context context;

    private Handler handler;

    /**
     * Set to true when startBackup launches a backup and cleared by onProgress; the success
     * message is posted only while it is true.
     */
    private boolean isBackingUp = false;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AutoBackupServiceProtocol instance = new AutoBackupServiceProtocol();

    private BackupExecuteOperation backupOperation = null;

    private BackupResultListener backupListener = null;

    public static AutoBackupServiceProtocol getInstance() {
        return instance;
    }

    protected void initialize(Context thisContext, Handler thisHandler) {
        if (thisContext != null) {
            context = thisContext;
        }
        if (thisHandler != null) {
            handler = thisHandler;
        }
        initBackupOperation();
    }

    private void initBackupOperation() {
        // The operation and the listener are built only when the operation is missing. abortBackup
        // nulls both, so after an abort this also rebuilds the listener before handing it to
        // resetItemStatus.
        if (null == backupOperation) {
            LogUtil.logInfo(TAG, "backupExecuteOperation init...");
            backupOperation = new BackupExecuteOperation();
            if (null == backupListener) {
                LogUtil.logInfo(TAG, "backupExecuteOperationListener init...");
                initBackupListener();
            }
            backupOperation.resetItemStatus(backupListener);
        }
    }

    private void initBackupListener() {
        backupListener = new BackupResultListener() {

            // The handler is used without a null check, so initialize must have supplied one
            // before any result arrives.
            @Override
            public void onResult(BackupTaskInfo taskInfo, int result) {
                // 4 is reported once the backup has finished successfully
                if (isBackingUp && 4 == result) {
                    LogUtil.logInfo(TAG,"Backup success...", result);
                    handler.sendEmptyMessage(3202);
                }
            }

            // Every call here is handled as a failure: isBackingUp is cleared and the code is sent
            // in arg1 of a 3201 message. backupToNas also routes NAS login errors through this
            // method.
            @Override
            public void onProgress(int result) {
                LogUtil.logError(TAG, "Failed ...", result);
                isBackingUp = false;
                Message msg = Message.obtain();
                msg.what = 3201;
                msg.arg1 = result;
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * Starts an automatic backup to the storage given by type.
     */
    public void startBackup(int type) {
        initBackupOperation();
        // The frequency report is sent on every call, even when a backup is already running and
        // nothing new starts.
        BdReportUtils.reportBackupFrequency(0, type, false);
        if (!backupOperation.isBackupRunning()) {
            LogUtil.logInfo(TAG, "do Backup...");
            isBackingUp = true;
            // Types 3 and 4 pass the type straight to the operation. Type 8 first logs in to the
            // shared folder, so its backup starts later from the login callback. Any other value
            // is only logged.
            switch (type) {
                case 3:
                    backupOperation.startAutoBackup(context, type);
                    break;
                case 4:
                    backupOperation.startAutoBackup(context, type);
                    break;
                case 8:
                    backupToNas();
                    break;
                default:
                    LogUtil.logInfo(TAG, "no storage to Backup...", type);
                    break;
            }
        } else {
            LogUtil.logInfo(TAG, "do Backup,is backuping...");
        }
    }

    private void backupToNas() {
        ShareFolderUtil.autoLogin(new ShareFolderUtil.ShareFolderListener() {
            @Override
            public void onShareFolderResult(boolean isSuccess, int errCode) {
                // A failed login is reported to the handler as a failed backup.
                if (isSuccess) {
                    LogUtil.logInfo(TAG, "StorageVolumeUtil.getShareFolderMountPath():", StorageVolumeHelper.getDefaultPath());
                    // Read once into a local so the null check and the call use the same object;
                    // abortBackup may have cleared the field while the login was pending.
                    BackupExecuteOperation operation = backupOperation;
                    if (null != operation) {
                        operation.startAutoBackup(context, 8);
                    } else {
                        LogUtil.logInfo(TAG, "backup aborted before AutoBackupToNas started");
                    }
                } else {
                    LogUtil.logInfo(TAG, "start AutoBackupToNas Filed, errCode is ", errCode);
                    if (null != backupListener) {
                        backupListener.onProgress(errCode);
                    }
                }
            }
        });
    }

    /**
     * Stops a running backup and releases the backup operation.
     */
    public void abortBackup(int typeAbort) {
        LogUtil.logInfo(TAG, "do abort. type = ", typeAbort);

        // The reason is only logged; every type, known or not, goes on to the same cancel and
        // release below.
        switch (typeAbort) {
            case -1:
                LogUtil.logError(TAG, "SERVICE_STOP...");
                break;
            case 1:
                LogUtil.logError(TAG, "USER_PRESENT...");
                break;
            case 2:
                LogUtil.logError(TAG, "POWER_DISCONNECT...");
                break;
            case 3:
                LogUtil.logError(TAG, "POWER_NOT_ENOUGH...");
                break;
            case 5:
                LogUtil.logError(TAG, "NAS_DISCONNECT...");
                break;
            case 4:
                LogUtil.logError(TAG, "USB_DISCONNECT...");
                break;
            default:
                break;
        }

        // Cancel runs before release, and then both fields are cleared. A second abort finds null
        // and does nothing, and a later initialize or startBackup creates fresh objects.
        if (null != backupOperation) {
            backupOperation.cancelBackup();
            backupOperation.releaseService();
            backupOperation = null;
            backupListener = null;
            LogUtil.logDebug(TAG, "Do Abort...");
        }
    }
}
