package com.huawei.android.backup.service.cloud.auth;

import android.content.Context;
import android.text.TextUtils;

import app.log.BackupLog;

import com.google.gson.Gson;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Trades the account's token for an access token to the cloud space and keeps it until a call
 * finds it disabled.
 */
public class CloudAuthManager {
    private static CloudAuthManager instance;

    private String accessToken;

    private String tokenAccount;

    private boolean accessTokenEnabled = false;

    private CloudAuthManager() {
    }

    public static synchronized CloudAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudAuthManager();
        }
        return instance;
    }

    /**
     * Returns the access token kept for this account token, or asks the server for a new one when
     * there is none or it was disabled. Null when the server gives none.
     */
    public synchronized String getAccessToken(String accountToken) {
        if (!accessTokenEnabled || accessToken == null || !TextUtils.equals(accountToken, tokenAccount)) {
            accessToken = requestAccessToken(accountToken);
            tokenAccount = accountToken;
            accessTokenEnabled = true;
        }
        return accessToken;
    }

    public synchronized void setAccessTokenEnabled(boolean enabled) {
        accessTokenEnabled = enabled;
    }

    private String requestAccessToken(String accountToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account_token", accountToken);
        try {
            CloudResponse response = new CloudClient(null).callService("nsp.oauth.getAccessToken", params);
            if (response.getHttpStatus() != 200 || response.getCode() != 0) {
                BackupLog.logError("CloudAuthManager", "getAccessToken refused, code = ", response.getCode());
                return null;
            }
            Map<?, ?> body = new Gson().fromJson(response.getBody(), Map.class);
            return body == null ? null : (String) body.get("access_token");
        } catch (Exception e) {
            BackupLog.logError("CloudAuthManager", "getAccessToken Exception");
            return null;
        }
    }
}
