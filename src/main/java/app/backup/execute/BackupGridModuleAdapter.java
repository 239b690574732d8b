/*
 * Binds backup modules to recycler rows showing an icon, name, checkbox, size text, arrow and
 * divider, and routes clicks to the owning fragment or the item click callback. The first setItems
 * call starts a main-thread task that every 500 ms appends zero to three dots to a calculating
 * text and refreshes the rows. The task keeps reposting itself only while some module has not
 * finished loading. Rows of loaded modules get their size text and checkbox state from
 * bindSizeInfo, which branches on module type, read-only state, counts and the pendingLoad and
 * editable flags. Rows still loading show the calculating text greyed out. detachActivity cancels
 * queued handler work before the activity reference is dropped.
 */
package app.backup.execute;

import android.app.Activity;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.model.BaseModule;
import app.log.BackupLog;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.util.AppUtil;

import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * 选择应用/模块备份adapter
 */
public class BackupGridModuleAdapter extends GridModuleAdapter {
    /**
     * Bound to the activity's main looper, so the dot animation and its row refreshes run on the
     * UI thread.
     */
    public Handler handler;
    public BackupGridSelectFragment fragment;
    /**
     * Number of dots the next animation tick appends; it cycles through 0, 1, 2, 3.
     */
    public int calcCount;
    /**
     * Shown on rows whose module is not yet loaded; set by startCalcAnimation and rebuilt on each
     * tick.
     */
    public String calcText;
    public boolean hasLoaded = false;
    /**
     * Remembered on TV for type 508 by bindSelectedSize and read back by bindUnselectedSize; 0
     * means nothing is remembered.
     */
    public int selectedCount;
    public String selectedSizeText;
    /**
     * When true, every row hides its checkbox and arrow.
     */
    public boolean checkBoxHidden = false;
    /**
     * With pendingLoad set and this false, read-only modules show checked and their rows stay
     * enabled whatever their counts.
     */
    public boolean editable = true;

    public BackupGridModuleAdapter(final Activity activity, boolean loadingMode,BackupGridSelectFragment fragment) {
        super(activity);
        this.activity=activity;
        this.fragment = fragment;
        this.pendingLoad = loadingMode;
        // Replaces the application-level resources set by the base constructor with the activity's
        // own.
        this.resources = this.activity.getResources();
        handler = new Handler(this.activity.getMainLooper());
    }

    @Override
    public void detachActivity() {
        if (handler != null) {
            // Removing every pending message drops any queued CalcDotsRunnable; without this, a
            // later tick would call activity.getString after the activity is cleared.
            handler.removeCallbacksAndMessages(null);
        }
        super.detachActivity();
    }

    // 判断是否还有未加载的模块
    public final boolean hasUnloaded() {
        // A module whose isDataLoaded() is false counts as not yet loaded. Rows for such modules show
        // the calculating text.
        for (BaseModule mod : items) {
            // Returns on the first module still loading, which is enough to keep the animation
            // going.
            if (!mod.isDataLoaded() ) {
                return true;
            }
        }
        return false;
    }

    public final void startCalcAnimation() {
        // The first text has no dots; the first tick, 500 ms later, builds the dotted version.
        calcText = activity.getString(StringIds2.clone_calc_now);
        // 启动定时器实现动态的小点点
        handler.postDelayed(new CalcDotsRunnable(), 500);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every row uses this one layout whatever the view type.
        view = inflater.inflate(LayoutRes.frag_filelist_select_all_item, parent, false);
        return new ModuleViewHolder(view);
    }

