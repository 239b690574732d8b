package app.imagebutton.resource;

/**
 * HwImageButton attrs info.
 *
 */
public final class ImageButtonAttrs {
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

    /**
     * hwImageButtonWaitingIconColor Attribute.
     */
    public static final int hwImageButtonWaitingIconColor = 0x7f0400d7;

    /**
     * hwImageButtonStyle Attribute.
     */
    public static final int hwImageButtonStyle = 0x7f0400d6;
}
