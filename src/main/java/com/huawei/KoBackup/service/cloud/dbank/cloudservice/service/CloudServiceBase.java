/*
 * Holds the process-wide session for cloud requests and builds the signed parameter map that each
 * request sends. UserInfo keeps the device identity, token, client credentials and the sid/secret
 * pair in static fields; setAuthInfo must run first so that DeviceID and DeviceType are filled.
 * getMap merges a subclass's getDataMap with common fields. After a new token, the Key field is
 * signed once with the token credentials and afterwards with sid/secret. setAbort and clearAbort
 * toggle a static abort flag and push it to the HTTP sender and the info-file downloader.
 */
package com.huawei.KoBackup.service.cloud.dbank.cloudservice.service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.huawei.KoBackup.service.cloud.dbank.client.DBankResponse;
import com.huawei.KoBackup.service.cloud.dbank.client.DbankClient;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.http.HttpRequestSender;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.http.InfoFileDownloader;
import com.huawei.KoBackup.service.cloud.dbank.cloudservice.util.TimeUtil;
import com.huawei.KoBackup.service.cloud.dbank.config.CloudConfig;
import com.huawei.KoBackup.service.utils.DigestUtil;
import com.huawei.KoBackup.service.utils.LogUtil;

import java.util.HashMap;
import java.util.UUID;

public abstract class CloudServiceBase {
    private static final String IMEI_TYPY = "0";
    public static final String LOGTAG = "CloudServiceBase";
    private static final String MEID_TYPE = "2";
    /**
     * Volatile so that a setAbort from one thread is seen by loops polling isAbort on another,
     * such as the module loop in DownLoadBackup.
     */
    private static volatile boolean abortDoingFlag = false;
    private static boolean isAuth = false;
    /**
     * Set when a new token is stored and cleared by the next getCommonMap call, so only one
     * request is signed with the token credentials.
     */
    private static boolean isUserAuth = false;

    public static class UserInfo {
        private static final String TAG = "UserInfo";
        private static String mClientId;
        private static String mDBankSecret;
        private static String mDeviceId;
        private static String mDeviceType;
        private static String mSecret;
        private static String mSid;
        private static String mToken;

        public static String getSid() {
            return mSid;
        }

        public static String getSecret() {
            return mSecret;
        }

        public static String getmToken() {
            return mToken;
        }

        /**
         * Storing a token sets isUserAuth, which switches the next request's Key to the
         * token-based signature.
         */
        public static void setmToken(String mToken) {
            UserInfo.mToken = mToken;
            isUserAuth = true;
        }

        public static String getDeviceId() {
            return mDeviceId;
        }

        public static String getDeviceType() {
            return mDeviceType;
        }

        public static void setClientId(String mClientId) {
            UserInfo.mClientId = mClientId;
        }

        public static String getClientId() {
            return mClientId;
        }

        public static void setDBankSecret(String mKey) {
            mDBankSecret = mKey;
        }

        public static String getDBankSecret() {
            return mDBankSecret;
        }

        public static void saveServerData(String sid, String secret) {
            mSid = sid;
            mSecret = secret;
        }

        public static void cleanServerData() {
            mSecret = "";
            mSid = "";
        }

        /**
         * Fills the identity that every common map uses: the device id, the device type, then the
         * token, which also sets up the one-time token signature.
         */
        public static void setAuthInfo(Context context, String Token, String NickName) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            mDeviceId = calcDeviceId(context);
            // CDMA phones identify by MEID, all others by IMEI
            if (2 == telephonyManager.getPhoneType()) {
                mDeviceType = CloudServiceBase.MEID_TYPE;
            } else {
                mDeviceType = CloudServiceBase.IMEI_TYPY;
            }
            setmToken(Token);
            CloudConfig.setNickName(NickName);
        }

