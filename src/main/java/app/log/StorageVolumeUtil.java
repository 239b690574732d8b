/*
 * Finds the mount paths of the primary volume, an SD card and a USB (OTG) volume. They are
 * returned as a four-slot array: primary, SD, USB, then a path cached by setCachedStoragePath.
 * From M, classifyVolumes tells SD from USB by each volume's disk info. From ICE_CREAM_SANDWICH,
 * listVolumePathsLegacy looks for "usb" in the path text. Before that, only the mounted external
 * storage directory is reported.
 */
package app.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import com.huawei.android.os.storage.StorageVolumeEx;

import java.util.Arrays;

public class StorageVolumeUtil {
    /**
     * Not read from the system. It holds whatever setCachedStoragePath last stored and fills slot
     * 3 of both getStoragePaths variants.
     */
    public static String mCachedStoragePath = "";

    public static void setCachedStoragePath(String dirPath) {
        mCachedStoragePath = dirPath;
    }

    public static String getCachedStoragePath() {
        return mCachedStoragePath;
    }

    /**
     * "storage" is the STORAGE_SERVICE name, and the instanceof test also rejects a null service.
     * SD and USB slots get device paths because internalPath is false.
     */
    public static String[] listVolumePaths(Context context) {
        if (context == null) {
            return new String[0];
        }
        Object service = context.getSystemService("storage");
        StorageManager sm = null;
        if (service instanceof StorageManager) {
            sm = (StorageManager) service;
        }
        if (sm == null) {
            return new String[0];
        }
        StorageVolume[] volumes = sm.getVolumeList();
        if (volumes == null) {
            return new String[0];
        }
        return classifyVolumes(sm, volumes, false);
    }

    /**
     * Same lookup as listVolumePaths, but on P and later the SD and USB slots take the internal
     * path where StorageVolumeEx provides it.
     */
    public static String[] listVolumePathsAll(Context context) {
        if (context == null) {
            return new String[0];
        }
        Object service = context.getSystemService("storage");
        StorageManager sm = null;
        if (service instanceof StorageManager) {
            sm = (StorageManager) service;
        }
        if (sm == null) {
            return new String[0];
        }
        StorageVolume[] volumes = sm.getVolumeList();
        if (volumes == null) {
            return new String[0];
        }
        return classifyVolumes(sm, volumes, true);
    }

    /**
     * Arrays.copyOf pads the three-slot result to four with null. Example: {"/storage/emulated/0",
     * null, null} becomes four slots, and the last is then set to the cached path. A null context
     * returns four nulls without the cached path.
     */
    public static String[] getStoragePaths(Context context) {
        String[] paths = new String[4];
        if (context == null) {
            return paths;
        }
        String[] temps;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            temps = listVolumePathsAll(context);
            if (temps.length > 0) {
                paths = Arrays.copyOf(temps, paths.length);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            temps = listVolumePathsLegacy(context);
            if (temps.length > 0) {
                paths = Arrays.copyOf(temps, paths.length);
            }
        } else {
            paths[0] = getMountedExternalPath();
        }
        paths[3] = getCachedStoragePath();
        return paths;
    }

    /**
     * The state must equal "mounted" exactly; any other state, such as a read-only mount, returns
     * null.
     */
    public static String getMountedExternalPath() {
        String state = Environment.getExternalStorageState();
        if (state.equals("mounted")) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * Differs from getStoragePaths only in using listVolumePaths from M on, so the SD and USB
     * slots hold device paths.
     */
    public static String[] getStoragePathsBasic(Context context) {
        String[] temps;
        String[] paths = new String[4];
        if (context == null) {
            return paths;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            temps = listVolumePaths(context);
            if (temps.length > 0) {
                paths = Arrays.copyOf(temps, paths.length);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            temps = listVolumePathsLegacy(context);
            if (temps.length > 0) {
                paths = Arrays.copyOf(temps, paths.length);
            }
        } else {
            paths[0] = getMountedExternalPath();
        }
        paths[3] = getCachedStoragePath();
        return paths;
    }

    /**
     * Null volumes are skipped. Any non-primary volume counts only if it is mounted and removable
     * and has a UUID whose VolumeInfo has a disk.
     */
    public static String[] classifyVolumes(StorageManager sm, StorageVolume[] volumes, boolean internalPath) {
        String[] paths = new String[3];
        for (StorageVolume volume : volumes) {
            if (volume != null) {
                boolean primary = volume.isPrimary();
                boolean removable = volume.isRemovable();
                if (primary) {
                    // A primary volume needs no mount check here; the first one with a non-empty
                    // path keeps slot 0.
                    if (paths[0] == null || paths[0].isEmpty()) {
                        paths[0] = volume.getPath();
                    }
                } else if (sm.getVolumeState(volume.getPath()).equals("mounted") && removable) {
                    String fsUuid = volume.getUuid();
                    if (fsUuid != null) {
                        VolumeInfo info = sm.findVolumeByUuid(fsUuid);
                        if (!(info == null || info.getDisk() == null)) {
                            if (info.getDisk().isSd()) {
                                // The first SD card found keeps slot 1.
                                if (paths[1] == null || paths[1].isEmpty()) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !internalPath) {
                                        paths[1] = volume.getPath();
                                    } else {
                                        setVolumeInternalPath(paths, 1, volume);
                                    }
                                }
                            } else if (info.getDisk().isUsb()) {
                                // Each USB disk overwrites slot 2, so the last one in the volume
                                // list wins.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !internalPath) {
                                    paths[2] = volume.getPath();
                                } else {
                                    setVolumeInternalPath(paths, 2, volume);
                                }
                            } else {
                                BackupLog.logInfo("StorageVolumeUtilHelper", "nothing doing here.");
                            }
                        }
                    }
                }
            }
        }
        return paths;
    }

    /**
     * A runtime whose StorageVolumeEx lacks getInternalPath throws NoSuchMethodError. The device
     * path is stored instead, so the slot is still filled.
     */
    public static void setVolumeInternalPath(String[] paths, int index, StorageVolume volume) {
        try {
            paths[index] = StorageVolumeEx.getInternalPath(volume);
        } catch (NoSuchMethodError e) {
            BackupLog.logWarn("StorageVolumeUtilHelper", "getMStoragePath: NoSuchMethodError2");
            paths[index] = volume.getPath();
        }
    }

    /**
     * Only mounted volumes count. Removable ones are sorted by path text, and each later one
     * overwrites its slot.
     */
    public static String[] listVolumePathsLegacy(Context context) {
        if (context == null) {
            return new String[0];
        }
        Object service = context.getSystemService("storage");
        StorageManager sm = null;
        if (service instanceof StorageManager) {
            sm = (StorageManager) service;
        }
        if (sm == null) {
            return new String[0];
        }
        StorageVolume[] volumes = sm.getVolumeList();
        if (volumes == null) {
            return new String[0];
        }
        String[] paths = new String[3];
        for (StorageVolume volume : volumes) {
            if (volume != null) {
                String volumeState = sm.getVolumeState(volume.getPath());
                if (volumeState.equals("mounted")) {
                    if (volume.isRemovable()) {
                        String mPath = volume.getPath();
                        // Example: "/storage/usbotg" goes to slot 2 and "/storage/sdcard1" to slot
                        // 1. The match is case-sensitive.
                        if (mPath.contains("usb")) {
                            paths[2] = mPath;
                        } else {
                            paths[1] = mPath;
                        }
                    } else {
                        // The first mounted non-removable volume fills the primary slot.
                        if (paths[0] == null) {
                            paths[0] = volume.getPath();
                        }
                    }
                }
            }
        }
        return paths;
    }
}
