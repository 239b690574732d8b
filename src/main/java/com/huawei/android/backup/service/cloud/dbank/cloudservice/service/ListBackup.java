/*
 * Rebuilds the local cache of backup descriptions from the cloud. It lists the plain backup root,
 * then the encrypted one, and stores each child folder's description under one cache path. It then
 * moves that cache into the online directory. A child listed with info and infoVersion attributes
 * is written straight from them. Any other child has its info.xml downloaded, and that file is
 * then written back to the folder's attributes through UpdateAttribute. The static count field is
 * shared by the listing path and the download path, and it drives their token retries.
 */
package com.huawei.android.backup.service.cloud.dbank.cloudservice.service;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.huawei.android.backup.service.cloud.model.CloudFileInfo;
import com.huawei.android.backup.service.cloud.auth.CloudAuthManager;
import backup.service.cloud.exception.CloudException;
import com.huawei.android.backup.service.cloud.dbank.config.CloudPaths;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.download.CloudFileDownloader;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.util.CacheFileUtil;
import app.backup.file2.BackupFileHelper;
import app.log.BackupLog;

import java.io.File;
import java.io.IOException;

public class ListBackup extends CloudServiceBase {
    /**
     * Retry counter for token errors. It belongs to the class rather than to a call, so every
     * request made through this class reads and writes the same value.
     */
    private static int count = 0;

    /**
     * Returns null on success and throws CloudException otherwise. It throws -11 when isAbort()
     * reports an abort, which is checked before listing and before each entry. It throws -2 when a
     * listing comes back null or the final move fails.
     */
    public static Bundle doRequest(Context context, String mBackName) throws CloudException {
        String onlinePath = CacheFileUtil.getBackupCachePath(mBackName);
        if (isAbort()) {
            throw new CloudException(-11, "");
        }
        // The flag picks which cloud root is listed. It is switched to true for the second
        // listing.
        boolean isEncrypted = false;
        CloudFileInfo[] plainFileInfoList = getRestoreFilesInfo(context, isEncrypted);
        if (plainFileInfoList == null) {
            throw new CloudException(-2, "children is null");
        }
        isEncrypted = true;
        CloudFileInfo[] aesFileInfoList = getRestoreFilesInfo(context, isEncrypted);
        if (aesFileInfoList == null) {
            throw new CloudException(-2, "children is null");
        }

        // Both loops pass the same onlinePath, so plain and encrypted descriptions land in one
        // cache directory. Only the isEncrypted flag passed on tells later steps which cloud root
        // a folder lives under.
        CloudFileInfo[] cloudFileInfoList = plainFileInfoList;
        int length = plainFileInfoList.length;
        for (int i = 0; i < length; i++) {
            CloudFileInfo cfi = cloudFileInfoList[i];
            if (isAbort()) {
                throw new CloudException(-11, "");
            }
            pushFileInfo2Params(context, cfi, false, onlinePath);
        }

        cloudFileInfoList = aesFileInfoList;
        length = aesFileInfoList.length;
        for (int i = 0; i < length; i++) {
            CloudFileInfo cfi = cloudFileInfoList[i];
            if (isAbort()) {
                throw new CloudException(-11, "");
            }
            pushFileInfo2Params(context, cfi, true, onlinePath);
        }
        // The cache is moved only after every entry has been handled. A false result from
        // moveToOnlineDir becomes a -2 failure.
        if (CacheFileUtil.moveToOnlineDir(mBackName, onlinePath)) {
            return null;
        }
        throw new CloudException(-2, "makeCacheFileToOnlineDir Fail!");
    }

