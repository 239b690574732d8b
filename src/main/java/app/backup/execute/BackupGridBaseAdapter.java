/*
 * Keeps a list of sortable modules for a multi-select list and tracks selection in the inherited
 * selectedIds set, using each row's position as its id. setItems replaces the list, clears the
 * selection, selects every read-only module again through setSelected, then redraws and reports
 * the selected count to the listener. A missing or app-locked module can never be chosen. Any
 * other module can be chosen only when its total count is positive, it is loaded with a positive
 * file size, or selectAllEnabled is set.
 */
package app.backup.execute;

import android.app.Activity;
import android.content.res.Resources;

import app.cache.model.BaseModule;
import app.cache.model.SortableModule;

import com.huawei.android.backup.base.HwBackupBaseApplication;

import java.util.List;

/**
 * 多选列表展示的基础adapter
 */
public abstract class BackupGridBaseAdapter extends SelectableAdapter {
    /**
     * Null until setItems is called; getCount and getItem treat null as an empty list.
     */
    public List<SortableModule> items;
    /**
     * 是否允许选中没有数据的条目
     */
    public boolean selectAllEnabled = false;
    public Activity activity;
    public Resources resources;

    public BackupGridBaseAdapter(Activity activity) {
        this.activity = activity;
        // Resources come from the application instance; BackupGridModuleAdapter's constructor
        // overwrites this with the activity's resources.
        resources = HwBackupBaseApplication.getInstance().getResources();
    }

    public void setItems(List<SortableModule> items) {
        this.items = items;
        // Clearing before restoring matters: ids are positions, so keys left from the old list
        // would mark unrelated modules of the new list as selected.
        resetSelection();
        restoreSelection();
        notifyItemsChanged();
    }

    /**
     * Only items that isSelectableItem accepts are added. App-locked or empty items are skipped
     * unless selectAllEnabled is set.
     */
    @Override
    public void selectAll() {
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            // isSelectableItem is false for rows that are already selected, so only new positions
            // are added here.
            if (isSelectableItem(i)) {
                // The cast stores a Long key, the same type that isSelected and deselect look up.
                selectedIds.add((long) i);
            }
        }

        notifyDataSetChanged();
        notifyListener();
    }

    @Override
    public void deselectAll() {
        super.deselectAll();
    }

    public void resetSelection() {
        clearSelection();
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    public final void restoreSelection() {
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            BaseModule mod = getItem(i);
            if (mod != null && mod.isReadOnly()) {
                // setSelected still checks isEnabled, so a read-only module that is app-locked or
                // has no data stays unselected unless selectAllEnabled is set.
                setSelected(i, true);
            }
        }
    }

    /**
     * 通知变化
     */
    public void notifyItemsChanged() {
        this.notifyDataSetChanged();
        this.notifyListener();
    }

    @Override
    public boolean isEnabled(int position) {
        // 根据position获取当前item状态是否可用
        SortableModule module=getItem(position);
        if (module == null) {
            return false;
        }
        if (module.isAppLocked()) {
            return false;
        }
        // 模块有数据、允许全选，或已加载且大小大于0时，该条目可用
        return module.getTotalNum() > 0 || selectAllEnabled || module.isLoaded() && module.getFileSize() > 0;
    }

    // 释放activity引用
    public void detachActivity(){
        this.activity = null;
    }

    @Override
    public SortableModule getItem(int position) {
        // A position at or past the end yields null, and setSelected, isEnabled and
        // isSelectableItem then treat the row as not selectable.
        if (items == null || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * 设置条目选中状态，不可用的条目取消选中
     *
     * @param position 位置
     * @param selected 选中
     */
    @Override
    public void setSelected(long position, boolean selected) {
        int index = (int) position;
        BaseModule mod = getItem(index);
        if (mod == null) {
            return;
        }
        // 如果当前item选中可用，选中框
        if (selected && isEnabled(index)) {
            select(position);
        } else {
            deselect(position);
        }
    }


    public final boolean isSelectableItem(int position) {
        // 根据position获取当前item状态是否可用
        BaseModule module=getItem(position);
        if (module == null) {
            return false;
        }
        if (module.isAppLocked()) {
            return false;
        }
        // 模块有数据，或已加载且大小大于0
        boolean enabled = module.getTotalNum() > 0 || (module.isLoaded() && module.getFileSize() > 0);
        // Unlike isEnabled, an already selected row also returns false, which keeps selectAll from
        // counting it as new.
        if (selectAllEnabled || enabled) {
            return !isSelected(position);
        }
        return false;
    }

    /**
     * 设置是否允许全选
     */
    public void setAllowSelectAll(boolean selectAllEnabled) {
        this.selectAllEnabled = selectAllEnabled;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, matching the keys kept in selectedIds.
        return position;
    }
}
