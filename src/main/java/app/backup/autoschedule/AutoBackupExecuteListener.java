/*
 * Turns callbacks from the backup executor into handler messages for AutoBackupServiceProtocol.
 * Any step change counts as a failure: it clears the running flag and is posted as what 3201 with
 * the code in arg1. A result at step count 4 during a running backup is posted as what 3202.
 * PollingHandler handles these same two codes.
 */
package app.backup.autoschedule;

import android.os.Message;

import app.backup.client.common.model.BackupItemInfo;
import app.backup.file.BackupOperationListener;
import app.log.BackupLog;

public class AutoBackupExecuteListener implements BackupOperationListener {
    public final AutoBackupServiceProtocol protocol;

    public AutoBackupExecuteListener(AutoBackupServiceProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void onStepChanged(int nStepResult) {
        BackupLog.logError("AutoBackupServiceProtocol", "Failed ...", Integer.valueOf(nStepResult));
        AutoBackupServiceProtocol.setBackupRunning(protocol, false);
        Message autoBackupFailedMsg = Message.obtain();
        autoBackupFailedMsg.what = 3201;
        autoBackupFailedMsg.arg1 = nStepResult;
        AutoBackupServiceProtocol.getHandler(protocol).sendMessage(autoBackupFailedMsg);
    }

    @Override
    public void onResultReady(BackupItemInfo nStepResult, int nStepCount) {
        // Results that arrive after a failure has cleared the running flag are ignored.
        if (AutoBackupServiceProtocol.isBackupRunning(protocol) && 4 == nStepCount) {
            BackupLog.logInfo("AutoBackupServiceProtocol", "Backup success...", Integer.valueOf(nStepCount));
            AutoBackupServiceProtocol.getHandler(protocol).sendEmptyMessage(3202);
        }
    }
}
