/*
 * Static helpers that resolve storage root paths into arrays indexed by IDX_PHONE, IDX_SDCARD and
 * IDX_USBOTG. The strategy depends on the SDK level, which is read once from a system property.
 * From SDK 23, volumes are classified by StorageManager volume and disk info; from 14 to 22, by
 * removability and a "usb" substring in the path; below 14, only the external storage directory is
 * used. getStoragePath and getLocalStoragePath differ in array size and in whether SD and USB
 * entries may use StorageVolumeEx internal paths.
 */
package com.huawei.backup.filelogic.utils;

import app.log.BackupLog;

import android.content.Context;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.storage.VolumeInfo;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.storage.StorageVolumeEx;

/**
 * Get volume utilities
 */
public class StorageVolumeUtilHelper {
   /**
    * Parsed once during class initialisation; a missing or non-numeric property throws
    * NumberFormatException at that point.
    */
   public static final int VERSION_SDK_NUM = Integer.valueOf(SystemProperties
       .get("ro.build.version.sdk")).intValue();

   /**
    * Index into the arrays returned by getStoragePath and getLocalStoragePath.
    */
   public static final int IDX_PHONE = 0; // the index of internal phone

   public static final int IDX_SDCARD = 1; // the index of sdcard

   public static final int IDX_USBOTG = 2; // the index of usbotg

   public final static int ANDROID_SDK_14 = 14; // 14-->android 4.0.x

   public final static int ANDROID_SDK_23 = 23; // 23-->android M

   private static final String TAG = "StorageVolumeUtilHelper";

   private static final String USB_STR = "usb";

   private StorageVolumeUtilHelper() {
    }

   /**
    * get the storage path
    *
    * @param context - context
    * @return the phone, sdcard and usb otg paths
     */
   public static String[] getStoragePath(Context context) {
      // Slots that no volume fills stay null. The copy loops never overrun because the helpers
      // return either 0 or 3 entries.
      String[] allStorePath = new String[3];
      if (VERSION_SDK_NUM >= ANDROID_SDK_23) {
         String[] storagePaths = getMStoragePath(context);
         // A missing context, storage manager or volume list yields an empty array, which leaves
         // every slot null.
         if (storagePaths.length > 0) {
            for (int i = 0; i < storagePaths.length; i++) {
               allStorePath[i] = storagePaths[i];
            }
         }
      } else if (VERSION_SDK_NUM >= ANDROID_SDK_14) {
         String[] storagePaths = getIcsStoragePath(context);
         if (storagePaths.length > 0) {
            for (int i = 0; i < storagePaths.length; i++) {
               allStorePath[i] = storagePaths[i];
            }
         }
      } else {
         // Below SDK 14, only the phone slot is set, and it is null when external storage is not
         // mounted.
         allStorePath[IDX_PHONE] = getDefaultStoragePath();
      }

      return allStorePath;
   }

   /**
    * get the default path
    *
    * @return the external storage path, or null if it is not mounted
     */
   public static String getDefaultStoragePath() {
      // Returns null unless the state is exactly MEDIA_MOUNTED; for example, read-only media also
      // gives null.
      String sDir = (Environment.getExternalStorageState()
          .equals(Environment.MEDIA_MOUNTED)) ? Environment
          .getExternalStorageDirectory().getPath()
          : null;
      return sDir;
   }

   private static String[] getMStoragePath(Context context) {
      String[] allPath = null;

      if (context == null) {
         allPath = new String[0];
         return allPath;
      }
      StorageManager sm = (StorageManager) context
          .getSystemService(Context.STORAGE_SERVICE);

      if (sm == null) {
         allPath = new String[0];
         return allPath;
      }

      StorageVolume[] storageVolumes = sm.getVolumeList();
      if (storageVolumes == null) {
         allPath = new String[0];
         return allPath;
      }
      allPath = getMStoragePath(sm, storageVolumes, true);
      return allPath;
   }

