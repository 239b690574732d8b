/*
 * Click handler whose only effect is showing the popup menu it was built with; neither the clicked
 * view nor the fragment is consulted.
 */
package app.backup.ui.callback;

import android.view.View;
import android.widget.PopupMenu;

import com.huawei.android.backup.base.fragment.MainBackupFragment;

public class MainMenuClickListener implements View.OnClickListener {
    public final MainBackupFragment fragment;
    public final PopupMenu menu;

    public MainMenuClickListener(MainBackupFragment fragment, PopupMenu menu) {
        this.fragment = fragment;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.show();
    }
}
