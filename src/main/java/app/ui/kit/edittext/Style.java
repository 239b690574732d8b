/*
 * Theme and style ids from R, whose names use underscores where the resource names use dots.
 */
package app.ui.kit.edittext;

import com.huawei.KoBackup.R;

/**
 * Style ids of the widget kit.
 */
public final class Style {
    public static final int Theme_Emui_HwEditText = R.style.Theme_Emui_HwEditText;
    public static final int Widget_Emui_HwErrorTipTextLayout = R.style.Widget_Emui_HwErrorTipTextLayout;

    private Style() {
    }
}
