/*
 * Opens CopyFiles.db at schema version 1 and, when the file is first created, makes a single
 * CopyFiles table with one text column, filePath. onUpgrade does nothing, so raising
 * DATABASE_VERSION alone leaves the existing table as it is.
 */
package com.huawei.android.backup.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for the CopyFiles table
 *
 */
public class CopyFilesDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "CopyFiles.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "CopyFiles";

    public CopyFilesDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // "if not exists" keeps this statement harmless if the table is already there.
            db.execSQL("create table if not exists " + TABLE_NAME + "(filePath TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
