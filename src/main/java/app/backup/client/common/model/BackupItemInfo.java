package app.backup.client.common.model;

import app.backup.file2.ArrayUtils;

import com.huawei.android.backup.service.utils.BackupConstant;

/**
 * Progress and result record for one backup item. Most getters pass the boxed value to
 * ArrayUtils.checkValue before returning it.
 */
public class BackupItemInfo {
    public int dataSize;
    public int errorCode;
    public int fileCount;
    public String filePath;
    public boolean finished;
    public boolean hidden;
    public String label;
    public int maxProgress;
    public String pkgName;
    public int progress;
    public boolean selected;
    public boolean enabled;
    public int resStepEnd;
    public int resStep;
    public int successCount;
    public int taskId;
    public long timestamp;
    public int type;
    public int selectMode;
    public int appCheckType;
    public String extraInfo;
    public boolean apkInstalled;

    public BackupItemInfo() {
        this.type = 0;
        this.resStep = 0;
        this.resStepEnd = 0;
        this.finished = false;
        this.hidden = false;
        this.timestamp = 0;
    }

    /**
     * The field defaults are set first, then type is overwritten by the argument. Progress and
     * counts stay 0.
     */
    public BackupItemInfo(int taskId, int errCode, int type, int retryCount) {
        this.type = 0;
        this.resStep = 0;
        this.resStepEnd = 0;
        this.finished = false;
        this.hidden = false;
        this.timestamp = 0;
        this.taskId = taskId;
        this.errorCode = errCode;
        this.type = type;
        this.retryCount = retryCount;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        Integer value = this.taskId;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setTaskType(int type) {
        this.type = type;
    }

    public int getTaskType() {
        return this.type;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        Integer value = this.progress;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setMax(int max) {
        this.maxProgress = max;
    }

    public int getMax() {
        Integer value = this.maxProgress;
        ArrayUtils.checkValue(value);
        return value;
    }

    /**
     * Stored in resStep, which autoProgressPlus adds per call for packages not on the single-step
     * lists.
     */
    public void setResStep(int resStep) {
        this.resStep = resStep;
    }

    /**
     * Stored in resStepEnd, which setFinalProgressPlus adds to progress once.
     */
    public void setResStepEnd(int resStepEnd) {
        this.resStepEnd = resStepEnd;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        Integer value = this.errorCode;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        String value = this.pkgName;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setSelected(boolean isSelect) {
        this.selected = isSelect;
    }

    public boolean getSelected() {
        Boolean value = this.selected;
        ArrayUtils.checkValue(value);
        return value;
    }

    /**
     * Sets the four counters in one call. resStep, resStepEnd, finished, label and pkgName are left
     * unchanged.
     */
    public void updateInfo(int max, int progress, int successCount, int errorCode) {
        this.maxProgress = max;
        this.progress = progress;
        this.successCount = successCount;
        this.errorCode = errorCode;
    }

    public int getSuccessCount() {
        Integer value = this.successCount;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getDataSize() {
        Integer value = this.dataSize;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setDataSize(int datasize) {
        this.dataSize = datasize;
    }

    public boolean getEnabled() {
        Boolean value = this.enabled;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFilepath(String filepath) {
        this.filePath = filepath;
    }

    public String getFilepath() {
        String value = this.filePath;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * The no-arg constructor leaves this at 0.
     */
    public int retryCount;

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        Boolean value = this.finished;
        ArrayUtils.checkValue(value);
        return value;
    }

    public void setFileCount(int num) {
        this.fileCount = num;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    // Listed packages advance one unit at a time, all others by the configured step.
    public void autoProgressPlus() {
        if (BackupConstant.getSingleStepModules().contains(this.pkgName) || BackupConstant.getSingleStepPackages().contains(this.pkgName)) {
            this.progress++;
        } else {
            // For example, progress 10 with resStep 5 becomes 15. With resStep at its default of 0, progress
            // does not move.
            this.progress += this.resStep;
        }
    }

    /**
     * For example, progress 90 with resStepEnd 10 becomes 100. The result is not capped at maxProgress.
     */
    public void setFinalProgressPlus() {
        this.progress += this.resStepEnd;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The item's name is the module's logic name or the app's package name.
     */
    public void setName(String name) {
        setPkgName(name);
    }

    /**
     * The list titles app rows by their file path and other rows by the task id's string.
     */
    public void setAppName(String appName) {
        setFilepath(appName);
    }

    public void setTitleResId(int titleResId) {
        setTaskId(titleResId);
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setAppCheckType(int appCheckType) {
        this.appCheckType = appCheckType;
    }

    /**
     * Bytes chosen for the item, kept as timestamp (the list sums sizes from it); the entry count
     * goes through setCount.
     */
    public void setSize(long size) {
        setTimestamp(size);
    }

    public void setCount(int count) {
        setDataSize(count);
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isEnabled() {
        return getEnabled();
    }

    public boolean isSelected() {
        return getSelected();
    }

    public String getFilePath() {
        return getFilepath();
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }

    public int getMaxProgress() {
        return getMax();
    }

    public void updateCounts(int max, int progress, int successCount, int errorCode) {
        updateInfo(max, progress, successCount, errorCode);
    }

    public void setStep(int step) {
        setResStep(step);
    }

    /**
     * The step that each restore progress message advances the item by.
     */
    public void setExtraStep(int step) {
        setResStep(step);
    }

    public void advance() {
        autoProgressPlus();
    }

    /**
     * Set when the app's apk was installed after the restore; the row then shows it installed.
     */
    public void setCompleted(boolean completed) {
        setFinished(completed);
        this.apkInstalled = completed;
    }

    public boolean isApkInstalled() {
        return apkInstalled;
    }

    /**
     * One more entry of the item is backed up (message 0, which also brings the entries handled
     * so far as the success count); the result row shows this count as the progress.
     */
    public void addSuccessCount() {
        this.progress++;
    }
}
