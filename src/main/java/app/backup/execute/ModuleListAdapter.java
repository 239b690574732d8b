/*
 * List adapter that shows one row per ModuleGroup. For each row it inflates a layout chosen by the
 * mode value and fills in the name, count, icon and check box. setItems is the entry point: it
 * copies the given groups, clears the inherited selection, rebuilds the selection from each
 * group's checked count, then redraws the list and notifies the listener. getView reuses rows
 * through a ModuleViewHolder kept in the view tag. Because of that, setMode and setHideArrow only
 * affect rows inflated after they are called. Clicks on a row's check area and data area go to
 * ItemClickListener and ViewClickListener with the row position.
 */
package app.backup.execute;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.model.ModuleGroup;
import app.image.cache.ImageLoader;
import app.image.cache.ImageViewTarget;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;
import app.util.DeviceInfoUtils;

import com.huawei.android.common.fragment.MediaModuleSelectFragment;
import com.huawei.cp3.widget.custom.imageview.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a list of ModuleGroup rows. Whenever the items are replaced, selection is rebuilt
 * from each group's checked count, so the group data decides which rows start checked, not earlier clicks.
 */
public class ModuleListAdapter extends app.backup.execute.SelectableAdapter {
    /**
     * The adapter owns this list. setItems clears it and refills it in place, so it holds the
     * caller's elements but never the caller's list object.
     */
    public List<ModuleGroup> items = new ArrayList<>();

    public MediaModuleSelectFragment fragment;

    public Activity activity;

    public Resources resources;

    /**
     * Set by setMode. inflateItemView reads it to pick the row layout, and the value 505 makes the
     * video icon visible. Both are read only when a row is first inflated.
     */
    public int viewType;

    /**
     * When true, newly inflated rows hide the arrow text. Recycled rows keep the visibility they
     * got at inflation.
     */
    public boolean hideArrow = false;

    /**
     * Resources are fetched once from the activity and reused for every label lookup in
     * getCategoryText, getModuleLabel and bindData.
     */
    public ModuleListAdapter(Activity activity, MediaModuleSelectFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        resources = activity.getResources();
    }

    /**
     * Scans positions in order and returns the first group whose root path equals rootPath. A null
     * or empty rootPath never matches. Each group's getRootPath must be non-null, because equals
     * is called on it.
     */
    public ModuleGroup findItemByRootPath(String rootPath) {
        int count = getCount();
        ModuleGroup item = null;
        for (int i = 0; i < count; i++) {
            item = getItem(i);
            if (item != null && !TextUtils.isEmpty(rootPath) && item.getRootPath().equals(rootPath)) {
                return item;
            }
        }
        // without a match null is returned
        return null;
    }

    public void setMode(int mode) {
        this.viewType = mode;
    }

    /**
     * Calls onIndexPicked with 0 whenever a listener is set, and does nothing otherwise.
     */
    @Override
    public void notifyListener() {
        int unSelectedCount = 0;
        if (this.listener != null) {
            this.listener.onIndexPicked(unSelectedCount);
        }
    }

    /**
     * Only clears the inherited selection. updateCheckStates must run afterwards to restore it
     * from the groups, as setItems does.
     */
    public void refreshState() {
        this.clearSelection();
    }

    /**
     * A null list counts as empty, so getCount returns 0 rather than throwing.
     */
    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * The position serves as the id, so ids follow positions and change when setItems reorders the
     * groups.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A group with zero items, or a position past the end, makes the row disabled in the list.
     */
    @Override
    public boolean isEnabled(int position) {
        ModuleGroup item = this.getItem(position);
        return item != null && item.getItemCount() != 0;
    }

