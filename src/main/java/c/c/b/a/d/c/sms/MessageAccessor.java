/*
 * Wraps VMessage field access and backup file helpers as static calls. Each getter returns an
 * empty string when the message is null and otherwise passes the message's own value through. Each
 * setter does nothing for a null message. The last three methods forward directly to BackupFiles
 * with no checks of their own.
 */
package c.c.b.a.d.c.sms;

import app.backup.file2.BackupFiles;
import app.vmessage.VMessage;

public class MessageAccessor {

    /**
     * Each getX/setX pair reads and writes the same VMessage field, so a value stored through
     * setSubject comes back from getSubject.
     */
    public static String getSubject(VMessage v) {
        // A null message yields "" rather than null, so callers can compare or concatenate without
        // checking first. A value from a non-null message is returned unchanged.
        if (v == null)
            return "";
        return v.getSubject();
    }

    public static String getBox(VMessage v) {
        if (v == null)
            return "";
        return v.getBox();
    }

    public static String getDate(VMessage v) {
        if (v == null)
            return "";
        return v.getDate();
    }

    public static String getLocked(VMessage v) {
        if (v == null)
            return "";
        return v.getLocked();
    }


    public static String getRead(VMessage v) {
        if (v == null)
            return "";
        return v.getRead();
    }


    public static String getSimId(VMessage v) {
        if (v == null)
            return "";
        return v.getSimId();
    }

    public static String getTel(VMessage v) {
        if (v == null)
            return "";
        return v.getTel();
    }

    public static void setSubject(VMessage v, String value) {
        // Skipping the write for a null message means the caller gets no signal that nothing was
        // stored.
        if (v == null)
            return;
        v.setSubject(value);
    }

    public static void setBox(VMessage v, String value) {
        if (v == null)
            return;
        v.setBox(value);
    }

    public static void setDate(VMessage v, String value) {
        if (v == null)
            return;
        v.setDate(value);
    }

    public static void setLocked(VMessage v, String value) {
        if (v == null)
            return;
        v.setLocked(value);
    }


    public static void setRead(VMessage v, String value) {
        if (v == null)
            return;
        v.setRead(value);
    }

    public static void setSimId(VMessage v, String value) {
        if (v == null)
            return;
        v.setSimId(value);
    }


    public static void setTel(VMessage v, String value) {
        if (v == null)
            return;
        v.setTel(value);
    }

    /**
     * Unlike the message accessors, these backup helpers add no null handling. Arguments and
     * results pass straight through to BackupFiles.
     */
    public static String getCurrentBackupPath() {
        return BackupFiles.getCurrentBackupPath();
    }

    public static int getBackupState() {
        return BackupFiles.getBackupState();
    }

    public static byte[] readFileBytes(String dirPath, String fileName) {
        return BackupFiles.readFileBytes(dirPath,fileName);
    }


}
