package widgetkit.shared.internal.buttonres;

import com.huawei.KoBackup.R;

/**
 * Attribute arrays, and the index of each attribute in them of the widget kit.
 */
public final class ButtonStyleables {
    public static final int[] HwButton = R.styleable.HwButton;
    public static final int HwButton_hwFocusedGradientAnimEnabled =
        R.styleable.HwButton_hwFocusedGradientAnimEnabled;
    public static final int HwButton_hwFocusedScaleAnimEnabled =
        R.styleable.HwButton_hwFocusedScaleAnimEnabled;

    private ButtonStyleables() {
    }
}
