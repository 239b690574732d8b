/*
 * Finds the local calendar account and counts the events that belong to it, as shared groundwork
 * for calendar backup objects. getCalenderId fills accountName and accountId from the first
 * matching calendar row, and those fields are read later when restored events are written. The
 * two-argument count uses the same two account names, this time matched on the event organizer.
 * The other two overrides give fixed answers.
 */
package com.huawei.android.backup.service.logic.calendar.cmcc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.CalendarContract.Calendars;

import app.log.BackupLog;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.calendar.CalendarConfigTable;

public abstract class CMCCBackupCalendar extends BackupObject {
    /**
     * Columns read by getCalenderId; only _id and account_name are stored, and account_type is
     * used only by the filter.
     */
    public static final String[] PROJECTION = new String[]{"_id", "account_name", "account_type"};

    /**
     * Matches calendars named 'Phone' or 'PC Sync', while leaving out the birthday account type
     * even when its name matches.
     */
    public static final String CALENDAR_ID_WHERE = "(account_name = 'Phone' or account_name = 'PC Sync') and account_type != 'com.android.huawei.birthday'";

    public static final String TAG = "CMCCBackupCalendar";

    public String accountName;

    /**
     * Stays -1 until getCalenderId finds a matching calendar row.
     */
    public int accountId = -1;

    /**
     * get Calendar information
     *
     * @param context:Context
     *
     * @return boolean
     */
    public boolean getCalenderId(Context context) {
        // A null context reports failure without touching accountId or accountName, so both keep
        // their previous values.
        if (context == null) {
            return false;
        }
        ContentResolver cr = context.getContentResolver();
        boolean isGetIdSuccess = false;
        Cursor cursor = null;
        try {
          cursor = cr.query(Calendars.CONTENT_URI, PROJECTION, CALENDAR_ID_WHERE, null, null);
            // Only the first matching row is used; if there are several calendars, the rest are
            // ignored and the order is whatever the provider returns.
            if (cursor != null && cursor.moveToFirst()) {
                accountId = cursor.getInt(cursor.getColumnIndex("_id"));
                accountName = cursor.getString(cursor.getColumnIndex("account_name"));
                isGetIdSuccess = true;
            }
        } catch (SQLiteException e) {
            // A query error is logged and the method reports false; the finally block still closes
            // any cursor that was opened.
            BackupLog.logError(TAG, "getCalenderId SQLiteException");
        } finally {
            if (null != cursor) {
              cursor.close();
            }
        }
        return isGetIdSuccess;
    }

    /**
     * Interface operation to determine the backup
     *
     * @param context : Context
     *
     * @return boolean
     */
    @Override
    public boolean isSupported(Context context) {
        // Answers false for every context; the three-argument count below also returns a fixed
        // null.
        BackupLog.logError(TAG, "in one isSupported");
        return false;
    }

    /**
     * Calculate the number of backup data
     *
     * @param context : Context
     */
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, long totalSize,
                                               int count) {
        BackupLog.logError(TAG, "in one onBackupModulesDataItemTotal");
        return null;
    }

    /**
     * Calculate the sum of Calendar events
     *
     * @param context : Context
     */
    @Override
    public Bundle onBackupModulesDataItemTotal(Context context, boolean isCount) {
        // A null context yields an empty Bundle, while a failed or null query yields null, so
        // callers must handle both results.
        if (context == null) {
            return new Bundle();
        }
        Cursor cursor = null;
        String[] projection = new String[]{"_id", "organizer"};
        // Counts only events that are not deleted and whose organizer is one of the two account
        // names used in CALENDAR_ID_WHERE.
        String selection = " (organizer is 'Phone' OR organizer is 'PC Sync') And deleted = 0 ";
        try {
            cursor = context.getContentResolver().query(
                    CalendarConfigTable.CalendarVersionEight.Events.URI,
                    projection, selection, null, null);
        } catch (SQLiteException e) {
            BackupLog.logError(TAG, "Calendar has exception");
        }
        if (cursor == null) {
            BackupLog.logError(TAG, "Calendar isn't exist");
            return null;
        }
        int count = 0;
        // An empty cursor leaves the count at 0, so the bundle still carries "calendar" = 0 rather
        // than being omitted.
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        if (cursor != null) {
          cursor.close();
        }

        Bundle countBundle = new Bundle();
        countBundle.putInt("calendar", count);
        return countBundle;
    }

}
