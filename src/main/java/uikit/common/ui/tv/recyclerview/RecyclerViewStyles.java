package uikit.common.ui.tv.recyclerview;

import com.huawei.KoBackup.R;

/**
 * Style ids of the widget kit.
 */
public final class RecyclerViewStyles {
    public static final int Widget_Emui_HwRecyclerView = R.style.Widget_Emui_HwRecyclerView;

    private RecyclerViewStyles() {
    }
}
