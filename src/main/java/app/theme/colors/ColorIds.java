package app.theme.colors;

/**
 * Holds only static int fields and no methods, so it serves as a lookup table of named identifiers
 * that other code reads directly. The final modifier stops subclassing. Every field but one has a
 * constant initializer, which makes it a compile-time constant: javac copies the number into each
 * class that reads it. After a value here changes, those classes must be recompiled or they keep
 * the old number.
 */
public final class ColorIds {
    /**
     * The names are sorted by character code, and the values rise in the same order down the whole
     * list. Because '_' sorts after the digits and before the lowercase letters, emui_accent_dark
     * comes before emui_accent_inverse. A new entry placed by that rule keeps names and values
     * aligned, so either one can be used to find an entry.
     */
    public static final int emui_accent = 2131099720;
    public static final int emui_accent_dark = 2131099721;
    public static final int emui_accent_inverse = 2131099722;
    public static final int emui_accent_inverse_dark = 2131099723;
    public static final int emui_accent_inverse_translucent = 2131099724;
    public static final int emui_accent_pressed = 2131099725;
    public static final int emui_accent_pressed_dark = 2131099726;
    public static final int emui_accent_pressed_translucent = 2131099727;
    /**
     * The plain _translucent form of emui_accent is separated from emui_accent_dark by the inverse
     * and pressed entries, because "inverse" and "pressed" sort before "translucent". The three
     * forms of one base name are therefore not always adjacent, and code must not expect them at
     * fixed distances from each other.
     */
    public static final int emui_accent_translucent = 2131099728;
    /**
     * Neighbouring values are not always consecutive: 2131099728 above is followed by 2131099730
     * here, and no field uses 2131099729. Code must not derive one identifier by adding an offset
     * to another. Each field has to be named directly.
     */
    public static final int emui_activated = 2131099730;
    public static final int emui_activated_dark = 2131099731;
    public static final int emui_activated_end = 2131099732;
    public static final int emui_activated_end_dark = 2131099733;
    public static final int emui_activated_end_translucent = 2131099734;
    public static final int emui_activated_start = 2131099735;
    public static final int emui_activated_start_dark = 2131099736;
    public static final int emui_activated_start_translucent = 2131099737;
    public static final int emui_activated_translucent = 2131099738;
    /**
     * In the appbar group the _blur form has its own _dark and _translucent forms, so the base
     * name has six fields. The name order splits them, with _blur, _blur_dark and
     * _blur_translucent sitting between the base and emui_appbar_bg_dark.
     */
    public static final int emui_appbar_bg = 2131099739;
    public static final int emui_appbar_bg_blur = 2131099740;
    public static final int emui_appbar_bg_blur_dark = 2131099741;
    public static final int emui_appbar_bg_blur_translucent = 2131099742;
    public static final int emui_appbar_bg_dark = 2131099743;
    public static final int emui_appbar_bg_translucent = 2131099744;
    /**
     * The icon and its pressed state each carry _dark and _translucent forms. The pressed triple
     * sorts between emui_appbar_icon_dark and emui_appbar_icon_translucent, so the base triple is
     * split around it.
     */
    public static final int emui_appbar_icon = 2131099745;
    public static final int emui_appbar_icon_dark = 2131099746;
    public static final int emui_appbar_icon_pressed = 2131099747;
    public static final int emui_appbar_icon_pressed_dark = 2131099748;
    public static final int emui_appbar_icon_pressed_translucent = 2131099749;
    public static final int emui_appbar_icon_translucent = 2131099750;
    public static final int emui_appbar_subtitle = 2131099751;
    public static final int emui_appbar_subtitle_dark = 2131099752;
    public static final int emui_appbar_subtitle_translucent = 2131099753;
    public static final int emui_appbar_title = 2131099754;
    public static final int emui_appbar_title_dark = 2131099755;
    public static final int emui_appbar_title_translucent = 2131099756;
    /**
     * Not every base name has the same set of forms. The badge entry has all three, but emui_black
     * on the line after this triple stands alone. Any code that appends "_dark" or "_translucent"
     * to a name must cope with a missing field.
     */
    public static final int emui_badge_red = 2131099758;
    public static final int emui_badge_red_dark = 2131099759;
    public static final int emui_badge_red_translucent = 2131099760;
    /**
     * No _dark or _translucent field exists for emui_black, and the same holds for emui_white, the
     * gray series and emui_functional_green. Because the next value is 2131099764, there is also a
     * gap of two after 2131099761.
     */
    public static final int emui_black = 2131099761;
    /**
     * This bottombar block has twelve fields: icon and text, each in off and on forms, and each
     * form with a base, a _dark and a _translucent. The values run without gaps from 2131099764 to
     * 2131099775.
     */
    public static final int emui_bottombar_icon_off = 2131099764;
    public static final int emui_bottombar_icon_off_dark = 2131099765;
    public static final int emui_bottombar_icon_off_translucent = 2131099766;
    public static final int emui_bottombar_icon_on = 2131099767;
    public static final int emui_bottombar_icon_on_dark = 2131099768;
    public static final int emui_bottombar_icon_on_translucent = 2131099769;
    public static final int emui_bottombar_text_off = 2131099770;
    public static final int emui_bottombar_text_off_dark = 2131099771;
    public static final int emui_bottombar_text_off_translucent = 2131099772;
    public static final int emui_bottombar_text_on = 2131099773;
    public static final int emui_bottombar_text_on_dark = 2131099774;
    public static final int emui_bottombar_text_on_translucent = 2131099775;
    /**
     * The disabled triple sorts inside the base triple, so emui_button_default_translucent
     * (2131099785) comes after all three disabled fields and is not next to emui_button_default
     * (2131099780).
     */
    public static final int emui_button_default = 2131099780;
    public static final int emui_button_default_dark = 2131099781;
    public static final int emui_button_default_disabled = 2131099782;
    public static final int emui_button_default_disabled_dark = 2131099783;
    public static final int emui_button_default_disabled_translucent = 2131099784;
    public static final int emui_button_default_translucent = 2131099785;
    public static final int emui_card_bg = 2131099791;
    public static final int emui_card_bg_dark = 2131099792;
    public static final int emui_card_bg_translucent = 2131099793;
    public static final int emui_center_color = 2131099794;
    public static final int emui_center_color_dark = 2131099795;
    public static final int emui_center_color_translucent = 2131099796;
    public static final int emui_clickeffic_default_color = 2131099797;
    public static final int emui_clickeffic_default_color_dark = 2131099798;
    public static final int emui_clickeffic_default_color_translucent = 2131099799;
    /**
     * Numeric suffixes sort by character, not by number. emui_color_10 (2131099801) comes right
     * after emui_color_1 (2131099800), and emui_color_1_dark only comes at 2131099807, after
     * emui_color_11_translucent at 2131099806. The number in a name says nothing about where its
     * value falls.
     */
    public static final int emui_color_1 = 2131099800;
    public static final int emui_color_10 = 2131099801;
    public static final int emui_color_10_dark = 2131099802;
    public static final int emui_color_10_translucent = 2131099803;
    public static final int emui_color_11 = 2131099804;
    public static final int emui_color_11_dark = 2131099805;
    public static final int emui_color_11_translucent = 2131099806;
    public static final int emui_color_1_dark = 2131099807;
    public static final int emui_color_1_translucent = 2131099808;
    public static final int emui_color_2 = 2131099809;
    public static final int emui_color_2_dark = 2131099810;
    public static final int emui_color_2_translucent = 2131099811;
    public static final int emui_color_3 = 2131099812;
    public static final int emui_color_3_dark = 2131099813;
    public static final int emui_color_3_translucent = 2131099814;
    public static final int emui_color_4 = 2131099815;
    public static final int emui_color_4_dark = 2131099816;
    public static final int emui_color_4_translucent = 2131099817;
    public static final int emui_color_5 = 2131099818;
    public static final int emui_color_5_dark = 2131099819;
    public static final int emui_color_5_translucent = 2131099820;
    public static final int emui_color_6 = 2131099821;
    public static final int emui_color_6_dark = 2131099822;
    public static final int emui_color_6_translucent = 2131099823;
    public static final int emui_color_7 = 2131099824;
    public static final int emui_color_7_dark = 2131099825;
    public static final int emui_color_7_translucent = 2131099826;
    public static final int emui_color_8 = 2131099827;
    public static final int emui_color_8_dark = 2131099828;
    public static final int emui_color_8_translucent = 2131099829;
    public static final int emui_color_9 = 2131099830;
    public static final int emui_color_9_dark = 2131099831;
    public static final int emui_color_9_translucent = 2131099832;
    public static final int emui_color_badge = 2131099833;
    public static final int emui_color_badge_dark = 2131099834;
    public static final int emui_color_badge_translucent = 2131099835;
    /**
     * The floating form sorts between the base and its _translucent form.
     * emui_color_bg_translucent (2131099841) therefore follows the three emui_color_bg_floating
     * fields, not emui_color_bg_dark.
     */
    public static final int emui_color_bg = 2131099836;
    public static final int emui_color_bg_dark = 2131099837;
    public static final int emui_color_bg_floating = 2131099838;
    public static final int emui_color_bg_floating_dark = 2131099839;
    public static final int emui_color_bg_floating_translucent = 2131099840;
    public static final int emui_color_bg_translucent = 2131099841;
    public static final int emui_color_connected = 2131099842;
    public static final int emui_color_connected_dark = 2131099843;
    public static final int emui_color_connected_translucent = 2131099844;
    public static final int emui_color_divider_horizontal = 2131099845;
    public static final int emui_color_divider_horizontal_dark = 2131099846;
    public static final int emui_color_divider_horizontal_translucent = 2131099847;
    /**
     * The numbered foreground fields use only the suffixes 3, 4, 6, 7, 8 and 9, each with _dark
     * and _translucent. The base emui_color_fg keeps its own _dark at 2131099867, after
     * emui_color_fg_9_translucent, because "9" sorts before "d".
     */
    public static final int emui_color_fg = 2131099848;
    public static final int emui_color_fg_3 = 2131099849;
    public static final int emui_color_fg_3_dark = 2131099850;
    public static final int emui_color_fg_3_translucent = 2131099851;
    public static final int emui_color_fg_4 = 2131099852;
    public static final int emui_color_fg_4_dark = 2131099853;
    public static final int emui_color_fg_4_translucent = 2131099854;
    public static final int emui_color_fg_6 = 2131099855;
    public static final int emui_color_fg_6_dark = 2131099856;
    public static final int emui_color_fg_6_translucent = 2131099857;
    public static final int emui_color_fg_7 = 2131099858;
    public static final int emui_color_fg_7_dark = 2131099859;
    public static final int emui_color_fg_7_translucent = 2131099860;
    public static final int emui_color_fg_8 = 2131099861;
    public static final int emui_color_fg_8_dark = 2131099862;
    public static final int emui_color_fg_8_translucent = 2131099863;
    public static final int emui_color_fg_9 = 2131099864;
    public static final int emui_color_fg_9_dark = 2131099865;
    public static final int emui_color_fg_9_translucent = 2131099866;
    public static final int emui_color_fg_dark = 2131099867;
    /**
     * The inverse and inverse-disable fields fill the space between emui_color_fg_dark and
     * emui_color_fg_translucent. The base triple is spread over 2131099848, 2131099867 and
     * 2131099874.
     */
    public static final int emui_color_fg_inverse = 2131099868;
    public static final int emui_color_fg_inverse_dark = 2131099869;
    public static final int emui_color_fg_inverse_disable = 2131099870;
    public static final int emui_color_fg_inverse_disable_dark = 2131099871;
    public static final int emui_color_fg_inverse_disable_translucent = 2131099872;
    public static final int emui_color_fg_inverse_translucent = 2131099873;
    public static final int emui_color_fg_translucent = 2131099874;
    /**
     * The gray series has ten single fields with no variants, and it uses character order too.
     * emui_color_gray_10 holds 2131099876, between emui_color_gray_1 (2131099875) and
     * emui_color_gray_2 (2131099877).
     */
    public static final int emui_color_gray_1 = 2131099875;
    public static final int emui_color_gray_10 = 2131099876;
    public static final int emui_color_gray_2 = 2131099877;
    public static final int emui_color_gray_3 = 2131099878;
    public static final int emui_color_gray_4 = 2131099879;
    public static final int emui_color_gray_5 = 2131099880;
    public static final int emui_color_gray_6 = 2131099881;
    public static final int emui_color_gray_7 = 2131099882;
    public static final int emui_color_gray_8 = 2131099883;
    public static final int emui_color_gray_9 = 2131099884;
    public static final int emui_color_handup = 2131099885;
    public static final int emui_color_handup_dark = 2131099886;
    public static final int emui_color_handup_translucent = 2131099887;
    public static final int emui_color_list_divider = 2131099888;
    public static final int emui_color_list_divider_dark = 2131099889;
    public static final int emui_color_list_divider_translucent = 2131099890;
    /**
     * The primary, secondary and tertiary triples here are separate from the emui_primary fields
     * further down and from the emui_selector_color_* fields. Each name has its own value, so code
     * must not swap one name for another that looks alike.
     */
    public static final int emui_color_primary = 2131099891;
    public static final int emui_color_primary_dark = 2131099892;
    public static final int emui_color_primary_translucent = 2131099893;
    public static final int emui_color_progress = 2131099894;
    public static final int emui_color_progress_dark = 2131099895;
    public static final int emui_color_progress_translucent = 2131099896;
    public static final int emui_color_secondary = 2131099897;
    public static final int emui_color_secondary_dark = 2131099898;
    public static final int emui_color_secondary_translucent = 2131099899;
    public static final int emui_color_spinner_icon = 2131099900;
    public static final int emui_color_spinner_icon_dark = 2131099901;
    public static final int emui_color_spinner_icon_translucent = 2131099902;
    public static final int emui_color_subheader_divider = 2131099903;
    public static final int emui_color_subheader_divider_dark = 2131099904;
    public static final int emui_color_subheader_divider_translucent = 2131099905;
    public static final int emui_color_tertiary = 2131099906;
    public static final int emui_color_tertiary_dark = 2131099907;
    public static final int emui_color_tertiary_translucent = 2131099908;
    /**
     * The emui_color_text_* names are distinct from the emui_text_* names below. For example,
     * emui_color_text_primary is 2131099912 while emui_text_primary is 2131100104.
     */
    public static final int emui_color_text_highlight = 2131099909;
    public static final int emui_color_text_highlight_dark = 2131099910;
    public static final int emui_color_text_highlight_translucent = 2131099911;
    public static final int emui_color_text_primary = 2131099912;
    public static final int emui_color_text_primary_dark = 2131099913;
    public static final int emui_color_text_primary_translucent = 2131099914;
    public static final int emui_color_text_secondary = 2131099915;
    public static final int emui_color_text_secondary_dark = 2131099916;
    public static final int emui_color_text_secondary_translucent = 2131099917;
    public static final int emui_color_text_tertiary = 2131099918;
    public static final int emui_color_text_tertiary_dark = 2131099919;
    public static final int emui_color_text_tertiary_translucent = 2131099920;
    public static final int emui_color_tips_bg = 2131099921;
    public static final int emui_color_tips_bg_dark = 2131099922;
    public static final int emui_color_tips_bg_translucent = 2131099923;
    public static final int emui_color_tooltips_bg = 2131099924;
    public static final int emui_color_tooltips_bg_dark = 2131099925;
    public static final int emui_color_tooltips_bg_translucent = 2131099926;
    public static final int emui_color_warning = 2131099927;
    public static final int emui_color_warning_dark = 2131099928;
    public static final int emui_color_warning_translucent = 2131099929;
    public static final int emui_control_focused = 2131099930;
    public static final int emui_control_focused_dark = 2131099931;
    public static final int emui_control_focused_translucent = 2131099932;
    public static final int emui_control_highlight = 2131099933;
    public static final int emui_control_highlight_dark = 2131099934;
    public static final int emui_control_highlight_translucent = 2131099935;
    public static final int emui_control_normal = 2131099936;
    /**
     * This field is a blank final with no initializer, so unlike its neighbours it is not a
     * compile-time constant. Readers load it from the class at run time, and reading it triggers
     * class initialization. It cannot be used as a switch case label or an annotation element
     * value, and callers pick up a changed value without recompiling.
     */
    public static final int emui_control_normal_dark;
    /**
     * The disabled triple again sorts before the base's _translucent form.
     * emui_control_normal_translucent (2131099941) follows it instead of following the _dark
     * field, whose value, 2131099937, is set in the static block.
     */
    public static final int emui_control_normal_disabled = 2131099938;
    public static final int emui_control_normal_disabled_dark = 2131099939;
    public static final int emui_control_normal_disabled_translucent = 2131099940;
    public static final int emui_control_normal_translucent = 2131099941;
    public static final int emui_dialog_bg = 2131099942;
    public static final int emui_dialog_bg_dark = 2131099943;
    public static final int emui_dialog_bg_translucent = 2131099944;
    /**
     * The end and start color triples are far apart in the list, with emui_start_color at
     * 2131100065, because the names sort alphabetically rather than in pairs.
     */
    public static final int emui_end_color = 2131099947;
    public static final int emui_end_color_dark = 2131099948;
    public static final int emui_end_color_translucent = 2131099949;
    public static final int emui_fab_bg_normal = 2131099950;
    public static final int emui_fab_bg_normal_dark = 2131099951;
    public static final int emui_fab_bg_normal_translucent = 2131099952;
    public static final int emui_fab_bg_pressed = 2131099953;
    public static final int emui_fab_bg_pressed_dark = 2131099954;
    public static final int emui_fab_bg_pressed_translucent = 2131099955;
    /**
     * The fab icon has _end and _start forms, each with _dark and _translucent. They sort between
     * emui_fab_icon_dark and emui_fab_icon_translucent, so the base icon's three values are
     * 2131099956, 2131099957 and 2131099964.
     */
    public static final int emui_fab_icon = 2131099956;
    public static final int emui_fab_icon_dark = 2131099957;
    public static final int emui_fab_icon_end = 2131099958;
    public static final int emui_fab_icon_end_dark = 2131099959;
    public static final int emui_fab_icon_end_translucent = 2131099960;
    public static final int emui_fab_icon_start = 2131099961;
    public static final int emui_fab_icon_start_dark = 2131099962;
    public static final int emui_fab_icon_start_translucent = 2131099963;
    public static final int emui_fab_icon_translucent = 2131099964;
    public static final int emui_fab_shadow_end = 2131099965;
    public static final int emui_fab_shadow_end_dark = 2131099966;
    public static final int emui_fab_shadow_end_translucent = 2131099967;
    public static final int emui_fab_shadow_start = 2131099968;
    public static final int emui_fab_shadow_start_dark = 2131099969;
    public static final int emui_fab_shadow_start_translucent = 2131099970;
    /**
     * The three focused color entries each come as a full triple, and their values are consecutive
     * from 2131099971 to 2131099979.
     */
    public static final int emui_focused_color_1 = 2131099971;
    public static final int emui_focused_color_1_dark = 2131099972;
    public static final int emui_focused_color_1_translucent = 2131099973;
    public static final int emui_focused_color_2 = 2131099974;
    public static final int emui_focused_color_2_dark = 2131099975;
    public static final int emui_focused_color_2_translucent = 2131099976;
    public static final int emui_focused_color_3 = 2131099977;
    public static final int emui_focused_color_3_dark = 2131099978;
    public static final int emui_focused_color_3_translucent = 2131099979;
    /**
     * emui_functional_blue has both a base triple and an inverse triple, while
     * emui_functional_green on the line after this group is a single field. Lookups that expect
     * matching sets across the functional colors must allow for that difference.
     */
    public static final int emui_functional_blue = 2131099980;
    public static final int emui_functional_blue_dark = 2131099981;
    public static final int emui_functional_blue_inverse = 2131099982;
    public static final int emui_functional_blue_inverse_dark = 2131099983;
    public static final int emui_functional_blue_inverse_translucent = 2131099984;
    public static final int emui_functional_blue_translucent = 2131099985;
    public static final int emui_functional_green = 2131099986;
    public static final int emui_functional_red = 2131099987;
    public static final int emui_functional_red_dark = 2131099988;
    public static final int emui_functional_red_translucent = 2131099989;
    /**
     * The value jumps from 2131099989 to 2131099997 here, so no field holds 2131099990 through
     * 2131099996.
     */
    public static final int emui_list_separator_text = 2131099997;
    public static final int emui_list_separator_text_dark = 2131099998;
    public static final int emui_list_separator_text_translucent = 2131099999;
    /**
     * Like the appbar group, the navigation bar background has blur forms with their own _dark and
     * _translucent, six fields in all.
     */
    public static final int emui_navigationbar_bg = 2131100002;
    public static final int emui_navigationbar_bg_blur = 2131100003;
    public static final int emui_navigationbar_bg_blur_dark = 2131100004;
    public static final int emui_navigationbar_bg_blur_translucent = 2131100005;
    public static final int emui_navigationbar_bg_dark = 2131100006;
    public static final int emui_navigationbar_bg_translucent = 2131100007;
    /**
     * emui_primary_translucent is 2131100020 while the preceding emui_primary_inverse_translucent
     * is 2131100018, so 2131100019 has no field in this list.
     */
    public static final int emui_primary = 2131100014;
    public static final int emui_primary_dark = 2131100015;
    public static final int emui_primary_inverse = 2131100016;
    public static final int emui_primary_inverse_dark = 2131100017;
    public static final int emui_primary_inverse_translucent = 2131100018;
    public static final int emui_primary_translucent = 2131100020;
    /**
     * The selector fields parallel several non-selector names, such as emui_button_default and
     * emui_color_primary, but carry values of their own. A selector name and its plain counterpart
     * cannot be used in place of each other by value.
     */
    public static final int emui_selector_button_default = 2131100023;
    public static final int emui_selector_button_default_dark = 2131100024;
    public static final int emui_selector_button_default_translucent = 2131100025;
    public static final int emui_selector_color_primary = 2131100026;
    public static final int emui_selector_color_primary_dark = 2131100027;
    public static final int emui_selector_color_primary_translucent = 2131100028;
    public static final int emui_selector_color_secondary = 2131100029;
    public static final int emui_selector_color_secondary_dark = 2131100030;
    public static final int emui_selector_color_secondary_translucent = 2131100031;
    public static final int emui_selector_color_tertiary = 2131100032;
    public static final int emui_selector_color_tertiary_dark = 2131100033;
    public static final int emui_selector_color_tertiary_translucent = 2131100034;
    public static final int emui_selector_control_normal = 2131100035;
    public static final int emui_selector_control_normal_dark = 2131100036;
    public static final int emui_selector_control_normal_translucent = 2131100037;
    public static final int emui_selector_text_color_highlight = 2131100038;
    public static final int emui_selector_text_color_highlight_dark = 2131100039;
    public static final int emui_selector_text_color_highlight_translucent = 2131100040;
    /**
     * The primary selector text has three extra forms, disable_only, inverse_disable_only and
     * nodisable, each with _dark and _translucent. They all sort before
     * emui_selector_text_primary_translucent at 2131100052, which closes the base triple.
     */
    public static final int emui_selector_text_primary = 2131100041;
    public static final int emui_selector_text_primary_dark = 2131100042;
    public static final int emui_selector_text_primary_disable_only = 2131100043;
    public static final int emui_selector_text_primary_disable_only_dark = 2131100044;
    public static final int emui_selector_text_primary_disable_only_translucent = 2131100045;
    public static final int emui_selector_text_primary_inverse_disable_only = 2131100046;
    public static final int emui_selector_text_primary_inverse_disable_only_dark = 2131100047;
    public static final int emui_selector_text_primary_inverse_disable_only_translucent = 2131100048;
    public static final int emui_selector_text_primary_nodisable = 2131100049;
    public static final int emui_selector_text_primary_nodisable_dark = 2131100050;
    public static final int emui_selector_text_primary_nodisable_translucent = 2131100051;
    public static final int emui_selector_text_primary_translucent = 2131100052;
    /**
     * The secondary selector text has only a nodisable extra form, not the disable_only forms of
     * the primary entry, and its base _translucent field (2131100058) again follows the extra
     * forms.
     */
    public static final int emui_selector_text_secondary = 2131100053;
    public static final int emui_selector_text_secondary_dark = 2131100054;
    public static final int emui_selector_text_secondary_nodisable = 2131100055;
    public static final int emui_selector_text_secondary_nodisable_dark = 2131100056;
    public static final int emui_selector_text_secondary_nodisable_translucent = 2131100057;
    public static final int emui_selector_text_secondary_translucent = 2131100058;
    public static final int emui_selector_text_tertiary = 2131100059;
    public static final int emui_selector_text_tertiary_dark = 2131100060;
    public static final int emui_selector_text_tertiary_translucent = 2131100061;
    /**
     * The start color triple begins at 2131100065, right after a gap from 2131100061, while its
     * counterpart emui_end_color lies far above at 2131099947.
     */
    public static final int emui_start_color = 2131100065;
    public static final int emui_start_color_dark = 2131100066;
    public static final int emui_start_color_translucent = 2131100067;
    /**
     * The subtab background repeats the six-field blur pattern. The line and text entries after it
     * are plain triples, with on and off states for the text.
     */
    public static final int emui_subtab_bg = 2131100068;
    public static final int emui_subtab_bg_blur = 2131100069;
    public static final int emui_subtab_bg_blur_dark = 2131100070;
    public static final int emui_subtab_bg_blur_translucent = 2131100071;
    public static final int emui_subtab_bg_dark = 2131100072;
    public static final int emui_subtab_bg_translucent = 2131100073;
    public static final int emui_subtab_line_on = 2131100074;
    public static final int emui_subtab_line_on_dark = 2131100075;
    public static final int emui_subtab_line_on_translucent = 2131100076;
    public static final int emui_subtab_text_off = 2131100077;
    public static final int emui_subtab_text_off_dark = 2131100078;
    public static final int emui_subtab_text_off_translucent = 2131100079;
    public static final int emui_subtab_text_on = 2131100080;
    public static final int emui_subtab_text_on_dark = 2131100081;
    public static final int emui_subtab_text_on_translucent = 2131100082;
    /**
     * Only the _dark form exists for this name: there is no emui_text_alert_dialog_list_item field
     * and no _translucent form of it.
     */
    public static final int emui_text_alert_dialog_list_item_dark = 2131100085;
    public static final int emui_text_disabled = 2131100087;
    public static final int emui_text_disabled_dark = 2131100088;
    public static final int emui_text_disabled_translucent = 2131100089;
    public static final int emui_text_highlight_inverse = 2131100090;
    public static final int emui_text_highlight_inverse_dark = 2131100091;
    public static final int emui_text_highlight_inverse_translucent = 2131100092;
    public static final int emui_text_hint = 2131100093;
    public static final int emui_text_hint_dark = 2131100094;
    public static final int emui_text_hint_inverse = 2131100095;
    public static final int emui_text_hint_inverse_dark = 2131100096;
    public static final int emui_text_hint_inverse_translucent = 2131100097;
    public static final int emui_text_hint_translucent = 2131100098;
    /**
     * emui_text_inverse_disable_translucent is 2131100102, two above its _dark form at 2131100100,
     * so the triple is not consecutive either.
     */
    public static final int emui_text_inverse_disable = 2131100099;
    public static final int emui_text_inverse_disable_dark = 2131100100;
    public static final int emui_text_inverse_disable_translucent = 2131100102;
    /**
     * The emui_text_primary triple is split by its inverse triple, with
     * emui_text_primary_translucent at 2131100109 after emui_text_primary_inverse_translucent.
     */
    public static final int emui_text_primary = 2131100104;
    public static final int emui_text_primary_dark = 2131100105;
    public static final int emui_text_primary_inverse = 2131100106;
    public static final int emui_text_primary_inverse_dark = 2131100107;
    public static final int emui_text_primary_inverse_translucent = 2131100108;
    public static final int emui_text_primary_translucent = 2131100109;
    /**
     * There is no plain emui_text_secondary or emui_text_tertiary field. Only these inverse forms
     * exist, each with _dark and _translucent.
     */
    public static final int emui_text_secondary_inverse = 2131100110;
    public static final int emui_text_secondary_inverse_dark = 2131100111;
    public static final int emui_text_secondary_inverse_translucent = 2131100112;
    public static final int emui_text_tertiary_inverse = 2131100113;
    public static final int emui_text_tertiary_inverse_dark = 2131100114;
    public static final int emui_text_tertiary_inverse_translucent = 2131100115;
    public static final int emui_toast_bg = 2131100117;
    public static final int emui_toast_bg_dark = 2131100118;
    public static final int emui_toast_bg_translucent = 2131100119;
    /**
     * The toolbar background has the same six-field blur layout as the appbar, navigation bar and
     * subtab backgrounds, with consecutive values 2131100120 to 2131100125.
     */
    public static final int emui_toolbar_bg = 2131100120;
    public static final int emui_toolbar_bg_blur = 2131100121;
    public static final int emui_toolbar_bg_blur_dark = 2131100122;
    public static final int emui_toolbar_bg_blur_translucent = 2131100123;
    public static final int emui_toolbar_bg_dark = 2131100124;
    public static final int emui_toolbar_bg_translucent = 2131100125;
    /**
     * The toolbar icon and text each have "actived" and pressed forms, named as spelled here.
     * Because those sort between the base and its _dark form, emui_toolbar_icon_dark is
     * 2131100130, not 2131100127.
     */
    public static final int emui_toolbar_icon = 2131100126;
    public static final int emui_toolbar_icon_actived = 2131100127;
    public static final int emui_toolbar_icon_actived_dark = 2131100128;
    public static final int emui_toolbar_icon_actived_translucent = 2131100129;
    public static final int emui_toolbar_icon_dark = 2131100130;
    public static final int emui_toolbar_icon_pressed = 2131100131;
    public static final int emui_toolbar_icon_pressed_dark = 2131100132;
    public static final int emui_toolbar_icon_pressed_translucent = 2131100133;
    public static final int emui_toolbar_icon_translucent = 2131100134;
    public static final int emui_toolbar_text = 2131100135;
    public static final int emui_toolbar_text_actived = 2131100136;
    public static final int emui_toolbar_text_actived_dark = 2131100137;
    public static final int emui_toolbar_text_actived_translucent = 2131100138;
    public static final int emui_toolbar_text_dark = 2131100139;
    public static final int emui_toolbar_text_pressed = 2131100140;
    public static final int emui_toolbar_text_pressed_dark = 2131100141;
    public static final int emui_toolbar_text_pressed_translucent = 2131100142;
    public static final int emui_toolbar_text_translucent = 2131100143;
    /**
     * Like emui_black, this is a single field with no _dark or _translucent form, and it carries
     * the highest value among the emui_ names.
     */
    public static final int emui_white = 2131100144;
    /**
     * These names do not start with emui_ and come only in base and _dark forms, with no
     * _translucent field. The value jumps from 2131100144 to 2131100218 before them.
     */
    public static final int hwclickeffic_default_color_emui = 2131100218;
    public static final int hwclickeffic_default_color_emui_dark = 2131100219;
    /**
     * The four progress bar colors each have a base and a _dark field only. Their values run from
     * 2131100255 to 2131100262 without gaps, and the last one is the largest value in the class.
     */
    public static final int hwprogressbar_background_color = 2131100255;
    public static final int hwprogressbar_background_color_dark = 2131100256;
    public static final int hwprogressbar_first_progress_color = 2131100257;
    public static final int hwprogressbar_first_progress_color_dark = 2131100258;
    public static final int hwprogressbar_indeterminate_color = 2131100259;
    public static final int hwprogressbar_indeterminate_color_dark = 2131100260;
    public static final int hwprogressbar_secondary_progress_color = 2131100261;
    public static final int hwprogressbar_secondary_progress_color_dark = 2131100262;

    static {
        // This assignment runs once, when the class is initialized, and is the only write to
        // emui_control_normal_dark. Java requires a blank static final to be definitely assigned
        // by the end of the initializer, so removing this line would stop the class from
        // compiling.
        emui_control_normal_dark = 2131099937;
    }
}
