/*
 * Backs up calendar events into one vCalendar file and restores them from it. onBackup opens a
 * cursor over events whose organizer is one of two account names, and implementComposeEntity then
 * writes a header built from the first row, one entry per row and a footer, closing the cursor and
 * stream at the end. onRestore reads the file, rejoins wrapped lines, parses the text into
 * components and inserts each new VEVENT with its reminders in one batch per event. Events whose
 * key fields match a row that already exists are skipped. Progress goes out through sendMsg, using
 * running and total counts kept in fields.
 */
package com.huawei.android.backup.service.logic.calendar.cmcc;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Handler.Callback;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;

import app.calendar.ical.CalendarHeader;
import app.calendar.ical.CalendarUtils;
import app.calendar.ical.CalendarWriter;
import app.calendar.ical.ComponentParser;
import app.calendar.ical.ComponentParser.CalendarComponent;
import app.calendar.ical.ComponentParser.ParseError;
import app.calendar.ical.EventInfo;
import app.calendar.ical.PropertyParser;
import app.calendar.ical.factory.CalendarFactory;
import app.backup.storage.IoUtils;
import app.backup.file2.BackupFileHelper;
import app.backup.file2.BackupFiles;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import c.c.c.b.backup.store.StoreHandler;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.logic.calendar.CalendarConfigTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// CHECKSTYLE:OFF
public class CMCCBackupCalendarCMCCImp extends CMCCBackupCalendar {

    public final static Uri CALENDER_EVENT_URI = Events.CONTENT_URI;

    public static final String AUTHORITY = "com.android.calendar";

    public static final String CALENDAR = "Calendar";

    public static final String BACKUP_CALENDAR_FILE_NAME = "calendar.vcs";

    /**
     * Number of VEVENT children in the parsed file, counted before any insert so progress messages
     * have a total.
     */
    public int mRestoreCount = 0;

    /**
     * Row count of the backup cursor, set by onBackup and used as the progress total and as
     * recordTotal.
     */
    public int mBackupCount;

    public Cursor mCursor;

    /**
     * Number of events written so far; it is incremented before each progress message, so the
     * first message reports 1.
     */
    public int mBackupIndex = 0;

    public String mBackupFileDir = "";

    public Context mContext = null;

    /**
     * Number of restored events processed; it counts only children that parsed as VEVENT.
     */
    public int mEventCount = 0;

    public static final String START_VCALENDAR_FLAG_STRING = "BEGIN:VCALENDAR";

    public static final String END_VCALENDAR_FLAG_STRING = "END:VCALENDAR";

    /**
     * Initialization information for backup
     *
     * @param context : Context
     */
    private int init(Context context) {
        // 2 means the query gave no cursor, either because it returned null or because it threw
        // BadParcelableException; 0 means a cursor is open and positioned at its first row.
        int flag = 2;

        try {
          mCursor = context.getContentResolver().query(
                  CALENDER_EVENT_URI,
                  null,
                  " (organizer is 'Phone' OR organizer is 'PC Sync') And deleted = 0 ", null, null);
        } catch (BadParcelableException ex) {
          BackupLog.logError(TAG, "query BadParcelable");
        }
        if (mCursor != null) {
            flag = 0;
            mCursor.moveToFirst();
        }

        return flag;
    }

