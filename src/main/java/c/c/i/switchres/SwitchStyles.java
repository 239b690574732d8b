/*
 * Style resource IDs for the switch: its theme, a base widget style, the switch widget style and
 * its Dark, Light and Translucent variants.
 */
package c.c.i.switchres;

public final class SwitchStyles {
    public static final int Theme_Emui_HwSwitch = 2131820882;
    /**
     * Same value as TextViewStyles.Widget_Emui, so the two must change together.
     */
    public static final int Widget_Emui = 2131820967;
    public static final int Widget_Emui_HwClickEffectStyle = 2131821042;
    public static final int Widget_Emui_HwClickEffectStyle_Dark = 2131821043;
    public static final int Widget_Emui_HwClickEffectStyle_Light = 2131821044;
    public static final int Widget_Emui_HwSwitch = 2131821182;
    public static final int Widget_Emui_HwSwitch_Dark = 2131821183;
    public static final int Widget_Emui_HwSwitch_Light = 2131821184;
    public static final int Widget_Emui_HwSwitch_Translucent = 2131821185;
}
