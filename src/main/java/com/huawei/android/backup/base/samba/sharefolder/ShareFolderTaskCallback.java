/*
 * Receives the results of Samba login, mount, unmount, share-listing and server-discovery tasks
 * and turns each into an empty Handler message identified by an int code. Results update a shared
 * SambaScanState and static state in ShareFolderUtil. A successful login records the device as the
 * backup device. A later successful mount reads that device back and stores its server details and
 * the current Wi-Fi BSSID, encrypted, in the share-folder preference store. Once the handler is
 * gone, messages are dropped.
 */
package com.huawei.android.backup.base.samba.sharefolder;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.huawei.archive.tar.LogUtil;
import com.huawei.archive.tar.StorageVolumeHelper;
import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.samba.SambaScanState;
import com.huawei.android.backup.base.token.ServiceTokenUtils;
import com.huawei.android.backup.share.ShareFolderUtil;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Callback of Samba task.
 *
 */
public class ShareFolderTaskCallback implements TaskDealCallback {
    /**
     * A weak reference does not keep the handler alive. Once it is cleared, get returns null and
     * sendMessage skips sending.
     */
    private WeakReference<Handler> handlerRef = null;

    private SambaScanState deviceState = null;

    /**
     * Null arguments are only logged, not rejected. A null handler leaves the weak reference empty
     * from the start, so no message is ever delivered.
     */
    public ShareFolderTaskCallback(Handler handler, SambaScanState deviceState) {
        if ((handler == null) || (deviceState == null)) {
            LogUtil.logError("ShareFolderTaskDealCallback",
                "ScanHandler or detector cannot be null. AddShareFolderActivity must have something wrong");
        }
        handlerRef = new WeakReference<Handler>(handler);
        this.deviceState = deviceState;
    }

    /**
     * Get handler.
     *
     * @return handler.
     */
    private Handler getHandler() {
        Handler handler = handlerRef.get();
        if (handler == null) {
            LogUtil.logError("ShareFolderTaskDealCallback",
                "ScanHandler cannot be null. AddShareFolderActivity must have something wrong");
        }
        return handler;
    }

    @Override
    public void onLogOnResult(int result, boolean bMountedState, boolean viewState, int locErr, SambaDevice device) {
        // Zero means success. The result argument and the two state flags are not consulted.
        if (locErr == 0) {
            // Login success.
            LogUtil.logInfo("ShareFolderTaskDealCallback", "onLogOnResult, ERR_NONE");
            if (device != null) {
                device.setConnected(true);
                // onMountResult and onUnMountResult later read this recorded backup device back.
                ShareFolderUtil.setBackupDevice(device);

                // Save login token to SharedPreference.
                ShareFolderUtil.getShareFolderStorage().putString("share_folder_auto_login_token",
                    ServiceTokenUtils.encrypt(null, device.getServerKey()));
                // The token is written encrypted, then read back and decrypted, so the in-memory
                // token matches what was stored. If the store never opened, the empty default is
                // what gets decrypted.
                ShareFolderUtil.setLoginToken(ServiceTokenUtils.decrypt(null,
                    ShareFolderUtil.getShareFolderStorage().getStringOrDefault("share_folder_auto_login_token", "")));
            }
            // The success message is sent even when device is null, in which case nothing is
            // recorded.
            sendMessage(514);
            return;
        }

        // Login failure.
        if ((-10) == locErr) {
            sendMessage(519);
        } else if ((-11) == locErr) {
            sendMessage(520);
        } else if ((-8) == locErr) {
            sendMessage(517);
        } else if ((-6) == locErr) {
            sendMessage(518);
        } else if ((-1) == locErr || (-4) == locErr) {
            sendMessage(516);
        } else {
            // Codes -1 and -4 share one message. Any other nonzero code, for example -2, lands
            // here.
            sendMessage(515);
        }
    }

