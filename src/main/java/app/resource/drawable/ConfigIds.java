/*
 * Integer identifiers for the app's configuration resources, one constant per resource name,
 * passed wherever a resource id is expected.
 */
package app.resource.drawable;

/**
 * config id holder
 *
 */
public final class ConfigIds {
    public static final int IsSupportOrientation = 2131034112;

    public static final int IsSupportTpad = 2131034113;

    public static final int Ispad = 2131034114;

    public static final int abc_action_bar_embed_tabs = 2131034115;

    public static final int abc_allow_stacked_button_bar = 2131034116;

    public static final int abc_config_actionMenuItemAllCaps = 2131034117;

    public static final int hwedittext_is_single_line = 2131034118;
}
