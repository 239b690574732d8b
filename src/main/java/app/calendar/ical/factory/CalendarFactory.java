/*
 * Builds a vCalendar 1.0 writer and a matching parser that share two lookup tables. STATUS and
 * ACCESS map numeric event fields to keywords by list index, and reminders in minutes become
 * absolute AALARM times counted back from the start. The writer sends CRLF lines straight to the
 * stream given by setOutputStream, so that call must come first, followed by writeHeader,
 * writeEvent for each event and writeFooter. The parser fills an EventInfo from one component's
 * property table and reads back the same indices and minute offsets the writer produced.
 */
package app.calendar.ical.factory;

import app.calendar.ical.CalendarHeader;
import app.calendar.ical.CalendarWriter;
import app.calendar.ical.EventInfo;
import app.calendar.ical.Ical.IcalParseException;
import app.calendar.ical.Ical.IcalProperty;
import app.calendar.ical.Ical.IcalPropertyTable;
import app.calendar.ical.PropertyParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Makes the writer and the reader of the calendar file, a vCalendar 1.0 text (calendar.vcs): one
 * VEVENT per event with its times in UTC, text values quoted-printable in UTF-8, and one AALARM
 * per reminder at the time it rings.
 */
public final class CalendarFactory {
    private static final String QP_PARAMS = ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:";

    /**
     * An event's status text is an index into this list: "1" writes STATUS:CONFIRMED, and reading
     * CONFIRMED gives "1" back.
     */
    private static final List<String> STATUS = Arrays.asList("TENTATIVE", "CONFIRMED", "DECLINED");

    /**
     * Index 0 is an empty placeholder. The writer writes only levels 1 to 3, and the parser's
     * indexOf gives 0 for it.
     */
    private static final List<String> ACCESS = Arrays.asList("", "CONFIDENTIAL", "PRIVATE", "PUBLIC");

    /**
     * One minute in milliseconds, used to turn reminder minutes into alarm times and back.
     */
    private static final long MINUTE = 60 * 1000L;

    private CalendarFactory() {
    }

    public static CalendarWriter createWriter(CalendarHeader header) {
        return new VcsWriter(header);
    }

    public static PropertyParser createParser(CalendarHeader header) {
        return new VcsParser();
    }

    /**
     * Writes the header with writeHeader (the time zone goes into TZ), the events, and closes
     * the calendar with writeFooter.
     */
    private static final class VcsWriter extends CalendarWriter {
        /**
         * Null until setOutputStream is called, and line writes to it directly, so any write
         * before then throws NullPointerException.
         */
        private OutputStream out;

        VcsWriter(CalendarHeader header) {
            super(header);
        }

        @Override
        public void setOutputStream(OutputStream os) {
            out = os;
        }

        @Override
        public void writeHeader(String timezone) throws IOException {
            line("BEGIN:VCALENDAR");
            line("VERSION:1.0");
            if (!isBlank(timezone)) {
                line("TZ:" + timezone);
            }
        }

        @Override
        public void writeEvent(EventInfo event) throws IOException {
            line("BEGIN:VEVENT");
            if (!isBlank(event.uid)) {
                line("UID:" + event.uid);
            }
            text("SUMMARY", event.title);
            text("DESCRIPTION", event.description);
            text("LOCATION", event.location);
            // DTSTART is always written because the parser rejects any VEVENT that lacks it.
            line("DTSTART:" + utcDateFormat.format(event.dtStart));
            // An end of 0 or less counts as none, and the parser reads a missing DTEND back as 0.
            if (event.dtEnd > 0) {
                line("DTEND:" + utcDateFormat.format(event.dtEnd));
            }
            if (!isBlank(event.duration)) {
                line("DURATION:" + event.duration);
            }
            if (!isBlank(event.rrule)) {
                line("RRULE:" + event.rrule);
            }
            if (event.allDay) {
                line("X-ALLDAY:1");
            }
            // A missing or non-numeric status falls back to -1, which writes no STATUS line; "2"
            // writes STATUS:DECLINED.
            int status = parseInt(event.status, -1);
            if (status >= 0 && status < STATUS.size()) {
                line("STATUS:" + STATUS.get(status));
            }
            // Level 0 writes no CLASS line, which matches the parser's default of 0 when CLASS is
            // absent.
            if (event.accessLevel > 0 && event.accessLevel < ACCESS.size()) {
                line("CLASS:" + ACCESS.get(event.accessLevel));
            }
            if (event.reminders != null) {
                for (String minutes : event.reminders) {
                    int before = parseInt(minutes, -1);
                    if (before >= 0) {
                        // A reminder of 15 with a start at 10:00:00 UTC rings at 09:45:00 UTC.
                        // Negative or unreadable reminders are skipped. The parser keeps only the
                        // text before the first ';'.
                        line("AALARM:" + utcDateFormat.format(event.dtStart - before * MINUTE) + ";;;");
                    }
                }
            }
            line("END:VEVENT");
        }

        /**
         * Ends the calendar.
         */
        @Override
        public void writeFooter() throws IOException {
            line("END:VCALENDAR");
        }

        /**
         * Null writes no line at all, but an empty string still writes the property with an empty
         * value.
         */
        private void text(String name, String value) throws IOException {
            if (value == null) {
                return;
            }
            line(name + QP_PARAMS + encode(value.getBytes(StandardCharsets.UTF_8)));
        }

