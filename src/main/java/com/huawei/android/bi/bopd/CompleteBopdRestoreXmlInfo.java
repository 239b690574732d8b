/*
 * Carries the four values (reason, running mode, info and backup device UUID) that
 * CompleteBoPDRestoreBIData.generateSelf copies into a completion record. It is plain mutable
 * serializable state with no logic of its own.
 */
package com.huawei.android.bi.bopd;

import java.io.Serializable;

public class CompleteBopdRestoreXmlInfo implements Serializable {
    public static final String TAG = "CompleteBopdRestoreXmlInfo";
    /**
     * Fixed serial version; changing it breaks deserialization of instances written under the old
     * value.
     */
    public static final long serialVersionUID = 99996;
    public String backup_devices_uuid;
    public String bopd_info;
    public String bopd_reason;
    public String bopd_running_mode;

    /**
     * Argument order is reason, running mode, info, then UUID, unlike the field order. All four
     * are Strings, so swapping two still compiles and silently mislabels the record.
     */
    public CompleteBopdRestoreXmlInfo(String bopd_reason, String bopd_running_mode, String bopd_info, String backup_devices_uuid) {
        this.bopd_reason = bopd_reason;
        this.bopd_running_mode = bopd_running_mode;
        this.bopd_info = bopd_info;
        this.backup_devices_uuid = backup_devices_uuid;
    }

    public String getBackup_devices_uuid() {
        return this.backup_devices_uuid;
    }

    public String getBopd_info() {
        return this.bopd_info;
    }

    public String getBopd_reason() {
        return this.bopd_reason;
    }

    public String getBopd_running_mode() {
        return this.bopd_running_mode;
    }

    public void setBackup_devices_uuid(String backup_devices_uuid) {
        this.backup_devices_uuid = backup_devices_uuid;
    }

    public void setBopd_info(String bopd_info) {
        this.bopd_info = bopd_info;
    }

    public void setBopd_reason(String bopd_reason) {
        this.bopd_reason = bopd_reason;
    }

    public void setBopd_running_mode(String bopd_running_mode) {
        this.bopd_running_mode = bopd_running_mode;
    }
}
