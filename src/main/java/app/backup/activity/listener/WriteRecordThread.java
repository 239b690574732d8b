/*
 * Writes a set of backup record rows into the recorder_backup table of the activity's record
 * database on a worker thread. It can empty the table first so the given rows replace what was
 * there. Nothing is reported back to the activity; results only go to the log.
 */
package app.backup.activity.listener;

import android.content.ContentValues;

import app.log.BackupLog;
import c.c.c.b.backup.store.BackupRecorderSql;
import c.c.c.b.backup.store.StoreHandlerSql;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class WriteRecordThread extends Thread {
    public final BackupToOutsideDeviceActivity activity;

    public final boolean deleteRaw;

    public final ContentValues[] values;

    public WriteRecordThread(BackupToOutsideDeviceActivity activity, String threadName, boolean deleteRaw,
        ContentValues[] values) {
        super(threadName);
        this.activity = activity;
        this.deleteRaw = deleteRaw;
        this.values = values;
    }

    @Override
    public void run() {
        super.run();
        String encryptDb = BackupToOutsideDeviceActivity.getRecordDbPathOf(activity);
        // BackupRecorderSql is used through the StoreHandlerSql type, so open, deleteRows and
        // bulkInsertWithFlags run whatever that subclass provides.
        StoreHandlerSql handler = new BackupRecorderSql();
        boolean isOpenDbSuccess = handler.open(encryptDb);
        BackupLog.logInfo("BackupToOutsideDeviceActivity", "isOpenDbSuccess: ", isOpenDbSuccess);
        // A failed open returns before the try block, so nothing is deleted or written.
        if (!isOpenDbSuccess) {
            return;
        }
        try {
            int deleteResult = 0;
            // With deleteRaw, every row is removed before the insert, so the given values go into
            // an empty table instead of joining the existing rows.
            if (deleteRaw) {
                deleteResult = handler.deleteRows("recorder_backup", null, null, true);
                BackupLog.logInfo("BackupToOutsideDeviceActivity", "deleteRaw result: ", deleteResult);
            }
            String table = "recorder_backup";
            ContentValues[] insert = values;
            boolean[] flags = new boolean[] {true, false};
            int insertResult = handler.bulkInsertWithFlags(table, insert, null, null, flags);
            BackupLog.logInfo("BackupToOutsideDeviceActivity", "write result: ", insertResult);
        } finally {
            handler.close();
        }
    }
}
