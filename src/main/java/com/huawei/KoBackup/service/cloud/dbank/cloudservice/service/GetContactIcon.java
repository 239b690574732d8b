/*
 * Downloads the icon data stored for one contact entry. It builds the entry's cloud path under
 * either the backup root or the recovery root, then lists that entry's files through VFS. Each
 * listed file that carries iconData is passed to CacheDirHelper.saveIconData with the local target
 * savePath/itemName. Listing failures and save failures both reach the caller as CloudException,
 * so the caller sees either a finished save pass or an exception.
 */
package com.huawei.KoBackup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import com.google.gson.Gson;
import com.huawei.KoBackup.service.cloud.common.CloudException;
import com.huawei.KoBackup.service.cloud.dbank.client.DBankResponse;
import com.huawei.KoBackup.service.cloud.dbank.client.DbankClient;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.helper.CacheDirHelper;
import com.huawei.KoBackup.service.cloud.dbank.config.BackupPathConfig;

import java.io.File;

/**
 * 拉取一个联系人的头像文件并保存到指定目录的服务类.
 */
public class GetContactIcon extends CloudServiceBase
{
    
    /**
     * 将dbank路径下指定的联系人头像文件保存到本地路径.
     * 
     * @param context 上下文环境
     * @param savePath 保存地址
     * @param itemName 联系人条目名称
     * @param isRecovery 是否隐藏恢复路径
     * @throws CloudException 出错异常
     */
    public static void doRequest(final Context context, final String savePath,
        final String itemName, final boolean isRecovery) throws CloudException
    {
        // 拼接头像文件在dbank的路径名称
        StringBuilder filePath = new StringBuilder(60);
        // The isRecovery flag only picks the cloud root; the separator and item name appended
        // after it are the same either way, e.g. root R and item a give R/a.
        if (isRecovery) {
            filePath.append(BackupPathConfig.getRecoveryPath());
        } else {
            filePath.append(BackupPathConfig.getBackupPath());
        }
        filePath.append(File.separator);
        filePath.append(itemName);
        
        // Only the name and iconData metadata are requested for the entry's files, which is all
        // the save step needs.
        VFS.FileMap[] children = getIconFileList(context, filePath.toString());
        // A null listing is treated as an error, whereas an empty array passes and simply saves
        // nothing.
        if (null == children) {
            throw new CloudException(-2, "children is null");
        }
        // 拼接头像文件本地保存路径名称
        StringBuilder saveFullPath = new StringBuilder(60);
        saveFullPath.append(savePath);
        saveFullPath.append(File.separator);
        saveFullPath.append(itemName);
        String nativeSavePath = saveFullPath.toString();
        
        try {
            for (VFS.FileMap child : children) {
                // Only files whose metadata map has an iconData key are saved; the other entries
                // are skipped silently.
                if (child.containsKey("iconData")) {
                    CacheDirHelper.saveIconData(child, nativeSavePath);
                }
            }
        } catch (Exception e) {
            // Any exception from saving, including runtime ones, is rewrapped with code -2 and
            // carries only the exception's text.
            throw new CloudException(-2, e.toString());
        }
    }
    
    /**
     * 获得云盘指定目录下的文件列表.
     * 
     * @param context 上下文环境
     * @param filePath 云盘指定目录路径
     * @throws CloudException 异常信息
     * @return LsResult.getChildList()
     */
    private static VFS.FileMap[] getIconFileList(final Context context, final String filePath)
        throws CloudException
    {
        String[] metaNames = { "name", "iconData" };
        DBankResponse response = null;
        DbankClient client = null;
        try {
            client =
                new DbankClient(CloudServiceBase.UserInfo.getSid(),
                    CloudServiceBase.UserInfo.getSecret());
            VFS vfs = new VFS(client);
            response = vfs.lsdir(filePath, metaNames, 1);
        } catch (Exception e) {
            throw new CloudException(-2, e.toString());
        }
        // The reply is checked in two stages: the transport status must be 200, and then the
        // response code inside the reply decides between parsing and an error.
        int statusCode = response.getStatusCode();
        if (200 != statusCode) {
            throw new CloudException(-2, "response status : " + statusCode);
        }
        int responseCode = response.getResponseCode();
        if (0 == responseCode) {
            Gson gson = new Gson();
            VFS.LsResult lsr = gson.fromJson(response.getContent(), VFS.LsResult.class);
            // A content that Gson turns into null throws here rather than returning null, unlike
            // getRestoreFilesInfo in ListBackup.
            if (null == lsr) {
                throw new CloudException(-2, "result is null");
            }
            return lsr.getChildList();
        } else if (102 == responseCode || 6 == responseCode)
        {
            // Codes 102 and 6 get CloudException code -3, so callers can tell them apart from the
            // general -2 failures below.
            throw new CloudException(-3, "responseCode :" + responseCode);
        } else {
            throw new CloudException(-2, "responseCode :" + responseCode);
        }
    }
    
}
