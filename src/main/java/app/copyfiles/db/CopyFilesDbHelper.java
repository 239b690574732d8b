/*
 * Opens the local SQLite database CopyFiles.db at schema version 1 and, when it is first created,
 * makes a CopyFiles table with one text column, filePath.
 */
package app.copyfiles.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This is a subclass like a common database operation class
 *
 */
public class CopyFilesDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    private static final String DB_NAME = "CopyFiles.db";

    public CopyFilesDbHelper(Context contHelper) {
        super(contHelper, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase contdb) {
        if (contdb != null) {
            contdb.execSQL("create table if not exists CopyFiles(filePath TEXT)");
        }
    }

    /**
     * Nothing is migrated here, so raising VERSION leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase dbContent, int oldVersion, int newVersion) {

    }
}
