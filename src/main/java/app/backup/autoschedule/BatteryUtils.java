/*
 * Reads the current battery intent to decide whether an automatic backup may run and to compute
 * the charge fraction. Both methods return their lowest result, false or 0, for a null context or
 * when no battery intent comes back.
 */
package app.backup.autoschedule;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.BatteryManager;

import app.util.AppUtil;
import app.backup.storage.ReceiverRegistrar;
import app.log.BackupLog;

public class BatteryUtils {
    public static boolean isPowerOkForBackup(Context context) {
        boolean isCharging = false;
        boolean isPowerPlugged = false;
        boolean isWirelessPowerPlugged = false;
        if (context == null) {
            return false;
        }
        // Passes a null receiver, asking only for the current battery intent.
        Intent batteryStatus = ReceiverRegistrar.registerReceiver(context, null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (batteryStatus != null) {
            int status = -1;
            int plugged = -1;
            try {
                status = batteryStatus.getIntExtra("status", -1);
                plugged = batteryStatus.getIntExtra("plugged", -1);
            } catch (BadParcelableException e) {
                BackupLog.logInfo("BatteryUtils", "get data error");
            }
            isCharging = BatteryManager.BATTERY_STATUS_CHARGING == status
                    || BatteryManager.BATTERY_STATUS_FULL == status;
            if (BatteryManager.BATTERY_PLUGGED_AC == plugged) {
                isPowerPlugged = true;
            } else {
                isPowerPlugged = false;
            }
            if (BatteryManager.BATTERY_PLUGGED_WIRELESS == plugged) {
                isWirelessPowerPlugged = true;
            }
        }
        boolean isTestingEnv = AppUtil.isStartedFromTest(context);
        // Needs charging or full, plus AC or wireless power. USB power passes only when started
        // from a test; for example, status charging on USB outside a test gives false.
        return isCharging && (isPowerPlugged || isWirelessPowerPlugged || isTestingEnv);
    }

    public static float getBatteryLevel(Context context) {
        float batteryLevel = 0.0f;
        if (context == null) {
            return 0.0f;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        Intent batteryStatus = ReceiverRegistrar.registerReceiver(context, null, intentFilter);
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra("level", -1);
            int scale = batteryStatus.getIntExtra("scale", -1);
            // Guards the division. For example, level 45 over scale 100 gives 0.45, and a scale of
            // 0 leaves the result at 0.
            if (scale != 0) {
                batteryLevel = ((float) level) / ((float) scale);
            }
        }
        return batteryLevel;
    }
}
