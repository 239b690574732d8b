package app.backup.autoschedule;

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
            // Starts the executor with type 8, the same NAS type that made startBackup request the
            // login.
            AutoBackupServiceProtocol.getBackupExecutor(protocol).startAutoBackup(AutoBackupServiceProtocol.getContext(protocol), 8);
            return;
        }
        // A failed login is only logged and no backup is started.
        BackupLog.logInfo("AutoBackupServiceProtocol", "start AutoBackupToNas Filed, errCode is ", Integer.valueOf(errCode));
    }
}
