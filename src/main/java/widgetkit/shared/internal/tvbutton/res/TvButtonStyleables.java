package widgetkit.shared.internal.tvbutton.res;

import com.huawei.KoBackup.R;

/**
 * Attribute arrays, and the index of each attribute in them of the widget kit.
 */
public final class TvButtonStyleables {
    public static final int HwButton_hwFocusedElevationEnabled =
        R.styleable.HwButton_hwFocusedElevationEnabled;
    public static final int HwButton_hwFocusedPathColor = R.styleable.HwButton_hwFocusedPathColor;

    private TvButtonStyleables() {
    }
}
