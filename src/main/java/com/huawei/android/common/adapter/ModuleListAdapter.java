/*
 * Lists BackupItem modules with one checkbox each, using the position-based selection of
 * CheckableBaseAdapter. setModules replaces the list, clears the selection, selects modules marked
 * default-checked, then redraws and reports the count. getView reuses row views through a
 * ModuleViewHolder. It binds either the module's own title, icon and hint text or, for modules
 * carrying an AccountItem, the account's details. Modules with no items are shown greyed out, are
 * not clickable and are skipped by selectAll.
 */
package com.huawei.android.common.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.model.item.BackupItem;
import com.huawei.android.backup.service.utils.BackupUtils;
import com.huawei.android.backup.ui.DeviceChecker;
import com.huawei.android.common.config.CountFormatter;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ModuleListAdapter extends CheckableBaseAdapter {
    protected Activity activity;
    /**
     * Names of modules whose count view bindItem hides after binding.
     */
    protected Set<String> hiddenModuleNames = new HashSet();
    protected boolean isSdCardValid = true;
    protected List<BackupItem> modules;
    protected Resources resources;

    public static class ModuleViewHolder {
        public CheckBox checkBox;
        public TextView countView;
        public TextView extraView;
        public ImageView iconView;
        public TextView titleView;
    }

    public Object getItem(int position) {
        return getModule(position);
    }

    public ModuleListAdapter(Bundle savedInstanceState, Activity activity) {
        super(savedInstanceState);
        init(savedInstanceState);
        addHiddenModuleNames();
        this.activity = activity;
        this.resources = this.activity.getResources();
        // Read once here from the application context, so a card inserted or removed later is not
        // reflected in this adapter.
        this.isSdCardValid = BackupUtils.isSdCardValid(HwBackupBaseApplication.getInstance());
    }

    private void init(Bundle savedInstanceState) {
    }

    private void addHiddenModuleNames() {
        this.hiddenModuleNames.add("bookmark");
        this.hiddenModuleNames.add("wifiConfig");
        this.hiddenModuleNames.add("weather");
        this.hiddenModuleNames.add("HWlanucher");
        this.hiddenModuleNames.add("wifiConfig");
        this.hiddenModuleNames.add("harassment");
        this.hiddenModuleNames.add("phoneManager");
        this.hiddenModuleNames.add("smartcare");
    }

    private void selectPreselectedItems() {
        int count = getCount();
        for (int position = 0; position < count; position++) {
            // getModule is non-null here because position stays below getCount().
            if (getModule(position).isDefaultChecked()) {
                setSelected((long) position, true);
            }
        }
    }

    public void selectAll() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            BackupItem module = getModule(i);
            // Modules with no items are never added, matching isEnabled, and already selected ones
            // are skipped. Example: item counts [4, 0, 2] select positions 0 and 2.
            if (module.getItemCount() > 0 && !isSelected((long) i)) {
                this.selectedIds.add(Long.valueOf((long) i));
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void setModules(List<BackupItem> modules) {
        this.modules = modules;
        // Selection is by position, so it is cleared before the new list's defaults are applied.
        resetModuleSelection();
        selectPreselectedItems();
        refreshModuleList();
    }

    public void resetModuleSelection() {
        clearSelection();
    }

    public void refreshModuleList() {
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public int getCount() {
        return this.modules != null ? this.modules.size() : 0;
    }

    public BackupItem getModule(int position) {
        return (this.modules == null || position >= this.modules.size()) ? null : this.modules.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleViewHolder viewHolder;
        View itemView;
        // Reads the list directly, unlike getModule, so modules must be set and position must be
        // in range.
        BackupItem module = this.modules.get(position);
        // A new row is inflated and its holder is stored as the view's tag; a recycled row gets
        // its holder back from that tag.
        if (convertView == null) {
            itemView = this.activity.getLayoutInflater().inflate(ResourceIds.Layout.frag_contact_item, null);
            viewHolder = new ModuleViewHolder();
            viewHolder.iconView = (ImageView) itemView.findViewById(ResourceIds.Id.sys_app_icon);
            viewHolder.checkBox = (CheckBox) itemView.findViewById(ResourceIds.Id.expend_cb);
            viewHolder.titleView = (TextView) itemView.findViewById(ResourceIds.Id.module_name);
            viewHolder.countView = (TextView) itemView.findViewById(ResourceIds.Id.module_num);
            viewHolder.extraView = (TextView) itemView.findViewById(ResourceIds.Id.module_extra_info);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ModuleViewHolder) convertView.getTag();
            itemView = convertView;
        }
        if (isSelected((long) position)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        bindItem(viewHolder, module);
        // The checkbox ignores clicks, so only the adapter's selection set decides whether it is
        // checked.
        viewHolder.checkBox.setClickable(false);
        return itemView;
    }

    public boolean isEnabled(int position) {
        // Disables rows whose module has no items, so the list does not treat them as clickable.
        return getModule(position).getItemCount() > 0;
    }

    protected void showItemCount(ModuleViewHolder holder, int count) {
        boolean isEnable = false;
        // Visibility 0 is View.VISIBLE, and both branches show the count view; only a positive
        // count enables the row. Example: 0 items shows the no_datas string with the title, extra
        // text and checkbox disabled.
        if (count > 0) {
            holder.countView.setText(CountFormatter.format(Integer.valueOf(count)));
            holder.countView.setVisibility(0);
            isEnable = true;
        } else {
            holder.countView.setVisibility(0);
            holder.countView.setText(this.resources.getString(ResourceIds.String.no_datas));
        }
        setRowEnabled(isEnable, holder);
    }

    protected void setRowEnabled(boolean enabled, ModuleViewHolder holder) {
        holder.countView.setEnabled(enabled);
        holder.titleView.setEnabled(enabled);
        holder.extraView.setEnabled(enabled);
        holder.checkBox.setEnabled(enabled);
    }

    public void bindItem(ModuleViewHolder holder, BackupItem item) {
        BackupItem.AccountItem account = item.getAccountItem();
        int count = item.getItemCount();
        String name = item.getModuleName();
        // Runs before the other bindings, so a hidden module name can then set its count view to
        // 8, View.GONE, after showItemCount made it visible.
        showItemCount(holder, count);
        if (account == null) {
            if (this.hiddenModuleNames.contains(name)) {
                holder.countView.setVisibility(8);
            }
            holder.titleView.setText(this.resources.getString(item.getTitleResId()));
            holder.iconView.setImageResource(item.getIconResId());
            if (name.equals("wifiConfig")) {
                String extraText;
                // The WLAN wording is used when DeviceChecker.isWlanLocale() is true or the
                // default language is German; otherwise the Wi-Fi wording fills the same hint.
                if (!DeviceChecker.isWlanLocale() && !Locale.getDefault().getLanguage().equals("de")) {
                    extraText = this.resources.getString(ResourceIds.String.wifi_open_hint, new Object[]{this.resources.getString(ResourceIds.String.wifi)});
                } else {
                    extraText = this.resources.getString(ResourceIds.String.wifi_open_hint, new Object[]{this.resources.getString(ResourceIds.String.wlan)});
                }
                holder.extraView.setText(extraText);
                holder.extraView.setVisibility(0);
            } else if (name.equals("harassment")) {
                holder.extraView.setText(this.resources.getString(ResourceIds.String.balck_white_setting));
                holder.extraView.setVisibility(0);
            } else if (name.equals("phoneManager")) {
                holder.extraView.setText(this.resources.getString(ResourceIds.String.privacy_manage));
                holder.extraView.setVisibility(0);
            } else {
                // Hidden for other modules because a recycled row may still show a previous
                // module's hint.
                holder.extraView.setVisibility(8);
            }
        } else {
            bindExtraInfo(holder, account);
        }
    }

    protected void bindExtraInfo(ModuleViewHolder holder, BackupItem.AccountItem account) {
        holder.iconView.setImageDrawable(account.icon);
        // Types 0 and 1 show a title resource and hide the extra line. Type 2 shows the account
        // name with the label beneath, or only the label when no name is set. Any other type
        // changes only the icon, leaving earlier title and extra text in place.
        switch (account.displayType) {
            case 0:
            case 1:
                holder.titleView.setText(this.resources.getString(account.titleResId));
                holder.extraView.setVisibility(8);
                return;
            case 2:
                if (account.accountName == null) {
                    holder.titleView.setText(account.label);
                    holder.extraView.setVisibility(8);
                    return;
                }
                holder.titleView.setText(account.accountName);
                holder.extraView.setText(account.label);
                holder.extraView.setVisibility(0);
                return;
            default:
                return;
        }
    }
}
