/*
 * Integer resource IDs for the attributes the text view reads. The three hwAutoSize IDs form
 * TextViewStyleables.HwTextView, and the others share their values with the same-named SwitchAttrs
 * constants.
 */
package c.c.i.textviewres;

public final class TextViewAttrs {
    public static final int hwAutoSizeMinTextSize = 2130968733;
    public static final int hwAutoSizeStepGranularity = 2130968734;
    public static final int hwAutoSizeTextType = 2130968735;
    public static final int hwBgEndColor = 2130968737;
    public static final int hwBgStartColor = 2130968738;
    public static final int hwClickAnimationEnabled = 2130968746;
    public static final int hwColumnEnabled = 2130968756;
    public static final int hwFocusedElevationEnabled = 2130968777;
    public static final int hwFocusedGradientAnimEnabled = 2130968778;
    public static final int hwFocusedPathColor = 2130968780;
    public static final int hwFocusedScaleAnimEnabled = 2130968781;
    public static final int hwTextViewStyle = 2130968828;
}
