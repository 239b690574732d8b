package widgetkit.shared.internal.buttonres;

import com.huawei.KoBackup.R;

/**
 * Attribute ids of the widget kit.
 */
public final class ButtonAttrs {
    public static final int hwButtonStyle = R.attr.hwButtonStyle;

    private ButtonAttrs() {
    }
}
