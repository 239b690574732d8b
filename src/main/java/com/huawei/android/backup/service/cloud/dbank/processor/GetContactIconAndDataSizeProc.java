package com.huawei.android.backup.service.cloud.dbank.processor;

import android.content.Context;
import android.os.Bundle;

import app.log.BackupLog;

import com.google.gson.Gson;
import com.huawei.android.backup.service.cloud.auth.CloudAuthManager;
import com.huawei.android.backup.service.cloud.common.processor.IProcessor;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.CloudServiceBase;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.GetContactIconAndDataSize;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.service.VFS;
import com.huawei.android.backup.service.cloud.dbank.config.CloudPaths;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;
import com.huawei.android.backup.service.cloud.model.CloudFileInfo;

import java.io.File;

/**
 * Reads the size of each file of a backup record and fetches its contact icons. A module that keeps
 * its data in folders of the record (Calendar, Contact, Sms and Mms for messages) leaves its
 * "<module>.db" empty or writes none; the size under that name is then the size of those folders'
 * files, as the restore grid reads a module's size under it.
 */
public class GetContactIconAndDataSizeProc implements IProcessor {
    private final Context context;
    private final String localPath;
    private final String backupName;
    private final boolean isEncrypted;

    public GetContactIconAndDataSizeProc(Context context, String localPath, String backupName,
        boolean isEncrypted) {
        this.context = context;
        this.localPath = localPath;
        this.backupName = backupName;
        this.isEncrypted = isEncrypted;
    }

    @Override
    public void cancel() {
        CloudServiceBase.setAbort();
    }

    @Override
    public Bundle process() {
        Bundle sizes = GetContactIconAndDataSize.doRequest(context, localPath, backupName, isEncrypted);
        Bundle folderSizes = new Bundle();
        for (CloudFileInfo folder : listFolders()) {
            String name = folder.getFileName();
            // Mms holds messages too, which the sms module restores.
            String module =
                "Mms".equals(name) ? "sms" : Character.toLowerCase(name.charAt(0)) + name.substring(1);
            String key = module + ".db";
            Bundle files = GetContactIconAndDataSize.doRequest(context, localPath,
                backupName + File.separator + name, isEncrypted);
            long size = folderSizes.getLong(key);
            for (String file : files.keySet()) {
                size += files.getLong(file);
            }
            folderSizes.putLong(key, size);
        }
        for (String key : folderSizes.keySet()) {
            if (sizes.getLong(key) == 0) {
                sizes.putLong(key, folderSizes.getLong(key));
            }
        }
        return sizes;
    }

    /**
     * The folders at the record's top, or none when the cloud does not list them.
     */
    private CloudFileInfo[] listFolders() {
        try {
            String accessToken =
                CloudAuthManager.getInstance(context).getAccessToken(CloudServiceBase.UserInfo.getToken());
            String root = isEncrypted ? CloudPaths.getEncryptedRoot() : CloudPaths.getBackupRoot();
            CloudResponse resp = new VFS(new CloudClient(accessToken))
                .lsdir(root + File.separator + backupName, new String[] {"name"}, 2);
            if (resp != null && resp.getHttpStatus() == 200 && resp.getCode() == 0) {
                VFS.LsResult result = new Gson().fromJson(resp.getBody(), VFS.LsResult.class);
                if (result != null && result.getChildList() != null) {
                    return result.getChildList();
                }
            }
        } catch (Exception e) {
            BackupLog.logError("CloudServiceBase", "list record folders error.");
        }
        return new CloudFileInfo[0];
    }
}
