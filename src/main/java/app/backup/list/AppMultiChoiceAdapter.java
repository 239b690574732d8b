/*
 * Keeps two selections for a list of app modules. The left box lives in the base
 * RecyclerSelectionAdapter selection (setSelected, isSelected, selectedIds) and the right box in
 * rightSelectedIds. Both are keyed by row index, since getItemId returns the position. setItems
 * drives the lifecycle: it filters the list, clears both selections and lockedIds, seeds the boxes
 * from each module's check type, then notifies the listener and reports the count. Clicks on the
 * left or right box layout are routed by view id in onClick; they change the sets and call
 * refreshSelection, so the listener sees the new total. Subclasses must supply setSizeText and
 * unselectItemAt.
 */
package app.backup.list;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.execute.RecyclerSelectionAdapter;
import app.cache.model.AppModule;
import app.log.BackupLog;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base multi-choice adapter for app modules, using {@link RecyclerView}.
 * Each row has a left and a right check box.
 */
public class AppMultiChoiceAdapter extends RecyclerSelectionAdapter implements View.OnClickListener {
    /**
     * Current rows after filterSelectable. It is null until setItems runs, and getItem and
     * getItemCount then treat the list as empty.
     */
    public List<AppModule> items;
    public Resources resources;
    /**
     * Gates the right box: bindItemView enables it only when this is true, and selectAll adds
     * right selections only in this mode.
     */
    public boolean selectMode;
    public Set<String> selectedNames = new HashSet<>();
    /**
     * Row indexes whose right box is checked. They are kept apart from the base selection so the
     * boxes can differ; for example, check type 2 sets only the right box.
     */
    public Set<Long> rightSelectedIds = new HashSet<>();
    /**
     * Indexes of app-locked rows; they are left out of the expected count when checking whether all
     * rows are selected.
     */
    public Set<Long> lockedIds = new HashSet<>();
    public Activity activity;

    /**
     * constructor.
     *
     * @param argument argument
     * @param activity activity
     */
    public AppMultiChoiceAdapter(Bundle argument, Activity activity) {
        super();
        initArgs(argument);
        this.activity = activity;
        // Resources are read once from the activity, so the activity must be non-null when the
        // adapter is built.
        this.resources = this.activity.getResources();
    }

    public final void initArgs(Bundle bundle) {
    }

    public final List<AppModule> filterSelectable(List<AppModule> args) {
        // Without the TV characteristic the passed list itself is kept, not a copy. On TV a new
        // list is built, so row indexes refer to positions in the filtered list.
        if (!UiUtil.isTvCharacteristic()) {
            return args;
        }

        List<AppModule> filtered = new ArrayList<>();
        for (AppModule app : args) {
            // On TV devices only modules of type 507 are kept
            if (app.getType() == 507) {
                filtered.add(app);
            }
        }

        return filtered;
    }

    // Subclasses provide the size text
    public void setSizeText(TextView subTitleView, AppModule model, boolean isLeftChecked, boolean isRightChecked) {
        throw null;
    }

    /**
     * if set to true, multiple selection is enable.
     *
     * @param selectMode is select mode
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Adding an id already present, or removing an absent one, leaves the set unchanged, so
     * repeated calls have no further effect.
     */
    public void setRightSelected(long id, boolean isSelected) {
        if (isSelected) {
            rightSelectedIds.add(id);
        } else {
            rightSelectedIds.remove(id);
        }
    }

    public boolean isItemChecked(long id) {
        return super.isSelected(id);
    }

    public boolean isChosen(long id) {
        // True when either box of the row is checked.
        return isSelected(id) || isRightSelected(id);
    }

    public boolean isRightSelected(long id) {
        return rightSelectedIds.contains(id);
    }

    @Override
    public void updateSelectionUi() {
        // The reported count is the larger of the two box counts, not their sum, and nothing is
        // reported while no listener is set.
        int count = getSelectedTotal();

        if (listener != null) {
            listener.onIndexPicked(count);
        }
    }

    @Override
    public void selectAll() {
        int count = getItemCount();
        for (int index = 0; index < count; index++) {
            if ((getItem(index).getType()) == 507) {
                if (getItem(index).isAppLocked()) {
                    continue;
                }
                long id = index;
                if (!isRightSelected(id) && selectMode) {
                    rightSelectedIds.add(id);
                }
            }
        }

        selectAllAndRefresh();
    }

