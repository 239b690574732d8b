/*
 * Stand-in for the phone's contacts provider, which the host (Robolectric) lacks: accounts, raw
 * contacts and their data rows in one SQLite database. Register it for the authority
 * "com.android.contacts" (Robolectric.buildContentProvider(...).create(info)).
 *   content://com.android.contacts/raw_contacts[/ID]   table raw_contacts (account columns kept
 *                                                      in the row; account_id names the account)
 *   content://com.android.contacts/data[/ID]           table data
 *   content://com.android.contacts/feature             no rows: the device has no lunar birthdays
 * Deleting a raw contact deletes its data rows.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_id INTEGER,"
                    + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, sort_key TEXT,"
                    + " display_name TEXT, version INTEGER DEFAULT 1)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY,"
                    + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
                    + " is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
                for (int i = 1; i <= 15; i++) {
                    data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
                }
                db.execSQL(data.append(')').toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table of a uri, or null for one this provider does not serve. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        return "raw_contacts".equals(first) || "data".equals(first) ? first : null;
    }

    private static String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("feature")) {
            return new MatrixCursor(new String[] {"is_support_lunar_birthday"});
        }
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return helper.getReadableDatabase().query(table, projection, where(uri, selection), selectionArgs, null,
            null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if ("raw_contacts".equals(table)) {
            row.put("account_id", accountId(db, row.getAsString("account_name"), row.getAsString("account_type")));
        }
        long id = db.insert(table, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    private static long accountId(SQLiteDatabase db, String name, String type) {
        ArrayList<String> args = new ArrayList<>();
        String where = (name == null ? "account_name IS NULL" : "account_name = ?") + " AND "
            + (type == null ? "account_type IS NULL" : "account_type = ?");
        for (String value : new String[] {name, type}) {
            if (value != null) {
                args.add(value);
            }
        }
        try (Cursor cursor = db.query("accounts", new String[] {"_id"}, where, args.toArray(new String[0]), null,
            null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues account = new ContentValues();
        account.put("account_name", name);
        account.put("account_type", type);
        return db.insert("accounts", null, account);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(uri, selection);
        if ("raw_contacts".equals(table)) {
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                + (where == null ? "" : " WHERE " + where) + ")", selectionArgs);
        }
        return db.delete(table, where, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : helper.getWritableDatabase().update(table, values, where(uri, selection),
            selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
