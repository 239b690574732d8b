/*
 * Click handler for a row's info area that passes the row view and position captured at bind time
 * to the owning adapter's fragment through onItemClickInternal. It ignores the view that was
 * clicked.
 */
package app.backup.execute;

import android.view.View;

import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;

/**
 * 选中监听的实现类
 */
public class ItemCheckListener implements View.OnClickListener {
    public final BackupGridModuleAdapter owner;
    public final View view;
    public final int position;

    public ItemCheckListener(final BackupGridModuleAdapter aOwner, View v, int pos) {
        this.owner = aOwner;
        view = v;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        BackupGridSelectFragment fragment = BackupGridModuleAdapter.getFragment(owner);
        fragment.onItemClickInternal(view, position);
    }
}
