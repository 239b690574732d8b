/*
 * Handles taps in the backup popup menu and acts only on the item with id 0. That item opens the
 * password reset dialog when encryption is already on, and the encryption setup screen otherwise.
 */
package app.backup.activity.listener;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.huawei.android.backup.base.activity.BackupEncryptActivity;
import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class BackupMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final BackupToOutsideDeviceActivity activity;

    public BackupMenuClickListener(BackupToOutsideDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item == null) {
            return false;
        }
        // Returning true marks the tap as consumed; any other id, or a null item, returns false so
        // the menu treats it as unhandled.
        if (item.getItemId() == 0) {
            if (BackupToOutsideDeviceActivity.isEncryptEnabled(activity)) {
                activity.showPasswordResetDialog();
            } else {
                Intent intent = new Intent(activity.getApplication(), BackupEncryptActivity.class);
                activity.startActivity(intent);
            }
            return true;
        } else {
            return false;
        }
    }
}
