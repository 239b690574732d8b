/*
 * Gives each style name a fixed int, all set by literals in their declarations, so every field is
 * a compile-time constant and the class has no initializer code to run. Readers compile these
 * numbers into their own bytecode, can use them as switch case labels or annotation values, and do
 * not cause this class to be initialized by reading them. Fields are listed by name, not by value,
 * so the list cannot be scanned for the next free number, and a change here only reaches callers
 * once they are recompiled.
 */
package app.res.drawable;

/**
 * No constructor is declared, so an implicit public one exists; instances carry nothing since all
 * members are static.
 */
public final class StyleIds {
    /**
     * At 2131820546 this is the lowest value in the class.
     */
    public static final int AlertDialog_Emui_Style = 2131820546;
    /**
     * The jump from the field above is large: 2131820707 minus 2131820546 is 161, so neighbours in
     * this list are not neighbours in value.
     */
    public static final int CustomDialogTheme = 2131820707;
    /**
     * Declaration order and numeric order differ here: this field holds 2131820709 while the next
     * holds 2131820708, one less, since the names sort with 'B' before '_' in character order.
     */
    public static final int DialogWindowTitleBackgroundStyle_Emui = 2131820709;
    public static final int DialogWindowTitle_Emui = 2131820708;
    public static final int Emui_ButtonBar = 2131820710;
    public static final int Emui_SegmentedButton = 2131820711;
    public static final int PreferenceFragmentList_Emui = 2131820737;
    public static final int PreferenceFragment_Emui = 2131820736;
    public static final int PreferenceHeaderList_Emui = 2131820738;
    public static final int Preference_Emui = 2131820727;
    public static final int Preference_Emui_Category = 2131820728;
    public static final int Preference_Emui_CheckBoxPreference = 2131820729;
    public static final int Preference_Emui_DialogPreference = 2131820730;
    public static final int Preference_Emui_DialogPreference_EditTextPreference = 2131820731;
    public static final int Preference_Emui_DialogPreference_YesNoPreference = 2131820732;
    public static final int Preference_Emui_Information = 2131820733;
    public static final int Preference_Emui_PreferenceScreen = 2131820734;
    public static final int Preference_Emui_RingtonePreference = 2131820735;
    public static final int SubTabBar = 2131820759;
    public static final int SubTabView = 2131820760;
    public static final int TextAppearanceMedium_Emui = 2131820846;
    public static final int TextAppearanceSmall_Emui = 2131820847;
    /**
     * This field's 2131820809 is lower than the 2131820846 and 2131820847 of the two fields just
     * above it, so the value of the last field read is no bound on the values still to come.
     */
    public static final int TextAppearance_Compat_Notification = 2131820809;
    public static final int TextAppearance_Compat_Notification_Info = 2131820810;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131820811;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131820812;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820813;
    public static final int TextAppearance_Compat_Notification_Media = 2131820814;
    public static final int TextAppearance_Compat_Notification_Time = 2131820815;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131820816;
    public static final int TextAppearance_Compat_Notification_Title = 2131820817;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131820818;
    public static final int TextAppearance_Emui = 2131820819;
    public static final int TextAppearance_Emui_DialogWindowTitle = 2131820820;
    public static final int TextAppearance_Emui_Inverse = 2131820821;
    public static final int TextAppearance_Emui_Large = 2131820822;
    public static final int TextAppearance_Emui_Large_Inverse = 2131820823;
    public static final int TextAppearance_Emui_Medium = 2131820824;
    public static final int TextAppearance_Emui_Medium_Inverse = 2131820825;
    public static final int TextAppearance_Emui_SearchResult = 2131820826;
    public static final int TextAppearance_Emui_SearchResult_Subtitle = 2131820827;
    public static final int TextAppearance_Emui_SearchResult_Title = 2131820828;
    public static final int TextAppearance_Emui_Small = 2131820829;
    public static final int TextAppearance_Emui_Small_Inverse = 2131820830;
    public static final int TextAppearance_Emui_Widget = 2131820831;
    public static final int TextAppearance_Emui_Widget_ActionBar_Menu = 2131820832;
    public static final int TextAppearance_Emui_Widget_ActionBar_Subtitle = 2131820833;
    public static final int TextAppearance_Emui_Widget_ActionBar_Title = 2131820834;
    public static final int TextAppearance_Emui_Widget_DropDownHint = 2131820835;
    public static final int TextAppearance_Emui_Widget_IconMenu_Item = 2131820836;
    public static final int TextAppearance_Emui_Widget_PopupMenu = 2131820837;
    public static final int TextAppearance_Emui_Widget_PopupMenu_Large = 2131820838;
    public static final int TextAppearance_Emui_Widget_PopupMenu_Small = 2131820839;
    public static final int TextAppearance_Theme_Emui = 2131820840;
    public static final int TextAppearance_Theme_Emui_Dialog = 2131820841;
    public static final int TextAppearance_Theme_Emui_Dialog_AppError = 2131820842;
    public static final int TextCustomStyleForReadingV3_Emui = 2131820848;
    public static final int Theme_Emui_Dialog = 2131820870;
    public static final int Theme_Emui_Dialog_Alert = 2131820871;
    public static final int Theme_Emui_Light_CompactMenu = 2131820884;
    public static final int Transparent_Emui = 2131820892;
    /**
     * These two fields hold 2131820965 and 2131820966, and the field below continues at
     * 2131820967, so this stretch is contiguous in value even though the prefixes change.
     */
    public static final int Widget_Compat_NotificationActionContainer = 2131820965;
    public static final int Widget_Compat_NotificationActionText = 2131820966;
    public static final int Widget_Emui = 2131820967;
    public static final int Widget_Emui_AbsListView = 2131820968;
    public static final int Widget_Emui_ActionBar = 2131820969;
    public static final int Widget_Emui_ActionBar_SpinnerText = 2131820970;
    public static final int Widget_Emui_ActionBar_TabBarView = 2131820971;
    public static final int Widget_Emui_ActionBar_TabText = 2131820972;
    public static final int Widget_Emui_ActionBar_TabView = 2131820973;
    public static final int Widget_Emui_ActionButton = 2131820974;
    public static final int Widget_Emui_ActionButton_CloseMode = 2131820975;
    public static final int Widget_Emui_ActionButton_Overflow = 2131820976;
    public static final int Widget_Emui_AutoCompleteTextView = 2131820977;
    public static final int Widget_Emui_Button = 2131820978;
    public static final int Widget_Emui_Button_Borderless = 2131820979;
    /**
     * Values skip numbers inside a run: the field above holds 2131820979 and this one 2131820981,
     * so 2131820980 is held by no field in this class.
     */
    public static final int Widget_Emui_Button_Small = 2131820981;
    public static final int Widget_Emui_Button_Toggle = 2131820982;
    public static final int Widget_Emui_CompoundButton_CheckBox = 2131820984;
    public static final int Widget_Emui_CompoundButton_RadioButton = 2131820985;
    public static final int Widget_Emui_CompoundButton_Switch = 2131820986;
    public static final int Widget_Emui_Dialog_Button_Borderless = 2131820987;
    public static final int Widget_Emui_DropDownItem = 2131820988;
    public static final int Widget_Emui_DropDownItem_Spinner = 2131820989;
    public static final int Widget_Emui_EditText = 2131820990;
    public static final int Widget_Emui_ExpandableListView = 2131820991;
    public static final int Widget_Emui_ExpandableListView_White = 2131820992;
    /**
     * Between the field above at 2131820992 and this one at 2131821190, 197 numbers go unused in
     * this class.
     */
    public static final int Widget_Emui_ImageButton = 2131821190;
    public static final int Widget_Emui_Light_ListPopupWindow = 2131821191;
    public static final int Widget_Emui_Light_PopupMenu = 2131821192;
    public static final int Widget_Emui_ListPopupWindow = 2131821193;
    public static final int Widget_Emui_ListView = 2131821194;
    public static final int Widget_Emui_ListView_DropDown = 2131821195;
    public static final int Widget_Emui_ListView_MenuItem = 2131821196;
    public static final int Widget_Emui_ListView_White = 2131821197;
    public static final int Widget_Emui_PopupMenu = 2131821198;
    public static final int Widget_Emui_PopupWindow_ActionMode = 2131821199;
    public static final int Widget_Emui_PreferenceFrameLayout = 2131821200;
    public static final int Widget_Emui_ProgressBar = 2131821201;
    public static final int Widget_Emui_ProgressBar_Horizontal = 2131821202;
    public static final int Widget_Emui_ProgressBar_Large = 2131821203;
    public static final int Widget_Emui_ProgressBar_Large_White = 2131821204;
    public static final int Widget_Emui_ProgressBar_Small = 2131821205;
    public static final int Widget_Emui_ProgressBar_Small_Title = 2131821206;
    public static final int Widget_Emui_Spinner = 2131821207;
    public static final int Widget_Emui_Spinner_DropDown = 2131821208;
    public static final int Widget_Emui_Spinner_DropDown_ActionBar = 2131821209;
    public static final int Widget_Emui_StackView = 2131821210;
    public static final int Widget_Emui_Tab = 2131821211;
    public static final int Widget_Emui_TabText = 2131821212;
    public static final int Widget_Emui_TabWidget = 2131821213;
    /**
     * Numbers also skip here: the field above holds 2131821213 and this one 2131821218, leaving
     * four values unassigned in this class.
     */
    public static final int Widget_Emui_TextView = 2131821218;
    public static final int Widget_Emui_TextView_ListSeparator = 2131821219;
    public static final int Widget_Emui_TextView_SpinnerItem = 2131821220;
    public static final int Widget_Emui_WebTextView = 2131821221;
    /**
     * Despite its different prefix, this field continues the same numeric run: 2131821222 is the
     * value above plus one, and the next field follows at 2131821223.
     */
    public static final int Widget_Support_CoordinatorLayout = 2131821222;
    public static final int cp3_Theme_Emui = 2131821223;
    public static final int cp3_actionBarTabBarStyle = 2131821224;
    public static final int cp3_actionBarTabTextSubTitleStyle = 2131821225;
    public static final int cp3_actionBarTabTextTitleStyle = 2131821226;
    /**
     * After 2131821226 the run resumes at 2131821232, then rises by one per field through the last
     * one at 2131821236.
     */
    public static final int text_select_popup_left_TextV3 = 2131821232;
    public static final int text_select_popup_mid_TextV3 = 2131821233;
    public static final int text_select_popup_right_TextV3 = 2131821234;
    public static final int text_select_popup_splitV3 = 2131821235;
    public static final int text_select_popup_split_centerV3 = 2131821236;
}
