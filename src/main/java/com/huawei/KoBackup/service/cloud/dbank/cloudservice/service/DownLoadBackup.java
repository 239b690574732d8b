/*
 * Downloads the per-module database files of one cloud backup into a local folder. doRequest
 * checks its arguments and makes sure the local folder exists. downLoadFiles then lists the
 * backup's cloud folder to map each file name to its download URL and MD5, and fetches each
 * requested module's file in order. The instance remembers how many modules finished, so calling
 * doRequest again on the same object after a failure continues from the module that failed instead
 * of starting over.
 */
package com.huawei.KoBackup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import com.a.a.g;
import com.huawei.KoBackup.service.cloud.common.CloudException;
import com.huawei.KoBackup.service.cloud.common.processor.IProgressCallback;
import com.huawei.KoBackup.service.cloud.dbank.client.DBankResponse;
import com.huawei.KoBackup.service.cloud.dbank.client.DbankClient;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.http.InfoFileDownloader;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.util.FileUtil;
import com.huawei.KoBackup.service.cloud.dbank.config.CloudConfig;
import com.huawei.KoBackup.service.utils.LogUtil;
import com.huawei.KoBackup.service.utils.NetUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DownLoadBackup extends CloudServiceBase {
    private static final String DB_FILE_END = ".db";
    private static final String LOGTAG = "----------DownLoadBackup----------";
    /**
     * Maps each file name to its URL, and the same name with _md5 appended to its checksum.
     */
    private Map fileListMap = new HashMap();
    private int mNextModuleIndex;

    public void doRequest(Context context, String localPath, String cloudPath, boolean isEncrypted, String[] modleNames, IProgressCallback downloadProgress) throws CloudException {
        if (localPath == null || cloudPath == null || modleNames == null) {
            throw new CloudException(-5, "downloadRestoreFiles parameters is null.");
        } else if (FileUtil.isDirExist(localPath) || FileUtil.createDir(localPath)) {
            downLoadFiles(context, localPath, cloudPath, isEncrypted, modleNames, downloadProgress);
        } else {
            throw new CloudException(-9, "create Online File is Failed.");
        }
    }

    private void downLoadFiles(Context context, String localPath, String cloudPath, boolean isEncrypt, String[] fileName, IProgressCallback mProgressCallback) throws CloudException {
        boolean isSuccessful = initDownloadUrl(context, localPath, cloudPath, isEncrypt);
        // A failed or empty listing raises -2 before any file is fetched.
        if (!isSuccessful || this.fileListMap == null) {
            throw new CloudException(-2, "reNewFileListMap failed");
        }
        // Files are saved in a folder named after cloudPath inside localPath; for example,
        // localPath /sdcard/bk and cloudPath b1 give /sdcard/bk/b1.
        String savePath = localPath + File.separator + cloudPath;
        int length = fileName.length;
        // resume after the last module that was downloaded completely
        int index = this.mNextModuleIndex;
        while (index < length) {
            // Abort is checked before each module, and the resulting -11 ends the request in
            // ReqDownLoad without an error message.
            if (isAbort()) {
                throw new CloudException(-11, "");
            }
            // Module names get .db appended, so module contact is looked up as contact.db and its
            // checksum as contact.db_md5.
            String tempName = fileName[index] + DB_FILE_END;
            if (!this.fileListMap.containsKey(tempName)) {
                // A requested module missing from the listing fails the request at that point;
                // earlier modules stay downloaded and counted.
                throw new CloudException(-2, "file not exist");
            }
            InfoFileDownloader infoFileDownloader = new InfoFileDownloader(context);
            String tempURL = (String) this.fileListMap.get(tempName);
            String tempMD5 = (String) this.fileListMap.get(tempName + "_md5");
            try {
                infoFileDownloader.download(tempURL, tempMD5, savePath, tempName, mProgressCallback);
            } catch (IOException e) {
                CloudException cloudException = new CloudException(-2, e.toString());
                // The server address taken from the URL is attached so that the event report built
                // in ReqDownLoad can include it.
                cloudException.addHeader("S-SERVERIP", NetUtil.getServerIp(tempURL));
                throw cloudException;
            }
            // The index advances only after a successful download, which lets a later call resume
            // at the failed module.
            this.mNextModuleIndex++;
            index++;
        }
    }

    private boolean initDownloadUrl(Context context, String localPath, String cloudPath, boolean isEncrypt) {
        DBankResponse response = null;
        try {
            VFS vfs = new VFS(new DbankClient(UserInfo.getSid(), UserInfo.getSecret()));
            String logicPath = isEncrypt ? CloudConfig.getEncryptBackupDir() : CloudConfig.getBackupDir();
            response = vfs.lsdir(logicPath + File.separator + cloudPath, new String[]{"name", "sslUrl", "md5"}, 1);
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "initDownloadUrl Exception");
        }
        if (response != null) {
            VFS.LsResult result = (VFS.LsResult) new g().a(response.getBody(), VFS.LsResult.class);
            if (result != null) {
                VFS.FileMap[] files = result.getChildList();
                if (files != null && files.length != 0) {
                    // The map is replaced only when the listing has entries; an empty or unparsed
                    // listing returns false and keeps the old map.
                    this.fileListMap.clear();
                    for (int i = 0; i < files.length; i++) {
                        this.fileListMap.put(files[i].getName(), files[i].getSSLUrl());
                        this.fileListMap.put(files[i].getName() + "_md5", files[i].getMd5());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected HashMap getDataMap() {
        return null;
    }
}
