package app.ui.kit.edittext;

import com.huawei.KoBackup.R;

/**
 * View ids of the widget kit.
 */
public final class Id {
    public static final int hwedittext_error_layout_linear = R.id.hwedittext_error_layout_linear;

    private Id() {
    }
}
