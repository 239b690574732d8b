/*
 * Carries out a confirmed bulk delete of backup records on the outside-device screen. It dismisses
 * the confirm dialog, shows the deleting dialog and resets multi-choose. Then, for each pending
 * record, it deletes the backup file and, when media deletion is enabled, the media under the
 * record's path. Callbacks are flagged as ignored for the length of the loop and restored after
 * it, and open swipe items are closed last.
 */
package app.backup.activity.listener;

import android.content.DialogInterface;

import backup.model.BackupFileInfo;
import app.log.BackupLog;

import com.huawei.android.backup.base.activity.BackupToOutsideDeviceActivity;

import java.util.List;

public class BackupToOutsideDeviceDeleteAllListener implements DialogInterface.OnClickListener {
    public final BackupToOutsideDeviceActivity activity;

    public BackupToOutsideDeviceDeleteAllListener(BackupToOutsideDeviceActivity backupToOutsideDeviceActivity) {
        this.activity = backupToOutsideDeviceActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (BackupToOutsideDeviceActivity.getDialog(activity) != null) {
            BackupToOutsideDeviceActivity.getDialog(activity).dismiss();
        }
        activity.showDeletingDialog();
        activity.moreFileFragment.resetMultiChooseUi();
        BackupToOutsideDeviceActivity.setCallbackIgnored(activity,true);
        // The file and media done flags are reset before each record, so after the loop they
        // describe only the last record handled.
        for (BackupFileInfo backupInfo : (List<BackupFileInfo>) BackupToOutsideDeviceActivity.getPendingDeleteList(activity)) {
            BackupToOutsideDeviceActivity.setFileDeleteDone(activity,false);
            BackupToOutsideDeviceActivity.setMediaDeleteDone(activity,false);
            if (backupInfo != null) {
                BackupLog.logInfo("BackupToOutsideDeviceActivity", "Confirm delete, delete start. new");
                BackupToOutsideDeviceActivity.setMediaDeleteEnabled(activity,backupInfo.isAvailable());
                activity.deleteBackupFile(backupInfo);
                BackupToOutsideDeviceActivity.setCurrentDeviceId(backupInfo.getRecordPath());
                // With the delete-all flag set, media is deleted even for records whose
                // isAvailable is false.
                if (BackupToOutsideDeviceActivity.getDeleteAllFlag(activity)) {
                    BackupToOutsideDeviceActivity.setMediaDeleteEnabled(activity,true);
                }
                if (BackupToOutsideDeviceActivity.isMediaDeleteEnabled(activity)) {
                    activity.deleteMediaFile(BackupToOutsideDeviceActivity.getCurrentDeviceId());
                }
            }
        }
        BackupToOutsideDeviceActivity.setCallbackIgnored(activity,false);
        activity.closeOpenItems(activity.swipeAdapter);
    }
}
