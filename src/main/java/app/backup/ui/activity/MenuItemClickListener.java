/*
 * Popup menu listener that handles only item id 0, opening the grid fragment's delete dialog and
 * returning true. That path needs gridFragment to be a RestoreGridSelectFragment. Null items and
 * other ids return false, so the menu treats them as unhandled.
 */
package app.backup.ui.activity;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;
import com.huawei.android.common.activity.GridSelectDataActivity;

public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final GridSelectDataActivity activity;

    public MenuItemClickListener(GridSelectDataActivity gridSelectDataActivity) {
        this.activity = gridSelectDataActivity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem == null || menuItem.getItemId() != 0) {
            return false;
        }
        ((RestoreGridSelectFragment) this.activity.gridFragment).showDeleteDialog();
        return true;
    }
}
