/*
 * A list adapter that shows one row per BackupItem2, each with an icon, a name, a checked/total
 * count and a checkbox. A row counts as checked when all of its item's children are checked.
 * setItems replaces the list, clears the base adapter's selection, re-selects every fully checked
 * row, then redraws the list and reports the selected count. Rows are recycled through a
 * ViewHolder kept in each view's tag. mediaType picks the row layout, and rows whose item has no
 * children are disabled.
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

import com.huawei.android.backup.base.ResourceIds;
import com.huawei.android.backup.model.item.BackupItem2;
import com.huawei.android.common.cache.ImageLoader;
import com.huawei.android.common.config.CommonUtils;

import java.util.List;

public class ItemListAdapter extends CheckableBaseAdapter
{

    /**
     * May be null. getCount and getItemAt treat null as an empty list, but getView reads it by
     * index directly.
     */
    protected List<BackupItem2> items;

    protected Activity activity;

    /**
     * Only attached when a row view is first created, so it must be set before the list builds its
     * rows. Each check layout's tag holds its current row position.
     */
    protected View.OnTouchListener touchListener;

    /**
     * Chooses the row layout in createItemView: 504 and 506 have their own layouts, and any other
     * value uses the default one.
     */
    protected int mediaType;

    /**
     * Taken from the activity in the constructor, so the activity must not be null.
     */
    protected Resources resources;

    public Object getItem(int position)
    {
        return getItemAt(position);
    }

    public void setTouchListener(View.OnTouchListener listener)
    {
        touchListener = listener;
    }

    public void setMediaType(int type)
    {
        mediaType = type;
    }

    /**
     * 功能描述: 根据名称查找小项<br>
     *
     * @param name 小项名
     * @return BackupItem2
     */
    public BackupItem2 findItem(String name)
    {
        // Null comes back when no name matches or the list is empty.
        BackupItem2 item = null;
        // A linear scan in list order that returns the first item whose name equals the argument,
        // so among duplicate names the earliest wins.
        int length = getCount();
        for (int i = 0; i < length; i++)
        {
            item = getItemAt(i);
            if (item.getName().equals(name))
            {
                return item;
            }
        }
        return null;
    }

    private void init(final Bundle savedInstanceState)
    {
    }

    public ItemListAdapter(Bundle savedInstanceState, Activity activity)
    {
        super(savedInstanceState);
        init(savedInstanceState);
        this.activity = activity;
        resources = this.activity.getResources();
    }

    public static class ViewHolder
    {
        public CheckBox checkBox;

        public View checkLayout;

        public TextView nameText;

        public TextView countText;

        public TextView extraText;

        public ImageView icon;
    }

    @Override
    public void notifySelectionChanged()
    {
        // The listener comes from the base adapter, and when it is null no callback is made.
        if (listener != null)
        {
            listener.onSelectionChanged(getSelectedCount());
        }
    }

    public void restoreChecked()
    {
        // Rebuilds selection from item data. For example, an item with 4 of 4 children checked
        // becomes selected, while 3 of 4 stays unselected.
        int length = getCount();
        for (int i = 0; i < length; i++)
        {
            if (isItemChecked(i))
            {
                setSelected(i, true);
            }
        }
    }

    public void setItems(List<BackupItem2> items)
    {
        // The order below matters: old selection is cleared first so positions from the previous
        // list do not carry over, then it is restored from the new items' counts, then views and
        // the listener are refreshed.
        this.items = items;

        onItemsChanged();
        restoreChecked();
        refresh();
    }

    public void refresh()
    {
        notifyDataSetChanged();
        // Runs after the data change so the listener sees the selection count for the new list.
        notifySelectionChanged();
    }

    public void onItemsChanged()
    {
        resetSelection();
    }

    public void resetSelection()
    {
        clearSelection();
    }

    /**
     * Whether all children of the item at the position are checked.
     */
    public boolean isItemChecked(int position)
    {
        BackupItem2 item = getItemAt(position);
        // An item with 0 of 0 children also counts as checked, so empty items can be selected by
        // restoreChecked.
        return item.getCheckedCount() == item.getTotalCount();
    }

    public int getCount()
    {
        return items != null ? items.size() : 0;
    }

    public BackupItem2 getItemAt(int position)
    {
        // A position at or past the end yields null instead of an exception.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public String getDisplayName(BackupItem2 item)
    {
        // Album type 2 maps to the camera album string and type 3 to the screenshot string; any
        // other type shows the item's title.
        switch (item.getAlbumType())
        {
            case 2:
                return resources.getString(ResourceIds.String.camera_album);
            case 3:
                return resources.getString(ResourceIds.String.screen_shot);
            default:
                return item.getTitle();
        }
    }

    /**
     * 功能描述: 根据传入的BackupItem2获取显示名称 <br>
     */
    public String getLabel(BackupItem2 item)
    {
        // Unlike getDisplayName, only album type 2 is replaced here, so type 3 shows its title.
        return item.getAlbumType() == 2 ? resources.getString(ResourceIds.String.camera_album)
                : item.getTitle();
    }

    public void bindViewHolder(ViewHolder holder, BackupItem2 item)
    {
        final int count = item.getTotalCount();
        final int checkedNum = item.getCheckedCount();
        // Type 503 names come from getDisplayName and 505 from getLabel. Types 5061 to 5066 show a
        // fixed label whatever their title, and any other type shows the title.
        switch (item.getType())
        {
            case 503:
                holder.nameText.setText(getDisplayName(item));
                break;
            case 505:
                holder.nameText.setText(getLabel(item));
                break;
            case 5061:
                holder.nameText.setText(resources.getString(ResourceIds.String.excel_file));
                break;
            case 5062:
                holder.nameText.setText(resources.getString(ResourceIds.String.word_file));
                break;
            case 5063:
                holder.nameText.setText(resources.getString(ResourceIds.String.ppt_file));
                break;
            case 5064:
                holder.nameText.setText(resources.getString(ResourceIds.String.pdf_file));
                break;
            case 5065:
                holder.nameText.setText(resources.getString(ResourceIds.String.zip_file));
                break;
            case 5066:
                holder.nameText.setText(resources.getString(ResourceIds.String.settings_others));
                break;
            default:
                holder.nameText.setText(item.getTitle());
                break;
        }
        // The two counts are passed in swapped order. With 2 of 10 checked, the normal branch
        // passes (2, 10) and the reverse branch passes (10, 2).
        if (CommonUtils.isReverseOrder())
        {
            holder.countText.setText(resources.getString(ResourceIds.String.checked_total, count, checkedNum));
        }
        else
        {
            holder.countText.setText(resources.getString(ResourceIds.String.checked_total, checkedNum, count));
        }
        // The extra text is hidden on every bind, including on recycled rows.
        holder.extraText.setVisibility(View.GONE);
    }

    public View createItemView()
    {
        // Inflated with no parent, so the list attaches the view itself.
        if (mediaType == 504)
        {
            return activity.getLayoutInflater().inflate(ResourceIds.Layout.frag_parent_audio_item, null);
        }
        else if (mediaType == 506)
        {
            return activity.getLayoutInflater().inflate(ResourceIds.Layout.frag_doc_parent_item, null);
        }
        else
        {
            return activity.getLayoutInflater().inflate(ResourceIds.Layout.frag_media_parent_item, null);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View contentView = convertView;
        ViewHolder viewHolder;
        BackupItem2 item = items.get(position);
        // The holder's lookups are done once per new view and stored as its tag; a recycled view
        // reuses them through getTag.
        if (null == contentView)
        {
            contentView = createItemView();
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) contentView.findViewById(ResourceIds.Id.sys_app_icon);
            viewHolder.checkBox = (CheckBox) contentView.findViewById(ResourceIds.Id.expend_cb);
            viewHolder.checkLayout = contentView.findViewById(ResourceIds.Id.cb_layout);
            viewHolder.checkLayout.setOnTouchListener(touchListener);
            viewHolder.nameText = (TextView) contentView.findViewById(ResourceIds.Id.module_name);
            viewHolder.countText = (TextView) contentView.findViewById(ResourceIds.Id.module_num);
            viewHolder.extraText = (TextView) contentView.findViewById(ResourceIds.Id.module_extra_info);
            contentView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        // bind data
        viewHolder.checkLayout.setTag(position);
        if (isItemChecked(position))
        {
            viewHolder.checkBox.setChecked(true);
        }
        else
        {
            viewHolder.checkBox.setChecked(false);
        }

        // The icon is requested by item name, position and type on every bind, so recycled rows
        // get the right image.
        ImageLoader.getInstance().display(item.getName(), position, viewHolder.icon, item.getType(), false);
        bindViewHolder(viewHolder, item);
        return contentView;
    }

    @Override
    public boolean isEnabled(int position)
    {
        BackupItem2 item = getItemAt(position);
        // A missing item or one with no children gives a disabled row.
        if (item == null || item.getTotalCount() == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