    @Override
    public void deselectAll() {
        // Clears right boxes only for indexes below the item count. It then empties the whole base
        // selection through the parent's deselectAll.
        int count = getItemCount();

        for (int i = 0; i < count; i++) {
            long id = i;
            if (isRightSelected(id)) {
                rightSelectedIds.remove(id);
            }
        }
        resetBaseSelection();
    }

    /**
     * reset selection for better user experience.
     */
    public void resetSelection() {
        // Empties both selections but not lockedIds; setItems clears that set separately before
        // initSelection rebuilds it.
        clearSelection();
        clearSelected();
    }

    public void clearSelected() {
        rightSelectedIds.clear();
    }

    public int getBaseCount() {
        // Counts checked left boxes through the base class selection.
        return super.getSelectedCount();
    }

    public int getRightSelectedCount() {
        return rightSelectedIds.size();
    }

    public Set<Long> getRightSelectedIds() {
        // Returns the live set, so a caller's changes alter the adapter's right selection
        // directly.
        return rightSelectedIds;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // bindItemView registers this adapter only on the two box layouts. The left layout goes to
        // onLayoutClick and the right layout to onCheckBoxClick.
        int id = view.getId();
        if (id == IdRes.left_cbox_layout) {
            onLayoutClick(view);
        } else if (id == IdRes.right_cbox_layout) {
            onCheckBoxClick(view);
        } else {
            BackupLog.logError("BaseAppModuleMultiChoiceAdapter", "no view id");
        }
    }

    /**
     * get locked ids.
     *
     * @return Set of locked ids.
     */
    public Set<Long> getLockedIds() {
        return lockedIds;
    }

    public int getSelectedTotal() {
        // Example: 3 left and 5 right boxes checked gives 5. The value is the larger side, not the
        // number of distinct rows chosen.
        int leftCount = getBaseCount();
        int rightCount = getRightSelectedCount();

        return Math.max(leftCount, rightCount);
    }

    /**
     * Check type 3 checks both boxes, 1 the left only, 2 the right only, any other type clears both.
     * App-locked rows are recorded as locked whatever their check type.
     */
    public final void initSelection() {
        // Sets each index without clearing first, so callers must empty both sets beforehand, as
        // setItems does. lockedIds is only added to here.
        for (int index = 0; index < getItemCount(); index++) {
            AppModule model = getItem(index);
            int type = model.getAppCheckType();
            if (type == 3) {
                setItemChecked(index, true);
                setRightSelected(index, true);
            } else if (type == 1) {
                setItemChecked(index, true);
            } else if (type == 2) {
                setRightSelected(index, true);
            } else {
                setItemChecked(index, false);
                setRightSelected(index, false);
            }
            if (getItem(index).isAppLocked()) {
                lockedIds.add(Long.valueOf(index));
            }
        }
    }

    /**
     * whether all items are selected.
     *
     * @return true if all selected
     */
    public boolean isAllCountSelected() {
        // Example: with 10 rows and 2 locked, all count as selected when exactly 8 left boxes are
        // checked. Locked rows must therefore stay out of the base selection for this to hold.
        if (lockedIds == null || lockedIds.size() == 0) {
            return getBaseCount() == getItemCount();
        }

        return getBaseCount() == (getItemCount() - lockedIds.size());
    }

    /**
     * whether all items are selected.
     *
     * @return true if all selected
     */
    public boolean isAllIdsSelected() {
        // Applies the isAllCountSelected rule to the right-box count.
        if (lockedIds == null || lockedIds.size() == 0) {
            return getRightSelectedCount() == getItemCount();
        }

        return getRightSelectedCount() == (getItemCount() - lockedIds.size());
    }

    /**
     * refresh selection and update the selection listener.
     */
    public void refreshSelection() {
        // notifyListener comes from the base class; updateSelectionUi then pushes the combined
        // count to the listener.
        notifyListener();

        updateSelectionUi();
    }

    /**
     * choose all items.
     */
    public void selectAllAndRefresh() {
        // Adds visible, non-app-locked type 507 rows straight into the base selectedIds set;
        // app-locked type 507 rows go to lockedIds instead.
        int count = getItemCount();

        for (int index = 0; index < count; index++) {
            if (getItem(index).getType() == 507) {
                if (getItem(index).isAppLocked()) {
                    lockedIds.add(Long.valueOf(index));
                } else {
                    long id = index;
                    // Hidden rows are skipped, so after select-all the left count can stay below
                    // the expected total and isAllCountSelected returns false.
                    if (!isSelected(id) && !getItem(index).isHidden()) {
                        selectedIds.add(id);
                    }
                }
            }
        }

        notifyListener();

        updateSelectionUi();
    }

