/*
 * Timer task whose every run logs a start message and calls keepAlive on the PowerKitManager
 * singleton; the stored service is never read in run.
 */
package app.backup.remote;

import app.backup.file2.PowerKitManager;
import app.log.BackupLog;

import com.huawei.KoBackup.service.logic.BackupLogicService;

import java.util.TimerTask;

public class KeepAliveTask extends TimerTask {

    public final BackupLogicService service;

    public KeepAliveTask(BackupLogicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        BackupLog.logInfo("BackupLogicService", "keepAlive timer starting...");
        PowerKitManager powerKitManager = PowerKitManager.getInstance();
        powerKitManager.keepAlive();
    }
}
