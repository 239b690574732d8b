package hwbackup.core.backup.base.app.utils;

import app.ui.util.BackupFlags;

/**
 * The process-wide backup flags under the name the start page reads them by.
 */
public class MateBackupUtil extends BackupFlags {
    /**
     * True while the pending auto backup goes to a backup device, whose own window asks the user
     * in place of the start page's encryption tips.
     */
    public static boolean isMateWindowSupported() {
        return isBackupToMate();
    }
}
