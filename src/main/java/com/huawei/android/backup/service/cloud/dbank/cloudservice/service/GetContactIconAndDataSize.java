/*
 * Reads one cloud backup's directory listing to report each entry's size and to store contact
 * avatar images locally. doRequest picks the encrypted or the plain backup root and lists it
 * through getIconFileList. It stores every child's size in the returned Bundle under the child's
 * name. For each .png child, it either writes the inline icon data or, when no installed
 * authenticator matches the account type, downloads the file. Every member is static, including
 * the token-retry counter, which every caller and thread shares.
 */
package com.huawei.android.backup.service.cloud.dbank.cloudservice.service;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.huawei.android.backup.service.cloud.auth.CloudAuthManager;
import backup.service.cloud.exception.CloudException;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.download.CloudFileDownloader;
import com.huawei.android.backup.service.cloud.dbank.cloudservice.util.CacheFileUtil;
import com.huawei.android.backup.service.cloud.dbank.config.CloudPaths;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;
import com.huawei.android.backup.service.cloud.model.CloudFileInfo;
import app.log.BackupLog;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GetContactIconAndDataSize extends CloudServiceBase {
    private static int count = 0;

    /**
     * 发送读取联系人头像和联系人数据大小的请求
     */
    public static Bundle doRequest(Context context, final String rootDir,
            final String backupName, final boolean isEncrypted) throws CloudException {
        CloudFileInfo[] children = null;
        Bundle bundle = new Bundle();
        StringBuilder sslBuilder = new StringBuilder(60);
        if (isEncrypted) {
            sslBuilder.append(CloudPaths.getEncryptedRoot());
        } else {
            sslBuilder.append(CloudPaths.getBackupRoot());
        }
        sslBuilder.append(File.separator).append(backupName);
        // A null child list from the parsed reply ends the request with code -2.
        children = getIconFileList(context, sslBuilder.toString());
        if (children == null) {
            throw new CloudException(-2, "children is null");
        }
        StringBuilder contactIcon = new StringBuilder(60);
        contactIcon.append(rootDir).append(File.separator).append(backupName);
        String path = contactIcon.toString();
        // Read once before the loop, so the authenticator list is not queried for every file.
        Set<String> installedSyncAccountType = getInstalledSyncAccountType(context);
        try {
            for (CloudFileInfo child : children) {
                String name = child.getName();
                // 存储云空间各个数据块的大小
                bundle.putLong(name, child.getSize());
                if (name.endsWith(".png")) {
                    // 查看是否有头像的二进制数据
                    if (child.containsKey("iconData")) {
                        CacheFileUtil.saveIconData(child, path);
                    } else {
                        // 看是否有同步账号的头像png，没有就需要下载
                        String accountType = name.substring(0, name.length() - 4);
                        // Icons for account types with an installed authenticator are not
                        // downloaded.
                        if (!installedSyncAccountType.contains(accountType)) {
                            downloadIconFile(context, child, path);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            BackupLog.logError("CloudServiceBase", "Runtime excute dorequest ERROR!");
            throw new CloudException(-2, e.toString());
        } catch (Exception e) {
            throw new CloudException(-2, e.toString());
        }
        return bundle;
    }

    private static void downloadIconFile(Context context, CloudFileInfo fileInfo,
            String filePath) throws CloudException {
        CloudFileDownloader downloader = new CloudFileDownloader(context);
        try {
            // Passes no progress callback, and any IOException becomes code -2.
            downloader.download(fileInfo.getSslUrl(), fileInfo.getMd5(), filePath,
                    fileInfo.getName(), null);
        } catch (IOException e) {
            throw new CloudException(-2, "download icon file err!");
        }
    }

    /**
     * Collects the type string of every authenticator registered with AccountManager; the set
     * stays empty if no manager is returned.
     */
    private static Set<String> getInstalledSyncAccountType(Context context) {
        Set<String> installedSyncAccountType = new HashSet<String>();
        AccountManager accountManager = AccountManager.get(context);

        if (null != accountManager) {
            AuthenticatorDescription[] types = accountManager.getAuthenticatorTypes();
            for (AuthenticatorDescription type : types) {
                installedSyncAccountType.add(type.type);
            }
        }
        return installedSyncAccountType;
    }

    private static CloudFileInfo[] getIconFileList(Context context, String path)
            throws CloudException {
        CloudResponse resp = null;
        try {
            String accessToken = CloudAuthManager.getInstance(context).getAccessToken(
                    CloudServiceBase.UserInfo.getToken());
            VFS vfs = new VFS(new CloudClient(accessToken));
            // Requests name, iconData, sslUrl, md5 and size for each child. A CloudException while
            // getting the token or listing becomes code -4; other exceptions become -2.
            resp = vfs.lsdir(path, new String[] {"name",
                    "iconData", "sslUrl", "md5",
                    "size"}, 1);
        } catch (CloudException e) {
            throw new CloudException(-4,
                    "accessToken is null");
        } catch (RuntimeException e) {
            BackupLog.logError("CloudServiceBase", "Runtime excute geticonfilelist ERROR!");
            throw new CloudException(-2, e.toString());
        } catch (Exception e) {
            throw new CloudException(-2, e.toString());
        }
        if (resp == null) {
            throw new CloudException(-2, "resp is null");
        }
        // A non-200 status throws -2 before the code is examined, so it is never retried.
        int status = resp.getHttpStatus();
        if (200 != status) {
            throw new CloudException(-2, "response status : " + status);
        }

        int code = resp.getCode();
        // Codes 6 and 102 mark the token disabled and retry by recursion, at most twice. The third
        // call in a chain finds count 2, resets it and throws -4 whatever its reply.
        if ((code == 6 || code == 102) && count < 2) {
            BackupLog.logError("CloudServiceBase", "getIconFileList: accessToken is disable" + resp.getCode());
            count++;
            CloudAuthManager.getInstance(context).setAccessTokenEnabled(false);
            return getIconFileList(context, path);
        }
        if (count > 1) {
            BackupLog.logError("CloudServiceBase", "getIconFileList: accessToken is disable,has retry 2 times");
            count = 0;
            throw new CloudException(-4,
                    "accessToken is disable");
        }
        count = 0;

        // Any other nonzero code gives -2.
        if (0 != code) {
            if ((102 == code)
                    || (6 == code)) {
                throw new CloudException(-3,
                        "responseCode :" + code);
            }
            throw new CloudException(-2, "responseCode :" + code);
        }

        Gson gsonbuild = new Gson();
        VFS.LsResult result = gsonbuild.fromJson(resp.getBody(), VFS.LsResult.class);
        if (null == result) {
            throw new CloudException(-2, "result is null");
        }
        // This may be null; doRequest turns that into an error.
        CloudFileInfo[] fileList = result.getChildList();
        return fileList;
    }

}
