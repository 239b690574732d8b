/*
 * Expandable-list adapter for CloudMediumSelectionActivity that draws one group per entry in the
 * activity's groupTitles and child rows from its childTexts and childTips. Drawing changes the
 * activity's state: getGroupView writes expandedGroup, action and currentGroup for the expanded
 * group, and CloudMediumSelectionClickListener later reads them. The expansion callbacks and
 * getChildView turn nextButton on or off according to whether storage is present, how much space
 * is free and whether permission is granted.
 */
package com.huawei.android.backup.activity;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.permission.RuntimePermissionUtils;
import com.huawei.android.backup.permission.StorageUtils;

import java.util.List;

class CloudMediumSelectionAdapter implements ExpandableListAdapter {
    final CloudMediumSelectionActivity activity;
    /**
     * Group icons by position when cloud is enabled; position 3 is the backup icon that matches
     * the cloud choice in getGroupView.
     */
    int[] groupIcons;
    /**
     * Used in place of groupIcons when cloud is disabled; with four entries it allows at most four
     * groups in that case, and position 3 is the computer icon.
     */
    int[] childIcons;

    CloudMediumSelectionAdapter(CloudMediumSelectionActivity activity) {
        this.activity = activity;
        this.groupIcons = new int[]{R.drawable.ic_classify_sdcard, R.drawable.ic_classify_local, R.drawable.ic_usb, R.drawable.ic_backup, R.drawable.ic_backup_to_computer};
        this.childIcons = new int[]{R.drawable.ic_classify_sdcard, R.drawable.ic_classify_local, R.drawable.ic_usb, R.drawable.ic_backup_to_computer};
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Observers are not stored, so no data-change notice ever reaches the list from this adapter.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    /**
     * Expanding a group enables nextButton and collapsing disables it; getChildView, when the
     * child row is drawn later, may switch it off again.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        this.activity.nextButton.setEnabled(true);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        this.activity.nextButton.setEnabled(false);
    }

    @Override
    public boolean isEmpty() {
        return false;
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
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from childTips, yet getChild and getChildView always read entry 0,
        // so every row of a group shows the same texts.
        return ((List) this.activity.childTips.get(groupPosition)).size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call; convertView is not reused.
        convertView = this.activity.getLayoutInflater().inflate(R.layout.item_expandablelistview_child, null);
        TextView tips = (TextView) convertView.findViewById(R.id.tv_group_tip);
        tips.setText((CharSequence) ((List) this.activity.childTexts.get(groupPosition)).get(0));
        ((TextView) convertView.findViewById(R.id.tv_child)).setText((CharSequence) ((List) this.activity.childTips.get(groupPosition)).get(0));
        // Index 1 of the storage paths is checked for group 0, index 0 for group 1 and index 2 for
        // group 2; a null entry marks that storage as absent.
        String[] paths = StorageUtils.getStoragePaths(this.activity);
        // A missing storage or less than 10 MB free disables the next button
        if (groupPosition == 0 && paths[1] == null) {
            this.activity.nextButton.setEnabled(false);
            tips.setTextColor(this.activity.getResources().getColor(R.color.red));
        } else if (groupPosition == 2 && paths[2] == null) {
            this.activity.nextButton.setEnabled(false);
            tips.setTextColor(this.activity.getResources().getColor(R.color.red));
        } else if ((StorageUtils.getAvailableSize(paths[1]) < 10485760L && groupPosition == 0) || (StorageUtils.getAvailableSize(paths[0]) < 10485760L && groupPosition == 1)) {
            tips.setText(this.activity.getLowSpaceText(groupPosition));
            this.activity.nextButton.setEnabled(false);
        } else if (StorageUtils.getAvailableSize(paths[2]) < 10485760L && groupPosition == 2) {
            tips.setText(this.activity.getLowSpaceText(groupPosition));
            this.activity.nextButton.setEnabled(false);
        } else {
            this.activity.nextButton.setEnabled(true);
        }
        // The permission check runs last and overrides the low-space outcome: group 0 with an SD
        // card but no backup permission always shows the red limit text and disables next.
        if (!RuntimePermissionUtils.hasBackupPermission(this.activity) && groupPosition == 0 && paths[1] != null) {
            tips.setText(R.string.sd_limit);
            tips.setTextColor(this.activity.getResources().getColor(R.color.red));
            this.activity.nextButton.setEnabled(false);
        }
        // Visibility 8 is GONE and 0 is VISIBLE, so groups 3 and 4 show no tip line.
        if (groupPosition == 3 || groupPosition == 4) {
            tips.setVisibility(8);
        } else {
            tips.setVisibility(0);
        }
        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((List) this.activity.childTips.get(groupPosition)).get(0);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = this.activity.getLayoutInflater().inflate(R.layout.item_expandablelistview_group, null);
        ImageView logo = (ImageView) convertView.findViewById(R.id.group_logo);
        if (this.activity.cloudEnabled) {
            logo.setBackgroundResource(this.groupIcons[groupPosition]);
        } else {
            logo.setBackgroundResource(this.childIcons[groupPosition]);
        }
        TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_group);
        TextView radio = (TextView) convertView.findViewById(R.id.radio_button_btn);
        tvGroup.setText((CharSequence) this.activity.groupTitles.get(groupPosition));
        radio.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.cp3_btn_radio_emui));
        // Only the expanded group writes state: it records expandedGroup and maps its position to
        // a storage code read by the click listener, 0 to 3, 1 to 2, 2 to 4, 3 to 5 with cloud or
        // 100 without, and 4 to 100; action is always 113.
        if (isExpanded) {
            this.activity.expandedGroup = groupPosition;
            radio.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.cp3_btn_radio_on_emui));
            switch (groupPosition) {
                case 0:
                    this.activity.action = 113;
                    this.activity.currentGroup = 3;
                    break;
                case 1:
                    this.activity.action = 113;
                    this.activity.currentGroup = 2;
                    break;
                case 2:
                    this.activity.action = 113;
                    this.activity.currentGroup = 4;
                    break;
                case 3:
                    this.activity.action = 113;
                    if (!this.activity.cloudEnabled) {
                        this.activity.currentGroup = 100;
                        break;
                    } else {
                        this.activity.currentGroup = 5;
                        break;
                    }
                case 4:
                    this.activity.action = 113;
                    this.activity.currentGroup = 100;
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public int getGroupCount() {
        return this.activity.groupTitles.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.activity.groupTitles.get(groupPosition);
    }
}
