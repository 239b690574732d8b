/*
 * RecyclerView adapter for the restore selection grid. Each row shows one BaseModule with its
 * icon, name, a count-and-size line, a check box, an arrow and a separator. onBindViewHolder sends
 * a row to bindCheckedCount when the module's isDeleted returns true and the row is selectable,
 * and otherwise to bindUnselectedSize, which disables the row. Clicks on the data area, the check
 * box and the whole row go through ExpandClickListener, SelectClickListener and
 * RestoreGridItemClickListener respectively. The selectedNum and selectedSize fields carry values
 * from bindSelectedText into later bindUnselectedText calls, so what that text shows depends on
 * the order in which rows are bound.
 */
package app.backup.execute;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.model.BaseModule;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds;
import app.resource.drawable.StringIds2;
import app.backup.storage.VersionInfo;
import app.util.AppUtil;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;
import com.huawei.uikit.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.hwtextview.widget.HwTextView;

public class RestoreGridAdapter extends GridModuleAdapter{

    /**
     * Written only by bindSelectedText on a TV device for a type 508 row with a partial selection.
     * Read by bindUnselectedText, which treats 0 as nothing stored.
     */
    public int selectedNum;

    /**
     * Formatted checked size, written together with selectedNum and read alongside it.
     */
    public String selectedSize;

    public RestoreGridSelectFragment fragment;

