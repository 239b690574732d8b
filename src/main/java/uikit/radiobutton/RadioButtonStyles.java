package uikit.radiobutton;

/**
 * RadioButtonStyles
 */
public final class RadioButtonStyles {
    /**
     * Theme_Emui_HwRadioButton
     */
    public static final int Theme_Emui_HwRadioButton = 2131820878;
    /**
     * Widget_Emui
     */
    public static final int Widget_Emui = 2131820967;
    /**
     * Widget_Emui_HwRadioButton
     */
    public static final int Widget_Emui_HwRadioButton = 2131821162;
    /**
     * Widget_Emui_HwRadioButton_Dark
     */
    public static final int Widget_Emui_HwRadioButton_Dark = 2131821163;
    /**
     * Widget_Emui_HwRadioButton_Light
     */
    public static final int Widget_Emui_HwRadioButton_Light = 2131821164;
    /**
     * Widget_Emui_HwRadioButton_Translucent
     */
    public static final int Widget_Emui_HwRadioButton_Translucent = 2131821165;
}
