/*
 * Keeps process-wide state for a USB backup accessory and checks whether attached storage belongs
 * to it. The flags are plain static booleans that the getters and setters read and write directly.
 * The one exception is onDevMounted, which also runs and clears a single pending callback that was
 * stored through setPendingCallback. isBackupMate and isSd resolve a filesystem UUID to its disk
 * through findDiskInfo. hasHwMateDevice calls isBackupMate for every storage volume's UUID. Each
 * check returns false instead of throwing when the platform is below P, the storage service is
 * missing, or the vendor storage extension throws an Error or Exception.
 */
package app.backup.storage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.huawei.android.os.storage.DiskInfoEx;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.VolumeInfoEx;

import app.backup.file2.ArrayUtils;
import app.log.BackupLog;

/**
 * Backup Mate Utils.
 */
public class BackupMateUtils {
    public static boolean continueOnekeyBackup = false;

    public static boolean backupMateActive = false;

    /**
     * Starts true, so isDevMounted reports mounted until onDevUnmounted is first called.
     */
    public static boolean devMounted = true;

    /**
     * One-shot callback: onDevMounted runs it and then nulls it, so one registration fires at most
     * once.
     */
    public static BackupMateUtils.DevMountCallback pendingCallback = null;

    public static boolean mateBroadcastRegistered = false;

    public static boolean backupMateSetup = false;

    /**
     * 判断USB设备是否为HuaweiMate.
     *
     * @param usbDevice : 当前手机挂载的USB设备
     * @return boolean, 判断结果
     */
    public static boolean isHuaweiMate(UsbDevice usbDevice) {
        boolean result = false;
        // Both the product ID and the vendor ID must match. A null device short-circuits to false
        // without calling either getter.
        if ((null != usbDevice) && (15168 == usbDevice.getProductId())
                && (4817 == usbDevice.getVendorId())) {
            result = true;
            BackupLog.logInfo("HwBackupMateUtils", "This usbDevice is HuaweiMate.");
        } else {
            BackupLog.logInfo("HwBackupMateUtils", "This usbDevice is not HuaweiMate.");
        }
        return result;
    }

    public static boolean isBackupMate(Context context, String fsUuid){

        // A null here can mean bad input, a platform below P, no storage service, an unknown UUID
        // or a failed vendor call. All of these collapse into false.
        DiskInfoEx diskInfo = findDiskInfo(context,fsUuid);
        if (diskInfo == null){
            BackupLog.logWarn("HwBackupMateUtils", "isBackupMate: diskInfoEx == null");
            return false;
        }

        try{
            BackupLog.logInfo("HwBackupMateUtils", "Is HWUSB? isHwUsb = " + diskInfo.isUsbPartner(0));
            return diskInfo.isUsbPartner(0);

        } catch (Error err){
            BackupLog.logError("HwBackupMateUtils", "isBackupMate, catch err");
            return false;
        } catch (Exception ex){
            BackupLog.logError("HwBackupMateUtils", "isBackupMate, catch exception");
            return false;
        }

    }

    public static boolean isSd(Context context, String fsUuid){

        DiskInfoEx diskInfo = findDiskInfo(context,fsUuid);
        if (diskInfo == null){
            BackupLog.logWarn("HwBackupMateUtils", "isSd: diskInfoEx is null");
            return false;
        }

        try{
            // isSd is called twice, once for the log and once for the returned value.
            BackupLog.logInfo("HwBackupMateUtils", "isSd = ", diskInfo.isSd());
            return diskInfo.isSd();

        } catch (Error err){
            BackupLog.logError("HwBackupMateUtils", "isBackupMate, catch err.");
            return false;
        } catch (Exception ex){
            BackupLog.logError("HwBackupMateUtils", "isBackupMate, catch exception.");
            return false;
        }

    }

