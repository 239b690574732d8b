/*
 * Deletes backup record rows on a worker thread from the recorder_backup table of the database at
 * dbPath, one delete per raw time in the given list. It then posts the outcome to the activity's
 * handler with what code 2, the code RecordHandler reads as a delete result carried in arg1.
 */
package app.backup.activity.listener;

import android.os.Message;

import app.log.BackupLog;
import c.c.c.b.backup.store.StoreHandlerSql;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

import java.util.ArrayList;

public class DeleteRecordThread extends Thread {
    public final BackupToOutsideDeviceActivity activity;

    public final String dbPath;

    /**
     * Untyped list whose elements are each cast to Long, so any other element type throws
     * ClassCastException.
     */
    public final ArrayList rawTimes;

    public DeleteRecordThread(BackupToOutsideDeviceActivity activity, String threadName, String dbPath,
        ArrayList rawTimes) {
        super(threadName);
        this.activity = activity;
        this.dbPath = dbPath;
        this.rawTimes = rawTimes;
    }

    @Override
    public void run() {
        super.run();
        StoreHandlerSql handler = new StoreHandlerSql();
        int deleteResult = 0;
        try {
            // If the database cannot be opened, the return still runs the finally block that
            // closes the handler, and no message is posted.
            if (!handler.open(dbPath)) {
                BackupLog.logInfo("BackupToOutsideDeviceActivity", "open db fail");
                return;
            }
            for (Object item : rawTimes) {
                long rawTime = (Long) item;
                final String where = "raw_time = ?";
                final String[] whereArgs = new String[] {String.valueOf(rawTime)};

                // deleteResult is overwritten on each pass, so the message carries only the last
                // delete's count, and it stays 0 for an empty list.
                deleteResult = handler.deleteRows("recorder_backup", where, whereArgs, false);
                BackupLog.logInfo("BackupToOutsideDeviceActivity", "delete rawTime", rawTime, ", result = ",
                    deleteResult);
            }
        } finally {
            handler.close();
        }
        Message msg = Message.obtain();
        msg.arg1 = deleteResult;
        msg.what = 2;
        BackupToOutsideDeviceActivity.getScanHandler(activity).sendMessage(msg);
    }
}