        private void line(String text) throws IOException {
            out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Quoted-printable on one line: printable ASCII but '=' stays, every other byte is =XX.
         */
        private static String encode(byte[] data) {
            StringBuilder builder = new StringBuilder();
            for (byte b : data) {
                // Masking makes each byte 0 to 255, so the two UTF-8 bytes of é come out as
                // =C3=A9.
                int c = b & 0xFF;
                // '=' is escaped as =3D because the decoder reads '=' followed by two hex digits
                // as an escape. Control bytes such as a newline become =0A, which keeps multi-line
                // text on one line.
                if (c >= ' ' && c < 127 && c != '=') {
                    builder.append((char) c);
                } else {
                    builder.append(String.format("=%02X", c));
                }
            }
            return builder.toString();
        }
    }

    /**
     * Reads one VEVENT into an event; the time zone of the calendar becomes the event's.
     */
    private static final class VcsParser implements PropertyParser {
        /**
         * SimpleDateFormat is not thread-safe, so each parser owns its own instance. Times must
         * end in Z and are read in UTC.
         */
        private final SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);

        VcsParser() {
            utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        /**
         * Returns false when the event has no start time.
         */
        @Override
        public boolean parseProperty(IcalPropertyTable table, EventInfo event, String timezone)
            throws IcalParseException {
            // uid and reminders are set to null explicitly after clear(), so an event without UID
            // or AALARM leaves them null whatever the object held before.
            event.clear();
            event.uid = null;
            event.reminders = null;
            event.timeZone = timezone;
            IcalProperty start = table.getProperty("DTSTART");
            if (start == null) {
                return false;
            }
            event.dtStart = time(start);
            IcalProperty end = table.getProperty("DTEND");
            event.dtEnd = end == null ? 0L : time(end);
            // lastDate copies the end time, so it is 0 when DTEND is missing.
            event.lastDate = event.dtEnd;
            event.uid = value(table, "UID");
            event.title = value(table, "SUMMARY");
            event.description = value(table, "DESCRIPTION");
            event.location = value(table, "LOCATION");
            event.duration = value(table, "DURATION");
            event.rrule = value(table, "RRULE");
            event.allDay = "1".equals(value(table, "X-ALLDAY"));
            String status = value(table, "STATUS");
            // STATUS:TENTATIVE is stored as "0"; a keyword that is not in the list gives null.
            event.status = status == null || !STATUS.contains(status) ? null
                : String.valueOf(STATUS.indexOf(status));
            String access = value(table, "CLASS");
            // CONFIDENTIAL gives 1, and an unknown keyword's -1 from indexOf is raised to 0.
            event.accessLevel = access == null ? 0 : Math.max(0, ACCESS.indexOf(access));
            List<IcalProperty> alarms = table.getProperties("AALARM");
            if (!alarms.isEmpty()) {
                event.reminders = new ArrayList<>();
                for (IcalProperty alarm : alarms) {
                    // For an alarm at 09:45:00 and a start at 10:00:00, the difference gives "15".
                    // Integer division drops leftover seconds, and an alarm after the start gives
                    // a negative value.
                    String runTime = alarm.getValue().split(";")[0];
                    event.reminders.add(String.valueOf((event.dtStart - time(runTime)) / MINUTE));
                }
                event.hasAlarm = "1";
            } else {
                event.hasAlarm = "0";
            }
            return true;
        }

        private long time(IcalProperty property) throws IcalParseException {
            return time(property.getValue());
        }

        /**
         * A value that does not fit yyyyMMdd'T'HHmmss'Z' becomes IcalParseException and propagates
         * out of parseProperty, so the whole event fails rather than just that property.
         */
        private long time(String value) throws IcalParseException {
            try {
                return utcDateFormat.parse(value.trim()).getTime();
            } catch (ParseException e) {
                throw new IcalParseException("bad time " + value);
            }
        }

        private static String value(IcalPropertyTable table, String name) {
            IcalProperty property = table.getProperty(name);
            if (property == null) {
                return null;
            }
            String encoding = property.getParameter("ENCODING");
            // Text is decoded when ENCODING=QUOTED-PRINTABLE is given, or when the bare
            // QUOTED-PRINTABLE parameter is present; ComponentParser stores that one with an
            // empty, non-null value.
            if (!"QUOTED-PRINTABLE".equalsIgnoreCase(encoding)
                && property.getParameter("QUOTED-PRINTABLE") == null) {
                return property.getValue();
            }
            return decode(property.getValue());
        }

        private static String decode(String text) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // An '=' not followed by two hex digits is kept as a literal, so "a=b" stays
                // "a=b".
                if (c == '=' && isHex(text, i + 1)) {
                    bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    bytes.write(c);
                }
            }
            // The bytes are always read as UTF-8, whatever CHARSET the property carries, which
            // matches what the writer emits.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }

        private static boolean isHex(String text, int index) {
            return index + 1 < text.length() && Character.digit(text.charAt(index), 16) >= 0
                && Character.digit(text.charAt(index + 1), 16) >= 0;
        }
    }

    /**
     * The text is trimmed before parsing, and null or non-numeric text gives the fallback: " 30 "
     * gives 30, while "abc" with a fallback of -1 gives -1.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
