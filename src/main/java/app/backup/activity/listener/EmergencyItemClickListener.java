/*
 * Click listener for one emergency menu row that forwards the row's position to the activity's
 * menu action.
 */
package app.backup.activity.listener;

import android.view.View;

import com.huawei.android.backup.base.activity.EmergencyBaseBackupActivity;

public class EmergencyItemClickListener implements View.OnClickListener {
    public final EmergencyBaseBackupActivity.EmergencyMenuAdapter parent;

    public final EmergencyBaseBackupActivity.EmergencyMenuAdapter.MenuViewHolder item;

    public EmergencyItemClickListener(EmergencyBaseBackupActivity.EmergencyMenuAdapter parent,
        EmergencyBaseBackupActivity.EmergencyMenuAdapter.MenuViewHolder item) {
        this.parent = parent;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // The position is read from the holder at click time, so it reflects where the row is now
        // rather than where it was when the listener was made.
        int pos = item.getPosition();
        EmergencyBaseBackupActivity.performMenuItem(parent.activity, pos);
    }
}