    @Override
    public void setItems(List<BaseModule> items) {
        this.items = items;
        refreshAll();
        // hasLoaded is never cleared here, so the animation is started at most once per adapter.
        if (!hasLoaded) {
            hasLoaded = true;
            startCalcAnimation();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left untouched.
        ModuleViewHolder moduleViewHolder = holder instanceof ModuleViewHolder ? (ModuleViewHolder) holder : null;
        if (moduleViewHolder == null) return;
        BaseModule mod=items.get(position);
        String name = resources.getString(mod.getTitleResId());
        // 获取当前模块的数据类型
        int type = mod.getType();
        // For type 502 the module title is replaced by the chat message string when
        // isOnlyChatMessage holds.
        if (type == 502 && isOnlyChatMessage()) {
            name = resources.getString(StringIds2.chat_message);
        }
        UiUtil.fixTextDirection(moduleViewHolder.sizeText);
        UiUtil.setCheckBoxIcon(activity, moduleViewHolder.checkBox);
        moduleViewHolder.checkBox.setEnabled(true);  // 把某些情况下的变灰的复选框复原
        // 绑定点击事件监听
        bindClickListeners(position, moduleViewHolder.itemView,moduleViewHolder);
        moduleViewHolder.icon.setImageResource(mod.getIconResId());
        AppUtil.applyLayoutDirection(moduleViewHolder.icon, type);
        // 回显信息
        moduleViewHolder.nameText.setText(name);
        updateCheckVisibility(moduleViewHolder, mod);
        int selectCount = mod.getTotalNum();
        if (type == 503) {
            BackupLog.logDebug("BackupGridBaseModuleAdapter", new Object[]{"getView: module.isDataLoaded = ", mod.isDataLoaded()});
        }

        // Holders are recycled, so state left over from an earlier bind is reset before this
        // module's state is applied.
        moduleViewHolder.itemView.setEnabled(true);
        if (mod.isDataLoaded()) {
            bindSizeInfo(moduleViewHolder,mod,mod.getCheckedCount(),selectCount);
        } else {
            // While loading, the row is greyed by setInfoText and the checkbox mirrors isEditable.
            setInfoText(moduleViewHolder, calcText);
            moduleViewHolder.checkBox.setChecked(mod.isEditable());
            moduleViewHolder.checkBox.setEnabled(true);
        }
        // The last row hides its divider; the early return skips making it visible again.
        if (position >= getItemCount() - 1) {
            moduleViewHolder.divider.setVisibility(View.GONE);
            return;
        }
        moduleViewHolder.divider.setVisibility(View.VISIBLE);
    }

    public final void updateCheckVisibility(ModuleViewHolder holder, BaseModule mod) {
        holder.checkBox.setVisibility(checkBoxHidden ? View.GONE : View.VISIBLE);
        // The arrow needs visible checkboxes, a loaded module with a positive total, and
        // isSpecialItem to agree. INVISIBLE rather than GONE keeps its space, so rows line up
        // either way.
        if (!checkBoxHidden && mod.isDataLoaded() && mod.getTotalNum() > 0 && isSpecialItem(mod.getTotalNum(), mod.getType())) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.INVISIBLE);
        }
    }

    public final void bindClickListeners(final int position, View view,ModuleViewHolder holder) {
        // The info area goes to the fragment's onItemClickInternal, the checkbox to its
        // onModuleClick, and the whole row to itemClickCallback.
        holder.infoContainer.setOnClickListener(new ItemCheckListener(this, view, position));
        holder.checkBox.setOnClickListener(new CheckboxClickListener(this, position));
        holder.itemView.setOnClickListener(new ItemClickDispatcher(this, position));
    }

    /**
     * 显示信息文本，并将名称和信息置灰
     */
    public final void setInfoText(ModuleViewHolder holder, String info) {
        holder.sizeText.setVisibility(View.VISIBLE);
        holder.sizeText.setText(info);
        // Both texts are greyed here; in bindSizeInfo, updateEnabledState may enable them again
        // afterwards.
        holder.nameText.setEnabled(false);
        holder.sizeText.setEnabled(false);
    }

    public final void bindSizeInfo(ModuleViewHolder holder,BaseModule mod,int selectedCount,int totalCount) {
        // App-locked modules show the cannot-backup text with the checkbox unchecked and disabled.
        // Size formatting is skipped.
        if (mod.isAppLocked()) {
            setInfoText(holder, resources.getString(StringIds2.backup_app_lock_cannot_backup));
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(false);
            return;
        }

        holder.sizeText.setVisibility(View.VISIBLE);
        String readableSize = Formatter.formatFileSize(this.activity, mod.getTotalSize()); // 所有文件
        String selectedReadableSize = Formatter.formatFileSize(this.activity, mod.getCheckedSize()); // 选中文件
        // This always formats 0 bytes.
        String zeroSizeText = Formatter.formatFileSize(this.activity, 0L);// 未选中文件
        int selectState = 0;
        // Type 521 shows only the total size, with no count label.
        if (mod.getType() == 521) {
            holder.sizeText.setText(readableSize);
        } else {
            // For every other type the unselected label is written first; it stays unless the
            // checked branch below replaces it.
            bindUnselectedSize(holder,mod,totalCount,readableSize);
        }
        // && binds tighter than ||. Both alternatives need a read-only module: one also needs
        // isModuleSelectable, the other pending-load mode with editing off. For example, a
        // read-only type 520 with selectedCount 0 is unchecked unless pendingLoad is set and
        // editable is false.
        if (mod.isReadOnly() && isModuleSelectable(mod,selectedCount)|| pendingLoad && !editable && mod.isReadOnly()) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setEnabled(true);
            // Types 503 to 506 get the media tip appended only when the selected size differs from
            // getCheckedFilesSize().
            if ((mod.getType() == 503) || (mod.getType() == 504) || (mod.getType() == 505) || (mod.getType() == 506)) {
                selectState = 1;
            }
            if (mod.getType() == 521) {
                holder.sizeText.setText(readableSize);
            } else if (selectState != 0 && mod.getCheckedSize() != mod.getCheckedFilesSize()) {
                // The selected-count label and the media tip are joined through the details_two
                // format string.
                holder.sizeText.setText(this.activity.getString(StringIds2.details_two, new Object[]{getQuantityLabel(StringIds.grid_activity_selected, selectedCount, selectedCount, totalCount, selectedReadableSize), this.activity.getString(StringIds2.backup_media_tips)}));
                UiUtil.fixTextDirection(holder.sizeText);
            } else {
                bindSelectedSize(holder,mod,selectedCount,totalCount,selectedReadableSize);
            }
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setEnabled(true);
        }
        // Runs after the checkbox states set above, so it can override them and grey out the row.
        updateEnabledState(holder,mod,totalCount);
        // A module with no items has any earlier text replaced by a zero-size label.
        if (totalCount == 0) {
            if (mod.getType() == 521) {
                holder.sizeText.setText(zeroSizeText);
            } else {
                holder.sizeText.setText(getQuantityLabelWithValue(StringIds.grid_activity_unselected, 0, 0, zeroSizeText));
            }
        }
    }

    /**
     * 绑定选中的大小
     */
    public final void bindSelectedSize(ModuleViewHolder holder,BaseModule mod,int selectCount,int count,String readableSize){
        // On TV, for type 508 with a partial selection, the selected count is also passed as the
        // total. The count and size are remembered for bindUnselectedSize.
        if (UiUtil.isTvCharacteristic() && mod.getType() == 508 && selectCount != count) {
            // 需要使用到selectedCount和selectedSizeText，作为未选中size的值
            this.selectedCount = selectCount;
            this.selectedSizeText = readableSize;
            holder.sizeText.setText(getQuantityLabel(StringIds.grid_activity_selected, selectCount, selectCount, selectCount, readableSize));
        } else {
            holder.sizeText.setText(getQuantityLabel(StringIds.grid_activity_selected, selectCount, selectCount, count, readableSize));
        }
        UiUtil.fixTextDirection(holder.sizeText);
    }

    /**
     * 绑定未选中的大小
     */
    public final void bindUnselectedSize(ModuleViewHolder holder,BaseModule mod,int count,String sizeText){
        // The remembered values are used only on TV for type 508, when the remembered count is
        // nonzero and differs from the current total.
        if (!UiUtil.isTvCharacteristic() || mod.getType() != 508 || count == selectedCount
                || selectedCount == 0) {
            // Example: on TV, type 508 with 3 remembered and a current count of 5 takes the else
            // branch and shows 3 with the remembered size. A remembered 0, or 5, would show the
            // current count and size.
            holder.sizeText.setText(getQuantityLabelWithValue(StringIds.grid_activity_unselected, count, count, sizeText));
        } else {
            // 之前未选中的副本和当前总副本数量不一致的时候，使用之前未选中的数量和大小
            holder.sizeText.setText(
                    getQuantityLabelWithValue(StringIds.grid_activity_unselected, selectedCount, selectedCount, this.selectedSizeText));
        }
    }

    /**
     * 根据状态设置名称、信息和复选框是否可用
     */
    public final void updateEnabledState(ModuleViewHolder holder,BaseModule mod,int totalCount) {
        // && binds tighter than ||: the row is enabled in pending-load mode with editing off, or
        // when the module is visible and has items.
        if (pendingLoad && !editable || mod.isVisible() && totalCount != 0) {
            holder.nameText.setEnabled(true);
            holder.sizeText.setEnabled(true);
            holder.checkBox.setEnabled(true);
        } else {
            holder.nameText.setEnabled(false);
            holder.sizeText.setEnabled(false);
            holder.checkBox.setEnabled(false);
        }
    }



    /**
     * 获取条目的id值默认就是元素对应的位置
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 自定义holder
     */
    class  ModuleViewHolder extends RecyclerView.ViewHolder{
        /**
         * This field hides the ViewHolder field of the same name and holds the same inflated view.
         */
        public View itemView;
        public HwCheckBox checkBox;
        public ImageView icon;
        public HwTextView nameText;
        // 箭头图标
        public View arrowView;
        public ViewGroup infoContainer;
        public HwTextView sizeText;
        // 线
        public View divider;

        public ModuleViewHolder(@NonNull View view) {
            super(view);
            itemView = view;
            this.checkBox = (HwCheckBox) ViewUtils.findView(view, IdRes.check_box);
            this.icon = (ImageView) ViewUtils.findView(view, IdRes.iv_modules_logo);
            this.nameText = (HwTextView) ViewUtils.findView(view, IdRes.tv_data_name);
            this.arrowView = ViewUtils.findView(view, IdRes.right_arrow_ll);
            this.infoContainer = (ViewGroup) ViewUtils.findView(view, IdRes.listpattern_data_info);
            this.sizeText = (HwTextView) ViewUtils.findView(view, IdRes.tv_data_number);
            this.divider = ViewUtils.findView(view, IdRes.ll_line);
        }
    }

    /**
     * Each tick appends calcCount dots and then advances the count. At 3 it shows three dots,
     * reaches 4 and resets to 0, so the text cycles through zero to three dots. A new instance is
     * posted only while some module is unloaded, so the chain ends once all are loaded.
     */
    private class CalcDotsRunnable implements Runnable {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder(activity.getString(StringIds2.clone_calc_now));
            for (int i = calcCount; i > 0; i--) {
                sb.append(".");
            }
            calcText = sb.toString();
            calcCount++;
            if (calcCount > 3) {
                calcCount = 0;
            }
            // The repost happens at most once per tick because of the break, and never when the
            // list is empty.
            for (int count = getItemCount(), i = 0; i < count; ++i) {
                if (hasUnloadedModules(BackupGridModuleAdapter.this)) {
                    refreshViews();
                    getHandler(BackupGridModuleAdapter.this).postDelayed(new CalcDotsRunnable(), 500);
                    break;
                }
            }
        }
    }

    /**
     * Types 520 and 522 need a positive count. Type 521 needs a positive checked size and a
     * read-only module. Every other type needs the module loaded or a positive count. A null
     * module is never selectable.
     */
    public final boolean isModuleSelectable(BaseModule module,int status){
        if (module == null) {
            return false;
        }
        if (module.getType() == 520 || module.getType() == 522) {
            if (status > 0) {
                return true;
            }
            return false;
        } else if (module.getType() == 521) {
            if (!(module.getCheckedSize() <= 0 || !module.isReadOnly())) {
                return true;
            }
            return false;
        } else if (module.isLoaded() || status > 0) {
            return true;
        } else {
            return false;
        }
    }




    /**
     * Static accessors expose adapter state to the listener classes and CalcDotsRunnable.
     */
    public static BackupGridSelectFragment getFragment(BackupGridModuleAdapter adapter) {
        return adapter.fragment;
    }

    public static int getCalcCount(final BackupGridModuleAdapter aAdapter) {
        return aAdapter.calcCount;
    }

    /**
     * Returns the value just stored.
     */
    public static int setCalcCount(final BackupGridModuleAdapter aAdapter,final int aCount) {
        aAdapter.calcCount = aCount;
        return aCount;
    }

    public static int incrementCalcCount(final BackupGridModuleAdapter aAdapter) {
        // Returns the count before it is incremented.
        return aAdapter.calcCount++;
    }

    public static boolean hasUnloadedModules(final BackupGridModuleAdapter aAdapter) {
        return aAdapter.hasUnloaded();
    }

    public static Handler getHandler(final BackupGridModuleAdapter aAdapter) {
        return aAdapter.handler;
    }

    public static String setCalcText(final BackupGridModuleAdapter aAdapter, final String aText) {
        aAdapter.calcText = aText;
        return aAdapter.calcText;
    }

}
