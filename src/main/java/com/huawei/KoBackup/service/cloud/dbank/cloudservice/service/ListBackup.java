/*
 * Rebuilds the local cache of backup records from the cloud. doRequest lists the folders under
 * both the backup root and the recovery root and writes each folder's info into a temporary
 * directory derived from cacheDir. It then passes that directory and cacheDir to
 * CacheDirHelper.makeCacheFileToOnlineDir. A folder whose listing already carries its info is
 * saved directly; otherwise its info.xml is downloaded and appended to its attributes through
 * UpdateAttribute. isAbort() is polled between network calls and between folders, and a true
 * result ends the request with CloudException -11.
 */
package com.huawei.KoBackup.service.cloud.dbank.cloudservice.service;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.huawei.KoBackup.service.cloud.common.CloudException;
import com.huawei.KoBackup.service.cloud.dbank.client.DBankResponse;
import com.huawei.KoBackup.service.cloud.dbank.client.DbankClient;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.download.InfoFileDownloader;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.helper.CacheDirHelper;
import com.huawei.KoBackup.service.cloud.dbank.config.BackupPathConfig;
import com.huawei.KoBackup.service.logic.FileHelper;
import com.huawei.KoBackup.service.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * 获取备份记录列表的服务类.
 */
public class ListBackup extends CloudServiceBase
{
   
    /**
     * 执行列出备份记录服务.
     * 
     * @param context
     *            上下文
     * @param cacheDir
     *            临时文件路径
     * @return 始终返回null
     * @throws CloudException
     *             异常信息
     */
    public static Bundle doRequest(final Context context, final String cacheDir)
            throws CloudException
    {
        // data is never assigned, so a successful call always returns null; results reach the
        // caller only through the cache directory.
        Bundle data = null;
        String tempCacheDir = CacheDirHelper.getTempCacheDir(cacheDir);
        // The abort check runs before any listing and again before each folder, so an abort always
        // ends the request before makeCacheFileToOnlineDir is reached.
        if (isAbort()) {
            throw new CloudException(-11, "");
        }
        // Both listings are fetched before any folder is processed, so a failure in the recovery
        // listing stops the request before any folder info is written.
        VFS.FileMap[] children = getRestoreFilesInfo(context, false);
        // getRestoreFilesInfo returns null when the listing content parses to null, and that case
        // becomes an error here; an empty array just means there are no folders.
        if (null == children) {
            throw new CloudException(-2, "children is null");
        }
        VFS.FileMap[] recoveryChildren = getRestoreFilesInfo(context, true);
        if (null == recoveryChildren) {
            throw new CloudException(-2, "children is null");
        }
        // Backup folders are processed first with isRecovery false, then recovery folders with
        // true. The flag decides which cloud root a later info.xml download and attribute update
        // use.
        for (VFS.FileMap child : children) {
            if (isAbort()) {
                throw new CloudException(-11, "");
            }
            pushFileInfo2Params(context, child, false, tempCacheDir);
        }
        for (VFS.FileMap recoveryChild : recoveryChildren) {
            if (isAbort()) {
                throw new CloudException(-11, "");
            }
            pushFileInfo2Params(context, recoveryChild, true, tempCacheDir);
        }
        // makeCacheFileToOnlineDir runs only after every folder has been processed; a false result
        // fails the whole request with -2.
        if (!CacheDirHelper.makeCacheFileToOnlineDir(cacheDir, tempCacheDir)) {
            throw new CloudException(-2, "makeCacheFileToOnlineDir Fail!");
        }
        return data;
    }
    
