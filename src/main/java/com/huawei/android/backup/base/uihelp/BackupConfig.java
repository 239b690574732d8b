/*
 * Holds process-wide backup session state in one shared instance: the backup path and directory,
 * the restore path, the started, paused and finished flags, and progress. Callers read and write
 * it through plain setters and getters. reset clears the paths, the paused and finished flags and
 * progress for a new session, but leaves started unchanged. The static clearMaskConfig writes zero
 * to four mask entries in the "config_info" preferences.
 */
package com.huawei.android.backup.base.uihelp;

import android.content.Context;
import android.os.SystemProperties;

import com.huawei.android.backup.base.preference.ConfigPrefs;

/**
 * Maintains app global environment variables
 */
public class BackupConfig {
    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    private static BackupConfig INSTANCE = new BackupConfig();

    /**
     * The default SDK_VERSION
     */
    private static final int SDK_VERSION = Integer.valueOf(SystemProperties.get("ro.build.version.sdk"))
            .intValue();

    private static boolean initialized = false;

    private String backupPath;

    private String backupDir;

    private String restorePath;

    private String[] pathBuffer = new String[3];

    private int retryLimit = 5;

    private boolean paused = false;

    private boolean finished = false;

    private int progress;

    private boolean started = false;

    public void setRestorePath(String restorePath) {
        this.restorePath = restorePath;
    }

    public boolean isStarted() {
        return this.started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public String getBackupDir() {
        return this.backupDir;
    }

    public void setBackupDir(String backupDir) {
        this.backupDir = backupDir;
    }

    public String getBackupPath() {
        return this.backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    /**
     * is idle
     *
     * @param idle   boolean
     */
    public void setPaused(boolean idle) {
        // The parameter is named idle but is stored as the paused flag.
        this.paused = idle;
    }

    /**
     * is finished
     *
     * @return boolean
     */
    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * reset the path process
     */
    public void reset() {
        // started is not touched here, so a caller that needs it cleared must call
        // setStarted(false) separately.
        this.backupDir = null;
        this.backupPath = null;
        this.restorePath = null;
        this.paused = false;
        this.finished = false;
        this.progress = 0;
    }

    public static BackupConfig getInstance() {
        return INSTANCE;
    }

    /**
     * clear the backup preference info
     *
     * @param context the context
     */
    public static void clearMaskConfig(Context context) {
        // Each call opens the "config_info" store and overwrites all four mask values with 0
        // rather than removing them.
        ConfigPrefs configPrefs = new ConfigPrefs(context, "config_info");
        configPrefs.putInt("mask_width", 0);
        configPrefs.putInt("mask_height", 0);
        configPrefs.putInt("mask_leftx", 0);
        configPrefs.putInt("mask_lefty", 0);
    }
}
