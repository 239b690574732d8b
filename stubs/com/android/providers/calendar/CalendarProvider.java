/*
 * Stand-in for the phone's calendar provider, which the host (Robolectric) lacks: calendars,
 * events and their reminders in one SQLite database. Register it for the authority
 * "com.android.calendar" (Robolectric.buildContentProvider(...).create(info)).
 *   content://com.android.calendar/calendars[/ID]   table calendars
 *   content://com.android.calendar/events[/ID]      table events
 *   content://com.android.calendar/reminders[/ID]   table reminders
 * A column that an insert names and a table lacks is added to the table. Deleting an event
 * deletes its reminders.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("calendars", "events", "reminders");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                    + " name TEXT, calendar_displayName TEXT, visible INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                    + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT,"
                    + " allDay INTEGER DEFAULT 0, rrule TEXT, eventStatus INTEGER, hasAlarm INTEGER DEFAULT 0,"
                    + " lastDate INTEGER, accessLevel INTEGER DEFAULT 0, eventTimezone TEXT, organizer TEXT,"
                    + " deleted INTEGER DEFAULT 0, event_image_type TEXT, event_calendar_type INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER,"
                    + " method INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.isEmpty() || !TABLES.contains(path.get(0)) ? null : path.get(0);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        return table == null ? null : helper.getReadableDatabase().query(table, projection, where(uri, selection),
            selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        Set<String> columns = new HashSet<>();
        try (Cursor cursor = db.query(table, null, "0", null, null, null, null)) {
            columns.addAll(Arrays.asList(cursor.getColumnNames()));
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key.replace("\"", "") + "\"");
            }
        }
        long id = db.insert(table, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(uri, selection);
        if ("events".equals(table)) {
            db.delete("reminders", "event_id IN (SELECT _id FROM events" + (where == null ? "" : " WHERE " + where)
                + ")", selectionArgs);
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
