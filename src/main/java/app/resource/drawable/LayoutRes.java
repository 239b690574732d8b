package app.resource.drawable;

import com.huawei.KoBackup.R;

/**
 * Layout id holder. Each layout is listed once its file exists, in name order.
 */
public final class LayoutRes {
    public static final int share_folder_login_dialog = R.layout.share_folder_login_dialog;

    private LayoutRes() {
    }
}
