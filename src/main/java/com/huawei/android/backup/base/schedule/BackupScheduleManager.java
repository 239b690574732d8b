/*
 * Keeps one shared manager that starts and aborts automatic backups through a
 * BackupExecuteOperation, and reports outcomes to the Handler given in init. A success arrives as
 * message 3202, and a failure as 3201 with the error code in arg1. init stores the context and
 * handler, which startBackup and the callbacks rely on, so it is expected to run first.
 * abortBackup cancels the executor, releases it and drops it together with its listener. The next
 * startBackup therefore builds a fresh pair. The backuping flag decides whether a finished process
 * is forwarded as a success.
 */
package com.huawei.android.backup.base.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.huawei.android.backup.base.uilogic.BackupExecuteOperation;
import com.huawei.android.backup.base.uilogic.BackupUiCallback;
import com.huawei.android.backup.share.ShareFolderUtil;
import com.huawei.android.bi.BiReporter;
import com.huawei.android.common.model.ClientEntry;
import com.huawei.backup.util.BackupLog;
import com.huawei.backup.util.StorageVolumePaths;

public class BackupScheduleManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BackupScheduleManager instance = new BackupScheduleManager();

    /**
     * Set to true when a backup is launched and cleared by onStatus; onResult forwards success
     * only while it is true.
     */
    private boolean backuping = false;

    private Context context = null;

    private BackupExecuteOperation backupExecutor = null;

    private BackupUiCallback executorListener = null;

    private Handler handler;

    public static BackupScheduleManager getInstance() {
        return instance;
    }

    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        ensureExecutor();
    }

    /**
     * Builds an executor only when none exists, which is on first use or after abortBackup. A
     * listener is created only when none exists, so a rebuilt executor after an abort gets a new
     * one.
     */
    private void ensureExecutor() {
        if (this.backupExecutor == null) {
            Log.i("ICBServiceProtocol", "backupExecuteOperation init...");
            this.backupExecutor = new BackupExecuteOperation();

            if (this.executorListener == null) {
                Log.i("ICBServiceProtocol", "backupExecuteOperationListener init...");
                this.executorListener = new BackupUiCallback() {
                    @Override
                    public void onResult(ClientEntry client, int processId) {
                        // Only process id 4 counts as completion; any other id, or a result that
                        // arrives after a failure cleared the flag, is ignored.
                        if (backuping && 4 == processId) {
                            BackupLog.info("ICBServiceProtocol", "Backup sucess..." + processId);

                            handler.sendEmptyMessage(3202);
                        }
                    }

                    @Override
                    public void onStatus(int errorCode) {
                        Log.e("ICBServiceProtocol", "Failed ..." + errorCode);

                        // Cleared before the message is sent, so a late onResult with id 4 cannot
                        // also report success.
                        backuping = false;
                        // send handler message
                        Message msg = new Message();
                        msg.what = 3201;
                        msg.arg1 = errorCode;
                        handler.sendMessage(msg);
                    }
                };
            }
            this.backupExecutor.setListener(this.executorListener);
        }
    }

    /**
     * @param strategy backup strategy
     */
    public void startBackup(int strategy) {
        // Recreates the executor if abortBackup dropped it since the last start.
        ensureExecutor();
        BiReporter.report(0, strategy, false);

        BackupLog.info("ICBServiceProtocol", "do Backup...backupExecuteOperation.isBackuping is "
                + this.backupExecutor.isBackingUp());

        // A start while the executor reports a backup in progress is only logged, so duplicate
        // triggers do not launch a second run.
        if (!this.backupExecutor.isBackingUp()) {
            BackupLog.info("ICBServiceProtocol", "do Backup...");

            this.backuping = true;

            // Strategies 3 and 4 start at once, 8 needs a share folder login first, and any other
            // value is only logged.
            if (3 == strategy || 4 == strategy) {
                backupExecutor.doAutoBackup(context, strategy);
            } else if (8 == strategy) {
                // Captures the current executor so the asynchronous login result can detect an
                // abort in between. abortBackup nulls the field, and a later start replaces it, so
                // the identity check fails and the stale result is dropped.
                final BackupExecuteOperation executor = this.backupExecutor;
                ShareFolderUtil.autoLogin(new ShareFolderUtil.ShareFolderCallback() {
                    @Override
                    public void onResult(boolean success, int errorCode) {
                        if (backupExecutor != executor) {
                            BackupLog.info("ICBServiceProtocol", "share folder login returned after abort");
                            return;
                        }
                        if (success) {
                            BackupLog.info("ICBServiceProtocol", "StorageVolumeUtil.getShareFolderMountPath():"
                                    + StorageVolumePaths.getExternalPath());
                            backupExecutor.doAutoBackup(context, 8);
                        } else {
                            BackupLog.info("ICBServiceProtocol", "start AutoBackupToNas Filed, errcode is "
                                    + errorCode);
                            // Routes a login failure through the same listener, so the handler
                            // receives 3201 with the login error code.
                            executorListener.onStatus(errorCode);
                        }
                    }
                });
            } else {
                BackupLog.info("ICBServiceProtocol", "no storage to Backup..." + strategy);
            }

        } else {
            BackupLog.info("ICBServiceProtocol", "is Backuping...");
        }
    }

    public void abortBackup(int reason) {
        BackupLog.info("ICBServiceProtocol", "do abort. type = " + reason);
        // The reason only chooses the log label; every reason, including unknown ones, leads to
        // the same cancellation below.
        switch (reason) {
            case 3:
                BackupLog.warn("ICBServiceProtocol", "POWER_NOTENOUGH...");
                break;
            case 2:
                BackupLog.warn("ICBServiceProtocol", "POWER_DISCONNECT...");
                break;
            case -1:
                BackupLog.warn("ICBServiceProtocol", "SERVICE_STOP...");
                break;
            case 1:
                BackupLog.warn("ICBServiceProtocol", "USER_PRESENT...");
                break;
            case 4:
                BackupLog.warn("ICBServiceProtocol", "USB_DISCONNECT...");
                break;
            case 5:
                BackupLog.warn("ICBServiceProtocol", "NAS_DISCONNECT...");
                break;
            default:
                break;
        }

        // With no executor, for example on a second abort in a row, nothing is cancelled and only
        // the reason is logged.
        if (this.backupExecutor != null) {
            this.backupExecutor.clickCancelBackup();
            this.backupExecutor.releaseService();
            this.backupExecutor = null;
            this.executorListener = null;
            BackupLog.debug("ICBServiceProtocol", "Do Abort...");
        }

    }

}
