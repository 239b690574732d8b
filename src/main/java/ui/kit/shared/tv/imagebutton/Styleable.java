/*
 * Exposes the image button's styleable attribute array and the index of each of its attributes,
 * copied from the generated R class.
 */
package ui.kit.shared.tv.imagebutton;

import com.huawei.KoBackup.R;

/**
 * Attribute arrays, and the index of each attribute in them of the widget kit.
 */
public final class Styleable {
    /**
     * obtainStyledAttributes takes this array, and each index constant below picks one slot of the
     * TypedArray that it returns.
     */
    public static final int[] HwImageButton = R.styleable.HwImageButton;
    public static final int HwImageButton_hwFocusedElevationEnabled =
        R.styleable.HwImageButton_hwFocusedElevationEnabled;
    public static final int HwImageButton_hwFocusedGradientAnimEnabled =
        R.styleable.HwImageButton_hwFocusedGradientAnimEnabled;
    public static final int HwImageButton_hwFocusedPathColor = R.styleable.HwImageButton_hwFocusedPathColor;
    public static final int HwImageButton_hwFocusedScaleAnimEnabled =
        R.styleable.HwImageButton_hwFocusedScaleAnimEnabled;
    public static final int HwImageButton_hwImageButtonWaitingIconColor =
        R.styleable.HwImageButton_hwImageButtonWaitingIconColor;

    private Styleable() {
    }
}
