/*
 * Handles the cancel button of the samba login dialog by clearing the current share-folder device.
 * If the login dialog is still held, it also dismisses it and leaves backup.
 */
package app.backup.peripheral;

import android.content.DialogInterface;

import app.log.BackupLog;
import app.sharefolder.ShareFolderUtil;

import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;

public class NasCancelListener implements DialogInterface.OnClickListener {
    public final BackupToNasActivity activity;

    public NasCancelListener(BackupToNasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackupLog.logInfo("BackupToNasActivity", "Click Cancel, Set samba device null.");
        ShareFolderUtil.setCurrentDevice(null);
        // exitBackup is reached only while the activity still holds the dialog, so a second cancel
        // after it is cleared only resets the device.
        if (BackupToNasActivity.getSambaLoginDialog(activity) != null) {
            BackupToNasActivity.getSambaLoginDialog(activity).dismiss();
            BackupToNasActivity.setSambaLoginDialog(activity, null);
            activity.exitBackup();
        }
    }
}
