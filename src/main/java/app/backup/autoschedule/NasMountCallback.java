package app.backup.autoschedule;

import app.backup.file.BackupExecuteOperation;
import app.backup.file.BackupOperationListener;
import app.sharefolder.ShareFolderUtil;
import app.log.BackupLog;
import app.log.StorageVolumeUtil;

/**
 * Completes a NAS-bound backup once the share-folder auto-login reports back.
 */
public class NasMountCallback implements ShareFolderUtil.ScanResultListener {
    public final AutoBackupServiceProtocol protocol;

    public NasMountCallback(AutoBackupServiceProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void onResult(boolean isSuccess, int errCode) {
        if (isSuccess) {
            BackupLog.logInfo("AutoBackupServiceProtocol", "StorageVolumeUtil.getCachedStoragePath():", StorageVolumeUtil.getCachedStoragePath());
            // Read once: an abort during the login nulls the executor, and no backup then starts.
            BackupExecuteOperation executor = AutoBackupServiceProtocol.getBackupExecutor(protocol);
            if (executor == null) {
                return;
            }
            // Starts the executor with type 8, the same NAS type that made startBackup request the
            // login.
            executor.startAutoBackup(AutoBackupServiceProtocol.getContext(protocol), 8);
            return;
        }
        // A failed login starts no backup and is reported as a failed one, which ends the run.
        BackupLog.logInfo("AutoBackupServiceProtocol", "start AutoBackupToNas Filed, errCode is ", Integer.valueOf(errCode));
        BackupOperationListener listener = protocol.backupExecutorListener;
        if (listener != null) {
            listener.onStepChanged(errCode);
        }
    }
}
