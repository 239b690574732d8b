/*
 * Keeps two independent selections over a list of AppItem rows, both keyed by row position. The
 * base selection lives in the inherited selectedIds and is shown by the left checkbox. The extra
 * selection lives in checkedIds and is shown by the right checkbox, which is enabled only in edit
 * mode. setItems replaces the list, clears both sets, seeds them from each item's select state and
 * refreshes. Touches on either checkbox layout go through onTouch to the click handlers, which
 * update a set and then redraw and report the count; several bulk operations act only on items of
 * module type 507.
 */
package com.huawei.android.common.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.model.item.AppItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListAdapter extends CheckableBaseAdapter implements View.OnTouchListener {
    protected Activity activity;
    /**
     * Extra selection as row positions; getCheckedIds hands out this set itself rather than a
     * copy, so a caller's changes alter the adapter's state.
     */
    protected Set<Long> checkedIds = new HashSet();
    protected boolean editMode;
    protected List<AppItem> items;
    protected Resources resources;

    public static class AppViewHolder {
        public TextView detailsView;
        public ImageView iconView;
        public CheckBox leftCheck;
        public LinearLayout leftLayout;
        public TextView nameView;
        public CheckBox rightCheck;
        public LinearLayout rightLayout;
        public TextView stateView;
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public AppListAdapter(Bundle savedState, Activity activity) {
        super(savedState);
        restoreState(savedState);
        this.activity = activity;
        this.resources = this.activity.getResources();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    private void restoreState(Bundle savedInstanceState) {
    }

    public Set<Long> getCheckedIds() {
        return this.checkedIds;
    }

    /**
     * Maps each item's select state onto both sets: 3 sets both, 1 only base, 2 only extra, and
     * any other value clears both for that row. Example: states [3, 0, 2] give base {0} and extra
     * {0, 2}.
     */
    private void applyInitialSelection() {
        int count = getCount();
        int i = 0;
        while (i < count) {
            int selectState = getItemAt(i).getSelectState();
            if (selectState == 3) {
                setBaseSelected((long) i, true);
                setExtraSelected((long) i, true);
            } else if (selectState == 1) {
                setBaseSelected((long) i, true);
            } else if (selectState == 2) {
                setExtraSelected((long) i, true);
            } else {
                setBaseSelected((long) i, false);
                setExtraSelected((long) i, false);
            }
            i++;
        }
    }

    public void selectAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            // Adds a row to the extra set only when it is module type 507, not yet extra-selected
            // and edit mode is on; outside edit mode only the base set grows, through
            // selectAllSelectable.
            if (!(getItemAt(i).getModuleType() != 507 || isExtraSelected((long) i) || !this.editMode)) {
                this.checkedIds.add(Long.valueOf((long) i));
            }
        }
        selectAllSelectable();
    }

    public int getBaseSelectedCount() {
        return super.getSelectedCount();
    }

    public int getExtraSelectedCount() {
        return this.checkedIds.size();
    }

    public int getTotalSelectedCount() {
        // Reports the larger set rather than a sum, so 3 base and 5 extra selections report 5, not
        // 8.
        return Math.max(getBaseSelectedCount(), getExtraSelectedCount());
    }

    /**
     * Overrides the base version, so the calls made from CheckableBaseAdapter.selectAll and
     * deselectAll also report this total to the listener.
     */
    public void notifySelectionChanged() {
        int selectedCount = getTotalSelectedCount();
        if (this.listener != null) {
            this.listener.onCountChanged(selectedCount);
        }
    }

    public void selectAllSelectable() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            // Only type-507 rows join the base set; other rows keep their state. The adapter is
            // redrawn and the count reported afterwards.
            if (getItemAt(i).getModuleType() == 507 && !isSelected((long) i)) {
                this.selectedIds.add(Long.valueOf((long) i));
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void deselectBaseAll() {
        super.deselectAll();
    }

    /**
     * Unlike selectAll, this ignores edit mode and sends no count to the listener, only a redraw.
     */
    public void selectAllRemovable() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (getItemAt(i).getModuleType() == 507 && !isExtraSelected((long) i)) {
                this.checkedIds.add(Long.valueOf((long) i));
            }
        }
        notifyDataSetChanged();
    }

    public void deselectExtraAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (isExtraSelected((long) i)) {
                this.checkedIds.remove(Long.valueOf((long) i));
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Clears the extra set, then lets the inherited deselectAll clear the base set, redraw and
     * report the count, so one notification covers both sets.
     */
    public void deselectAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (isExtraSelected((long) i)) {
                this.checkedIds.remove(Long.valueOf((long) i));
            }
        }
        deselectBaseAll();
    }

    public boolean isAllBaseSelected() {
        return getBaseSelectedCount() == getCount();
    }

    /**
     * Compares sizes only, so it holds whenever the extra set has as many entries as there are
     * rows.
     */
    public boolean isAllExtraSelected() {
        return getExtraSelectedCount() == getCount();
    }

    public boolean isSelectedAny(long position) {
        return isSelected(position) || isExtraSelected(position);
    }

    public void setExtraSelected(long position, boolean checking) {
        if (checking) {
            this.checkedIds.add(Long.valueOf(position));
        } else {
            this.checkedIds.remove(Long.valueOf(position));
        }
    }

    public boolean isExtraSelected(long position) {
        return this.checkedIds.contains(Long.valueOf(position));
    }

    public boolean isBaseSelected(long position) {
        return super.isSelected(position);
    }

    public void setBaseSelected(long position, boolean checking) {
        super.setSelected(position, checking);
    }

    public void setItems(List<AppItem> items) {
        this.items = items;
        // The sets hold positions, not item identities, so they are cleared before being reseeded;
        // otherwise old positions would apply to the new items.
        resetSelection();
        applyInitialSelection();
        refreshAndNotify();
    }

    public void refreshAndNotify() {
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void resetSelection() {
        clearSelection();
        clearExtraSelection();
    }

    public void clearExtraSelection() {
        this.checkedIds.clear();
    }

    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public AppItem getItemAt(int position) {
        // Returns null when no list is set or position is at or past the list's size.
        return (this.items == null || position >= this.items.size()) ? null : this.items.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public View createItemView(AppViewHolder viewHolder) {
        // Inflated without a parent; the holder is filled with the row's views so bindItem can
        // reach them without further lookups.
        View convertView = this.activity.getLayoutInflater().inflate(ResourceIds.Layout.frag_app_list_item, null);
        viewHolder.iconView = (ImageView) convertView.findViewById(ResourceIds.Id.module_icon);
        viewHolder.leftCheck = (CheckBox) convertView.findViewById(ResourceIds.Id.left_cbox);
        viewHolder.rightCheck = (CheckBox) convertView.findViewById(ResourceIds.Id.right_cbox);
        viewHolder.nameView = (TextView) convertView.findViewById(ResourceIds.Id.module_name);
        viewHolder.detailsView = (TextView) convertView.findViewById(ResourceIds.Id.module_details);
        viewHolder.stateView = (TextView) convertView.findViewById(ResourceIds.Id.state_tv);
        viewHolder.leftLayout = (LinearLayout) convertView.findViewById(ResourceIds.Id.left_cbox_layout);
        viewHolder.rightLayout = (LinearLayout) convertView.findViewById(ResourceIds.Id.right_cbox_layout);
        return convertView;
    }

    public void bindDetails(TextView view, AppItem item, boolean isBaseSelected, boolean isExtraSelected) {
    }

    public void bindItem(AppViewHolder viewHolder, AppItem item, int position, boolean isBaseSelected, boolean isExtraSelected) {
        viewHolder.nameView.setText(item.getName());
        viewHolder.iconView.setImageDrawable(item.getIcon());
        bindDetails(viewHolder.detailsView, item, isBaseSelected, isExtraSelected);
        viewHolder.leftCheck.setChecked(isBaseSelected);
        // The position stored as the layout's tag is how onLeftBoxClick and onRightBoxClick learn
        // which row was touched.
        viewHolder.leftLayout.setTag(Integer.valueOf(position));
        viewHolder.leftLayout.setOnTouchListener(this);
        // Outside edit mode the right box is disabled and the method returns early, so the box's
        // checked state, tag and touch listener are left as they were.
        if (!this.editMode) {
            viewHolder.rightCheck.setEnabled(false);
            viewHolder.rightLayout.setEnabled(false);
            return;
        }
        viewHolder.rightCheck.setEnabled(true);
        viewHolder.rightCheck.setChecked(isExtraSelected);
        viewHolder.rightLayout.setTag(Integer.valueOf(position));
        viewHolder.rightLayout.setOnTouchListener(this);
    }

    public void onLeftBoxClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        // An unchecked box is checked directly; a checked one goes to toggleBaseAt, which is empty
        // in this class, so unchecking happens only through an override.
        boolean isChecked = isBaseSelected((long) position);
        if (isChecked) {
            toggleBaseAt(position);
        } else {
            setBaseSelected((long) position, !isChecked);
        }
        refreshAndNotify();
    }

    public void onRightBoxClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        // Mirror of the left box with the roles swapped: a checked box is cleared directly and an
        // unchecked one goes to toggleExtraAt, which is empty in this class.
        boolean isChecked = isExtraSelected((long) position);
        if (isChecked) {
            setExtraSelected((long) position, !isChecked);
        } else {
            toggleExtraAt(position);
        }
        refreshAndNotify();
    }

    public void toggleBaseAt(int position) {
    }

    public void toggleExtraAt(int position) {
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Masking with 255 extracts the action code, and 0 is ACTION_DOWN, so a row reacts on the
        // first touch; returning true consumes every event it receives.
        if ((event.getAction() & 255) == 0) {
            int viewId = v.getId();
            if (viewId == ResourceIds.Id.left_cbox_layout) {
                onLeftBoxClick(v);
            } else if (viewId == ResourceIds.Id.right_cbox_layout) {
                onRightBoxClick(v);
            }
        }
        return true;
    }
}
