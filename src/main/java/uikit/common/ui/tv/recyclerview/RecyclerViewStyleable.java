package uikit.common.ui.tv.recyclerview;

import com.huawei.KoBackup.R;

/**
 * Attribute arrays, and the index of each attribute in them of the widget kit.
 */
public final class RecyclerViewStyleable {
    public static final int[] HwRecyclerView = R.styleable.HwRecyclerView;
    public static final int HwRecyclerView_hwRecyclerViewFooterDecoration =
        R.styleable.HwRecyclerView_hwRecyclerViewFooterDecoration;
    public static final int HwRecyclerView_hwRecyclerViewHeaderDecoration =
        R.styleable.HwRecyclerView_hwRecyclerViewHeaderDecoration;
    public static final int HwRecyclerView_hwRecyclerViewItemDecoration =
        R.styleable.HwRecyclerView_hwRecyclerViewItemDecoration;

    private RecyclerViewStyleable() {
    }
}
