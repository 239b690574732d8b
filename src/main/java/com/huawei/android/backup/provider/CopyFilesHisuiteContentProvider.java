/*
 * Exposes the CopyFiles table through one URI, authority AUTH with path copy_path, backed by a
 * database kept in device-protected storage on Android P and later. Each operation turns the URI
 * into a table name through getTableName, and a null or unmatched URI is logged and yields null or
 * 0. query, insert and delete pass straight through to SQLite, update always returns 0, and
 * bulkInsert replaces the whole table contents in one transaction.
 */
package com.huawei.android.backup.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import app.log.BackupLog;

/**
 * Content provider for the CopyFiles table
 *
 */
public class CopyFilesHisuiteContentProvider extends ContentProvider {

    private static final String AUTH = "com.huawei.KoBackup.provider.CopyFilesHisuiteContentProvider";
    private static final String TAG = "CopyFilesHisuiteContentProvider";
    private SQLiteDatabase db = null;
    private static final int COPY_FILE_TABLE = 1;
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTH, "copy_path", COPY_FILE_TABLE);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        Context deviceProtectedStorageContext = context;
        // Device-protected storage keeps the database reachable before the user unlocks the
        // device; on older releases, or with a null context, the plain context is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context != null) {
            deviceProtectedStorageContext = context.createDeviceProtectedStorageContext();
        }
        // Opening the database here creates the file and table at startup; this one db handle is
        // shared by every operation below.
        db = new CopyFilesDatabaseHelper(deviceProtectedStorageContext).getWritableDatabase();
        return false;
    }

    /**
     * Only the exact copy_path URI maps to "CopyFiles"; for example, copy_path/5 has no registered
     * pattern, so it is logged and gives null.
     */
    private String getTableName(Uri uri) {
        if (uri == null) {
            BackupLog.logError(TAG, "uri is null");
            return null;
        }
        String tableName = null;
        int matcherUri = uriMatcher.match(uri);
        switch (matcherUri) {
            case COPY_FILE_TABLE:
                tableName = "CopyFiles";
                break;
            default:
                BackupLog.logInfo(TAG, uri.toString(), ", result: ", matcherUri);
                break;
        }
        return tableName;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        String tableName = getTableName(uri);
        Cursor cursor = null;
        if (tableName == null) {
            BackupLog.logError(TAG, "tableName is null");
        } else {
            cursor = db.query(tableName, projection, selection, selectionArgs, null, null, orderBy);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        Uri newUri = null;
        if (tableName == null) {
            BackupLog.logError(TAG, "tableName is null");
        } else {
            long rowId = db.insert(tableName, null, values);
            // SQLiteDatabase.insert returns -1 on failure, which becomes null; on success the
            // caller gets the same URI back, not one naming the new row.
            newUri = rowId <= 0 ? null : uri;
        }
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (tableName == null) {
            BackupLog.logError(TAG, "tableName is null");
            return 0;
        }
        // A null selection deletes every row, as SQLite's delete does.
        return db.delete(tableName, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        String tableName = getTableName(uri);
        if (tableName == null) {
            BackupLog.logError(TAG, "tableName is null");
            return 0;
        }
        // Clearing the table and inserting the new rows run in one transaction, so they commit or
        // roll back together; the nested insert calls use the same db and join it.
        db.beginTransaction();
        try {
            db.execSQL("delete from CopyFiles;");
            // The count is the array length: three values return 3, and an empty array clears the
            // table and returns 0.
            int count = valuesArray.length;
            for (ContentValues values : valuesArray) {
                insert(uri, values);
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            // Without setTransactionSuccessful having run, for example after an exception,
            // endTransaction rolls back and the earlier rows remain.
            db.endTransaction();
        }
    }
}
