/*
 * Completes a record deletion once its media part reports back. A message with what 1 marks media
 * deletion done on the activity. Only when the activity's file deletion flag is also set does it
 * close the progress dialog, start a new file scan and refresh storage info.
 */
package app.backup.activity.listener;

import android.os.Handler;
import android.os.Message;

import app.common.ui.DialogUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class MediaDeleteHandler extends Handler {
    public final BackupToOutsideDeviceActivity activity;

    public MediaDeleteHandler(BackupToOutsideDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        BackupLog.logError("BackupToOutsideDeviceActivity", "RecordListActivity media delete operation = ",
            msg.what);

        if (msg.what == 1) {
            BackupToOutsideDeviceActivity.setMediaDeleteDone(activity, true);
            if (BackupToOutsideDeviceActivity.isFileDeleteDone(activity)) {
                BackupLog.logInfo("BackupToOutsideDeviceActivity", "mediaDeleteHandler: Confirm delete, delete end. new");
                DialogUtil.dismissDialog(BackupToOutsideDeviceActivity.getActivityContext(activity));
                activity.startFileScan();
                activity.updateStorageInfo();
            }
        }
    }
}