    @Override
    public void onMountResult(int result, SambaFile sambaFile, String errDesc, String ntPasswd, boolean isMounted) {
        LogUtil.logInfo("ShareFolderTaskDealCallback", "onMountResult, errorCode = " + result);
        // The scanning flag is cleared for every outcome, success or failure.
        deviceState.setScanning(false);
        if (result == 0) {
            // On success with a null sambaFile, nothing is stored and no message is sent.
            if (sambaFile != null) {
                // The mount point becomes the default storage path before the mounted file and
                // current device are recorded.
                StorageVolumeHelper.setDefaultPath(sambaFile.getMountedPath());
                SambaDevice sambaDevice = ShareFolderUtil.getBackupDevice();
                ShareFolderUtil.setMountedFile(sambaFile);
                ShareFolderUtil.setCurDevice(sambaDevice);

                // This reads back the file just set, so the stored name equals
                // sambaFile.getFileName().
                ShareFolderUtil.getShareFolderStorage().putString("fileName",
                    ShareFolderUtil.getMountedFile().getFileName());
                if (sambaDevice != null) {
                    ShareFolderUtil.getShareFolderStorage().putString("share_folder_auto_login_token",
                        ServiceTokenUtils.encrypt(null, sambaDevice.getServerKey()));
                    ShareFolderUtil.getShareFolderStorage().putString("ServerName",
                        ServiceTokenUtils.encrypt(null, sambaDevice.getServerName()));
                    ShareFolderUtil.getShareFolderStorage().putString("ServerMacAddress",
                        ServiceTokenUtils.encrypt(null, sambaDevice.getMacAddress()));
                    ShareFolderUtil.getShareFolderStorage().putString("LastNasLoginIP",
                        ServiceTokenUtils.encrypt(null, sambaDevice.getIp()));
                    // The server details above are already written before this point. Without a
                    // WifiManager the success message is still sent, only the BSSID is not stored.
                    WifiManager wm = (WifiManager) HwBackupBaseApplication.getInstance().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                    if (wm == null) {
                        LogUtil.logWarn("ShareFolderTaskDealCallback", "onMountResult: wifiManager is null.");
                        sendMessage(273);
                        return;
                    }
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    if (wifiInfo != null) {
                        ShareFolderUtil.getShareFolderStorage().putString("WifiBssid",
                            ServiceTokenUtils.encrypt(null, wifiInfo.getBSSID()));
                    }
                }
                sendMessage(273);
            }
        } else {
            // Each listed code has its own message. -12 and -13 reuse the messages sent for login
            // errors -10 and -11, and any other nonzero code, such as -7, sends nothing.
            if (-1 == result) {
                sendMessage(289);
            } else if (-2 == result) {
                sendMessage(288);
            } else if (-3 == result) {
                sendMessage(281);
            } else if (-4 == result) {
                sendMessage(280);
            } else if (-5 == result) {
                sendMessage(279);
            } else if (-6 == result) {
                sendMessage(278);
            } else if (-8 == result) {
                sendMessage(277);
            } else if (-9 == result) {
                sendMessage(276);
            } else if (-10 == result) {
                sendMessage(275);
            } else if (-11 == result) {
                sendMessage(274);
            } else if (-12 == result) {
                sendMessage(519);
            } else if (-13 == result) {
                sendMessage(520);
            }
        }
    }

    @Override
    public <T> void onUnMountResult(int result, ArrayList<T> errPath) {
        // Only success is handled. On failure errPath is ignored and the device keeps its
        // credentials and connected flag.
        if (result == 0) {
            SambaDevice device = ShareFolderUtil.getBackupDevice();
            if (device != null) {
                LogUtil.logInfo("ShareFolderTaskDealCallback", "onUnMountResult UNMOUNT_SUCCESS.");
                device.setConnected(false);
                device.setUserName(null);
                device.setPwd(null);
                device.setRememberPWD(false);
            }
        }
    }

    @Override
    public void onGetSharesResult(boolean supportSvrSrh, int resultCode, SambaDevice device) {
        if (device != null) {
            // Without server-search support, the stored device list is left unchanged.
            if (supportSvrSrh) {
                ArrayList<SambaDevice> devices = deviceState.getDevices();
                for (int i = 0; i < devices.size(); i++) {
                    SambaDevice sambaDevice = devices.get(i);
                    if ((sambaDevice != null) && sambaDevice.getServerName() != null) {
                        String name1 = sambaDevice.getServerName();
                        String name2 = device.getServerName();
                        // The name match is exact and case-sensitive. For stored servers A and B
                        // and a result for A, A takes the new folder list, while B is emptied and
                        // marked disconnected. If the result has no name, every named entry is
                        // cleared.
                        if (name1.equals(name2)) {
                            LogUtil.logInfo("ShareFolderTaskDealCallback",
                                "onGetSharesResult, will refresh ServerName = " + device.getServerName());
                            sambaDevice.setShareFolders(device.getShareFolders()); // Refresh
                            // devList.
                        } else {
                            sambaDevice.clearShareFolder(); // Check outline.
                            sambaDevice.setConnected(false);
                        }
                    }
                }
            }
        }
        // Both messages go out, in this order, whatever the inputs, including a null device.
        sendMessage(259);
        sendMessage(257);
    }

    /**
     * To send message to AddShareFolderActivity.
     *
     * @param message message.
     */
    private void sendMessage(int message) {
        // Any exception from the handler is caught and logged, so it never reaches the task that
        // invoked this callback.
        try {
            Handler handler = getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(message);
            }
        } catch (Exception e) {
            LogUtil.logError("ShareFolderTaskDealCallback",
                "something wrong when sending message to AddShareFolderActivity. ");
        }
    }

    @Override
    public void onScanResult(boolean supportSvrSrh, int resultCode) {
        // Scanning ends without touching either device list.
        deviceState.setScanning(false);
        sendMessage(258);
    }

    @Override
    public void onServerFound(SambaDevice devItem, int resultCode) {
        deviceState.setScanning(false);
        if (devItem != null) {
            // The server is appended with no duplicate check, so one reported twice appears twice.
            // A null item sends no message.
            deviceState.getSharedDevices().add(devItem);
            sendMessage(257);
        }
    }

    @Override
    public void onServerFound(List<SambaDevice> devItem, int resultCode) {
        deviceState.setScanning(false);
        if (devItem != null) {
            deviceState.getSharedDevices().addAll(devItem);
            sendMessage(257);
        }
    }

    /**
     * Both info callbacks ignore their arguments and send no message.
     */
    @Override
    public void onDelInfo(int resultCode, String ip) {
    }

    @Override
    public void onStoreInfo(int resultCode, SambaDevice sambaDevice) {
    }
}
