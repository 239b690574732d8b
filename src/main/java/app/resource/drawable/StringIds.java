/*
 * Integer identifiers for string resources used by the backup screens. Callers pass them to
 * lookups such as getString or setText. The constants hold no text, only the id that the resource
 * system resolves to a localized string.
 */
package app.resource.drawable;

/**
 * Resource id holder
 *
 */
public final class StringIds {
    public static final int backup_friend_fail = 2131689472;

    public static final int backup_friend_success = 2131689473;

    public static final int clone_selected_items = 2131689474;

    public static final int execute_complete_result = 2131689475;

    public static final int grid_activity_selected = 2131689476;

    public static final int grid_activity_unselected = 2131689477;

    public static final int permission_subtitle = 2131689479;

    public static final int pwd_error = 2131689480;

    public static final int pwd_input_retry_min = 2131689481;

    public static final int pwd_input_retry_second = 2131689482;

    public static final int selected_items = 2131689483;
}
