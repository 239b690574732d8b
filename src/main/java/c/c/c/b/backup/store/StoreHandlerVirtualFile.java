/*
 * Stands for a store kept as one plain file rather than a database. open records the path and
 * makes sure the file exists. Every table operation is a no-op that returns an empty or zero
 * result. close does nothing, so release and recreate only delete the file, and the suffix stays
 * empty.
 */
package c.c.c.b.backup.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;

public class StoreHandlerVirtualFile extends StoreHandler {
    @Override
    public boolean open(String abstractFilePath) {
        if (TextUtils.isEmpty(abstractFilePath)) {
            return false;
        }
        // The path is kept even when making the file fails, so release still deletes whatever
        // exists there.
        filePath = abstractFilePath;
        File file = SdCardFileUtils.getSdCardFile(abstractFilePath);
        try {
            // The result is true when the file already exists or was created. If its parent folder
            // was missing, it only reports whether that folder was made.
            boolean isCreatedFile = createFileIfMissing(file);
            return isCreatedFile;
        } catch (IOException e) {
            BackupLog.logError("StoreHandlerVirtualFile", "create File fail");
        }
        return false;
    }

    @Override
    public void close() {

    }

    @Override
    public Set<String> getColumnNames(String tableName) {
        return Collections.emptySet();
    }

    @Override
    public ContentValues[] queryRecords(String tableName, String[] columnNames,
                                        String selection, String[] selectionArgs, String sortOrder) {
        return new ContentValues[0];
    }

    @Override
    public String getSuffix() {
        return suffix;
    }

    @Override
    public int bulkInsert(String tableName, ContentValues[] valuesArr, Handler.Callback callback,
                          Object msg) {
        // Reports 0 and writes nothing, so rows passed to this store are dropped.
        return 0;
    }

    @Override
    public void endTransaction() {

    }

    @Override
    public void beginTransaction() {

    }

    @Override
    public int insert(String tableName, ContentValues values) {
        return 0;
    }

    @Override
    public boolean tableExists(String tableName) {
        return false;
    }

    @Override
    public boolean renameTable(String oldTableName, String newTableName) {
        return false;
    }

    @Override
    public boolean openPath(String path) {
        // Read-only opening is not supported and always fails, leaving filePath unchanged.
        return false;
    }

    @Override
    public Cursor query(String tableName, String[] columnNames, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }
}
