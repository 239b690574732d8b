/*
 * Builds a serializable record for the "bopd_backup_mode" event. The constructor fills
 * backup_devices_uuid with the current device UUID and reads reason, running mode and info from
 * ArrayUtils; generateSelf adds a timestamp. Unlike the completion record, the bopd values are
 * read from ArrayUtils at construction rather than passed in by the caller.
 */
package com.huawei.android.bi.bopd;

import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupReporter;

import java.io.Serializable;

public class EnterBoPDBIData implements Serializable {
    public static final String TAG = "EnterBoPDBIData";
    /**
     * Fixed serial version; changing it breaks deserialization of instances written under the old
     * value.
     */
    public static final long serialVersionUID = 99991;
    public String backup_devices_uuid = null;
    public String bopd_info = null;
    public String bopd_reason = null;
    public String bopd_running_mode = null;
    public String event_type = null;
    public String time = null;

    /**
     * A bare constructor call leaves time null; this factory is the path that sets it from
     * BackupReporter.getTimestamp(), after the constructor has read the ArrayUtils values.
     */
    public static EnterBoPDBIData generateSelf() {
        EnterBoPDBIData enterBoPDBIData = new EnterBoPDBIData();
        enterBoPDBIData.setTime(BackupReporter.getTimestamp());
        return enterBoPDBIData;
    }

    /**
     * Reads the ArrayUtils values for each new instance, so two records built at different moments
     * can differ if those values change in between.
     */
    public EnterBoPDBIData() {
        this.backup_devices_uuid = ArrayUtils.getDeviceUuid();
        this.event_type = "bopd_backup_mode";
        this.bopd_reason = ArrayUtils.getBopdReason();
        this.bopd_running_mode = ArrayUtils.getBopdRunningMode();
        this.bopd_info = ArrayUtils.getBopdInfo();
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBackup_devices_uuid() {
        return this.backup_devices_uuid;
    }

    public String getEvent_type() {
        return this.event_type;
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

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }
}
