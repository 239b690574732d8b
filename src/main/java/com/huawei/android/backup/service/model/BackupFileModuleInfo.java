package com.huawei.android.backup.service.model;

import android.content.ContentValues;

/**
 * What a backup holds of one module, kept as one row of the "BackupFileModuleInfo" table in the
 * backup's info.xml: its name, kind, record count and the check and encryption texts of its files.
 */
public class BackupFileModuleInfo {
    public String name;
    public int type;
    public int recordTotal;
    public int sdkSupport;
    public String checkMsgV3;
    public String encMsgV3;
    public boolean isBundleApp;
    public int deviceDensityDpi;
    public String deviceCpuArchType;
    public String deviceAllLanguages;
    public String checkInfo;
    public String checkInfoType;
    public boolean isCopyFileEncrypt;
    public String[] tables;

    public BackupFileModuleInfo() {
    }

    public BackupFileModuleInfo(String name, int type, int recordTotal) {
        this.name = name;
        this.type = type;
        this.recordTotal = recordTotal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getRecordTotal() {
        return recordTotal;
    }

    public void setRecordTotal(int recordTotal) {
        this.recordTotal = recordTotal;
    }

    public int getSdkSupport() {
        return sdkSupport;
    }

    public void setSdkSupport(int sdkSupport) {
        this.sdkSupport = sdkSupport;
    }

    public String getCheckMsgV3() {
        return checkMsgV3;
    }

    public void setCheckMsgV3(String checkMsgV3) {
        this.checkMsgV3 = checkMsgV3;
    }

    public String getEncMsgV3() {
        return encMsgV3;
    }

    public void setEncMsgV3(String encMsgV3) {
        this.encMsgV3 = encMsgV3;
    }

    /**
     * Sets the count, the kind and the name in one step, as a module does once its records are
     * written.
     */
    public void setBackupModuleInfo(int recordTotal, int type, String name) {
        this.recordTotal = recordTotal;
        this.type = type;
        this.name = name;
    }

    /**
     * The row written into info.xml. fromContentValues reads it back.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type);
        values.put("recordTotal", recordTotal);
        values.put("sdkSupport", sdkSupport);
        values.put("checkMsgV3", checkMsgV3);
        values.put("encMsgV3", encMsgV3);
        values.put("isBundleApp", isBundleApp);
        values.put("deviceDensityDpi", deviceDensityDpi);
        values.put("deviceCpuArchType", deviceCpuArchType);
        values.put("deviceAllLanguages", deviceAllLanguages);
        values.put("checkInfo", checkInfo);
        values.put("checkInfoType", checkInfoType);
        values.put("isCopyFileEncrypt", isCopyFileEncrypt);
        return values;
    }

    public static BackupFileModuleInfo fromContentValues(ContentValues values) {
        BackupFileModuleInfo info = new BackupFileModuleInfo();
        info.name = values.getAsString("name");
        info.type = intOf(values, "type");
        info.recordTotal = intOf(values, "recordTotal");
        info.sdkSupport = intOf(values, "sdkSupport");
        info.checkMsgV3 = values.getAsString("checkMsgV3");
        info.encMsgV3 = values.getAsString("encMsgV3");
        info.isBundleApp = Boolean.TRUE.equals(values.getAsBoolean("isBundleApp"));
        info.deviceDensityDpi = intOf(values, "deviceDensityDpi");
        info.deviceCpuArchType = values.getAsString("deviceCpuArchType");
        info.deviceAllLanguages = values.getAsString("deviceAllLanguages");
        info.checkInfo = values.getAsString("checkInfo");
        info.checkInfoType = values.getAsString("checkInfoType");
        info.isCopyFileEncrypt = Boolean.TRUE.equals(values.getAsBoolean("isCopyFileEncrypt"));
        return info;
    }

    private static int intOf(ContentValues values, String key) {
        Integer value = values.getAsInteger(key);
        return value == null ? 0 : value;
    }

    /**
     * The check text of the module's files, as kept in info.xml; null for a backup that has only
     * the V3 check text.
     */
    public String getBackupFileModuleInfoMsg() {
        return checkInfo;
    }

    /**
     * Keeps the check text of the module's files with the way it was calculated, and whether the
     * files copied beside the store were encrypted.
     */
    public void setBackupModuleCheckInfo(boolean isEncrypted, String calcType, String checkInfo) {
        this.isCopyFileEncrypt = isEncrypted;
        this.checkInfoType = calcType;
        this.checkInfo = checkInfo;
    }

    public String getCheckInfoType() {
        return checkInfoType;
    }

    /**
     * The tables of the module's store whose file is checked with the rest; null when only the
     * files beside the store are.
     */
    public String[] getTables() {
        return tables;
    }
}
