/*
 * Bundles the parameters of one media backup or restore task so they travel as a single object,
 * for example from PhotoBackupModule.onRestore to restoreEncryptMediaFile. Each constructor fills
 * a different subset of fields. Any field a constructor skips keeps its Java default (null, 0 or
 * false), so callers must not assume every getter returns a set value. Only filePath can be
 * changed after construction.
 */
package com.huawei.android.backup.service.logic.media;

import android.os.Handler;

import com.huawei.archive.tar.store.AbstractStore;

public class BackupTaskInfo {
    private String fileName;
    private int moduleId;
    private int location;
    private int flag;
    private String filePath;
    private Handler.Callback callback;
    private Object data;

    // 保存本次任务总信息
    private AbstractStore taskInfo;

    /**
     * Set only by the nine-argument and four-argument constructors. The eight-argument constructor
     * leaves it false, which is why PhotoBackupModule passes its secure-file choice in flag as 1
     * or 0 instead.
     */
    private boolean secFile;

    public BackupTaskInfo(int newModuleId, int newlocation, String newFilePath, Handler.Callback newCallback,
        Object newData, AbstractStore totalTaskInfo) {
        this.moduleId = newModuleId;
        this.location = newlocation;
        this.filePath = newFilePath;
        this.callback = newCallback;
        this.data = newData;
        this.taskInfo = totalTaskInfo;
    }

    /**
     * Identical to the nine-argument constructor except that secFile stays false.
     */
    public BackupTaskInfo(String newFileName, int newModuleId, int newlocation, int newFlag, String newFilePath,
        Handler.Callback newCallback, Object newData, AbstractStore totalTaskInfo) {
        this.fileName = newFileName;
        this.moduleId = newModuleId;
        this.location = newlocation;
        this.flag = newFlag;
        this.filePath = newFilePath;
        this.callback = newCallback;
        this.data = newData;
        this.taskInfo = totalTaskInfo;
    }

    public BackupTaskInfo(String newFileName, int newModuleId, int newlocation, int newFlag, String newFilePath,
        Handler.Callback newCallback, Object newData, AbstractStore totalTaskInfo, boolean newSecFile) {
        this.fileName = newFileName;
        this.moduleId = newModuleId;
        this.location = newlocation;
        this.flag = newFlag;
        this.filePath = newFilePath;
        this.callback = newCallback;
        this.data = newData;
        this.taskInfo = totalTaskInfo;
        this.secFile = newSecFile;
    }

    /**
     * Leaves fileName and taskInfo null and moduleId, location and flag at 0. Here the boolean
     * goes into secFile, not into flag, even though its parameter is named newFlag.
     */
    public BackupTaskInfo(String newFPath, Handler.Callback newCallback, boolean newFlag, Object newData) {
        this.filePath = newFPath;
        this.callback = newCallback;
        this.data = newData;
        this.secFile = newFlag;
    }

    public int getLocation() {
        return location;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFlag() {
        return flag;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String newFPath) {
        this.filePath = newFPath;
    }

    public Handler.Callback getCallback() {
        return callback;
    }

    public Object getData() {
        return data;
    }

    public AbstractStore getTaskInfo() {
        return taskInfo;
    }

    public boolean isSecFile() {
        return secFile;
    }
}
