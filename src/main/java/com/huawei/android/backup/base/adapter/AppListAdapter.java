/*
 * Renders a backup/restore list that mixes app rows with category title rows, on top of the shared
 * app list adapter. getView picks a layout from each item's own view type and binds app rows
 * through the base class's bindItem. It then sets a status line from the install state, the
 * version comparison, the restore state and which of the two selections (base and extra) is on.
 * The size text in bindDetails also depends on those two flags. Selection counts reach the
 * inherited listener through notifySelectionChanged. The all-selected checks compare counts
 * against filterMode, which stays 0 until setFilterMode is called.
 */
package com.huawei.android.backup.base.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.model.item.AppItem;
import com.huawei.android.backup.ui.DeviceChecker;
import com.huawei.android.common.adapter.BaseAppListAdapter;

public class AppListAdapter
    extends BaseAppListAdapter
{
    /**
     * Target count for isAllBaseSelected and isAllExtraSelected; it defaults to 0 until
     * setFilterMode sets it.
     */
    private int filterMode;

    public AppListAdapter(Bundle restoreState, Activity activity)
    {
        super(restoreState, activity);
    }

    @Override
    public boolean isAllBaseSelected()
    {
        // True only when the base count equals filterMode exactly; for example, filterMode 5 with
        // 5 base selections gives true, while 4 or 6 gives false.
        return getBaseSelectedCount() == this.filterMode;
    }

    @Override
    public boolean isAllExtraSelected()
    {
        return getExtraSelectedCount() == this.filterMode;
    }

    public void setFilterMode(int filterMode)
    {
        this.filterMode = filterMode;
    }

    @Override
    public void selectAllRemovable()
    {
        super.selectAllRemovable();
        // Re-counts and reports the selection after the base class has changed it.
        notifySelectionChanged();
    }

    @Override
    public void notifySelectionChanged()
    {
        // Counts rows with either selection on, so a row with both base and extra selected adds 1,
        // not 2; the count reaches the listener only if one is set.
        int select = 0;
        int count = getCount();
        for (int i = 0; i < count; i++)
        {
            if (this.isSelectedAny(i))
            {
                select++;
            }
        }
        if (this.listener != null)
        {
            this.listener.onSelectionChanged(select);
        }
    }

    @Override
    public void bindDetails(TextView detailsView, AppItem app, boolean base, boolean extra)
    {
        // Base plus extra shows the total size; extra alone shows total minus base, so a total of
        // 10 MB with a base of 4 MB shows 6 MB; base alone, or neither flag, shows the base size.
        if ((base) && (extra))
        {
            detailsView.setText(Formatter.formatShortFileSize(HwBackupBaseApplication.getAppContext(),
                    app.getTotalSize()));
        }
        else if (extra)
        {
            detailsView.setText(Formatter.formatShortFileSize(HwBackupBaseApplication.getAppContext(),
                    app.getTotalSize() - app.getBaseSize()));
        }
        else
        {
            detailsView.setText(Formatter.formatShortFileSize(HwBackupBaseApplication.getAppContext(),
                    app.getBaseSize()));
        }
    }

    /**
     * Status text for an installed app whose version is the same as the backed-up one.
     */
    protected String applyInitialSelection()
    {
        return this.resources.getString(ResourceIds.String.version_match);
    }

    protected String getInstalledHighAlertText()
    {
        // The alert string takes the plain higher-version text as its format argument;
        // getInstalledLowAlertText does the same with the lower-version text.
        return this.resources.getString(ResourceIds.String.installed_high_alert, this.resources
                .getString(ResourceIds.String.installed_version_high));
    }

    protected String getInstalledHighText()
    {
        return this.resources.getString(ResourceIds.String.installed_version_high);
    }

    protected String getInstalledLowAlertText()
    {
        return this.resources.getString(ResourceIds.String.installed_low_alert, this.resources
                .getString(ResourceIds.String.installed_low));
    }

    protected String getInstalledLowText()
    {
        return this.resources.getString(ResourceIds.String.installed_low);
    }

    protected String getNotInstalledAlertText()
    {
        return this.resources.getString(ResourceIds.String.not_installed_alert);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AppViewHolder holder = null;
        AppItem app = this.items.get(position);
        int type = getItemViewType(position);
        boolean isBaseSelected = isBaseSelected(position);
        boolean isExtraSelected = isExtraSelected(position);
        View view;
        if (convertView == null)
        {
            // Fresh rows get a layout by type: 509 uses the title layout with only nameView filled
            // in, and 507 builds the app row through createItemView; any other type leaves both
            // view and holder null.
            switch (type)
            {
                // category title row
                case 509:
                    view = this.activity.getLayoutInflater().inflate(
                            ResourceIds.Layout.frag_app_list_title, null);
                    holder = new AppViewHolder();
                    holder.nameView = ((TextView) view.findViewById(ResourceIds.Id.cata_name));
                    view.setTag(holder);
                    break;
                // app row
                case 507:
                    holder = new AppViewHolder();
                    view = createItemView(holder);
                    view.setTag(holder);
                    break;
                default:
                    view = convertView;
            }
        }
        else
        {
            // Recycled rows reuse the holder stored as the tag; because getViewTypeCount admits
            // both types, the list hands back a view built for the same type.
            holder = (AppViewHolder) convertView.getTag();
            view = convertView;
        }
        // A null holder (an unknown type, or a recycled view without a tag) falls back to an empty
        // TextView, so getView never returns null.
        if (holder == null)
        {
            view = new TextView(this.activity);
        }
        else if (type == 507)
        {
            // App rows bind the common row fields first, then overwrite the status line.
            bindItem(holder, app, position, isBaseSelected, isExtraSelected);
            updateStatusView(app, isBaseSelected, isExtraSelected, holder);
        }
        else if ((holder != null) && (holder.nameView != null))
        {
            // Title rows show the item's name resource as the category heading.
            holder.nameView.setText(this.resources.getString(app.getNameResId()));
        }
        return view;
    }

    private void updateStatusView(AppItem app, boolean isBaseSelected, boolean isExtraSelected,
            AppViewHolder holder)
    {
        if (app.isInstalled())
        {
            // Installed apps always keep the status line visible and choose its text by version
            // comparison; any other compare result leaves whatever text was bound earlier.
            holder.stateView.setVisibility(0);
            switch (app.getVersionCompareResult())
            {
                // installed version is lower
                case -1:
                    updateStatusViewWarn(app, isBaseSelected, isExtraSelected, holder);
                    break;
                // installed version is higher
                case 1:
                    updateInstalledStatus(isBaseSelected, isExtraSelected, holder);
                    break;
                // same version
                case 0:
                    holder.stateView.setText(applyInitialSelection());
                    holder.stateView.setTextColor(this.resources
                            .getColor(ResourceIds.Color.sub_tx_color));
                    break;
                default:
                    break;
            }
        }
        else if (app.getRestoreState() == 0)
        {
            // With restore state 0, the red alert shows only when extra is chosen without base;
            // for example, extra on and base off shows the alert, while both on hides the line.
            if ((isExtraSelected) && (!isBaseSelected))
            {
                holder.stateView.setVisibility(0);
                holder.stateView.setText(getNotInstalledAlertText());
                holder.stateView.setTextColor(this.resources
                        .getColor(ResourceIds.Color.waring_red));
            }
            else
            {
                holder.stateView.setVisibility(8);
            }
        }
        else if ((isExtraSelected) || (isBaseSelected))
        {
            // With a non-zero restore state and either selection on, the device warning is shown
            // in red.
            holder.stateView.setVisibility(0);
            holder.stateView.setText(DeviceChecker.getWarningText(this.resources));
            holder.stateView.setTextColor(this.resources
                    .getColor(ResourceIds.Color.waring_red));
        }
        else
        {
            holder.stateView.setVisibility(8);
        }
    }

    private void updateStatusViewWarn(AppItem app, boolean isBaseSelected,
            boolean isExtraSelected, AppViewHolder holder)
    {
        // Same branching as for apps that are not installed, but the neutral cases show the
        // lower-version text instead of hiding the line, because installed rows keep stateView
        // visible.
        if (app.getRestoreState() == 0)
        {
            if ((isExtraSelected) && (!isBaseSelected))
            {
                holder.stateView.setText(getInstalledLowAlertText());
                holder.stateView.setTextColor(this.resources
                        .getColor(ResourceIds.Color.waring_red));
            }
            else
            {
                holder.stateView.setText(getInstalledLowText());
                holder.stateView.setTextColor(this.resources
                        .getColor(ResourceIds.Color.sub_tx_color));
            }
        }
        else if ((isExtraSelected) || (isBaseSelected))
        {
            holder.stateView.setText(DeviceChecker.getWarningText(this.resources));
            holder.stateView.setTextColor(this.resources
                    .getColor(ResourceIds.Color.waring_red));
        }
        else
        {
            holder.stateView.setText(getInstalledLowText());
            holder.stateView.setTextColor(this.resources
                    .getColor(ResourceIds.Color.sub_tx_color));
        }
    }

    private void updateInstalledStatus(boolean isBaseSelected, boolean isExtraSelected,
            AppViewHolder holder)
    {
        // The red alert shows whenever base is selected; extra alone, or nothing selected, shows
        // the neutral higher-version text.
        if ((isBaseSelected) || ((isExtraSelected) && (isBaseSelected)))
        {
            holder.stateView.setText(getInstalledHighAlertText());
            holder.stateView.setTextColor(this.resources
                    .getColor(ResourceIds.Color.waring_red));
        }
        else
        {
            holder.stateView.setText(getInstalledHighText());
            holder.stateView.setTextColor(this.resources
                    .getColor(ResourceIds.Color.sub_tx_color));
        }
    }

    // item types (507, 509) are used directly as view types
    @Override
    public int getViewTypeCount()
    {
        // Android requires every view type to be below this count, so 510 lets the item types 507
        // and 509 be used as they are.
        return 510;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The view type comes from the item itself, and both the switch in getView and view
        // recycling depend on it.
        return this.getItemAt(position).getViewType();
    }

    @Override
    public void toggleBaseAt(int position)
    {
        // Always clears the base selection at the position rather than flipping it.
        setBaseSelected(position, false);
    }

    @Override
    public void toggleExtraAt(int position)
    {
        // Always turns the extra selection on at the position.
        setExtraSelected(position, true);
    }
}
