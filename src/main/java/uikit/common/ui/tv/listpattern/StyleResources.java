/*
 * Exposes the two style ids of the focus gradient linear layout, a theme and a widget style,
 * copied from the generated R class.
 */
package uikit.common.ui.tv.listpattern;

import com.huawei.KoBackup.R;

/**
 * Style ids of the widget kit.
 */
public final class StyleResources {
    public static final int Theme_Emui_HwFocusGradientLinearLayout =
        R.style.Theme_Emui_HwFocusGradientLinearLayout;
    public static final int Widget_Emui_HwFocusGradientLinearLayout =
        R.style.Widget_Emui_HwFocusGradientLinearLayout;

    private StyleResources() {
    }
}
