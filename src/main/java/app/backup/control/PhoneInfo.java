/*
 * Stores device details for a backup: identifiers, build strings, the SDK level and the bopd
 * fields. Every getter passes the stored value to ArrayUtils.checkValue before returning it.
 * setProductModel is the one setter that checks the value on the way in. The fields are public, so
 * a direct assignment skips both checks.
 */
package app.backup.control;

import app.backup.file2.ArrayUtils;

/**
 * The phone row of a backup: the device it was made on and its bopd fields.
 */
public class PhoneInfo {
    /**
     * String fields are null until set, so calling a getter first passes null to checkValue.
     */
    public String deviceId;
    public String buildNumber;
    public String androidVersion;
    public String snHash;
    public String bopdRunningMode;
    public int sdkVersion;
    public String productModel;
    public String bopdUuid;
    public String bopdReason;
    public String bopdInfo;

    public void setSdkVersion(int value) {
        sdkVersion = value;
    }

    public void setBopdInfo(String value) {
        bopdInfo = value;
    }

    public void setBopdReason(String value) {
        bopdReason = value;
    }
    
    public void setBopdRunningMode(String value) {
        bopdRunningMode = value;
    }

    public String getBuildNumber() {
        String value = buildNumber;
        // checkValue gets a copy of the reference, so the value returned is the one read here
        // whatever the check does.
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setDeviceId(String value) {
        deviceId = value;
    }
    
    public String getProductModel() {
        String value = productModel;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setProductModel(String value) {
        ArrayUtils.checkValue(value);
        productModel = value;
    }

    public void setSnHash(String value) {
        snHash = value;
    }

    public String getSnHash() {
        String value = snHash;
        ArrayUtils.checkValue(value);
        return value;
    }

    public String getAndroidVersion() {
        String value = androidVersion;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setAndroidVersion(String value) {
        androidVersion = value;
    }

    public int getSdkVersion() {
        // The int is boxed to an Integer for the check, so the value passed is never null. An
        // unset field reads as 0.
        Integer value = sdkVersion;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setBopdUuid(String value) {
        bopdUuid = value;
    }

    public String getBopdUuid() {
        String value = bopdUuid;
        ArrayUtils.checkValue(value);
        return value;
    }

    public String getBopdInfo() {
        String value = bopdInfo;
        ArrayUtils.checkValue(value);
        return value;
    }

    public String getBopdReason() {
        String value = bopdReason;
        ArrayUtils.checkValue(value);
        return value;
    }

    public String getBopdRunningMode() {
        String value = bopdRunningMode;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setBuildNumber(String value) {
        buildNumber = value;
    }

    public String getDeviceId() {
        String value = deviceId;
        ArrayUtils.checkValue(value);
        return value;
    }
}
