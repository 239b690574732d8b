/*
 * Resizes the emergency screen's action panel relative to the screen width and gives its four
 * buttons full width with a 16 dp bottom margin. The panel's current measured width decides which
 * of two widths it gets.
 */
package app.backup.activity.listener;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.util.UiUtil;

import com.huawei.android.backup.base.activity.EmergencyBaseBackupActivity;

public class LayoutAdjustRunnable implements Runnable {
    public final EmergencyBaseBackupActivity activity;

    public LayoutAdjustRunnable(EmergencyBaseBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams layoutParams = EmergencyBaseBackupActivity.getExecuteLayout(activity).getLayoutParams();
        int dpValue = 16;
        int marginDp = UiUtil.dpToPx(activity, dpValue);
        // A panel wider than half the screen is stretched to full width minus a 16 dp margin on
        // each side; otherwise it is set to exactly half. On a 1080 px screen at 3x density the
        // margin is 48 px, so a 600 px panel becomes 984 px and a 400 px panel becomes 540 px.
        // Before layout getWidth returns 0, which takes the half-width branch.
        if (EmergencyBaseBackupActivity.getExecuteLayout(activity).getWidth() > EmergencyBaseBackupActivity
            .getScreenWidth(activity) * ((float) 0.5)) {
            layoutParams.width = EmergencyBaseBackupActivity.getScreenWidth(activity) - 2 * marginDp;
        } else {
            layoutParams.width = (int) (EmergencyBaseBackupActivity.getScreenWidth(activity) * 0.5F);
        }
        EmergencyBaseBackupActivity.getExecuteLayout(activity).setLayoutParams(layoutParams);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and this single params object is shared by
        // all four buttons.
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        btnLayoutParams.bottomMargin = marginDp;
        EmergencyBaseBackupActivity.getEmergencyBackupButton(activity).setLayoutParams(btnLayoutParams);
        EmergencyBaseBackupActivity.getRestoreFactoryButton(activity).setLayoutParams(btnLayoutParams);
        EmergencyBaseBackupActivity.getRestartButton(activity).setLayoutParams(btnLayoutParams);
        EmergencyBaseBackupActivity.getPowerOffButton(activity).setLayoutParams(btnLayoutParams);
    }
}
