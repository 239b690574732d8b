/*
 * Checks whether a backup name is free in the cloud. It lists the encrypted or plain backup root,
 * chosen by the flag given at construction. It returns false as soon as a child has exactly that
 * name and true if none does. Token errors 6 and 102 are retried by calling doRequest again,
 * guided by this class's static count through handleCode.
 */
package com.huawei.android.backup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import com.google.gson.Gson;
import com.huawei.android.backup.service.cloud.model.CloudFileInfo;
import com.huawei.android.backup.service.cloud.auth.CloudAuthManager;
import backup.service.cloud.exception.CloudException;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;
import com.huawei.android.backup.service.cloud.dbank.config.CloudPaths;
import app.log.BackupLog;

public class VerifyName extends CloudServiceBase {
    public static final String LOGTAG = "VerifyName";
    /**
     * Shared by all instances. handleCode increments it on a token error and resets it otherwise.
     */
    private static int count = 0;
    private Context context;
    private VFS vfs;
    private String mBackName;
    private boolean isEncrypted;
    private Gson gson;

    public VerifyName(Context context, String backName, boolean isEncrypted) {
        this.context = context;
        this.gson = new Gson();
        this.mBackName = backName;
        this.isEncrypted = isEncrypted;
    }

    /**
     * Every call, a retry included, fetches the access token again and builds a new VFS. So a
     * retry after the token was disabled uses whatever the auth manager returns at that point.
     */
    public boolean doRequest() throws CloudException {
        String accessToken = CloudAuthManager.getInstance(context).getAccessToken(UserInfo.getToken());
        this.vfs = new VFS(new CloudClient(accessToken));
        CloudResponse cloudResponse = null;
        try {
            String currentBackUpRootPath = null;
            if (this.isEncrypted) {
                currentBackUpRootPath = CloudPaths.getEncryptedRoot();
            } else {
                currentBackUpRootPath = CloudPaths.getBackupRoot();
            }
            createIfDirNotExist(context, currentBackUpRootPath);
            cloudResponse = this.vfs.lsdir(currentBackUpRootPath, new String[]{"name"}, 2);
        } catch (RuntimeException e) {
            BackupLog.logError("VerifyName", "Runtime excute veryfyname dorequest ERROR!");
        } catch (Exception exc) {
            throw new CloudException(-2, exc.toString());
        }
        if (null == cloudResponse) {
            throw new CloudException(-2, "response status : response is null.");
        }
        int httpStatus = cloudResponse.getHttpStatus();
        if (200 != httpStatus) {
            throw new CloudException(-2, "response status : " + httpStatus);
        }
        int responseCode = cloudResponse.getCode();
        handleCode(cloudResponse, responseCode);
        // count is above zero only right after handleCode has counted a retry, so in that case the
        // whole request is repeated.
        if (count > 0) {
            return doRequest();
        }
        VFS.LsResult result = null;
        if (0 == responseCode) {
            result = this.gson.fromJson(cloudResponse.getBody(), VFS.LsResult.class);
        } else if (102 == responseCode || 6 == responseCode) {
            throw new CloudException(-3, "responseCode :" + responseCode);
        } else {
            throw new CloudException(-2, "responseCode :" + responseCode);
        }
        if (result == null) {
            throw new CloudException(-2, "result is null");
        }
        CloudFileInfo[] resultlist = result.getChildList();
        if (resultlist == null) {
            throw new CloudException(-2, "");
        }
        // The comparison is exact and case-sensitive. With children a and b and the name b, the
        // loop returns false at the second entry.
        int length = resultlist.length;
        for (int i = 0; i < length; i++) {
            if (this.mBackName.equals(resultlist[i].getName())) {
                return false;
            }
        }
        return true;
    }

    // Codes 6 and 102 mean the access token is disabled: refresh it and retry at most twice
    private void handleCode(CloudResponse cloudResponse, int responseCode) throws CloudException {
        // Bumps count and disables the token so that doRequest repeats. After two retries, a count
        // past 1 is reset and -3 is thrown. Any other code resets count and lets doRequest go on.
        if ((responseCode == 6 || responseCode == 102) && count < 2) {
            BackupLog.logError("VerifyName", "doRequest: accessToken is disable" + cloudResponse.getCode());
            count++;
            CloudAuthManager.getInstance(this.context).setAccessTokenEnabled(false);
            return;
        }
        if (count > 1) {
            BackupLog.logError("VerifyName", "doRequest: accessToken is disable,has retry 2 times");
            count = 0;
            throw new CloudException(-3, "accessToken is disable");
        }
        count = 0;
    }
}
