/*
 * Holds the shared MediumItem list and the selected type for the medium selection screens, and
 * turns list positions into item fields for the list adapters. Subclasses fill items in initData
 * and build views in initView; doWithSDCardStateChange reruns both on a mount or eject and expands
 * the selected group again. Every position accessor falls back to a default when the position is
 * at or past the end.
 */
package com.huawei.android.backup.base.activity;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.huawei.android.backup.base.AppResources;
import com.huawei.android.backup.base.model.MediumItem;
import com.huawei.android.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class MediumSelectionBaseActivity extends BaseActivity {

    protected List<MediumItem> items = new ArrayList<MediumItem>();

    /**
     * -1 stands for no selection; it matches no item, so findPositionByType maps it to position 0.
     */
    protected int selectedType = -1;

    protected ExpandableListView listView;

    @Override
    protected void doWithSDCardStateChange(final String action) {
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            // initData must run before initView, since the rebuilt views read the refreshed items.
            initData();
            initView();
            // A selected type-4 item, the one built for paths[1], is dropped, so after a mount or
            // eject the expansion falls back to position 0.
            if (selectedType == 4) {
                selectedType = -1;
            }

            int index = findPositionByType(selectedType);
            if (listView != null) {
                listView.expandGroup(index);
            }
        }
    }

    /**
     * Get as position to get the type
     */
    protected int getItemType(final int position) {
        // Past the end the position itself is returned, so position 7 in a five-item list yields
        // 7.
        int type = position;
        MediumItem item = getItem(position);
        if (item != null) {
            type = item.getType();
        }

        return type;
    }

    protected String getItemDescription(final int position) {
        String description = "";
        MediumItem item = getItem(position);
        if (item != null) {
            String[] descriptions = item.getDescriptions();
            // Only the first entry is used; an empty array or an out-of-range position yields "".
            if (descriptions.length > 0) {
                description = descriptions[0];
            }
        }

        return description;
    }

    protected String getItemTip(final int position) {
        String description = "";
        MediumItem item = getItem(position);
        if (item != null) {
            String[] descriptions = item.getTips();
            if (descriptions.length > 0) {
                description = descriptions[0];
            }
        }

        return description;
    }

    protected String getItemTitle(final int position) {
        String title = "";
        MediumItem item = getItem(position);
        if (item != null) {
            title = item.getTitle();
        }

        return title;
    }

    private MediumItem getItem(final int position) {
        MediumItem item = null;
        // Positions at or past the end give null, which each caller turns into its default.
        if (position < items.size()) {
            item = items.get(position);
        }

        return item;
    }

    protected int getItemIcon(final int position) {
        int icon = AppResources.drawable.icon_backup_internal;
        MediumItem item = getItem(position);
        if (item != null) {
            icon = item.getIcon();
        }

        return icon;
    }

    /**
     * Returns the first matching position, or 0 when none matches, so no match and a match at
     * position 0 look the same.
     */
    protected int findPositionByType(final int type) {
        int index = 0;

        int size = items.size();
        for (int i = 0; i < size; i++) {
            MediumItem item = items.get(i);
            if (item != null && item.getType() == type) {
                index = i;
                break;
            }
        }

        return index;
    }
}
