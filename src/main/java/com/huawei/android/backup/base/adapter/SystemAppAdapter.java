/*
 * List adapter for system-data backup modules, built on the shared module list adapter. Rows are
 * either account entries or plain modules. Plain modules get a name, an icon, and either a red
 * overwrite warning for names in protectedPackages or, when unsupported, a greyed not-supported
 * note on a disabled row. Account entries are drawn by bindExtraInfo according to their type and
 * login state. selectAll and isEnabled share one rule: a module counts only if it has items and is
 * supported.
 */
package com.huawei.android.backup.base.adapter;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.model.item.BackupItem;
import com.huawei.android.common.adapter.ModuleListAdapter;

import java.util.HashSet;
import java.util.Set;

public class SystemAppAdapter
    extends ModuleListAdapter
{
    /**
     * Module names that get the red overwrite warning; the constructor fills it once and
     * bindCoverDataStatus reads it.
     */
    protected Set<String> protectedPackages;

    public SystemAppAdapter(Bundle restoreState, Activity activity)
    {
        super(restoreState, activity);
        // The set must exist before selectPreselectedItems adds to it, or that call would throw a
        // NullPointerException.
        this.protectedPackages = new HashSet<String>();
        selectPreselectedItems();
    }

    @Override
    public void selectAll()
    {
        int count = this.getCount();
        for (int i = 0; i < count; ++i)
        {
            BackupItem current = this.getModule(i);
            // Skips empty or unsupported modules, as isEnabled does, and positions already
            // selected; the ids stored are positions boxed as Long.
            if ((current.getItemCount() > 0) && (current.isSupported()) && !isSelected(i))
            {
                this.selectedIds.add(Long.valueOf(i));
            }
        }
        // Both notifications come after the loop, so a select-all redraws and reports only once.
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    // modules whose existing data gets overwritten on restore
    private void selectPreselectedItems()
    {
        this.protectedPackages.add("alarm");
        this.protectedPackages.add("weather");
        this.protectedPackages.add("HWlanucher");
    }

    protected String getUnloginAlertText(String text)
    {
        // Wraps the account summary in the not-logged-in alert format.
        return this.resources.getString(ResourceIds.String.unlogin_alert, new Object[]
        { text });
    }

    protected String addHiddenModuleNames()
    {
        return this.resources.getString(ResourceIds.String.not_supported);
    }

    @Override
    public void bindItem(ModuleViewHolder holder, BackupItem module)
    {
        BackupItem.AccountItem accountModule = module.getAccountItem();
        // The item count is shown for every row before branching; hidden modules then hide it
        // again.
        showItemCount(holder, module.getItemCount());
        if (accountModule == null)
        {
            if (this.hiddenModuleNames.contains(module.getModuleName()))
            {
                holder.countView.setVisibility(8);
            }
            holder.titleView.setText(this.resources.getString(module.getNameResId()));
            holder.iconView.setImageResource(module.getIconResId());
            // Supported modules get the overwrite check; unsupported ones get the disabled note
            // instead.
            if (module.isSupported())
            {
                bindCoverDataStatus(holder, module);
            }
            else
            {
                bindNotSupportedStatus(holder);
            }
        }
        else
        {
            bindExtraInfo(holder, accountModule);
        }
    }

    @Override
    protected void bindExtraInfo(ModuleViewHolder holder, BackupItem.AccountItem module)
    {
        holder.iconView.setImageDrawable(module.icon);
        switch (module.type)
        {
            // Type 2 with a display name shows that name as the title and the summary below it:
            // plain when logged in, a red alert when logged out and deviceSupportFlag is set,
            // plain otherwise. Without a display name, the summary becomes the title.
            case 2:
                if (module.displayName != null)
                {
                    holder.titleView.setText(module.displayName);
                    holder.extraView.setVisibility(0);
                    if (module.loggedIn)
                    {
                        holder.extraView.setTextColor(this.resources
                                .getColor(ResourceIds.Color.sub_tx_color));
                        holder.extraView.setText(module.summary);
                    }
                    else if (this.deviceSupportFlag)
                    {
                        holder.extraView.setText(getUnloginAlertText(module.summary));
                        holder.extraView.setTextColor(this.resources
                                .getColor(ResourceIds.Color.waring_red));
                        holder.extraView.setVisibility(0);
                    }
                    else
                    {
                        holder.extraView.setTextColor(this.resources
                                .getColor(ResourceIds.Color.sub_tx_color));
                        holder.extraView.setText(module.summary);
                    }
                }
                else
                {
                    holder.titleView.setText(module.summary);
                    holder.extraView.setVisibility(8);
                }
                break;
            // Types 1 and 0 show only the name resource; other types leave the title and extra
            // views as they were.
            case 1:
            case 0:
                holder.titleView.setText(this.resources.getString(module.nameResId));
                holder.extraView.setVisibility(8);
                break;
            default:
                break;
        }
    }

    protected void bindCoverDataStatus(ModuleViewHolder holder, BackupItem module)
    {
        if (this.protectedPackages.contains(module.getModuleName()))
        {
            holder.extraView.setVisibility(0);
            holder.extraView.setText(this.resources.getString(ResourceIds.String.cover_data));
            holder.extraView.setTextColor(this.resources.getColor(ResourceIds.Color.waring_red));
        }
        else
        {
            holder.extraView.setVisibility(8);
        }
    }

    protected void bindNotSupportedStatus(ModuleViewHolder holder)
    {
        holder.extraView.setVisibility(0);
        holder.extraView.setText(addHiddenModuleNames());
        holder.extraView.setTextColor(this.resources
                .getColor(ResourceIds.Color.sub_tx_disable_color));
        // Disables the row's controls after the note is set.
        setRowEnabled(false, holder);
    }

    @Override
    public boolean isEnabled(int position)
    {
        BackupItem current = this.getModule(position);
        // Empty or unsupported modules cannot be clicked; this is the same test selectAll uses.
        return (current.getItemCount() > 0) && (current.isSupported());
    }
}
