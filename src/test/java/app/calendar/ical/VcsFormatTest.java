/*
 * Round-trips two events through the factory's writer, ComponentParser and the factory's property
 * parser, and compares each with its original by toString. The other tests feed hand-written lines
 * through a helper that wraps them in a minimal calendar with a DTSTART and returns the parsed
 * description. They also check that text without BEGIN:VCALENDAR is refused and that an event
 * lacking a start is not parsed.
 */
package app.calendar.ical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.calendar.ical.ComponentParser.CalendarComponent;
import app.calendar.ical.ComponentParser.ParseError;
import app.calendar.ical.factory.CalendarFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * The calendar file rules: events written by the factory's writer come back from the component
 * parser and the factory's reader, even without the last END line, and text that is no calendar
 * is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VcsFormatTest {
    @Test
    public void writtenEventsParseBack() throws Exception {
        // Title and description hold an equals sign, non-ASCII characters, a newline, a colon and
        // a semicolon, all of which must survive writing and parsing.
        EventInfo first = event("Team = meeting \u4f1a\u8bae", "line 1\nline 2: a;b", 1700000000000L);
        first.reminders = Arrays.asList("10", "60");
        first.hasAlarm = "1";
        first.rrule = "FREQ=WEEKLY;BYDAY=MO";
        first.allDay = true;
        first.status = "1";
        first.accessLevel = 2;
        EventInfo second = event("Dentist", null, 1710000000000L);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CalendarHeader header = new CalendarHeader("Asia/Shanghai", "2.0");
        CalendarWriter writer = CalendarFactory.createWriter(header);
        writer.setOutputStream(out);
        writer.writeHeader(header.timezone);
        writer.writeEvent(first);
        writer.writeEvent(second);
        writer.writeFooter();
        String text = out.toString(StandardCharsets.UTF_8.name());
        // Pins the first three CRLF-ended lines, with VERSION:1.0 written even though the header
        // was built with 2.0.
        assertTrue(text.startsWith("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nTZ:Asia/Shanghai\r\n"));

        // The restore drops the last event's END line before it parses the text.
        CalendarComponent calendar = ComponentParser.parse(text.replace("END:VEVENT\r\nEND:VCALENDAR", ""));
        CalendarHeader readHeader = new CalendarHeader(calendar);
        assertEquals("Asia/Shanghai", readHeader.timezone);
        List<CalendarComponent> events = calendar.getChildren();
        assertEquals(2, events.size());
        PropertyParser parser = CalendarFactory.createParser(readHeader);
        EventInfo back = new EventInfo();
        assertTrue(parser.parseProperty(events.get(0), back, readHeader.timezone));
        assertEquals(first.toString(), back.toString());
        // The same EventInfo is reused, so the second parse must replace every field, the null
        // description included, for toString to match.
        assertTrue(parser.parseProperty(events.get(1), back, readHeader.timezone));
        assertEquals(second.toString(), back.toString());
    }

    @Test
    public void foldedLineIsReadWhole() throws Exception {
        // A CRLF followed by a space continues the previous line. Both are dropped, giving "first
        // part,second part" with no added space.
        assertEquals("first part,second part", description("DESCRIPTION:first part,\r\n second part\r\n"));
    }

    @Test
    public void eightBitTextIsKeptAsIs() throws Exception {
        // With ENCODING=8BIT the value, including the equals sign, is kept as written rather than
        // read as an escape.
        assertEquals("Caf\u00e9 = 5", description("DESCRIPTION;ENCODING=8BIT:Caf\u00e9 = 5\r\n"));
    }

    @Test(expected = ParseError.class)
    public void textWithoutCalendarIsRefused() throws Exception {
        ComponentParser.parse("SUMMARY:no calendar here\r\n");
    }

    @Test
    public void eventWithoutStartIsSkipped() throws Exception {
        CalendarComponent calendar = ComponentParser.parse("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nSUMMARY:x\r\n");
        EventInfo event = new EventInfo();
        // A parser made with a null header still works here. The event lacks DTSTART, so
        // parseProperty returns false.
        assertFalse(CalendarFactory.createParser(null).parseProperty(calendar.getChildren().get(0), event, "UTC"));
    }

    private static String description(String lines) throws Exception {
        CalendarComponent calendar = ComponentParser.parse("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\n"
            + "DTSTART:20240101T090000Z\r\n" + lines + "END:VEVENT\r\nEND:VCALENDAR\r\n");
        EventInfo event = new EventInfo();
        assertTrue(CalendarFactory.createParser(null).parseProperty(calendar.getChildren().get(0), event,
            "UTC"));
        return event.description;
    }

    private static EventInfo event(String title, String description, long start) {
        EventInfo event = new EventInfo();
        event.clear();
        event.title = title;
        event.description = description;
        event.location = "Room 1";
        event.dtStart = start;
        // End is start plus 3,600,000 ms, one hour, and the last date equals the end.
        event.dtEnd = start + 3600000L;
        event.lastDate = event.dtEnd;
        event.timeZone = "Asia/Shanghai";
        event.hasAlarm = "0";
        event.status = null;
        event.accessLevel = 0;
        return event;
    }
}
