/*
 * Turns a click on a row of the main backup list into the fragment's menu action for that row's
 * item id.
 */
package app.backup.ui.callback;

import android.view.View;

import backup.model.BackupModuleItem;

import com.huawei.android.backup.base.fragment.MainBackupFragment;

public class MainItemClickListener implements View.OnClickListener {
    public final MainBackupFragment.BackupItemAdapter outer;
    public final MainBackupFragment.BackupItemAdapter.ItemViewHolder holder;

    public MainItemClickListener(MainBackupFragment.BackupItemAdapter outer,
                                 MainBackupFragment.BackupItemAdapter.ItemViewHolder holder) {
        this.outer = outer;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getAdapterPosition();
        // getAdapterPosition returns -1 when the holder has no position, and the list may have
        // shrunk since binding, so out-of-range clicks are dropped instead of reaching get.
        if (position >= 0 && position < outer.fragment.items.size()) {
            BackupModuleItem moduleItem = outer.fragment.items.get(position);
            outer.fragment.handleMenuAction(moduleItem.getItemId());
        }
    }
}
