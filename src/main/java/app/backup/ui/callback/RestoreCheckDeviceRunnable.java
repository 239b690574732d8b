/*
 * Sets automatic select-all from whether the backup's device matches: a match turns on both the
 * fragment's auto-select-all flag and SelectionHelper verbose mode, a mismatch turns both off, and
 * the result is logged.
 */
package app.backup.ui.callback;

import app.fragment.SelectionHelper;
import app.log.BackupLog;

import com.huawei.android.backup.base.fragment.RestoreGridSelectFragment;

public class RestoreCheckDeviceRunnable implements Runnable {
    public final RestoreGridSelectFragment fragment;

    public RestoreCheckDeviceRunnable(RestoreGridSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Both branches write both flags, so no value from an earlier run survives.
        if (RestoreGridSelectFragment.isBackupDeviceMatched(fragment)) {
            RestoreGridSelectFragment.setAutoSelectAll(fragment, true);
            SelectionHelper.setVerbose(true);
        } else {
            RestoreGridSelectFragment.setAutoSelectAll(fragment, false);
            SelectionHelper.setVerbose(false);
        }
        BackupLog.logInfo("RestoreGridSelectFragment", "checkDevice result:",
                RestoreGridSelectFragment.getAutoSelectAll(fragment));
    }
}
