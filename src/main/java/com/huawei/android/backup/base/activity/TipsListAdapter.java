/*
 * Expandable list adapter for the tips screen that reads group titles and child texts directly
 * from the tips activity's groupTitles and childItems lists. Each group row shows its title with
 * an up or down arrow that follows its expansion state, and each child row shows a string from its
 * group's child list. Observer registration and the expand and collapse callbacks do nothing, so
 * the adapter never notifies the list of data changes.
 */
package com.huawei.android.backup.base.activity;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.huawei.android.backup.base.ResourceIds;

class TipsListAdapter implements ExpandableListAdapter {
    final TipsActivity activity;

    TipsListAdapter(TipsActivity tipsActivity) {
        activity = tipsActivity;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // This reports non-empty even when groupTitles has no entries.
        return false;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Combined ids are always zero.
        return 0L;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0L;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of this group's list in childItems.
        return activity.childItems.get(groupPosition).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is never reused; inflating with a
        // null parent means the list's layout params are not applied to the row.
        convertView = activity.getLayoutInflater().inflate(ResourceIds.Layout.tips_item_expandablelistview_child, null);
        TextView childText = (TextView) convertView.findViewById(ResourceIds.Id.tv_child);
        // Every child row shows element zero of its group's list, whatever childPosition is.
        childText.setText(activity.childItems.get(groupPosition).get(0));
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they are unique only within a group.
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return activity.childItems.get(groupPosition).get(0);
    }

    @Override
    public int getGroupCount() {
        return activity.groupTitles.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = activity.getLayoutInflater().inflate(ResourceIds.Layout.tips_item_expandablelistview_group, null);
        TextView groupText = (TextView) convertView.findViewById(ResourceIds.Id.tv_group);
        TextView arrowView = (TextView) convertView.findViewById(ResourceIds.Id.arrow);
        if (isExpanded) {
            arrowView.setBackgroundDrawable(activity.getResources().getDrawable(
                ResourceIds.Drawable2.ic_arrow_up));
        } else {
            arrowView.setBackgroundDrawable(activity.getResources().getDrawable(
                ResourceIds.Drawable2.ic_arrow_down));
        }
        groupText.setText(activity.groupTitles.get(groupPosition));
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal positions, so they change if groupTitles is reordered.
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return activity.groupTitles.get(groupPosition);
    }
}
