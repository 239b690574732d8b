/*
 * Callback for unmounting one given device. Each event is only logged except onUnMountResult. On
 * code 0 that method marks the device disconnected and clears the auto-login token and mount
 * folder, both in prefs and in ShareFolderUtil's fields. With "fileName" emptied, a later
 * autoLogin or deviceLogin reports 520 without logging on.
 */
package app.sharefolder;

import app.log.BackupLog;

import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Created per device by ShareFolderUtil.newUnmountCallback.
 */
public final class UnmountCallback implements TaskDealCallback {
    /**
     * The device whose connected flag is cleared on success; unlike SambaTaskCallback, this does
     * not touch the shared current device.
     */
    public final SambaDevice device;

    public UnmountCallback(SambaDevice device) {
        this.device = device;
    }

    @Override
    public void onScanResult(boolean isSuccess, int errorCode) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onScanResult i = " + errorCode);
    }

    @Override
    public void onServerFound(List<SambaDevice> devices, int errorCode) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onServerFound i = " + errorCode);
    }

    @Override
    public void onLogOnResult(int errorCode, boolean isAuthorized, boolean isAccessDenied, int status, SambaDevice device) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onLogOnResult i = " + errorCode);
    }

    @Override
    public void onServerFound(SambaDevice device, int errorCode) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onServerFound i = " + errorCode);
    }

    @Override
    public void onDelInfo(int errorCode, String serverKey) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onDelInfo i = " + errorCode);
    }

    @Override
    public void onMountResult(int errorCode, SambaFile file, String serverKey, String serverName, boolean isRememberPwd) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onMountResult i = " + errorCode);
    }

    @Override
    public void onGetSharesResult(boolean isSuccess, int errorCode, SambaDevice device) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onGetSharesResult i = " + errorCode);
    }

    @Override
    public void onStoreInfo(int errorCode, SambaDevice device) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onStoreInfo i = " + errorCode);
    }

    @Override
    public <T> void onUnMountResult(int errorCode, ArrayList<T> devices) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onUnMountResult resultCode = " + errorCode);
        // Prefs and fields are cleared together so the in-memory state matches what the next login
        // reads back from prefs.
        if (errorCode == 0) {
            this.device.setConnected(false);
            ShareFolderUtil.getPrefs().putString("share_folder_auto_login_token", "");
            ShareFolderUtil.setToken("");
            ShareFolderUtil.getPrefs().putString("fileName", "");
            ShareFolderUtil.setFolderName("");
            return;
        }
        // On failure nothing is cleared, so the device's connected flag, the token and the mount
        // folder stay as they were.
        BackupLog.logInfo("ShareFolderUtil", "doUnMount onUnMountResult fail");
    }
}
