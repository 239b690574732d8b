package com.huawei.android.backup.service.cloud.dbank.processor;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.common.processor.IProgressCallback;
import com.huawei.android.backup.service.cloud.common.processor.ISetProgressInfoCallback;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.DownLoadBackup;

/**
 * Downloads the chosen modules of one backup record into the local online folder. One instance
 * keeps its place, so running it again resumes after the last finished module.
 */
public class DownloadProc implements IProcessor, ISetProgressInfoCallback {
    private final Context context;
    private final String localPath;
    private final String backupName;
    private final String[] modules;
    private final boolean isEncrypted;
    private final DownLoadBackup downLoadBackup = new DownLoadBackup();
    private IProgressCallback progressCallback;
    private volatile boolean finished;

    public DownloadProc(Context context, String localPath, String backupName, String[] modules,
        boolean isEncrypted) {
        this.context = context;
        this.localPath = localPath;
        this.backupName = backupName;
        this.modules = modules;
        this.isEncrypted = isEncrypted;
    }

    @Override
    public void setProgressCallback(IProgressCallback callback) {
        progressCallback = callback;
    }

    /**
     * Stops the download through the cloud services' abort, which the clear-flag request clears
     * afterwards. A download that has returned, as when the client declines to try again, has
     * nothing to stop and leaves the abort as it is.
     */
    @Override
    public void cancel() {
        if (!finished) {
            CloudServiceBase.setAbort();
        }
    }

    @Override
    public Bundle process() {
        finished = false;
        try {
            downLoadBackup.doRequest(context, localPath, backupName, isEncrypted, modules, progressCallback);
        } finally {
            finished = true;
        }
        return null;
    }
}
