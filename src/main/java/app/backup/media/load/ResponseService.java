/*
 * Turns remote callbacks into Handler messages. sendRequest and setState post to a
 * ResponseHandler, which calls dispatchMessage on its thread while enabled is true. Four message
 * codes go to the StateListener stored by setTimeLeft, and every other code goes to
 * handleOtherMessage. The setters store the operation holder and the listeners, and reset clears
 * all three.
 */
package app.backup.media.load;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.log.BackupLog;
import app.observer.MessageListener;
import app.observer.RemoteObserver;
import app.observer.StateListener;

import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.service.utils.BackupConstant;

public class ResponseService implements RemoteObserver {
    public OperationHolder serviceHolder = null;

    public MessageListener messageCallback = null;

    public StateListener eventListener = null;

    /**
     * Checked when a message is delivered, not when it is posted, so setRunning(false) also drops
     * messages already in the queue.
     */
    public boolean enabled = true;

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs this service.
     */
    public Handler handler = new ResponseHandler(this);

    public static boolean isEnabled(ResponseService service) {
        return service.enabled;
    }

    public void dispatchMessage(Message msg) {
        int msgWhat = msg.what;
        // Codes 19, 1052, 1055 and 2000 map to init failure, disconnect, abort and time-out. A
        // missing listener makes these no-ops.
        switch (msgWhat) {
            case 19:
                if (null != eventListener) {
                    eventListener.onDisable();
                }
                break;

            case 1052:
                if (null != eventListener) {
                    eventListener.onComplete();
                }
                break;

            case 1055:
                if (null != eventListener) {
                    eventListener.onCancel();
                }
                break;

            case 2000:
                if (null != eventListener) {
                    eventListener.onEnable();
                }
                break;

            default:
                handleOtherMessage(msg);
                break;
        }
    }

    @Override
    public void reset() {
        serviceHolder = null;
        messageCallback = null;
        eventListener = null;
    }

    @Override
    public void setRunning(boolean isEnabled) {
        enabled = isEnabled;
    }

    @Override
    public void setConfig(OperationHolder serviceHolder) {
        this.serviceHolder = serviceHolder;
    }

    @Override
    public void addListener(MessageListener callback) {
        this.messageCallback = callback;
    }

    @Override
    public void setTimeLeft(StateListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void sendRequest(RemoteObserver.Counts messageInfo, String msgContent, Bundle msgData,
                            IRemoteClientCallback callback) {
        if (null == messageInfo) {
            BackupLog.logError("RespondService", "serviceCallback: messageInfo is null.");
            return;
        }

        Message msg = null;
        // what, arg1 and arg2 come from the Counts' first, second and third values, and obj pairs
        // the content with the callback. msgData is attached as the message's data Bundle.
        msg = handler.obtainMessage(messageInfo.getFirst(), messageInfo.getSecond(),
                                    messageInfo.getThird(),
                                    new BackupConstant.MsgData(msgContent, callback));

        msg.setData(msgData);
        handler.sendMessage(msg);
    }

    @Override
    public void setState(int state) {
        BackupLog.logInfo("RespondService", "what = ", state);
        // Posts a bare message whose what is the state, so states 19, 1052, 1055 and 2000 reach
        // the listener and any other state reaches handleOtherMessage.
        Message msg = handler.obtainMessage(state);
        handler.sendMessage(msg);
    }

    public void handleOtherMessage(Message msg) {
        throw null;
    }

}