    /**
     * Lists one root and returns its children. When the code is zero but Gson yields no LsResult,
     * it returns an empty array rather than null. Any exception from building the client, creating
     * the root or listing is wrapped as -2.
     */
    private static CloudFileInfo[] getRestoreFilesInfo(Context context, boolean isEncrypted) throws CloudException {
        String searchPath;
        CloudResponse resp = null;
        if (isEncrypted) {
            searchPath = CloudPaths.getEncryptedRoot();
        } else {
            searchPath = CloudPaths.getBackupRoot();
        }
        try {
            VFS vfs = new VFS(new CloudClient(CloudAuthManager.getInstance(context).getAccessToken(UserInfo.getToken())));
            createIfDirNotExist(context, searchPath);
            // Requests these five attributes for each child. Of them, info and infoVersion decide
            // in pushFileInfo2Params whether a download is needed.
            resp = vfs.lsdir(searchPath, new String[]{"name", "createTime", "info", "infoVersion", "dirSize"}, 2);
        } catch (RuntimeException e) {
            BackupLog.logError("CloudServiceBase", "Runtime excute restorefileinfo ERROR!");
            throw new CloudException(-2, e.toString());
        } catch (Exception e) {
            throw new CloudException(-2, e.toString());
        }
        // The abort check comes after the network call, so a cancel during the listing is seen
        // before the response is used.
        if (isAbort()) {
            throw new CloudException(-11, "");
        } else {
            int httpStatus = resp.getHttpStatus();
            if (200 != httpStatus) {
                throw new CloudException(-2, "response status : " + httpStatus);
            }
            int responseCode = resp.getCode();
            // Codes 6 and 102 mean the access token is disabled: refresh it and retry at most twice
            if ((responseCode == 6 || responseCode == 102) && count < 2) {
                BackupLog.logError("CloudServiceBase", "getEncryptFilesInCloud: accessToken is disable" + resp.getCode());
                count++;
                CloudAuthManager.getInstance(context).setAccessTokenEnabled(false);
                return getRestoreFilesInfo(context, isEncrypted);
            }
            // Trace with token errors on every attempt: count goes from 0 to 1 to 2 across two
            // recursive calls. The third call sees count at 2, resets it and throws -3.
            if (count > 1) {
                BackupLog.logError("CloudServiceBase", "getRestoreFilesInfo: accessToken is disable,has retry 2 times");
                count = 0;
                throw new CloudException(-3, "responseCode :" + responseCode);
            } else {
                // Reset so that the next request starts with a full retry budget.
                count = 0;
                if (0 == responseCode) {
                    VFS.LsResult lsResult = new Gson().fromJson(resp.getBody(), VFS.LsResult.class);
                    if (lsResult != null) {
                        return lsResult.getChildList();
                    }
                    return new CloudFileInfo[0];
                } else if (102 == responseCode || 6 == responseCode) {
                    throw new CloudException(-3, "responseCode :" + responseCode);
                } else {
                    throw new CloudException(-2, "responseCode :" + responseCode);
                }
            }
        }
    }

    /**
     * If writeFileInfo fails, the failure is logged and swallowed, so one bad entry does not stop
     * the loop. A false result from the prepare or download step just skips the attribute update.
     */
    private static void pushFileInfo2Params(Context context, CloudFileInfo cfi, boolean isEncrypted, String dstName) throws CloudException {
        if (cfi.getInfo() != null && cfi.getInfoVersion() != null) {
            try {
                CacheFileUtil.writeFileInfo(cfi, dstName);
            } catch (RuntimeException e) {
                BackupLog.logError("CloudServiceBase", "Runtime excute pushfileinfo ERROR!");
            } catch (Exception e) {
                BackupLog.logError("CloudServiceBase", "pushFileInfo2Params Exception");
            }
        } else if (downloadPrepare(dstName, cfi.getName()) && downloadInfoFile(context, dstName, cfi.getName(), isEncrypted)) {
            UpdateAttribute.appendInfo2DirAttr(context, dstName, cfi.getName(), isEncrypted);
        }
    }

    /**
     * Turns serverName/className into an empty folder. The parent is created if missing, an
     * existing target is deleted first so no stale info.xml survives, and the target is created
     * again. Returns false on null arguments or when a path cannot be created.
     */
    private static boolean downloadPrepare(String serverName, String className) throws CloudException {
        boolean isPrepared = false;
        if (serverName == null || className == null) {
            BackupLog.logError("CloudServiceBase", "[downloadPrepare]parameters is null");
        } else if (CacheFileUtil.exists(serverName) || CacheFileUtil.createPath(serverName)) {
            String destPath = serverName + File.separator + className;
            if (CacheFileUtil.exists(destPath)) {
                BackupFileHelper.deleteFilePath(destPath);
            }
            if (CacheFileUtil.createPath(destPath)) {
                isPrepared = true;
            }
        } else {
            BackupLog.logError("CloudServiceBase", "create Online File Failed.");
        }
        return isPrepared;
    }

