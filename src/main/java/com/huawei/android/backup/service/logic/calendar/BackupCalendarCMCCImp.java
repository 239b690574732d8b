/*
 * Backs up the calendar events that have organizer 'Phone' or 'PC Sync' and are not deleted to an
 * iCalendar-style file on the SD card, and restores them from that file. onBackup queries the
 * events provider, opens the output file and passes the cursor to writeCalendarDataToFile, which
 * writes a timezone property and an event for each row and reports progress through sendMsg.
 * onRestore builds a set of keys for the events already present. importDataFromVCSFile then reads
 * the file and reflows it into one VCALENDAR block for restoreCalendar. restoreCalendar parses
 * each VEVENT into ContentValues and inserts it, with its reminders, in one batch. mBackupIndex,
 * mRestoreCount and mEventCount are instance fields that this class only ever increments.
 */
package com.huawei.android.backup.service.logic.calendar;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;

import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.calendar.ical.CalendarHeader;
import app.calendar.ical.CalendarUtils;
import app.calendar.ical.CalendarWriter;
import app.calendar.ical.ComponentParser;
import app.calendar.ical.ComponentParser.CalendarComponent;
import app.calendar.ical.ComponentParser.ParseError;
import app.calendar.ical.EventInfo;
import app.calendar.ical.PropertyParser;
import app.calendar.ical.factory.CalendarFactory;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.compress.utils.IOUtils;

public class BackupCalendarCMCCImp extends BackupCalendar {
    /**
     * Queried both by onBackup and by init's support check, with the same selection.
     */
    public static final Uri CALENDER_EVENT_URI = CalendarContract.Events.CONTENT_URI;

    /**
     * Passed to applyBatch, so it must name the provider that owns both the Events and Reminds
     * URIs used in a restore batch.
     */
    public static final String AUTHORITY = "com.android.calendar";

    /**
     * During import, any line containing this or the end marker is dropped, and one pair is added
     * back around the merged text, so a file holding many VCALENDAR blocks parses as a single
     * calendar.
     */
    public static final String START_VCALENDAR_FLAG_STRING = "BEGIN:VCALENDAR";

    public static final String END_VCALENDAR_FLAG_STRING = "END:VCALENDAR";

    /**
     * Row count of the backup query; it is the total in backup progress messages and the record
     * total stored in backupFileModuleInfo.
     */
    public int mBackupCount;

    /**
     * Only the starting capacity of the import StringBuilder, which grows as needed.
     */
    public final int EXPECTED_BUFFER_DATA = 1024;

    /**
     * Number of VEVENT components in the parsed file, used as the total in restore progress
     * messages.
     */
    public int mRestoreCount = 0;
    
    public int mBackupIndex = 0;
    
    public int mEventCount = 0;
    
    /**
     * 
     * add operation to ArrayList&lt;ContentProviderOperation&gt; for restore
     * @param ops add to under list
     * @param baseUri base uri
     * @param contentValues value of restore
     */
    private void addOperation(ArrayList<ContentProviderOperation> ops,
            Uri baseUri, ContentValues[] contentValues) {
        // Each non-null entry becomes one insert, and null entries are skipped. The back-reference
        // makes event_id the id returned by operation 0 of the batch, which is the event insert
        // updateDatabase adds first. It is resolved when the batch runs and replaces the event_id
        // carried in the values.
        for (ContentValues v : contentValues) {
            ContentProviderOperation.Builder op = ContentProviderOperation
                    .newInsert(baseUri);
            op.withValueBackReference("event_id",
                    0);
            if (v != null) {
                op.withValues(v);
                ops.add(op.build());
            }
        }

    }

    @Override
    public boolean isSupported(Context context) {
        // Support only means the filtered events query returned a non-null cursor.
        return init(context);
    }
    

