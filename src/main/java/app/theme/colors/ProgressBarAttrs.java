/*
 * Index tables for three styleable attribute groups: each int array lists attribute ids in
 * ascending order, and each constant after it gives the position of one id in that array. A reader
 * looks an attribute up by the array plus its index. Reordering an array without renumbering its
 * index constants would pair names with the wrong ids.
 */
package app.theme.colors;

public final class ProgressBarAttrs {
    /**
     * Seven ids, so the click-effect indices run 0 to 6; the same seven values appear under
     * matching names in RecyclerViewAttrs.
     */
    public static final int[] HwClickEffect = {
            2130968739, 2130968748, 2130968749,
            2130968750, 2130968751,
            2130968752, 2130968753
    };
    public static final int HwClickEffect_hwBlurEffectEnable = 0;
    public static final int HwClickEffect_hwClickEffectAlpha = 1;
    public static final int HwClickEffect_hwClickEffectColor = 2;
    public static final int HwClickEffect_hwClickEffectCornerRadius = 3;
    public static final int HwClickEffect_hwClickEffectForceDoScaleAnim = 4;
    public static final int HwClickEffect_hwClickEffectMaxRecScale = 5;
    public static final int HwClickEffect_hwClickEffectMinRecScale = 6;
    /**
     * Five ids, indexed 0 to 4 by the constants below.
     */
    public static final int[] HwProgressBar = {
            2130968773, 2130968801, 2130968802,
            2130968803, 2130968805
    };
    public static final int HwProgressBar_hwFillColor = 0;
    public static final int HwProgressBar_hwProgressBarRingTrackColor = 1;
    public static final int HwProgressBar_hwProgressBarRingType = 2;
    public static final int HwProgressBar_hwProgressBarRingWidth = 3;
    public static final int HwProgressBar_hwProgressBarTickWidth = 4;
    /**
     * Four ids, indexed 0 to 3; hwToXDelta at index 2 is the third entry.
     */
    public static final int[] HwTranslateAnimation = {
            2130968782, 2130968783, 2130968831, 2130968832
    };
    public static final int HwTranslateAnimation_hwFromXDelta = 0;
    public static final int HwTranslateAnimation_hwFromYDelta = 1;
    public static final int HwTranslateAnimation_hwToXDelta = 2;
    public static final int HwTranslateAnimation_hwToYDelta = 3;
}
