package com.huawei.android.backup.base.activity;

import android.os.UserHandle;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The storage manager of a device with a memory card or a USB drive in it: the phone storage and
 * each inserted card are mounted volumes, and the card's disk says what it is. Register with
 * @Config(shadows = ...), then call insert.
 */
@Implements(StorageManager.class)
public class ShadowSdCardStorage extends ShadowStorageManager {
    private static final Map<String, DiskInfo> DISKS = new HashMap<>();

    /**
     * Mounts the folder as the phone storage (first call) or as a card of the given disk flag
     * (DiskInfo.FLAG_SD or FLAG_USB), with 1 GB of room of which 256 MB is free.
     */
    public void insert(File folder, int diskFlag) {
        boolean primary = getVolumeList().length == 0;
        String uuid = primary ? null : "CARD-" + diskFlag;
        addStorageVolume(new StorageVolume(folder.getName(), folder, folder, folder.getName(), primary,
                !primary, primary, false, false, 0L, UserHandle.of(0), null, uuid, "mounted"));
        if (uuid != null) {
            DISKS.put(uuid, new DiskInfo("disk:" + diskFlag, diskFlag));
        }
        ShadowStatFs.registerStats(folder, 262144, 65536, 65536);
    }

    @Implementation
    protected String getVolumeState(String mountPoint) {
        return "mounted";
    }

    @Implementation
    protected VolumeInfo findVolumeByUuid(String fsUuid) {
        DiskInfo disk = DISKS.get(fsUuid);
        return disk == null ? null : new VolumeInfo(fsUuid, VolumeInfo.TYPE_PUBLIC, disk, null);
    }
}
