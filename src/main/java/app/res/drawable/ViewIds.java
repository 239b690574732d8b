/*
 * Assigns an int to each view name, mixing literal-initialized fields, which are compile-time
 * constants copied into readers, with blank finals that only the static block at the end fills in.
 * Reading a literal field does not initialize the class, while the first read of a blank one runs
 * class initialization, after which every blank field holds its number. Only the literal ones are
 * constant expressions usable as switch case labels or annotation values.
 */
package app.res.drawable;

public final class ViewIds {
    public static final int action0 = 2131296301;
    public static final int action_container = 2131296309;
    public static final int action_divider = 2131296311;
    public static final int action_image = 2131296312;
    public static final int action_text = 2131296318;
    public static final int actionbar = 2131296319;
    /**
     * Blank final: its value 2131296320 falls between actionbar's 2131296319 above and
     * actionbar_home's 2131296321 below, yet it is set at class initialization rather than inlined
     * like its neighbours.
     */
    public static final int actionbar_custom_title;
    public static final int actionbar_home = 2131296321;
    public static final int actionbar_home_as_up_indicator = 2131296322;
    public static final int actionbar_icon = 2131296323;
    public static final int actionbar_progress_indeterminate;
    public static final int actionbar_subtitle = 2131296325;
    /**
     * These six actionbar fields are all blank finals; the block gives them the consecutive run
     * 2131296326 through 2131296331, ending one below the literal actions at 2131296332.
     */
    public static final int actionbar_tabs_container;
    public static final int actionbar_tabs_framelayout;
    public static final int actionbar_tabs_indicator;
    public static final int actionbar_title;
    public static final int actionbar_title_layout;
    public static final int actionbar_title_view;
    public static final int actions = 2131296332;
    public static final int amPm_left;
    public static final int async = 2131296358;
    public static final int blocking = 2131296374;
    public static final int bottom = 2131296377;
    public static final int button_layout;
    /**
     * cancel gets 2131296397 from the block, one below the literal cancel_action at 2131296398;
     * turning this into a literal would keep the run-time value but would start inlining it into
     * callers.
     */
    public static final int cancel;
    public static final int cancel_action = 2131296398;
    public static final int checkbox = 2131296417;
    public static final int chronometer = 2131296425;
    public static final int content;
    public static final int date_left;
    public static final int date_time_layout_left = 2131296449;
    public static final int datedivider1 = 2131296450;
    public static final int datedivider2 = 2131296451;
    public static final int dialog_layout;
    public static final int dialog_list;
    public static final int end = 2131296507;
    public static final int end_padder = 2131296508;
    public static final int footer_line;
    public static final int forever = 2131296538;
    public static final int hwListDivider1 = 2131296561;
    public static final int hwListDivider2 = 2131296562;
    public static final int icon = 2131296685;
    public static final int icon_group = 2131296686;
    public static final int info = 2131296700;
    public static final int italic = 2131296704;
    public static final int left = 2131296746;
    public static final int line = 2131296752;
    public static final int line1 = 2131296753;
    public static final int line3 = 2131296754;
    public static final int media_actions = 2131296816;
    public static final int message;
    public static final int msg;
    public static final int neutral;
    public static final int none = 2131296875;
    public static final int normal = 2131296876;
    public static final int notification_background = 2131296878;
    public static final int notification_main_column = 2131296879;
    public static final int notification_main_column_container = 2131296880;
    /**
     * Blank finals such as ok and progress cannot be used as case labels, because Java requires
     * constant expressions there.
     */
    public static final int ok;
    public static final int progress;
    public static final int progress_number;
    public static final int progress_percent;
    public static final int right = 2131296941;
    public static final int right_icon = 2131296947;
    public static final int right_side = 2131296950;
    public static final int scrollview = 2131296965;
    public static final int start = 2131296996;
    public static final int status_bar_latest_event_content = 2131297046;
    public static final int subTab_view;
    public static final int summary = 2131297053;
    public static final int tag_transition_group = 2131297071;
    public static final int tag_unhandled_key_event_manager = 2131297072;
    public static final int tag_unhandled_key_listeners = 2131297073;
    public static final int text = 2131297074;
    /**
     * text1 sits between literal neighbours text (2131297074) and text2 (2131297076) and receives
     * 2131297075 only when the static block runs.
     */
    public static final int text1;
    public static final int text2 = 2131297076;
    public static final int time = 2131297101;
    public static final int time_left;
    public static final int timedivider = 2131297103;
    public static final int timedivider2 = 2131297104;
    public static final int title;
    public static final int titleDivider = 2131297113;
    public static final int title_container = 2131297115;
    public static final int top = 2131297120;
    public static final int widget_frame = 2131297188;

    static {
        // The block assigns the blank finals in declaration order, each exactly once as the
        // compiler demands; dropping or duplicating a line here is a compile error.
        actionbar_custom_title = 2131296320;
        actionbar_progress_indeterminate = 2131296324;
        actionbar_tabs_container = 2131296326;
        actionbar_tabs_framelayout = 2131296327;
        actionbar_tabs_indicator = 2131296328;
        actionbar_title = 2131296329;
        actionbar_title_layout = 2131296330;
        actionbar_title_view = 2131296331;
        amPm_left = 2131296350;
        button_layout = 2131296394;
        cancel = 2131296397;
        content = 2131296432;
        date_left = 2131296448;
        dialog_layout = 2131296466;
        dialog_list = 2131296467;
        footer_line = 2131296537;
        message = 2131296844;
        msg = 2131296859;
        neutral = 2131296865;
        ok = 2131296882;
        progress = 2131296912;
        progress_number = 2131296922;
        progress_percent = 2131296923;
        subTab_view = 2131297049;
        text1 = 2131297075;
        time_left = 2131297102;
        // title is the last assignment and gets 2131297112, one below titleDivider's literal
        // 2131297113.
        title = 2131297112;
    }
}
