/*
 * Builds tables the way its SQL parent does, except that the raw_time column of the
 * recorder_backup table becomes the primary key, so a second row with the same raw_time fails to
 * insert.
 */
package c.c.c.b.backup.store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.log.BackupLog;

import java.util.Map;
import java.util.Set;

public class BackupRecorderSql extends StoreHandlerSql {
    @Override
    public int createTable(String tableName, ContentValues values, boolean recreate) {
        BackupLog.logInfo("BackupRecorderSql", "createTable");
        // Returns 0 once the DDL runs and 2 when the name is empty, values are null or empty, or
        // SQLite throws. Only SQLiteException is caught here; any other exception reaches the
        // caller.
        int ret = 2;
        if (!TextUtils.isEmpty(tableName) && values != null && values.size() != 0) {
            StringBuilder ddlBuilder = new StringBuilder();
            ddlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            Set<Map.Entry<String, Object>> valuesSet = values.valueSet();
            int valuesSize = valuesSet.size();
            for (Map.Entry<String, Object> entry : valuesSet) {
                String key = entry.getKey();
                ddlBuilder.append(key).append(sqlTypeOf(entry.getValue()));
                // For example, a Long raw_time entry is written as "raw_time INTEGER primary key".
                if ("recorder_backup".equals(tableName) && "raw_time".equals(key)) {
                    ddlBuilder.append(" primary key");
                }
                // The counter runs down over the entries, so every column but the last is followed
                // by a comma.
                if (--valuesSize > 0) {
                    ddlBuilder.append(", ");
                } else {
                    ddlBuilder.append(' ');
                }
            }
            ddlBuilder.append(");");
            try {
                if (recreate) {
                    database.execSQL("DROP TABLE IF EXISTS " + tableName);
                }
                database.execSQL(ddlBuilder.toString());
                ret = 0;
            } catch (SQLiteException e) {
                BackupLog.logError("BackupRecorderSql", "execSQL SQLiteException");
            }
        }
        return ret;
    }
}
