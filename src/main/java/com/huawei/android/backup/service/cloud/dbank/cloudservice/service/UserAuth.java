/*
 * Signs in to the cloud store and locates the two backup roots. The constructor stores the token
 * and secret in UserInfo and calls setAuth(true). doRequest then lists the store's root folder. It
 * takes the first child's id as the encrypted root and the second child's id as the plain backup
 * root, so the server's child order decides which is which. Token retries use this class's own
 * static count.
 */
package com.huawei.android.backup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import com.google.gson.Gson;
import com.huawei.android.backup.service.cloud.model.CloudFileInfo;
import com.huawei.android.backup.service.cloud.auth.CloudAuthManager;
import backup.service.cloud.exception.CloudException;
import com.huawei.android.backup.service.cloud.dbank.config.CloudPaths;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;
import com.huawei.android.backup.service.cloud.dbank.nsp.NSPException;
import app.log.BackupLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class UserAuth extends CloudServiceBase {
    public static final String LOGTAG = "UserAuth";
    /**
     * This counter is separate from the ones in ListBackup and VerifyName, because each class
     * declares its own static field.
     */
    private static int count = 0;

    public UserAuth(Context context, String token, String secretKey) {
        UserInfo.setAuthInfo(context, token, secretKey);
        UserInfo.setDBankSecret(secretKey);
        setAuth(true);
    }

    public void doRequest(Context context) throws CloudException {
        setOnlinePath(context);
    }

    @Override
    protected HashMap<String, String> getDataMap() {
        // Built anew on each call from the current UserInfo and CloudPaths values, so a changed
        // token or secret shows up at once.
        HashMap<String, String> map = new HashMap();
        map.put("Url", CloudPaths.getUrl());
        map.put("Token", UserInfo.getToken());
        map.put("ClientID", UserInfo.getClientId());
        map.put("Secret", UserInfo.getDBankSecret());
        return map;
    }

    /**
     * Reports its result by changing CloudPaths, not by a return value. A listing that throws
     * NSPException or IOException is only logged. cloudResponse then stays null and the method
     * returns without changing anything.
     */
    private void setOnlinePath(Context context) throws CloudException {
        CloudResponse cloudResponse = null;
        String accessToken = CloudAuthManager.getInstance(context).getAccessToken(UserInfo.getToken());
        VFS vfs = new VFS(new CloudClient(accessToken));
        try {
            cloudResponse = vfs.lsdir(File.separator, new String[]{"name"}, 2);
        } catch (NSPException e) {
            BackupLog.logError("UserAuth", "setOnliePath:NSPException" + e.getErrorMessage());
        } catch (IOException e) {
            BackupLog.logError("UserAuth", "setOnliePath:IOException");
        }
        if (cloudResponse != null) {
            int status = cloudResponse.getHttpStatus();
            int code = cloudResponse.getCode();
            if (status == 200) {
                // Codes 6 and 102 mean the access token is disabled: refresh it and retry at most twice
                if ((code == 6 || code == 102) && count < 2) {
                    BackupLog.logError("UserAuth", "getEncryptFilesInCloud: accessToken is disable" + cloudResponse.getCode());
                    count++;
                    CloudAuthManager.getInstance(context).setAccessTokenEnabled(false);
                    // When the nested call returns, this call goes on to the checks below. It uses
                    // its own code and whatever count the nested call left.
                    setOnlinePath(context);
                }
                if (count > 1) {
                    BackupLog.logError("UserAuth", "getEncryptFilesInCloud: accessToken is disable,has retry 2 times");
                    count = 0;
                    throw new CloudException(-4, "accessToken is disable");
                }
                count = 0;
                // A nonzero code is logged, and the roots are left as they were.
                if (code != 0) {
                    BackupLog.logError("UserAuth", "NSP STATUS:code = " + code);
                    return;
                }
                VFS.LsResult lsResult = new Gson().fromJson(cloudResponse.getBody(), VFS.LsResult.class);
                if (lsResult != null) {
                    CloudFileInfo[] cloudFileInfoList = lsResult.getChildList();
                    // With fewer than two children the roots are left unchanged, because indexes 0
                    // and 1 are both read below.
                    if (cloudFileInfoList == null || cloudFileInfoList.length < 2) {
                        return;
                    }
                    CloudPaths.setEncryptedRoot(cloudFileInfoList[0].getId());
                    CloudPaths.setBackupRoot(cloudFileInfoList[1].getId());
                    // The segment is added once, so signing in again keeps the same folder.
                    if (!CloudPaths.getBaseDir().endsWith(File.separator + "backupFiles1")) {
                        CloudPaths.setBaseDir(CloudPaths.getBaseDir() + File.separator + "backupFiles1");
                    }
                    return;
                }
                return;
            }
            // Only HTTP 401 reaches the caller, as -4. Other statuses are logged and the method
            // returns normally.
            switch (status) {
                case 401:
                    throw new CloudException(-4, "auth fail:status = " + status);
                default:
                    BackupLog.logError("UserAuth", "HTTP STATUS ERR:status = " + status);
                    return;
            }
        }
    }
}
