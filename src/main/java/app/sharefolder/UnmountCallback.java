package app.sharefolder;

import app.log.BackupLog;

import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-call callback for unmounting one device. Every event except the unmount result is only
 * logged.
 */
public final class UnmountCallback implements TaskDealCallback {
    public final SambaDevice device;

    public UnmountCallback(SambaDevice device) {
        this.device = device;
    }

    @Override
    public void onScanResult(boolean isSuccess, int errorcode) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onScanResult i = " + errorcode);
    }

    @Override
    public void onServerFound(List<SambaDevice> dvices, int errorcode) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onServerFound i = " + errorcode);
    }

    @Override
    public void onLogOnResult(int errorcode, boolean isAuthority, boolean isAccessDenied, int hidststatus, SambaDevice sambaDvice) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onLogOnResult i = " + errorcode);
    }

    @Override
    public void onServerFound(SambaDevice dvice, int errorcode) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onServerFound i = " + errorcode);
    }

    @Override
    public void onDelInfo(int errorcode, String jsonStr) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onDelInfo i = " + errorcode);
    }

    @Override
    public void onMountResult(int errorcode, SambaFile sf, String serverKey, String serverName, boolean isAllDevice) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onMountResult i = " + errorcode);
    }

    @Override
    public void onGetSharesResult(boolean isSuccess, int errorcode, SambaDevice sambaDvice) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onGetSharesResult i = " + errorcode);
    }

    @Override
    public void onStoreInfo(int errorcode, SambaDevice sambaDvice) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onStoreInfo i = " + errorcode);
    }

    @Override
    public <T> void onUnMountResult(int errorcode, ArrayList<T> arlist) {
        BackupLog.logInfo("ShareFolderUtil", "doUnMount, onUnMountResult resultCode = " + errorcode);
        // Success marks the device disconnected and wipes the token and folder name in both prefs
        // and memory. A later autoLogin then stops at the empty-token check with 520. Failure
        // leaves all state unchanged.
        if (errorcode == 0) {
            this.device.setConnected(false);
            ShareFolderUtil.getPrefs().putString("share_folder_auto_login_token", "");
            ShareFolderUtil.setToken("");
            ShareFolderUtil.getPrefs().putString("fileName", "");
            ShareFolderUtil.setFolderName("");
            return;
        }
        BackupLog.logInfo("ShareFolderUtil", "doUnMount onUnMountResult fail");
    }
}
