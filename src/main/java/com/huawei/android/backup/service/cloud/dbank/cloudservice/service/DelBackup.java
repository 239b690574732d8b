/*
 * Deletes named backups from the cloud store in one request and reports the result for each name.
 * The constructor copies the names and builds a VFS client from the access token read at that
 * moment. doRequest then runs three steps in order: updateEncryptFlags lists the encrypted root
 * and marks each name found there, and getFullFileNames prefixes each name with the encrypted or
 * the plain backup root according to that mark. vfs.rmfile sends the delete, and handleResponse
 * turns the reply into a Bundle or a CloudException. The token-retry counter is static, so every
 * instance shares it.
 */
package com.huawei.android.backup.service.cloud.dbank.cloudservice.service;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.huawei.android.backup.service.cloud.auth.CloudAuthManager;
import backup.service.cloud.exception.CloudException;
import com.huawei.android.backup.service.cloud.dbank.config.CloudPaths;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudClient;
import com.huawei.android.backup.service.cloud.dbank.nsp.CloudResponse;
import com.huawei.android.backup.service.cloud.model.CloudFileInfo;
import app.log.BackupLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 删除云端备份功能
 *
 */
public class DelBackup extends CloudServiceBase {
    public static final String LOGTAG = "DelBackup";

    private Context context;

    private VFS vfs;

    private String[] mBackName;

    /**
     * Runs parallel to mBackName: entry i is true when name i was found under the encrypted root.
     * It stays null when no names are given, which makes updateEncryptFlags do nothing and
     * getFullFileNames return an empty array.
     */
    private boolean[] mIsEncrypted;

    /**
     * Static, so the retry count is shared by every instance and thread; each exit of
     * getEncryptFilesInCloud past its retry branch sets it back to 0.
     */
    private static int count = 0;

    private Gson gson;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param name 删除的备份名称
     */
    public DelBackup(Context context, String[] name) {
        mBackName = name.clone();
        this.context = context;
        gson = new Gson();
        String accessToken = CloudAuthManager.getInstance(context)
                .getAccessToken(CloudServiceBase.UserInfo.getToken());
        // The delete request later goes through this client, built with the token read here;
        // getEncryptFilesInCloud builds its own client on each call.
        vfs = new VFS(new CloudClient(accessToken));

        if (null != mBackName && mBackName.length > 0) {
            mIsEncrypted = new boolean[mBackName.length];
        }
    }

    /**
     * 向云端发送删除的请求
     *
     * @return Bundle success是个ArrayList<String>, 删除成功的BackName列表;fail是个ArrayList<String>,
     *         删除失败的BackName列表.
     * @throws CloudException 请求失败时抛出的异常
     */
    public Bundle doRequest() throws CloudException {
        Bundle result = null;
        CloudResponse resp = null;
        // Must run before getFullFileNames, because the root chosen for each name depends on these
        // flags. Listing failures are logged, not thrown, and leave every flag false.
        updateEncryptFlags();
        try {
            String[] filelist = getFullFileNames();
            resp = vfs.rmfile(filelist);
        } catch (RuntimeException e) {
            BackupLog.logError(LOGTAG, "Runtime excute dorequest ERROR!");
            throw new CloudException(-2, e.toString());
        } catch (Exception e) {
            throw new CloudException(-2, e.toString());
        }

        result = handleResponse(resp);
        return result;
    }

    /**
     * Marks name i as encrypted when the encrypted-root listing has a child with the same file
     * name. For example, a listing {"a","b"} and names {"b","c"} give flags {true,false}. A null
     * or empty listing leaves the flags at their default of false.
     */
    private void updateEncryptFlags() {
        if (null == mBackName || null == mIsEncrypted || //
                0 == mBackName.length || mBackName.length != mIsEncrypted.length) {
            return;
        }
        CloudFileInfo[] backupList = getEncryptFilesInCloud();
        if (null != backupList && backupList.length > 0) {
            // Only the keys matter; the map gives constant-time membership tests against the
            // listing.
            HashMap<String, Integer> backupMap = new HashMap<String, Integer>();
            for (CloudFileInfo backup : backupList) {
                backupMap.put(backup.getFileName(), 0);
            }
            int nameCount = mBackName.length;
            for (int i = 0; i < nameCount; i++) {
                if (backupMap.containsKey(mBackName[i])) {
                    mIsEncrypted[i] = true;
                } else {
                    mIsEncrypted[i] = false;
                }
            }
        }
    }

