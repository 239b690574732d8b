/*
 * Describes a cancel event of the backup flow as a Serializable record. Gson turns its fields into
 * the JSON keys of the log section and, after flattening, into the keys of the reported map. The
 * three bopd_* fields are filled from ArrayUtils when an instance is constructed, and generateSelf
 * adds the two values the caller supplies.
 */
package com.huawei.android.bi.bopd;

import app.backup.file2.ArrayUtils;

import java.io.Serializable;

public class CancleBoPDBackupBIData implements Serializable {

    public static final long serialVersionUID = 99994L;

    public static final String TAG = "CancleBoPDBackupBIData";

    /**
     * Fixed event name, carried inside the reported map alongside the other fields.
     */
    public String event_type = "bopd_click_backup_cancel";

    /**
     * Stays null unless set. Gson omits null fields by default, so the key is then absent from
     * both the log and the reported map.
     */
    public String medium_type;

    public String encrypt;

    /**
     * Captured at construction, so the value reflects the moment the record is created. When Gson
     * reads the log back it constructs the object first and then overwrites these fields with the
     * stored values.
     */
    public String bopd_reason = ArrayUtils.getBopdReason();

    public String bopd_running_mode = ArrayUtils.getBopdRunningMode();

    public String bopd_info = ArrayUtils.getBopdInfo();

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
     * setEncrypt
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
     * generateSelf
     * @param encrypt encrypt
     * @param medium_type medium_type
     * @return CancleBoPDBackupBIData
     */
    public static CancleBoPDBackupBIData generateSelf(String encrypt, String medium_type) {
        // Only encrypt and medium_type are set here; every other field keeps its initializer
        // value.
        CancleBoPDBackupBIData cancleBoPDBackupBIData = new CancleBoPDBackupBIData();
        cancleBoPDBackupBIData.setEncrypt(encrypt);
        cancleBoPDBackupBIData.setMedium_type(medium_type);

        return cancleBoPDBackupBIData;
    }
}
