/*
 * Reads every row of the recorder_backup table from the activity's record database on a worker
 * thread and posts the resulting array to the activity's handler with what code 1. Nothing is read
 * or posted unless the activity is on its first load and the database file exists. When the query
 * returns null, the table is cleared and null is still posted, which RecordHandler's case 1 treats
 * as an empty record list.
 */
package app.backup.activity.listener;

import android.content.ContentValues;
import android.os.Message;

import app.log.BackupLog;
import c.c.c.b.backup.store.StoreHandlerSql;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

import java.io.File;

public class LoadRecordThread extends Thread {
    public final BackupToOutsideDeviceActivity activity;

    public LoadRecordThread(BackupToOutsideDeviceActivity activity, String threadName) {
        super(threadName);
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
        if (!activity.isFirstLoad) {
            return;
        }
        String targetDb = BackupToOutsideDeviceActivity.getRecordDbPathOf(activity);
        if (!new File(targetDb).exists()) {
            return;
        }
        BackupLog.logInfo("BackupToOutsideDeviceActivity", "backup_record exist, get start");

        ContentValues[] values;
        StoreHandlerSql storeHandlerSql = new StoreHandlerSql();
        try {
            if (!storeHandlerSql.open(targetDb)) {
                BackupLog.logInfo("BackupToOutsideDeviceActivity", "open RecordList db fail");
            }
            values = storeHandlerSql.queryRecords("recorder_backup", null, null, null, null);
            if (values == null) {
                int deleteResult = storeHandlerSql.deleteRows("recorder_backup", null, null, true);
                BackupLog.logInfo("BackupToOutsideDeviceActivity", "deleteResult = ", deleteResult);
            }
        } finally {
            // close runs in finally so the handle is released even if the query or delete throws,
            // and the message is posted only after it.
            storeHandlerSql.close();
        }
        Message msg = Message.obtain();
        msg.obj = values;
        msg.what = 1;
        BackupToOutsideDeviceActivity.getScanHandler(activity).sendMessage(msg);
    }
}
