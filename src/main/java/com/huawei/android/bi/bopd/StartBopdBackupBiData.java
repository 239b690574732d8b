/*
 * Builds a serializable record for the "bopd_backup_start" event. The constructor fills
 * backup_devices_uuid with the current device UUID and reads reason, running mode and info from
 * ArrayUtils. generateSelf then adds caller-supplied details text and a timestamp from
 * BackupReporter. Apart from the event type and the extra detailsInfo field, it holds the same
 * fields as EnterBoPDBIData, and its setters let callers overwrite any value after creation.
 */
package com.huawei.android.bi.bopd;

import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupReporter;

import java.io.Serializable;

public class StartBopdBackupBiData implements Serializable {
    public static final String TAG = "StartBopdBackupBiData";
    /**
     * Fixed serial version; changing it breaks deserialization of instances written under the old
     * value.
     */
    public static final long serialVersionUID = 99992;
    public String backup_devices_uuid = null;
    public String bopd_info = null;
    public String bopd_reason = null;
    public String bopd_running_mode = null;
    public String detailsInfo = null;
    public String event_type = null;
    public String time = null;

    /**
     * detailsInfo is stored as given, null included. The time is taken at this call, after the
     * constructor has already read the ArrayUtils values.
     */
    public static StartBopdBackupBiData generateSelf(String detailsInfo) {
        StartBopdBackupBiData startBopdBackupBiData = new StartBopdBackupBiData();
        startBopdBackupBiData.setDetailsInfo(detailsInfo);
        startBopdBackupBiData.setTime(BackupReporter.getTimestamp());
        return startBopdBackupBiData;
    }

    /**
     * Reads ArrayUtils anew for each instance; time and detailsInfo stay null until generateSelf
     * or the setters fill them.
     */
    public StartBopdBackupBiData() {
        this.backup_devices_uuid = ArrayUtils.getDeviceUuid();
        this.event_type = "bopd_backup_start";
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

    public void setDetailsInfo(String detailsInfo) {
        this.detailsInfo = detailsInfo;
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

    public String getDetailsInfo() {
        return this.detailsInfo;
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