    /**
     * Only the upper bound is checked: a position at or past the size gives null.
     */
    @Override
    public ModuleGroup getItem(int position) {
        if (this.items != null && position < this.items.size()) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ModuleViewHolder holder = null;
        // Unlike getItem, this indexes the list directly, so position must be within 0 and
        // getCount minus 1.
        ModuleGroup item = this.items.get(position);
        // First use of a row: inflate the layout for the current mode, look up each child view
        // once and keep the holder in the tag. Later calls with a recycled view only read the tag.
        if (view == null) {
            view = this.inflateItemView();
            holder = new ModuleViewHolder();
            holder.setAppIcon((ImageView) ViewUtils.findView(view, IdRes.sys_app_icon));
            holder.setCheckBox((CheckBox) ViewUtils.findView(view, IdRes.expend_cb));
            holder.setExpandLayout((LinearLayout) ViewUtils.findView(view, IdRes.cb_layout));
            holder.setDataInfoLayout((RelativeLayout) ViewUtils.findView(view, IdRes.data_info));
            holder.setNameText((TextView) ViewUtils.findView(view, IdRes.module_name));
            holder.setNumText((TextView) ViewUtils.findView(view, IdRes.module_num));
            holder.setVideoIcon(ViewUtils.findView(view, IdRes.video_icon));
            UiUtil.setCheckBoxIcon(activity, holder.getCheckBox());
            holder.setLineView(ViewUtils.findView(view, IdRes.ll_line));
            holder.setArrowText((TextView) ViewUtils.findView(view, IdRes.tv_arrow));
            // Arrow visibility is fixed at inflation from hideArrow. Changing hideArrow later does
            // not touch rows that already exist.
            if (hideArrow) {
                holder.getArrowText().setVisibility(View.GONE);
            } else {
                holder.getArrowText().setVisibility(View.VISIBLE);
            }
            // findView may return null for the video icon, so it is only touched when found. Only
            // mode 505 shows it.
            if (holder.getVideoIcon() != null) {
                if (viewType == 505) {
                    holder.getVideoIcon().setVisibility(View.VISIBLE);
                } else {
                    holder.getVideoIcon().setVisibility(View.GONE);
                }
            }
            view.setTag(holder);
        } else {
            holder = (ModuleViewHolder) view.getTag();
        }
        // The check box follows the group's checked count, not the base adapter's selection.
        holder.getCheckBox().setChecked(isItemChecked(position));
        // Listeners are rebound on every call, because a recycled view may have shown another
        // position and would otherwise report the old one.
        bindListeners(position, holder, view);
        // A round icon is loaded through an ImageViewTarget and a plain ImageView directly. Both
        // loads pass the group's root path, the position and the module type. roundIcon is
        // reassigned on each bind from appIcon.
        if (holder.getAppIcon() instanceof RoundImageView) {
            holder.setRoundIcon((RoundImageView) holder.getAppIcon());
            ImageLoader.getInstance().displayInto(item.getRootPath(), position, new ImageViewTarget(holder.getRoundIcon()),
                item.getModuleType(), false);
        } else {
            ImageLoader.getInstance().display(item.getRootPath(), position, holder.getAppIcon(), item.getModuleType(),
                false);
        }
        bindData(holder, item);
        // The separator is hidden on the last row only. With 5 groups, position 4 hides it and
        // positions 0 to 3 show it.
        if (position >= this.getCount() - 1) {
            ViewUtils.setVisibility(holder.getLineView(), View.GONE);
        } else {
            ViewUtils.setVisibility(holder.getLineView(), View.VISIBLE);
        }
        return view;
    }

    /**
     * Modes 506 and 515 use the doc layout, 504 and 513 the audio layout, and any other value the
     * media layout. Inflating with a null parent means layout parameters on the row's root element
     * are not applied.
     */
    public View inflateItemView() {
        View inflate = null;
        if (viewType == 506 || viewType == 515) {
            inflate = activity.getLayoutInflater().inflate(LayoutRes.frag_doc_parent_item, null);
        } else if (viewType == 504 || viewType == 513) {
            inflate = activity.getLayoutInflater().inflate(LayoutRes.frag_parent_audio_item, null);
        } else {
            inflate = activity.getLayoutInflater().inflate(LayoutRes.frag_media_parent_item, null);
        }
        return inflate;
    }

    /**
     * Copies each row's check state, derived from its checked count, into the base adapter's selection.
     */
    public void updateCheckStates() {
        for (int i = 0; i < this.getCount(); i++) {
            // Each position is set both ways, so any selection left over from earlier is
            // overwritten for positions within getCount.
            if (isItemChecked(i)) {
                setSelected(i, true);
            } else {
                setSelected(i, false);
            }
        }
    }

    /**
     * Redraws every row first, then calls notifyListener.
     */
    public void refreshAll() {
        this.notifyDataSetChanged();
        notifyListener();
    }

    /**
     * Priority 2 maps to the camera album string, and any other priority to the group's own name.
     * A null group gives an empty string.
     */
    public String getCategoryText(ModuleGroup item) {
        if (item == null) {
            return "";
        }
        return item.getPriority() == 2
            ? resources.getString(StringIds2.camera_album) : item.getGroupName();
    }

    /**
     * The order matters. Clearing first drops selections from the old list, updateCheckStates then
     * rebuilds them from the new groups, and refreshAll redraws last so rows see the new state. A
     * null argument leaves the adapter empty.
     */
    public void setItems(List<ModuleGroup> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        refreshState();
        updateCheckStates();
        refreshAll();
    }

    /**
     * A group counts as checked whenever its checked count is nonzero. A missing position reads as
     * unchecked.
     */
    public boolean isItemChecked(int position) {
        ModuleGroup item = this.getItem(position);
        if (item == null) {
            return false;
        }
        return item.getCheckedCount() != 0;
    }

    public void setHideArrow(boolean isHidden) {
        this.hideArrow = isHidden;
    }

