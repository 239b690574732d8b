/*
 * Describes the completion event of the backup flow as a Serializable record. Gson stores it in
 * the log file, and it is later flattened into a reported map keyed by field name. Device model
 * and the three bopd_* values are captured when an instance is constructed. generateSelf fills in
 * the caller's values and derives the elapsed backup time and a timestamp, so both time values
 * reflect the moment it is called.
 */
package com.huawei.android.bi.bopd;

import app.backup.file2.ArrayUtils;
import app.backup.file2.BackupReporter;
import app.report.BiReportUtils;
import app.util.DeviceInfoUtils;

import java.io.Serializable;

public class CompleteBoPDBackupBIData implements Serializable {

    public static final long serialVersionUID = 99993L;

    public static final String TAG = "CompleteBoPDBackupBIData";

    public String event_type = "bopd_backup_completed";

    /**
     * Read once per construction; a record loaded back from the log takes the stored value
     * instead.
     */
    public String device_type = DeviceInfoUtils.getModel();

    public String medium_type;

    public String encrypt;

    /**
     * Each of these is evaluated on every construction, so two records built at different times
     * can hold different values.
     */
    public String bopd_reason = ArrayUtils.getBopdReason();

    public String bopd_running_mode = ArrayUtils.getBopdRunningMode();

    public String bopd_info = ArrayUtils.getBopdInfo();

    /**
     * Stored as text exactly as passed to generateSelf; this class does no unit conversion.
     */
    public String backup_size;

    /**
     * Holds the difference between the current time and the recorded backup start, as a decimal
     * string.
     */
    public String backupTime;

    /**
     * Null unless supplied, in which case Gson leaves the key out of the logged JSON.
     */
    public String detailsInfo;

    public String time;

    /**
     *
     * @return backupTime string
     */
    public String getBackupTime() {
        return backupTime;
    }

    /**
     *
     * @return backup_size string
     */
    public String getBackup_size() {
        return backup_size;
    }

    /**
     *
     * @return bopd_info string
     */
    public String getBopd_info() {
        return bopd_info;
    }

    /**
     *
     * @return bopd_reason string
     */
    public String getBopd_reason() {
        return bopd_reason;
    }

    /**
     *
     * @return bopd_running_mode string
     */
    public String getBopd_running_mode() {
        return bopd_running_mode;
    }

    /**
     * @return detailsInfo string
     */
    public String getDetailsInfo() {
        return detailsInfo;
    }

    /**
     * @return device_type string
     */
    public String getDevice_type() {
        return device_type;
    }

    /**
     * getEncrypt
     * @return encrypt
     */
    public String getEncrypt() {
        return encrypt;
    }

    /**
     * @return event_type string
     */
    public String getEvent_type() {
        return event_type;
    }

    /**
     * getMedium_type
     * @return medium_type
     */
    public String getMedium_type() {
        return medium_type;
    }

    /**
     * getTime
     * @return time
     */
    public String getTime() {
        return time;
    }

    /**
     * @param backupTime backupTime
     */
    public void setBackupTime(String backupTime) {
        this.backupTime = backupTime;
    }

    /**
     * @param backup_size backup_size
     */
    public void setBackup_size(String backup_size) {
        this.backup_size = backup_size;
    }

    /**
     * @param bopd_info bopd_info
     */
    public void setBopd_info(String bopd_info) {
        this.bopd_info = bopd_info;
    }

    /**
     * @param bopd_reason bopd_reason
     */
    public void setBopd_reason(String bopd_reason) {
        this.bopd_reason = bopd_reason;
    }

    /**
     * @param bopd_running_mode bopd_running_mode
     */
    public void setBopd_running_mode(String bopd_running_mode) {
        this.bopd_running_mode = bopd_running_mode;
    }

    /**
     * @param detailsInfo detailsInfo
     */
    public void setDetailsInfo(String detailsInfo) {
        this.detailsInfo = detailsInfo;
    }

    /**
     * @param device_type device_type
     */
    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    /**
     * @param encrypt encrypt
     */
    public void setEncrypt(String encrypt) {
        this.encrypt = encrypt;
    }

    /**
     * @param event_type event_type
     */
    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    /**
     * setMedium_type
     * @param medium_type medium_type
     */
    public void setMedium_type(String medium_type) {
        this.medium_type = medium_type;
    }

    /**
     * setTime
     * @param time time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * generateSelf
     * @param encrypt encrypt
     * @param backupSize backupSize
     * @param medium_type medium_type
     * @param detailsInfo detailsInfo
     * @return CompleteBoPDBackupBIData
     */
    public static CompleteBoPDBackupBIData generateSelf(String encrypt, String backupSize,
                                                        String medium_type, String detailsInfo) {
        // The constructor has already filled device_type and the bopd_* fields before the setters
        // below run.
        CompleteBoPDBackupBIData completeBoPDBackupBIData = new CompleteBoPDBackupBIData();
        completeBoPDBackupBIData.setEncrypt(encrypt);
        completeBoPDBackupBIData.setBackup_size(backupSize);
        // Subtracts getBackupStartTime from currentTimeMillis and converts the result with
        // String.valueOf. A start value of 1000000 and a current value of 1045000 give "45000".
        completeBoPDBackupBIData.setBackupTime(
            String.valueOf(System.currentTimeMillis() - BiReportUtils.getBackupStartTime()));
        // Unlike backupTime, this is a point-in-time value from BackupReporter rather than a
        // duration.
        completeBoPDBackupBIData.setTime(BackupReporter.getTimestamp());
        completeBoPDBackupBIData.setMedium_type(medium_type);
        completeBoPDBackupBIData.setDetailsInfo(detailsInfo);

        return completeBoPDBackupBIData;
    }
}
