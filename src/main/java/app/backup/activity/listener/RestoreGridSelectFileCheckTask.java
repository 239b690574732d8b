/*
 * Checks whether the backup data file exists on the SD card, building its path from the save path,
 * the separator and the file name. The result is stored on the activity, and message 111 tells the
 * UI handler the check is done.
 */
package app.backup.activity.listener;

import app.log.SdCardFileUtils;

import com.huawei.android.backup.base.activity.RestoreGridSelectActivity;

import java.io.File;

public class RestoreGridSelectFileCheckTask implements Runnable {
    public final RestoreGridSelectActivity activity;

    public RestoreGridSelectFileCheckTask(RestoreGridSelectActivity restoreGridSelectActivity) {
        this.activity = restoreGridSelectActivity;
    }
    @Override
    public void run() {
        String backupDataFile = RestoreGridSelectActivity.getSavePath(activity) + File.separator + RestoreGridSelectActivity.getFileName(activity);
        File file = SdCardFileUtils.getSdCardFile(backupDataFile);
        RestoreGridSelectActivity.setFileCheckPassed(activity, file.exists());
        RestoreGridSelectActivity.getUiHandler(activity).sendEmptyMessage(111);
    }
}
