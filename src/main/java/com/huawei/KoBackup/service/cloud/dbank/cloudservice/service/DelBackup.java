/*
 * Deletes named backups from the cloud in one rmfile call and reports which names succeeded and
 * which failed. A backup may sit under either the plain or the encrypted backup directory, so
 * doRequest first lists the encrypted directory and flags each name found there, then builds full
 * paths from those flags. handleResponse turns transport and result-code failures into
 * CloudException codes and otherwise returns a Bundle with success and fail string lists.
 */
package com.huawei.KoBackup.service.cloud.dbank.cloudservice.service;

import android.os.Bundle;

import com.a.a.g;
import com.huawei.KoBackup.service.cloud.common.CloudException;
import com.huawei.KoBackup.service.cloud.dbank.client.DBankResponse;
import com.huawei.KoBackup.service.cloud.dbank.client.DbankClient;
import com.huawei.KoBackup.service.cloud.dbank.config.CloudConfig;
import com.huawei.KoBackup.service.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DelBackup extends CloudServiceBase {
    public static final String LOGTAG = "DelBackup";
    private String[] mBackName;
    private boolean[] mIsEncrypted;
    private g gson;
    private VFS vfs;

    public DelBackup(String[] BackarName) {
        // The names are copied, so later changes to the caller's array do not affect this request.
        this.mBackName = (String[]) BackarName.clone();
        this.gson = new g();
        this.vfs = new VFS(new DbankClient(UserInfo.getSid(), UserInfo.getSecret()));
        if (this.mBackName != null && this.mBackName.length > 0) {
            // An empty name array leaves mIsEncrypted null, which makes both the flag update and
            // getFullFileNames skip their work.
            this.mIsEncrypted = new boolean[this.mBackName.length];
        }
    }

    public Bundle doRequest() throws CloudException {
        // Flags must be updated before paths are built; otherwise every name would resolve under
        // the plain backup dir.
        updateEncryptFlags();
        DBankResponse response;
        try {
            // Any exception from rmfile becomes CloudException -2.
            response = this.vfs.rmfile(getFullFileNames());
        } catch (Exception e) {
            throw new CloudException(-2, e.toString());
        }
        return handleResponse(response);
    }

    private void updateEncryptFlags() {
        if (this.mBackName != null && this.mIsEncrypted != null && this.mBackName.length != 0 && this.mBackName.length == this.mIsEncrypted.length) {
            VFS.FileMap[] encryptedFiles = getEncryptFilesInCloud();
            if (encryptedFiles != null) {
                HashMap encryptedFilesMap = new HashMap();
                for (VFS.FileMap fileMap : encryptedFiles) {
                    encryptedFilesMap.put(fileMap.getFileName(), Integer.valueOf(0));
                }
                for (int i = 0; i < this.mBackName.length; i++) {
                    // Matching is by exact file name. For example, with names a and b and only b
                    // listed in the encrypted dir, the flags become false and true.
                    if (encryptedFilesMap.containsKey(this.mBackName[i])) {
                        this.mIsEncrypted[i] = true;
                    } else {
                        this.mIsEncrypted[i] = false;
                    }
                }
            }
        }
    }

    private VFS.FileMap[] getEncryptFilesInCloud() {
        VFS.FileMap[] ret = null;
        String localPath = CloudConfig.getEncryptBackupDir();
        DBankResponse response = null;
        try {
            VFS mVfs = new VFS(new DbankClient(UserInfo.getSid(), UserInfo.getSecret()));
            // createIfDirNotExist runs before the listing, and its return value is ignored.
            createIfDirNotExist(localPath);
            response = mVfs.lsdir(localPath, new String[]{"name", "createTime"}, 2);
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "getEncryptFilesInCloud Exception");
        }
        // A transport failure, a non-200 status or a non-zero result code yields null, which
        // leaves the flags at their current values, false on first use.
        if (response == null || response.getStatusCode() != 200) {
            return null;
        }
        if (response.getResultCode() != 0) {
            return null;
        }
        // The body passed through g.a is cast to LsResult; a null result also yields null.
        VFS.LsResult result = (VFS.LsResult) new g().a(response.getBody(), VFS.LsResult.class);
        if (result != null) {
            ret = result.getChildList();
        }
        return ret;
    }

    private Bundle handleResponse(DBankResponse response) throws CloudException {
        if (response == null) {
            throw new CloudException(-1, "response status : response is null.");
        }
        int resNum = response.getStatusCode();
        if (200 != resNum) {
            throw new CloudException(-2, "response status : " + resNum);
        }
        int responsecode = response.getResultCode();
        if (responsecode != 0) {
            // Result codes 102 and 6 map to CloudException -3, the code that ReqDownLoad and
            // ReqUpload answer with message 27; every other non-zero code maps to -2.
            if (102 == responsecode || 6 == responsecode) {
                throw new CloudException(-3, "responseCode :" + responsecode);
            }
            throw new CloudException(-2, "responseCode :" + responsecode);
        }
        VFS.Result result = (VFS.Result) this.gson.a(response.getBody(), VFS.Result.class);
        if (result == null) {
            throw new CloudException(-2, "result is null");
        }
        VFS.FileMap[] succ = result.getSuccessList();
        VFS.Error[] fail = result.getFailList();
        // Both lists must be present, even if empty, or the response counts as an error.
        if (succ == null || fail == null) {
            throw new CloudException(-2, "list is null");
        }
        Bundle ret = new Bundle();
        ArrayList<String> successList = new ArrayList<>();
        ArrayList<String> failList = new ArrayList<>();
        ret.putStringArrayList("success", successList);
        ret.putStringArrayList("fail", failList);
        int length = succ.length;
        for (int i = 0; i < length; i++) {
            successList.add(succ[i].getFileName());
        }
        length = fail.length;
        for (int i2 = 0; i2 < length; i2++) {
            failList.add(fail[i2].getFileName());
        }
        return ret;
    }

    private String[] getFullFileNames() {
        if (this.mBackName == null || this.mIsEncrypted == null || this.mBackName.length == 0 || this.mBackName.length != this.mIsEncrypted.length) {
            return null;
        }
        int count = this.mBackName.length;
        String[] fullFileNames = new String[count];
        for (int i = 0; i < count; i++) {
            // For example, a name x flagged as encrypted becomes the encrypted backup dir, a
            // separator, then x.
            fullFileNames[i] = (this.mIsEncrypted[i] ? CloudConfig.getEncryptBackupDir() : CloudConfig.getBackupDir()) + File.separator + this.mBackName[i];
        }
        return fullFileNames;
    }
}
