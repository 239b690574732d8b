/*
 * Holds one calendar event's fields for vCalendar output. It is filled either from explicit values
 * or from the current row of an Android Events cursor. The cursor path then queries the Reminders
 * provider by the event's id. Alert-method reminders are kept as minute strings in reminderList,
 * and finding one sets hasAlarm to "1". reset restores sentinel values so one instance can be
 * reused across rows.
 */
package com.huawei.KoBackup.service.logic.calendar.vCalendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/**
 *vcalendar up event Info
 */
public class EventInfo {
    public static final String ENCODING = "QUOTED-PRINTABLE";

    public static final String CHARSET = "UTF-8";

    /**
     * Value that setReminders writes into hasAlarm once it finds an alert-method reminder,
     * replacing whatever the Events row supplied.
     */
    public static final String EVENT_HAS_AALARM = "1";

    /**
     * description
     */
    public String description;

    /**
     * dtend
     */
    public long dtend;

    /**
     * dtstart
     */
    public long dtstart;

    /**
     * duration
     */
    public String duration;

    /**
     * hasAlarm
     */
    public String hasAlarm;

    /**
     * lastDate
     */
    public long lastDate;

    /**
     * rrule
     */
    public String rrule;

    /**
     * status
     */
    public String status;

    /**
     * title
     */
    public String title;

    /**
     * eventLocation
     */
    public String eventLocation;

    /**
     * tz
     */
    public String tz;

    /**
     * visibilty
     */
    public int visibilty;

    /**
     * isAllday
     */
    public boolean isAllday;

    /**
     * reminderList
     */
    public List reminderList;

    //Default constructor
    public EventInfo() {
    }

    /**
     * <br>功能简述: 变量重置</br>
     * <br>功能详细描述: 变量重置</br>
     * <br>注意: </br>
     */
    public void reset() {
        // reminderList is not cleared here, so a reused instance keeps the previous event's
        // reminders until set(Cursor, Context) or setReminders replaces them; -1 marks an unset
        // time or visibility.
        this.description = null;
        this.dtend = -1;
        this.dtstart = -1;
        this.duration = null;
        this.hasAlarm = "0";
        this.lastDate = -1;
        this.rrule = null;
        this.status = null;
        this.title = null;
        this.eventLocation = null;
        this.tz = null;
        this.visibilty = -1;
        this.isAllday = false;
    }

    /**
     * <br>功能简述: info set</br>
     * <br>功能详细描述: info set</br>
     * <br>注意: </br>
     *
     * @param description
     * @param dtend
     * @param dtstart
     * @param duration
     * @param hasAlarm
     * @param lastDate
     * @param rrule
     * @param status
     * @param title
     * @param eventLocation
     * @param tz
     * @param visibilty
     */
    public void set(String description, long dtend, long dtstart, String duration, String hasAlarm, long lastDate,
            String rrule, String status, String title, String eventLocation, String tz, int visibilty) {
        // Neither isAllday nor reminderList is touched by this overload; they keep their earlier
        // values.
        this.description = description;
        this.dtend = dtend;
        this.dtstart = dtstart;
        this.duration = duration;
        this.hasAlarm = hasAlarm;
        this.lastDate = lastDate;
        this.rrule = rrule;
        this.status = status;
        this.title = title;
        this.eventLocation = eventLocation;
        this.tz = tz;
        this.visibilty = visibilty;
    }

