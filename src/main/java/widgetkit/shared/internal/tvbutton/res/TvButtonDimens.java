package widgetkit.shared.internal.tvbutton.res;

import com.huawei.KoBackup.R;

/**
 * Dimension ids of the widget kit.
 */
public final class TvButtonDimens {
    public static final int hwbutton_waiting_alpha = R.dimen.hwbutton_waiting_alpha;

    private TvButtonDimens() {
    }
}
