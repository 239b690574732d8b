package app.calendar.ical;

import java.util.TimeZone;

/**
 * Some common function process methods or common values.
 */
public class CalendarUtils {
	/**
	 * Returns the duration between start and end as "P<seconds>S".
	 * @param dstart  event start date
	 * @param dend  event end date
	 */
	public static String formatDuration(long dstart, long dend){
		// Integer division truncates toward zero: 0 to 90500 ms gives "P90S". An end before the
		// start gives a negative count.
		long delta = (dend - dstart) / 1000;
		return  "P" + delta + "S";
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
		// The magnitude is split into hours and minutes. 19800000 ms gives 5 and 30, so "+05:30".
		final int hours = rawOffsetMs/ (3600 * 1000);
		final int minutes = rawOffsetMs % (3600 * 1000) / (60 * 1000);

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

    /** Days of a non-leap year before the start of each month, January first. */
    public static final int[] DAYS_BEFORE_MONTH = {
            0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334
    };


 }
