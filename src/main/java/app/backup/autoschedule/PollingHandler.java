/*
 * Handles automatic backup messages for PollingAutoBackupService, switching on the what codes 3201
 * for failure, 3202 for success, 3203 for a delayed start and 3204 for user presence. It keeps the
 * service's running flag in step with backups started and aborted through
 * AutoBackupServiceProtocol. The service is stopped after a success or after failure codes 106 and
 * 108.
 */
package app.backup.autoschedule;

import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import app.report.BiReportUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.schedule.PollingAutoBackupService;

public class PollingHandler extends Handler {
    public final PollingAutoBackupService service;

    public PollingHandler(PollingAutoBackupService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 3201:
                    BackupLog.logInfo("PollingAutoBackupService", "AutoBackup Failed...", Integer.valueOf(msg.arg1));
                    // Codes 106 and 108 end the service; any other failure only clears the running
                    // flag and leaves the service alive.
                    if (msg.arg1 == 106 || msg.arg1 == 108) {
                        BackupLog.logInfo("PollingAutoBackupService", "AutoBackup Failed... Low Storage or Useless");
                        this.service.stopSelf();
                        return;
                    }
                    PollingAutoBackupService.getBackupRunning(this.service).compareAndSet(true, false);
                    return;
                case 3202:
                    // Stored as wall-clock milliseconds and read back at once for the log line.
                    PollingAutoBackupService.getSettings(this.service).putLong("last_backup_time", System.currentTimeMillis());
                    BiReportUtils.reportAutoBackupTimer();
                    BackupLog.logInfo("PollingAutoBackupService", "AutoBackup Success... save time is ", Long.valueOf(PollingAutoBackupService.getSettings(this.service).getLong("last_backup_time")));
                    this.service.stopSelf();
                    return;
                case 3203:
                    BackupLog.logInfo("PollingAutoBackupService", "autoBackupHandler handleMessage CMD_TYPE_BACKUP_DELAY.");
                    // The stored storage type is checked before the flag is set, so a refused type
                    // leaves everything unchanged.
                    if (PollingAutoBackupService.canBackupType(this.service, PollingAutoBackupService.getStorageType(this.service))) {
                        PollingAutoBackupService.getBackupRunning(this.service).compareAndSet(false, true);
                        // The wake lock is released and then cleared before the backup starts, so
                        // it is released at most once here.
                        if (PollingAutoBackupService.getWakeLock(this.service) != null) {
                            PollingAutoBackupService.getWakeLock(this.service).release();
                            PollingAutoBackupService.setWakeLock(this.service, (PowerManager.WakeLock) null);
                            BackupLog.logInfo("PollingAutoBackupService", "release wakeLock for starting backup...");
                        }
                        AutoBackupServiceProtocol.getInstance().startBackup(PollingAutoBackupService.getSettings(this.service).getInt("cur_backupstoragetype"));
                        return;
                    }
                    return;
                case 3204:
                    PollingAutoBackupService.getBackupRunning(this.service).compareAndSet(true, false);
                    // Reason 1 is the one abortBackup logs as user present.
                    AutoBackupServiceProtocol.getInstance().abortBackup(1);
                    BackupLog.logInfo("PollingAutoBackupService", "autoBackupHandler handleMessage USER_PRESENT.");
                    return;
                default:
                    return;
            }
        }
    }
}
