/*
 * Expansion handler for the medium-selection list that walks the activity adapter's groups and
 * collapses the others.
 */
package com.huawei.android.backup.activity;

import android.widget.ExpandableListView;

class CloudMediumGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final CloudMediumSelectionActivity activity;

    CloudMediumGroupExpandListener(CloudMediumSelectionActivity activity) {
        this.activity = activity;
    }

    // Keeps only one group expanded at a time
    @Override
    public void onGroupExpand(int groupPosition) {
        int i = 0;
        while (i < this.activity.adapter.getGroupCount()) {
            // Collapses i when it is not the newly expanded group and that group reports itself
            // expanded; expanding group 2 of 5 collapses 0, 1, 3 and 4.
            if (!(i == groupPosition || !this.activity.expandableListView.isGroupExpanded(groupPosition))) {
                this.activity.expandableListView.collapseGroup(i);
            }
            i++;
        }
    }
}
