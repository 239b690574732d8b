package app.calendar.ical;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The pieces of a parsed calendar text: a property (name, parameters and value), a table of the
 * properties of one component, and the failure to read them.
 */
public final class Ical {
    private Ical() {
    }

    /**
     * A property or value that cannot be read.
     */
    public static class IcalParseException extends ComponentParser.ParseError {
        private static final long serialVersionUID = 1L;

        public IcalParseException(String message) {
            super(message);
        }
    }

    /**
     * One line "NAME;PARAM=VALUE:value"; names and parameter names are kept in upper case.
     */
    public static class IcalProperty {
        private final String name;

        private final Map<String, String> parameters = new LinkedHashMap<>();

        private final String value;

        public IcalProperty(String name, Map<String, String> parameters, String value) {
            this.name = name.toUpperCase(Locale.ENGLISH);
            if (parameters != null) {
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    this.parameters.put(entry.getKey().toUpperCase(Locale.ENGLISH), entry.getValue());
                }
            }
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        /**
         * The parameter's value, or null when the property has none of that name.
         */
        public String getParameter(String parameter) {
            return parameters.get(parameter.toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * The properties of one component, in their order, found by name.
     */
    public static class IcalPropertyTable {
        private final Map<String, List<IcalProperty>> properties = new LinkedHashMap<>();

        public void addProperty(IcalProperty property) {
            List<IcalProperty> list = properties.get(property.getName());
            if (list == null) {
                list = new ArrayList<>();
                properties.put(property.getName(), list);
            }
            list.add(property);
        }

        /**
         * The first property of that name, or null.
         */
        public IcalProperty getProperty(String name) {
            List<IcalProperty> list = properties.get(name.toUpperCase(Locale.ENGLISH));
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        /**
         * Every property of that name; an empty list when there is none.
         */
        public List<IcalProperty> getProperties(String name) {
            List<IcalProperty> list = properties.get(name.toUpperCase(Locale.ENGLISH));
            return list == null ? new ArrayList<IcalProperty>() : list;
        }
    }
}
