/*
 * Collects device identity values as constants and maps their field names to the tag names used
 * for the phone-info part of a backup file. Most values are copied from
 * BackupConstant.LocalPhoneInfo, while the serial hash and the BOPD values come from ArrayUtils
 * calls. All are static finals, so the ArrayUtils calls run once, when the class is first
 * initialized, and later changes on the device are not picked up.
 */
package com.huawei.android.backup.service.logic;

import app.backup.file2.ArrayUtils;

import com.huawei.android.backup.service.utils.BackupConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * <p><功能描述>
 *     backupFile的PhoneInfo的Tag配置信息
 */
public abstract class BackupFilePhoneInfo
{
    /**
     * <p>功能描述：获取 PRODUCT_MODEL</p>
     */
    public static final String PRODUCT_MODEL = BackupConstant.LocalPhoneInfo.PRODUCT_MODEL;

    /**
     * <p>功能描述：获取 PRODUCT_BRAND</p>
     */
    public static final String PRODUCT_BRAND = BackupConstant.LocalPhoneInfo.PRODUCT_BRAND;

    /**
     * <p>功能描述：获取 PRODUCT_MANUFACTURER</p>
     */
    public static final String PRODUCT_MANUFACTURER = BackupConstant.LocalPhoneInfo.PRODUCT_MANUFACTURER;

    /**
     * <p>功能描述：获取 BOARD_PLATFORM</p>
     */
    public static final String BOARD_PLATFORM = BackupConstant.LocalPhoneInfo.BOARD_PLATFORM;

    /**
     * <p>功能描述：获取 VERSION_SDK</p>
     *
     */
    public static final int VERSION_SDK = BackupConstant.LocalPhoneInfo.VERSION_SDK;

    /**
     * <p>功能描述：获取 VERSION_RELEASE</p>
     */
    public static final String VERSION_RELEASE = BackupConstant.LocalPhoneInfo.VERSION_RELEASE;

    /**
     * <p>功能描述：获取 DISPLAY_ID</p>
     */
    public static final String DISPLAY_ID = BackupConstant.LocalPhoneInfo.DISPLAY_ID;

    /**
     * <p>功能描述：获取 PRODUCT_DEVICE_ID</p>
     */
    public static final String PRODUCT_DEVICE_ID = BackupConstant.LocalPhoneInfo.PRODUCT_DEVICE_ID;

    /**
     * <p>功能描述：获取 SN_HASH</p>
     */
    public static final String SN_HASH = ArrayUtils.getSnHash();

    /**
     * <p>功能描述：获取 BOPD_RUNNING_MODE</p>
     */
    public static final String BOPD_RUNNING_MODE = ArrayUtils.getBopdRunningMode();

    /**
     * <p>功能描述：获取 BOPD_REASON</p>
     */
    public static final String BOPD_REASON = ArrayUtils.getBopdReason();

    /**
     * <p>功能描述：获取 BOPD_INFO</p>
     */
    public static final String BOPD_INFO = ArrayUtils.getBopdInfo();

    /**
     * <p>功能描述：获取 BOPD_BACKUP_DEVICES_UUID</p>
     */
    public static final String BOPD_BACKUP_DEVICES_UUID = ArrayUtils.getBopdBackupDevicesUuid();

    /**
     * Builds a fresh map on every call from each constant's field name to its tag name, one entry
     * for each of the 13 constants above; the first nine tags are camelCase while the BOPD ones
     * keep an upper-case prefix with underscores, e.g. "BOPD_REASON" maps to "BOPD_reason".
     */
    public static Map<String, String> getBackupFilePhoneInfoVariableMap()
    {
        // The capacity of 13 is rounded up to 16 buckets with a resize threshold of 12, so the
        // thirteenth put triggers one resize; the hint never limits how many entries fit.
        Map<String, String> backupFilePhoneInfoVarMap = new HashMap<String, String>(13);
        backupFilePhoneInfoVarMap.put("PRODUCT_MODEL", "productModel");
        backupFilePhoneInfoVarMap.put("PRODUCT_BRAND", "productBrand");
        backupFilePhoneInfoVarMap.put("PRODUCT_MANUFACTURER", "productManufacturer");
        backupFilePhoneInfoVarMap.put("BOARD_PLATFORM", "boardPlatform");
        backupFilePhoneInfoVarMap.put("VERSION_SDK", "versionSdk");
        backupFilePhoneInfoVarMap.put("VERSION_RELEASE", "versionRelease");
        backupFilePhoneInfoVarMap.put("DISPLAY_ID", "displayId");
        backupFilePhoneInfoVarMap.put("PRODUCT_DEVICE_ID", "productDeviceId");
        backupFilePhoneInfoVarMap.put("SN_HASH", "snHash");
        backupFilePhoneInfoVarMap.put("BOPD_RUNNING_MODE", "BOPD_running_mode");
        backupFilePhoneInfoVarMap.put("BOPD_REASON", "BOPD_reason");
        backupFilePhoneInfoVarMap.put("BOPD_INFO", "BOPD_info");
        backupFilePhoneInfoVarMap.put("BOPD_BACKUP_DEVICES_UUID", "BOPD_backup_devices_uuid");
        return backupFilePhoneInfoVarMap;
    }
}