   /**
    * Builds a three-slot array from the volume list; the first value found for each slot wins.
    * When externalReq is true and the level read from BuildEx is at least 17, SD and USB entries
    * use the internal path from StorageVolumeEx.
    */
   private static String[] getMStoragePath(StorageManager sm,
       StorageVolume[] storageVolumes, boolean externalReq) {
      String[] allPaths = new String[3];

      for (int i = 0; i < storageVolumes.length; i++) {
         if (storageVolumes[i] != null) {
            boolean bPrimary = storageVolumes[i].isPrimary();
            boolean bRemovable = storageVolumes[i].isRemovable();
            // A primary volume fills the phone slot without a mount-state check. A later primary
            // replaces it only if the earlier path was null or empty.
            if (bPrimary) { // InternalStroage
               if(allPaths[IDX_PHONE] == null || allPaths[IDX_PHONE].isEmpty()) {
                  allPaths[IDX_PHONE] = storageVolumes[i].getPath();
               }
            } else if (sm.getVolumeState(storageVolumes[i].getPath())
                .equals(Environment.MEDIA_MOUNTED)) { // external storage ext sdcard
               // Mounted non-primary volumes count only if they are removable, have a UUID and
               // resolve to a VolumeInfo with a disk. Other secondary volumes are skipped.
               if (bRemovable) {
                  String volumeUuid = storageVolumes[i].getUuid();
                  if (volumeUuid != null) {
                     VolumeInfo volumeInfo = sm.findVolumeByUuid(volumeUuid);
                     if (volumeInfo != null && volumeInfo.getDisk() != null) {
                        if (volumeInfo.getDisk().isSd()) {
                           // The first SD card found keeps its slot; later SD volumes are ignored.
                           if (!((allPaths[IDX_SDCARD] != null)
                               && !allPaths[IDX_SDCARD].isEmpty())) {
                              int version = BuildEx.VERSION.EMUI_SDK_INT;
                              // If the device lacks getInternalPath, the catch falls back to the
                              // volume's ordinary path.
                              if ((version >= 17) && externalReq) {
                                 try {
                                    allPaths[IDX_SDCARD] = StorageVolumeEx
                                        .getInternalPath(storageVolumes[i]);
                                 } catch (NoSuchMethodError e) {
                                    BackupLog.d(TAG,
                                        "getMStoragePath: NoSuchMethodError1" + e);
                                    allPaths[IDX_SDCARD] = storageVolumes[i].getPath();
                                 }
                              } else {
                                 allPaths[IDX_SDCARD] = storageVolumes[i].getPath();
                              }
                           }
                        } else if (volumeInfo.getDisk().isUsb()) {
                           // The same rules apply to USB disks, which fill the USB OTG slot.
                           if (!((allPaths[IDX_USBOTG] != null)
                               && !allPaths[IDX_USBOTG].isEmpty())) {
                              int version = BuildEx.VERSION.EMUI_SDK_INT;
                              if ((version >= 17) && externalReq) {
                                 try {
                                    allPaths[IDX_USBOTG] = StorageVolumeEx
                                        .getInternalPath(storageVolumes[i]);
                                 } catch (NoSuchMethodError e) {
                                    BackupLog.d(TAG,
                                        "getMStoragePath: NoSuchMethodError2" + e);
                                    allPaths[IDX_USBOTG] = storageVolumes[i].getPath();
                                 }
                              } else {
                                 allPaths[IDX_USBOTG] = storageVolumes[i].getPath();
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return allPaths;
   }

   /**
    * Classifies only mounted volumes, and a later match overwrites an earlier one in the same
    * slot. For example, a removable "/storage/usbotg" goes to slot 2, and any other removable path
    * goes to slot 1.
    */
   private static String[] getIcsStoragePath(Context context) {
      String[] allPath = null;

      if (context == null) {
         allPath = new String[0];
         return allPath;
      }
      StorageManager sm = (StorageManager) context
          .getSystemService(Context.STORAGE_SERVICE);

      if (sm == null) {
         allPath = new String[0];
         return allPath;
      }

      StorageVolume[] storageVolumes = sm.getVolumeList();
      if (storageVolumes == null) {
         allPath = new String[0];
         return allPath;
      }

      allPath = new String[3];
      int length = storageVolumes.length;
      for (int i = 0; i < length; i++) {
         if (storageVolumes[i] != null) {
            if (sm.getVolumeState(storageVolumes[i].getPath())
                .equals(Environment.MEDIA_MOUNTED)) {
               if (storageVolumes[i].isRemovable()) {
                  if (storageVolumes[i].getPath().contains(USB_STR)) {
                     allPath[IDX_USBOTG] = storageVolumes[i].getPath();
                  } else {
                     allPath[IDX_SDCARD] = storageVolumes[i].getPath();
                  }
               } else {
                  // A mounted non-removable volume fills the phone slot; with several, the last
                  // one wins.
                  allPath[IDX_PHONE] = storageVolumes[i].getPath();
               }
            }
         }
      }
      return allPath;
   }

   /**
    * get the storages's path,usb or sdcard
    *
    * @param context - context
    * @return the local storage paths
     */
   public static String[] getLocalStoragePath(Context context) {
      // Four slots, but each branch fills at most indexes 0 to 2, so index 3 stays null.
      String[] allStorePath = new String[4];
      if (VERSION_SDK_NUM >= ANDROID_SDK_23) {
         String[] storagePaths = getMLocalStoragePath(context);
         if (storagePaths.length > 0) {
            for (int i = 0; i < storagePaths.length; i++) {
               allStorePath[i] = storagePaths[i];
            }
         }
      } else if (VERSION_SDK_NUM >= ANDROID_SDK_14) {
         String[] storagePaths = getIcsStoragePath(context);
         if (storagePaths.length > 0) {
            for (int i = 0; i < storagePaths.length; i++) {
               allStorePath[i] = storagePaths[i];
            }
         }
      } else {
         allStorePath[IDX_PHONE] = getDefaultStoragePath();
      }
      return allStorePath;
   }

   /**
    * Like getMStoragePath(Context), it returns an empty array when the context, manager or volume
    * list is missing.
    */
   private static String[] getMLocalStoragePath(Context context) {
      String[] allPath = null;

      if (context == null) {
         allPath = new String[0];
         return allPath;
      }
      StorageManager sm = (StorageManager) context
          .getSystemService(Context.STORAGE_SERVICE);

      if (sm == null) {
         allPath = new String[0];
         return allPath;
      }

      StorageVolume[] storageVolumes = sm.getVolumeList();
      if (storageVolumes == null) {
         allPath = new String[0];
         return allPath;
      }
      // Same as getMStoragePath except that externalReq is false, so SD and USB entries always use
      // getPath.
      allPath = getMStoragePath(sm, storageVolumes, false);
      return allPath;
   }
}
