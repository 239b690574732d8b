package app.core.backup.base.ui.util;

import android.app.Activity;

/**
 * Applies a screen's orientation mode (an ActivityInfo orientation value) before it is built.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void applyMode(int mode) {
        if (activity != null) {
            activity.setRequestedOrientation(mode);
        }
    }
}
