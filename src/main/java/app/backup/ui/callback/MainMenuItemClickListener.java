/*
 * Handles the main popup menu: item id 0 asks the host activity to check for updates when that
 * host is an InitializeBaseActivity, and item id 1 opens the about screen.
 */
package app.backup.ui.callback;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.huawei.android.backup.base.activity.AboutActivity;
import com.huawei.android.backup.base.activity.InitializeBaseActivity;
import com.huawei.android.backup.base.fragment.MainBackupFragment;

public class MainMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final MainBackupFragment fragment;

    public MainMenuItemClickListener(MainBackupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // A null item is rejected before its id is read.
        if (menuItem == null) {
            return false;
        }
        // Id 0 with any other host type does nothing; ids 0 and 1 and every other id all end in a
        // false return.
        if (menuItem.getItemId() == 0 && (fragment.getActivity() instanceof InitializeBaseActivity)) {
            ((InitializeBaseActivity) fragment.getActivity()).checkUpdate(false);
        }
        if (menuItem.getItemId() == 1) {
            Intent intent = new Intent(fragment.getActivity(), AboutActivity.class);
            fragment.startActivity(intent);
            return false;
        }
        return false;
    }
}
