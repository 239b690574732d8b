package com.huawei.android.backup.service.cloud.dbank.cloudservice.service;

import android.content.Context;

import app.log.BackupLog;

import com.huawei.android.backup.service.cloud.auth.CloudAuthManager;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;

import java.io.File;
import java.util.HashMap;

/**
 * Base for cloud service calls. It holds the static session data and the abort flag shared by all
 * instances.
 */
public abstract class CloudServiceBase {
    /**
     * Volatile so that an abort set on one thread is seen by a transfer loop running on another.
     */
    private static volatile boolean abortDoingFlag = false;
    private static boolean isAuth = false;

    /**
     * The signed-in user's session data.
     */
    public static class UserInfo {
        private static String mToken;
        private static String mClientId;
        private static String mDBankSecret;

        public static String getToken() {
            return mToken;
        }

        public static String getClientId() {
            return mClientId;
        }

        public static void setDBankSecret(String secret) {
            mDBankSecret = secret;
        }

        public static String getDBankSecret() {
            return mDBankSecret;
        }

        public static void setAuthInfo(Context context, String token, String clientId) {
            mToken = token;
            mClientId = clientId;
        }
    }

    public static boolean isAuth() {
        return isAuth;
    }

    public static void setAuth(boolean auth) {
        isAuth = auth;
    }

    /**
     * clearAbort must run before the next transfer or it stops at once.
     */
    public static void setAbort() {
        abortDoingFlag = true;
    }

    public static void clearAbort() {
        abortDoingFlag = false;
    }

    public static boolean isAbort() {
        return abortDoingFlag;
    }

    protected HashMap<String, String> getDataMap() {
        return new HashMap<String, String>();
    }

    /**
     * Makes the cloud folder when the server reports it missing (9005). A failure is only logged.
     */
    protected static void createIfDirNotExist(Context context, String dirName) {
        if (dirName == null) {
            return;
        }
        try {
            String accessToken = CloudAuthManager.getInstance(context).getAccessToken(UserInfo.getToken());
            VFS vfs = new VFS(new CloudClient(accessToken));
            CloudResponse response = vfs.lsdir(dirName, new String[] {"name"}, 2);
            if (response != null && 200 == response.getHttpStatus() && 9005 == response.getCode()) {
                File dir = new File(dirName);
                vfs.mkdir(dir.getParent(), new String[] {dir.getName()});
            }
        } catch (Exception e) {
            BackupLog.logError("CloudServiceBase", "createIfDirNotExist Exception");
        }
    }
}
