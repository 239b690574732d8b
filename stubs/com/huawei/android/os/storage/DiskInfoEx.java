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
     * A removable volume that is not the primary one counts as a memory card.
     */
    public boolean isSd() {
        return volume.isRemovable() && !volume.isPrimary();
    }

    /**
     * Whether the disk is a partner's USB device; the host marks it in the platform disk's flags.
     */
    public boolean isUsbPartner(int kind) {
        VolumeInfo info = sm.findVolumeByUuid(volume.getUuid());
        DiskInfo disk = info == null ? null : info.getDisk();
        return disk != null && disk.isUsb() && (disk.flags & FLAG_USB_PARTNER) != 0;
    }
}
