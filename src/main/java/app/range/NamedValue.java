/*
 * Base for typed values that carry only a fixed label.
 */
package app.range;

public abstract class NamedValue<T> {
    public final String label;

    public NamedValue(String label) {
        this.label = label;
    }
}
