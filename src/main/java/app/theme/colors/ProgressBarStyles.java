/*
 * Plain int style identifiers for the progress bar widget, with no behaviour of their own. Each
 * progress bar base style has a _Dark and a _Light variant. The values rise in the same order as
 * the alphabetical names, from 2131821138 to 2131821161.
 */
package app.theme.colors;

public final class ProgressBarStyles {
    public static final int Theme_Emui_HwProgressBar = 2131820877;
    /**
     * The same value appears as Widget_Emui in RadioButtonStyles and RecyclerViewStyles, so
     * changing it here alone leaves those copies out of step.
     */
    public static final int Widget_Emui = 2131820967;
    /**
     * These three click-effect values are also declared, with the same names and numbers, in
     * RecyclerViewStyles.
     */
    public static final int Widget_Emui_HwClickEffectStyle = 2131821042;
    public static final int Widget_Emui_HwClickEffectStyle_Dark = 2131821043;
    public static final int Widget_Emui_HwClickEffectStyle_Light = 2131821044;
    /**
     * FilledRing adds Large and Small sizes, and each of those has its own _Dark and _Light
     * variant.
     */
    public static final int Widget_Emui_HwProgressBar = 2131821138;
    public static final int Widget_Emui_HwProgressBar_Dark = 2131821139;
    public static final int Widget_Emui_HwProgressBar_FilledRing = 2131821140;
    public static final int Widget_Emui_HwProgressBar_FilledRing_Dark = 2131821141;
    public static final int Widget_Emui_HwProgressBar_FilledRing_Large = 2131821142;
    public static final int Widget_Emui_HwProgressBar_FilledRing_Large_Dark = 2131821143;
    public static final int Widget_Emui_HwProgressBar_FilledRing_Large_Light = 2131821144;
    public static final int Widget_Emui_HwProgressBar_FilledRing_Light = 2131821145;
    public static final int Widget_Emui_HwProgressBar_FilledRing_Small = 2131821146;
    public static final int Widget_Emui_HwProgressBar_FilledRing_Small_Dark = 2131821147;
    public static final int Widget_Emui_HwProgressBar_FilledRing_Small_Light = 2131821148;
    public static final int Widget_Emui_HwProgressBar_Horizontal = 2131821149;
    public static final int Widget_Emui_HwProgressBar_Horizontal_Dark = 2131821150;
    public static final int Widget_Emui_HwProgressBar_Horizontal_Light = 2131821151;
    public static final int Widget_Emui_HwProgressBar_Large = 2131821152;
    public static final int Widget_Emui_HwProgressBar_Large_Dark = 2131821153;
    public static final int Widget_Emui_HwProgressBar_Large_Light = 2131821154;
    public static final int Widget_Emui_HwProgressBar_Light = 2131821155;
    public static final int Widget_Emui_HwProgressBar_Small = 2131821156;
    public static final int Widget_Emui_HwProgressBar_Small_Dark = 2131821157;
    public static final int Widget_Emui_HwProgressBar_Small_Light = 2131821158;
    public static final int Widget_Emui_HwProgressBar_TickRing = 2131821159;
    public static final int Widget_Emui_HwProgressBar_TickRing_Dark = 2131821160;
    public static final int Widget_Emui_HwProgressBar_TickRing_Light = 2131821161;
}
