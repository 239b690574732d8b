package app.backup.storage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's storage with a memory card or USB disk in it: the volume, and the disk behind it that
 * the storage manager finds by the volume's UUID.
 */
@Implements(value = StorageManager.class, isInAndroidSdk = false)
public class ShadowStorageWithDisks extends ShadowStorageManager {
    private static final Map<String, Integer> DISK_FLAGS = new HashMap<>();

    /**
     * Mounts a removable volume at the folder, on a memory card or a USB disk.
     */
    public static void mount(File folder, String uuid, boolean isSd) {
        mount(folder, uuid, isSd ? DiskInfo.FLAG_SD : DiskInfo.FLAG_USB);
    }

    /**
     * Mounts a removable volume at the folder, on a disk with the given flags.
     */
    public static void mount(File folder, String uuid, int diskFlags) {
        StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = new StorageVolumeBuilder(uuid, folder, uuid, UserHandle.SYSTEM,
                Environment.MEDIA_MOUNTED).setIsRemovable(true).setIsPrimary(false).setFsUuid(uuid)
                .setInternalPath(folder).build();
        shadowOf(sm).addStorageVolume(volume);
        DISK_FLAGS.put(uuid, diskFlags);
    }

    @Implementation
    protected VolumeInfo findVolumeByUuid(String fsUuid) {
        Integer flags = DISK_FLAGS.get(fsUuid);
        if (flags == null) {
            return null;
        }
        VolumeInfo info = new VolumeInfo("public:" + fsUuid, VolumeInfo.TYPE_PUBLIC,
                new DiskInfo("disk:" + fsUuid, flags), null);
        info.fsUuid = fsUuid;
        return info;
    }
}