    /**
     * 通过dbank接口获取所有备份文件夹信息.
     * 
     * @param context
     *            上下文
     * @param isRecovery
     *            是否隐藏恢复路径
     * @return 返回获取的文件夹信息
     * @throws CloudException
     *             异常信息
     */
    private static VFS.FileMap[] getRestoreFilesInfo(final Context context, final boolean isRecovery)
            throws CloudException
    {
        String dirPath = null;
        if (isRecovery) {
            dirPath = BackupPathConfig.getRecoveryPath();
        } else {
            dirPath = BackupPathConfig.getBackupPath();
        }
        final DBankResponse response;
        try {
            DbankClient client = new DbankClient(CloudServiceBase.UserInfo.getSid(),
                    CloudServiceBase.UserInfo.getSecret());
            VFS vfs = new VFS(client);
            // createIfDirNotExist runs on the root before it is listed. An exception from it, from
            // building the client or from lsdir becomes CloudException -2.
            createIfDirNotExist(dirPath);
            // Requests the name, createTime, info, infoVersion and dirSize metadata. info and
            // infoVersion are what pushFileInfo2Params checks to decide whether a download can be
            // skipped.
            response = vfs.lsdir(dirPath, new String[] { "name",
                    "createTime", "info", "infoVersion", "dirSize" }, 2);
        } catch (Exception e) {
            throw new CloudException(-2, e.toString());
        }
        // Checked after the network call, so an abort requested during a slow listing takes effect
        // before the reply is parsed.
        if (isAbort()) {
            throw new CloudException(-11, "");
        }
        int statusCode = response.getStatusCode();
        if (200 != statusCode) {
            throw new CloudException(-2, "response status : " + statusCode);
        }
        
        // Response code 0 parses the content; 102 and 6 map to -3 and any other code to -2, the
        // same scheme as the other listings.
        int responseCode = response.getResponseCode();
        if (0 == responseCode) {
            Gson gson = new Gson();
            VFS.LsResult lsr = gson.fromJson(response.getContent(),
                    VFS.LsResult.class);
            if (null == lsr) {
                // Null here is not an error by itself; doRequest turns it into one.
                return null;
            }
            return lsr.getChildList();
        } else if (102 == responseCode || 6 == responseCode)
        {
            throw new CloudException(-3, "responseCode :" + responseCode);
        } else {
            throw new CloudException(-2, "responseCode :" + responseCode);
        }
    }
    
    /**
     * 获取备份文件夹的信息并写入临时缓存目录.
     * 
     * @param context
     *            上下文
     * @param child
     *            备份文件夹信息
     * @param isRecovery
     *            是否恢复
     * @param cacheDir
     *            临时文件路径
     * @throws CloudException
     *             失败异常
     */
    private static void pushFileInfo2Params(final Context context,
            final VFS.FileMap child, final boolean isRecovery, final String cacheDir)
            throws CloudException
    {
        // Both infoVersion and info must be present in the listing for it to be saved directly; if
        // either is missing, info.xml is fetched instead.
        if (child.getBackupFileInfoVersion() != null
       && child.getBackupFileInfo() != null) {
            try {
                CacheDirHelper.saveBackupInfo(child, cacheDir);
            } catch (Exception e) {
                // A failure to save one folder's info is only logged, so the remaining folders are
                // still processed and the request can still succeed.
                LogUtil.e("CloudServiceBase", "pushFileInfo2Params Exception");
            }
        } else {
            // The && short-circuits: nothing is downloaded if the local folder could not be
            // prepared, and the attribute update runs only after a download returns true. A false
            // result skips the update silently. A CloudException from downloadInfoFile is not
            // caught and ends the whole request.
            if (downloadPrepare(cacheDir, child.getName())
                && downloadInfoFile(context, cacheDir, child.getName(), isRecovery))
            {
                UpdateAttribute.appendInfo2DirAttr(cacheDir, child.getName(), isRecovery);
            }
        }
        
    }
    
