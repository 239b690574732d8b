package app.backup.mms;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import c.c.b.a.d.c.sms.MmsColumns;
import app.log.BackupLog;

import com.huawei.android.backup.service.logic.BackupObject;

/**
 * Probe fo specified mms columns.
 *
 */
public abstract class MmsColumnProbe  extends BackupObject {

    /**
     * Probe if there exists phone_id column or not.
     *
     * @param cont
     *            context
     * @return true if there exists
     */
    public boolean hasPhoneIdColumn(Context cont) {
        String[] columnInfo = { "phone_id" };
        return probeColumns(cont, columnInfo);
    }

    /**
     * Probe if there exists sub_id column or not.
     *
     * @param cont
     *            context
     * @return true if there exists
     */
    public boolean hasSubIdColumn(Context cont) {
        String[] columnInfo = { "sub_id" };
        return probeColumns(cont, columnInfo);
    }

    /**
     * Reports whether a query on the mms uri accepts the given columns. A missing column makes the
     * query throw SQLiteException, which gives false. A null context also gives false. A null
     * cursor still gives true, because only the exception marks a column as absent.
     */
    public boolean probeColumns(Context cont, String[] columns) {
        if (null == cont) {
            return false;
        }
        try {
            Cursor cursor = cont.getContentResolver().query(MmsColumns.mmsUri, columns, null, null, null);
            if (null != cursor) {
                cursor.close();
            }
            return true;
        } catch (SQLiteException e) {
            // If no such colume, come here when do query operation.
            BackupLog.logError("BackupMms", "It does not contain column...");
            return false;
        }
    }
}
