package ui.kit.shared.edittext;

import com.huawei.KoBackup.R;

/**
 * Attribute ids of the widget kit.
 */
public final class Attr {
    public static final int hwEditTextStyle = R.attr.hwEditTextStyle;

    private Attr() {
    }
}