    public static DiskInfoEx findDiskInfo(Context context, String fsUuid){
        if(context == null|| ArrayUtils.isEmpty(new String[]{fsUuid})){
            BackupLog.logError("HwBackupMateUtils", "context is null or fsUuid Error.");
            return null;
        }

        DiskInfoEx diskInfoEx = null;
        // The vendor volume lookups are only attempted from Android P (API 28) up. Older releases
        // always get null.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P){
            BackupLog.logError("HwBackupMateUtils", "ROM versoin is too low, will return false.");
            return diskInfoEx;
        }

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            BackupLog.logError("HwBackupMateUtils", "sm is null.");
            return diskInfoEx;
        }

        try{
            // Two lookups run in turn: UUID to volume, then volume to backing disk. A null at
            // either step is returned as null.
            VolumeInfoEx volumeInfoEx = StorageManagerEx.findVolumeByUuid(sm, fsUuid);
            if (volumeInfoEx == null) {
                BackupLog.logError("HwBackupMateUtils", "volumeInfoEx is null.");
                return diskInfoEx;
            }

            diskInfoEx = volumeInfoEx.getDisk();
            if (diskInfoEx == null) {
                BackupLog.logError("HwBackupMateUtils", "diskInfoEx is null.");
                return diskInfoEx;
            }
            return diskInfoEx;


        } catch (Error err){
            BackupLog.logError("HwBackupMateUtils", "1Not support DEV_HwMate, Pls update your P_ROM.");
            return null;
        } catch (Exception ex){
            BackupLog.logError("HwBackupMateUtils", "2Not support DEV_HwMate, Pls update your P_ROM.");
            return null;
        }

    }

    /**
     * 判断是否注册HuaweiMate Broadcast.
     *
     * @return boolean, 注册结果
     */
    public static boolean isMateBroadcastRegistered() {
        BackupLog.logInfo("HwBackupMateUtils", "isMateBroadcastReg = " + mateBroadcastRegistered);
        return mateBroadcastRegistered;
    }

    /**
     * 判断设备是否已挂载.
     *
     * @return boolean, 判断结果
     */
    public static boolean isDevMounted() {
        BackupLog.logInfo("HwBackupMateUtils", "isDevMounted = " + devMounted);
        return devMounted;
    }

    /**
     * 判断是否继续进行一键备份.
     *
     * @return boolean, 判断结果
     */
    public static boolean isContinueOnekeyBackup() {
        BackupLog.logInfo("HwBackupMateUtils", "needContinueOnekeyBackup = " + continueOnekeyBackup);
        return continueOnekeyBackup;
    }

    /**
     * 判断HuaweiMate Activity是否启动.
     *
     * @return boolean, 判断结果
     */
    public static boolean isBackupMateSetup() {
        return backupMateSetup;
    }

    /**
     * 判断是否处于HuaweiMate处于挂载模式.
     *
     * @return boolean, 判断结果
     */
    public static boolean isBackupMateActive() {
        return backupMateActive;
    }

    /**
     * 注册HuaweiMate Broadcast.
     */
    public static void markMateBroadcastRegistered() {
        BackupMateUtils.mateBroadcastRegistered = true;
    }

    /**
     * 设置HuaweiMate设备已挂载.
     */
    public static void onDevMounted() {
        BackupMateUtils.devMounted = true;

        // The callback runs on whatever thread calls onDevMounted, before the field is cleared.
        if (BackupMateUtils.pendingCallback != null) {
            BackupMateUtils.pendingCallback.onResult();
            BackupMateUtils.pendingCallback = null;
        }
    }

    /**
     * 设置继续一键备份.
     */
    public static void enableContinueOnekeyBackup() {
        BackupMateUtils.continueOnekeyBackup = true;
    }

    /**
     * 设置HuaweiMate设备已移除.
     */
    public static void onDevUnmounted() {
        // Leaves pendingCallback alone, so a waiting callback stays pending across an unmount and
        // fires on the next mount.
        BackupMateUtils.devMounted = false;
    }

    /**
     * 设置停止继续一键备份.
     */
    public static void disableContinueOnekeyBackup() {
        BackupMateUtils.continueOnekeyBackup = false;
    }

    /**
     * 设置HuaweiMate Activity是否已启动.
     *
     * @param backupMateSetup 启动状态
     */
    public static void setBackupMateSetup(boolean backupMateSetup) {
        BackupMateUtils.backupMateSetup = backupMateSetup;
    }

    /**
     * 是否有已链接的HuaweiMate设备.
     *
     * @param context :get storageList
     * @return boolean, 判断结果
     */
    public static boolean hasHwMateDevice(Context context) {
        boolean hasMateDev = false;

        if (context == null) {
            BackupLog.logError("HwBackupMateUtils", "Context is null, hasHwMateDev.");
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            BackupLog.logError("HwBackupMateUtils", "ROM versoin is too low, will return false");
            return false;
        }

        // The same guards as findDiskInfo are repeated here, because getVolumeList is called
        // directly rather than through that method.
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            BackupLog.logError("HwBackupMateUtils", "sm is null");
            return false;
        }

        try {
            StorageVolume[] nowSVList = StorageManagerEx.getVolumeList(sm);
            if ((nowSVList == null) || (nowSVList.length <= 0)) {
                BackupLog.logError("HwBackupMateUtils", "nowSVList get err, pls check.");
                return false;
            }

            String fsUuid = null;
            // Stops at the first matching volume. With volumes [internal, sd, accessory], internal
            // and sd return false, then the loop breaks on accessory with true.
            for (StorageVolume nowSV : nowSVList) {
                fsUuid = nowSV.getUuid();
                if(isBackupMate(context,fsUuid)){
                    hasMateDev = true;
                    break;
                }
            }
        } catch (Error err) {
            BackupLog.logError("HwBackupMateUtils",
                    "Catch Err, pls update your P_ROM, is " + err.getLocalizedMessage());
            return false;
        } catch (Exception ex) {
            BackupLog.logError("HwBackupMateUtils",
                    "Catch Err, update your P_ROM, is " + ex.getLocalizedMessage());
            return false;
        }

        return hasMateDev;
    }

    /**
     * 设置当前为HuaweiMate挂载模式.
     *
     * @param backupMdeActive 模式
     */
    public static void setBackupMateActive(boolean backupMdeActive) {
        BackupMateUtils.backupMateActive = backupMdeActive;
    }

    /**
     * 设置设备挂载结果的回调.
     *
     * @param onResultCb : Callback
     */
    public static void setPendingCallback(BackupMateUtils.DevMountCallback onResultCb) {
        // Replaces any earlier unfired callback without running it. devMounted is not consulted,
        // so the callback waits for the next onDevMounted call even if the device already counts
        // as mounted.
        BackupMateUtils.pendingCallback = onResultCb;
    }

    /**
     * 清除已注册Broadcast标志.
     */
    public static void clearMateBroadcastRegistered() {
        BackupMateUtils.mateBroadcastRegistered = false;
    }

    /**
     * 设置HuaweiMate设备挂载结果的回调接口类.
     */
    public interface DevMountCallback {
        /**
         * Takes no arguments; it only signals that a mount was reported.
         */
        void onResult();
    }
}
