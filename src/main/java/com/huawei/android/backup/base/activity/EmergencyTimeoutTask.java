/*
 * Timer task that finishes the emergency activity with a false result when the timer fires, on the
 * timer's background thread.
 */
package com.huawei.android.backup.base.activity;

import java.util.TimerTask;

class EmergencyTimeoutTask extends TimerTask {
    final EmergencyActivity activity;

    EmergencyTimeoutTask(EmergencyActivity emergencyActivity) {
        activity = emergencyActivity;
    }

    @Override
    public void run() {
        activity.finishWithResult(false);
    }
}
