/*
 * Selection state for RecyclerView adapters, kept as a set of Long keys. selectAll and deselectAll
 * walk positions 0 to getItemCount() - 1, then redraw and call the subclass's updateSelectionUi.
 * select, deselect and setSelected only change the set, so callers must redraw or notify
 * afterwards. getSelectedIds hands out a copy, so changing it leaves the selection as it is.
 */
package app.backup.execute;

import androidx.recyclerview.widget.RecyclerView;

import app.backup.media.load.DataGridSelectOperation;
import app.callback.IndexCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * interface GridCallback 回调接口方法实现类
 */
public abstract class RecyclerSelectionAdapter extends RecyclerView.Adapter implements GridCallback {
    public IndexCallback listener;
    public Set<Long> selectedIds = new HashSet<>();
    public DataGridSelectOperation selectionHelper;
    public ItemClickCallback itemClickCallback;

    public void setListener(IndexCallback listener) {
        this.listener = listener;
    }

    public void setSelectionHelper(DataGridSelectOperation helper) {
        this.selectionHelper = helper;
    }

    public void setItemClickCallback(ItemClickCallback aCallback) {
        itemClickCallback = aCallback;
    }

    /**
     * Redraws the rows, then reports the number of stored ids to the listener as
     * SelectableAdapter does.
     */
    public void notifyListener() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onIndexPicked(getSelectedCount());
        }
    }

    public boolean isSelected(long aKey) {
        return selectedIds.contains(aKey);
    }

    public void deselect(long aKey) {
        selectedIds.remove(aKey);
    }

    public void clearSelection() {
        selectedIds.clear();
    }

    public Set<Long> getSelectedIds() {
        return new HashSet<>(selectedIds);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public void selectAll() {
        int count = getItemCount();
        for (int i = 0; i < count; ++i) {
            if (!isSelected(i)) {
                // isSelected and add both take long keys here, so the int position is widened
                // before it is boxed and matches keys stored as Long.
                selectedIds.add((long) i);
            }
        }

        notifyDataSetChanged();
        updateSelectionUi();
    }

    public void deselectAll() {
        int count = getItemCount();
        for (int i = 0; i < count; ++i) {
            if (isSelected(i)) {
                // The cast matters: remove takes an Object, and an int would box to an Integer
                // that never equals a stored Long.
                selectedIds.remove((long) i);
            }
        }

        notifyDataSetChanged();
        updateSelectionUi();
    }

    public void select(long aKey) {
        selectedIds.add(aKey);
    }

    public void setSelected(long aKey, boolean selected) {
        if (selected) {
            select(aKey);
        } else {
            deselect(aKey);
        }
    }

    public abstract void updateSelectionUi();
}
