/*
 * Kit dimension ids copied from the app's R class; each becomes pixels only when looked up through
 * Resources.
 */
package app.ui.kit.edittext;

import com.huawei.KoBackup.R;

/**
 * Dimension ids of the widget kit.
 */
public final class Dimen {
    public static final int hwedittext_dimens_text_margin_fifth = R.dimen.hwedittext_dimens_text_margin_fifth;
    public static final int hwedittext_linear_combination_min_height =
        R.dimen.hwedittext_linear_combination_min_height;

    private Dimen() {
    }
}
