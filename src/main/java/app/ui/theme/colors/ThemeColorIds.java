/*
 * Gives each named theme color a fixed int id, held in a public static final field, so other code
 * can refer to a color by field name instead of by raw number. There are no methods and no
 * instance state. The only runtime step is class initialization, which runs the static block at
 * the end to set the one field declared without an initializer. Names are declared in ASCII order,
 * and the ids rise strictly with that order, so no two fields share an id. Many base names come
 * with siblings that add _dark or _translucent, and each sibling has its own id.
 */
package app.ui.theme.colors;

/**
 * Final and made only of static fields, so reading an id needs no instance. Every field except
 * hwedittext_color_control_highlight is initialized by a constant expression, which makes it a
 * compile-time constant in Java. The compiler copies its literal value into each class that reads
 * it, so a number changed here reaches those classes only after they are recompiled too.
 */
public final class ThemeColorIds {
    /**
     * The ids start here at 2131099720 and end at 2131100328 on the last field. That is a span of
     * 609 values, of which the 399 fields use only some. For example, no field takes 2131099729,
     * which lies between emui_accent_translucent and emui_activated. Consecutive names therefore
     * need not have consecutive ids, and one id cannot be reached by adding an offset to another.
     */
    public static final int emui_accent = 2131099720;
    public static final int emui_accent_dark = 2131099721;
    public static final int emui_accent_inverse = 2131099722;
    public static final int emui_accent_inverse_dark = 2131099723;
    /**
     * Variants are ordered by ASCII name, not grouped by kind, so _inverse_translucent
     * (2131099724) comes before _pressed (2131099725) and the plain _translucent (2131099728)
     * comes last in the emui_accent group. emui_accent and emui_accent_translucent are eight ids
     * apart.
     */
    public static final int emui_accent_inverse_translucent = 2131099724;
    public static final int emui_accent_pressed = 2131099725;
    public static final int emui_accent_pressed_dark = 2131099726;
    public static final int emui_accent_pressed_translucent = 2131099727;
    public static final int emui_accent_translucent = 2131099728;
    public static final int emui_activated = 2131099730;
    public static final int emui_activated_dark = 2131099731;
    /**
     * The _end, _start and plain emui_activated names each have their own _dark and _translucent
     * siblings. Sorting puts emui_activated_dark (2131099731) ahead of emui_activated_end
     * (2131099732), and emui_activated_translucent (2131099738) after every _start entry.
     */
    public static final int emui_activated_end = 2131099732;
    public static final int emui_activated_end_dark = 2131099733;
    public static final int emui_activated_end_translucent = 2131099734;
    public static final int emui_activated_start = 2131099735;
    public static final int emui_activated_start_dark = 2131099736;
    public static final int emui_activated_start_translucent = 2131099737;
    public static final int emui_activated_translucent = 2131099738;
    public static final int emui_appbar_bg = 2131099739;
    /**
     * Because 'b' sorts before 'd', the whole _blur family sits between emui_appbar_bg
     * (2131099739) and emui_appbar_bg_dark (2131099743). Those two related names are therefore
     * four ids apart, not one.
     */
    public static final int emui_appbar_bg_blur = 2131099740;
    public static final int emui_appbar_bg_blur_dark = 2131099741;
    public static final int emui_appbar_bg_blur_translucent = 2131099742;
    public static final int emui_appbar_bg_dark = 2131099743;
    public static final int emui_appbar_bg_translucent = 2131099744;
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
    public static final int emui_badge_red = 2131099758;
    public static final int emui_badge_red_dark = 2131099759;
    public static final int emui_badge_red_translucent = 2131099760;
    /**
     * A single name with no _dark or _translucent sibling, like emui_white and the
     * emui_color_gray_ entries, so no field such as emui_black_dark exists. The ids 2131099762 and
     * 2131099763, between this field and the first bottombar entry, belong to no field in this
     * class.
     */
    public static final int emui_black = 2131099761;
    public static final int emui_bottombar_icon_off = 2131099764;
    public static final int emui_bottombar_icon_off_dark = 2131099765;
    public static final int emui_bottombar_icon_off_translucent = 2131099766;
    /**
     * Each _on entry has its own id, separate from the matching _off entry, so 2131099764 and
     * 2131099767 are different colors even though the names differ only in that word.
     */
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
     * The ids jump here from 2131099775 on the last bottombar entry to 2131099780, leaving four
     * values unused by this class. Another gap, 2131099786 to 2131099790, follows this group
     * before emui_card_bg.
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
    /**
     * The clickeffic spelling is kept as declared. Its three variants are distinct from the
     * hwclickeffic_default_color_emui pair near the end, which has its own ids starting at
     * 2131100218.
     */
    public static final int emui_clickeffic_default_color = 2131099797;
    public static final int emui_clickeffic_default_color_dark = 2131099798;
    public static final int emui_clickeffic_default_color_translucent = 2131099799;
    /**
     * Because '0' (ASCII 48) sorts before '_' (ASCII 95), emui_color_10 and emui_color_11 with
     * their variants fall between emui_color_1 (2131099800) and emui_color_1_dark (2131099807).
     * The dark sibling of emui_color_1 is thus seven ids after it, not one.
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
    /**
     * emui_color_badge is a separate name from emui_badge_red declared above, and it has its own
     * ids. The two groups are unrelated as far as this class shows.
     */
    public static final int emui_color_badge = 2131099833;
    public static final int emui_color_badge_dark = 2131099834;
    public static final int emui_color_badge_translucent = 2131099835;
    public static final int emui_color_bg = 2131099836;
    public static final int emui_color_bg_dark = 2131099837;
    /**
     * The _floating entries sort between emui_color_bg_dark and emui_color_bg_translucent, so
     * emui_color_bg (2131099836) and emui_color_bg_translucent (2131099841) are five ids apart.
     */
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
     * The fg names skip the number 5, yet the ids run without a gap from 2131099849 to 2131099866.
     * The digit in a name does not map to an id offset. emui_color_fg is 2131099848, and its _dark
     * sibling is 2131099867, because every numbered entry sorts before "_d".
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
    public static final int emui_color_fg_inverse = 2131099868;
    public static final int emui_color_fg_inverse_dark = 2131099869;
    public static final int emui_color_fg_inverse_disable = 2131099870;
    public static final int emui_color_fg_inverse_disable_dark = 2131099871;
    public static final int emui_color_fg_inverse_disable_translucent = 2131099872;
    public static final int emui_color_fg_inverse_translucent = 2131099873;
    public static final int emui_color_fg_translucent = 2131099874;
    /**
     * These ten gray entries have no variants. gray_10 takes 2131099876, right after gray_1
     * (2131099875) and ahead of gray_2, for the same ASCII reason as the numbered colors above.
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
     * emui_color_primary and the later emui_primary (2131100014) are distinct names with distinct
     * ids, as are emui_color_text_primary and emui_text_primary, so swapping one for the other
     * selects a different entry.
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
    /**
     * The _disabled entries sort inside the emui_control_normal group, so emui_control_normal
     * (2131099936) and emui_control_normal_translucent (2131099941) bracket them.
     */
    public static final int emui_control_normal = 2131099936;
    public static final int emui_control_normal_dark = 2131099937;
    public static final int emui_control_normal_disabled = 2131099938;
    public static final int emui_control_normal_disabled_dark = 2131099939;
    public static final int emui_control_normal_disabled_translucent = 2131099940;
    public static final int emui_control_normal_translucent = 2131099941;
    public static final int emui_dialog_bg = 2131099942;
    public static final int emui_dialog_bg_dark = 2131099943;
    public static final int emui_dialog_bg_translucent = 2131099944;
    /**
     * No field uses 2131099945 or 2131099946, between emui_dialog_bg_translucent and this entry.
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
     * emui_functional_blue and emui_functional_red have _dark and _translucent siblings, but
     * emui_functional_green declared below has only its base name.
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
     * No field takes 2131099990 to 2131099996 before this entry, or 2131100000 and 2131100001
     * after its group.
     */
    public static final int emui_list_separator_text = 2131099997;
    public static final int emui_list_separator_text_dark = 2131099998;
    public static final int emui_list_separator_text_translucent = 2131099999;
    public static final int emui_navigationbar_bg = 2131100002;
    public static final int emui_navigationbar_bg_blur = 2131100003;
    public static final int emui_navigationbar_bg_blur_dark = 2131100004;
    public static final int emui_navigationbar_bg_blur_translucent = 2131100005;
    public static final int emui_navigationbar_bg_dark = 2131100006;
    public static final int emui_navigationbar_bg_translucent = 2131100007;
    public static final int emui_primary = 2131100014;
    public static final int emui_primary_dark = 2131100015;
    public static final int emui_primary_inverse = 2131100016;
    public static final int emui_primary_inverse_dark = 2131100017;
    public static final int emui_primary_inverse_translucent = 2131100018;
    /**
     * No field here takes 2131100019, between emui_primary_inverse_translucent and this entry.
     */
    public static final int emui_primary_translucent = 2131100020;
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
    public static final int emui_selector_text_primary = 2131100041;
    public static final int emui_selector_text_primary_dark = 2131100042;
    /**
     * The _disable_only, _inverse_disable_only and _nodisable names sort between
     * emui_selector_text_primary_dark (2131100042) and emui_selector_text_primary_translucent
     * (2131100052). Each of them is a separate entry with its own three ids.
     */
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
    public static final int emui_selector_text_secondary = 2131100053;
    public static final int emui_selector_text_secondary_dark = 2131100054;
    public static final int emui_selector_text_secondary_nodisable = 2131100055;
    public static final int emui_selector_text_secondary_nodisable_dark = 2131100056;
    public static final int emui_selector_text_secondary_nodisable_translucent = 2131100057;
    public static final int emui_selector_text_secondary_translucent = 2131100058;
    public static final int emui_selector_text_tertiary = 2131100059;
    public static final int emui_selector_text_tertiary_dark = 2131100060;
    public static final int emui_selector_text_tertiary_translucent = 2131100061;
    public static final int emui_start_color = 2131100065;
    public static final int emui_start_color_dark = 2131100066;
    public static final int emui_start_color_translucent = 2131100067;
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
     * Declared only with the _dark suffix. No base emui_text_alert_dialog_list_item field exists
     * here, and 2131100083, 2131100084 and 2131100086 are unused around it.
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
     * The ids skip 2131100101 between the _dark and _translucent entries of this group, and skip
     * 2131100103 before emui_text_primary.
     */
    public static final int emui_text_inverse_disable = 2131100099;
    public static final int emui_text_inverse_disable_dark = 2131100100;
    public static final int emui_text_inverse_disable_translucent = 2131100102;
    public static final int emui_text_primary = 2131100104;
    public static final int emui_text_primary_dark = 2131100105;
    public static final int emui_text_primary_inverse = 2131100106;
    public static final int emui_text_primary_inverse_dark = 2131100107;
    public static final int emui_text_primary_inverse_translucent = 2131100108;
    public static final int emui_text_primary_translucent = 2131100109;
    public static final int emui_text_secondary_inverse = 2131100110;
    public static final int emui_text_secondary_inverse_dark = 2131100111;
    public static final int emui_text_secondary_inverse_translucent = 2131100112;
    public static final int emui_text_tertiary_inverse = 2131100113;
    public static final int emui_text_tertiary_inverse_dark = 2131100114;
    public static final int emui_text_tertiary_inverse_translucent = 2131100115;
    public static final int emui_toast_bg = 2131100117;
    public static final int emui_toast_bg_dark = 2131100118;
    public static final int emui_toast_bg_translucent = 2131100119;
    public static final int emui_toolbar_bg = 2131100120;
    public static final int emui_toolbar_bg_blur = 2131100121;
    public static final int emui_toolbar_bg_blur_dark = 2131100122;
    public static final int emui_toolbar_bg_blur_translucent = 2131100123;
    public static final int emui_toolbar_bg_dark = 2131100124;
    public static final int emui_toolbar_bg_translucent = 2131100125;
    public static final int emui_toolbar_icon = 2131100126;
    /**
     * The actived spelling is kept as declared. Its entries sort before emui_toolbar_icon_dark
     * (2131100130), putting that sibling five ids after emui_toolbar_icon (2131100126).
     */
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
     * emui_white is the last emui_ entry. The ids then jump from 2131100144 to 2131100218 for the
     * hw-prefixed names, which again follow ASCII order since 'h' sorts after 'e'.
     */
    public static final int emui_white = 2131100144;
    /**
     * This pair has a _dark variant but no _translucent one.
     */
    public static final int hwclickeffic_default_color_emui = 2131100218;
    public static final int hwclickeffic_default_color_emui_dark = 2131100219;
    public static final int hwedittext_color_click = 2131100223;
    /**
     * Declared final with no initializer, so Java requires exactly one assignment in the static
     * block below. Adding an initializer here as well, or dropping that assignment, fails
     * compilation. Because it is not a compile-time constant, it cannot be used as a switch case
     * label or annotation value. Reading it from another class also starts initialization of this
     * class, unlike the inlined fields.
     */
    public static final int hwedittext_color_control_highlight;
    public static final int hwedittext_color_cursor = 2131100225;
    public static final int hwedittext_color_cursor_dark = 2131100226;
    public static final int hwedittext_color_error = 2131100227;
    public static final int hwedittext_color_error_dark = 2131100228;
    /**
     * Only the _dark form of the hint color exists among the hwedittext fields, and 2131100230 is
     * unused before the selector entries.
     */
    public static final int hwedittext_color_hint_dark = 2131100229;
    public static final int hwedittext_selector_text_color = 2131100231;
    public static final int hwedittext_selector_text_color_dark = 2131100232;
    public static final int hwedittext_selector_text_color_hint = 2131100233;
    /**
     * The last four names carry no emui_ or hw prefix. They keep the same ASCII order and rising
     * ids, with unused runs such as 2131100234 to 2131100312 before this field.
     */
    public static final int notification_action_color_filter = 2131100313;
    public static final int notification_icon_bg_color = 2131100314;
    public static final int ripple_material_light = 2131100326;
    public static final int secondary_text_default_material_light = 2131100328;

    static {
        // Runs once during class initialization and gives the blank final field its value.
        // 2131100224 sits between hwedittext_color_click (2131100223) and hwedittext_color_cursor
        // (2131100225), so the strictly rising order of ids holds here too.
        hwedittext_color_control_highlight = 2131100224;
    }
}
