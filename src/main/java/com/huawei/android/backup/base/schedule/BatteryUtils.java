/*
 * Answers two battery questions from the current battery-changed intent, which both methods obtain
 * through ReceiverRegisterHelper with no receiver passed. getBatteryLevel returns the charge as a
 * fraction, and isBatteryChargeable checks whether the device is charging on AC power or was
 * started from a test.
 */
package com.huawei.android.backup.base.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.os.BatteryManager;

import com.huawei.android.backup.common.config.ReceiverRegisterHelper;
import com.huawei.android.crypto.AppUtil;
import com.huawei.archive.tar.LogUtil;

public class BatteryUtils {
    private static final String TAG = "BatteryUtils";

    /**
     * Returns a fraction, not a percent: level 45 with scale 100 gives 0.45. A null context, a
     * missing intent or a scale of 0 gives 0.0.
     */
    public static float getBatteryLevel(Context context) {
        if (context == null) {
            return 0.0F;
        }
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryIntent = ReceiverRegisterHelper.registerReceiver(context, null, batteryFilter);
        if (batteryIntent == null) {
            return 0.0F;
        }
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (scale == 0) {
            return 0.0F;
        }
        return (float) level / (float) scale;
    }

    public static boolean isBatteryChargeable(Context context) {
        if (context == null) {
            return false;
        }
        boolean isCharged = false;
        Intent batteryIntent = ReceiverRegisterHelper.registerReceiver(context, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean usbCharge = false;
        boolean acCharge = false;
        if (batteryIntent != null) {
            int status = -1;
            int chargePlug = -1;
            // If reading the extras throws BadParcelableException, both values stay at -1 and the
            // method returns false.
            try {
                status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            } catch (BadParcelableException ex) {
                LogUtil.logInfo(TAG, "get data error");
            }
            // Despite its name, this flag is true for any charging or full status, whatever the
            // plug type.
            usbCharge = (status == BatteryManager.BATTERY_STATUS_CHARGING)
                || (status == BatteryManager.BATTERY_STATUS_FULL);
            acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        }
        boolean isFromTool = AppUtil.isStartFromTest(context);
        // Both checks must hold. For example, a phone charging from USB outside a test has status
        // charging but plug type not AC, so the result is false.
        if (usbCharge && (acCharge || isFromTool)) {
            isCharged = true;
        }
        return isCharged;
    }
}
