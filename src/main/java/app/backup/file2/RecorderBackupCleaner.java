/*
 * Runs as its own named thread: run opens the database at dbPath through a BackupRecorderSql
 * handler, returns early if opening fails, and otherwise issues an unfiltered delete on
 * recorder_backup and logs the reported result.
 */
package app.backup.file2;

import app.log.BackupLog;

import c.c.c.b.backup.store.BackupRecorderSql;
import c.c.c.b.backup.store.StoreHandlerSql;

public final class RecorderBackupCleaner extends Thread {
    public final String dbPath;

    /**
     * Deletes all rows of the recorder_backup table in the given database when run.
     */
    public RecorderBackupCleaner(String threadName, String dbPath) {
        super(threadName);
        this.dbPath = dbPath;
    }


    @Override
    public void run() {
        super.run();
        StoreHandlerSql storeHandlerSql = new BackupRecorderSql();
        boolean isOpenDbSuccess = storeHandlerSql.open(this.dbPath);
        BackupLog.logInfo("FileHelper", "isOpenDbSuccess: ", Boolean.valueOf(isOpenDbSuccess));
        if (!isOpenDbSuccess) {
            return;
        }
        // close sits in finally, so the handle is released even if deleteRows throws; close is
        // reached only after a successful open.
        try {
            // A null where clause applies no row filter.
            String whereClause = null;
            int result = storeHandlerSql.deleteRows("recorder_backup", whereClause, null, true);
            BackupLog.logInfo("FileHelper" , "deleteRaw result: " , Integer.valueOf(result));
        } finally {
            storeHandlerSql.close();
        }
    }
}
