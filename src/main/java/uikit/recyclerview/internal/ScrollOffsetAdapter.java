/*
 * Supplies OverScrollEngine with the vertical scroll offset of one HwRecyclerView.
 */
package uikit.recyclerview.internal;

import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * 从HwRecyclerView获取垂直滚动偏移量
 */
public class ScrollOffsetAdapter implements OverScrollEngine.OffsetSource {
    public final HwRecyclerView recyclerView;

    /**
     * 构造器
     *
     * @param recyclerView RecyclerView
     */
    public ScrollOffsetAdapter(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getOffset() {
        // The value is read fresh from the view on every call and is never cached.
        return this.recyclerView.computeVerticalScrollOffset();
    }
}
