package app.theme.colors;

/**
 * Widget attrs info.
 *
 */
public final class WidgetAttrs {
    /**
     * hwFillColor Attribute.
     */
    public static final int hwFillColor = 0x7f0400c5;

    /**
     * hwBlurEffectEnable Attribute.
     */
    public static final int hwBlurEffectEnable = 0x7f0400a3;

    /**
     * hwClickEffectStyle Attribute.
     */
    public static final int hwClickEffectStyle = 0x7f0400b2;
    /**
     * hwClickEffectColor Attribute.
     */
    public static final int hwClickEffectColor = 0x7f0400ad;
    /**
     * hwClickEffectAlpha Attribute.
     */
    public static final int hwClickEffectAlpha = 0x7f0400ac;
    /**
     * hwClickEffectCornerRadius Attribute.
     */
    public static final int hwClickEffectCornerRadius = 0x7f0400ae;
    /**
     * hwClickEffectMaxRecScale Attribute.
     */
    public static final int hwClickEffectMaxRecScale = 0x7f0400b0;
    /**
     * hwClickEffectMinRecScale Attribute.
     */
    public static final int hwClickEffectMinRecScale = 0x7f0400b1;

    /**
     * hwClickEffectForceDoScaleAnim Attribute.
     */
    public static final int hwClickEffectForceDoScaleAnim = 0x7f0400af;

    /**
     * hwFromXDelta attribute.
     */
    public static final int hwFromXDelta = 0x7f0400ce;

    /**
     * hwFromYDelta attribute.
     */
    public static final int hwFromYDelta = 0x7f0400cf;

    /**
     * hwToXDelta attribute.
     */
    public static final int hwToXDelta = 0x7f0400ff;

    /**
     * hwToYDelta attribute.
     */
    public static final int hwToYDelta = 0x7f040100;

    /**
     * hwProgressBarStyle attribute.
     */
    public static final int hwProgressBarStyle = 0x7f0400e4;

    /**
     * hwProgressBarRingWidth attribute.
     */
    public static final int hwProgressBarRingWidth = 0x7f0400e3;

    /**
     * hwProgressBarRingTrackColor attribute.
     */
    public static final int hwProgressBarRingTrackColor = 0x7f0400e1;

    /**
     * hwProgressBarTickWidth attribute.
     */
    public static final int hwProgressBarTickWidth = 0x7f0400e5;

    /**
     * hwProgressBarRingType attribute.
     */
    public static final int hwProgressBarRingType = 0x7f0400e2;

    /**
     * hwBgStartColor Attribute.
     */
    public static final int hwBgStartColor = 0x7f0400a2;

    /**
     * hwBgEndColor Attribute.
     */
    public static final int hwBgEndColor = 0x7f0400a1;

    /**
     * hwColumnEnabled Attribute.
     */
    public static final int hwColumnEnabled = 0x7f0400b4;

    /**
     * hwClickAnimationEnabled Attribute.
     */
    public static final int hwClickAnimationEnabled = 0x7f0400aa;

    /**
     * hwFocusedGradientAnimEnabled Attribute.
     */
    public static final int hwFocusedGradientAnimEnabled = 0x7f0400ca;

    /**
     * hwFocusedScaleAnimEnabled Attribute.
     */
    public static final int hwFocusedScaleAnimEnabled = 0x7f0400cd;

    /**
     * hwFocusedElevationEnabled Attribute.
     */
    public static final int hwFocusedElevationEnabled = 0x7f0400c9;

    /**
     * hwFocusedPathColor Attribute.
     */
    public static final int hwFocusedPathColor = 0x7f0400cc;
}
