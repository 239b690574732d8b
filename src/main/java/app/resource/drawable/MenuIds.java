/*
 * Integer identifiers for the app's menu resources, one constant per menu. The values run
 * consecutively in declaration order, and code passes them to menu inflation or resource lookups
 * in place of the names.
 */
package app.resource.drawable;

/**
 * menu id holder
 *
 */
public final class MenuIds {
    public static final int backup_menu = 2131558400;

    public static final int clone_menu_main_clone = 2131558401;

    public static final int emergency_backup_menu = 2131558402;

    public static final int encrypt_menu = 2131558403;

    public static final int encrypt_new_menu = 2131558404;

    public static final int exe_menu = 2131558405;

    public static final int file_opera_menu = 2131558406;

    public static final int main_menu = 2131558407;

    public static final int main_option_menu = 2131558408;

    public static final int menu_main_backup = 2131558409;

    public static final int menu_scan = 2131558410;

    public static final int menu_select_module = 2131558411;

    public static final int menu_select_module_emui4 = 2131558412;

    public static final int quick_backup_menu = 2131558413;

    public static final int restore_title_bar_menu = 2131558414;

    public static final int select_menu = 2131558415;

    public static final int setting_local = 2131558416;

    public static final int setting_local_inner = 2131558417;
}
