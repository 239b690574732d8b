/*
 * Binds a list of FileModule entries to item views for an adapter-backed grid or list, with
 * per-position selection inherited from SelectableAdapter. getView first runs ensureDisplayConfig.
 * It then inflates a new item view through createItemView, or reuses the ViewHolder stored as the
 * recycled view's tag and resizes its icon. After that it tags clickable children with the
 * position, syncs check states, starts the image load and fills name and size text. setFileItems
 * replaces the list, clears selection, preselects read-only items and notifies observers.
 * setItemClickListener, setViewType and setGridType must be called before views are created,
 * because createItemView reads them only at inflation time.
 */
package app.backup.execute;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.model.FileModule;
import app.image.cache.ImageLoader;
import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.ui.util.UiUtil;
import app.ui.util.ViewUtils;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.widget.CheckableImageView;

import java.util.List;

public class FileGridAdapter extends SelectableAdapter {
    /**
     * May be null; getCount then reports 0 and markSelected selects nothing, but getView reads it
     * without a null check.
     */
    public List<FileModule> fileItems;
    public Activity activity;
    public View.OnClickListener itemClickListener;
    public int gridType;
    public int viewType;
    /**
     * Holds the grid cell height and portraitIconSize holds the cell width; both stay -1 until
     * ensureDisplayConfig fills them, and applyIconSize ignores values that are not positive.
     */
    public int landscapeIconSize;
    public int portraitIconSize;
    /**
     * Null until the first getView with viewType 503 or 505; its non-null state is what stops
     * ensureDisplayConfig from measuring again.
     */
    public UiUtil.GridLayout iconSizeHelper;
    public Resources resources;

    public FileGridAdapter(Activity activity) {
        // -1 marks the icon sizes as not yet measured.
        this.landscapeIconSize = -1;
        this.portraitIconSize = -1;
        this.activity = activity;
        this.resources = this.activity.getResources();
    }

    public void setItemClickListener(View.OnClickListener onClickListener) {
        this.itemClickListener = onClickListener;
    }

