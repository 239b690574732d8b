/*
 * Carries out shared-folder commands for a caller: initTask must run first, as it sets the
 * application context that the other commands pass to ScanImpl and SambaDeviceDataStore and that
 * NetworkUtils keeps. Log-on asks ScanImpl to reach the server, then lists its shares and may
 * store the credentials; mount and unmount go through MountInterface with the device's address and
 * credentials. Results return through the matching TaskDealCallback method with a numeric code, 0
 * for success, while initTask, stopScanTask and the two space queries run on the caller's thread.
 */
package com.huawei.hidisk.samba.task;

import android.content.Context;
import android.os.Binder;

import app.log.BackupLog;
import com.huawei.hidisk.network.NetworkUtils;
import com.huawei.hidisk.samba.dynamiclink.MountInterface;
import com.huawei.hidisk.samba.dynamiclink.SambaException;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaDeviceDataStore;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.scan.ScanImpl;
import com.huawei.hidisk.samba.util.SambaUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * The shared-folder commands: scan, log on, list shares, mount, unmount and the stored
 * credentials. Each command runs on SambaUtil's pool and reports to the callback it is given.
 */
public class SambaCmdTaskImpl {
    private static final String TAG = "SambaCmdTaskImpl";

    /**
     * Log-on with a stored key whose device is not in the store.
     */
    private static final int ERR_KEY_NOT_FOUND = 12;

    /**
     * Code for a failure with no code of its own: an unread share list, a mount giving no path, or
     * refused reflective access.
     */
    private static final int ERR_UNKNOWN = -5;

    /**
     * Code reported when ScanImpl's log-on returns no status at all.
     */
    private static final int ERR_UNKNOWN_HOST = -7;

    /**
     * Null until initTask; stopScanTask checks for that, while the queued commands hand it on as
     * it is.
     */
    public Context context;

    /**
     * @return 0 when shared folders are supported here, -1 otherwise
     */
    public int initTask(TaskDealCallback callback, Context ctx) {
        // Without a context nothing is set up and -1 is returned at once.
        if (ctx == null) {
            return -1;
        }
        context = ctx.getApplicationContext();
        // NetworkUtils.getContext hands this back later, as ServerFinder does for its Wi-Fi lease.
        NetworkUtils.setContext(context);
        return SambaUtil.isSupported() ? 0 : -1;
    }

    public void doScanTask(final TaskDealCallback callback, final boolean checkWifi) {
        SambaUtil.execute(new Runnable() {
            @Override
            public void run() {
                ScanImpl.getInstance(context).getServers(callback, checkWifi);
            }
        });
    }

    public void stopScanTask(TaskDealCallback callback) {
        if (context != null) {
            ScanImpl.getInstance(context).stop();
        }
    }

    /**
     * Logs on with the credentials the device holds; on success its shares are listed and, when
     * asked, the credentials are stored under the device's key.
     */
    public void logOn(final TaskDealCallback callback, final SambaDevice device,
            final boolean rememberPwd) {
        SambaUtil.execute(new Runnable() {
            @Override
            public void run() {
                logOnDevice(callback, device, rememberPwd, false);
            }
        });
    }

