/*
 * Receives results from the share-folder scan, share-listing, mount, unmount and login tasks, and
 * turns each into an integer message sent to a handler. Scan results update the shared device
 * cache and clear its scanning flag. Login success stores the device as the mount device. A later
 * mount success reads it back, saves its encrypted details to preferences, and sets the current
 * storage path. Error codes map one to one onto message codes, and codes with no mapping send
 * nothing.
 */
package backup.samba.callback;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import app.sharefolder.ShareFolderUtil;
import app.log.BackupLog;
import app.log.StorageVolumeUtil;
import app.security.token.TokenCrypto;
import backup.samba.SambaDeviceCache;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareFolderTaskCallback implements TaskDealCallback {
    /**
     * Held weakly so this callback does not keep the handler, and whatever owns it, alive.
     */
    public WeakReference<Handler> handlerRef = null;
    public SambaDeviceCache detector = null;

    /**
     * Null arguments are only logged. The object is still built, so a null handler later drops
     * every message, and a null cache fails at the first callback that uses it.
     */
    public ShareFolderTaskCallback(Handler handler , SambaDeviceCache detector) {
        if(null == handler || null == detector) {
            BackupLog.logError("ShareFolderTaskDealCallback",
                    "ScanHandler or detector cannot be null. AddShareFolderActivity must have something wrong");
        }
        this.handlerRef = new WeakReference<>(handler);
        this.detector = detector;
    }

    public final Handler getHandler(){
        Handler handler = handlerRef.get();
        if(null == handler) {
            BackupLog.logError("ShareFolderTaskDealCallback",
                    "ScanHandler cannot be null. AddShareFolderActivity must have something wrong");
        }
        return handler;
    }

    /**
     * Any exception from posting is logged and swallowed, so a failed send never reaches the task
     * that called back.
     */
    public final void sendMessage(int msg){
        try{
            Handler handler = this.getHandler();
            if(null == handler) {
                return;
            }

            handler.sendEmptyMessage(msg);
        }catch (Exception e){
            BackupLog.logError("ShareFolderTaskDealCallback",
                    "something wrong when sending message to AddShareFolderActivity. ");
        }
    }

    /**
     * add the found device and notify the handler.
     * @param foundDevice : server found, is null if scan fails
     * @param result : scan result
     */
    @Override
    public void onServerFound(SambaDevice foundDevice, int errorCode) {
        // Scanning is cleared before the null check, so a failed scan still ends the scanning
        // state, though it sends no message.
        detector.setScanning(false);
        if(null == foundDevice){
            return;
        }

        // Found servers go to the connected list. Nothing checks for duplicates, so a server
        // reported twice is added twice.
        detector.getConnectedDevices().add(foundDevice);
        sendMessage(257);
    }

    /**
     * add the found devices and notify the handler.
     * @param devices: scanned devices
     * @param scanResult: scan result
     */
    @Override
    public void onServerFound(List<SambaDevice> devices, int errorCode) {
        // Same handling as the single-device overload: a null list ends scanning without a
        // message.
        detector.setScanning(false);
        if(null == devices){
            return;
        }
        detector.getConnectedDevices().addAll(devices);
        sendMessage(257);
    }

    @Override
    public <T> void onUnMountResult(int errorCode, ArrayList<T> devices) {
        // Only errorCode 0 marks the mount device disconnected and drops its saved name, password and
        // remember flag. Any other errorCode changes nothing.
        if (0 == errorCode) {
            SambaDevice mountedDevice = ShareFolderUtil.getMountDevice();
            if (mountedDevice != null) {
                BackupLog.logInfo("ShareFolderTaskDealCallback",
                        "onUnMountResult UNMOUNT_SUCCESS.");
                mountedDevice.setConnected(false);
                mountedDevice.setUserName(null);
                mountedDevice.setPwd(null);
                mountedDevice.setRememberPWD(false);
            }
        }
    }

    /**
     * scan finished: stop scanning and notify the handler.
     * @param result : scan result
     * @param progress : the progress of scanning
     */
    @Override
    public void onScanResult(boolean isDone, int errorCode) {
        // Whatever isDone or errorCode hold, each call clears scanning and posts the same message.
        detector.setScanning(false);
        sendMessage(258);
    }

    @Override
    public void onDelInfo(int errorCode, String serverKey) {}

    @Override
    public void onStoreInfo(int errorCode, SambaDevice device) {}

    /**
     * get samba file tree back and refresh the share folders of the scanned devices.
     */
    @Override
    public void onGetSharesResult(boolean isSuccess, int errorCode, SambaDevice device) {
        if(null != device && isSuccess) {
            ArrayList<SambaDevice> devices = detector.getScannedDevices();

            for (int i = 0; i < devices.size(); i++) {
                SambaDevice sambaDevice = devices.get(i);
                // Entries with no server name can't be matched, so they are left untouched.
                if (null == sambaDevice || null == sambaDevice.getServerName()) {
                    continue;
                }
                if (sambaDevice.getServerName().equals(device.getServerName())) {
                    BackupLog.logInfo(
                            "ShareFolderTaskDealCallback",
                            "onGetSharesResult, will refresh ServerName = " + device.getServerName());
                    sambaDevice.setShareFolders(device.getShareFolders());
                } else {
                    // Every other named device loses its folders and is marked disconnected. For
                    // example, with scanned devices A and B and a result for B, B takes the new
                    // folders and A is cleared.
                    sambaDevice.clearShareFolder();
                    sambaDevice.setConnected(false);
                }
            }
        }
        // Both messages go out in this order even when listing failed or device is null.
        sendMessage(259);
        sendMessage(257);
    }

    @Override
    public void onMountResult(int errorCode, SambaFile mountedSharedFile, String serverKey, String serverName,
            boolean isRememberPwd) {
        BackupLog.logInfo("ShareFolderTaskDealCallback",
                "onMountResult, errorCode = " + errorCode);
        detector.setScanning(false);
        if(0 == errorCode) {
            // A success code with no mounted file returns without sending any message.
            if (mountedSharedFile == null) {
                return;
            }
            StorageVolumeUtil.setCachedStoragePath(mountedSharedFile.getMountedPath());
            // The mount device is the one onLogOnResult stored through setMountDevice after a
            // successful login.
            SambaDevice mountDevice = ShareFolderUtil.getMountDevice();
            ShareFolderUtil.resetCurrentFile(mountedSharedFile);
            ShareFolderUtil.setCurrentDevice(mountDevice);

            ShareFolderUtil.getPrefs().putString(
                    "fileName", ShareFolderUtil.getSelectedFile().getFileName());
            // Each identity value is saved encrypted. With no mount device these are skipped, but
            // the success message 273 is still sent.
            if (mountDevice != null) {
                ShareFolderUtil.getPrefs().putString(
                        "share_folder_auto_login_token",
                        TokenCrypto.encryptToken(null, mountDevice.getServerKey()));
                ShareFolderUtil.getPrefs().putString(
                        "ServerName",
                        TokenCrypto.encryptToken(null, mountDevice.getServerName()));
                ShareFolderUtil.getPrefs().putString(
                        "ServerMacAddress",
                        TokenCrypto.encryptToken(null, mountDevice.getMacAddress()));
                ShareFolderUtil.getPrefs().putString(
                        "LastNasLoginIP",
                        TokenCrypto.encryptToken(null, mountDevice.getIp()));
                WifiManager wifiMgr = (WifiManager) HwBackupBaseApplication.getInstance().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                // With no Wi-Fi manager, the success message goes out early and only the BSSID is
                // left unsaved.
                if (wifiMgr == null) {
                    BackupLog.logWarn("ShareFolderTaskDealCallback",
                            "onMountResult: wifiManager is null.");
                    sendMessage(273);
                    return;
                }
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                // A null connection info skips only the BSSID entry.
                if (wifiInfo != null) {
                    ShareFolderUtil.getPrefs().putString(
                            "WifiBssid",
                            TokenCrypto.encryptToken(null, wifiInfo.getBSSID()));
                }
            }
            sendMessage(273);
        }
        else if(-1 == errorCode) {
            sendMessage(289);
        }
        else if (-2 == errorCode) {
            sendMessage(288);
        }
        else if (-3 == errorCode) {
            sendMessage(281);
        }
        else if (-4 == errorCode) {
            sendMessage(280);
        }
        else if (-5 == errorCode) {
            sendMessage(279);
        }
        else if (-6 == errorCode) {
            sendMessage(278);
        }
        else if (-8 == errorCode) {
            sendMessage(277);
        }
        else if (-9 == errorCode) {
            sendMessage(276);
        }
        else if (-10 == errorCode) {
            sendMessage(275);
        }
        else if (-11 == errorCode) {
            sendMessage(274);
        }
        else if (-12 == errorCode) {
            // Mount codes -12 and -13 send the same messages as login statuses -10 and -11 in
            // onLogOnResult.
            sendMessage(519);
        }
        else if (-13 == errorCode) {
            sendMessage(520);
        }
    }

    @Override
    public void onLogOnResult(int errorCode, boolean isAuthorized, boolean isAccessDenied, int status,
            SambaDevice device) {
        // The branch is chosen by status, not by errorCode.
        if (0 == status) {
            BackupLog.logInfo("ShareFolderTaskDealCallback",
                    "onLogOnResult, ERR_NONE");
            if (null != device) {
                device.setConnected(true);
                ShareFolderUtil.setMountDevice(device);
                // The token is stored encrypted, then read back and decrypted, so the in-memory
                // token is the round trip of the stored value.
                ShareFolderUtil.getPrefs().putString("share_folder_auto_login_token",
                        TokenCrypto.encryptToken(null, device.getServerKey()));
                ShareFolderUtil.setToken(TokenCrypto.decryptToken(null,
                        ShareFolderUtil.getPrefs().getString("share_folder_auto_login_token", "")));
            }
            sendMessage(514);
        } else if (-10 == status) {
            sendMessage(519);
        } else if (-11 == status) {
            sendMessage(520);
        } else if (-8 == status) {
            sendMessage(517);
        } else if (-6 == status) {
            sendMessage(518);
        } else if (-1 == status
                || -4 == status) {
            sendMessage(516);
        } else {
            sendMessage(515);
        }
    }
}
