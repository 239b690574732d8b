/*
 * Holds the image button's dimension resource ids, each copied from the generated R class when
 * this class initialises, under the same names so other kit code can refer to them here.
 */
package ui.kit.shared.tv.imagebutton;

import com.huawei.KoBackup.R;

/**
 * Dimension ids of the widget kit.
 */
public final class Dimen {
    /**
     * The circle ids come in three sizes (default, large and small), each with an outer height and
     * width plus an icon height and width, twelve ids in all.
     */
    public static final int hwimagebutton_circle_default_height = R.dimen.hwimagebutton_circle_default_height;
    public static final int hwimagebutton_circle_default_icon_height =
        R.dimen.hwimagebutton_circle_default_icon_height;
    public static final int hwimagebutton_circle_default_icon_width =
        R.dimen.hwimagebutton_circle_default_icon_width;
    public static final int hwimagebutton_circle_default_width = R.dimen.hwimagebutton_circle_default_width;
    public static final int hwimagebutton_circle_large_height = R.dimen.hwimagebutton_circle_large_height;
    public static final int hwimagebutton_circle_large_icon_height =
        R.dimen.hwimagebutton_circle_large_icon_height;
    public static final int hwimagebutton_circle_large_icon_width =
        R.dimen.hwimagebutton_circle_large_icon_width;
    public static final int hwimagebutton_circle_large_width = R.dimen.hwimagebutton_circle_large_width;
    public static final int hwimagebutton_circle_small_height = R.dimen.hwimagebutton_circle_small_height;
    public static final int hwimagebutton_circle_small_icon_height =
        R.dimen.hwimagebutton_circle_small_icon_height;
    public static final int hwimagebutton_circle_small_icon_width =
        R.dimen.hwimagebutton_circle_small_icon_width;
    public static final int hwimagebutton_circle_small_width = R.dimen.hwimagebutton_circle_small_width;
    /**
     * This is the only id not tied to a circle size, and it names an alpha although it is declared
     * as a dimension resource.
     */
    public static final int hwimagebutton_waiting_alpha = R.dimen.hwimagebutton_waiting_alpha;

    /**
     * Private and empty, so the class is only a holder of static ids and cannot be created with
     * new from outside.
     */
    private Dimen() {
    }
}