    /**
     * The check area gets ItemClickListener with only the position. The data area gets
     * ViewClickListener, which also receives the whole row view.
     */
    public final void bindListeners(int position, ModuleViewHolder holder, View convertView) {
        holder.getExpandLayout().setOnClickListener(new ItemClickListener(this, position));
        holder.getDataInfoLayout().setOnClickListener(new ViewClickListener(this, convertView, position));
    }

    /**
     * Works like getCategoryText but also maps priority 3 to the screenshot string. A null group
     * gives an empty string.
     */
    public String getModuleLabel(ModuleGroup item) {
        if (item == null) {
            return "";
        }
        String label = null;
        int priority = item.getPriority();
        switch (priority) {
            case 2:
                label = resources.getString(StringIds2.camera_album);
                break;
            case 3:
                label = resources.getString(StringIds2.screen_shot);
                break;
            default:
                label = item.getGroupName();
                break;
        }
        return label;
    }

    /**
     * The name text depends on the module type. The number shows the checked count when it is positive,
     * otherwise the item count. Example: checked count 3 with 10 items shows 3; 0 with 10 items
     * shows 10.
     */
    public void bindData(ModuleViewHolder holder, ModuleGroup item) {
        if (holder == null || item == null) {
            return;
        }
        int itemCount = item.getItemCount();
        int checkedCount = item.getCheckedCount();
        int moduleType = item.getModuleType();
        // Types 503 and 512 take getModuleLabel, 505 and 514 take getCategoryText, 5061 to 5066
        // each take a fixed resource string, and any other type shows the raw group name.
        switch (moduleType) {
            case 503:
                holder.getNameText().setText(getModuleLabel(item));
                break;
            case 512:
                holder.getNameText().setText(getModuleLabel(item));
                break;
            case 505:
                holder.getNameText().setText(getCategoryText(item));
                break;
            case 514:
                holder.getNameText().setText(getCategoryText(item));
                break;
            case 5061:
                holder.getNameText().setText(resources.getString(StringIds2.excel_file));
                break;
            case 5062:
                holder.getNameText().setText(resources.getString(StringIds2.word_file));
                break;
            case 5063:
                holder.getNameText().setText(resources.getString(StringIds2.ppt_file));
                break;
            case 5064:
                holder.getNameText().setText(resources.getString(StringIds2.pdf_file));
                break;
            case 5065:
                holder.getNameText().setText(resources.getString(StringIds2.zip_file));
                break;
            case 5066:
                holder.getNameText().setText(resources.getString(StringIds2.settings_others));
                break;
            default:
                holder.getNameText().setText(item.getGroupName());
                break;
        }
        if (checkedCount > 0) {
            holder.getNumText().setText(DeviceInfoUtils.formatNumber(Integer.valueOf(checkedCount)));
        } else {
            holder.getNumText().setText(DeviceInfoUtils.formatNumber(Integer.valueOf(itemCount)));
        }
    }

    /**
     * Keeps the child views of one inflated row so getView skips repeated lookups. roundIcon
     * refers to the same view as appIcon whenever appIcon is a RoundImageView.
     */
    static class ModuleViewHolder {

        private RoundImageView roundIcon;

        private ImageView appIcon;

        private CheckBox checkBox;

        private LinearLayout expandLayout;

        private RelativeLayout dataInfoLayout;

        private TextView nameText;

        private TextView numText;

        private TextView arrowText;

        private View videoIcon;

        private View lineView;

        private RoundImageView getRoundIcon() {
            return roundIcon;
        }

        private void setRoundIcon(RoundImageView roundIcon) {
            this.roundIcon = roundIcon;
        }

        private ImageView getAppIcon() {
            return appIcon;
        }

        private void setAppIcon(ImageView appIcon) {
            this.appIcon = appIcon;
        }

        private CheckBox getCheckBox() {
            return checkBox;
        }

        private void setCheckBox(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        private LinearLayout getExpandLayout() {
            return expandLayout;
        }

        private void setExpandLayout(LinearLayout expandLayout) {
            this.expandLayout = expandLayout;
        }

        private RelativeLayout getDataInfoLayout() {
            return dataInfoLayout;
        }

        private void setDataInfoLayout(RelativeLayout dataInfoLayout) {
            this.dataInfoLayout = dataInfoLayout;
        }

        private TextView getNameText() {
            return nameText;
        }

        private void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        private TextView getNumText() {
            return numText;
        }

        private void setNumText(TextView numText) {
            this.numText = numText;
        }

        private View getVideoIcon() {
            return videoIcon;
        }

        private void setVideoIcon(View videoIcon) {
            this.videoIcon = videoIcon;
        }

        private View getLineView() {
            return lineView;
        }

        private void setLineView(View line) {
            this.lineView = line;
        }

        private TextView getArrowText() {
            return arrowText;
        }

        private void setArrowText(TextView arrowText) {
            this.arrowText = arrowText;
        }
    }
}
