/*
 * Exposes a module list to a RecyclerSelectionAdapter and derives per-item selection,
 * selectability and a checked-item total from module data. setItems stores the list and runs
 * refreshAll, which clears selection, notifies the listener and reports getTotalCount to the
 * IndexCallback. The chat-message checks read the SMS module list from selectionHelper;
 * isSelectable uses one of them for type 502. getItemCount and getTotalCount both go through
 * getCount, so hidden trailing entries are excluded from both.
 */
package app.backup.execute;

import android.app.Activity;
import android.content.res.Resources;

import app.backup.media.load.DataGridSelectOperation;
import app.cache.model.BaseModule;
import app.cache.model.SortableModule;
import app.callback.IndexCallback;
import app.log.BackupLog;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;

import com.huawei.android.backup.base.HwBackupBaseApplication;

import java.util.Iterator;
import java.util.List;

/**
 * Adapter over a list of BaseModule entries. Selection, counts and selectability come from each
 * module's checked count, read-only flag, visibility and total number, together with the loadingMore
 * and allSelected flags.
 */
public abstract class GridModuleAdapter extends RecyclerSelectionAdapter {
    public List<BaseModule> items;
    public Activity activity;
    /**
     * Set through setSelectable.
     */
    public boolean loadingMore;
    public boolean allSelected;
    public boolean pendingLoad;
    /**
     * Only the length is read: with one name and 5 items getCount reports 4, while with 1 item or
     * none every item is counted because size <= length.
     */
    public String[] hiddenTypes;
    public boolean showHiddenTypes;
    public Resources resources;

    public GridModuleAdapter(Activity activity) {
        this.items = null;
        this.loadingMore = false;
        this.hiddenTypes = new String[]{"wechat_record"};
        this.showHiddenTypes = false;
        this.activity = activity;
        this.resources = HwBackupBaseApplication.getInstance().getResources();
    }

    @Override
    public void setItemClickCallback(ItemClickCallback callback) {
        this.itemClickCallback = callback;
    }

    @Override
    public boolean isSelected(long position) {
        BaseModule baseModuleItem = getItem((int) position);
        // Type 521 read-only modules stay selected whatever their checked count.
        boolean isReadOnlyRecord = baseModuleItem.getType() == 521 && baseModuleItem.isReadOnly();
        boolean cannotMove = this.loadingMore && !this.allSelected && baseModuleItem.isReadOnly();
        // An item counts as selected when its checked count is positive, when it is a read-only module
        // of type 521, or when it is read-only while more is loading and not everything is
        // selected.
        return baseModuleItem.getCheckedCount() > 0 || isReadOnlyRecord || cannotMove;
    }

    public BaseModule getItem(int position) {
        List<BaseModule> list = this.items;
        if (list == null || position >= list.size()) {
            return null;
        }
        return this.items.get(position);
    }

    public boolean isSelectable(int position) {
        BaseModule item = getItem(position);
        boolean specialItem;
        // App-locked items are never selectable, whatever their counts.
        if (item.isAppLocked()) {
            return false;
        }
        if (item.getType() == 502) {
            // Type 502 gets the same loading-more allowance as other types, except that it is
            // withheld while isTipsChatMessageUnsupported returns true.
            specialItem = (item.getTotalNum() > 0 || (this.loadingMore && !this.allSelected && !isTipsChatMessageUnsupported())) && item.isVisible();
        } else {
            specialItem = item.isVisible() && (item.getTotalNum() > 0 || (this.loadingMore && !this.allSelected));
        }
        return specialItem;
    }

    @Override
    public void updateSelectionUi() {
        // Reports the sum of checked counts; modules with 2, 0 and 3 checked report 5.
        int totalCount = getTotalCount();
        IndexCallback indexCallback = this.listener;
        if (indexCallback != null) {
            indexCallback.onIndexPicked(totalCount);
        }
    }

    public void refreshAll() {
        clearSelection();
        notifyListener();
        updateSelectionUi();
    }

