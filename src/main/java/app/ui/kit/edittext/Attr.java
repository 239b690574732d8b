package app.ui.kit.edittext;

import com.huawei.KoBackup.R;

/**
 * Attribute ids of the widget kit.
 */
public final class Attr {
    public static final int hwErrorTextStyle = R.attr.hwErrorTextStyle;

    private Attr() {
    }
}
