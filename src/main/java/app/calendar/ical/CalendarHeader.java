/*
 * Builds a calendar header, meaning a time zone and a version, either from a parsed property table
 * or from two given strings. It also formats a zone's raw UTC offset as a signed hours:minutes
 * string, which serves as the fallback time zone.
 */
package app.calendar.ical;

import android.text.format.Time;

import java.util.TimeZone;

import app.calendar.ical.Ical.IcalParseException;
import app.calendar.ical.Ical.IcalPropertyTable;
import app.calendar.ical.Ical.IcalProperty;

public  class CalendarHeader {
	public String timezone;
	public String version;

	/**
	 * With a null table both fields stay null. A missing or empty TZ value falls back to the
	 * device zone's offset, and a missing VERSION leaves version null.
	 */
	public CalendarHeader(IcalPropertyTable propTable) throws IcalParseException {
		if (propTable != null) {

            IcalProperty tzProp = propTable.getProperty("TZ");
			if (tzProp != null) {
				timezone = tzProp.getValue();
			}
			if (timezone == null || "".equals(timezone)) {
				timezone = CalendarHeader.formatUtcOffset(Time.getCurrentTimezone());
			}

			IcalProperty verProp = propTable.getProperty("VERSION");
			if (verProp != null) {
				version = verProp.getValue();
			}
		}
	}
    /**
     * Formats the raw UTC offset of the given time zone as +HH:MM or -HH:MM.
     */
	public static String formatUtcOffset(final String id){
        final TimeZone tz = TimeZone.getTimeZone(id);
        final int offsetMs  = tz.getRawOffset();

        final StringBuffer sb = new StringBuffer();

        final int rawOffsetMs;
        if (offsetMs < 0){
            rawOffsetMs = 0 - offsetMs;
            sb.append("-");
        }
        else
        {
            rawOffsetMs = offsetMs;
            sb.append("+");
        }
        // The raw offset ignores daylight saving. Example: -19800000 ms gives the sign "-", then 5
        // hours and 30 minutes, so the result is "-05:30".
        final int hours = rawOffsetMs/ (3600 * 1000);
        final int minutes = rawOffsetMs % (3600 * 1000) / (60 * 1000);

        // Hours below 10 are zero-padded, so 5 becomes "05".
        if (hours < 10)
        {
            sb.append("0").append(hours).append(":");
        }
        else
        {
            sb.append(hours).append(":");
        }
        if (minutes < 10)
        {
            sb.append("0").append(minutes);
        }
        else
        {
            sb.append(minutes);
        }
        return sb.toString();
    }

    public CalendarHeader(String timezone, String version) {
        this.timezone = timezone;
        this.version = version;
    }
}
