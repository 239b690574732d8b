/*
 * Holds one serializable record for the "bopd_backup_completed" event. The no-arg constructor
 * stamps the local device UUID and the fixed event type. generateSelf then fills in the encrypt
 * value, a timestamp from BackupReporter, the medium type, the details text and, when given, four
 * values copied from a CompleteBopdRestoreXmlInfo. Every field is public and also has a setter, so
 * later code can overwrite any value, including the ones the constructor presets.
 */
package com.huawei.android.bi.bopd;

import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupReporter;

import java.io.Serializable;

public class CompleteBoPDRestoreBIData implements Serializable {
    public static final String TAG = "CompleteBoPDRestoreBIData";
    /**
     * Fixed serial version; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = 99995;
    /**
     * Field initializers run before the constructor body, so restore_devices_uuid and event_type
     * are replaced straight away, while the remaining fields stay null until generateSelf or a
     * setter assigns them.
     */
    public String restore_devices_uuid = null;
    public String medium_type = null;
    public String event_type = null;
    public String backup_devices_uuid = null;
    public String bopd_reason = null;
    public String bopd_running_mode = null;
    public String bopd_info = null;
    public String detailsInfo = null;
    public String encrypt = null;
    public String time = null;

    /**
     * completeinfo may be null; then backup_devices_uuid, bopd_info, bopd_reason and
     * bopd_running_mode stay null while encrypt, time, medium_type and detailsInfo are still set.
     * The timestamp is taken at the moment of this call. Passing null for any String argument
     * simply stores null.
     */
    public static CompleteBoPDRestoreBIData generateSelf(String encrypt, String medium_type, String detailsinfo, CompleteBopdRestoreXmlInfo completeinfo) {
        CompleteBoPDRestoreBIData bopdRestoreComplete = new CompleteBoPDRestoreBIData();
        bopdRestoreComplete.setEncrypt(encrypt);
        bopdRestoreComplete.setTime(BackupReporter.getTimestamp());
        bopdRestoreComplete.setMedium_type(medium_type);
        // Only these four fields depend on completeinfo; restore_devices_uuid is never taken from
        // it and keeps the local UUID.
        if (completeinfo != null) {
            bopdRestoreComplete.setBackup_devices_uuid(completeinfo.getBackup_devices_uuid());
            bopdRestoreComplete.setBopd_info(completeinfo.getBopd_info());
            bopdRestoreComplete.setBopd_reason(completeinfo.getBopd_reason());
            bopdRestoreComplete.setBopd_running_mode(completeinfo.getBopd_running_mode());
        }
        bopdRestoreComplete.setDetailsInfo(detailsinfo);
        return bopdRestoreComplete;
    }

    /**
     * Runs before generateSelf sets anything, so restore_devices_uuid comes from
     * ArrayUtils.getDeviceUuid() on the current device unless setRestore_devices_uuid later
     * replaces it.
     */
    public CompleteBoPDRestoreBIData() {
        this.restore_devices_uuid = ArrayUtils.getDeviceUuid();
        this.event_type = "bopd_backup_completed";
    }

    public String getEncrypt() {
        return this.encrypt;
    }

    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMedium_type(String medium_type) {
        this.medium_type = medium_type;
    }

    public void setBackup_devices_uuid(String backup_devices_uuid) {
        this.backup_devices_uuid = backup_devices_uuid;
    }

    public void setBopd_reason(String bopd_reason) {
        this.bopd_reason = bopd_reason;
    }

    public void setBopd_running_mode(String bopd_running_mode) {
        this.bopd_running_mode = bopd_running_mode;
    }

    public void setBopd_info(String bopd_info) {
        this.bopd_info = bopd_info;
    }

    public void setDetailsInfo(String detailsInfo) {
        this.detailsInfo = detailsInfo;
    }

    public void setRestore_devices_uuid(String restore_devices_uuid) {
        this.restore_devices_uuid = restore_devices_uuid;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getRestore_devices_uuid() {
        return this.restore_devices_uuid;
    }

    public String getMedium_type() {
        return this.medium_type;
    }

    public String getEvent_type() {
        return this.event_type;
    }

    public String getBackup_devices_uuid() {
        return this.backup_devices_uuid;
    }

    public String getBopd_reason() {
        return this.bopd_reason;
    }

    public String getBopd_running_mode() {
        return this.bopd_running_mode;
    }

    public String getBopd_info() {
        return this.bopd_info;
    }

    public String getDetailsInfo() {
        return this.detailsInfo;
    }
}
