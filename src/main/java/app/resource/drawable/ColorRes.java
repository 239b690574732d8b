/*
 * Colour resource ids copied from the app's generated R class; each field equals the R.color field
 * of the same name.
 */
package app.resource.drawable;

import com.huawei.KoBackup.R;

/**
 * Colour id holder.
 */
public final class ColorRes {
    public static final int color_text_primary = R.color.color_text_primary;
    /**
     * These are ids, not ARGB values: a colour comes from Resources or Context getColor, and
     * passing an id where a colour int is expected draws a wrong colour with no error.
     */
    public static final int emui_color_8 = R.color.emui_color_8;
    public static final int emui_color_gray_2 = R.color.emui_color_gray_2;
    public static final int emui_color_gray_5 = R.color.emui_color_gray_5;
    public static final int emui_color_text_primary_dark = R.color.emui_color_text_primary_dark;
    public static final int emui_functional_blue = R.color.emui_functional_blue;
    public static final int emui_functional_red_dark = R.color.emui_functional_red_dark;
    public static final int menu_text_black_color = R.color.menu_text_black_color;
    public static final int menu_text_jalam_color = R.color.menu_text_jalam_color;

    private ColorRes() {
    }
}
