package app.res.drawable;

import com.huawei.KoBackup.R;

/**
 * Attribute arrays of the sub tab widget, and the index of each attribute in them.
 */
public final class Styleables {
    public static final int[] SubTabWidget = R.styleable.SubTabWidget;
    public static final int SubTabWidget_divider = R.styleable.SubTabWidget_divider;
    public static final int SubTabWidget_dividerPadding = R.styleable.SubTabWidget_dividerPadding;

    private Styleables() {
    }
}