    /**
     * 通过查询到的cursor来设置event信息
     * @param cursor 查询到的cursor
     * @param mContext mContext
     */
    public void set(Cursor cursor, Context mContext) {
        // With a null cursor every field keeps its previous value and no reminder query runs.
        if (cursor != null) {
            description = cursor.getString(cursor
                    .getColumnIndex(Events.DESCRIPTION));
            dtstart = cursor.getLong(cursor.getColumnIndex(Events.DTSTART));
            dtend = cursor.getLong(cursor.getColumnIndex(Events.DTEND));
            duration = cursor
                    .getString(cursor.getColumnIndex(Events.DURATION));
            eventLocation = cursor.getString(cursor
                    .getColumnIndex(Events.EVENT_LOCATION));
            hasAlarm = cursor
                    .getString(cursor.getColumnIndex(Events.HAS_ALARM));
            rrule = cursor.getString(cursor.getColumnIndex(Events.RRULE));
            status = cursor.getString(cursor.getColumnIndex(Events.STATUS));
            title = cursor.getString(cursor.getColumnIndex(Events.TITLE));
            lastDate = cursor
                    .getLong(cursor.getColumnIndex(Events.LAST_DATE));
            visibilty = cursor.getInt(cursor
                    .getColumnIndex(Events.ACCESS_LEVEL));
            // Only the integer 1 counts as all-day; any other stored value gives false.
            isAllday = 1 == cursor.getInt(cursor.getColumnIndex(Events.ALL_DAY));

            // A null or empty zone falls back to the device's current zone, so tz is never empty
            // after this call.
            tz = cursor.getString(cursor
                    .getColumnIndex("eventTimeZone"));
            if (null == tz || tz.length() == 0) {
                tz = Time.getCurrentTimezone();
            }
            // The reminder lookup runs after HAS_ALARM has been read, so an alert reminder found
            // for this _ID overrides that column's value with "1".
            int id = cursor.getInt(cursor
                    .getColumnIndex(Events._ID));
            setAalarmRemaindersForThisevent(mContext, id);
        }
    }

    /**
     * <br>功能简述: 设置 reminder </br>
     * <br>功能详细描述: 设置 reminder</br>
     * <br>注意: </br>
     *
     * @param cursor
     * @return
     */
    public List setReminders(Cursor cursor) {
        // The caller must already have moved the cursor to its first row; the loop reads from the
        // current position to the end and leaves the cursor after the last row.
        if (reminderList == null) {
            reminderList = new ArrayList();
        } else {
            reminderList.clear();
        }

        String minutesInfo;
        while (!cursor.isAfterLast()) {
            Integer method = Integer.valueOf(cursor.getInt(cursor
                    .getColumnIndex(Reminders.METHOD)));
            // Only METHOD_ALERT rows are kept. For example, rows alert/15, email/30, alert/10 give
            // ["15", "10"] and hasAlarm "1". Other methods leave hasAlarm untouched.
            switch (method) {
                case Reminders.METHOD_ALERT:
                    minutesInfo = cursor.getString(cursor
                            .getColumnIndex(Reminders.MINUTES));
                    reminderList.add(minutesInfo);
                    hasAlarm = EVENT_HAS_AALARM;
                    break;
                default:
                    break;
            }
            cursor.moveToNext();
        }
        return reminderList;
    }

    public void setAalarmRemaindersForThisevent(Context context, int id) {
        Cursor cursor = null;
        List remainderslist = null;
        try {
            // The selection matches every reminder row whose event id equals the given id.
            cursor = context.getContentResolver()
                    .query(Reminders.CONTENT_URI, null,
                            Reminders.EVENT_ID + " = " + id, null, null);
            // When the cursor is null or has no rows, setReminders is skipped and remainderslist
            // stays null.
            if (null != cursor && cursor.moveToFirst()) {
                remainderslist = setReminders(cursor);
            }
        } finally {
            // 关闭游标
            if (cursor != null) {
                cursor.close();
            }
        }
        // Assigned even when no alert rows were found, so an event without reminders ends with a
        // null reminderList rather than an empty one.
        this.reminderList = remainderslist;
    }

    /**
     * <br>功能简述: 增加reminder到list中</br>
     * <br>功能详细描述: 增加reminder到list中</br>
     * <br>注意: </br>
     *
     * @param reminderStr
     */
    public void addReminderList(String reminderStr) {
        // The list is created on first use, and entries are appended without any duplicate check.
        if (reminderList == null) {
            reminderList = new ArrayList();
        }
        reminderList.add(reminderStr);
    }
}
