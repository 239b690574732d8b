/*
 * Checkbox click handler that passes the row position, captured when the row was bound, to the
 * owning adapter's fragment through onModuleClick.
 */
package app.backup.execute;

import android.view.View;

import com.huawei.android.backup.base.fragment.BackupGridSelectFragment;

/**
 * 复选框点击监听的实现类
 */
public class CheckboxClickListener implements View.OnClickListener {
    public final BackupGridModuleAdapter owner;
    public final int position;

    public CheckboxClickListener(final BackupGridModuleAdapter aOwner, int pos) {
        this.owner = aOwner;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        BackupGridSelectFragment fragment = BackupGridModuleAdapter.getFragment(owner);
        fragment.onModuleClick(position);
    }
}
