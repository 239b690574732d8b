/*
 * Provides one process-wide SQLiteOpenHelper for server_info.db, which holds the encrypted server
 * rows written by SambaDeviceDataStore. Its database getters wrap the framework calls in a fair
 * read-write lock and turn any exception into a logged null, which callers check. Schema version 1
 * creates the table, and a version change in either direction drops and recreates it.
 */
package com.huawei.hidisk.samba.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.BackupLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Samba Device SQLite Helper
 */

public class SambaDeviceSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Created lazily under the class lock, so the Context from the first caller is the one kept.
     */
    private static SambaDeviceSQLiteHelper instance = null;

    private Lock readLock;

    private Lock writeLock;

    private ReadWriteLock rwLock;

    private SambaDeviceSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // A fair lock hands access to waiting threads in arrival order. It is held only while a
        // database handle is obtained, not while queries run.
        rwLock = new ReentrantReadWriteLock(true);
        readLock = rwLock.readLock();
        writeLock = rwLock.writeLock();
    }

    public static SambaDeviceSQLiteHelper getInstance(Context context) {
        synchronized (SambaDeviceSQLiteHelper.class) {
            if (instance == null)
                instance = new SambaDeviceSQLiteHelper(context,
                        "server_info.db", null, 1);
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        BackupLog.info("SambaDeviceSQLiteHelper", "into SambaDeviceSQLiteHelper getReadableDatabase");
        readLock.lock();
        try {
            db = super.getReadableDatabase();
        } catch (Exception e) {
            BackupLog.debug("SambaDeviceSQLiteHelper", "getReadableDatabase:"
                    + e.getLocalizedMessage());
        } finally {
            readLock.unlock();
        }
        return db;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        BackupLog.info("SambaDeviceSQLiteHelper", "into SambaDeviceSQLiteHelper getWritableDatabase");
        writeLock.lock();
        try {
            db = super.getWritableDatabase();
        } catch (Exception e) {
            BackupLog.debug("SambaDeviceSQLiteHelper", "getWritableDatabase:"
                    + e.getLocalizedMessage());
        } finally {
            writeLock.unlock();
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BackupLog.info("SambaDeviceSQLiteHelper", "into SambaDeviceSQLiteHelper create");
        // Each encrypted field is stored as Base64 text. id autoincrements, while rows are looked
        // up by serverkey.
        String sqlCreate = "create table if not exists server_info_table(id integer primary key autoincrement,"
                + "serverkey string,randomkey string,servername string,macaddress string,username string,"
                + "userpwd string,domain string,serverip string)";
        db.execSQL(sqlCreate);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Acts only when the version really went down.
        if (oldVersion <= newVersion) {
            return;
        }
        String conDrop = "DROP TABLE IF EXISTS server_info_table";
        db.execSQL(conDrop);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= newVersion) {
            return;
        }
        // An upgrade discards every stored server record before the empty table is recreated.
        String conDrop = "DROP TABLE IF EXISTS server_info_table";
        db.execSQL(conDrop);
        onCreate(db);
    }
}
