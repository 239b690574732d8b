/*
 * Stand-in for the vCard library that the contacts module names (no registry serves it under
 * these names): one property of a vCard, as the reader hands it on.
 */
package app.vcard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class VCardProperty {
    public final String name;

    public final Map<String, List<String>> parameters;

    public final List<String> values;

    public VCardProperty(String name, Map<String, List<String>> parameters, List<String> values) {
        this.name = name.toUpperCase(Locale.ENGLISH);
        this.parameters = parameters;
        this.values = values;
    }

    /** The TYPE values in upper case; empty when there is none. */
    List<String> types() {
        List<String> types = new ArrayList<>();
        List<String> given = parameters.get("TYPE");
        if (given != null) {
            for (String type : given) {
                types.add(type.toUpperCase(Locale.ENGLISH));
            }
        }
        return types;
    }

    /** The value at index, or "" past the end. */
    String value(int index) {
        return index < values.size() ? values.get(index) : "";
    }
}
