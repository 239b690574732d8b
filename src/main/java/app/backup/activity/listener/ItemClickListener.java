/*
 * Reacts to an action on a backup record row by asking the activity to confirm deleting that
 * record, then sending a report event with code 337.
 */
package app.backup.activity.listener;

import android.view.View;

import backup.model.BackupFileInfo;
import app.observer.ViewActionListener;
import app.report.BiReportUtils;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class ItemClickListener implements ViewActionListener {
    public final BackupToOutsideDeviceActivity activity;

    public ItemClickListener(BackupToOutsideDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewAction(View view, BackupFileInfo fileInfo, int position) {
        activity.showDeleteRecordDialog(fileInfo);
        // The activity's storage type is passed as both report arguments.
        BiReportUtils.reportSelectBackupRecord(337, activity.storageType, activity.storageType);
    }
}