    /**
     * Resources come from the application instance, while activity is kept for formatting, strings
     * and check box styling.
     */
    public RestoreGridAdapter(Activity ctx, RestoreGridSelectFragment frag) {
        super(ctx);
        this.activity = ctx;
        this.fragment = frag;
        this.resources = HwBackupBaseApplication.getInstance().getResources();
    }
    /**
     * Static accessor that the click listeners use to reach the fragment.
     */
    public static RestoreGridSelectFragment getFragment(RestoreGridAdapter grid){
        return grid.fragment;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RestoreViewHolder restoreViewHolder;
        // Holders of any other type are left untouched.
        if(holder instanceof  RestoreViewHolder){
            restoreViewHolder = (RestoreViewHolder) holder;
        }else{
            restoreViewHolder = null;
        }
        if(restoreViewHolder == null){
            return;
        }else{
            // The title comes from the module's title resource id. For type 502, when
            // isOnlyChatMessage holds, the chat message string replaces it.
            BaseModule item = this.items.get(position);
            int totalNum = item.getTotalNum();
            int selectedNum = item.getCheckedCount();
            int type = item.getType();
            String name = this.resources.getString(item.getTitleResId());
            if(type == 502
                    && this.isOnlyChatMessage()){
                name = this.resources.getString(StringIds2.chat_message);
            }
            UiUtil.fixTextDirection(restoreViewHolder.numSizeText);
            //set check box icon
            UiUtil.setCheckBoxIcon(this.activity, restoreViewHolder.checkBox);
            // Listeners are rebound on every bind, because a recycled holder may have shown
            // another position.
            setItemListeners(position, restoreViewHolder, restoreViewHolder.rootView);

            restoreViewHolder.nameText.setText(name);
            restoreViewHolder.logoImage.setImageResource(item.getIconResId());
            AppUtil.applyLayoutDirection(restoreViewHolder.logoImage, type);
            // arrow view
            if(isSpecialItem(0, type)){
                restoreViewHolder.arrowView.setVisibility(View.VISIBLE);
            }else{
                restoreViewHolder.arrowView.setVisibility(View.INVISIBLE);
            }
            // Rows that fail this test show their totals with name, count and check box disabled.
            if(item.isDeleted() && isSelectable(position)){
                bindCheckedCount(restoreViewHolder, item, totalNum, selectedNum, type);
            }else{
                bindUnselectedSize(item, totalNum, restoreViewHolder);
            }
            // line view
            if(position >= (getItemCount()-1)){
                restoreViewHolder.lineView.setVisibility(View.GONE);
            }else{
                restoreViewHolder.lineView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Type 507 is never selectable while VersionInfo.isPresetVersion holds. Every other case
     * defers to the base adapter.
     */
    @Override
    public boolean isSelectable(int position) {
        if (getItem(position).getType() == 507 && VersionInfo.isPresetVersion()) {
            return false;
        }
        return super.isSelectable(position);
    }

    /**
     * Applies the same type 507 preset-version rule to the arrow before deferring to the base
     * adapter.
     */
    @Override
    public boolean isSpecialItem(int totalNum, int type) {
        if (type == 507 && VersionInfo.isPresetVersion()) {
            return false;
        }
        return super.isSpecialItem(totalNum, type);
    }

    @Override
    public int getItemCount() {
        // Reads items directly, so the list must not be null.
        return items.size();
    }

    /**
     * id is the row position, which each listener keeps. view is the row root handed to
     * ExpandClickListener.
     */
    public final void setItemListeners(int id, RestoreViewHolder holder, View view){
        this.setClickListener(holder.dataInfoLayout, id, view);
        this.setCheckboxListener(holder.checkBox, id);
        this.setRootViewListener(holder.rootView, id);
    }

    private void setRootViewListener(View rootView, int id) {
        rootView.setOnClickListener(new RestoreGridItemClickListener(this, id));
    }

    private void setCheckboxListener(CheckBox checkBox, int id) {
        checkBox.setOnClickListener(new SelectClickListener(this, id));
    }

    private void setClickListener(ViewGroup info, int id, View last){
        info.setOnClickListener(new ExpandClickListener(this, last, id));
    }
    // not checked
    public final void bindUnselectedSize(BaseModule module, int totalNum, RestoreViewHolder restoreViewHolder){
        // Disables and unchecks the row. The text shows the count passed in, which
        // onBindViewHolder supplies as the total, with the size from getTotalSize.
        restoreViewHolder.nameText.setEnabled(false);
        restoreViewHolder.numSizeText.setEnabled(false);
        restoreViewHolder.checkBox.setEnabled(false);
        restoreViewHolder.checkBox.setChecked(false);
        restoreViewHolder.checkBox.setClickable(false);
        String sizeText = Formatter.formatFileSize(this.activity, module.getTotalSize());
        restoreViewHolder.numSizeText.setText(getQuantityLabelWithValue(StringIds.grid_activity_unselected,
                totalNum,
                totalNum, sizeText));
    }
    /**
     * Builds the count-and-size line in stages, and each stage can overwrite the text or check
     * state of an earlier one. First comes the unselected text, then the selected text if the
     * module is checkable, then updateEnabledState. Last, the check box is set again from
     * selectedNum, or for type 521 from the checked size and the read-only flag.
     */
    public final void bindCheckedCount(RestoreViewHolder restoreViewHolder, BaseModule module, int totalNum, int selectedNum, int type){
        String totalSizeText = Formatter.formatFileSize(this.activity, module.getTotalSize());
        String startSize = Formatter.formatFileSize(this.activity, module.getRealSize());
        boolean bundleFlag;
        // Types 503 to 506 form one group. Their unselected text uses the real size instead of the
        // total size, and their selected text can carry an extra tip.
        if(module.getType() == 503
                || module.getType() == 504
                || module.getType() == 505
                || module.getType() == 506){
            bundleFlag = true;
        }else{
            bundleFlag = false;
        }
        // type is the module type. Type 521 shows only the size, without a count.
        if(type == 521){
            restoreViewHolder.numSizeText.setText(totalSizeText);
        }else if(bundleFlag){
            restoreViewHolder.numSizeText.setText(
                    this.getQuantityLabelWithValue(StringIds.grid_activity_unselected, totalNum, totalNum, startSize));
        }else{
            bindUnselectedText(restoreViewHolder, module, totalNum, totalSizeText);
        }
        // For grouped types, the tip is appended through the details_two format only when the
        // formatted checked size differs from the formatted total. If both format to the same
        // text, bindSelectedText runs instead.
        if(isCheckable(module, selectedNum)){
            restoreViewHolder.checkBox.setChecked(true);
            restoreViewHolder.checkBox.setEnabled(true);
            String selectedSizeText = Formatter.formatFileSize(this.activity, module.getCheckedSize());

            if(module.getType() == 521){
                restoreViewHolder.numSizeText.setText(selectedSizeText);
            }else if(bundleFlag && (!selectedSizeText.equals(totalSizeText))){
                restoreViewHolder.numSizeText.setText(
                        this.activity.getString(StringIds2.details_two,
                                this.getQuantityLabel(StringIds.grid_activity_selected, selectedNum, selectedNum, totalNum, selectedSizeText),
                                this.activity.getString(StringIds2.backup_media_tips)));
            }else{
                bindSelectedText(restoreViewHolder, module, totalNum, selectedNum, selectedSizeText);
            }
            UiUtil.fixTextDirection(restoreViewHolder.numSizeText);
        }else{
            restoreViewHolder.checkBox.setChecked(false);
            restoreViewHolder.checkBox.setEnabled(true);
        }
        // May disable the row and replace the text again, so the text set above is not always what
        // the row finally shows.
        updateEnabledState(restoreViewHolder, totalNum, type, totalSizeText, module);
        // This replaces the checked state set above. A positive selectedNum checks the box even
        // when isCheckable returned false, and for type 521 a positive checked size on a read-only
        // module does.
        if(selectedNum > 0 || (module.getType() == 521
                && module.getCheckedSize() > 0 && module.isReadOnly())){
            restoreViewHolder.checkBox.setChecked(true);
        }else{
            restoreViewHolder.checkBox.setChecked(false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Every row uses the same layout, whatever viewType is passed.
        return new RestoreViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutRes.frag_filelist_restore_item, viewGroup, false));
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Looks up the row's child views once per holder. rootView is the item view itself and carries
     * the row click listener.
     */
    class RestoreViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ViewGroup dataInfoLayout;
        public HwTextView nameText;
        public HwTextView numSizeText;
        public HwCheckBox checkBox;
        public ImageView logoImage;
        public View lineView;
        public View arrowView;

        public RestoreViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.dataInfoLayout = (ViewGroup) ViewUtils.findView(this.rootView, IdRes.listpattern_data_info_restore);
            this.nameText = (HwTextView)ViewUtils.findView(this.rootView, IdRes.tv_data_name);
            this.numSizeText = (HwTextView)ViewUtils.findView(this.rootView, IdRes.tv_num_and_size);
            this.logoImage = (ImageView)ViewUtils.findView(this.rootView, IdRes.iv_modules_logo);
            this.lineView = ViewUtils.findView(this.rootView, IdRes.ll_line);
            this.checkBox = (HwCheckBox)ViewUtils.findView(this.rootView, IdRes.check_box_restore);
            this.arrowView = ViewUtils.findView(this.rootView, IdRes.right_arrow_tv);
        }
    }

    /**
     * On a TV device with a type 508 row that is only partly selected, selectedNum is passed where
     * the other branch passes totalNum, and the count and size are stored for bindUnselectedText.
     * For example, 3 of 10 selected passes 3, 3, 3. In the other branch it would pass 3, 3, 10.
     */
    public final void bindSelectedText(RestoreViewHolder restoreViewHolder, BaseModule module, int totalNum, int selectedNum, String sizeText){
        if(UiUtil.isTvCharacteristic() && module.getType() == 508
                && totalNum != selectedNum ){
            this.selectedNum = selectedNum;
            this.selectedSize = sizeText;
            restoreViewHolder.numSizeText.setText(getQuantityLabel(StringIds.grid_activity_selected,
                    selectedNum, selectedNum, selectedNum, sizeText));
        }else{
            restoreViewHolder.numSizeText.setText(getQuantityLabel(StringIds.grid_activity_selected, selectedNum, selectedNum, totalNum, sizeText));
        }
    }
    /**
     * On a TV device, a type 508 row reuses the stored selectedNum and selectedSize when a count
     * is stored and differs from totalNum. Otherwise the label uses totalNum and the given size.
     * The stored values come from whichever row last took the TV branch of bindSelectedText.
     */
    public final void bindUnselectedText(RestoreViewHolder restoreViewHolder, BaseModule module, int totalNum, String sizeText){
        if(UiUtil.isTvCharacteristic() && module.getType() == 508
                && totalNum != this.selectedNum && this.selectedNum != 0){
            restoreViewHolder.numSizeText.setText(getQuantityLabelWithValue(StringIds.grid_activity_unselected,
                    this.selectedNum, this.selectedNum, this.selectedSize));
        }else{
            restoreViewHolder.numSizeText.setText(getQuantityLabelWithValue(StringIds.grid_activity_unselected,
                    totalNum, totalNum, sizeText));
        }
    }
    /**
     * A hidden module, a zero total, or type 521 with no positive real size disables name, count
     * and check box. With a zero total the text becomes the size alone for 521, or a zero-count
     * label for other types. Type 502 with isTipsChatMessageUnsupported disables only the texts
     * and shows not_supported. All other rows are enabled.
     */
    public final void updateEnabledState(RestoreViewHolder restoreViewHolder, int totalNum, int type, String sizeText, BaseModule baseModule){
        if(!baseModule.isVisible() || totalNum == 0 || (type == 521 && baseModule.getRealSize() <= 0)){
            restoreViewHolder.nameText.setEnabled(false);
            restoreViewHolder.numSizeText.setEnabled(false);
            restoreViewHolder.checkBox.setEnabled(false);
            if(totalNum == 0){
                if(baseModule.getType() == 521){
                    restoreViewHolder.numSizeText.setText(sizeText);
                }else{
                    restoreViewHolder.numSizeText.setText(getQuantityLabelWithValue(StringIds.grid_activity_unselected, 0, 0, sizeText));
                }
            }
        }else if(type == 502 && this.isTipsChatMessageUnsupported()){
            restoreViewHolder.nameText.setEnabled(false);
            restoreViewHolder.numSizeText.setEnabled(false);
            restoreViewHolder.numSizeText.setText(StringIds2.not_supported);
        }else{
            restoreViewHolder.nameText.setEnabled(true);
            restoreViewHolder.numSizeText.setEnabled(true);
            restoreViewHolder.checkBox.setEnabled(true);
        }
    }
    /**
     * Types 520 and 522 need a positive count. Type 521 needs a positive checkedSize and read-only.
     * Any other type is checkable once loaded or with a positive count. A null module gives false.
     */
    public final boolean isCheckable(BaseModule module, int num){
        boolean flag = false;
        if(module != null){
            if(module.getType() == 520 || module.getType() == 522){
                flag = num > 0;
            }else if(module.getType() == 521){
                flag = module.getCheckedSize() > 0 && module.isReadOnly();
            }else if(module.isLoaded() || num > 0){
                flag = true;
            }
        }
        return flag;
    }

}
