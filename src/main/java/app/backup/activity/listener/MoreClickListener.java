/*
 * Switches the backup record screen into its expanded record list with the long title, and reports
 * the switch with event code 336.
 */
package app.backup.activity.listener;

import android.view.View;

import app.resource.drawable.StringIds2;
import app.report.BiReportUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class MoreClickListener implements View.OnClickListener {
    public final BackupToOutsideDeviceActivity activity;

    public MoreClickListener(BackupToOutsideDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        BackupLog.logInfo("BackupToOutsideDeviceActivity", "onClick more");
        // isDeleting doubles as a guard, so once this listener has set it, further taps do nothing
        // until something else clears it.
        if (activity.isDeleting) {
            return;
        }
        BiReportUtils.reportSelectBackupRecord(336, activity.storageType, activity.storageType);
        BackupToOutsideDeviceActivity.showMoreFileList(activity);
        BackupToOutsideDeviceActivity.setActionBar(activity, activity.getActionBar());
        String title = activity.getString(StringIds2.more_record_long);
        // The title is applied only if the string resolved and the action bar reference is
        // present.
        if (title != null && BackupToOutsideDeviceActivity.getActionBar2(activity) != null) {
            BackupToOutsideDeviceActivity.getActionBarField(activity).setTitle(title);
        }
        // The flag is set before invalidateOptionsMenu so the rebuilt options menu sees the new
        // state.
        activity.isDeleting = true;
        activity.invalidateOptionsMenu();
    }
}
