/*
 * Stores backup tables in one SQLite file. open (read-write) or openPath (read-only) sets
 * database, filePath and a fresh tableRegistry, and close clears them. Writes go through
 * insertOrCreate, which makes a table the first time its name is seen in this session, with column
 * types inferred from the first row's Java value types. bulkInsertWithFlags wraps a batch in a
 * transaction unless beginTransaction already opened one, and reports each row to a callback.
 * Reads turn cursor rows into ContentValues through readRow. Almost every public method is
 * synchronized, so one handler can be shared across threads.
 */
package c.c.c.b.backup.store;

import android.annotation.Nullable;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.text.TextUtils;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StoreHandlerSql extends StoreHandler {
    /**
     * Maps a Java value class to the column type put after its name in CREATE TABLE. The SQL text
     * starts with a space because it is appended straight after the column name.
     */
    public static final ColumnType[] columnTypes;
    public SQLiteDatabase database = null;
    /**
     * While true, bulk inserts join the transaction opened by beginTransaction instead of opening
     * and committing their own.
     */
    public boolean transactionActive = false; /* transaction 事务是否活动 */
    /**
     * Used only as a set of table names already created in this session; its values are always
     * null. It is made anew by each open and dropped by close.
     */
    public ContentValues tableRegistry = null;

    static {
        columnTypes = new ColumnType[] { // 这里指定的类型是为了在数据库中创建列时用到，决定了数据库中的类型。
                new ColumnType(String.class, " TEXT"), 
                new ColumnType(Long.class, " INTEGER"),
                new ColumnType(Integer.class, " INTEGER"),
                new ColumnType(Short.class, " INTEGER"),
                new ColumnType(Byte.class, " INTEGER"),
                new ColumnType(Boolean.class, " INTEGER"),
                new ColumnType(Float.class, " REAL"),
                new ColumnType(Double.class, " REAL"),
                new ColumnType(byte[].class, " BLOB") 
                };
    }

    public StoreHandlerSql() {
        super();
        // Makes open, openPath and recreate use paths ending in ".db".
        suffix = ".db";
    }

    @Override
    public synchronized void beginTransaction() {
        if (database == null) {
            return;
        }

        // The flag is set before the SQLite call, so it stays true even if beginning the
        // transaction throws.
        if (!transactionActive) {
            transactionActive = true;
            try {
                database.beginTransaction();
            } catch (SQLiteException e) {
                BackupLog.logError("StoreHandlerSql", "isTransactionEnd SQLiteException");
            } catch (Exception e) {
                BackupLog.logError("StoreHandlerSql", "isTransactionEnd Exception");
            }
        }
    }

    /**
     * Returns 1 when the row is stored and 2 otherwise. A table is created only on the first row
     * for its name in this session, so later rows must fit the columns that first row defined.
     */
    public final synchronized int insertOrCreate(String tableName, ContentValues values, boolean recreate) {
        if (database == null) {
            BackupLog.logError("StoreHandlerSql", "write is fail, db is null");
            return 2;
        }

        if (!tableRegistry.containsKey(tableName)) {
            if (values == null) { // 在创建表之前，先检查values是否有实际值。
                BackupLog.logError("StoreHandlerSql", "write is fail, values is null, can not create table");
                return 2;
            }
            // The name is registered before creation is tried. If creation fails it stays
            // registered, and later rows for that name go straight to insert.
            tableRegistry.putNull(tableName);
            // With recreate set, an existing table of this name is dropped first, so its earlier
            // rows are lost.
            if (createTable(tableName, values, recreate) != 0) {
                return 2;
            }
        }
        long lResult = -1;
        try {
            lResult = database.insert(tableName, null, values);
        } catch (SQLiteException e) {
            BackupLog.logError("StoreHandlerSql", "myDatabase.insert SQLiteException");
        } catch (Exception e) {
            BackupLog.logError("StoreHandlerSql", "myDatabase.insert Exception");
        }

        // SQLiteDatabase.insert reports failure as -1; any caught exception leaves that value in
        // place.
        return lResult != -1 ? 1 : 2;
    }

    @Override
    public synchronized boolean open(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        BackupLog.logInfo("StoreHandlerSql","open start.");
        // Any database already open is closed first, so the handler holds at most one connection.
        if (database != null) {
            BackupLog.logError("StoreHandlerSql", "enable: myDatabase no null");
            database.close(); // 防止重复打开
            database = null;
        }
        String fullFileName = path;
        if (!path.toLowerCase(locale).endsWith(suffix)) {
            fullFileName += suffix;
        }
        try {
            int myFlags;
            // Paths on primary storage are opened read-write. Both branches create the file when
            // it is missing.
            if (SdCardFileUtils.isPrimaryStoragePath(path)) {
                myFlags = SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                        | SQLiteDatabase.OPEN_READWRITE;
            } else {
                myFlags = SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS
                        | 0x40000000;
            }
            BackupLog.logInfo("StoreHandlerSql","SQLiteDatabase.openDatabase with fullFileName = ", fullFileName);
            database = SQLiteDatabase.openDatabase(fullFileName, null, myFlags);
            BackupLog.logInfo("StoreHandlerSql","SQLiteDatabase.openDatabase done");
        } catch (SQLiteException e) {
            BackupLog.logError("StoreHandlerSql", "SQLiteException");
            return false;
        } catch (Exception e) {
            BackupLog.logError("StoreHandlerSql", "open Exception");
            return false;
        }
        if (database == null)
            return false;
        // filePath keeps the name with the suffix, so release and recreate act on the file that
        // was actually opened.
        tableRegistry = new ContentValues();
        filePath = fullFileName;
        BackupLog.logInfo("StoreHandlerSql","open end.");
        return true;
    }

    @Override
    public synchronized boolean openPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        BackupLog.logInfo("StoreHandlerSql","open start.");
        if (database != null) {
            BackupLog.logError("StoreHandlerSql", "enable: myDatabase no null");
            database.close(); // 防止重复打开
            database = null;
        }
        String fullFileName = path;
        if (!path.toLowerCase(locale).endsWith(suffix)) {
            fullFileName += suffix;
        }
        try {
            // Opened read-only and never created: a missing file makes this return false, and
            // writes through this connection fail.
            int myFlags = SQLiteDatabase.OPEN_READONLY;
            BackupLog.logInfo("StoreHandlerSql","SQLiteDatabase.openDatabase with fullFileName = ", fullFileName);
            database = SQLiteDatabase.openDatabase(fullFileName, null, myFlags);
            BackupLog.logInfo("StoreHandlerSql","SQLiteDatabase.openDatabase done");
        } catch (SQLiteException e) {
            BackupLog.logError("StoreHandlerSql", "SQLiteException");
            return false;
        } catch (Exception e) {
            BackupLog.logError("StoreHandlerSql", "open Exception");
            return false;
        }
        if (database == null)
            return false;
        tableRegistry = new ContentValues();
        this.filePath = fullFileName;
        BackupLog.logInfo("StoreHandlerSql","open end.");
        return true;
    }

    @Override
    public synchronized void endTransaction() {
        if (database == null) {
            return;
        }

        if (transactionActive) {
            transactionActive = false;
            try {
                // The transaction is always marked successful before it ends, so every change made
                // since beginTransaction is committed, including rows whose insert failed on its
                // own.
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (SQLiteException e) {
                BackupLog.logError("StoreHandlerSql", "endTransaction SQLiteException");
            } catch (Exception e) {
                BackupLog.logError("StoreHandlerSql", "endTransaction Exception");
            }
        }
    }

    @Override
    public synchronized HashSet<String> getColumnNames(String tableName) {
        if (database == null || TextUtils.isEmpty(tableName)) {
            BackupLog.logError("StoreHandlerSql", "readArray is fail, db is null");
            return new HashSet<>(0);
        }

        HashSet<String> columnNames = new HashSet<>();
        SQLiteCursor cursor = null;
        try {
            // The query asks for at most one row, since only the cursor's column names are read. A
            // missing table throws and gives an empty set.
            Cursor rawCursor = database.query(tableName, null, null, null, null, null, null, "1");
            if ((rawCursor instanceof SQLiteCursor)) {
                cursor = (SQLiteCursor) rawCursor;
            }
            if (cursor != null) {
                String[] names = cursor.getColumnNames();
                if (names != null) {
                    columnNames.addAll(Arrays.asList(names));
                    return columnNames;
                }
            } else {
                BackupLog.logError("StoreHandlerSql", "cursor is null");
            }

            return new HashSet<>(0);
        } catch (SQLiteException e) {
            return new HashSet<>(0);
        } catch (Exception e) {
            BackupLog.logError("StoreHandlerSql", "there is no table");
            return new HashSet<>(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public synchronized int bulkInsert(String tableName, ContentValues[] valuesArr,
            @Nullable Handler.Callback callback, @Nullable Object msg) {
        // Returns 0 for an empty name or a null array, while the method it calls returns 2 for the
        // same inputs.
        if (TextUtils.isEmpty(tableName) || valuesArr == null) {
            return 0;
        }

        // The first flag lets cancellation stop the loop. The second drops and recreates each
        // table on its first row in this session.
        boolean[] controlFlag = { true, true };

        return bulkInsertWithFlags(tableName, valuesArr, callback, msg, controlFlag);
    }

    public synchronized int bulkInsertWithFlags(String tableName,
                                                ContentValues[] valuesArr, @Nullable Handler.Callback callback,
                                                @Nullable Object msg, boolean[] controlFlag) {
        if (database == null || TextUtils.isEmpty(tableName) || valuesArr == null) {
            BackupLog.logError("StoreHandlerSql", "write is fail, db is null!");
            return 2;
        }

        // Controls exactly two things: index 0 lets cancellation stop the loop, and index 1 is the
        // recreate argument for new tables.
        if (controlFlag == null || controlFlag.length != 2) {
            BackupLog.logError("StoreHandlerSql", "control flag is invalid!");
            return 2;
        }

        // The own transaction is begun and committed only when none is active, and
        // transactionActive does not change inside the loop, so both checks agree.
        if (!transactionActive) {
            try {
                database.beginTransaction();
            } catch (SQLiteException e) {
                BackupLog.logError("StoreHandlerSql", "isTransactionEnd SQLiteException");
            } catch (Exception e) {
                BackupLog.logError("StoreHandlerSql", "isTransactionEnd Exception");
            }
        }

        for (int i = 0, len = valuesArr.length; i < len; ++i) {
            if (isCancelled() && controlFlag[0]) {
                break;
            }

            // Row results are mapped for the callback as 1 to 0 (success) and anything else to 2.
            // The method still returns 1 whether or not any row failed or the loop stopped early.
            int lResult = insertOrCreate(tableName, valuesArr[i], controlFlag[1]);
            if (lResult == 1) {
                lResult = 0;
            } else {
                lResult = 2;
            }
            notifyCallback(lResult, i + 1, valuesArr.length, callback, msg);
        }

        if (!transactionActive) {
            try {
                database.setTransactionSuccessful();
                database.endTransaction();
            } catch (SQLiteException e) {
                BackupLog.logError("StoreHandlerSql", "endTransaction SQLiteException");
            } catch (Exception e) {
                BackupLog.logError("StoreHandlerSql", "endTransaction Exception");
            }
        }

        return 1;
    }

    @Override
    public synchronized int insert(String tableName, ContentValues values) {
        // Single inserts always pass recreate as true, so the first insert into a table name in a
        // session drops that table first.
        return insertOrCreate(tableName, values, true);
    }

    @Override
    public boolean renameTable(String oldTableName, String newTableName) {
        return false;
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        // Clearing the registry makes the next open create each table again on its first write.
        if (tableRegistry != null) {
            tableRegistry.clear();
            tableRegistry = null;
        }
    }

    @Override
    public boolean tableExists(String tableName) {
        return false;
    }

    @Override
    public synchronized ContentValues[] queryRecords(String tableName,
            @Nullable String[] columnNames, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // This subclass returns null, not an empty array, for no database, no rows, a failed query
        // or a cancelled read.
        if (database == null || TextUtils.isEmpty(tableName)) {
            BackupLog.logError("StoreHandlerSql", "readArray is fail, db is null");
            return null;
        }

        int rowSize;
        ContentValues[] records;
        SQLiteCursor cursor = null;
        try {
            // A sort order that starts with "limit" is taken as a row limit with no ordering. For
            // example, "limit10" becomes "10", so at most ten rows come back.
            if (sortOrder != null && sortOrder.startsWith("limit")) {
                sortOrder = sortOrder.replace("limit", "");
                Cursor rawCursor = database.query(tableName, columnNames, selection, selectionArgs,
                        null, null, null, sortOrder);
                if ((rawCursor instanceof SQLiteCursor)) {
                    cursor = (SQLiteCursor) rawCursor;
                }
            } else {
                Cursor rawCursor = database.query(tableName, columnNames, selection, selectionArgs,
                        null, null, sortOrder);
                if ((rawCursor instanceof SQLiteCursor)) {
                    cursor = (SQLiteCursor) rawCursor;
                }
            }
            records = null;
            if (cursor != null && cursor.moveToFirst()) {
                rowSize = cursor.getCount();
                // The array is sized from getCount, and then one ContentValues is filled per row
                // in cursor order.
                records = new ContentValues[rowSize];
                int r = 0;
                do {
                    // a cancelled read yields no result
                    if (isCancelled()) {
                        return null;
                    }
                    records[r++] = readRow(cursor);
                } while (cursor.moveToNext());

                return records;
            } else {
                BackupLog.logError("StoreHandlerSql", "cursor is null");
            }

            records = null;

            return records;
        } catch (SQLiteException e) {
            BackupLog.logError("StoreHandlerSql", "there is no table");
            records = null;
        } catch (Exception e) {
            BackupLog.logError("StoreHandlerSql", "there is no table");
            records = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return records;
    }

    @Override
    public synchronized Cursor query(String tableName, String[] columnNames, String selection,
            String[] selectionArgs, String sortOrder) throws SQLiteException {
        if (tableName == null) {
            return null;
        }

        return database.query(tableName, columnNames, selection, selectionArgs, null,
                null, sortOrder);
    }

    /**
     * Takes the first entry in columnTypes whose class the value is an instance of. Null or an
     * unmapped type gives " TEXT". For example, an Integer gives " INTEGER" and a byte[] gives "
     * BLOB".
     */
    public String sqlTypeOf(Object value) {
        if (value == null) {
            return " TEXT";
        }

        String sqlType = " TEXT";
        for (ColumnType columnType : columnTypes) {
            if (columnType.javaType.isInstance(value) == true) {
                sqlType = columnType.sqlType;
                break;
            }
        }

        return sqlType;
    }

    public int createTable(String tableName, ContentValues values, boolean recreate) {
        BackupLog.logInfo("StoreHandlerSql", "createTable");
        int ret = 2;
        // Returns 0 once the DDL runs and 2 for an empty name, missing or empty values, or any
        // caught exception.
        if (TextUtils.isEmpty(tableName) || values == null || values.size() == 0) {
            return ret;
        }

        StringBuilder ddlBuilder = new StringBuilder(); // 动态语句的创建
        ddlBuilder.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");

        Set<Map.Entry<String, Object>> valuesSet = values.valueSet();
        int valuesSize = valuesSet.size(); // 列的个数
        for (Map.Entry<String, Object> entry : valuesSet) {
            // Column order follows the iteration order of the values' key set. For example, {name:
            // "x", id: 5L} can give "CREATE TABLE IF NOT EXISTS t (name TEXT, id INTEGER );".
            ddlBuilder.append(entry.getKey()).append(sqlTypeOf(entry.getValue()));
            if (--valuesSize > 0) {
                ddlBuilder.append(", ");
            } else {
                ddlBuilder.append(' ');
            }
        }
        ddlBuilder.append(");");

        try {
            if (recreate) {
                // Dropping first makes IF NOT EXISTS always create the table anew from these
                // values.
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
            database.execSQL(ddlBuilder.toString());
            ret = 0;
        } catch (SQLiteException e) {
            BackupLog.logError("StoreHandlerSql", "execSQL SQLiteException");
        } catch (Exception e) {
            BackupLog.logError("StoreHandlerSql", "execSQL Exception");
        }
        return ret;
    }

    public final ContentValues readRow(SQLiteCursor cursor) {
        // Types are taken per cell, not per column. REAL values are read as Double, and INTEGER
        // values as Long whatever their original Java type.
        ContentValues values = new ContentValues();
        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; ++i) {
            String name = cursor.getColumnName(i);
            if (cursor.isNull(i)) { // 列为空,null
                values.putNull(name);
            } else if (cursor.isBlob(i)) { // 列为二进制文件
                values.put(name, cursor.getBlob(i));
            } else if (cursor.isLong(i)) { // isLong()即INTEGER类型
                values.put(name, Long.valueOf(cursor.getLong(i)));
            } else if (cursor.isFloat(i)) {
                values.put(name, Double.valueOf(cursor.getDouble(i)));
            } else if (cursor.isString(i)) {
                values.put(name, cursor.getString(i));
            } else {
                // A cell of any other type is left out of the row.
                BackupLog.logError("StoreHandlerSql", "no matter.");
            }
        }
        return values;
    }

    public synchronized int deleteRows(String tableName, @Nullable String whereClause,
            @Nullable String[] whereArgs, boolean dropTable) {
        // Returns -1 without a database. Otherwise it returns 0 after a drop, whether or not the
        // drop succeeded, or the number of rows deleted, which is 0 when the delete throws.
        if (database == null || TextUtils.isEmpty(tableName)) {
            BackupLog.logError("StoreHandlerSql", "delete failed.");
            return -1;
        }

        if (dropTable) { /* 删除整张表 */
            try {
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
            } catch (SQLiteException e) {
                BackupLog.logError("StoreHandlerSql", "myDatabase.execSQL SQLiteException");
            } catch (Exception e) {
                BackupLog.logError("StoreHandlerSql", "myDatabase.execSQL Exception");
            }
            return 0;
        }
        int lResult = 0;
        try {
            lResult = database.delete(tableName, whereClause, whereArgs);
        } catch (SQLiteException e) {
            BackupLog.logError("StoreHandlerSql", "myDatabase.delete SQLiteException");
        } catch (Exception e) {
            BackupLog.logError("StoreHandlerSql", "myDatabase.delete Exception");
        }
        return lResult;
    }

    /**
     * An entry in the column type mapping table.
     */
    private static class ColumnType {
        public Class<?> javaType;
        public String sqlType;

        public ColumnType(Class<?> javaType, String sqlType) {
            this.javaType = javaType;
            this.sqlType = sqlType;
        }
    }
}