    /**
     * Logs on with the credentials stored under the given server key.
     */
    public void logOn(final TaskDealCallback callback, final String serverKey) {
        SambaUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Finds credentials saved by insertDevice, which a remembered log-on and
                // storeUsrInfo both call.
                SambaDevice device = SambaDeviceDataStore.searchDevice(context, serverKey);
                if (device == null) {
                    BackupLog.warn(TAG, "logOn: no device stored for the key");
                    // Both code and status are 12, neither authorised nor denied, and no device is
                    // given.
                    callback.onLogOnResult(ERR_KEY_NOT_FOUND, false, false, ERR_KEY_NOT_FOUND, null);
                    return;
                }
                // Already stored, so it is marked remembered and rememberPwd is false to skip a
                // second insert.
                device.setRememberPWD(true);
                logOnDevice(callback, device, false, true);
            }
        });
    }

    /**
     * A device whose MAC address changed is refused only for a stored key; credentials just typed
     * in are for whatever server answers now.
     */
    private void logOnDevice(TaskDealCallback callback, SambaDevice device, boolean rememberPwd,
            boolean byStoredKey) {
        // Stays 0 while each step succeeds; the first failure skips listing and storing.
        int code = 0;
        try {
            ScanImpl scanImpl = ScanImpl.getInstance(context);
            // The status is null, a valid IP address, the MAC-changed marker, or another string,
            // which leaves the code at 0.
            String status = scanImpl.logOn(callback, device, device.isLogOnbyIp());
            if (status == null) {
                code = ERR_UNKNOWN_HOST;
            } else if (NetworkUtils.isValidIp(status)) {
                // The server's new address, which the share listing here and later mounts use.
                device.setIp(status);
            } else if ("AUTH_NOT_PASS_FOR_MACADDRESS_CHANED".equals(status)) {
                if (byStoredKey) {
                    code = ERR_KEY_NOT_FOUND;
                } else {
                    // The MAC now found at the device's address replaces the old one, so a store
                    // below saves it.
                    device.setMacAddress(NetworkUtils.getMacByIp(device.getIp()));
                }
            }
            if (code == 0) {
                if (!scanImpl.getShareList(device)) {
                    code = ERR_UNKNOWN;
                } else if (rememberPwd) {
                    // Stored only once the shares were listed, so credentials of a failed log-on
                    // are never saved.
                    SambaDeviceDataStore.insertDevice(context, device);
                }
            }
        } catch (SambaException e) {
            BackupLog.error(TAG, "logOn failed: " + e.getErrorCode());
            code = e.getErrorCode();
        }
        // code is both errorCode and status; e.g. a SambaException of -6 gives (-6, false, true,
        // -6, device), and 0 gives (0, true, false, 0, device).
        callback.onLogOnResult(code, code == 0, code == -6, code, device);
    }

    public void getSharelist(final TaskDealCallback callback, final SambaDevice device) {
        SambaUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isSuccess = ScanImpl.getInstance(context).getShareList(device);
                    // A false result without an exception is reported as -5.
                    callback.onGetSharesResult(isSuccess, isSuccess ? 0 : ERR_UNKNOWN, device);
                } catch (SambaException e) {
                    BackupLog.error(TAG, "getSharelist failed: " + e.getErrorCode());
                    callback.onGetSharesResult(false, e.getErrorCode(), device);
                }
            }
        });
    }

    /**
     * Mounts the folder with its device's credentials; on success its mount path is set.
     */
    public void doMount(final TaskDealCallback callback, final SambaFile file) {
        SambaUtil.execute(new Runnable() {
            @Override
            public void run() {
                SambaDevice device = file.getParentDevice();
                int code = 0;
                try {
                    // A comma in a credential is doubled, the CIFS options' escape, so that it
                    // stays in its value and cannot start another option.
                    String option = "username=" + nonNull(device.getUserName()).replace(",", ",,")
                            + ",password=" + nonNull(device.getPwd()).replace(",", ",,")
                            + ",domain=" + nonNull(device.getDomain()).replace(",", ",,");
                    // The source is // + address + / + share, e.g. //<ip>/docs for a share named
                    // docs; each call passes a new Binder.
                    String path = MountInterface.getInstance().mountCifs(
                            "//" + device.getIp() + "/" + file.getFileName(), option, new Binder());
                    // No path and no exception is a failure; the file keeps no mount path.
                    if (path == null) {
                        code = ERR_UNKNOWN;
                    } else {
                        file.setMountedPath(path);
                    }
                } catch (InvocationTargetException e) {
                    code = toErrorCode(e);
                } catch (IllegalAccessException e) {
                    code = ERR_UNKNOWN;
                }
                BackupLog.info(TAG, "doMount result " + code);
                // The file is returned only on success; key, name and remembered flag come from
                // the device either way.
                callback.onMountResult(code, code == 0 ? file : null, device.getServerKey(),
                        device.getServerName(), device.isRememberPWD());
            }
        });
    }

    /**
     * Unmounts every mounted share folder of the devices.
     */
    public void doUnMount(final TaskDealCallback callback, final ArrayList<SambaDevice> devices) {
        SambaUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Each failure overwrites the code, so only the last one is reported, and the loop
                // goes on past it.
                int code = 0;
                for (SambaDevice device : devices) {
                    for (SambaFile file : device.getShareFolders()) {
                        if (file.getMountedPath() == null) {
                            continue;
                        }
                        try {
                            MountInterface.getInstance().unmountCifs(file.getMountedPath());
                            // Cleared only after a successful unmount, so a failed folder keeps
                            // its path and a repeat call tries it again.
                            file.setMountedPath(null);
                        } catch (InvocationTargetException e) {
                            code = toErrorCode(e);
                        } catch (IllegalAccessException e) {
                            code = ERR_UNKNOWN;
                        }
                    }
                }
                callback.onUnMountResult(code, devices);
            }
        });
    }

    public void storeUsrInfo(final TaskDealCallback callback, final SambaDevice device) {
        SambaUtil.execute(new Runnable() {
            @Override
            public void run() {
                callback.onStoreInfo(SambaDeviceDataStore.insertDevice(context, device), device);
            }
        });
    }

    public void delUsrInfo(final TaskDealCallback callback, final String serverKey) {
        SambaUtil.execute(new Runnable() {
            @Override
            public void run() {
                callback.onDelInfo(SambaDeviceDataStore.deleteDevice(context, serverKey), serverKey);
            }
        });
    }

    /**
     * @return the bytes free for this app under the mounted path
     */
    public long getAvailableStorageSpaceTask(String mountedPath) throws FileNotFoundException {
        // getUsableSpace counts the bytes this process may write, which can be fewer than all free
        // bytes.
        return mountedDir(mountedPath).getUsableSpace();
    }

    /**
     * @return the size in bytes of the share under the mounted path
     */
    public long getTotalStorageSpaceTask(String mountedPath) throws FileNotFoundException {
        return mountedDir(mountedPath).getTotalSpace();
    }

    private static File mountedDir(String mountedPath) throws FileNotFoundException {
        File dir = new File(mountedPath);
        // A missing path fails here instead of giving 0 from the space queries.
        if (!dir.isDirectory()) {
            throw new FileNotFoundException("not mounted: " + mountedPath);
        }
        return dir;
    }

    private static int toErrorCode(InvocationTargetException e) {
        try {
            // If it throws a SambaException that code is the result; if it returns, -5 is.
            SambaException.handleInvocationTargetException(e);
        } catch (SambaException samba) {
            return samba.getErrorCode();
        }
        return ERR_UNKNOWN;
    }

    private static String nonNull(String value) {
        // A missing credential becomes empty, so the option string never holds the word null.
        return value == null ? "" : value;
    }
}
