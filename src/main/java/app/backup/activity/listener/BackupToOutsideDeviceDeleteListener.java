/*
 * Carries out a confirmed delete of the single selected backup record. It dismisses the confirm
 * dialog, reports the choice with event 338 and the storage type, shows the deleting dialog and
 * clears both done flags. It then deletes the record's file, and its media when the record is
 * available. Open swipe items are closed afterwards even when nothing was selected.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import app.report.BiReportUtils;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

public class BackupToOutsideDeviceDeleteListener implements DialogInterface.OnClickListener {
    public final BackupToOutsideDeviceActivity activity;

    public BackupToOutsideDeviceDeleteListener(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity) {
        this.activity = backupToOutsideDeviceActivity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (BackupToOutsideDeviceActivity.getDialog(activity) != null) {
            BackupToOutsideDeviceActivity.getDialog(activity).dismiss();
        }
        int fileFormat = activity.storageType;
        // The storage type is passed as both format arguments of the report.
        BiReportUtils.reportSelectBackupRecord(338, fileFormat, fileFormat);
        activity.showDeletingDialog();
        BackupToOutsideDeviceActivity.setFileDeleteDone(activity,false);
        BackupToOutsideDeviceActivity.setMediaDeleteDone(activity,false);
        // With no selected file, the done flags stay false and no delete starts, although the
        // deleting dialog is already showing.
        if (BackupToOutsideDeviceActivity.getSelectedFile(activity) != null) {
            BackupLog.logInfo("BackupToOutsideDeviceActivity", "Confirm delete, delete start. new");
            BackupToOutsideDeviceActivity.setMediaDeleteEnabled(activity,BackupToOutsideDeviceActivity.getSelectedFile(activity).isAvailable());
            activity.deleteBackupFile(BackupToOutsideDeviceActivity.getSelectedFile(activity));
            // The device phone value becomes the shared current device id that the media delete
            // task reads; it trims a copy.
            BackupToOutsideDeviceActivity.setCurrentDeviceId(BackupToOutsideDeviceActivity.getSelectedFile(activity).getRecordPath());
            if (BackupToOutsideDeviceActivity.isMediaDeleteEnabled(activity)) {
                activity.deleteMediaFiles();
            }
        }
        activity.closeOpenItems(activity.swipeAdapter);
    }
}