    public int getTotalCount() {
        int count = getCount();
        int total = 0;
        for (int i = 0; i < count; i++) {
            // Iterates only up to getCount, so hidden trailing entries add nothing to the total.
            total += getItem(i).getCheckedCount();
        }
        return total;
    }

    /**
     * True only when the SMS list holds exactly one module and its title is chat_message; a
     * missing selectionHelper is logged and gives false.
     */
    public boolean isOnlyChatMessage() {
        DataGridSelectOperation selectOperation = this.selectionHelper;
        if (selectOperation == null) {
            BackupLog.logError("GridBaseModuleAdapter", "isOnlyContainChatMsg: baseWorker == null.");
            return false;
        }
        List<SortableModule> smsItems = selectOperation.getSmsItems();
        if (smsItems == null || smsItems.size() != 1) {
            return false;
        }
        for (SortableModule sortableModule : smsItems) {
            if (sortableModule.getTitleResId() == StringIds2.chat_message) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like isOnlyChatMessage, but the single chat_message module must also be invisible.
     */
    public boolean isTipsChatMessageUnsupported() {
        DataGridSelectOperation selectOperation = this.selectionHelper;
        if (selectOperation == null) {
            BackupLog.logError("GridBaseModuleAdapter", "isTipsChatMsgUnsupported: baseWorker == null.");
            return false;
        }
        List<SortableModule> smsItems = selectOperation.getSmsItems();
        if (smsItems == null || smsItems.size() != 1) {
            return false;
        }
        Iterator<SortableModule> it = smsItems.iterator();
        while (it.hasNext()) {
            BaseModule baseModule = it.next();
            if (baseModule.getTitleResId() == StringIds2.chat_message && !baseModule.isVisible()) {
                return true;
            }
        }
        return false;
    }

    public void refreshViews() {
        notifyListener();
        updateSelectionUi();
    }

    public void detachActivity() {
        // After this, both quantity-label methods return null.
        this.activity = null;
    }

    public void setItems(List<BaseModule> list) {
        this.items = list;
        refreshAll();
    }

    public void setPendingLoad(boolean pendingLoad) {
        this.pendingLoad = pendingLoad;
    }

    /**
     * While set, visible modules can be chosen before their counts arrive (see isSelectable).
     */
    public void setSelectable(boolean selectable) {
        this.loadingMore = selectable;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    // The trailing hidden entries are left out of the count unless showHiddenTypes is set.
    public int getCount() {
        if (this.showHiddenTypes || this.items.size() <= this.hiddenTypes.length) {
            return this.items.size();
        }
        return this.items.size() - this.hiddenTypes.length;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    /**
     * The plural form is picked by quantity; selectedNum, totalNum and size fill the format
     * arguments in that order.
     */
    public String getQuantityLabel(int pluralsId, int quantity, int selectedNum, int totalNum, String size) {
        Activity activity = this.activity;
        if (activity == null) {
            return null;
        }
        return activity.getResources().getQuantityString(pluralsId, quantity, Integer.valueOf(selectedNum),
            Integer.valueOf(totalNum), size);
    }

    public void setShowHiddenTypes(boolean showHiddenTypes) {
        this.showHiddenTypes = showHiddenTypes;
    }

    public String getQuantityLabelWithValue(int pluralsId, int quantity, int count, String size) {
        Activity activity = this.activity;
        if (activity == null) {
            return null;
        }
        return activity.getResources().getQuantityString(pluralsId, quantity, Integer.valueOf(count), size);
    }

    /**
     * On TV devices only type 507 qualifies. Elsewhere, while loading more without all selected,
     * totalNum must also be positive: type 503 with totalNum 0 gives false then, and true once
     * loading stops.
     */
    public boolean isSpecialItem(int totalNum, int type) {
        if (UiUtil.isTvDevice(this.activity)) {
            return type == 507;
        }
        if (!this.loadingMore || this.allSelected) {
            return isTypeSupported(type);
        }
        return totalNum > 0 && isTypeSupported(type);
    }

    public final boolean isTypeSupported(int type) {
        // Accepts exactly the types 503 through 508.
        return (type == 503 || type == 504 || type == 505) || type == 507 || type == 506 || type == 508;

    }
}
