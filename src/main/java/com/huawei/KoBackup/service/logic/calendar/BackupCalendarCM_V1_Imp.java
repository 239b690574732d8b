package com.huawei.KoBackup.service.logic.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.huawei.KoBackup.service.b.a_2;
import com.huawei.KoBackup.service.logic.ac;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.CalendarFactory;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.CalendarInfo;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.CalendarParser;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.EventInfo;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.Utils;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.VCalParser;
import com.huawei.KoBackup.service.utils.c;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipFile;

public class BackupCalendarCM_V1_Imp
    extends BackupCalendar
{
    private Context mContext = null;
    private ZipFile mZipFile = null;
    private int restoreCount = 0;
    private int restoreIdx = 0;
    private ArrayList restroreFileNameList = null;
    
    private int getRestoreFileCount()
    {
        int i = 0;
        if (restroreFileNameList != null) {
            i = restroreFileNameList.size();
        }
        return i;
    }
    
    private int implementComposeOneEntity(Context context, Handler.Callback callback, Object object)
    {
        int i;
        String str = (String)restroreFileNameList.get(restoreIdx);
        byte[] data = ac.b(mZipFile, str);
        // The index advances before the progress message, so with 3 files the messages report 1, 2
        // and 3 of 3. A missing entry still counts as processed.
        restoreIdx += 1;
        if (data != null)
        {
            importDataFromVCSFile(data, callback, object);
            i = 0;
        }
        else {
            i = 5;
        }
        sendMsg(0, restoreIdx, restoreCount, callback, object);
        return i;
    }
    
    private int init()
    {
        int i;
        String str = ac.e() + ".zip";
        restroreFileNameList = new ArrayList();
        try
        {
            mZipFile = ac.e(str);
            // Only entries named calendar/calendar followed by digits and .vcs are restored. If
            // opening the archive throws, the list keeps the empty one from above and init returns
            // 2.
            restroreFileNameList = ((ArrayList)ac.a(str, true, true, "calendar/calendar[0-9]+.vcs"));
            i = 3;
        }
        catch (IOException e)
        {
            c.e("BackupCalendar", "init file list failure.");
            i = 2;
        }
        return i;
    }
    
    @Override
    protected Bundle onBackupModulesDataItemTotal(Context context, boolean flag)
    {
        return null;
    }
    
    @Override
    public int onBackup(Context context, a_2 params, Handler.Callback callback, Object object)
    {
        return 2;
    }
    
    @Override
    public int onRestore(Context context, a_2 params, Handler.Callback callback, Object object)
    {
        int i = 2;
        mContext = context;
        // The result reflects only the last file processed. For example, files 1 and 2 failing but
        // file 3 succeeding still yields 4. If init fails, the list stays empty, so 2 is returned
        // without a loop.
        if (3 == init() || getRestoreFileCount() != 0)
        {
            restoreCount = getRestoreFileCount();
            while (restoreIdx < restoreCount) {
                i = implementComposeOneEntity(context, callback, object);
            }
            if (i == 0) {
                i = 4;
            }
        }
        return i;
    }
    
    private void importDataFromVCSFile(byte[] data, Handler.Callback callback, Object object)
    {
        if (data == null) {
            return;
        }
        String str;
        try
        {
            str = new String(data, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            c.e("BackupCalendar", "importDataFromVCSFile error.");
            return;
        }
        // Normalize line endings to CRLF
        String text = str.replace("\r\n", "\n").replace("\n", "\r\n");
        // The set of events already on the device is built once per file, before parsing, and is
        // used to skip duplicates.
        HashSet set = buildCurrHashSet(mContext, CalendarConfigTable.Calendar_8_0.Events.URI,
                CalendarConfigTable.Calendar_8_0.Events.events_fields, null,
                CalendarConfigTable.Calendar_8_0.Events.getKeywords());
        try
        {
            VCalParser.Component calendar = VCalParser.parseCalendar(text);
            CalendarInfo calendarInfo = new CalendarInfo(calendar);
            CalendarParser calendarParser = CalendarFactory.getCalendarParser(calendarInfo);
            List components = calendar.getComponents();
            int size = components.size();
            ContentValues values = new ContentValues();
            EventInfo eventInfo = new EventInfo();
            for (int i = 0; i < size; i++)
            {
                // One ContentValues and one EventInfo are reused for every component.
                values.clear();
                VCalParser.Component component = (VCalParser.Component)components.get(i);
                if (component.getName().equals("VEVENT")
                        && calendarParser.parseEvent(component, eventInfo, calendarInfo.timezone)) {
                    updateDatabse(eventInfo, values, set);
                }
            }
        }
        catch (Exception e)
        {
            c.e("BackupCalendar", "importDataFromVCSFile error, general exception.");
        }
    }
    
    private boolean updateDatabse(EventInfo eventInfo, ContentValues values, HashSet set)
    {
        // The calendar is looked up for each event; -1 is used when no account named "Phone"
        // exists.
        values.put("calendar_id", Integer.valueOf(getCalenderID(mContext, "Phone")));
        values.put("accessLevel", Integer.valueOf(0));
        values.put("hasExtendedProperties", Integer.valueOf(0));
        values.put("selfAttendeeStatus", Integer.valueOf(1));
        values.put("hasAttendeeData", Integer.valueOf(1));
        values.put("dtstart", Long.valueOf(eventInfo.dtstart));
        if (eventInfo.isAllday) {
            values.put("allDay", Integer.valueOf(1));
        }
        else {
            values.put("allDay", Integer.valueOf(0));
        }
        // Recurring events are stored with a duration and a null dtend, as the calendar provider
        // expects. A missing duration is derived from dtstart and dtend.
        if (!TextUtils.isEmpty(eventInfo.rrule))
        {
            if (eventInfo.duration == null) {
                eventInfo.duration = Utils.getDuration(eventInfo.dtstart, eventInfo.dtend);
            }
            values.put("duration", eventInfo.duration);
            values.put("dtend", (Long)null);
            values.put("lastDate", (String)null);
        }
        else
        {
            values.put("dtend", Long.valueOf(eventInfo.dtend));
            values.put("duration", (String)null);
            values.put("lastDate", Long.valueOf(eventInfo.lastDate));
        }
        values.put("eventLocation", eventInfo.eventLocation);
        values.put("title", eventInfo.title);
        values.put("eventStatus", eventInfo.status);
        values.put("description", eventInfo.description);
        values.put("rrule", eventInfo.rrule);
        values.put("eventTimezone", eventInfo.tz);
        values.put("hasAlarm", eventInfo.hasAlarm);
        // A visibility of -1 is stored as 0, and this overrides the accessLevel set at the top.
        if (eventInfo.visibilty == -1) {
            eventInfo.visibilty = 0;
        }
        values.put("accessLevel", Integer.valueOf(eventInfo.visibilty));
        // Event already exists on the device
        if (containsKeys(values, CalendarConfigTable.Calendar_8_0.Events.getKeywords(), set)) {
            return true;
        }
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri;
        try
        {
            uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        }
        catch (Exception e)
        {
            c.e("BackupCalendar", "insert calendarCM_V1 err!");
            return false;
        }
        if (uri == null)
        {
            c.e("BackupCalendar", "uri is null.");
            return false;
        }
        // The last path segment of the returned URI is the new event id that the reminders refer
        // to.
        String str = uri.getLastPathSegment();
        if (("1".equals(eventInfo.hasAlarm)) && (str != null)) {
            insertRemainders(resolver, eventInfo.reminderList, str);
        }
        values.clear();
        return true;
    }
    
    private int getCalenderID(Context context, String accountName)
    {
        int i = -1;
        if (accountName == null) {
            return i;
        }
        String[] arrayOfString = new String[1];
        arrayOfString[0] = accountName;
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, "account_name=?", arrayOfString, null);
        // The first column of the first matching row is returned. The result is -1 for a null name
        // or when there is no match.
        if (cursor != null && cursor.moveToFirst()) {
            i = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return i;
    }
    
    private void insertRemainders(ContentResolver resolver, List reminders, String eventId)
    {
        ContentValues[] arrayOfContentValues = new ContentValues[reminders.size()];
        int i = 0;
        for (String minutes : (List<String>)reminders)
        {
            arrayOfContentValues[i] = new ContentValues();
            // A non-numeric minutes value or event id throws here. The exception reaches the catch
            // in importDataFromVCSFile and stops the remaining events of that file.
            arrayOfContentValues[i].put("minutes", Integer.valueOf(Integer.parseInt(minutes)));
            // Method 1 is the alert reminder method of CalendarContract.Reminders.
            arrayOfContentValues[i].put("method", Integer.valueOf(1));
            arrayOfContentValues[i].put("event_id", Integer.valueOf(Integer.parseInt(eventId)));
            i++;
        }
        resolver.bulkInsert(CalendarContract.Reminders.CONTENT_URI, arrayOfContentValues);
    }
}
