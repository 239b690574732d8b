/*
 * Timer task that the restore grid schedules 60 seconds after its wait dialog appears; run does
 * nothing.
 */
package com.huawei.android.backup.fragment;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final CloudRestoreGridFragment fragment;

    TimeoutTask(CloudRestoreGridFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
    }
}
