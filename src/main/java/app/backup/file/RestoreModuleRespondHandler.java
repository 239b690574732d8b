/*
 * Routes service messages to a RestoreGridSelectOperation and to messageCallback. Code 33 feeds
 * app info, extra info and the result into the operation, code 79 refreshes other app info and app
 * states, and codes 11 and 16 only notify the callback. Every message is dropped while no restore
 * operation is available.
 */
package app.backup.file;

import android.os.Bundle;
import android.os.Message;

import app.backup.media.load.ResponseService;
import app.log.BackupLog;

/**
 * 服务信息获取、与服务执行
 */
public class RestoreModuleRespondHandler extends ResponseService {
    public RestoreGridSelectOperation restoreModule;

    @Override
    public void handleOtherMessage(Message msg) {
        // Looked up once and kept; when the lookup returns null, it is tried again on the next
        // message.
        if (restoreModule == null) {
            restoreModule = getRestoreModule();
        }
        if (restoreModule == null || msg == null) {
            return;
        }
        int messageCode = msg.what;
        BackupLog.logInfo("GetRestoreModuleRespondService", "messageCode =", messageCode);
        switch (messageCode) {
            case 11:
                if (messageCallback != null) {
                    messageCallback.handleResume();
                }
                break;
            case 16:
                if (messageCallback != null) {
                    messageCallback.handleMessageFlagged(msg, true);
                }
                break;
            case 33:
                Bundle data = msg.getData();
                // The bundle is parsed for app info and extra info before onResult, and the
                // callback's handleStart runs after all three.
                restoreModule.parseAppInfo(data);
                restoreModule.parseExtraInfo(data);
                restoreModule.onResult(data);
                if (messageCallback != null) {
                    messageCallback.handleStart();
                }
                break;
            case 79:
                restoreModule.onMessage(msg);
                restoreModule.queryAllAppsOtherInfo(msg);
                restoreModule.updateAllAppsState();
                if (messageCallback != null) {
                    messageCallback.handleStop();
                }
                break;
            default:
                break;
        }
    }

    public RestoreGridSelectOperation getRestoreModule() {
        if (serviceHolder != null && serviceHolder instanceof RestoreGridSelectOperation) {
            return (RestoreGridSelectOperation) serviceHolder;
        }
        return null;
    }
}
