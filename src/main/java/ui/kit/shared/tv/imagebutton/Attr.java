package ui.kit.shared.tv.imagebutton;

import com.huawei.KoBackup.R;

/**
 * Attribute ids of the widget kit.
 */
public final class Attr {
    public static final int hwImageButtonStyle = R.attr.hwImageButtonStyle;

    private Attr() {
    }
}
