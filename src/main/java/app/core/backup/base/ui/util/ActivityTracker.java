package app.core.backup.base.ui.util;

import android.app.Activity;

import app.log.BackupLog;

/**
 * Reports a screen's state: 1 when it is shown, 2 when it is closed.
 */
public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    private final Activity activity;

    public ActivityTracker(Activity activity) {
        this.activity = activity;
    }

    public void track(int state) {
        if (activity != null) {
            BackupLog.logInfo(TAG, activity.getClass().getSimpleName(), " state = ", state);
        }
    }
}
