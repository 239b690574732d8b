/*
 * Forwards a click on a file list row to the adapter's static dispatchClick, together with the
 * clicked view and the row position taken from the view holder.
 */
package app.backup.activity.listener;

import android.view.View;

import com.huawei.android.backup.base.activity.BackupToOutsideBseActivity;

public class BackupToOutsideClickListener implements View.OnClickListener {
    public final BackupToOutsideBseActivity.FileListAdapter adapter;
    public final BackupToOutsideBseActivity.FileListAdapter.FileViewHolder holder;

    public BackupToOutsideClickListener(BackupToOutsideBseActivity.FileListAdapter fileListAdapter,
                                        BackupToOutsideBseActivity.FileListAdapter.FileViewHolder fileViewHolder) {
        this.adapter = fileListAdapter;
        this.holder = fileViewHolder;
    }

    @Override
    public void onClick(View view) {
        // The position is read when the click happens rather than stored at construction, so it
        // reflects where the holder sits at that moment.
        int position = holder.getPosition();
        BackupToOutsideBseActivity.FileListAdapter.dispatchClick(adapter, view, position);
    }
}
