/*
 * Dispatches service messages by their what code to messageCallback and to a ResultListener taken
 * from serviceHolder. The listener is looked up on the first message and cached in moduleHandler.
 * While no listener is available, every message is dropped, including those meant only for
 * messageCallback. Codes 15, 67, 68 and 1057 go to messageCallback. Codes 1068, 1061 and 1069 go
 * to the listener, and 1061 and 1069 also signal start or stop to messageCallback.
 */
package app.backup.media.load;

import android.os.Message;

import app.observer.ResultListener;

/**
 * Routes service messages to the message listener and the module handler.
 */
public class ModuleMessageRouter extends ResponseService {
    public ResultListener moduleHandler;

    @Override
    public void handleOtherMessage(Message msg) {
        if (moduleHandler == null) {
            moduleHandler = getModuleHandler();
        }
        if (moduleHandler == null) {
            return;
        }
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 15:
                if (messageCallback != null) {
                    messageCallback.handleNotify(msg);
                }
                break;
            case 1057:
                if (messageCallback != null) {
                    messageCallback.handleReply(msg);
                }
                break;
            case 67:
            case 68: {
                if (messageCallback != null) {
                    messageCallback.handleReply(msg);
                }
                break;
            }
            case 1068:
                moduleHandler.onMessage(msg);
                break;
            // The listener receives the bundle before handleStart is called on messageCallback.
            case 1061: {
                moduleHandler.onResult(msg.getData());
                if (messageCallback != null) {
                    messageCallback.handleStart();
                }
                break;
            }
            case 1069: {
                moduleHandler.onFlagChanged(true);
                if (messageCallback != null) {
                    messageCallback.handleStop();
                }
                break;
            }
            default:
                if (messageCallback != null) {
                    messageCallback.handleOtherMessage(msg);
                }
                break;
        }
    }

    /**
     * Returns serviceHolder when it implements ResultListener, and null otherwise. A null result
     * makes handleOtherMessage look it up again on the next message.
     */
    public final ResultListener getModuleHandler() {
        if (serviceHolder instanceof ResultListener) {
            return (ResultListener) serviceHolder;
        }
        return null;
    }
}
