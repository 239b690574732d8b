package ui.kit.shared.tv.dialogpattern;

import com.huawei.KoBackup.R;

/**
 * Attribute arrays, and the index of each attribute in them of the widget kit.
 */
public final class Styleable {
    public static final int[] HwFocusedRelativeLayout = R.styleable.HwFocusedRelativeLayout;
    public static final int HwFocusedRelativeLayout_hwFocusedPathColor =
        R.styleable.HwFocusedRelativeLayout_hwFocusedPathColor;

    private Styleable() {
    }
}
