/*
 * Receives results from the samba command task and turns them into shared state in ShareFolderUtil
 * plus integer messages on ShareFolderUtil's handler, which ScanHandler maps to listener results.
 * A successful log-on stores the device, marks it connected and saves its encrypted server key,
 * name, MAC and IP together with the Wi-Fi BSSID. It then posts 514, which makes ScanHandler mount
 * the remembered folder. A successful mount caches the mounted path and file name and posts 273.
 * Each post is skipped when the handler is null, and unmount success clears the current device's
 * connection and credentials.
 */
package app.sharefolder;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.log.BackupLog;
import app.log.StorageVolumeUtil;
import app.security.token.TokenCrypto;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.TaskDealCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is built in ShareFolderUtil's static initializer and passed as the callback to
 * initTask, logOn and doMount.
 */
public final class SambaTaskCallback implements TaskDealCallback {
    /**
     * Empty: share lists delivered here are not used by this callback.
     */
    @Override
    public void onGetSharesResult(boolean isSuccess, int errorCode, SambaDevice device) {
    }

    @Override
    public <T> void onUnMountResult(int errorCode, ArrayList<T> devices) {
        // Code 0 leaves the current device disconnected, with no user name, no password and
        // remember-password off; without a current device nothing changes.
        if (errorCode == 0) {
            if (ShareFolderUtil.getCurrentDevice() != null) {
                BackupLog.logInfo("ShareFolderUtil", "onUnMountResult UNMOUNT_SUCCESS.");
                ShareFolderUtil.getCurrentDevice().setConnected(false);
                ShareFolderUtil.getCurrentDevice().setUserName(null);
                ShareFolderUtil.getCurrentDevice().setPwd(null);
                ShareFolderUtil.getCurrentDevice().setRememberPWD(false);
            }
        } else if (-6 == errorCode) {
            BackupLog.logInfo("ShareFolderUtil", "onUnMountResult UNMOUNT_BUSY_DEVICE.");
        } else if (-7 == errorCode) {
            BackupLog.logInfo("ShareFolderUtil", "onUnMountResult UNMOUNT_DEVICE_NONEXISTENT.");
        } else if (-9 == errorCode) {
            BackupLog.logInfo("ShareFolderUtil", "onUnMountResult UNMOUNT_OTHER.");
        } else if (-10 == errorCode) {
            BackupLog.logInfo("ShareFolderUtil", "onUnMountResult UNMOUNT_PARAM_NULL.");
        } else if (-11 == errorCode) {
            BackupLog.logInfo("ShareFolderUtil", "onUnMountResult UNMOUNT_ACCESS_DENIED.");
        }
    }

    @Override
    public void onServerFound(SambaDevice device, int errorCode) {
    }

    @Override
    public void onServerFound(List<SambaDevice> devices, int errorCode) {
    }

    @Override
    public void onDelInfo(int errorCode, String serverKey) {
    }

    @Override
    public void onScanResult(boolean isSuccess, int errorCode) {
    }

