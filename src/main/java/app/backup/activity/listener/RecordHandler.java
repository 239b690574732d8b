/*
 * Applies results from the record database threads on the handler's thread. Code 1 carries the
 * loaded ContentValues array, which is stored on the activity and used to rebuild the new and old
 * record lists. Code 2 carries a delete count in arg1, and a nonzero count closes the dialog,
 * reloads records and updates storage info.
 */
package app.backup.activity.listener;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import app.common.ui.DialogUtil;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class RecordHandler extends Handler {
    public final BackupToOutsideDeviceActivity activity;

    public RecordHandler(BackupToOutsideDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                Object obj = msg.obj;
                // Any other object, including the null that LoadRecordThread sends when the query
                // returns null, is handled as an empty array, so the lists are still refreshed,
                // with no records.
                if (obj instanceof ContentValues[]) {
                    ContentValues[] recordsInner = (ContentValues[]) obj;
                    BackupToOutsideDeviceActivity.applyRecordValues(activity, recordsInner);
                    // Values must be applied first, because the new and old lists passed here are
                    // read back from the activity after that call.
                    BackupToOutsideDeviceActivity.refreshRecordListsFromCallback(activity,
                        BackupToOutsideDeviceActivity.getNewRecords(activity),
                        BackupToOutsideDeviceActivity.getOldRecords(activity), true);
                } else {
                    BackupToOutsideDeviceActivity.applyRecordValues(activity, new ContentValues[0]);
                    BackupToOutsideDeviceActivity.refreshRecordListsFromCallback(activity,
                        BackupToOutsideDeviceActivity.getNewRecords(activity),
                        BackupToOutsideDeviceActivity.getOldRecords(activity), true);
                }
                break;
            case 2:
                int deleteResult = msg.arg1;
                BackupLog.logInfo("BackupToOutsideDeviceActivity", "deleteResult = ", deleteResult);
                // A zero count, such as from an empty delete list or a delete that matched no
                // rows, leaves the dialog open and skips the reload.
                if (deleteResult != 0) {
                    DialogUtil.dismissDialog(BackupToOutsideDeviceActivity.getActivityContext(activity));
                    BackupToOutsideDeviceActivity.loadRecordsFromDb(activity);
                    activity.updateStorageInfo();
                }
                break;
            default:
                break;
        }
    }
}
