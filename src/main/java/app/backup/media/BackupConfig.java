/*
 * Mutable holder of backup settings: a Context, a backup name, an int mode, a set of names, a
 * count, and destination and source directories. Each field is public and also has a plain getter
 * and setter. There is no validation, and unset fields keep Java's null or zero.
 */
package app.backup.media;

import android.content.Context;

import java.util.Set;

public class BackupConfig {
    public Context context;
    public String backupName;
    public int mode;
    public Set<String> names;
    public int count;
    public String destDir;
    public String sourceDir;

    public Context getContext() {
        return this.context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCount() {
        return this.count;
    }

    public String getDestDir() {
        return this.destDir;
    }

    public int getMode() {
        return this.mode;
    }

    public String getBackupName() {
        return this.backupName;
    }

    public Set<String> getNames() {
        return this.names;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getSourceDir() {
        return this.sourceDir;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDestDir(String destDir) {
        this.destDir = destDir;
    }

    /**
     * The set is stored by reference, so changes the caller makes to it later show through
     * getNames.
     */
    public void setNames(Set<String> names) {
        this.names = names;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }
}
