/*
 * Shows the popup menu it was given whenever its view is clicked; the menu's anchor and items are
 * set up by whoever created it.
 */
package app.backup.activity.listener;

import android.view.View;
import android.widget.PopupMenu;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class PopupShowClickListener implements View.OnClickListener {
    public final BackupToOutsideDeviceActivity activity;

    public final PopupMenu menu;

    public PopupShowClickListener(BackupToOutsideDeviceActivity activity, PopupMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.show();
    }
}