    /**
     * 准备本地下载目录：确保缓存目录存在，并重新创建备份文件夹.
     * 
     * @param path
     *            备份文件路径
     * @param name
     *            备份文件名称
     * @return 是否准备成功
     * @throws CloudException
     *             异常信息
     */
    private static boolean downloadPrepare(final String path, final String name)
            throws CloudException
    {
        if (path == null || name == null) {
            LogUtil.e("CloudServiceBase", "[downloadPrepare]parameters is null");
            return false;
        }
        // Creating the cache root is attempted only when it does not exist; an existing root or a
        // successful creation leads to the branch below.
        if (!CacheDirHelper.isFileExist(path)
        && !CacheDirHelper.createDir(path)) {
            LogUtil.e("CloudServiceBase", "create Online File Failed.");
            return false;
        } else {
            String folderPath = path + File.separator + name;
            // An existing folder of that name is passed to FileHelper.deleteFile before createDir
            // is called again. The return value follows createDir alone, whatever the delete did.
            if (CacheDirHelper.isFileExist(folderPath)) {
                FileHelper.deleteFile(folderPath);
            }
            if (CacheDirHelper.createDir(folderPath)) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * 下载备份信息文件.
     * 
     * @param context
     *            上下文
     * @param path
     *            备份文件路径
     * @param infoFolderName
     *            备份文件夹名称
     * @param isRecovery
     *            是否恢复
     * @return 是否下载成功
     * @throws CloudException
     *             异常信息
     */
    private static boolean downloadInfoFile(final Context context,
            final String path, final String infoFolderName,
            final boolean isRecovery) throws CloudException
    {
        final DBankResponse response;
        try {
            DbankClient client = new DbankClient(CloudServiceBase.UserInfo.getSid(),
                    CloudServiceBase.UserInfo.getSecret());
            VFS vfs = new VFS(client);
            final String dbankPath;
            if (isRecovery) {
                // The cloud folder path is the recovery or backup root, chosen by isRecovery, plus
                // the separator and the folder name, mirroring the local path built below.
                dbankPath = BackupPathConfig.getRecoveryPath() + File.separator + infoFolderName;
            } else {
                dbankPath = BackupPathConfig.getBackupPath() + File.separator + infoFolderName;
            }
            // Lists the folder's files with name, sslUrl and md5, the values the download step
            // reads.
            response = vfs.lsdir(dbankPath, new String[] { "name",
                    "sslUrl", "md5" }, 1);
        } catch (Exception e) {
            throw new CloudException(-2, e.toString());
        }
        int statusCode = response.getStatusCode();
        if (200 != statusCode) {
            throw new CloudException(-2, "response status : " + statusCode);
        }
        
        int responseCode = response.getResponseCode();
        if (0 == responseCode) {
            Gson gson = new Gson();
            VFS.LsResult lsr = gson.fromJson(response.getContent(),
                    VFS.LsResult.class);
            if (null == lsr) {
                throw new CloudException(-2, "lsr is null");
            } else {
                VFS.FileMap[] childFileList = lsr.getChildList();
                // Unlike a null listing in getRestoreFilesInfo, a missing or empty child list here
                // is an error.
                if (null == childFileList || childFileList.length == 0) {
                    throw new CloudException(-2, "childFileList is null or empty");
                }
                for (int i = 0; i < childFileList.length; i++) {
                    // Only the first child named exactly info.xml is downloaded, and the method
                    // returns as soon as it is handled. false is returned when no child has that
                    // name.
                    if (!childFileList[i].getName().equals("info.xml")) {
                        continue;
                    }
                    InfoFileDownloader infoFileDownloader =  new InfoFileDownloader(context);
                    VFS.FileMap child = childFileList[i];
                    String localPath = path + File.separator + infoFolderName;
                    String fUrl = child.getSSLUrl();
                    try {
                        // The file is written as info.xml inside path/infoFolderName, the folder
                        // downloadPrepare just recreated, with the listed md5 passed alongside the
                        // URL. An IOException becomes -2.
                        infoFileDownloader.download(fUrl, child.getMd5(),
                                localPath, "info.xml", null);
                        return true;
                    } catch (IOException e) {
                        throw new CloudException(-2, e.toString());
                    }
                }
                return false;
            }
        } else if (102 == responseCode || 6 == responseCode)
        {
            throw new CloudException(-3, "responseCode :" + responseCode);
        } else {
            throw new CloudException(-2, "responseCode :" + responseCode);
        }
    }
}
