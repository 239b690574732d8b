package uikit.common.ui.tv.listpattern;

import com.huawei.KoBackup.R;

/**
 * Attribute ids of the widget kit.
 */
public final class AttrResources {
    public static final int hwFocusGradientLinearLayoutStyle = R.attr.hwFocusGradientLinearLayoutStyle;

    private AttrResources() {
    }
}
