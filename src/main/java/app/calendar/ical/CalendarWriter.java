/*
 * Base for writers whose subclasses supply the output stream and write the header, each event and
 * the footer. Times are formatted through two SimpleDateFormats pinned to UTC.
 */
package app.calendar.ical;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base class for writing stored event data, header and properties to an output stream.
 */
public abstract class CalendarWriter {

    public  SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
    public SimpleDateFormat utcDateFormat;

    /**
     * The calendarHeader argument is not stored. Both formats are set to UTC so the literal 'Z'
     * suffix matches the time that is written.
     */
    public CalendarWriter(CalendarHeader calendarHeader) {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcDateFormat = new SimpleDateFormat(
                "yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public abstract void setOutputStream(OutputStream os);

    public abstract void writeFooter() throws IOException;

    public abstract void writeEvent(EventInfo event) throws IOException;

    public abstract void writeHeader(String timezone) throws IOException;

    /**
     * Returns true for null, empty or whitespace-only strings; for example, "  " trims to length
     * 0.
     */
    public boolean isBlank(String value) {
        if (value == null || value.trim().length() < 1)
            return true;
        return false;
    }

}
