/*
 * Keeps the automatic backup state in one static instance: the context, the handler, a running
 * flag, and a lazily built BackupExecuteOperation whose callback is an AutoBackupExecuteListener.
 * startBackup dispatches by storage type: types 3 and 4 go straight to the executor, and type 8
 * goes through a network share login first. abortBackup cancels and drops the executor, so the
 * next start builds a new one. Static accessors let the listener and callback classes reach the
 * fields.
 */
package app.backup.autoschedule;

import android.content.Context;
import android.os.Handler;

import app.backup.file.BackupExecuteOperation;
import app.backup.file.BackupOperationListener;
import app.report.BiReportUtils;
import app.sharefolder.ShareFolderUtil;
import app.log.BackupLog;

public class AutoBackupServiceProtocol {
    public static AutoBackupServiceProtocol instance = new AutoBackupServiceProtocol();
    public Context context;
    public Handler handler;
    public boolean backupRunning = false;
    public BackupExecuteOperation backupExecutor = null;
    public BackupOperationListener backupExecutorListener = null;

    public static AutoBackupServiceProtocol getInstance() {
        return instance;
    }

    /**
     * When the listener is absent, it is created before setCallback, so a fresh executor always
     * gets one. An executor that already exists is left untouched.
     */
    public final void initBackupExecutor() {
        if (backupExecutor == null) {
            BackupLog.logInfo("AutoBackupServiceProtocol", "backupExecuteOperation init...");
            backupExecutor = new BackupExecuteOperation();
            if (backupExecutorListener == null) {
                BackupLog.logInfo("AutoBackupServiceProtocol", "backupExecuteOperationListener init...");
                initBackupExecutorListener();
            }
            backupExecutor.setCallback(backupExecutorListener);
        }
    }

    public final void initBackupExecutorListener() {
        backupExecutorListener = new AutoBackupExecuteListener(this);
    }

    /**
     * A null argument keeps the earlier context or handler, so a later call can pass nulls just to
     * rebuild the executor.
     */
    public void init(Context context, Handler handler) {
        if (context != null) {
            this.context = context;
        }
        if (handler != null) {
            this.handler = handler;
        }
        initBackupExecutor();
    }

    public void startBackup(int backupType) {
        // Needed because abortBackup nulls the executor; without it, a start after an abort would
        // throw on the next line.
        initBackupExecutor();
        BiReportUtils.reportBackupFrequency(0, backupType, false);
        // The executor's own running state, not backupRunning, decides whether a second start is
        // refused.
        if (!backupExecutor.isBackupRunning()) {
            BackupLog.logInfo("AutoBackupServiceProtocol", "do Backup...");
            backupRunning = true;
            if (backupType == 3 || backupType == 4) {
                backupExecutor.startAutoBackup(context, backupType);
            } else if (8 == backupType) {
                // The backup itself starts later, in NasMountCallback, once the share login
                // reports success.
                startBackupToNas();
            } else {
                BackupLog.logInfo("AutoBackupServiceProtocol", "no storage to Backup...", Integer.valueOf(backupType));
            }
        } else {
            BackupLog.logInfo("AutoBackupServiceProtocol", "do Backup,is backuping...");
        }
    }

    public final void startBackupToNas() {
        ShareFolderUtil.autoLogin(new NasMountCallback(this));
    }

    /**
     * Reasons 1 to 5 and -1 are logged by name, and any other value logs only the first line. The
     * executor is cancelled and then released, and both it and the listener are nulled, so a
     * NasMountCallback that arrives later finds no executor and starts nothing.
     */
    public void abortBackup(int abortReason) {
        BackupLog.logInfo("AutoBackupServiceProtocol", "do abort. type = ", Integer.valueOf(abortReason));
        switch (abortReason) {
            case 1:
                BackupLog.logError("AutoBackupServiceProtocol", "USER_PRESENT...");
                break;
            case 2:
                BackupLog.logError("AutoBackupServiceProtocol", "POWER_DISCONNECT...");
                break;
            case 3:
                BackupLog.logError("AutoBackupServiceProtocol", "POWER_NOT_ENOUGH...");
                break;
            case 4:
                BackupLog.logError("AutoBackupServiceProtocol", "USB_DISCONNECT...");
                break;
            case 5:
                BackupLog.logError("AutoBackupServiceProtocol", "NAS_DISCONNECT...");
                break;
            case -1:
                BackupLog.logError("AutoBackupServiceProtocol", "SERVICE_STOP...");
                break;
        }
        if (backupExecutor != null) {
            backupExecutor.onClickCancel();
            backupExecutor.releaseService();
            backupExecutor = null;
            backupExecutorListener = null;
            BackupLog.logDebug("AutoBackupServiceProtocol", "Do Abort...");
        }
    }

    public static Handler getHandler(AutoBackupServiceProtocol ins) {
        return ins.handler;
    }

    public static boolean isBackupRunning(AutoBackupServiceProtocol ins) {
        return ins.backupRunning;
    }

    /**
     * Returns the value it stored, so callers can use it inline.
     */
    public static boolean setBackupRunning(AutoBackupServiceProtocol ins, boolean isRunning) {
        ins.backupRunning = isRunning;
        return isRunning;
    }

    public static Context getContext(AutoBackupServiceProtocol ins) {
        return ins.context;
    }

    public static BackupExecuteOperation getBackupExecutor(AutoBackupServiceProtocol ins) {
        return ins.backupExecutor;
    }
}
