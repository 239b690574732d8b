/*
 * Base for list adapters that track selected rows as a set of row positions and report the
 * selected count to a ProgressListener. Bulk select and deselect walk positions 0 to getCount()
 * minus one, redraw, and then call notifySelectionChanged, which subclasses may override.
 */
package com.huawei.android.common.adapter;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.huawei.android.common.listener.ProgressListener;

import java.util.HashSet;
import java.util.Set;

public abstract class CheckableBaseAdapter extends BaseAdapter {
    protected ProgressListener listener;
    /**
     * Positions are stored as Long; getSelectedIds returns a copy, so callers cannot change this
     * set through it.
     */
    protected Set<Long> selectedIds = new HashSet();

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public CheckableBaseAdapter(Bundle savedInstanceState) {
    }

    public boolean isSelected(long id) {
        return this.selectedIds.contains(Long.valueOf(id));
    }

    public void selectAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (!isSelected((long) i)) {
                this.selectedIds.add(Long.valueOf((long) i));
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void notifySelectionChanged() {
        int selectedCount = getSelectedCount();
        // With no listener set, the count is computed but delivered nowhere.
        if (this.listener != null) {
            this.listener.onCountChanged(selectedCount);
        }
    }

    /**
     * Only positions below getCount() are removed; clearSelection empties the whole set without
     * redrawing or notifying.
     */
    public void deselectAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (isSelected((long) i)) {
                this.selectedIds.remove(Long.valueOf((long) i));
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void clearSelection() {
        this.selectedIds.clear();
    }

    public void select(long id) {
        this.selectedIds.add(Long.valueOf(id));
    }

    public void deselect(long id) {
        this.selectedIds.remove(Long.valueOf(id));
    }

    public Set<Long> getSelectedIds() {
        return new HashSet(this.selectedIds);
    }

    public int getSelectedCount() {
        return this.selectedIds.size();
    }

    /**
     * Routes to select or deselect; adding an existing position or removing a missing one leaves
     * the HashSet unchanged.
     */
    public void setSelected(long position, boolean checking) {
        if (checking) {
            select(position);
        } else {
            deselect(position);
        }
    }
}
