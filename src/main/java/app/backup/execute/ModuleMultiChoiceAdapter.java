/*
 * Grid adapter that renders backup modules as checkable rows, reusing inflated row views through a
 * ViewHolder kept as the view's tag. getView restores the checkbox from the selection state.
 * bindItem then sets the enabled state and count text through bindItemState, showCount,
 * showModuleCount and setItemEnabled, and hands label, icon and hint to ModuleItemBinder. Because
 * setItemEnabled can uncheck the box, the order of steps inside getView matters.
 */
package app.backup.execute;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backup.storage.PermissionUtils;
import app.cache.model.SortableModule;
import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.NumberFormatUtil;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.service.utils.BackupConstant;

public class ModuleMultiChoiceAdapter extends BackupGridBaseAdapter {
    /**
     * Starts as true and is overwritten in the constructor with
     * PermissionUtils.hasInstallPermission for the application instance.
     */
    public boolean hasPermission = true;

    /**
     * Caches a row's child views so a recycled row skips repeated lookups; getView fills the
     * public fields directly.
     */
    public static class ViewHolder {
        public CheckBox checkBox;
        public TextView countView;
        public ImageView iconView;
        public TextView nameView;
        public TextView extraView;
        public LinearLayout itemLayout;

        public ViewHolder() {
        }

        /**
         * text must not be null, since toString is called on it, while a null nameView just skips
         * the update.
         */
        public void setNameText(CharSequence text) {
            if (this.nameView != null) {
                ViewUtils.setTextSafely(this.nameView, text.toString());
            }
        }

        /**
         * Changes only the extra line's visibility; its text is set separately through
         * getExtraView.
         */
        public void setExtraText(int visibility) {
            ViewUtils.setVisibility(this.extraView, visibility);
        }

        public TextView getExtraView() {
            return this.extraView;
        }

        public TextView getCountView() {
            return this.countView;
        }

        public ImageView getIconView() {
            return this.iconView;
        }
    }

    public ModuleMultiChoiceAdapter(Activity act) {
        super(act);
        this.hasPermission = PermissionUtils.hasInstallPermission(HwBackupBaseApplication.getInstance());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortableModule item = this.items.get(position);
        ViewHolder viewHolder;
        // A new row is inflated without a parent, wired into a fresh ViewHolder and tagged. A
        // recycled row reuses the holder from its tag, so every bind step below must reset
        // whatever a previous item set.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(LayoutRes.frag_contact_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) ViewUtils.findView(convertView, IdRes.sys_app_icon);
            viewHolder.checkBox = (CheckBox) ViewUtils.findView(convertView, IdRes.expend_cb);
            viewHolder.nameView = (TextView) ViewUtils.findView(convertView, IdRes.module_name);
            UiUtil.fixTextDirection(viewHolder.nameView);
            viewHolder.countView = (TextView) ViewUtils.findView(convertView, IdRes.module_num);
            viewHolder.extraView = (TextView) ViewUtils.findView(convertView, IdRes.module_extra_info);
            viewHolder.itemLayout = (LinearLayout) ViewUtils.findView(convertView, IdRes.item_line);
            UiUtil.setCheckBoxIcon(this.activity, viewHolder.checkBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        boolean selected = isSelected(position);
        // Must run before bindItem, which unchecks and disables app-locked or empty rows.
        viewHolder.checkBox.setChecked(selected);
        bindItem(viewHolder, item);
        // The box itself does not respond to taps and only mirrors the selection state.
        viewHolder.checkBox.setClickable(false);
        // The item_line view is hidden on the last row and shown on all others; with 5 items,
        // position 4 gives 4 >= 4 and hides it.
        if (position >= getCount() - 1) {
            viewHolder.itemLayout.setVisibility(View.GONE);
        } else {
            viewHolder.itemLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Sets the enabled state and count first, then the label, icon and hint, so the
     * count-visibility rule for top-level modules can override what bindItemState showed.
     */
    public void bindItem(ViewHolder holder, SortableModule item) {
        if (holder == null || item == null) {
            BackupLog.logInfo("DbModuleMultiChoiceAdapter", " holder or module is null");
            return;
        }
        // A null ModuleInfo marks a top-level module. A non-null one is bound as a sub-entry, and
        // its count view keeps whatever bindItemState set.
        SortableModule.ModuleInfo info = item.getModule();
        int totalNum = item.getTotalNum();
        boolean isLoaded = item.isLoaded();
        long fileSize = item.getFileSize();
        String moduleInLogicName = item.getLogicName();
        BackupLog.logInfo("DbModuleMultiChoiceAdapter", " info = ", info, ", logicName = ", moduleInLogicName);
        // App-locked items are disabled and unchecked, and their count state is skipped.
        if (item.isAppLocked()) {
            setItemEnabled(false, holder);
        } else {
            bindItemState(holder, item, totalNum, isLoaded, fileSize);
        }
        if (info == null) {
            // Only listed modules keep their count visible
            if (!BackupConstant.getModulesShowingCount().contains(moduleInLogicName)) {
                // This runs after bindItemState may have made the count visible.
                holder.getCountView().setVisibility(View.GONE);
            }
            ModuleItemBinder.bindModule(this.resources, holder, item);
        } else {
            bindSubItem(holder, info);
        }
    }

    /**
     * A loaded item with a positive size shows its total and is enabled. Otherwise showCount
     * decides from totalNum and the select-all flag; for example, an item loaded with size 0 and
     * totalNum 0 shows the no-data text unless select-all is on.
     */
    public final void bindItemState(ViewHolder holder, SortableModule item, int totalNum, boolean isLoaded, long fileSize) {
        if (isLoaded && fileSize > 0) {
            showModuleCount(holder, item);
        } else {
            showCount(holder, totalNum);
        }
    }

    public void bindSubItem(ViewHolder holder, SortableModule.ModuleInfo info) {
        ModuleItemBinder.bindSubItemWithResources(this.resources, holder, info);
    }

    /**
     * Child views must be non-null. Disabling unchecks the box first so a disabled row never shows
     * as checked, while enabling leaves the checked state that getView restored from the
     * selection.
     */
    public void setItemEnabled(boolean enabled, ViewHolder holder) {
        holder.countView.setEnabled(enabled);
        holder.nameView.setEnabled(enabled);
        holder.extraView.setEnabled(enabled);
        if (!enabled) {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setEnabled(enabled);
    }

    public void showCount(ViewHolder holder, int count) {
        // A zero count still shows as a number when selectAllEnabled is on. A negative count
        // follows the same rule, so -1 with select-all off gives the no-data text.
        if (count > 0 || this.selectAllEnabled) {
            holder.countView.setText(NumberFormatUtil.formatNumber(Integer.valueOf(count)));
            holder.countView.setVisibility(View.VISIBLE);
            setItemEnabled(true, holder);
            return;
        }
        // The row then shows the no-data text and is disabled and unchecked.
        holder.countView.setVisibility(View.VISIBLE);
        holder.countView.setText(this.resources.getString(StringIds2.no_datas));
        setItemEnabled(false, holder);
    }

    /**
     * Unlike showCount, a zero total is shown as a number and the row is enabled. When this is
     * reached from bindItemState, the item is already known to be loaded with a positive size.
     */
    public void showModuleCount(ViewHolder holder, SortableModule item) {
        if (holder != null && item != null) {
            int count = item.getTotalNum();
            holder.countView.setText(NumberFormatUtil.formatNumber(Integer.valueOf(count)));
            holder.countView.setVisibility(View.VISIBLE);
            setItemEnabled(true, holder);
        }
    }
}
