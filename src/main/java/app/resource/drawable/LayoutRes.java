package app.resource.drawable;

import com.huawei.KoBackup.R;

/**
 * Layout id holder. Each layout is listed once its file exists, in name order.
 */
public final class LayoutRes {
    public static final int about = R.layout.about;
    public static final int act_bopdsetting = R.layout.act_bopdsetting;
    public static final int act_matetimeset = R.layout.act_matetimeset;
    public static final int activity_backup_mate_encrypt = R.layout.activity_backup_mate_encrypt;
    public static final int activity_encrypt_tips_choose = R.layout.activity_encrypt_tips_choose;
    public static final int activity_open_source_license = R.layout.activity_open_source_license;
    public static final int backup_to_pc_activity = R.layout.backup_to_pc_activity;
    public static final int backupmate_dialog_view_new = R.layout.backupmate_dialog_view_new;
    public static final int emergency_backup = R.layout.emergency_backup;
    public static final int share_folder_login_dialog = R.layout.share_folder_login_dialog;
    public static final int statement_activity = R.layout.statement_activity;
    public static final int tip_activity = R.layout.tip_activity;
    public static final int tips_item_expandablelistview_group = R.layout.tips_item_expandablelistview_group;

    private LayoutRes() {
    }
}
