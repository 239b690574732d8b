/*
 * Turns outcome messages from the permission activity into calls to onPermissionGranted or
 * onPermissionNotGranted, which a subclass supplies; the activity only ever posts empty messages
 * carrying a what code.
 */
package com.huawei.android.selfupdate.permission;

import android.os.Handler;
import android.os.Message;

import com.huawei.android.selfupdate.util.SelfUpdateLogger;

public abstract class PermissionRequestHandler extends Handler {

    public abstract void onPermissionGranted();

    public abstract void onPermissionNotGranted();

    // what: 1 = permission not granted, 2 = permission granted
    public void handleMessage(Message msg) {
        // Callbacks run on the Looper of the thread that built the handler; any other what code is
        // only logged and triggers neither callback.
        switch (msg.what) {
            case 1:
                SelfUpdateLogger.info("HwSelfUpdate", "PermissionRequestHandler PERMISSION_NOT_GRANTED");
                onPermissionNotGranted();
                return;
            case 2:
                SelfUpdateLogger.info("HwSelfUpdate", "PermissionRequestHandler PERMISSION_GRANTED");
                onPermissionGranted();
                return;
            default:
                SelfUpdateLogger.debug("HwSelfUpdate", "default");
                return;
        }
    }
}
