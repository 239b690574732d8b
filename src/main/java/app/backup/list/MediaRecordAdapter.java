/*
 * Supplies a list of four fixed media rows, with titles read from string resources once at
 * construction and an icon per row. When mDoubleEnabled and mDoubleMode are both true, the four
 * rows appear twice. getCount then returns eight, and positions four to seven map back to labels
 * zero to three. getView reuses recycled row views through MediaViewHolder, hides the subtitle and
 * sets the divider. It then sets the title and an icon picked by the position modulo four.
 */
package app.backup.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.drawable.DrawableRes;
import app.resource.drawable.IdRes;
import app.resource.drawable.LayoutRes;
import app.resource.drawable.StringIds2;
import app.ui.util.ViewUtils;

public class MediaRecordAdapter extends BaseAdapter {

    public Context mContext;

    /**
     * Label order must match the icon order in getView's switch, since both are chosen from the
     * same position.
     */
    public String[] mLabels = null;

    /**
     * Doubling needs both this flag and mDoubleMode; either one alone leaves the count at the
     * label count.
     */
    public boolean mDoubleEnabled = false;

    public boolean mDoubleMode = false;

    public MediaRecordAdapter(Context ctx) {
        this.mContext = ctx;
        mLabels = new String[]{mContext.getResources().getString(StringIds2.item_photo),
                mContext.getResources().getString(StringIds2.media_music),
                mContext.getResources().getString(StringIds2.item_video), mContext.getResources().getString(StringIds2.doc)};
    }

    public boolean isDoubleEnabled() {
        return mDoubleEnabled;
    }

    public void setDoubleMode(boolean isDoubleMode) {
        mDoubleMode = isDoubleMode;
    }

    @Override
    public int getCount() {
        if (mLabels != null) {
            if (!mDoubleMode || !mDoubleEnabled) {
                return mLabels.length;
            }
            return mLabels.length * 2;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the labels are mapped back by subtracting the length; for example,
        // position 5 gives label 1. Positions must be below twice the label count.
        if (mLabels != null) {
            if (position < mLabels.length) {
                return mLabels[position];
            }
            return mLabels[position - mLabels.length];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (mLabels != null) {
            // The id is the position itself, so a label repeated in the second half gets a
            // different id.
            return position;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaViewHolder viewHolder;
        View view;
        // A fresh view gets a new holder stored as its tag, and a recycled view gets its holder
        // back from that tag. convertView must therefore come from this adapter.
        if (convertView == null) {
            viewHolder = new MediaViewHolder();
            view = View.inflate(mContext, LayoutRes.item_media_backuprecord_listview, null);
            viewHolder.mTitle = (TextView) ViewUtils.findView(view, IdRes.mediabackup_record_tv);
            viewHolder.mRecordIcon = (ImageView) ViewUtils.findView(view, IdRes.mediabackup_record_iv);
            viewHolder.mSubtitle = (TextView) ViewUtils.findView(view, IdRes.subtitle_tx);
            viewHolder.mBottomLine = (LinearLayout) ViewUtils.findView(view, IdRes.bottom_line);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (MediaViewHolder) convertView.getTag();
        }

        hideSubtitle(position, viewHolder);
        updateDivider(position, viewHolder);

        if (position >= mLabels.length) {
            viewHolder.mTitle.setText(mLabels[position - mLabels.length]);
        } else {
            viewHolder.mTitle.setText(mLabels[position]);
        }
        // Example: in double mode, position 6 gives 6 % 4 = 2, the same icon as position 2. The
        // default branch is reached only for a negative position.
        switch (position % 4) {
            case 0:
                viewHolder.mRecordIcon.setBackground(mContext.getResources().getDrawable(DrawableRes.ic_file_picture));
                break;
            case 1:
                viewHolder.mRecordIcon.setBackground(mContext.getResources().getDrawable(DrawableRes.ic_file_music));
                break;
            case 2:
                viewHolder.mRecordIcon.setBackground(mContext.getResources().getDrawable(DrawableRes.ic_file_video));
                break;
            case 3:
                viewHolder.mRecordIcon.setBackground(mContext.getResources().getDrawable(DrawableRes.ic_file_more));
                break;
            default:
                viewHolder.mRecordIcon.setBackground(mContext.getResources().getDrawable(DrawableRes.media_backup_list));
                break;
        }
        return view;
    }

    public void setDoubleEnabled(boolean enabled) {
        mDoubleEnabled = enabled;
    }

    public final void hideSubtitle(int index, MediaViewHolder item) {
        if ((item != null) && (item.mSubtitle != null)) {
            item.mSubtitle.setVisibility(View.GONE);
        }
    }

    public final void updateDivider(int index, MediaViewHolder item) {
        if ((item != null) && (item.mBottomLine != null)) {
            // Only index length - 1, the last row of the first set, loses its divider in double
            // mode. With four labels, row 3 hides it while rows 0 to 2 and 4 to 7 show it.
            if (mDoubleMode && mDoubleEnabled && (index == mLabels.length - 1)) {
                item.mBottomLine.setVisibility(View.GONE);
            } else {
                item.mBottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    static class MediaViewHolder {
        public TextView mTitle;

        public ImageView mRecordIcon;

        public TextView mSubtitle;

        public LinearLayout mBottomLine;

        public MediaViewHolder() {}
    }
}
