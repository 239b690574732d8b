/*
 * Maps layout names to int values in two ways: most fields take a literal in their declaration and
 * are compile-time constants, while nine are blank finals filled in by the static block at the
 * end. The blank ones only get their values when the class is initialized, so the first read of
 * any of them runs that block. Literal fields are inlined into readers and can serve as switch
 * case labels; the blank ones are read from this class at run time and cannot.
 */
package app.res.drawable;

public final class LayoutIds {
    /**
     * Declared without an initializer, so Java requires the static block to assign it exactly
     * once; it is not a constant variable, so it cannot serve as a switch case label or annotation
     * value, and each read goes through the field at run time.
     */
    public static final int cp3_actionbar_home;
    public static final int cp3_alert_dialog_emui = 2131492932;
    public static final int cp3_alert_dialog_progress_emui = 2131492933;
    public static final int cp3_custom_alert_progress_dlg;
    public static final int cp3_custom_dialog_layout;
    public static final int cp3_custom_dialog_list;
    public static final int cp3_custom_dialog_list_item;
    public static final int cp3_custom_dialog_list_singlechoice;
    public static final int cp3_custom_progress_dlg;
    public static final int cp3_date_picker_emui = 2131492943;
    public static final int cp3_dialog_custom_title_emui = 2131492944;
    public static final int cp3_dialog_title_emui = 2131492945;
    public static final int cp3_dialog_title_icons_emui = 2131492946;
    public static final int cp3_preference_category_emui = 2131492957;
    public static final int cp3_preference_child_emui = 2131492958;
    public static final int cp3_preference_dialog_edittext_emui = 2131492959;
    public static final int cp3_preference_emui = 2131492960;
    public static final int cp3_preference_information_emui = 2131492961;
    public static final int cp3_preference_widget_checkbox_emui = 2131492962;
    public static final int cp3_progress_dialog_emui = 2131492963;
    public static final int cp3_select_dialog_emui = 2131492964;
    public static final int cp3_select_dialog_item_emui = 2131492965;
    public static final int cp3_select_dialog_multichoice_emui = 2131492966;
    public static final int cp3_select_dialog_singlechoice_emui = 2131492967;
    public static final int cp3_simple_dropdown_hint_emui = 2131492969;
    public static final int cp3_sub_tab_content;
    public static final int cp3_tab_indicator_emui = 2131492971;
    public static final int cp3_time_axis_left;
    public static final int cp3_time_picker_emui = 2131492973;
    /**
     * From here to the end of the declarations every field has a literal initializer, so readers
     * get the value baked into their own bytecode and reading them does not trigger this class's
     * initialization.
     */
    public static final int notification_action = 2131493123;
    public static final int notification_action_tombstone = 2131493124;
    public static final int notification_media_action = 2131493125;
    public static final int notification_media_cancel_action = 2131493126;
    public static final int notification_template_big_media = 2131493127;
    public static final int notification_template_big_media_custom = 2131493128;
    public static final int notification_template_big_media_narrow = 2131493129;
    public static final int notification_template_big_media_narrow_custom = 2131493130;
    public static final int notification_template_custom_big = 2131493131;
    public static final int notification_template_icon_group = 2131493132;
    public static final int notification_template_lines_media = 2131493133;
    public static final int notification_template_media = 2131493134;
    public static final int notification_template_media_custom = 2131493135;
    public static final int notification_template_part_chronometer = 2131493136;
    public static final int notification_template_part_time = 2131493137;

    static {
        // Each assignment here is the single definite assignment the compiler demands for a blank
        // final; removing one or adding a second is a compile error. For example,
        // cp3_actionbar_home holds 2131492930 only once this block has run.
        cp3_actionbar_home = 2131492930;
        cp3_custom_alert_progress_dlg = 2131492937;
        cp3_custom_dialog_layout = 2131492938;
        cp3_custom_dialog_list = 2131492939;
        cp3_custom_dialog_list_item = 2131492940;
        cp3_custom_dialog_list_singlechoice = 2131492941;
        cp3_custom_progress_dlg = 2131492942;
        cp3_sub_tab_content = 2131492970;
        cp3_time_axis_left = 2131492972;
    }
}
