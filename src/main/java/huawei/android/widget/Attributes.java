/*
 * Holds a nested enum whose two constants distinguish single from multiple modes.
 */
package huawei.android.widget;

public class Attributes {
    public enum Mode {
        Single,
        Multiple
    }
}
