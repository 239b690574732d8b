/*
 * Mutable holder of scan settings: a Context, a media type, a set of excluded names, source and
 * backup directories, and a store prefix, each with a plain getter and setter and no validation.
 * setExcludedNames keeps the caller's set object itself, so later changes the caller makes are
 * seen through getExcludedNames.
 */
package app.backup.media;

import android.content.Context;

import java.util.Set;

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

    public void setContext(Context context) {
        this.context = context;
    }

    public void setBackupDir(String backupDir) {
        this.backupDir = backupDir;
    }

    public void setStorePrefix(String storePrefix) {
        this.storePrefix = storePrefix;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setExcludedNames(Set<String> excludedNames) {
        this.excludedNames = excludedNames;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }
}
