/*
 * Timer task that re-enables clicks in the file list activity by setting clickEnabled when the
 * timer fires, on the timer's thread.
 */
package com.huawei.android.backup.base.activity;

import java.util.TimerTask;

class FileListTimerTask extends TimerTask {
    final FileListActivity activity;

    FileListTimerTask(FileListActivity fileListActivity) {
        activity = fileListActivity;
    }

    @Override
    public void run() {
        activity.clickEnabled = true;
    }
}
