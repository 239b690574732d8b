/*
 * Click handler for the medium-selection list that expands whichever group is tapped.
 */
package com.huawei.android.backup.activity;

import android.view.View;
import android.widget.ExpandableListView;

class CloudMediumGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final CloudMediumSelectionActivity activity;

    CloudMediumGroupClickListener(CloudMediumSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        this.activity.expandableListView.expandGroup(groupPosition);
        // True consumes the click and skips the list's default toggle, so tapping a group that is
        // already open keeps it open.
        return true;
    }
}
