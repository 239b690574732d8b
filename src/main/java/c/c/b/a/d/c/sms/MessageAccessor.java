package c.c.b.a.d.c.sms;

import app.backup.file2.BackupFiles;
import app.vmessage.VMessage;

/**
 * Static pass-throughs to VMessage fields. A null message is treated as empty: getters return ""
 * and setters do nothing.
 */
public class MessageAccessor {

    /**
     * Each getX/setX pair reads and writes the same VMessage field, so a value stored through
     * setAddress comes back from getAddress.
     */
    public static String getAddress(VMessage v) {
        if (v == null)
            return "";
        return v.getSubject();
    }

    public static String getBody(VMessage v) {
        if (v == null)
            return "";
        return v.getBox();
    }

    public static String getSubject(VMessage v) {
        if (v == null)
            return "";
        return v.getDate();
    }

    public static String getDate(VMessage v) {
        if (v == null)
            return "";
        return v.getLocked();
    }


    public static String getType(VMessage v) {
        if (v == null)
            return "";
        return v.getRead();
    }


    public static String getId(VMessage v) {
        if (v == null)
            return "";
        return v.getSimId();
    }

    public static String getStatus(VMessage v) {
        if (v == null)
            return "";
        return v.getTel();
    }

    public static void setAddress(VMessage v, String value) {
        if (v == null)
            return;
        v.setSubject(value);
    }

    public static void setBody(VMessage v, String value) {
        if (v == null)
            return;
        v.setBox(value);
    }

    public static void setSubject(VMessage v, String value) {
        if (v == null)
            return;
        v.setDate(value);
    }

    public static void setDate(VMessage v, String value) {
        if (v == null)
            return;
        v.setLocked(value);
    }


    public static void setType(VMessage v, String value) {
        if (v == null)
            return;
        v.setRead(value);
    }

    public static void setId(VMessage v, String value) {
        if (v == null)
            return;
        v.setSimId(value);
    }


    public static void setStatus(VMessage v, String value) {
        if (v == null)
            return;
        v.setTel(value);
    }

    /**
     * These two take no message and return the current backup path and backup state from
     * BackupFiles.
     */
    public static String getUserAgent() {
        return BackupFiles.getCurrentBackupPath();
    }

    public static int getVersionCode() {
        return BackupFiles.getBackupState();
    }

    /**
     * Passes both strings to BackupFiles.readFileBytes in the given order and returns its result
     * as is.
     */
    public static byte[] encodeWithKey(String key1, String key2) {
        return BackupFiles.readFileBytes(key1,key2);
    }


}
