/*
 * Cloud callback created by BackupRemoteStub.getRestoreModulesInfo for online temp paths. When
 * message 24 arrives, it copies the caller's extras, adds the message data under "OnlineFileSize",
 * and issues BackupCommandHandler.getRestoreModulesInfo locally for the same path and clientId.
 */
package app.backup.remote;

import android.os.Bundle;
import android.os.Message;

import app.backup.control.BackupCommandHandler;

import com.huawei.KoBackup.service.logic.BackupLogicService;

public class OnlineFileSizeHandler extends BackupLogicService.CloudCallback {
    public final BackupRemoteStub stub;
    public final Bundle extras;

    public OnlineFileSizeHandler(BackupRemoteStub stub, int clientId, String path, String showId, Bundle extras) {
        stub.service.super(clientId, path, showId);
        this.stub = stub;
        this.extras = extras;
    }

    @Override 
    public boolean onMessage(Message msg) {
        // A null message and any message other than 24 return true without any further work.
        if (msg != null) {
            if (msg.what != 24) {
                return true;
            }
            // Copying extras first keeps the caller's Bundle unchanged when the sizes are added.
            Bundle bund = new Bundle(this.extras);
            bund.putBundle("OnlineFileSize", msg.getData());
            BackupLogicService service = this.stub.service;
            BackupCommandHandler.getRestoreModulesInfo(service, this.path, this.subPath, bund, service.new ControlCallback(this.clientId));
        }
        return true;
    }
}
