/*
 * Shared base of the host's provider stand-ins (calendar, contacts, media), which Robolectric
 * lacks: an in-memory SQLite database whose tables are named by a uri's first path segment.
 *   content://AUTHORITY/TABLE[/ID]   rows of TABLE, or the row with that _id
 * A uri naming no served table gives no rows and changes nothing.
 */
package com.android.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public abstract class SqliteTableProvider extends ContentProvider {
    private final List<String> tables;

    private final String[] schema;

    private SQLiteOpenHelper helper;

    /**
     * @param tables the tables that uris may name
     * @param schema the statements that create the database
     */
    protected SqliteTableProvider(List<String> tables, String... schema) {
        this.tables = tables;
        this.schema = schema;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : schema) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private SQLiteDatabase database() {
        return helper.getWritableDatabase();
    }

    /** The table of a uri, or null for one this provider does not serve. */
    protected String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.isEmpty() || !tables.contains(path.get(0)) ? null : path.get(0);
    }

    /** The rows of its table that a uri names: the selection, and the row's _id when it gives one. */
    protected String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    /** The row to insert into the table; the values as given unless a provider fills in more. */
    protected ContentValues prepare(SQLiteDatabase db, String table, ContentValues values) {
        return values;
    }

    /**
     * The child table and its key column whose rows belong to the table's rows and go with them,
     * or null.
     */
    protected String[] child(String table) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
        String sortOrder) {
        String table = table(uri);
        return table == null ? null : database().query(table, projection, where(uri, selection), selectionArgs,
            null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        SQLiteDatabase db = database();
        long id = db.insert(table, null, prepare(db, table, values));
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        SQLiteDatabase db = database();
        String where = where(uri, selection);
        String[] child = child(table);
        if (child != null) {
            db.delete(child[0], child[1] + " IN (SELECT _id FROM " + table
                + (where == null ? "" : " WHERE " + where) + ")", selectionArgs);
        }
        return db.delete(table, where, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : database().update(table, values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
