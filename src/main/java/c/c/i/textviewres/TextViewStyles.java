/*
 * Style resource IDs for the text view: its theme, the shared base widget style, and the widget
 * style with Dark, Light and Translucent variants.
 */
package c.c.i.textviewres;

public final class TextViewStyles {
    public static final int Theme_Emui_HwTextView = 2131820883;
    public static final int Widget_Emui = 2131820967;
    public static final int Widget_Emui_HwTextView = 2131821186;
    public static final int Widget_Emui_HwTextView_Dark = 2131821187;
    public static final int Widget_Emui_HwTextView_Light = 2131821188;
    public static final int Widget_Emui_HwTextView_Translucent = 2131821189;
}