    public void setGridType(int gridType) {
        this.gridType = gridType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Measures the grid cell once and caches it, so later calls, including after a rotation, keep
     * the first sizes. For viewType 512 or 514 nothing is measured here, so applyIconSize leaves
     * icons alone unless an earlier 503/505 pass filled the sizes.
     */
    public final void ensureDisplayConfig() {
        int type = this.viewType;
        if (type == 503 || type == 505) {
            if (this.iconSizeHelper == null) {
                this.iconSizeHelper = UiUtil.getGridLayout(this.activity);
                this.landscapeIconSize = this.iconSizeHelper.getCellHeight();
                this.portraitIconSize = this.iconSizeHelper.getCellWidth();
            }
        }
    }

    @Override
    public int getCount() {
        List<FileModule> list = this.fileItems;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public FileModule getItem(int position) {
        List<FileModule> list = this.fileItems;
        // Only indices at or past the end give null; markSelected relies on this null check.
        if (list == null || position >= list.size()) {
            return null;
        }
        return this.fileItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an item's id changes whenever items before it
        // are added or removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Runs before inflation so that applyIconSize inside createItemView already sees the
        // measured sizes.
        ensureDisplayConfig();
        if (view == null) {
            // The null argument reaches the Placeholder constructor, which just delegates to the
            // no-arg one.
            viewHolder = new ViewHolder(null);
            view = createItemView(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // Reapplied on every reuse because applyIconSize checks the current orientation each
            // time, so a recycled view picks up the portrait or landscape size.
            applyIconSize(viewHolder);
        }
        // Each clickable view carries its position as an Integer tag, so the one shared
        // itemClickListener can read which row was clicked.
        setTagPosition(ViewHolder.getRoot(viewHolder), position);
        // If the layout lacked either view, the view is returned without its data being bound.
        if (ViewHolder.getIcon(viewHolder) == null || ViewHolder.getCheckBox(viewHolder) == null) {
            return view;
        }
        int type = this.viewType;
        // Types 504 and 506 always use the list layout (createItemView builds the grid only for
        // 503/505/512/514), so lineLayout exists here and holds the click listener.
        if (type == 504 || type == 506) {
            setTagPosition(ViewHolder.getLineLayout(viewHolder), position);
            if (isSelected(position)) {
                ViewHolder.getCheckBox(viewHolder).setChecked(true);
            } else {
                ViewHolder.getCheckBox(viewHolder).setChecked(false);
            }
            // The view found under item_line is hidden only on the last row; with 5 items,
            // position 4 hides it and positions 0 to 3 show it.
            if (position >= getCount() - 1) {
                ViewHolder.getModuleInfoLayout(viewHolder).setVisibility(View.GONE);
            } else {
                ViewHolder.getModuleInfoLayout(viewHolder).setVisibility(View.VISIBLE);
            }
        } else {
            // In the grid layout the icon itself holds the click listener, so it gets the position
            // tag; a CheckableImageView icon mirrors the checkbox state.
            ViewHolder.getIcon(viewHolder).setTag(Integer.valueOf(position));
            if (isSelected(position)) {
                ViewHolder.getCheckBox(viewHolder).setChecked(true);
                if (ViewHolder.getIcon(viewHolder) instanceof CheckableImageView) {
                    ((CheckableImageView) ViewHolder.getIcon(viewHolder)).setChecked(true);
                }
            } else {
                ViewHolder.getCheckBox(viewHolder).setChecked(false);
                if (ViewHolder.getIcon(viewHolder) instanceof CheckableImageView) {
                    ((CheckableImageView) ViewHolder.getIcon(viewHolder)).setChecked(false);
                }
            }
        }
        // Assumes a non-null list and an in-range position, unlike getItem.
        FileModule fileModule = this.fileItems.get(position);
        // Starts loading the item's image into the icon, keyed by the file's full path and type
        // and passed the position.
        ImageLoader.getInstance().display(fileModule.getFullPath(), position, ViewHolder.getIcon(viewHolder), fileModule.getType(), false);
        bindFileItem(viewHolder, fileModule);
        return view;
    }

    public void refreshData() {
        // Only clears selection; setFileItems calls markSelected afterwards so read-only items are
        // selected again.
        clearSelection();
    }

    /**
     * Selects every read-only item; for items [normal, read-only, read-only], positions 1 and 2
     * end up selected.
     */
    public final void markSelected() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (getItem(i) != null && getItem(i).isReadOnly()) {
                setSelected(i, true);
            }
        }
    }

    public void notifyAllChanged() {
        // Notifies both the adapter's data observers and the selection listener.
        notifyDataSetChanged();
        notifyListener();
    }

    public void setFileItems(List<FileModule> list) {
        this.fileItems = list;
        // The order matters: clearing after markSelected would drop the read-only preselection.
        refreshData();
        markSelected();
        notifyAllChanged();
    }

    public final void applyIconSize(ViewHolder viewHolder) {
        // Makes the icon square for the grid-style view types: the width is set from the
        // orientation's cached size and the height copies it. Nothing changes when the size is not
        // positive or the icon has no layout params.
        if ((this.viewType == 503 || this.viewType == 505 || this.viewType == 512 || this.viewType == 514) && viewHolder != null && ViewHolder.getIcon(viewHolder) != null) {
            ViewGroup.LayoutParams layoutParams = ViewHolder.getIcon(viewHolder).getLayoutParams();
            if (UiUtil.isPortrait(this.activity)) {
                if (this.portraitIconSize > 0 && layoutParams != null) {
                    layoutParams.width = this.portraitIconSize;
                    layoutParams.height = layoutParams.width;
                    ViewHolder.getIcon(viewHolder).setLayoutParams(layoutParams);
                }
            } else if (this.landscapeIconSize > 0 && layoutParams != null) {
                layoutParams.width = this.landscapeIconSize;
                layoutParams.height = layoutParams.width;
                ViewHolder.getIcon(viewHolder).setLayoutParams(layoutParams);
            }
        }
    }

    public void bindFileItem(ViewHolder viewHolder, FileModule fileModule) {
        // The grid layout has no name or size TextViews, so the null checks let both layouts share
        // this method.
        if (viewHolder != null && fileModule != null) {
            if (ViewHolder.getNameText(viewHolder) != null) {
                ViewHolder.getNameText(viewHolder).setText(fileModule.getFileName());
            }
            if (ViewHolder.getSizeText(viewHolder) != null) {
                // Formats the byte count into human-readable units using the application context's
                // locale.
                String size = Formatter.formatFileSize(HwBackupBaseApplication.getInstance(), fileModule.getRealSize());
                ViewHolder.getSizeText(viewHolder).setText(size);
            }
        }
    }

    public View createItemView(ViewHolder viewHolder) {
        View view;
        // The grid item is used only when the view type is one of 503/505/512/514 and gridType is
        // 113; every other combination gets the list item.
        if ((this.viewType == 503 || this.viewType == 505 || this.viewType == 512 || this.viewType == 514) && this.gridType == 113) {
            view = this.activity.getLayoutInflater().inflate(LayoutRes.frag_leaf_media_grid_item, null);
            ViewHolder.setIcon(viewHolder, (ImageView) ViewUtils.findView(view, IdRes.sys_app_icon));
            applyIconSize(viewHolder);
            // The listener is captured now, so calling setItemClickListener after views exist
            // leaves those views with the old one.
            ViewHolder.getIcon(viewHolder).setOnClickListener(this.itemClickListener);
            ViewHolder.setCheckBox(viewHolder, (CheckBox) ViewUtils.findView(view, IdRes.expend_cb));
            ViewHolder.setVideoIcon(viewHolder, (ImageView) ViewUtils.findView(view, IdRes.video_icon));
            // The video overlay is shown only for types 505 and 514.
            if (this.viewType == 505 || this.viewType == 514) {
                ViewHolder.getVideoIcon(viewHolder).setVisibility(View.VISIBLE);
            } else {
                ViewHolder.getVideoIcon(viewHolder).setVisibility(View.GONE);
            }
            ViewHolder.setRoot(viewHolder, ViewUtils.findView(view, IdRes.cb_layout));
            ViewHolder.getRoot(viewHolder).setOnClickListener(this.itemClickListener);
            view.setTag(viewHolder);
        } else {
            view = this.activity.getLayoutInflater().inflate(LayoutRes.frag_leaf_media_list_item, null);
            ViewHolder.setIcon(viewHolder, (ImageView) ViewUtils.findView(view, IdRes.sys_app_icon));
            ViewHolder.setCheckBox(viewHolder, (CheckBox) ViewUtils.findView(view, IdRes.expend_cb));
            ViewHolder.setRoot(viewHolder, ViewUtils.findView(view, IdRes.cb_layout));
            ViewHolder.setNameText(viewHolder, (TextView) ViewUtils.findView(view, IdRes.module_name));
            ViewHolder.setSizeText(viewHolder, (TextView) ViewUtils.findView(view, IdRes.module_num));
            ViewHolder.setModuleInfoLayout(viewHolder, (LinearLayout) ViewUtils.findView(view, IdRes.item_line));
            // Note the ids: lineLayout comes from ll_module_info and moduleInfoLayout from
            // item_line; the listener goes on lineLayout.
            ViewHolder.setLineLayout(viewHolder, (LinearLayout) ViewUtils.findView(view, IdRes.ll_module_info));
            ViewHolder.getLineLayout(viewHolder).setOnClickListener(this.itemClickListener);
            // A fixed music drawable is set up front; the image loader started in getView may
            // replace it.
            ViewHolder.getIcon(viewHolder).setImageDrawable(this.resources.getDrawable(DrawableRes.ic_list_music));
            UiUtil.setCheckBoxIcon(this.activity, ViewHolder.getCheckBox(viewHolder));
            view.setTag(viewHolder);
        }
        // Use the EMUI checkbox drawable when the system provides it.
        Resources activityResources = this.activity.getResources();
        // getIdentifier returns 0 when no such drawable exists, and the checkbox then keeps its
        // current button. Otherwise this drawable overrides it, including the one set by
        // setCheckBoxIcon in the list branch.
        int identifier = activityResources.getIdentifier("btn_check_emui_ignore", "drawable", "androidhwext");
        if (identifier != 0) {
            Drawable drawable = activityResources.getDrawable(identifier, this.activity.getTheme());
            ViewHolder.getCheckBox(viewHolder).setButtonDrawable(drawable);
        }
        return view;
    }

    /**
     * Skips null views, so layouts without a lineLayout or root are tolerated.
     */
    public final void setTagPosition(View view, int position) {
        if (view != null) {
            view.setTag(Integer.valueOf(position));
        }
    }

    public void toggleSelection(int position) {
        // Positions at or past getCount are ignored; with 3 items, toggleSelection(3) does
        // nothing.
        if (position < getCount()) {
            setSelected(position, !isSelected(position));
            notifyAllChanged();
        }
    }

    /**
     * Caches one item's child views. Fields stay null for views the chosen layout does not
     * contain: the grid has no name, size or line layouts, and the list has no video icon. The
     * static setters return the value they store.
     */
    private static class ViewHolder {
        public ImageView icon;
        public CheckBox checkBox;
        public View root;
        public TextView sizeText;
        public TextView nameText;
        public ImageView videoIcon;
        public LinearLayout moduleInfoLayout;
        public LinearLayout lineLayout;

        public ViewHolder() {
        }

        /**
         * The Placeholder argument is ignored.
         */
        public ViewHolder(Placeholder placeholder) {
            this();
        }

        public static TextView getNameText(ViewHolder viewHolder) {
            return viewHolder.nameText;
        }

        public static TextView setNameText(ViewHolder viewHolder, TextView textView) {
            viewHolder.nameText = textView;
            return textView;
        }

        public static TextView getSizeText(ViewHolder viewHolder) {
            return viewHolder.sizeText;
        }

        public static TextView setSizeText(ViewHolder viewHolder, TextView textView) {
            viewHolder.sizeText = textView;
            return textView;
        }

        public static ImageView getIcon(ViewHolder viewHolder) {
            return viewHolder.icon;
        }

        public static ImageView setIcon(ViewHolder viewHolder, ImageView imageView) {
            viewHolder.icon = imageView;
            return imageView;
        }

        public static ImageView setVideoIcon(ViewHolder viewHolder, ImageView imageView) {
            viewHolder.videoIcon = imageView;
            return imageView;
        }

        public static ImageView getVideoIcon(ViewHolder viewHolder) {
            return viewHolder.videoIcon;
        }

        public static CheckBox getCheckBox(ViewHolder viewHolder) {
            return viewHolder.checkBox;
        }

        public static CheckBox setCheckBox(ViewHolder viewHolder, CheckBox checkBox) {
            viewHolder.checkBox = checkBox;
            return checkBox;
        }

        public static LinearLayout setLineLayout(ViewHolder viewHolder, LinearLayout linearLayout) {
            viewHolder.lineLayout = linearLayout;
            return linearLayout;
        }

        public static LinearLayout getLineLayout(ViewHolder viewHolder) {
            return viewHolder.lineLayout;
        }

        public static View getRoot(ViewHolder viewHolder) {
            return viewHolder.root;
        }

        public static View setRoot(ViewHolder viewHolder, View view) {
            viewHolder.root = view;
            return view;
        }

        public static LinearLayout getModuleInfoLayout(ViewHolder viewHolder) {
            return viewHolder.moduleInfoLayout;
        }

        public static LinearLayout setModuleInfoLayout(ViewHolder viewHolder, LinearLayout linearLayout) {
            viewHolder.moduleInfoLayout = linearLayout;
            return linearLayout;
        }
    }
}
