/*
 * Timer task that sets the list activity's clickEnabled flag back to true when it fires; it never
 * sets the flag to false.
 */
package app.backup.activity.listener;

import com.huawei.android.backup.base.activity.FileListActivity;

import java.util.TimerTask;

public class DelayedFlagTask extends TimerTask {

    public final FileListActivity activity;

    public DelayedFlagTask(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.clickEnabled = true;
    }
}
