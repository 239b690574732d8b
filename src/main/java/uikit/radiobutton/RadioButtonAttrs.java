package uikit.radiobutton;

/**
 * RadioButtonAttrs
 */
public final class RadioButtonAttrs {
    /**
     * hwBgEndColor
     */
    public static final int hwBgEndColor = 2130968737;
    /**
     * hwBgStartColor
     */
    public static final int hwBgStartColor = 2130968738;
    /**
     * hwClickAnimationEnabled
     */
    public static final int hwClickAnimationEnabled = 2130968746;
    /**
     * hwColumnEnabled
     */
    public static final int hwColumnEnabled = 2130968756;
    /**
     * hwFocusedElevationEnabled
     */
    public static final int hwFocusedElevationEnabled = 2130968777;
    /**
     * hwFocusedGradientAnimEnabled
     */
    public static final int hwFocusedGradientAnimEnabled = 2130968778;
    /**
     * hwFocusedPathColor
     */
    public static final int hwFocusedPathColor = 2130968780;
    /**
     * hwFocusedScaleAnimEnabled
     */
    public static final int hwFocusedScaleAnimEnabled = 2130968781;
    /**
     * hwRadioButtonStyle
     */
    public static final int hwRadioButtonStyle = 2130968807;
}
