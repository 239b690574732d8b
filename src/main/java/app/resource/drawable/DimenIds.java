/*
 * Dimension ids from the app's R class; each becomes pixels only when looked up through Resources.
 */
package app.resource.drawable;

import com.huawei.KoBackup.R;

/**
 * Dimension id holder.
 */
public final class DimenIds {
    public static final int pic_req_width = R.dimen.pic_req_width;
    public static final int spitmode_left = R.dimen.spitmode_left;
    public static final int spitmode_right = R.dimen.spitmode_right;

    private DimenIds() {
    }
}
