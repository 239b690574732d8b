package ui.kit.shared.edittext;

import com.huawei.KoBackup.R;

/**
 * Attribute arrays, and the index of each attribute in them of the widget kit.
 */
public final class Styleable {
    public static final int[] HwEditText = R.styleable.HwEditText;
    public static final int HwEditText_hwFocusedPathColor = R.styleable.HwEditText_hwFocusedPathColor;

    private Styleable() {
    }
}
