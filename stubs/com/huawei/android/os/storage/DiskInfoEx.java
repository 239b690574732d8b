/*
 * Stand-in for the framework extension's disk info: tells a removable disk's kind from the
 * platform's StorageVolume and the platform's disk behind it.
 */
package com.huawei.android.os.storage;

import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

/**
 * The disk behind a volume.
 */
public class DiskInfoEx {
    /**
     * The bit of the platform disk's flags with which the host marks a partner's USB disk.
     */
    public static final int FLAG_USB_PARTNER = 1 << 8;

    private final StorageVolume volume;

    private final StorageManager sm;

    public DiskInfoEx(StorageVolume volume, StorageManager sm) {
        this.volume = volume;
        this.sm = sm;
    }

    /**
     * Whether the disk is a memory card, as the platform disk's flags say (a USB drive is not).
     */
    public boolean isSd() {
        DiskInfo disk = disk();
        return disk != null && disk.isSd();
    }

    /**
     * Whether the disk is a partner's USB device; the host marks it in the platform disk's flags.
     */
    public boolean isUsbPartner(int kind) {
        DiskInfo disk = disk();
        return disk != null && disk.isUsb() && (disk.flags & FLAG_USB_PARTNER) != 0;
    }

    /** The platform's disk behind the volume, or null when the storage manager knows none. */
    private DiskInfo disk() {
        VolumeInfo info = sm.findVolumeByUuid(volume.getUuid());
        return info == null ? null : info.getDisk();
    }
}