    /**
     * 获取云端已加密的文件列表
     *
     * @return 已加密的文件列表
     */
    private CloudFileInfo[] getEncryptFilesInCloud() {
        CloudFileInfo[] onlineBackupList = null;
        String encryptedRoot = CloudPaths.getEncryptedRoot();
        CloudResponse resp = null;
        try {
            String accessToken = CloudAuthManager.getInstance(context).getAccessToken(
                    CloudServiceBase.UserInfo.getToken());
            VFS vfs = new VFS(new CloudClient(accessToken));
            createIfDirNotExist(context, encryptedRoot);
            // Lists the encrypted root, asking only for name and createTime. Exceptions are logged
            // and leave resp null, which falls through to an empty result.
            resp = vfs.lsdir(encryptedRoot,
                    new String[] {"name", "createTime"},
                    2);
        } catch (RuntimeException e) {
            BackupLog.logError(LOGTAG, "Runtime getEncryptFilesInCloud Exception");
        } catch (Exception e) {
            BackupLog.logError(LOGTAG, "getEncryptFilesInCloud Exception");
        }
        // Codes 6 and 102 are treated as a disabled access token: the token is marked disabled and
        // the listing is retried by recursion, at most twice. Trace: a first reply of 6 sets count
        // to 1, a second sets it to 2, and the third call, arriving with count 2, skips this
        // branch.
        if (resp != null
                && (resp.getCode() == 6 || resp.getCode() == 102) && count < 2) {
            BackupLog.logError(LOGTAG, "getEncryptFilesInCloud: accessToken is disable" + resp.getCode());
            count++;
            CloudAuthManager.getInstance(context).setAccessTokenEnabled(false);
            return getEncryptFilesInCloud();
        }
        // Only the third call of such a chain reaches this point, so its reply is replaced by an
        // empty array whatever it was, and the counter is reset for the next caller.
        if (count > 1) {
            BackupLog.logError(LOGTAG, "getEncryptFilesInCloud: accessToken is disable,has retry 2 times,return"
                    + " false");
            count = 0;
            return new CloudFileInfo[0];
        }
        count = 0;
        // A non-200 status, a nonzero code or an unparsable body each give an empty array; a
        // parsed result may still yield a null child list, which updateEncryptFlags checks for.
        if (resp != null && resp.getHttpStatus() == 200) {
            if (0 != resp.getCode()) {
                return new CloudFileInfo[0];
            }

            Gson gsonbuilds = new Gson();
            VFS.LsResult result = gsonbuilds.fromJson(resp.getBody(), VFS.LsResult.class);
            if (result == null) {
                return new CloudFileInfo[0];
            }
            onlineBackupList = result.getChildList();
        } else {
            onlineBackupList = new CloudFileInfo[0];
        }

        return onlineBackupList;
    }

    /**
     * Maps the delete reply to a Bundle or an error. A null reply gives -1, a non-200 status -2,
     * codes 102 and 6 give -3, any other nonzero code -2, and a body missing either list -2. On
     * success, "success" holds the names of the deleted entries and "fail" the names from the
     * error entries.
     */
    private Bundle handleResponse(CloudResponse resp) throws CloudException {
        Bundle bundle = null;
        if (null == resp) {
            throw new CloudException(-1,
                    "response status : response is null.");
        }
        int status = resp.getHttpStatus();
        if (200 != status) {
            throw new CloudException(-2, "response status : " + status);
        }

        int code = resp.getCode();
        if (0 != code) {
            if ((102 == code)
                    || (6 == code)) {
                throw new CloudException(-3,
                        "responseCode :" + code);
            }
            throw new CloudException(-2, "responseCode :" + code);
        }
        VFS.Result result = gson.fromJson(resp.getBody(), VFS.Result.class);
        if (result == null) {
            throw new CloudException(-2, "result is null");
        }
        CloudFileInfo[] succFiles = result.getSuccessList();
        VFS.Error[] failFiles = result.getFailList();
        if ((null == succFiles || null == failFiles)) {
            throw new CloudException(-2, "list is null");
        }
        bundle = new Bundle();

        ArrayList<String> succlist = new ArrayList<String>();
        ArrayList<String> faillist = new ArrayList<String>();
        bundle.putStringArrayList("success", succlist);
        bundle.putStringArrayList("fail", faillist);
        for (CloudFileInfo succFile : succFiles) {
            succlist.add(succFile.getFileName());
        }
        for (VFS.Error failFile : failFiles) {
            faillist.add(failFile.getFileName());
        }

        return bundle;
    }

    /**
     * Builds one cloud path per name, in the same order, using the root its flag selects. For
     * example, name "B1" flagged encrypted gives the encrypted root, then the separator, then
     * "B1". Missing or mismatched arrays give an empty array.
     */
    private String[] getFullFileNames() {
        String[] fullNames = null;
        if (null == mBackName || null == mIsEncrypted //
                || 0 == mBackName.length || mBackName.length != mIsEncrypted.length) {
            fullNames = new String[0];
            return fullNames;
        }
        int nameCount = mBackName.length;
        fullNames = new String[nameCount];
        for (int i = 0; i < nameCount; i++) {
            String fullName =
                    (mIsEncrypted[i] ? CloudPaths.getEncryptedRoot() : CloudPaths.getBackupRoot())
                            + File.separator + mBackName[i];
            fullNames[i] = fullName;
        }
        return fullNames;
    }
}