        /**
         * Falls back in order from the telephony device id to a digest of the Wi-Fi MAC address,
         * then to a random UUID. If an exception is thrown before a value is found, null is
         * returned and stored as the device id.
         */
        private static String calcDeviceId(Context context) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            String deviceId = null;
            try {
                deviceId = telephonyManager.getDeviceId();
                if (deviceId == null) {
                    WifiInfo wifiInfo = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
                    if (wifiInfo != null) {
                        deviceId = DigestUtil.digest(wifiInfo.getMacAddress());
                    }
                }
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "calcDeviceId Exception");
            }
            return deviceId;
        }
    }

    public static boolean isAuth() {
        return isAuth;
    }

    public static void setAuth(boolean listCmd) {
        isAuth = listCmd;
    }

    public static void setAbort() {
        abortDoingFlag = true;
        InfoFileDownloader.setAbort();
        HttpRequestSender.setAbort();
    }

    public static void clearAbort() {
        abortDoingFlag = false;
        InfoFileDownloader.clearAbort();
        HttpRequestSender.clearAbort();
    }

    public static boolean isAbort() {
        return abortDoingFlag;
    }

    protected HashMap getDataMap() {
        return new HashMap();
    }

    /**
     * Data entries go in first and common entries second, so the common value wins on a key clash;
     * a null data map contributes nothing.
     */
    protected HashMap getMap() {
        HashMap paramMap = new HashMap();
        HashMap dataMap = getDataMap();
        if (dataMap != null) {
            paramMap.putAll(dataMap);
        }
        paramMap.putAll(getCommonMap());
        return paramMap;
    }

    private static HashMap getCommonMap() {
        HashMap temp = new HashMap();
        // One timestamp serves both the Ts field and the Key signature, so the signed string
        // matches the Ts that is sent.
        String ts = TimeUtil.getTimestamp();
        // sid is omitted only before saveServerData or cleanServerData has run, while the field is
        // still null.
        if (UserInfo.getSid() != null) {
            temp.put("sid", UserInfo.getSid());
        }
        temp.put("Ts", ts);
        temp.put("Language", TimeUtil.getLanguage());
        temp.put("DeviceID", UserInfo.getDeviceId());
        temp.put("DeviceType", UserInfo.getDeviceType());
        temp.put("TerminalType", TimeUtil.getTerminalType());
        // the first request after a new token is signed with the token and client credentials
        if (isUserAuth) {
            temp.put("Key", getAuthKey(UserInfo.getmToken(), ts, UserInfo.getClientId(), UserInfo.getDBankSecret()));
            isUserAuth = false;
        } else {
            temp.put("Key", getAuthKey(UserInfo.getSid(), UserInfo.getSecret(), ts));
        }
        return temp;
    }

    /**
     * The digest input is ts, token, device id, device type, terminal type, client id and client
     * secret, joined with no separators; a null part is appended as the text null.
     */
    private static String getAuthKey(String accountId, String ts, String clientId, String key) {
        String string = new StringBuffer(ts).append(accountId).append(UserInfo.getDeviceId())
                .append(UserInfo.getDeviceType()).append(TimeUtil.getTerminalType()).append(clientId).append(key)
                .toString();
        return DigestUtil.digest(string);
    }

    /**
     * Same layout, with sid in place of the token and secret in place of the client id and client
     * secret.
     */
    private static String getAuthKey(String sid, String secret, String ts) {
        String string = new StringBuffer(ts).append(sid).append(UserInfo.getDeviceId())
                .append(UserInfo.getDeviceType()).append(TimeUtil.getTerminalType()).append(secret).toString();
        return DigestUtil.digest(string);
    }

    /**
     * Returns false for a null name or any directory other than the encrypted backup dir, and true
     * otherwise, even when listing or creating fails, because exceptions are only logged.
     */
    protected static boolean createIfDirNotExist(String dirName) {
        if (dirName == null || !dirName.equals(CloudConfig.getEncryptBackupDir())) {
            return false;
        }
        try {
            VFS vfs = new VFS(new DbankClient(UserInfo.getSid(), UserInfo.getSecret()));
            DBankResponse response = vfs.lsdir(dirName, new String[]{"name"}, 2);
            // 9005: directory does not exist in the cloud
            if (response != null && 200 == response.getStatusCode() && 9005 == response.getResultCode()) {
                // The folder created is backupFiles1 under the root dir, not dirName itself.
                vfs.mkdir(CloudConfig.getRootDir(), new String[]{"backupFiles1"});
            }
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "createIfDirNotExist Exception");
        }
        return true;
    }
}
