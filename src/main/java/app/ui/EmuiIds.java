package app.ui;

/**
 * Ids of the shared UI dimensions.
 */
public final class EmuiIds {
    public static final int emui_dimens_element_horizontal_middle = R.dimen.emui_dimens_element_horizontal_middle;

    private EmuiIds() {
    }
}
