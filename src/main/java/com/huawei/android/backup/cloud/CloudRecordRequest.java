package com.huawei.android.backup.cloud;

import android.os.RemoteException;

import app.log.BackupLog;

import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.cloudservice.account.AccountInfo;

/**
 * Signs the cloud account in at the service, which the service needs before it lists, downloads or
 * deletes cloud records.
 */
public class CloudRecordRequest {
    private int clientId;

    private IRemoteService service;

    private String accountId;

    private String key;

    /**
     * @param clientId the screen's client id at the service
     * @param service the service
     */
    public void addParams(int clientId, IRemoteService service) {
        this.clientId = clientId;
        this.service = service;
    }

    /**
     * @param accountId the account's user id
     * @param key the account's key, sent as the sign-in's extra
     */
    public void addParams(String accountId, String key) {
        this.accountId = accountId;
        this.key = key;
    }

    /**
     * Sends the sign-in with the account's token; the answer comes back as message 26 or 27.
     */
    public void send() {
        if (service == null) {
            return;
        }
        try {
            String token = AccountInfo.getInstance().getAccountToken();
            service.doUserAuthWithUserId(clientId, accountId, token, key);
        } catch (RemoteException e) {
            BackupLog.logError("CloudRecordRequest", "doUserAuth fail.");
        }
    }
}
