/*
 * Keeps process-wide UI state for backup flows in public static fields, with a getter and a setter
 * for each one. The fields can also be written directly, and no method validates or synchronizes,
 * so the last write wins.
 */
package app.ui.util;

public class BackupFlags {
    public static String pendingAutoBackupType = "";
    /**
     * The boolean flags start false and stay so until a setter or a direct write changes them.
     */
    public static boolean mediaEncryptDialogShown = false;
    public static boolean backupToMate = false;
    public static boolean mateDialogCancelled = false;
    public static boolean mateDialogShowing = false;
    public static boolean encryptDialogShown = false;
    public static boolean encryptPageOpened = false;

    /**
     * Stores the argument as given, null included, so the getter can return null afterwards.
     */
    public static void setPendingAutoBackupType(String autoBackupType) {
        pendingAutoBackupType = autoBackupType;
    }

    public static String getPendingAutoBackupType() {
        return pendingAutoBackupType;
    }

    public static boolean isEncryptDialogShown() {
        return encryptDialogShown;
    }

    public static void setEncryptDialogShown(boolean shown) {
        encryptDialogShown = shown;
    }

    public static boolean isBackupToMate() {
        return backupToMate;
    }

    public static void setBackupToMate(boolean toMate) {
        backupToMate = toMate;
    }

    public static boolean isMateDialogShowing() {
        return mateDialogShowing;
    }

    public static void setMateDialogShowing(boolean showing) {
        mateDialogShowing = showing;
    }

    public static boolean isMediaEncryptDialogShown() {
        return mediaEncryptDialogShown;
    }

    public static void setMediaEncryptDialogShown(boolean shown) {
        mediaEncryptDialogShown = shown;
    }

    public static void setEncryptPageOpened(boolean opened) {
        encryptPageOpened = opened;
    }

    public static boolean isEncryptPageOpened() {
        return encryptPageOpened;
    }

    public static void setMateDialogCancelled(boolean cancelled) {
        mateDialogCancelled = cancelled;
    }

    public static boolean isMateDialogCancelled() {
        return mateDialogCancelled;
    }
}