    /**
     * Form the registration information objects
     */
    public int implementComposeEntity(Context context, Callback callback, Object obj) {
        boolean isOperateSuc = true;

        // An empty cursor returns 1, the success code, and writes no file; onBackup never gets
        // here in that case because it stops on a zero count.
        if ((mCursor != null) && (!mCursor.moveToFirst())) {
            return 1;
        }

        EventInfo info = null;
        OutputStream outputStream = null;
        CalendarHeader calendarHeader = null;
        CalendarWriter calendarBuilder = null;
        boolean isBegin = true;
        try {
            while (!((mCursor == null) || mCursor.isAfterLast())) {
              //Detects whether the cancel backup task if you cancel to delete the backup file
                if (isAbort()) {
                    // On abort, both the calendar directory and the whole current backup path are
                    // deleted, and 2 is returned.
                    BackupFileHelper.deleteFilePath(mBackupFileDir);
                    BackupFileHelper.deleteFilePath(BackupFiles.getCurrentBackupPath());
                    return 2;
                }

              info = new EventInfo();
              // read data from cursor
              info.readFromCursor(mCursor, context);
              // Header, writer and output stream are created only on the first row, so the file's
              // time zone comes from the first event read.
              if (isBegin) {
                calendarHeader = new CalendarHeader(info.timeZone, "2.0");
                calendarBuilder = CalendarFactory.createWriter(calendarHeader);
                mBackupFileDir = BackupFiles.getCurrentBackupPath() + File.separator + CALENDAR;
                outputStream = BackupFiles.openOutputStream(mBackupFileDir, BACKUP_CALENDAR_FILE_NAME);
              }
              // A write failure returns 2 straight away; the finally block still closes the cursor
              // and the stream.
              if (!writeComposeEntity(isBegin, calendarBuilder, outputStream, calendarHeader, info)) {
                return 2;
              }
              mBackupIndex++;
              mCursor.moveToNext();
              // Progress is reported after the cursor advances, e.g. the 3rd of 10 events sends
              // index 3 with total 10.
              sendMsg(0, mBackupIndex, mBackupCount, callback, obj);
              isBegin = false;
            }
            // The footer is written only if at least one row created a writer.
            if (calendarBuilder != null) {
              calendarBuilder.writeFooter();
            }
        } catch (IllegalArgumentException e) {
            BackupLog.logError(TAG, "Calendar Backup_implementComposeEntity fail");
            isOperateSuc = false;
        } catch (Exception e) {
            BackupLog.logError(TAG, "Calendar Backup_implementComposeEntity fail");
            isOperateSuc = false;
        } finally {
            // Closing runs on every exit, including abort and write failure, so mCursor is closed
            // once this method returns.
            isOperateSuc = closeClosable(outputStream, isOperateSuc);
        }

        return isOperateSuc ? 1 : 2;
    }

