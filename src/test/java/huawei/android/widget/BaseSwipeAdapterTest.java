/*
 * Builds a two-row BaseSwipeAdapter in which each row holds a SwipeLayout with a bottom view
 * dragged from the right edge, then opens the rows directly. The first entry of the adapter's
 * open-items list is -1 when no row is open and the open position otherwise. Opening the second
 * row closes the first, and closeAllItems sets the entry back to -1.
 */
package huawei.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The record list keeps at most one row swiped open and closes it through the adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseSwipeAdapterTest {
    /**
     * getSwipeLayoutResourceId returns this id, so the adapter finds each row's swipe layout by
     * it.
     */
    private static final int SWIPE_ID = 1;

    /**
     * The bottom view's id, which addDrag ties to the right edge.
     */
    private static final int BOTTOM_ID = 2;

    private static class RowsAdapter extends BaseSwipeAdapter {
        private final Context context;

        RowsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            FrameLayout row = new FrameLayout(context);
            SwipeLayout swipe = new SwipeLayout(context);
            swipe.setId(SWIPE_ID);
            View bottom = new View(context);
            bottom.setId(BOTTOM_ID);
            // The bottom view is 100 wide and the surface added second is 300 wide, both 50 high;
            // the child added later is drawn on top.
            swipe.addView(bottom, new FrameLayout.LayoutParams(100, 50));
            swipe.addView(new View(context), new FrameLayout.LayoutParams(300, 50));
            swipe.addDrag(SwipeLayout.DragEdge.Right, BOTTOM_ID);
            row.addView(swipe);
            return row;
        }

        /**
         * Rows carry no data, so there is nothing to fill.
         */
        @Override
        public void fillValues(int position, View convertView) {
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return SWIPE_ID;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    @Test
    public void oneRowStaysOpenAndCloseAllClosesIt() {
        RowsAdapter adapter = new RowsAdapter(RuntimeEnvironment.getApplication());
        // getView is called with no recycled view and no parent, and the swipe layout is found in
        // the returned row by SWIPE_ID.
        SwipeLayout first = adapter.getView(0, null, null).findViewById(SWIPE_ID);
        SwipeLayout second = adapter.getView(1, null, null).findViewById(SWIPE_ID);
        assertEquals(-1, (int) adapter.getOpenItems().get(0));

        first.setOpen(true, false);
        assertEquals(0, (int) adapter.getOpenItems().get(0));
        // Opening the second row while the first is open leaves only position 1 recorded.
        second.setOpen(true, false);
        assertEquals(1, (int) adapter.getOpenItems().get(0));
        assertTrue(second.isOpen());
        assertFalse(first.isOpen());

        adapter.closeAllItems();
        assertEquals(-1, (int) adapter.getOpenItems().get(0));
    }
}