    /**
     * Clears the base selection.
     */
    public void resetBaseSelection() {
        // Calls the parent's deselectAll directly, because this class overrides deselectAll to
        // also clear the right boxes.
        super.deselectAll();
    }

    /**
     * choose all items.
     */
    public void selectAllItems() {
        // Changes the right set only, skipping null, app-locked and hidden rows; only notifyListener
        // runs, not updateSelectionUi.
        int count = getItemCount();

        for (int index = 0; index < count; index++) {
            AppModule model = getItem(index);
            if (model == null) {
                continue;
            }
            if (model.getType() == 507) {
                if (!model.isAppLocked() && !isRightSelected(index) && !model.isHidden()) {
                    setRightSelected(index, true);
                }
            }
        }
        notifyListener();
    }

    /**
     * de-choose all items.
     */
    public void deselectAllItems() {
        // Clears right boxes only; the left selection stays as it is.
        int count = getItemCount();

        for (int index = 0; index < count; index++) {
            if (isRightSelected(index)) {
                setRightSelected(index, false);
            }
        }
        notifyListener();

        updateSelectionUi();
    }

    public void setItemChecked(long id, boolean isSelected) {
        super.setSelected(id, isSelected);
    }

    public void toggleItem(int index) {
        // The right box decides the direction. A row whose right box is checked has both boxes
        // cleared; any other row has both set, even if its left box was already checked.
        if (isRightSelected(index)) {
            unselectItem(index);
        } else {
            selectItem(index);
        }
        refreshSelection();
    }

    public final void selectItem(int index) {
        setItemChecked(index, true);
        setRightSelected(index, true);
    }

    public final void unselectItem(int index) {
        setItemChecked(index, false);
        setRightSelected(index, false);
    }

    public void setItems(List<AppModule> data) {
        // The filtered list must be in place before initSelection reads it. Both selections and
        // lockedIds are emptied first so indexes from the previous list do not carry over.
        items = filterSelectable(data);
        resetSelection();
        lockedIds.clear();

        initSelection();
        refreshSelection();
    }

