/*
 * One ascending attribute array for the text view, with index constants giving each attribute's
 * TypedArray position.
 */
package c.c.i.textviewres;

public final class TextViewStyleables {
    public static final int[] HwTextView = {2130968733, 2130968734, 2130968735};
    public static final int HwTextView_hwAutoSizeMinTextSize = 0;
    public static final int HwTextView_hwAutoSizeStepGranularity = 1;
    public static final int HwTextView_hwAutoSizeTextType = 2;
}
