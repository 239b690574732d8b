/*
 * Handles the two completion messages of the restore screen's background tasks: 9 after the media
 * delete and 111 after the file-exists check. Every message is logged first, and any other code
 * only logs a warning.
 */
package app.backup.activity.listener;

import android.os.Handler;
import android.os.Message;

import app.log.BackupLog;

import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;

public class RestoreGridSelectHandler extends Handler {
    public final RestoreGridSelectActivity activity;

    public RestoreGridSelectHandler(RestoreGridSelectActivity restoreGridSelectActivity) {
        this.activity = restoreGridSelectActivity;
    }
    @Override
    public void handleMessage(Message msg) {
        BackupLog.logInfo("RestoreGridSelectActivity", "media delete operation = ", msg.what);
        switch (msg.what) {
            // Message 9 always marks the restore cancelled, but confirmDelete runs only when the
            // data is already loaded.
            case 9:
                RestoreGridSelectActivity.setRestoreCancelled(activity, true);
                if (RestoreGridSelectActivity.isDataLoaded(activity)) {
                    RestoreGridSelectActivity.confirmDelete(activity);
                }
                break;
            case 111:
                RestoreGridSelectActivity.setCheckingFileExist(activity, false);
                // The checking flag is cleared first, and onFileCheckFinished is called only if
                // the service is also ready.
                if (RestoreGridSelectActivity.isServiceReady(activity)) {
                    activity.onFileCheckFinished();
                }
                break;
            default:
                BackupLog.logWarn("RestoreGridSelectActivity", "restoreHandler not process this message");
                break;
        }
    }
}
