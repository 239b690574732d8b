/*
 * Deferred action on one HwRecyclerView. When run, it calls i(0) on the view. Then, only when the
 * static check k returns false for that view, it calls Ka.a() and b(view, true).
 */
package uikit.recyclerview.internal;

import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * Scroll的回调实现
 *
 * @see Runnable
 */
public class DelayedScrollRunnable implements Runnable {
    public final HwRecyclerView recyclerView;

    /**
     * 构造器
     *
     * @param recyclerView RecyclerView
     */
    public DelayedScrollRunnable(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        this.recyclerView.i(0);
        if (!HwRecyclerView.k(this.recyclerView)) {
            this.recyclerView.Ka.a();
            HwRecyclerView.b(this.recyclerView, true);
        }
    }
}
