/*
 * Confirms samba login for the device this listener was built with. It records the device on the
 * activity, stores its remember-password flag and starts the login with the activity's login
 * listener, then closes the login dialog.
 */
package app.backup.peripheral;

import android.content.DialogInterface;

import app.sharefolder.ShareFolderUtil;

import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;
import com.huawei.hidisk.samba.model.SambaDevice;

/**
 * {@link BackupToNasActivity}中使用的samba登陆监听
 *
 */
public class NasDeviceLoginListener implements DialogInterface.OnClickListener {
    public final BackupToNasActivity activity;
    public final SambaDevice device;

    public NasDeviceLoginListener(BackupToNasActivity activity, SambaDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (device != null) {
            device.setUserName(device.getUserName());
            device.setPwd(device.getPwd());
            // Login is forced to go by device rather than by IP address before the device is
            // stored and the login starts.
            device.setLogOnbyIp(false);
            BackupToNasActivity.setSambaDevice(activity, device);
            ShareFolderUtil.setRememberPassword(device.isRememberPWD());
            ShareFolderUtil.deviceLogin(BackupToNasActivity.getLoginListener(activity), device);
        }
        // The dialog is closed even when no device was given, in which case no login is attempted.
        if (BackupToNasActivity.getSambaLoginDialog(activity) != null) {
            BackupToNasActivity.getSambaLoginDialog(activity).dismiss();
            BackupToNasActivity.setSambaLoginDialog(activity, null);
        }
    }
}
