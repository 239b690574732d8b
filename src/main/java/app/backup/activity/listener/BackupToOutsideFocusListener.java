/*
 * Swaps the arrow icon of a file list row as the row gains or loses focus: ic_right_arrow_tv while
 * focused and ic_right_arrow_tv_black otherwise.
 */
package app.backup.activity.listener;

import android.view.View;

import app.resource.drawable.DrawableRes;

import com.huawei.android.backup.base.activity.BackupToOutsideBseActivity;

public class BackupToOutsideFocusListener implements View.OnFocusChangeListener {
    public final BackupToOutsideBseActivity.FileListAdapter adapter;
    public final BackupToOutsideBseActivity.FileListAdapter.FileViewHolder holder;

    public BackupToOutsideFocusListener(BackupToOutsideBseActivity.FileListAdapter fileListAdapter,
                                        BackupToOutsideBseActivity.FileListAdapter.FileViewHolder viewHolder) {
        this.adapter = fileListAdapter;
        this.holder = viewHolder;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // The view argument is not consulted; the holder given at construction decides which
            // row's arrow changes, and the arrow image is fetched through the holder's static
            // getter on each change.
            BackupToOutsideBseActivity.FileListAdapter.FileViewHolder.getArrowImage(holder).setImageResource(DrawableRes.ic_right_arrow_tv);
        } else {
            BackupToOutsideBseActivity.FileListAdapter.FileViewHolder.getArrowImage(holder).setImageResource(DrawableRes.ic_right_arrow_tv_black);
        }
    }
}
