package app.backup.media;

import android.content.Context;

import java.util.Set;

/**
 * Mutable holder of backup settings. Fields are public, so they can change without the setters.
 * Nothing is validated, and unset fields stay null or 0.
 */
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

    public void setMode(int mode2) {
        this.mode = mode2;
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

    public void setContext(Context context2) {
        this.context = context2;
    }

    public String getSourceDir() {
        return this.sourceDir;
    }

    public void setBackupName(String backupName2) {
        this.backupName = backupName2;
    }

    public void setCount(int count2) {
        this.count = count2;
    }

    public void setDestDir(String destDir2) {
        this.destDir = destDir2;
    }

    public void setNames(Set<String> names2) {
        this.names = names2;
    }

    public void setSourceDir(String sourceDir2) {
        this.sourceDir = sourceDir2;
    }
}
