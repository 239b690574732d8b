/*
 * Lazily created singleton that holds the keep-alive service handle. Call init to get the handle;
 * the listener then sets connected when the service binds. Only after that does keepAlive ask the
 * service to keep the app running. release drops the handle and clears initialized but leaves
 * connected unchanged.
 */
package app.backup.file2;

import android.content.Context;
import android.os.RemoteException;

import app.log.BackupLog;
import app.power.PowerGuard;
import app.power.ServiceListener;

import java.security.InvalidParameterException;

/**
 * 保活管理类
 *
 */
public class PowerKitManager {
    public static PowerKitManager instance;
    public ServiceListener listener = new PowerKitListener(this);
    /**
     * Written only through setConnected, by the listener's callbacks.
     */
    public boolean connected;
    public PowerGuard powerKit = null;
    public boolean initialized = false;

    /**
     * 获取保活连接句柄
     *
     */
    public static synchronized PowerKitManager getInstance() {
        if (instance == null) {
            instance = new PowerKitManager();
        }
        return instance;
    }

    /**
     * Returns the value it stored, so a caller can use it directly.
     */
    public static boolean setConnected(PowerKitManager powerKitManager, boolean isConnected) {
        powerKitManager.connected = isConnected;
        return isConnected;
    }

    /**
     * 保活
     *
     */
    public void keepAlive() {
        // Before init, or after release, the call only logs a warning.
        if (powerKit == null) {
            BackupLog.logWarn("BackupPowerKit", "powerKit is null .");
            return;
        }

        BackupLog.logInfo("BackupPowerKit", "need keepAlive ", ";isInit = ",
                initialized, ";isPowerKitConnected = ", connected);
        try {
            // Both flags must be true; a handle that is not yet connected makes this a silent
            // no-op apart from the log.
            if (initialized && connected) {
                boolean isResourceUse = powerKit.checkUsage(
                    "com.huawei.KoBackup",
                    65535,
                    1800000L,
                    "HwBackup need backup or restore data");
                BackupLog.logInfo("BackupPowerKit", "applyForResourceUse isResourceUse = ", isResourceUse);
            }
        } catch (RemoteException e) {
            BackupLog.logError("BackupPowerKit", "applyForResourceUse fail! = ", e.getMessage());
        }
    }

    /**
     * 释放保活连接
     *
     */
    public void release() {
        BackupLog.logInfo("BackupPowerKit", "release");
        powerKit = null;
        initialized = false;
    }

    /**
     * 初始化
     *
     */
    public void init(Context context) {
        BackupLog.logInfo("BackupPowerKit", "init");
        // Set before the call and reset to false on any exception, so a failed init leaves
        // keepAlive inactive.
        initialized = true;
        try {
            powerKit = PowerGuard.getInstance(context, listener);
        } catch (InvalidParameterException e) {
            initialized = false;
            BackupLog.logWarn("BackupPowerKit", "invalid parameter");
        } catch (Exception e) {
            initialized = false;
            BackupLog.logWarn("BackupPowerKit", "Init fail err");
        }
    }
}
