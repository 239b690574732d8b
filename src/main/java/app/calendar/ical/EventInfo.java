/*
 * Holds one calendar event's fields for ics/vcs export. readFromCursor fills them from an events
 * row, then calls loadReminders, which queries the reminders for that row's _id. loadReminders
 * passes the resulting cursor to parseReminders, which keeps the minutes of alert reminders and
 * sets hasAlarm to "1" when it finds one. clear resets the fields other than uid and reminders so
 * the object can be reused.
 */
package app.calendar.ical;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Reminders;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Store the ics/vcs properties data.
 */
public class EventInfo {
    public boolean allDay;
	public int accessLevel;
	public int calendarType;
    public String title;
    public String description;
    public String location;
    public String timeZone;
    public String uid;
    public String status;
    public String rrule;
    public String duration;
    /**
     * Epoch milliseconds from the dtstart column; after clear, -1 marks it as unset.
     */
    public long dtStart;
    public long dtEnd;
    public long lastDate;
    /**
     * Kept as a string; parseReminders sets it to "1" when it finds an alert reminder.
     */
    public String hasAlarm;
    public String imageType;
    /**
     * Minutes of alert reminders, as strings. It is null when the reminder query failed or
     * returned no rows.
     */
    public List<String> reminders;

    /**
     * -1 marks unset times and an unset access level, while uid and reminders keep their old
     * values.
     */
    public void clear(){
    	description = null;
        dtEnd = -1l;
        dtStart = -1l;
        duration = null;
        hasAlarm = null;
        lastDate = -1l;
        rrule = null;
        status = null;
        title = null;
        location = null;
		timeZone = null;
        accessLevel = -1;
        allDay = false;
        imageType = null;
        calendarType = 0;
    }

    @Override
    public String toString() {
        return "EventInfo [description=" + description +
                ", dtend=" + dtEnd +
                ", dtstart=" + dtStart
                + ", duration=" + duration + ", hasAlarm=" + hasAlarm
                + ", lastDate=" + lastDate + ", rrule=" + rrule
                + ", status=" + status + ", title=" + title
                + ", eventLocation=" + location + ", uid=" + uid + ", visibilty = " +
                accessLevel + ", reminderList=" +reminders
                + ", eventImageType=" + imageType + ", eventCalendarType=" + calendarType + "]";
    }

    /**
	 * Read information from a database
	 * @param cursor a cursor of database
	 */
	public void readFromCursor(Cursor cursor, Context mContext) {
		// A null cursor leaves every field untouched. The cursor must include every column read
		// below, because each read looks its column up by name.
		if (cursor != null) {
			this.description = cursor.getString(cursor
					.getColumnIndex("description"));
			this.dtStart = cursor.getLong(cursor
					.getColumnIndex("dtstart"));
			this.dtEnd = cursor.getLong(cursor
					.getColumnIndex("dtend"));
			this.duration = cursor.getString(cursor
					.getColumnIndex("duration"));
			this.location = cursor.getString(cursor
					.getColumnIndex("eventLocation"));
			this.hasAlarm = cursor.getString(cursor
					.getColumnIndex("hasAlarm"));
			this.rrule = cursor.getString(cursor
					.getColumnIndex("rrule"));
			this.status = cursor.getString(cursor
					.getColumnIndex("eventStatus"));
			this.title = cursor.getString(cursor
					.getColumnIndex("title"));
			this.imageType = cursor.getString(cursor
					.getColumnIndex("event_image_type"));
			this.calendarType = cursor.getInt(cursor
					.getColumnIndex("event_calendar_type"));
            this.lastDate = cursor.getLong(cursor
                    .getColumnIndex("lastDate"));
			this.accessLevel = cursor.getInt(cursor
					.getColumnIndex("accessLevel"));
            // Any allDay value other than 1 counts as false.
            this.allDay = 1 == cursor.getInt(cursor
                    .getColumnIndex("allDay"));
			this.timeZone = cursor.getString(cursor
					.getColumnIndex("eventTimezone"));
			// A missing or empty zone falls back to the device's current zone id.
			if(timeZone == null || timeZone.length() == 0)
			{
				timeZone = Time.getCurrentTimezone();
			}
			// Reminders come from a separate provider query keyed on this row's _id.
			loadReminders(mContext, cursor.getInt(cursor.getColumnIndex("_id"))) ;
		}

	}
	public List<String> parseReminders(Cursor cursor) {
		// The existing list is reused, so a list returned by an earlier call is emptied and
		// refilled.
		if(reminders == null) {
			reminders = new ArrayList<String>();
		} else {
			reminders.clear();
		}

		// Reading starts at the cursor's current row, so the caller must position the cursor
		// first; loadReminders does this with moveToFirst.
		while(!cursor.isAfterLast()) {
			Integer method = cursor.getInt(cursor
					.getColumnIndex("method"));
			// Only alert reminders are kept. With methods alert, email and alert, the list ends
			// with two entries.
			if(Reminders.METHOD_ALERT == method) {
				String minutes = cursor.getString(cursor
						.getColumnIndex("minutes"));
				reminders.add(minutes);
				hasAlarm = "1";
			}
			cursor.moveToNext();
		}

		return reminders;
	}

	public void loadReminders(Context context, int event_id) {
		ContentResolver cr = context.getContentResolver();
		// For id 42, the selection matches reminder rows whose event id equals 42.
		String selection = (CalendarContract.Reminders.EVENT_ID + " = " + event_id);
		Cursor cursor = null;
		// A failed query is logged and leaves cursor null, which the next block treats as having
		// no reminders.
		try {
			cursor = cr.query(CalendarContract.Reminders.CONTENT_URI, null, selection, null, null);
		} catch (SecurityException e) {
			Log.e("EventInfo", "Some permission error may happened!");
		} catch (Exception e) {
			Log.e("EventInfo", e.getMessage());
		}
		List<String> reminders = null;

		try {
			if (cursor != null) {
				if (cursor.moveToFirst())
					reminders = parseReminders(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Replaces any earlier list, and leaves null when there was no cursor or no rows.
		this.reminders = reminders;
	}
}
