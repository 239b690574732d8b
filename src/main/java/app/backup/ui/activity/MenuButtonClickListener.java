/*
 * Click listener that shows the given popup menu each time its view is clicked; the stored
 * activity is not used by the click.
 */
package app.backup.ui.activity;

import android.view.View;
import android.widget.PopupMenu;

import com.huawei.android.common.activity.GridSelectDataActivity;

public class MenuButtonClickListener implements View.OnClickListener {
    public final GridSelectDataActivity activity;
    public final PopupMenu menu;

    public MenuButtonClickListener(GridSelectDataActivity gridSelectDataActivity, PopupMenu popupMenu) {
        this.activity = gridSelectDataActivity;
        this.menu = popupMenu;
    }

    @Override
    public void onClick(View view) {
        this.menu.show();
    }
}
