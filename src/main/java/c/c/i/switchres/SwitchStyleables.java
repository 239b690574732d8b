/*
 * Attribute ID arrays for the switch widget's styleables, each paired with index constants that
 * give an attribute's position in the TypedArray returned by obtainStyledAttributes.
 */
package c.c.i.switchres;

public final class SwitchStyleables {
    /**
     * Entries are in ascending order, and each index constant below must match its position, e.g.
     * HwClickEffect_hwClickEffectColor = 2 reads the third entry.
     */
    public static final int[] HwClickEffect = {2130968739, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753};
    public static final int HwClickEffect_hwBlurEffectEnable = 0;
    public static final int HwClickEffect_hwClickEffectAlpha = 1;
    public static final int HwClickEffect_hwClickEffectColor = 2;
    public static final int HwClickEffect_hwClickEffectCornerRadius = 3;
    public static final int HwClickEffect_hwClickEffectForceDoScaleAnim = 4;
    public static final int HwClickEffect_hwClickEffectMaxRecScale = 5;
    public static final int HwClickEffect_hwClickEffectMinRecScale = 6;
    /**
     * Holds the single hwLayoutPadding attribute, read at index 0.
     */
    public static final int[] HwSwitch = {2130968793};
    public static final int HwSwitch_hwLayoutPadding = 0;
    public static final int[] HwTranslateAnimation = {2130968782, 2130968783, 2130968831, 2130968832};
    public static final int HwTranslateAnimation_hwFromXDelta = 0;
    public static final int HwTranslateAnimation_hwFromYDelta = 1;
    public static final int HwTranslateAnimation_hwToXDelta = 2;
    public static final int HwTranslateAnimation_hwToYDelta = 3;
}
