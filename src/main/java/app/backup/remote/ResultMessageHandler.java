/*
 * Control callback that replaces msg.obj with its own path when message 34 arrives and leaves
 * every other message untouched; it returns false in both cases.
 */
package app.backup.remote;

import android.os.Message;

import com.huawei.KoBackup.service.logic.BackupLogicService;

public class ResultMessageHandler extends BackupLogicService.ControlCallback {

    public final BackupLogicService service;

    public ResultMessageHandler(BackupLogicService service, int clientId, String showName) {
        service.super(clientId, showName);
        this.service = service;
    }

    @Override 
    public boolean onMessage(Message msg) {
        if (msg.what == 34) {
            msg.obj = this.path;
        }
        return false;
    }
}
