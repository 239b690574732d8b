/*
 * Looks for restore info in the activity's default backup locations. It clears the activity's
 * restoreInfoFound flag and keeps only the paths whose file exists. It then calls checkInfoFile on
 * each kept path while hasRestoreInfo still reports false.
 */
package app.backup.activity.listener;

import app.backup.storage.StorageVolumeUtil;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.base.activity.InitializeBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BackupFileScanner implements Runnable {

    public final InitializeBaseActivity activity;

    public BackupFileScanner(InitializeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The flag is reset before scanning, so when no path exists this method returns with it
        // false.
        activity.restoreInfoFound = false;
        List<String> paths = StorageVolumeUtil.getDefaultBackupPaths(activity);
        List<String> possibleBackupFile = new ArrayList<String>(paths.size());

        for (String path : paths) {
            if (SdCardFileUtils.getSdCardFile(path).exists()) {
                possibleBackupFile.add(path);
            }
        }

        if (possibleBackupFile.size() <= 0) {
            return;
        }

        for (String path : possibleBackupFile) {
            // A later path is checked only while hasRestoreInfo is still false, so the list order
            // of existing paths decides which is tried first.
            if (!activity.hasRestoreInfo()) {
                activity.checkInfoFile(path);
            }
        }

        possibleBackupFile.clear();
    }
}
