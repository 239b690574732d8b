package widget.custom.res;

import com.huawei.KoBackup.R;

/**
 * Style ids of the widget layer.
 */
public final class WidgetStyles {
    public static final int CustomDialogTheme = R.style.CustomDialogTheme;
    public static final int cp3_Theme_Emui = R.style.cp3_Theme_Emui;

    private WidgetStyles() {
    }
}