    @Override
    public void onLogOnResult(int errorCode, boolean isAuthorized, boolean isAccessDenied, int status, SambaDevice device) {
        // Status 0 is a successful log-on.
        if (status == 0) {
            // The device from the task replaces the shared one. When it is null, 514 is still
            // posted, but ScanHandler's 514 branch then finds no current device and mounts
            // nothing, so the listener gets no result.
            ShareFolderUtil.setCurrentDevice(device);
            if (ShareFolderUtil.getCurrentDevice() == null) {
                BackupLog.logWarn("ShareFolderUtil", "onLogOnResult: curSambaDevice is null.");
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(514);
                    return;
                }
                return;
            }
            ShareFolderUtil.getCurrentDevice().setConnected(true);
            // Each value is encrypted with TokenCrypto under the same keys that autoLogin and
            // loadSavedDevice decrypt; the server key is what autoLogin later passes to logOn as
            // the token.
            ShareFolderUtil.getPrefs().putString("share_folder_auto_login_token", TokenCrypto.encryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), ShareFolderUtil.getCurrentDevice().getServerKey()));
            ShareFolderUtil.getPrefs().putString("ServerName", TokenCrypto.encryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), ShareFolderUtil.getCurrentDevice().getServerName()));
            ShareFolderUtil.getPrefs().putString("ServerMacAddress", TokenCrypto.encryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), ShareFolderUtil.getCurrentDevice().getMacAddress()));
            ShareFolderUtil.getPrefs().putString("LastNasLoginIP", TokenCrypto.encryptToken(HwBackupBaseApplication.getInstance().getApplicationContext(), ShareFolderUtil.getCurrentDevice().getIp()));
            // The access point's BSSID is saved only when both the Wi-Fi service and its
            // connection info are available.
            WifiManager wifiManager = (WifiManager) HwBackupBaseApplication.getInstance().getApplicationContext().getSystemService("wifi");
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    ShareFolderUtil.getPrefs().putString("WifiBssid", TokenCrypto.encryptToken(null, wifiInfo.getBSSID()));
                }
            }
            // 514 is posted only after every prefs write, so the mount that ScanHandler starts
            // sees the connected device and saved values.
            if (ShareFolderUtil.getHandler() != null) {
                ShareFolderUtil.getHandler().sendEmptyMessage(514);
            }
        } else if (status == 12) {
            if (ShareFolderUtil.getHandler() != null) {
                ShareFolderUtil.getHandler().sendEmptyMessage(521);
            }
        } else if (status == -10) {
            if (ShareFolderUtil.getHandler() != null) {
                ShareFolderUtil.getHandler().sendEmptyMessage(519);
            }
        } else if (status == -11) {
            if (ShareFolderUtil.getHandler() != null) {
                ShareFolderUtil.getHandler().sendEmptyMessage(520);
            }
        } else if (status == -8) {
            if (ShareFolderUtil.getHandler() != null) {
                ShareFolderUtil.getHandler().sendEmptyMessage(517);
            }
        } else if (status == -6) {
            if (ShareFolderUtil.getHandler() != null) {
                ShareFolderUtil.getHandler().sendEmptyMessage(518);
            }
        } else if (status == -1 || status == -4) {
            if (ShareFolderUtil.getHandler() != null) {
                ShareFolderUtil.getHandler().sendEmptyMessage(516);
            }
        } else if (ShareFolderUtil.getHandler() != null) {
            ShareFolderUtil.getHandler().sendEmptyMessage(515);
        }
    }

    @Override
    public void onMountResult(int errorCode, SambaFile file, String serverKey, String serverName, boolean isRememberPwd) {
        BackupLog.logInfo("ShareFolderUtil", "onMountResult, errorcode = " + errorCode);
        // A null file counts as failure even with errorCode 0, and then no branch matches, so
        // nothing is posted. -7 and unlisted codes also post nothing. Of these codes ScanHandler
        // handles only 274, 277, 519 and 520.
        if (file == null || errorCode != 0) {
            // Example: errorCode -11 posts 274, which reaches the listener as onResult(false,
            // 274), while -5 posts 279, which ScanHandler only logs.
            if (-1 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(289);
                }
            } else if (-2 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(288);
                }
            } else if (-3 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(281);
                }
            } else if (-4 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(280);
                }
            } else if (-5 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(279);
                }
            } else if (-6 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(278);
                }
            } else if (-8 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(277);
                }
            } else if (-9 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(276);
                }
            } else if (-10 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(275);
                }
            } else if (-11 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(274);
                }
            } else if (-12 == errorCode) {
                if (ShareFolderUtil.getHandler() != null) {
                    ShareFolderUtil.getHandler().sendEmptyMessage(519);
                }
            } else if (-13 == errorCode && ShareFolderUtil.getHandler() != null) {
                ShareFolderUtil.getHandler().sendEmptyMessage(520);
            }
        } else {
            // The mounted path becomes the cached storage path that getAvailableSpace and
            // getTotalSpace query. The file name is saved under "fileName", the key that autoLogin
            // and deviceLogin read back as the mount folder.
            StorageVolumeUtil.setCachedStoragePath(file.getMountedPath());
            ShareFolderUtil.setCurrentFile(file);
            ShareFolderUtil.getPrefs().putString("fileName", ShareFolderUtil.getCurrentFile().getFileName());
            if (ShareFolderUtil.getHandler() != null) {
                // 273 reaches the listener as onResult(true, 273), the only success result
                // ScanHandler sends.
                ShareFolderUtil.getHandler().sendEmptyMessage(273);
            }
        }
    }

    @Override
    public void onStoreInfo(int errorCode, SambaDevice device) {
        // 1 posts 528 and -1 posts 529; ScanHandler has no branch for either, so both are only
        // logged there. Other codes post nothing.
        if (1 == errorCode) {
            if (ShareFolderUtil.getHandler() != null) {
                ShareFolderUtil.getHandler().sendEmptyMessage(528);
            }
        } else if (-1 == errorCode && ShareFolderUtil.getHandler() != null) {
            ShareFolderUtil.getHandler().sendEmptyMessage(529);
        }
    }
}
