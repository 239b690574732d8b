/*
 * Forwards power-service connection callbacks to the PowerKitManager it was built with, updating
 * its connected flag.
 */
package app.backup.file2;

import app.log.BackupLog;
import app.power.ServiceListener;

/**
 * 保活连接监听
 *
 */
public class PowerKitListener implements ServiceListener {

    public final PowerKitManager owner;

    /**
     * The manager passed in receives every connection change.
     */
    public PowerKitListener(PowerKitManager powerKitManager) {
        owner = powerKitManager;
    }

    @Override
    public void onServiceConnected() {
        BackupLog.logInfo("BackupPowerKit", "PowerKitConnection onServiceConnected");
        PowerKitManager.setConnected(owner, true);
    }

    @Override
    public void onServiceDisconnected() {
        BackupLog.logInfo("BackupPowerKit", "PowerKitConnection onServiceDisconnected");
        PowerKitManager.setConnected(owner, false);
    }
}
