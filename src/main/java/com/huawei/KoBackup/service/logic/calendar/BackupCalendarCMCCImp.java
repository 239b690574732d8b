/*
 * Backs up the device's phone-local calendar events to one vCalendar file and restores them from
 * it through the calendar content provider. Backup queries the Events table into the cursor held
 * in mCur, walks it once, and writes a header, one entry per row and a footer through a
 * CalendarBuilder into calendar.vcs under the Calendar folder of the backup root. Restore reads
 * that file back, joins its folded lines, wraps them in one VCALENDAR block, parses the events and
 * inserts each one with its reminders as its own batch, skipping events that match rows already
 * present. Both directions send progress through sendMsg for each event handled and stop early
 * once isAbort is true. onBackup returns 1 on success and onRestore returns 0; both return 2 on
 * failure.
 */
package com.huawei.KoBackup.service.logic.calendar;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.huawei.KoBackup.service.model.BackupParams;
import com.huawei.KoBackup.service.logic.BackupPaths;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.CalendarBuilder;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.CalendarFactory;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.CalendarInfo;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.CalendarParser;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.EventInfo;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.Utils;
import com.huawei.KoBackup.service.logic.calendar.vCalendar.VCalParser;
import com.huawei.KoBackup.service.logic.FileHelper;
import com.huawei.KoBackup.service.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BackupCalendarCMCCImp extends BackupCalendar {
    private static final String AUTHORITY = "com.android.calendar";
    private static final Uri CALENDER_EVENT_URI = CalendarContract.Events.CONTENT_URI;
    private static final String START_VCALENDAR_FLAG_STRING = "BEGIN:VCALENDAR";
    private static final String END_VCALENDAR_FLAG_STRING = "END:VCALENDAR";
    private static final String CALENDAR = "Calendar";
    private static final String BACKUP_CALENDAR_FILE_NAME = "calendar.vcs";
    /**
     * Number of rows matched by the backup query; sent as the total in backup progress messages
     * and stored as recordTotal.
     */
    private int backupcount;
    /**
     * Number of VEVENT components found in the backup file, sent as the total in restore progress
     * messages; it is added to, never reset, in each import.
     */
    private int restorecount = 0;
    /**
     * Rows handled so far during backup, sent as the progress position.
     */
    private int mbackupindex = 0;
    /**
     * Calendar folder under the backup root; set when the first row is backed up and at the start
     * of restore, and deleted on abort.
     */
    private String backupFileDir = "";
    /**
     * Cursor opened by init and consumed by implementComposeEntity, which closes it once its loop
     * ends or fails.
     */
    private Cursor mCur;
    /**
     * Set by onRestore; importDataFromVCSFile and updateDatabse read it, so they must not run
     * before onRestore.
     */
    private Context mContext = null;
    /**
     * Parsed events attempted during restore, sent as the progress position.
     */
    private int mEventCount = 0;
    /**
     * Result of the latest applyBatchRestore call, read by updateDatabse right after that call.
     */
    private boolean mBatchFailed = false;

    /**
     * Opens a cursor over events whose organizer is 'Phone' or 'PC Sync' and that are not marked
     * deleted, and moves it to the first row. Returns 0 whenever the provider returns a cursor,
     * even an empty one, and 2 when the query returns null; an empty result is caught by the count
     * check in onBackup.
     */
    private int init(Context context) {
        mCur = context.getContentResolver().query(CALENDER_EVENT_URI, null, " (" + CalendarContract.Events.ORGANIZER + " is 'Phone' OR " + CalendarContract.Events.ORGANIZER + " is 'PC Sync') And " + "deleted" + " = 0 ", null, null);
        if (mCur != null) {
            mCur.moveToFirst();
            return 0;
        }
        return 2;
    }

    /**
     * Reports true when no cursor is open, so a caller looping until after-last stops at once.
     */
    public boolean isAfterLast() {
        if (mCur != null) {
            return mCur.isAfterLast();
        }
        return true;
    }

    public int getCount() {
        if (mCur != null) {
            return mCur.getCount();
        }
        return 0;
    }

    /**
     * Returns 2 when the query fails or matches no events, closing the cursor in the second case;
     * otherwise it returns the result of implementComposeEntity, and recordTotal is set to the
     * matched count whether or not the write succeeded.
     */
    @Override
    public int onBackup(Context context, BackupParams params, Handler.Callback callback, Object object) {
        int result = 0;
        // init
        result = init(context);
        if (result != 0) {
            LogUtil.e("BackupCalendar", "init backup fail");
            return 2;
        }
        backupcount = getCount();
        if (backupcount == 0) {
            LogUtil.i("BackupCalendar", "no calendar exists");
            mCur.close();
            return 2;
        }
        result = implementComposeEntity(context, callback, object);
        backupFileModuleInfo.recordTotal = backupcount;
        return result;
    }

    /**
     * Writes every cursor row as an event into the backup file, moving the cursor on and sending a
     * progress message (what 0) after each row. The output stream and builder are created lazily
     * on the first row, using that row's timezone for the calendar header, so a cursor with no
     * rows creates no file and the method returns 1 at once. Returns 1 when all rows are written
     * and 2 on abort or on any stream or write failure, closing the cursor and stream before it
     * returns in those cases.
     */
    public int implementComposeEntity(Context context, Handler.Callback listener, Object mObject) {
        boolean bFirst = true;
        CalendarBuilder iBuilder = null;
        CalendarInfo mCalendarInfo = null;
        OutputStream mOs = null;
        EventInfo sEventInfo = null;
        if (mCur == null || mCur.moveToFirst()) {
            // 1 when all events were written, 2 when the backup was aborted
            int ret = 1;
            try {
                while (true) {
                    if (mCur != null && !mCur.isAfterLast()) {
                        // On abort the partial output is closed and both the Calendar folder and
                        // the backup root are deleted, so no partial backup remains; the cursor is
                        // closed after the loop.
                        if (isAbort()) {
                            if (mOs != null) {
                                mOs.close();
                            }
                            FileHelper.deleteFile(backupFileDir);
                            FileHelper.deleteFile(BackupPaths.getBackupRootPath());
                            ret = 2;
                            break;
                        } else {
                            sEventInfo = new EventInfo();
                            sEventInfo.set(mCur, context);
                            // Header data comes from the first row: its timezone and vCalendar
                            // version 2.0 choose the builder through CalendarFactory.
                            if (bFirst) {
                                mCalendarInfo = new CalendarInfo(sEventInfo.tz, "2.0");
                                iBuilder = CalendarFactory.getCalendarBuilder(mCalendarInfo);
                                backupFileDir = BackupPaths.getBackupRootPath() + File.separator + CALENDAR;
                                mOs = BackupPaths.createOutputStream(backupFileDir, BACKUP_CALENDAR_FILE_NAME);
                            }

                            // The header must precede the first event, so bFirst is cleared only
                            // after both writes succeed.
                            if (bFirst && iBuilder != null) {
                                // A null stream means the output file could not be created; the
                                // cursor is closed and 2 returned.
                                if (mOs == null) {
                                    LogUtil.e("BackupCalendar", "calendar backup os create failure");
                                    int result = 2;
                                    if (mCur != null) {
                                        mCur.close();
                                    }
                                    if (mOs != null) {
                                        try {
                                            mOs.close();
                                        } catch (IOException ioe) {
                                            LogUtil.e("BackupCalendar", "os close exception.");
                                            result = 2;
                                        }
                                    }
                                    return result;
                                }
                                iBuilder.setOutputStream(mOs);
                                try {
                                    iBuilder.writeHeader(mCalendarInfo.timezone);
                                    iBuilder.writeEvent(sEventInfo);
                                    bFirst = false;
                                } catch (IOException e) {
                                    LogUtil.e("BackupCalendar", "writeEvent fail.");
                                    int result = 2;
                                    if (mCur != null) {
                                        mCur.close();
                                    }
                                    if (mOs != null) {
                                        try {
                                            mOs.close();
                                        } catch (IOException ioe) {
                                            LogUtil.e("BackupCalendar", "os close exception.");
                                            result = 2;
                                        }
                                    }
                                    return result;
                                }
                            } else if ((!bFirst) && (iBuilder != null)) {
                                try {
                                    iBuilder.writeEvent(sEventInfo);
                                } catch (IOException e) {
                                    LogUtil.e("BackupCalendar", "iBuilder.writeEvent fail.");
                                    int result = 2;
                                    if (mCur != null) {
                                        mCur.close();
                                    }
                                    if (mOs != null) {
                                        try {
                                            mOs.close();
                                        } catch (IOException ioe) {
                                            LogUtil.e("BackupCalendar", "os close exception.");
                                            result = 2;
                                        }
                                    }
                                    return result;
                                }
                            }

                            // The index counts the row before the message is sent, so with 3 rows
                            // the messages report 1 of 3, 2 of 3 and 3 of 3.
                            mbackupindex = (1 + mbackupindex);
                            mCur.moveToNext();
                            sendMsg(0, mbackupindex, backupcount, listener, mObject);
                        }
                    } else {
                        // Cursor exhausted: the footer ends the vCalendar body before the stream
                        // is closed below; it is written only if a builder was created.
                        if (iBuilder != null) {
                            iBuilder.writeFooter();
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from EventInfo.set or writeFooter, closes the
                // cursor and stream and yields 2.
                LogUtil.e("BackupCalendar", "Calendar Backup_implementComposeEntity fail.");
                int result = 2;
                if (mCur != null) {
                    mCur.close();
                }
                if (mOs != null) {
                    try {
                        mOs.close();
                    } catch (IOException ioe) {
                        LogUtil.e("BackupCalendar", "os close exception.");
                        result = 2;
                    }
                }
                return result;
            } catch (Error err) {
                if (mCur != null) {
                    mCur.close();
                }
                if (mOs != null) {
                    try {
                        mOs.close();
                    } catch (IOException ioe) {
                        LogUtil.e("BackupCalendar", "os close exception.");
                        return 2;
                    }
                }
                throw err;
            }
            // Normal completion and abort both reach this point; a failure to close the stream
            // turns the result into 2.
            if (mCur != null) {
                mCur.close();
            }
            if (mOs != null) {
                try {
                    mOs.close();
                } catch (IOException ioe) {
                    LogUtil.e("BackupCalendar", "os close exception.");
                    ret = 2;
                }
            }
            return ret;
        }
        return 1;
    }

    /**
     * Restores from calendar.vcs in the Calendar folder of the backup root; mContext is set first
     * because the import and insert helpers use it.
     */
    @Override
    public int onRestore(Context context,
                         BackupParams mParams,
                         Handler.Callback mCallback,
                         Object mObject) {
        mContext = context;
        backupFileDir = BackupPaths.getBackupRootPath() + File.separator + CALENDAR;
        boolean imported = importDataFromVCSFile(BACKUP_CALENDAR_FILE_NAME,
                backupFileDir,
                mCallback,
                mObject);
        // Returns 2 when the file cannot be read or the import stops on an error, and 0 otherwise;
        // a single event that fails to insert shows only in the progress messages.
        return imported ? 0 : 2;
    }

    /**
     * Reads the backup file, parses it and inserts its events, returning false only when reading,
     * parsing or inserting throws. A key set is built once from the events table before the file
     * is read, and that same set is passed to every updateDatabse call. Events are handled in file
     * order until all are done or isAbort turns true; an abort still returns true.
     */
    private boolean importDataFromVCSFile(String fileName, String dirPath, Handler.Callback listener,
            Object mObject)
    {
        // Holds the latest line not yet flushed to contentBuilder, so a following continuation
        // line can be joined onto it.
        String str1 = "";
        DataInputStream mis = null;
        int i = 0;
        HashSet mHashSet = buildCurrHashSet(mContext,
                CalendarConfigTable.Calendar_8_0.Events.URI,
                CalendarConfigTable.Calendar_8_0.Events.events_fields,
                null,
                CalendarConfigTable.Calendar_8_0.Events.getKeywords());
        StringBuilder contentBuilder = null;
        try {
            String str2 = dirPath + File.separator + fileName;
            File file = new File(str2);
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            mis = new DataInputStream(bis);
            contentBuilder = new StringBuilder();
            // join folded lines; a line containing ':' starts a new property
            while (true) {
                String line = mis.readLine();
                if (line == null) break;
                // Calendar wrapper lines are dropped here and a single wrapper is added around
                // everything after the loop, so a file with several VCALENDAR blocks is parsed as
                // one calendar.
                if ((!line.contains("BEGIN:VCALENDAR")) && (!line.contains("END:VCALENDAR"))) {
                    // A trailing '=' is a quoted-printable soft line break; removing it lets the
                    // next line continue the value. Example:
                    // 'DESCRIPTION;ENCODING=QUOTED-PRINTABLE:ab=' followed by 'cd' ends up as
                    // 'DESCRIPTION;ENCODING=QUOTED-PRINTABLE:abcd'.
                    if (line.endsWith("=")) {
                        line = line.substring(0, line.length() - 1);
                    }
                    if (line.contains(":")) {
                        contentBuilder.append(str1).append("\r\n");
                    } else {
                        contentBuilder.append(str1);
                    }
                    str1 = line;
                }
            }
            // The last pending line has no following line to flush it, so it is written here.
            contentBuilder.append(str1).append("\r\n");
            contentBuilder.insert(0, "BEGIN:VCALENDAR\r\n");
            contentBuilder.append("END:VCALENDAR\r\n");
            VCalParser.Component component = VCalParser.parseCalendar(contentBuilder.toString());
            CalendarInfo mCalendarInfo = new CalendarInfo(component);
            CalendarParser mCalendarParser = CalendarFactory.getCalendarParser(mCalendarInfo);
            // Top-level components of the merged calendar; VEVENTs are counted before any insert
            // so every progress message carries the final total.
            List list = component.getComponents();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                VCalParser.Component componentTemp = (VCalParser.Component)iterator.next();
                if (componentTemp.getName().equals("VEVENT")) {
                    restorecount++;
                }
            }
            // When getCalenderID returns false, a single failure message (what 5) is sent, nothing
            // is inserted, and the method still returns true.
            if (getCalenderID(mContext)) {
                // The values and EventInfo objects are reused for every event; values is cleared
                // at the top of each pass.
                ContentValues mContentValues = new ContentValues();
                EventInfo eventInfo = new EventInfo();
                VCalParser.Component componentTemp1 = null;
                i = 0;
                int size = list.size();
                while ((i < size) && (!isAbort())) {
                    mContentValues.clear();
                    componentTemp1 = (VCalParser.Component)list.get(i);
                    if (componentTemp1.getName().equals("VEVENT")) {
                        // Events that fail to parse are skipped silently: they send no message and
                        // do not advance mEventCount, so with 10 VEVENTs and one unparsable the
                        // last message reports 9 of 10.
                        if (mCalendarParser.parseEvent(componentTemp1, eventInfo, mCalendarInfo.timezone)) {
                            // Message 3 marks an event that was inserted or matched an existing
                            // one, and 5 marks a failed batch.
                            boolean flag = updateDatabse(eventInfo, mContentValues, mHashSet);
                            mEventCount = (1 + mEventCount);
                            if (flag) {
                                sendMsg(3, mEventCount, restorecount, listener, mObject);
                            } else {
                                sendMsg(5, mEventCount, restorecount, listener, mObject);
                            }
                        }
                    }
                    i += 1;
                }
            } else {
                sendMsg(5, mEventCount, restorecount, listener, mObject);
            }
        }
        catch (RuntimeException exception) {
            // Events inserted before the failure stay in the database, since each one was applied
            // in its own batch.
            LogUtil.e("BackupCalendar", "restore calendar failure, general exception.");
            return false;
        }
        catch (Exception ee) {
            // Checked exceptions, including a missing backup file, also end the import with false.
            LogUtil.e("BackupCalendar", "restore calendar failure.");
            return false;
        }
        finally {
            // Closing the outer DataInputStream also closes the buffered and file streams beneath
            // it.
            if (mis != null) {
                try {
                    mis.close();
                } catch (IOException ioe) {
                }
            }
        }
        return true;
    }

    /**
     * Fills values from the parsed event and inserts it with its reminders in one batch, unless a
     * matching event already exists. Returns false when the batch fails, and true otherwise, even
     * when the insert is skipped.
     */
    private boolean updateDatabse(EventInfo mEventInfo, ContentValues values, HashSet set) {
        // accountID and accountName are inherited state; in the shown flow getCalenderID has
        // returned true before any call here.
        values.put("calendar_id", Integer.valueOf(accountID));
        // This accessLevel is replaced below by the event's visibility.
        values.put("accessLevel", Integer.valueOf(0));
        values.put("hasExtendedProperties", Integer.valueOf(0));
        values.put("selfAttendeeStatus", Integer.valueOf(0));
        values.put("hasAttendeeData", Integer.valueOf(1));
        values.put("dtstart", Long.valueOf(mEventInfo.dtstart));
        if (mEventInfo.isAllday) {
            values.put("allDay", Integer.valueOf(1));
        } else {
            values.put("allDay", 0);
        }
        // Recurring events are stored with a duration and no dtend or lastDate, as the calendar
        // provider expects for rrule events, while one-off events get dtend and lastDate. A
        // missing duration is derived from dtstart and dtend and also stored back on mEventInfo.
        if (!TextUtils.isEmpty(mEventInfo.rrule)) {
          if(mEventInfo.duration==null){
            mEventInfo.duration = Utils.getDuration(mEventInfo.dtstart, mEventInfo.dtend);
          }
          
          values.put("duration", mEventInfo.duration);
            values.put("dtend", (Long)null);
            values.put("lastDate", (String)null);
        } else {
            values.put("dtend", Long.valueOf(mEventInfo.dtend));
            values.put("duration", (String)null);
            values.put("lastDate", Long.valueOf(mEventInfo.lastDate));
        }
        values.put("eventLocation", mEventInfo.eventLocation);
        values.put("title", mEventInfo.title);
        values.put("eventStatus", mEventInfo.status);
        values.put("description", mEventInfo.description);
        values.put("rrule", mEventInfo.rrule);
        values.put("eventTimezone", mEventInfo.tz);
        values.put("hasAlarm", mEventInfo.hasAlarm);
        // -1 falls back to 0, the value written earlier, so the accessLevel written below is never
        // -1.
        if (mEventInfo.visibilty == -1) {
            mEventInfo.visibilty = 0;
        }
        values.put("accessLevel", Integer.valueOf(mEventInfo.visibilty));
        values.put("availability", Integer.valueOf(0));
        values.put("deleted", Integer.valueOf(0));
        values.put("guestsCanInviteOthers", Integer.valueOf(1));
        values.put("guestsCanModify", Integer.valueOf(0));
        values.put("guestsCanSeeGuests", Integer.valueOf(1));
        values.put("organizer", accountName);
        // Null original_* columns mark the row as a standalone event rather than an exception
        // instance of another event.
        values.putNull("original_id");
        values.putNull("original_sync_id");
        values.put("originalAllDay", Integer.valueOf(0));
        values.put("originalInstanceTime", Integer.valueOf(0));
        values.putNull("rdate");
        values.putNull("eventColor");
        values.putNull("eventColor_index");
        values.putNull("eventEndTimezone");
        values.putNull("exdate");
        values.putNull("exrule");

        ContentResolver mResolver = mContext.getContentResolver();
        Uri mUri = CalendarConfigTable.Calendar_8_0.Events.URI;
        String[] strings = CalendarConfigTable.Calendar_8_0.Events.getKeywords();
        // The duplicate check uses the same keyword columns the key set was built with, so both
        // sides compare the same fields.
        boolean ret = containsKeys(values, strings, set);

        if (!ret) {
            // The event insert must stay first in the list, because reminder operations take
            // event_id from the result at index 0.
            ArrayList operationList = new ArrayList();
            operationList.add(ContentProviderOperation.newInsert(mUri).withValues(values).build());
            // Events without a reminder list get only the event insert.
            if(mEventInfo.reminderList!=null){
                addOps(operationList, CalendarConfigTable.Calendar_8_0.Reminds.URI, buileRemainderContentValue(mEventInfo.reminderList, "0"));
            }
            applyBatchRestore(mResolver, operationList);
            values.clear();
            if (mBatchFailed) {
                return false;
            }
        }
        return true;
    }

    /**
     * Batch failures are logged and recorded in mBatchFailed for the caller.
     */
    private void applyBatchRestore(ContentResolver resolver ,ArrayList arrayList){
        // The flag is reset first, so it reflects only this batch.
        mBatchFailed = false;
        try {
            // The authority matches AUTHORITY; a null result array counts as a failure, the same
            // as an exception.
            if (resolver.applyBatch("com.android.calendar",arrayList) == null){
                LogUtil.e("BackupCalendar", "calendar restore failed.");
                mBatchFailed = true;
            }
        }catch (Exception e){
            LogUtil.e("BackupCalendar", "calendar restore failed.");
            mBatchFailed = true;
        }
    }

    /**
     * Builds one reminder row per entry. Each entry must be a decimal minute count: a non-numeric
     * string throws NumberFormatException up to the RuntimeException handler in
     * importDataFromVCSFile, which ends the restore of all remaining events and makes onRestore
     * return 2. event_id is only a placeholder that addOps overrides.
     */
    private ContentValues[] buileRemainderContentValue(List<String> reminderList, String event_id){
        // Example: a list of "10" and "30" gives two rows with minutes 10 and 30, method 1 (alert)
        // and event_id 0.
        ContentValues[] values = new ContentValues[reminderList.size()];
        for(int i = 0; i<reminderList.size(); i++){
            values[i] = new ContentValues();
            values[i].put("minutes", Integer.parseInt(reminderList.get(i)));
            values[i].put("method", 1);
            values[i].put("event_id", Integer.parseInt(event_id));
        }
        return values;
    }

    /**
     * Turns each non-null ContentValues into an insert on uri whose event_id is filled from the
     * first operation's result when the batch runs; a null entry is skipped, so fewer operations
     * than values.length can be added.
     */
    private void addOps(ArrayList arrayList,Uri uri,ContentValues[] values){
        for (int i = 0; i < values.length; i++) {
            ContentProviderOperation.Builder build = ContentProviderOperation.newInsert(uri);
            // Index 0 is the event insert that updateDatabse adds before calling here: with
            // reminders for 10 and 30 minutes the batch is [event, reminder 10, reminder 30], and
            // both reminders receive the new event's id.
            build.withValueBackReference("event_id", 0);
            if (values[i] != null) {
                build.withValues(values[i]);
                arrayList.add(build.build());
            }
        }
    }
}
