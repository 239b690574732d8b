/*
 * Cloud callback that starts a local restore of its stored modules when message 8 arrives,
 * building a BackupCommand with the stored extras. Messages 7 and 10 are ignored. Any other
 * message goes to the service's processMessage, and pending directories are deleted when that call
 * returns true.
 */
package app.backup.remote;

import android.os.Bundle;
import android.os.Message;

import app.backup.control.BackupCommandHandler;
import app.backup.file2.BackupFileHelper;

import com.huawei.KoBackup.service.logic.BackupLogicService;

public class RestoreMessageHandler extends BackupLogicService.CloudCallback {

    public final BackupLogicService service;
    public final Bundle extras;

    public RestoreMessageHandler(BackupLogicService service, int clientId, String path, String showName, String[] modules, Bundle extras) {
        service.super(clientId, path, showName, modules);
        this.service = service;
        this.extras = extras;
    }

    @Override
    public boolean onMessage(Message msg) {
        // Every branch returns false, whatever the message.
        int what = msg.what;
        if (what == 8) {
            BackupCommandHandler.BackupCommand command = new BackupCommandHandler.BackupCommand(this.service, path, subPath, modules, service.new ControlCallback(clientId));
            command.setExtras(this.extras);
            BackupCommandHandler.restoreModules(command);
            return false;
        } else if (what != 10 && what != 7) {
            if (this.service.processMessage(msg)) {
                BackupFileHelper.deletePendingDirs();
            }
            return false;
        }
        return false;
    }
}