    @Override
    public int onBackup(Context context, StoreHandler storehandle, Handler.Callback itemCallback,
            Object caller) {
        // 2 signals failure; an empty query and a completed backup both return 1.
        if(context == null || storehandle == null) {
            return 2;
        }
        
        int result = 1;

        FileOutputStream fos = null;
        File backFile = null;
        Cursor cursor = null;
        try {

            cursor = context.getContentResolver().query(CALENDER_EVENT_URI, null," (organizer is 'Phone' OR organizer is 'PC Sync') And deleted = 0 " , null, null);
            if (cursor != null) {
                mBackupCount = cursor.getCount();
    
                // With no matching events, the method returns before any file is created or
                // written.
                if(mBackupCount == 0) {
                    return 1;
                }
    
                backFile = SdCardFileUtils.getSdCardFile(storehandle.getFilePath()
                        + BackupFiles.calendarFileSuffix);
                // The parent directory is recreated before the empty file is created and the
                // stream opened on it.
                BackupFileHelper.recreateDir(backFile.getParentFile());
                BackupFileHelper.createEmptyFile(backFile);
                fos = SdCardFileUtils.getSdCardFileOutputStream(backFile);
    
                // Writes straight from the open cursor; the method moves the cursor to its first
                // row itself.
                writeCalendarDataToFile(context, itemCallback, caller, fos, cursor);
    
                // Records the full query count even if writing stopped early because of an abort
                // or a null writer.
                backupFileModuleInfo.setRecordTotal(mBackupCount);
    
            }
        } catch (IOException ioException) {
            // Both catch branches map any failure to 2, and the finally block closes the cursor
            // and the stream on every path.
            result = 2;
            BackupLog.logError("BackupCalendar",
                    "Calendar Backup implementComposeEntity fail.");
        } catch (Exception e) {
            result = 2;
            BackupLog.logError("BackupCalendar",
                    "Calendar Backup implementComposeEntity fail.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            IOUtils.closeQuietly(fos);
        }

        return result;
    }
    

    @Override
    public Bundle onBackupModulesDataItemTotal(Context context,
            boolean groupTypeIsOther) {
        BackupLog.logError("BackupCalendar", "cmcc in one onBackupModulesDataItemTotal");
        return null;
    }

    @Override
    public int onRestore(Context context, StoreHandler storehandle, Handler.Callback itemCallback,
            Object caller) {
        // A null storehandle, or a file that cannot be read or parsed, gives 2; a single event that
        // fails to insert shows only in the log and progress messages.
        int result = 0;
        
        if (storehandle == null) {
            result = 2;
        } else {
            // buildCurrHashSet gathers keys over these keyword fields for the events already
            // stored; updateDatabase checks each new event against this set to skip duplicates.
            String[] keyWords = CalendarConfigTable.CalendarVersionEight.Events.getKeywords();
            HashSet<Integer> currHashSet = BackupObject
                    .buildCurrHashSet(context,
                            CalendarConfigTable.CalendarVersionEight.Events.URI,
                            CalendarConfigTable.CalendarVersionEight.Events.EVENT_FIELDS, null,
                            keyWords);
            
            // Gives 2 only when reading or parsing the file throws.
            if (!importDataFromVCSFile(context, storehandle, currHashSet, itemCallback, caller)) {
                result = 2;
            }
        }
        
        return result;
    }

    /**
     * The event and its reminders go in one batch. Any exception or null result is logged and
     * returns false, and the next event goes on.
     */
    private boolean applyBatchRestore(ContentResolver resolver, ArrayList<ContentProviderOperation> operationList) {
        try {
            
            // A null result array is treated as a failure, just like a thrown exception.
            ContentProviderResult[] results = resolver.applyBatch(AUTHORITY, operationList);
            
            if(results == null) {
                BackupLog.logError("BackupCalendar", "calendar restore failed.");
            }
            return results != null;
        } catch (IllegalArgumentException e) {
            BackupLog.logError("BackupCalendar", "calendar restore failed.");
        } catch (Exception e) {
            BackupLog.logError("BackupCalendar", "calendar restore failed.");
        }
        return false;
    }

    private boolean updateDatabase(Context context, EventInfo eventInfo, ContentValues values, HashSet<Integer> currHashSet) {
        // The values must be filled before the duplicate check, because containsKeys compares them
        // with the existing keys.
        setUpdateDatabaseValues(eventInfo, values);
        
        // A duplicate is skipped with no insert but still returns true, so it is reported as a
        // success.
        if(BackupObject.containsKeys(values, CalendarConfigTable.CalendarVersionEight.Events.getKeywords(), currHashSet)) {
            return true;
        }
        
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // The event insert must stay at index 0, because every reminder insert back-references
        // result 0 for its event id.
        ContentProviderOperation op = ContentProviderOperation.newInsert(CalendarConfigTable.CalendarVersionEight.Events.URI).withValues(values).build();
        operationList.add(op);
                
        List<String> reminderMinutes = eventInfo.reminders;
        
        if (reminderMinutes != null) {
            // "0" is only a placeholder: it parses to 0, and the back-reference set in
            // addOperation supplies the real id.
            addOperation(operationList, CalendarConfigTable.CalendarVersionEight.Reminds.URI,
                    this.buildRemainderContentValue(reminderMinutes, "0"));
        }

        ContentResolver resolver = context.getContentResolver();
        boolean applied = applyBatchRestore(resolver, operationList);
        // Cleared after the batch so the reused ContentValues starts empty; restoreCalendar also
        // clears it before each component.
        values.clear();
        return applied;
    }


    private void setUpdateDatabaseValues(EventInfo eventInfo, ContentValues values) {
        values.put("calendar_id", accountId);
        values.put("accessLevel", 0);
        values.put("hasExtendedProperties", 0);
        values.put("selfAttendeeStatus", 0);      
        values.put("hasAttendeeData", 1);
        values.put("dtstart", eventInfo.dtStart);        
        if (eventInfo.allDay) {
            values.put("allDay", 1);
        } else {
            values.put("allDay", 0);
        }

        // A recurring event stores a duration with null dtend and lastDate. A one-off event stores
        // dtend and lastDate with a null duration. A missing duration is computed from dtStart and
        // dtEnd.
        if (!TextUtils.isEmpty(eventInfo.rrule)) {
            if (eventInfo.duration == null) {
                eventInfo.duration = CalendarUtils.formatDuration(
                        eventInfo.dtStart, eventInfo.dtEnd);
            }
            values.put("duration", eventInfo.duration);
            values.put("dtend", (Long) null);
            values.put("lastDate", (String) null);
        } else {
            values.put("dtend", eventInfo.dtEnd);
            values.put("duration", (String) null);
            values.put("lastDate", eventInfo.lastDate);
        }
        values.put("eventLocation", eventInfo.location);
        values.put("title", eventInfo.title);
        values.put("eventStatus", eventInfo.status);
        values.put("description", eventInfo.description);
        values.put("rrule", eventInfo.rrule);        
        values.put("eventTimezone", eventInfo.timeZone);
        values.put("hasAlarm", eventInfo.hasAlarm);        
        // The value -1 is stored as access level 0; any other value is kept.
        if (eventInfo.accessLevel == -1) {
            eventInfo.accessLevel = 0;
        }
        values.put("accessLevel", eventInfo.accessLevel);
        values.put("availability", 0);        
        values.put("deleted", 0);        
        values.put("guestsCanInviteOthers", 1);        
        values.put("guestsCanModify", 0);        
        values.put("guestsCanSeeGuests", 1);        
        // The organizer becomes the inherited account name, not the value read from the file.
        values.put("organizer", accountName);
        values.putNull("original_id");
        values.putNull("original_sync_id");        
        values.put("originalAllDay", 0);        
        values.put("originalInstanceTime", 0);
        values.putNull("rdate");
        values.putNull("eventColor");
        values.putNull("eventColor_index");
        values.putNull("eventEndTimezone");
        values.putNull("exdate");
        values.putNull("exrule");
    }

    
    /** 
    *
    * restore the data with the file 
    *
    * @param context Context Context
    * @param currHashSet HashSet&lt;Integer&gt; keys of the existing items, used to skip duplicates
    * @param itemCallback Handler.Callback associated with current item
    * @param caller Object callback caller
    * @param data String data for restore
    * @throws ParseError ParseError
    */  
    private void restoreCalendar(Context context, HashSet<Integer> currHashSet, Handler.Callback itemCallback,
            Object caller, String data) throws ParseError {        
        // The whole merged file is parsed in one call; the header's timezone drives both the
        // choice of property parser and the parsing of each event.
        CalendarComponent cal = ComponentParser.parseCalendar(data);
        CalendarHeader header = new CalendarHeader(cal);
        PropertyParser pp = CalendarFactory.createParser(header);        
        List<CalendarComponent> comps = cal.getComponents();       
        // A first pass counts the VEVENTs, so every progress message carries the final total.
        for (CalendarComponent comp : comps) {
            if (comp.getName().equals("VEVENT")) {
                mRestoreCount++;
            }
        }
        // Without a calendar id, one failure message 5 is sent and nothing is inserted. No
        // exception is thrown, so the import still reports success.
        if(getCalenderId(context)) {
            ContentValues values = new ContentValues();
            // The same ContentValues and EventInfo objects are reused for every component.
            EventInfo eventInfo = new EventInfo();
            for (CalendarComponent comp : comps) {
                // Checked before each component; an abort leaves the remaining events unrestored.
                if(BackupObject.isAbort()) {
                    return;
                }
                values.clear();
                // Components that are not VEVENTs, or that parseProperty rejects, are skipped
                // without a progress message.
                if (comp.getName().equals("VEVENT") && pp.parseProperty(comp, eventInfo, header.timezone)) {
                    boolean inserted = this.updateDatabase(context, eventInfo, values, currHashSet);
                    // This counts every parsed VEVENT, including ones updateDatabase skipped as
                    // duplicates. A rejected insert sends message 5 instead of 3.
                    mEventCount++;
                    sendMsg(inserted ? 3 : 5, mEventCount, mRestoreCount, itemCallback, caller);
                } 
            }            
        } else {
            sendMsg(5, mEventCount, mRestoreCount, itemCallback, caller);
        }
    }

    /**
     * Only checks that the filtered query yields a cursor; its rows are not read. Any exception
     * gives false, and the cursor is closed on every path.
     */
    private boolean init(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CALENDER_EVENT_URI,
                    null, " (organizer is 'Phone' OR organizer is 'PC Sync') And deleted = 0 ", null, null);
            if (cursor != null) {
                return true;
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError("BackupCalendar", "initAndCountTotal error");
            return false;
        } catch (Exception e) {
            BackupLog.logError("BackupCalendar", "initAndCountTotal error");
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds one ContentValues per reminder, each with method 1. A minutes string that does not
     * parse is logged and left out, but its row is still built. Example: ["15","x"] with eventid
     * "0" gives {minutes=15, method=1, event_id=0} and {method=1, event_id=0}.
     */
    private ContentValues[] buildRemainderContentValue(List<String> minutes, String eventid) {
        ContentValues[] contentValues;
        
        contentValues = new ContentValues[minutes.size()];        
        for (int minute = 0; minute < minutes.size(); minute++) {
            contentValues[minute] = new ContentValues();
            try{
                contentValues[minute].put("minutes",
                        Integer.parseInt(minutes.get(minute)));
            }catch(NumberFormatException e){
                BackupLog.logError("BackupCalendar", "number parse error");
            }
            contentValues[minute].put("method", 1);
            try{
                contentValues[minute].put("event_id", Integer.parseInt(eventid));
            }catch(NumberFormatException e){
                BackupLog.logError("BackupCalendar", "number parse error");
            }            
        }
        return contentValues;
    }
    
    /**
     * Expects a non-empty cursor; onBackup calls it only after checking that the count is above
     * zero.
     */
    private void writeCalendarDataToFile(Context context, Handler.Callback itemCallback, Object caller, OutputStream fos, Cursor cursor) throws IOException {
        EventInfo eventInfo;
        CalendarHeader header;
        CalendarWriter calWriter;
        cursor.moveToFirst();
        do {
            if(BackupObject.isAbort()) {
                return;
            }
            eventInfo = new EventInfo();
            eventInfo.readFromCursor(cursor, context);
            // Each event gets a new header with its own timezone and version "2.0", and a writer
            // chosen for that header.
            header = new CalendarHeader(eventInfo.timeZone, "2.0");
            calWriter = CalendarFactory.createWriter(header);
            // A null writer ends the whole backup at once, without writing the header.
            if (calWriter != null) {
                calWriter.setOutputStream(fos);
                calWriter.writeProperty(header.timezone);
                calWriter.writeEvent(eventInfo);
                mBackupIndex++;
                sendMsg(0, mBackupIndex, mBackupCount, itemCallback, caller);
            } else {
                return;
            }
        } while (cursor.moveToNext());
        // Runs only when the loop finishes normally, using the writer made for the last row.
        calWriter.writeHeader();
    }
    

    /**
     * 
     * read data from file, then restore
     * @param context Context object
     * @param storehandle file read object
     * @param currHashSet HashSet&lt;Integer&gt; keys of the existing items
     * @param itemCallback Handler.Callback callback function
     * @param caller Object caller
     */
    private boolean importDataFromVCSFile(Context context, StoreHandler storehandle, HashSet<Integer> currHashSet,
            Handler.Callback itemCallback, Object caller) {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            File restoreFile = SdCardFileUtils.getSdCardFile(storehandle.getFilePath(),
                    BackupFiles.calendarFileSuffix);
            fis = SdCardFileUtils.getSdCardFileInputStream(restoreFile);
            // The file is decoded as UTF-8.
            isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);
            
            StringBuilder str = new StringBuilder(EXPECTED_BUFFER_DATA);
            String pre = "";

            String tmp = "";
            // merge all calendar blocks into one and join lines without ':' onto the previous property
            while ((tmp = br.readLine()) != null) {
                if(tmp.contains(START_VCALENDAR_FLAG_STRING) || tmp.contains(END_VCALENDAR_FLAG_STRING)) {
                    continue;
                }
                // A trailing '=' is treated as a soft line break and removed, so the next line
                // continues this one.
                if(tmp.endsWith("=")) {
                    tmp = tmp.substring(0, tmp.length() - 1);
                }
                // Lines are held back one step in pre. A line with ':' starts a new property, so
                // the held line is ended with CRLF; a line without ':' is joined to it directly.
                // Example: "DESCRIPTION:ab=", "cd", "TITLE:x" gives
                // "\r\nDESCRIPTION:abcd\r\nTITLE:x\r\n", where the leading CRLF comes from the
                // empty initial pre.
                if(tmp.contains(":")) {
                    str.append(pre).append("\r\n");
                } else {
                    str.append(pre);
                }
                pre = tmp;
            }
            // Flushes the last held line, which the loop never appends.
            str.append(pre).append("\r\n");
            // The wrapper is added only after the loop, since the markers read from the file were
            // all dropped.
            str.insert(0, "BEGIN:VCALENDAR\r\n");
            str.append(END_VCALENDAR_FLAG_STRING).append("\r\n");

            this.restoreCalendar(context, currHashSet, itemCallback, caller, str.toString());
        } catch (IOException e) {
            BackupLog.logError("BackupCalendar", "IOException, restore calendar failure.");
            // Any failure to read, parse or restore returns false, which onRestore turns into 2;
            // the finally block closes all three readers either way.
            return false;
        } catch (Exception e) {
            BackupLog.logError("BackupCalendar", "restore calendar failure.");
            return false;
        } finally {
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly(fis);
        }
        return true;
    }
}