    /**
     * Lists the backup folder's children with name, sslUrl and md5. It then downloads the child
     * named info.xml into cacheFileName/fileName, passing that child's md5 to the downloader. An
     * empty listing throws -2, and a listing without info.xml returns false.
     */
    private static boolean downloadInfoFile(Context context, String cacheFileName, String fileName, boolean isEncrypted) throws CloudException {
        boolean retValue = false;
        CloudResponse resp = null;
        String dirOrFile;
        try {
            String accessToken = CloudAuthManager.getInstance(context).getAccessToken(UserInfo.getToken());
            VFS vfs = new VFS(new CloudClient(accessToken));
            if (isEncrypted) {
                dirOrFile = CloudPaths.getEncryptedRoot() + File.separator + fileName;
            } else {
                dirOrFile = CloudPaths.getBackupRoot() + File.separator + fileName;
            }
            resp = vfs.lsdir(dirOrFile, new String[]{"name", "sslUrl", "md5"}, 1);
        } catch (RuntimeException e) {
            BackupLog.logError("CloudServiceBase", "Runtime excute downloadfile ERROR!");
            throw new CloudException(-2, e.toString());
        } catch (Exception e) {
            throw new CloudException(-2, e.toString());
        }
        int httpStatus = resp.getHttpStatus();
        if (200 != httpStatus) {
            throw new CloudException(-2, "response status : " + httpStatus);
        }
        int responseCode = resp.getCode();
        handleCode(context, cacheFileName, fileName, isEncrypted, resp, responseCode);
        // handleCode leaves count above zero only right after it counts a token retry, because its
        // other paths reset count or throw. In that case the request is repeated with the same
        // arguments.
        if (count > 0) {
            return downloadInfoFile(context, cacheFileName, fileName, isEncrypted);
        }
        if (0 == responseCode) {
            VFS.LsResult lsr = new Gson().fromJson(resp.getBody(), VFS.LsResult.class);
            if (lsr == null) {
                throw new CloudException(-2, "lsr is null");
            }
            CloudFileInfo childFileList[] = lsr.getChildList();
            if (childFileList == null || childFileList.length == 0) {
                throw new CloudException(-2, "childFileList is null or empty");
            }
            // Only the first child named exactly info.xml is downloaded. The loop stops there.
            for (int i = 0; i < childFileList.length; i++) {
                CloudFileInfo cfi = childFileList[i];
                if (cfi.getName().equals("info.xml")) {
                    CloudFileDownloader cloudFileDownloader = new CloudFileDownloader(context);
                    dirOrFile = cacheFileName + File.separator + fileName;
                    try {
                        cloudFileDownloader.download(cfi.getSslUrl(), cfi.getMd5(), dirOrFile, "info.xml", null);
                        retValue = true;
                    } catch (IOException e) {
                        throw new CloudException(-2, e.toString());
                    }
                    break;
                }
            }
        } else {
            // Codes 102 and 6 end as -3 and any other nonzero code as -2, matching
            // getRestoreFilesInfo.
            if (102 != responseCode) {
                if (6 != responseCode) {
                    throw new CloudException(-2, "responseCode :" + responseCode);
                }
            }
            throw new CloudException(-3, "responseCode :" + responseCode);
        }
        return retValue;
    }

    // Codes 6 and 102 mean the access token is disabled: refresh it and retry at most twice
    private static void handleCode(Context context, String cacheFileName, String fileName, boolean isEncrypted,
            CloudResponse resp, int responseCode) throws CloudException {
        // There are three outcomes. First, count is bumped and the token disabled, so the caller
        // repeats the request. Second, a count already past 1 is reset and -3 is thrown.
        // Otherwise, count is reset and the caller goes on with the response.
        if ((responseCode == 6 || responseCode == 102) && count < 2) {
            BackupLog.logError("CloudServiceBase", "getEncryptFilesInCloud: accessToken is disable" + resp.getCode());
            count++;
            CloudAuthManager.getInstance(context).setAccessTokenEnabled(false);
            return;
        }
        if (count > 1) {
            BackupLog.logError("CloudServiceBase", "downloadInfoFile: accessToken is disable,has retry 2 times");
            count = 0;
            throw new CloudException(-3, "responseCode :" + responseCode);
        }
        count = 0;
    }
}
