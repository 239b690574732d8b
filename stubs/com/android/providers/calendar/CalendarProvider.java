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

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.providers.SqliteTableProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalendarProvider extends SqliteTableProvider {
    public CalendarProvider() {
        super(Arrays.asList("calendars", "events", "reminders"),
            "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT,"
                + " name TEXT, calendar_displayName TEXT, visible INTEGER DEFAULT 1,"
                + " deleted INTEGER DEFAULT 0)",
            "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT,"
                + " allDay INTEGER DEFAULT 0, rrule TEXT, eventStatus INTEGER, hasAlarm INTEGER DEFAULT 0,"
                + " lastDate INTEGER, accessLevel INTEGER DEFAULT 0, eventTimezone TEXT, organizer TEXT,"
                + " deleted INTEGER DEFAULT 0, event_image_type TEXT,"
                + " event_calendar_type INTEGER DEFAULT 0)",
            "CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER,"
                + " method INTEGER)");
    }

    @Override
    protected ContentValues prepare(SQLiteDatabase db, String table, ContentValues values) {
        // The table's columns as they are now: a cached "SELECT *" keeps the names it had when it
        // was first prepared, before an insert added columns.
        List<String> columns = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key.replace("\"", "") + "\"");
            }
        }
        return values;
    }

    @Override
    protected String[] child(String table) {
        return "events".equals(table) ? new String[] {"reminders", "event_id"} : null;
    }
}
