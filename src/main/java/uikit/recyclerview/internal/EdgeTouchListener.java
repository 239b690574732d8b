/*
 * Turns two-axis scroll distances from GenericEventDetector into scrollBy calls on the bound
 * HwRecyclerView. The calls are chosen by the layout manager's scroll directions. It returns true
 * once it has scrolled and false when there is no layout manager.
 */
package uikit.recyclerview.internal;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import c.c.i.r.events.GenericEventDetector;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

/**
 * EdgeTouchListener
 *
 */
public class EdgeTouchListener implements GenericEventDetector.DualAxisListener {
    public final HwRecyclerView recyclerView;

    /**
     * 构造器
     *
     * @param recyclerView 要滚动的RecyclerView
     */
    public EdgeTouchListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onScroll(float distanceX, float distanceY, @NonNull MotionEvent e) {
        // Without a layout manager the event is reported as not consumed.
        if (this.recyclerView.getLayoutManager() == null) {
            return false;
        }
        // Vertical-only lists scroll by the negated Y; for example, distanceY 10.7 gives
        // scrollBy(0, -10), since the cast truncates before the negation.
        if (recyclerView.getLayoutManager().canScrollVertically()
                && !recyclerView.getLayoutManager().canScrollHorizontally()) {
            recyclerView.scrollBy(0, -(int) distanceY);
        } else if (Float.compare(distanceX, 0F) != 0) {
            recyclerView.scrollBy((int) distanceX, 0);
        } else {
            // With no X movement, Y drives the horizontal scroll; for example, distanceY 5 gives
            // scrollBy(-5, 0).
            recyclerView.scrollBy(-(int) distanceY, 0);
        }
        return true;
    }
}
