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

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.providers.SqliteTableProvider;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves raw contacts and their data rows from SQLite through the shared table base. On each raw
 * contact insert it fills account_id by finding or adding the matching accounts row, and it
 * deletes data rows together with their raw contact.
 */
public class ContactsProvider extends SqliteTableProvider {
    public ContactsProvider() {
        super(Arrays.asList("raw_contacts", "data"),
            "CREATE TABLE accounts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT)",
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_id INTEGER,"
                + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, sort_key TEXT,"
                + " display_name TEXT, version INTEGER DEFAULT 1)",
            dataTable());
    }

    private static String dataTable() {
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY,"
            + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
            + " is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        return data.append(')').toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("feature")) {
            return new MatrixCursor(new String[] {"is_support_lunar_birthday"});
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected ContentValues prepare(SQLiteDatabase db, String table, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if ("raw_contacts".equals(table)) {
            row.put("account_id", accountId(db, row.getAsString("account_name"), row.getAsString("account_type")));
        }
        return row;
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
    protected String[] child(String table) {
        // Rows are removed outright here. The platform's provider only sets deleted=1 on a raw
        // contact unless the caller is a sync adapter.
        return "raw_contacts".equals(table) ? new String[] {"data", "raw_contact_id"} : null;
    }
}
