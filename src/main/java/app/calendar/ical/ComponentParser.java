package app.calendar.ical;

import app.calendar.ical.Ical.IcalProperty;
import app.calendar.ical.Ical.IcalPropertyTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads calendar text (vCalendar or iCalendar) into its components: BEGIN:NAME opens one inside
 * the current one, END closes the current one, and every other line is a property of it.
 */
public final class ComponentParser {
    private ComponentParser() {
    }

    /**
     * The text is no calendar.
     */
    public static class ParseError extends Exception {
        private static final long serialVersionUID = 1L;

        public ParseError(String message) {
            super(message);
        }
    }

    /**
     * A component (VCALENDAR, VEVENT, VALARM ...): its properties and the components inside it.
     */
    public static class CalendarComponent extends IcalPropertyTable {
        private final String name;

        private final List<CalendarComponent> children = new ArrayList<>();

        public CalendarComponent(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public List<CalendarComponent> getChildren() {
            return children;
        }
    }

    /**
     * Returns the outermost component. Lines may end in CRLF or LF; an END closes the component
     * that is open, and components still open at the end of the text are closed there.
     */
    public static CalendarComponent parse(String text) throws ParseError {
        if (text == null) {
            throw new ParseError("no text");
        }
        CalendarComponent root = null;
        List<CalendarComponent> open = new ArrayList<>();
        for (String line : text.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String head = line.substring(0, colon).trim();
            String value = line.substring(colon + 1);
            if ("BEGIN".equalsIgnoreCase(head)) {
                CalendarComponent component = new CalendarComponent(value.trim().toUpperCase());
                if (open.isEmpty()) {
                    if (root != null) {
                        continue;
                    }
                    root = component;
                } else {
                    open.get(open.size() - 1).getChildren().add(component);
                }
                open.add(component);
            } else if ("END".equalsIgnoreCase(head)) {
                if (!open.isEmpty()) {
                    open.remove(open.size() - 1);
                }
            } else if (!open.isEmpty()) {
                open.get(open.size() - 1).addProperty(parseProperty(head, value));
            }
        }
        if (root == null) {
            throw new ParseError("no BEGIN line");
        }
        return root;
    }

    private static IcalProperty parseProperty(String head, String value) {
        String[] pieces = head.split(";");
        Map<String, String> parameters = new LinkedHashMap<>();
        for (int i = 1; i < pieces.length; i++) {
            int eq = pieces[i].indexOf('=');
            if (eq > 0) {
                parameters.put(pieces[i].substring(0, eq).trim().toUpperCase(), pieces[i].substring(eq + 1).trim());
            } else {
                // vCalendar 1.0 allows a bare parameter value, as in "DESCRIPTION;QUOTED-PRINTABLE:".
                parameters.put(pieces[i].trim().toUpperCase(), "");
            }
        }
        return new IcalProperty(pieces[0], parameters, value);
    }
}
