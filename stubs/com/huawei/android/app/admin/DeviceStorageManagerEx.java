/*
 * Stand-in for the framework extension's device storage manager, which no registry serves: a
 * removable disk's id is the file system UUID of its mounted volume.
 */
package com.huawei.android.app.admin;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Environment;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

/**
 * Ids of the removable disks.
 */
public class DeviceStorageManagerEx {
    /**
     * The id of the mounted memory card (type 0) or USB disk (type 3); null when there is none.
     */
    public static String getDeviceId(int type) {
        Context context = ActivityThread.currentApplication();
        StorageManager sm = context == null ? null : context.getSystemService(StorageManager.class);
        if (sm == null) {
            return null;
        }
        for (StorageVolume volume : sm.getStorageVolumes()) {
            String uuid = volume.getUuid();
            if (!volume.isRemovable() || uuid == null || !Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                continue;
            }
            VolumeInfo info = sm.findVolumeByUuid(uuid);
            DiskInfo disk = info == null ? null : info.getDisk();
            if (disk != null && (type == 0 ? disk.isSd() : disk.isUsb())) {
                return uuid;
            }
        }
        return null;
    }
}
