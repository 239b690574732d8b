/*
 * Watches a HwRecyclerView's scroll state and its last scroll step. When a fling settles to idle,
 * it may start an over-fling. onScrolled records the latest dx and dy, which onScrollStateChanged
 * later passes to HwRecyclerView.a together with the view's OverScroller. Both callbacks use the
 * HwRecyclerView given at construction, not the RecyclerView argument.
 */
package uikit.recyclerview.internal;

import android.util.Log;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * ScrollStateListener
 *
 */
public class ScrollStateListener extends RecyclerView.OnScrollListener {
    public final HwRecyclerView recyclerView;
    /**
     * Holds the state before the most recent change; with state, it lets the listener detect a 2
     * to 0 transition.
     */
    public int previousState = 0;
    public int state = 0;
    // RecyclerView最近一次在水平方向滑动的距离
    public int scrollX = 0;
    public int scrollY = 0;

    /**
     * ScrollStateListener构造器
     *
     * @param view HwRecyclerView
     */
    public ScrollStateListener(HwRecyclerView view) {
        this.recyclerView = view;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        // The old state must be saved before it is overwritten, or the transition test would
        // compare the new state with itself.
        previousState = state;
        state = newState;
        // 从惯性滑动(2)变为静止(0)
        if (state == 0 && previousState == 2) {
            // The listener does nothing while the animator returned by a is running.
            if (HwRecyclerView.a(this.recyclerView) != null && HwRecyclerView.a(this.recyclerView).isRunning()) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                Log.e("HwRecyclerView", "onScrollStateChanged: call getLayoutManager failed");
                return;
            }
            // Each guard below ends the handling early and starts no over-fling.
            if (layoutManager.canScrollVertically() && !HwRecyclerView.b(this.recyclerView)) {
                return;
            }
            if (layoutManager.canScrollHorizontally() && !HwRecyclerView.c(this.recyclerView)) {
                return;
            }
            // A null scroller from d also cancels the over-fling.
            OverScroller scroller = HwRecyclerView.d(this.recyclerView);
            if (scroller == null) {
                return;
            }
            if (!HwRecyclerView.e(this.recyclerView)) {
                Log.d("data0519", "onScrollStateChanged: startOverFling1111111111");
                // The last recorded step deltas are passed with a delay of 0L.
                HwRecyclerView.a(this.recyclerView, scroller, scrollX, scrollY, 0L);
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // The deltas are overwritten on every callback, so the values seen when the list goes idle
        // come from the final scroll step.
        scrollX = dx;
        scrollY = dy;
        HwRecyclerView.f(this.recyclerView);
    }
}
