/*
 * Each field holds the same int as the R.layout field of its name, so passing either one to an
 * inflater or to setContentView gives the same layout.
 */
package app.resource.drawable;

import com.huawei.KoBackup.R;

/**
 * Layout id holder. Each layout is listed once its file exists, in name order.
 */
public final class LayoutRes {
    /**
     * Every field must name an existing layout file: R.layout gets one constant per layout file,
     * and a name with no file stops compilation here.
     */
    public static final int about = R.layout.about;
    public static final int act_bopdsetting = R.layout.act_bopdsetting;
    public static final int act_grid_all_select = R.layout.act_grid_all_select;
    public static final int act_matetimeset = R.layout.act_matetimeset;
    public static final int activity_backup_mate_encrypt = R.layout.activity_backup_mate_encrypt;
    public static final int activity_encrypt_tips_choose = R.layout.activity_encrypt_tips_choose;
    public static final int activity_open_source_license = R.layout.activity_open_source_license;
    /**
     * New entries go into name order; for example, add_share_folder sits between
     * activity_open_source_license and auto_backup_setting_tips_dialog because its second
     * character, 'd', falls between 'c' and 'u'.
     */
    public static final int add_share_folder = R.layout.add_share_folder;
    public static final int auto_backup_setting_tips_dialog = R.layout.auto_backup_setting_tips_dialog;
    /**
     * Name order compares character by character, and '_' (0x5F) sorts before 'u' (0x75), so
     * back_act_fail_list_item comes before backup_act_fail_list at the fifth character.
     */
    public static final int back_act_fail_list_item = R.layout.back_act_fail_list_item;
    public static final int backup_act_fail_list = R.layout.backup_act_fail_list;
    public static final int backup_encrypt_activity_new = R.layout.backup_encrypt_activity_new;
    public static final int backup_encrypt_hint_activity = R.layout.backup_encrypt_hint_activity;
    public static final int backup_record_activity = R.layout.backup_record_activity;
    public static final int backup_to_outside_device = R.layout.backup_to_outside_device;
    public static final int backup_to_pc_activity = R.layout.backup_to_pc_activity;
    public static final int backupmate_dialog_view_new = R.layout.backupmate_dialog_view_new;
    public static final int button_items = R.layout.button_items;
    /**
     * cp3_actionbar_home follows button_items because their first characters already differ, 'c'
     * after 'b'; the digit in cp3 matters only against other names that start with cp.
     */
    public static final int cp3_actionbar_home = R.layout.cp3_actionbar_home;
    public static final int cp3_custom_dialog_layout = R.layout.cp3_custom_dialog_layout;
    public static final int cp3_custom_dialog_list = R.layout.cp3_custom_dialog_list;
    public static final int cp3_custom_dialog_list_item = R.layout.cp3_custom_dialog_list_item;
    public static final int cp3_custom_dialog_list_singlechoice = R.layout.cp3_custom_dialog_list_singlechoice;
    public static final int cp3_fragment_child_view = R.layout.cp3_fragment_child_view;
    public static final int cp3_sub_tab_content = R.layout.cp3_sub_tab_content;
    public static final int data_select_footer_view = R.layout.data_select_footer_view;
    public static final int dialog_autobackup_time = R.layout.dialog_autobackup_time;
    /**
     * A name that is a prefix of another comes first, so dialog_decrypt precedes
     * dialog_decrypt_emui4, which precedes dialog_decrypt_new because 'e' sorts before 'n'.
     */
    public static final int dialog_decrypt = R.layout.dialog_decrypt;
    public static final int dialog_decrypt_emui4 = R.layout.dialog_decrypt_emui4;
    public static final int dialog_decrypt_new = R.layout.dialog_decrypt_new;
    public static final int dlg_app_data_alert = R.layout.dlg_app_data_alert;
    public static final int emergency_backup = R.layout.emergency_backup;
    public static final int exe_footer_view = R.layout.exe_footer_view;
    public static final int executeactivity_main_list = R.layout.executeactivity_main_list;
    public static final int frag_app_list_item = R.layout.frag_app_list_item;
    public static final int frag_app_list_select = R.layout.frag_app_list_select;
    /**
     * The _emui4 variants are separate layout files with their own ids; nothing in this class
     * chooses between a layout and its variant, so that choice lies with the caller.
     */
    public static final int frag_app_list_select_emui4 = R.layout.frag_app_list_select_emui4;
    public static final int frag_app_list_title = R.layout.frag_app_list_title;
    public static final int frag_backup_manager = R.layout.frag_backup_manager;
    public static final int frag_backup_record = R.layout.frag_backup_record;
    public static final int frag_contact_item = R.layout.frag_contact_item;
    public static final int frag_doc_parent_item = R.layout.frag_doc_parent_item;
    public static final int frag_filelist_restore_item = R.layout.frag_filelist_restore_item;
    public static final int frag_filelist_select_all_item = R.layout.frag_filelist_select_all_item;
    public static final int frag_grid_all_select = R.layout.frag_grid_all_select;
    public static final int frag_grid_restore = R.layout.frag_grid_restore;
    public static final int frag_leaf_media_grid_item = R.layout.frag_leaf_media_grid_item;
    public static final int frag_leaf_media_list_item = R.layout.frag_leaf_media_list_item;
    public static final int frag_leaf_module_select = R.layout.frag_leaf_module_select;
    public static final int frag_list_select = R.layout.frag_list_select;
    public static final int frag_main_backup = R.layout.frag_main_backup;
    public static final int frag_media_parent_item = R.layout.frag_media_parent_item;
    public static final int frag_parent_audio_item = R.layout.frag_parent_audio_item;
    public static final int frag_sms_item = R.layout.frag_sms_item;
    public static final int fragment_more_file_list = R.layout.fragment_more_file_list;
    /**
     * fragment_welcome_base, fragment_welcome_china and fragment_welcome_oversea are three
     * distinct ids; this class only names them and does not choose among them.
     */
    public static final int fragment_welcome_base = R.layout.fragment_welcome_base;
    public static final int fragment_welcome_china = R.layout.fragment_welcome_china;
    public static final int fragment_welcome_oversea = R.layout.fragment_welcome_oversea;
    public static final int item_listview_outer = R.layout.item_listview_outer;
    public static final int item_media_backuprecord_listview = R.layout.item_media_backuprecord_listview;
    /**
     * main_list and more_recodedata keep their names exactly as in R.layout; a field renamed here
     * must still point at the R constant named after the file.
     */
    public static final int main_list = R.layout.main_list;
    public static final int more_recodedata = R.layout.more_recodedata;
    public static final int outermedium_selection_activity = R.layout.outermedium_selection_activity;
    public static final int sambo_child_item = R.layout.sambo_child_item;
    public static final int sambo_parent_item = R.layout.sambo_parent_item;
    public static final int share_folder_login_dialog = R.layout.share_folder_login_dialog;
    public static final int singlechooseview_dialog = R.layout.singlechooseview_dialog;
    public static final int statement_activity = R.layout.statement_activity;
    public static final int swipelayout_item = R.layout.swipelayout_item;
    /**
     * tip_activity precedes tips_item_expandablelistview_group because, at the fourth character,
     * '_' sorts before 's'.
     */
    public static final int tip_activity = R.layout.tip_activity;
    public static final int tips_item_expandablelistview_group = R.layout.tips_item_expandablelistview_group;
    public static final int use_permission_dialog = R.layout.use_permission_dialog;
    public static final int use_permission_item = R.layout.use_permission_item;
    public static final int use_permission_title_dialog = R.layout.use_permission_title_dialog;
    public static final int wait_dialog_layout = R.layout.wait_dialog_layout;

    /**
     * The private constructor stops instances being made; the class only holds static ids.
     */
    private LayoutRes() {
    }
}
