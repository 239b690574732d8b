/*
 * Cloud callback created by BackupRemoteStub.getAllBackupFileList for a single online temp path.
 * When message 12 arrives, it runs BackupCommandHandler's local listing on that path with the
 * caller's extras, and reports through a new ControlCallback for the same clientId.
 */
package app.backup.remote;

import android.os.Bundle;
import android.os.Message;

import app.backup.control.BackupCommandHandler;

import com.huawei.KoBackup.service.logic.BackupLogicService;

public class OnlineFileListHandler extends BackupLogicService.CloudCallback {
    public final BackupRemoteStub stub;
    public final Bundle extras;

    public OnlineFileListHandler(BackupRemoteStub stub, int clientId, String path, String showId, Bundle extras) {
        // CloudCallback is an inner class of BackupLogicService, so the stub's service is the
        // outer instance that supplies clientId and path.
        stub.service.super(clientId, path, showId);
        this.stub = stub;
        this.extras = extras;
    }

    @Override 
    public boolean onMessage(Message msg) {
        // Every other message is left unhandled, and false is returned.
        if (msg.what == 12) {
            String[] paths = {this.path};
            BackupLogicService service = this.stub.service;
            return BackupCommandHandler.getAllBackupFileList(service, paths, this.extras, service.new ControlCallback(this.clientId));
        }
        return false;
    }
}
