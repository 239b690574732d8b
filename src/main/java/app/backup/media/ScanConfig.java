package app.backup.media;

import android.content.Context;

import java.util.Set;

/**
 * Mutable holder of scan settings. Fields are public, so setters can be bypassed. Nothing is
 * validated, and unset fields stay null or 0.
 */
public class ScanConfig {
    public Context context;
    public int mediaType;
    public Set<String> excludedNames;
    public String sourceDir;
    public String backupDir;
    public String storePrefix;

    public Context getContext() {
        return this.context;
    }

    public String getSourceDir() {
        return this.sourceDir;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public String getBackupDir() {
        return this.backupDir;
    }

    public String getStorePrefix() {
        return this.storePrefix;
    }

    public Set<String> getExcludedNames() {
        return this.excludedNames;
    }

    public void setContext(Context context2) {
        this.context = context2;
    }

    public void setBackupDir(String backupDir2) {
        this.backupDir = backupDir2;
    }

    public void setStorePrefix(String storePrefix2) {
        this.storePrefix = storePrefix2;
    }

    public void setMediaType(int mediaType2) {
        this.mediaType = mediaType2;
    }

    public void setExcludedNames(Set<String> excludedNames2) {
        this.excludedNames = excludedNames2;
    }

    public void setSourceDir(String sourceDir2) {
        this.sourceDir = sourceDir2;
    }
}
