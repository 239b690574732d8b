package huawei.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list adapter whose rows are swipe layouts. One row at a time stays open: opening a row closes
 * the one open before.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
    private static final int NONE = -1;

    private final Attributes.Mode mode = Attributes.Mode.Single;

    private final Set<SwipeLayout> shownLayouts = new HashSet<>();

    private int openPosition = NONE;

    /**
     * Makes a new row view.
     */
    public abstract View generateView(int position, ViewGroup parent);

    /**
     * Binds the row view to the item at the position.
     */
    public abstract void fillValues(int position, View convertView);

    /**
     * Returns the id of the swipe layout inside a row view.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? generateView(position, parent) : convertView;
        SwipeLayout swipeLayout = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipeLayout != null) {
            shownLayouts.add(swipeLayout);
            swipeLayout.setTag(position);
            swipeLayout.setSwipeListener(new OpenTracker());
            swipeLayout.setOpen(position == openPosition, false);
        }
        fillValues(position, view);
        return view;
    }

    /**
     * Returns the open rows' positions; in single mode one entry, -1 when no row is open.
     */
    public List<Integer> getOpenItems() {
        List<Integer> items = new ArrayList<>();
        items.add(openPosition);
        return items;
    }

    /**
     * Closes every open row.
     */
    public void closeAllItems() {
        openPosition = NONE;
        for (SwipeLayout layout : shownLayouts) {
            if (layout.isOpen()) {
                layout.setOpen(false, true);
            }
        }
    }

    private class OpenTracker implements SwipeLayout.SwipeListener {
        @Override
        public void onOpen(SwipeLayout layout) {
            int position = (Integer) layout.getTag();
            if (mode == Attributes.Mode.Single) {
                for (SwipeLayout other : shownLayouts) {
                    if (other != layout && other.isOpen()) {
                        other.setOpen(false, true);
                    }
                }
            }
            openPosition = position;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (Integer.valueOf(openPosition).equals(layout.getTag())) {
                openPosition = NONE;
            }
        }
    }
}
