/*
 * Integer resource IDs for the attributes the switch widget reads. Several values must stay equal
 * to other tables: the click-effect, padding and translate-delta IDs reappear as entries of the
 * SwitchStyleables arrays. The background, focus, column and click-animation IDs share their
 * values with the same-named TextViewAttrs constants.
 */
package c.c.i.switchres;

public final class SwitchAttrs {
    public static final int hwBgEndColor = 2130968737;
    public static final int hwBgStartColor = 2130968738;
    /**
     * hwBlurEffectEnable and the six hwClickEffect IDs from Alpha to MinRecScale make up
     * SwitchStyleables.HwClickEffect, while hwClickEffectStyle is not in that array.
     */
    public static final int hwBlurEffectEnable = 2130968739;
    public static final int hwClickAnimationEnabled = 2130968746;
    public static final int hwClickEffectAlpha = 2130968748;
    public static final int hwClickEffectColor = 2130968749;
    public static final int hwClickEffectCornerRadius = 2130968750;
    public static final int hwClickEffectForceDoScaleAnim = 2130968751;
    public static final int hwClickEffectMaxRecScale = 2130968752;
    public static final int hwClickEffectMinRecScale = 2130968753;
    public static final int hwClickEffectStyle = 2130968754;
    public static final int hwColumnEnabled = 2130968756;
    public static final int hwFocusedElevationEnabled = 2130968777;
    public static final int hwFocusedGradientAnimEnabled = 2130968778;
    public static final int hwFocusedPathColor = 2130968780;
    public static final int hwFocusedScaleAnimEnabled = 2130968781;
    public static final int hwFromXDelta = 2130968782;
    public static final int hwFromYDelta = 2130968783;
    public static final int hwLayoutPadding = 2130968793;
    public static final int hwSwitchStyle = 2130968825;
    public static final int hwToXDelta = 2130968831;
    public static final int hwToYDelta = 2130968832;
}