    /**
     * Closes the backup cursor and the stream, turning a successful result into failure if the
     * stream cannot be closed.
     */
    private boolean closeClosable(OutputStream outputStream, boolean res) {
      boolean isOperateSuc = res;

      if (null != mCursor) {
        mCursor.close();
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          BackupLog.logError(TAG, "outputStream close exception");
          isOperateSuc = false;
        }
      }
      return isOperateSuc;
    }

    /**
     * Form the registration information objects
     */
    private boolean writeComposeEntity(boolean isBegin, CalendarWriter calendarBuilder,
        OutputStream outputStream, CalendarHeader calendarHeader, EventInfo info) {
      // The first event writes the header followed by the event; a missing stream at that point
      // stops the backup.
      if (isBegin && (calendarBuilder != null)) {
        if (outputStream == null) {
          BackupLog.logError(TAG, "calendar backup outputStream create failure");
          return false;
        }

        calendarBuilder.setOutputStream(outputStream);
        try {
          calendarBuilder.writeHeader(calendarHeader.timezone);
          calendarBuilder.writeEvent(info);
        } catch (IOException e) {
          BackupLog.logError(TAG, "IOException");
          return false;
        }
      } else if (!isBegin && (calendarBuilder != null)) {
        // Later events append only their entry to the stream already attached to the writer.
        try {
          calendarBuilder.writeEvent(info);
        } catch (IOException e) {
          BackupLog.logError(TAG, "calendarBuilder.writeEvent fail");
          return false;
        }
      } else {
        BackupLog.logError(TAG, "other stations... ");
      }

      return true;
    }

    /**
     * CMCC calendar backup data importDataFromVCSFile
     *
     * @param fileName : String
     * @param fileDir : String
     */
    private boolean importDataFromVCSFile(String fileName, String fileDir, Callback callback, Object obj) {
        // Key values of events already on the device are read once before parsing; updateDatabase
        // checks each restored event against this set to skip duplicates.
        HashSet<Integer> existingKeys = BackupObject.buildCurrHashSet(mContext,
            CalendarConfigTable.CalendarVersionEight.Events.URI,
            CalendarConfigTable.CalendarVersionEight.Events.EVENT_FIELDS, null,
            CalendarConfigTable.CalendarVersionEight.Events.getKeywords());

        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader in = null;

        try {
          inputStream = SdCardFileUtils
              .getSdCardFileInputStream(SdCardFileUtils.getSdCardFile(fileDir + File.separator + fileName));
          inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
          in = new BufferedReader(inputStreamReader);
          String line = "";
          String prevString = "";
          StringBuilder temp = new StringBuilder();

          // Unfolds lines: a line without ':' is joined to the previous one without a break. For
          // "DESCRIPTION:ab=", "cd", "LOCATION:x" this gives "DESCRIPTION:abcd\r\n" and then
          // "LOCATION:x\r\n".
          while ((line = in.readLine()) != null) {
            // Lines containing the begin or end marker are dropped here, and a single pair is put
            // back around the rebuilt text afterwards.
            if (line.contains(START_VCALENDAR_FLAG_STRING)) {
              continue;
            }

            if (line.contains(END_VCALENDAR_FLAG_STRING)) {
              continue;
            }

            // A trailing '=' marks a soft line break, so it is removed before the next line is
            // joined on.
            if (line.endsWith("=")) {
              line = line.substring(0, line.length() - 1);
            }

            // Each line is buffered in prevString and written one step late, because only the
            // following line shows whether a line break belongs after it.
            if (line.contains(":")) {
              temp.append(prevString).append("\r\n");
            } else {
              temp.append(prevString);
            }
            prevString = line;
          }

          temp.insert(0, START_VCALENDAR_FLAG_STRING + "\r\n");
          // The last buffered line is flushed here, since the loop writes only lines that have a
          // successor.
          temp.append(prevString).append("\r\n").append(END_VCALENDAR_FLAG_STRING).append("\r\n");
          restoreCalendar(existingKeys, callback, obj, temp.toString());
        } catch (IOException e) {
          BackupLog.logError(TAG, "restore calendar failure, io exception happen");
          return false;
        } catch (Exception e) {
          BackupLog.logError(TAG, "restore calendar failure, general exception");
          return false;
        } finally {
          IoUtils.closeQuietly(in);
          IoUtils.closeQuietly(inputStreamReader);
          IoUtils.closeQuietly(inputStream);
        }
        return true;
    }

    /**
     * Restore the schedule data
     *
     * @param existingKeys (HashSet<Integer>): keys of the events already present
     * @param callback (Callback): progress callback
     * @param obj (Object): callback object
     * @param vcsText (String): vCalendar text
     */
    private void restoreCalendar(HashSet<Integer> existingKeys, Callback callback, Object obj, String vcsText)
        throws ParseError {
      // Parse errors propagate to importDataFromVCSFile, which catches them as a general exception
      // and reports failure.
      CalendarComponent component = ComponentParser.parse(vcsText);
      CalendarHeader calendarHeader = new CalendarHeader(component);
      PropertyParser parser = CalendarFactory.createParser(calendarHeader);
      List<CalendarComponent> calendarComponentList = component.getChildren();
      // First pass only counts VEVENT children so every progress message carries the final total.
      for (CalendarComponent child : calendarComponentList) {
        if (child.getName().equals("VEVENT")) {
          mRestoreCount++;
        }
      }

      // insert calendar
      if (getCalenderId(mContext)) {
        // One ContentValues and one EventInfo are reused for all children; values is cleared each
        // iteration, while the event is refilled by parseProperty.
        ContentValues values = new ContentValues();
        EventInfo event = new EventInfo();

        for (CalendarComponent child : calendarComponentList) {
          // An abort stops the restore but leaves already inserted events in place.
          if (BackupObject.isAbort()) {
            return;
          }

            values.clear();
            // Non-VEVENT children and events that fail to parse are skipped without counting or
            // any message.
            if (!(child.getName().equals("VEVENT") && parser.parseProperty(child, event, calendarHeader.timezone))) {
              continue;
            }

            // Message 3 follows a successful event and message 5 an unsuccessful one; mEventCount
            // counts both.
            boolean isRestoreSuc = updateDatabase(event, values, existingKeys);
          mEventCount++;
          if (isRestoreSuc) {
                sendMsg(3, mEventCount, mRestoreCount, callback, obj);
          } else {
                sendMsg(5, mEventCount, mRestoreCount, callback, obj);
            }
        }
      } else {
            // If no matching calendar account exists, nothing is inserted and a single failure
            // message is sent.
            sendMsg(5, mEventCount, mRestoreCount, callback, obj);
        }
    }

    /**
     * Restore the corresponding value to the insert database
     *
     * @param event : parsed event
     * @param values : values to insert
     * @param existingKeys : keys of the events already present
     * @return boolean
     */
    private boolean updateDatabase(EventInfo event, ContentValues values, HashSet<Integer> existingKeys) {
      // insert calendar
      setUpdateDatabaseValues(event, values);

        ContentResolver cr = mContext.getContentResolver();

      // An event whose key fields are already in existingKeys is treated as restored and is not
      // inserted again.
      if (BackupObject.containsKeys(values, CalendarConfigTable.CalendarVersionEight.Events.getKeywords(), existingKeys)) {
        return true;
      }

      ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

      // The event insert must stay first in the list, because each reminder insert refers back to
      // result 0 for its event_id.
      operationList.add(ContentProviderOperation
          .newInsert(CalendarConfigTable.CalendarVersionEight.Events.URI)
          .withValues(values)
          .build());

        List<String> reminderList = event.reminders;

        // An event without reminders is inserted alone.
        if (reminderList != null) {
          addOperation(operationList, CalendarConfigTable.CalendarVersionEight.Reminds.URI,
              buildRemainderContentValue(reminderList, "0"));
        }

        // Batch errors are logged inside applyBatchRestore and do not reach this method.
        applyBatchRestore(cr, operationList);
      values.clear();
      return true;
    }

    /**
     * set update database values
     *
     * @param event (EventInfo): parsed event
     * @param values (ContentValues): values to fill
     */
    private void setUpdateDatabaseValues(EventInfo event, ContentValues values) {
        // accountId and accountName come from getCalenderId, which restoreCalendar calls before
        // any event reaches this point.
        values.put("calendar_id", accountId);
        values.put("accessLevel", 0);
        values.put("hasExtendedProperties", 0);
        values.put("selfAttendeeStatus", 0);
        values.put("hasAttendeeData", 1);
        values.put("dtstart", event.dtStart);
      if (event.allDay) {
        values.put("allDay", 1);
      } else {
        values.put("allDay", 0);
      }

      // Recurring events store a duration instead of an end time; if the file gave none, it is
      // derived from dtStart and dtEnd.
      if (!TextUtils.isEmpty(event.rrule)) {
        if (event.duration == null) {
          event.duration = CalendarUtils.formatDuration(event.dtStart, event.dtEnd);
        }
          values.put("duration", event.duration);
          values.put("dtend", (Long) null);
          values.put("lastDate", (String) null);
        } else {
          values.put("dtend", event.dtEnd);
          values.put("duration", (String) null);
          values.put("lastDate", event.lastDate);
        }
        values.put("eventLocation", event.location);
        values.put("title", event.title);
        values.put("eventStatus", event.status);
        values.put("description", event.description);
        values.put("rrule", event.rrule);
        values.put("eventTimezone", event.timeZone);
        values.put("hasAlarm", event.hasAlarm);

        // event accessLevel
      if (event.accessLevel == -1) {
        // -1 is mapped to 0; this second accessLevel put replaces the 0 written above.
        event.accessLevel = 0;
      }
        values.put("accessLevel", event.accessLevel);

        // extra fields of event
        values.put("availability", 0);
        values.put("deleted", 0);
        values.put("guestsCanInviteOthers", 1);
        values.put("guestsCanModify", 0);
        values.put("guestsCanSeeGuests", 1);
        // Setting organizer to the account name lets a later backup select these events again with
        // its organizer filter.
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
     * apply BatchRestore method
     *
     * @param resolver (ContentResolver): content resolver
     * @param oplist (ArrayList<ContentProviderOperation>): operations to apply
     */
    private void applyBatchRestore(ContentResolver resolver, ArrayList<ContentProviderOperation> oplist) {
        try {
          // All operations go to the calendar authority as one batch; failures are only logged.
          ContentProviderResult[] results = resolver.applyBatch(AUTHORITY, oplist);
          if (results == null) {
            BackupLog.logError(TAG, "calendar restore failed");
          }
        } catch (IllegalArgumentException e) {
          BackupLog.logError(TAG, "applyBatchRestore fail");
        } catch (Exception e) {
          BackupLog.logError(TAG, "applyBatchRestore");
        }
    }

    private ContentValues[] buildRemainderContentValue(final List<String> reminders, String eventId) {
      // Builds one row per reminder string, read as minutes; a string that does not parse leaves
      // MINUTES unset, but the row is still built with the alert method.
      ContentValues[] reminderArray = new ContentValues[reminders.size()];
      for (int i = 0; i < reminders.size(); i++) {
        reminderArray[i] = new ContentValues();
        try {
          reminderArray[i].put(Reminders.MINUTES, Integer.parseInt(reminders.get(i)));
        } catch (NumberFormatException ex) {
          BackupLog.logError(TAG, "parse number error");
        }
        reminderArray[i].put(Reminders.METHOD, Reminders.METHOD_ALERT);

        try {
          // The event_id parsed here is an integer column; addOperation also sets event_id as a
          // back reference to the first operation's result.
          reminderArray[i].put("event_id", Integer.parseInt(eventId));
        } catch (NumberFormatException ex) {
          BackupLog.logError(TAG, "parse number error");
        }
      }

      return reminderArray;
    }

  /**
   * Adds one insert per reminder, linked to the event inserted by the first operation
   */
  private void addOperation(ArrayList<ContentProviderOperation> operationList, Uri uri, ContentValues[] contentvalues){
    for (ContentValues value : contentvalues) {
      Builder opsBuilder = ContentProviderOperation.newInsert(uri);
      // Back reference index 0 points at the event insert, which updateDatabase places first in
      // the list.
      opsBuilder.withValueBackReference("event_id", 0);
      // Null entries are skipped, so no operation is added for them.
      if (value != null) {
        opsBuilder.withValues(value);
        operationList.add(opsBuilder.build());
      }
    }
  }

    /**
     * Returns backupCount
     *
     * @return int backupCount
     */
    public int getCount() {
        // A null cursor counts as 0 rows.
        if (mCursor != null) {
            return mCursor.getCount();
        }

      return 0;
    }

    /**
     * Returns isAfterLast
     *
     * @return boolean
     */
    public boolean isAfterLast() {
        // With no cursor, iteration is treated as already finished.
        if (mCursor != null) {
            return mCursor.isAfterLast();
        }

      return true;
    }

    /**
     * Returns 2 if the query fails or finds no events, otherwise the result of
     * implementComposeEntity: 1 on success, 2 on abort or failure.
     */
    @Override
    public int onBackup(Context context, StoreHandler storeHandler, Callback callback,
                        Object obj) {
        if (init(context) != 0) {
            BackupLog.logError(TAG, "init backup fail");
            return 2;
        }

        mBackupCount = getCount();

        // With no rows the cursor is closed here, since implementComposeEntity, which normally
        // closes it, is not called.
        if (mBackupCount == 0) {
            BackupLog.logInfo(TAG, "no calendar exists");
            mCursor.close();
            return 2;
        }

        // Generate a vcs file
        int result = implementComposeEntity(context, callback, obj);
        // recordTotal is set to the cursor's row count even when writing ended early.
        backupFileModuleInfo.recordTotal = mBackupCount;

        return result;
    }

    /**
     * Recovery interfaces
     */
    @Override
    public int onRestore(Context context, StoreHandler storeHandler, Callback callback,
                         Object obj) {
        // mContext must be set before importing, because the key set, getCalenderId and the
        // inserts all use it.
        mContext = context;
      // Reads from the same Calendar subdirectory of the current backup path that backup writes
      // to.
      mBackupFileDir = BackupFiles.getCurrentBackupPath() + File.separator + CALENDAR;
      boolean imported = importDataFromVCSFile(BACKUP_CALENDAR_FILE_NAME, mBackupFileDir, callback, obj);

        // 2 when the file cannot be read or the import stops on an error; a single event that fails
        // shows only in the log and progress messages.
        return imported ? 0 : 2;
    }
}
