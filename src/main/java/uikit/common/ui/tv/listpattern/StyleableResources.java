/*
 * Exposes the focus gradient linear layout's styleable array and the index of each of its
 * attributes, copied from the generated R class, so that attribute reading can look up each value
 * by name.
 */
package uikit.common.ui.tv.listpattern;

import com.huawei.KoBackup.R;

/**
 * Attribute arrays, and the index of each attribute in them of the widget kit.
 */
public final class StyleableResources {
    /**
     * This array goes to obtainStyledAttributes, and each index below selects one value from the
     * TypedArray that comes back.
     */
    public static final int[] HwFocusGradientLinearLayout = R.styleable.HwFocusGradientLinearLayout;
    /**
     * The focused and normal elevation values are a pair, giving the layout's elevation with and
     * without focus.
     */
    public static final int HwFocusGradientLinearLayout_hwFocusGradientFocusedElevation =
        R.styleable.HwFocusGradientLinearLayout_hwFocusGradientFocusedElevation;
    public static final int HwFocusGradientLinearLayout_hwFocusGradientNormalElevation =
        R.styleable.HwFocusGradientLinearLayout_hwFocusGradientNormalElevation;
    /**
     * The enabled flags (elevation, gradient, item click and scale) each switch one focus effect,
     * and the path colour sets the outline drawn around the focused layout.
     */
    public static final int HwFocusGradientLinearLayout_hwFocusedElevationEnabled =
        R.styleable.HwFocusGradientLinearLayout_hwFocusedElevationEnabled;
    public static final int HwFocusGradientLinearLayout_hwFocusedGradientAnimEnabled =
        R.styleable.HwFocusGradientLinearLayout_hwFocusedGradientAnimEnabled;
    public static final int HwFocusGradientLinearLayout_hwFocusedItemClickAnimEnabled =
        R.styleable.HwFocusGradientLinearLayout_hwFocusedItemClickAnimEnabled;
    public static final int HwFocusGradientLinearLayout_hwFocusedPathColor =
        R.styleable.HwFocusGradientLinearLayout_hwFocusedPathColor;
    public static final int HwFocusGradientLinearLayout_hwFocusedScaleAnimEnabled =
        R.styleable.HwFocusGradientLinearLayout_hwFocusedScaleAnimEnabled;

    private StyleableResources() {
    }
}