    public AppModule getItem(int index) {
        // Returns null past the end or before setItems. The index must not be negative.
        if (items == null || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * bind view for module list.
     *
     * @param appHolder app view holder
     * @param model data model
     * @param index position in adapter
     * @param isLeftChecked whether left is checked
     * @param isRightChecked whether right is checked
     */
    public void bindItemView(AppViewHolder appHolder, AppModule model, int index, boolean isLeftChecked,
                                boolean isRightChecked) {
        // Locked rows go through setRowEnabled(false), which clears and disables both boxes. Other
        // rows are re-enabled first so a recycled holder that showed a locked row is restored.
        if ((appHolder == null) || (model == null)) {
            return;
        }
        appHolder.nameView.setText(model.getAppName());
        if (model.getIcon() != null) {
            appHolder.moduleIcon.setImageDrawable(model.getIcon());
        } else {
            appHolder.moduleIcon.setImageResource(DrawableRes.ic_list_app_data);
        }

        // App-locked rows show the cannot-back-up text instead of a size and are drawn disabled.
        if (model.isAppLocked()) {
            appHolder.detailsView
                    .setText(activity.getResources().getString(StringIds2.backup_app_lock_cannot_backup));

            setRowEnabled(appHolder, false);
        } else {
            setRowEnabled(appHolder, true);

            setSizeText(appHolder.detailsView, model, isLeftChecked, isRightChecked);

            appHolder.leftCheckBox.setEnabled(!model.isHidden());
            appHolder.leftCheckBox.setChecked(isLeftChecked);
            appHolder.leftLayout.setEnabled(!model.isHidden());
            // The row index is stored as the tag. onLayoutClick and onCheckBoxClick read it back
            // as an Integer, so a layout must carry this tag before it can be clicked.
            appHolder.leftLayout.setTag(Integer.valueOf(index));
            appHolder.leftLayout.setOnClickListener(this);

            // The right check box is active only in select mode for visible items
            if (selectMode && !model.isHidden()) {
                appHolder.rightCheckBox.setEnabled(true);
                appHolder.rightCheckBox.setChecked(isRightChecked);
                appHolder.rightLayout.setTag(Integer.valueOf(index));
                appHolder.rightLayout.setOnClickListener(this);
            } else {
                appHolder.rightCheckBox.setEnabled(false);
                appHolder.rightLayout.setEnabled(false);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every row uses one layout, whatever viewType is passed.
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.frag_app_list_item, viewGroup, false);

        return new AppViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Sets only text direction and check-box icons. Row content comes from bindItemView, which
        // AppListAdapter calls after this method.
        AppViewHolder appHolder = null;
        if (holder instanceof AppViewHolder) {
            appHolder = (AppViewHolder) holder;
        }
        if (null == appHolder) {
            return;
        }
        UiUtil.fixTextDirection(appHolder.nameView);
        UiUtil.setCheckBoxIcon(activity, appHolder.leftCheckBox);
        UiUtil.setCheckBoxIcon(activity, appHolder.rightCheckBox);
    }

    public void onCheckBoxClick(View view) {
        if (view == null) {
            return;
        }
        // Reads the index tag set in bindItemView. The toggle follows the same rule as toggleItem,
        // setting or clearing both boxes together.
        int index = ((Integer) view.getTag()).intValue();

        if (isRightSelected(index)) {
            unselectItem(index);
        } else {
            selectItem(index);
        }
        refreshSelection();
    }

    public final void setRowEnabled(AppViewHolder appHolder, boolean isEnabled) {
        appHolder.nameView.setEnabled(isEnabled);
        appHolder.moduleIcon.setEnabled(isEnabled);
        // Disabled rows draw name and icon at 60% opacity; enabled rows return to full opacity.
        appHolder.nameView.setAlpha(isEnabled ? 1.0f : 0.6f);
        appHolder.moduleIcon.setAlpha(!isEnabled ? 0.6f : 1.0f);
        appHolder.detailsView.setEnabled(isEnabled); // details

        appHolder.leftCheckBox.setEnabled(isEnabled); // left
        appHolder.leftLayout.setEnabled(isEnabled);

        appHolder.rightCheckBox.setEnabled(isEnabled); // right
        appHolder.rightLayout.setEnabled(isEnabled);

        // Only the drawn check state is cleared, and touch listeners are removed; the selection
        // sets are not changed here.
        if (!isEnabled) {
            appHolder.leftCheckBox.setChecked(false);
            appHolder.rightCheckBox.setChecked(false);
            appHolder.leftLayout.setOnTouchListener(null);
            appHolder.rightLayout.setOnTouchListener(null);
        }
    }

    public void onLayoutClick(View view) {
        if (view == null) {
            return;
        }
        // A checked left box is cleared through the subclass's unselectItemAt, which in
        // AppListAdapter also clears the right box. An unchecked left box is set on the left side
        // only.
        int index = ((Integer) view.getTag()).intValue();

        boolean isLeftChecked = isItemChecked(index);
        if (isLeftChecked) {
            unselectItemAt(index);
        } else {
            setItemChecked(index, !isLeftChecked);
        }

        refreshSelection();
    }

    // Subclasses provide the unselect behaviour
    public void unselectItemAt(int index) {
        throw null;
    }

    /**
     * Looks up each row view once per inflated layout so later binds reuse the references. The
     * casts require the row layout's views to have these types.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView moduleIcon;
        public HwCheckBox leftCheckBox;
        public HwCheckBox rightCheckBox;
        public HwTextView nameView;
        public HwTextView detailsView;
        public HwTextView stateView;
        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
        public View dividerLine;
        public HwTextView wechatTipView;
        public ViewGroup infoContainer;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            moduleIcon = (ImageView) ViewUtils.findView(rootView, IdRes.module_icon);
            leftCheckBox = (HwCheckBox) ViewUtils.findView(rootView, IdRes.left_cbox);
            rightCheckBox = (HwCheckBox) ViewUtils.findView(rootView, IdRes.right_cbox);
            nameView = (HwTextView) ViewUtils.findView(rootView, IdRes.module_name);
            detailsView = (HwTextView) ViewUtils.findView(rootView, IdRes.module_details);
            stateView = (HwTextView) ViewUtils.findView(rootView, IdRes.state_tv);
            leftLayout = (LinearLayout) ViewUtils.findView(rootView, IdRes.left_cbox_layout);
            rightLayout = (LinearLayout) ViewUtils.findView(rootView, IdRes.right_cbox_layout);
            dividerLine = ViewUtils.findView(rootView, IdRes.ll_line);
            wechatTipView = (HwTextView) ViewUtils.findView(rootView, IdRes.wechat_tv);
            infoContainer = (ViewGroup) ViewUtils.findView(rootView, IdRes.frag_listpattern_data_info);
        }
    }
}
