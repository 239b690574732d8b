package hwbackup.core.backup.state;

import android.content.Context;

import com.huawei.android.backup.base.HwBackupBaseApplication;

/**
 * Keeps the application's entrance state in step with the screen the user is on.
 */
public final class BackupStateHelper {
    /**
     * The entrance state of a run started from this app's own main page; other states mark a run
     * started by an outside caller, which is told the result when it ends.
     */
    private static final int STATE_OWN_ENTRANCE = 3;

    private BackupStateHelper() {
    }

    /**
     * Marks the run as started from the main page, once that page shows or closes.
     */
    public static void syncState(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof HwBackupBaseApplication) {
            ((HwBackupBaseApplication) appContext).setState(STATE_OWN_ENTRANCE);
        }
    }
}
