/*
 * The same Long-keyed selection set for list adapters. selectAll and deselectAll redraw and then
 * call notifyListener, which here only reports the selected count and does not redraw. select,
 * deselect and setSelected change the set without notifying anyone.
 */
package app.backup.execute;

import android.widget.BaseAdapter;

import app.callback.IndexCallback;

import java.util.HashSet;
import java.util.Set;

public abstract class SelectableAdapter extends BaseAdapter implements GridCallback {
    public IndexCallback listener;
    public Set<Long> selectedIds = new HashSet<>();

    public void setListener(IndexCallback listener) {
        this.listener = listener;
    }

    public boolean isSelected(long aKey) {
        return selectedIds.contains(aKey);
    }

    public void deselect(long aKey) {
        selectedIds.remove(aKey);
    }

    public void notifyListener() {
        int indexCount = getSelectedCount();
        if (listener != null) {
            listener.onIndexPicked(indexCount);
        }
    }

    public void selectAll() {
        int count = getCount();
        for (int i = 0; i < count; ++i)
            if (!isSelected(i))
                selectedIds.add((long) i);

        notifyDataSetChanged();
        notifyListener();
    }

    public void deselectAll() {
        int count = getCount();
        // Positions are cast to long before removal, because an int would box to an Integer and
        // remove nothing from a set of Long.
        for (int i = 0; i < count; ++i)
            if (isSelected(i))
                selectedIds.remove((long) i);

        notifyDataSetChanged();
        notifyListener();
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

    public void select(long aKey) {
        selectedIds.add(aKey);
    }

    public void setSelected(long aKey, boolean selected) {
        // With true the key is added and with false it is removed; a repeated add leaves a single
        // entry.
        if (selected)
            select(aKey);
        else
            deselect(aKey);
    }
}
