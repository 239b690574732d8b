/*
 * Trigger callback that reloads the record list when the activity has a record controller. It then
 * sets the activity's connection listener to null, whether or not it reloaded.
 */
package app.backup.activity.listener;

import app.observer.TriggerListener;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.FileListActivity;

public class ServiceBindCallback implements TriggerListener {
    public final FileListActivity activity;

    public ServiceBindCallback(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTrigger() {
        if (activity.recordController != null) {
            BackupLog.logError("FileListActivity", "bindSucceed");
            FileListActivity.reloadRecordList(activity);
        }
        FileListActivity.setConnectionListener(activity, null);
    }
}
