/*
 * Handles media-delete messages for the record list. Message 1 sets the activity's in-progress
 * flag, and when the done flag is also set it closes the dialog and reloads the record list. Any
 * other code is only logged.
 */
package app.backup.activity.listener;

import android.os.Handler;
import android.os.Message;

import app.log.BackupLog;

import com.huawei.android.backup.base.activity.FileListActivity;

public class FileListMediaDeleteHandler extends Handler {

    public final FileListActivity activity;

    public FileListMediaDeleteHandler(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        BackupLog.logError("FileListActivity", "RecordListActivity media delete operation = ", msg.what);
        if (msg.what == 1) {
            FileListActivity.setDeleteInProgress(activity, true);
            // The dialog closes and the list reloads only when both flags are true;
            // DeleteConfirmListener resets both to false at the start.
            if (FileListActivity.isDeleteDone(activity)) {
                BackupLog.logInfo("FileListActivity", "mediaDeleteHandler: Confirm delete, delete end. new");
                FileListActivity.closeDialog(activity);
                FileListActivity.reloadRecordList(activity);
            }
        }
    }
}
