/*
 * Handles confirmation to save samba credentials. It marks the current device to remember its
 * password, asks the command task to store the user info with a callback from the activity, and
 * closes the confirmation dialog.
 */
package app.backup.peripheral;

import android.content.DialogInterface;

import app.log.BackupLog;
import app.sharefolder.ShareFolderUtil;

import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;

/**
 * {@link BackupToNasActivity}中使用的用户信息存储监听
 *
 */
public class NasStoreUserInfoListener implements DialogInterface.OnClickListener {
    public final BackupToNasActivity activity;

    public NasStoreUserInfoListener(BackupToNasActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set only when a device exists, but storeUsrInfo is still called with
        // whatever getDevice returns.
        if (ShareFolderUtil.getDevice() != null) {
            ShareFolderUtil.getDevice().setRememberPWD(true);
        }
        try {
            ShareFolderUtil.ensureCmdTask().storeUsrInfo(activity.new SambaTaskCallbackImpl(),
                    ShareFolderUtil.getDevice());
        } catch (IllegalArgumentException e) {
            // On any failure to start the store, the auto-backup switch is turned off.
            BackupLog.logError("BackupToNasActivity", "IllegalArgumentException");
            activity.setAutoBackupChecked(false);
        } catch (Exception e) {
            BackupLog.logError("BackupToNasActivity", "storeUsrInfo exception.");
            activity.setAutoBackupChecked(false);
        }
        // The dialog is dismissed whether or not storing threw.
        if (BackupToNasActivity.getConfirmDialogHelper(activity).getDialog() != null) {
            BackupToNasActivity.getConfirmDialogHelper(activity).getDialog().dismiss();
            BackupToNasActivity.setConfirmDialogHelper(activity, null);
        }
    }
}
