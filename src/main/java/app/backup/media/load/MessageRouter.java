package app.backup.media.load;

import android.os.Message;

/**
 * It's used to handle message
 */
public class MessageRouter extends ResponseService {
    /**
     * Code 15 goes to handleNotify, codes 67, 68 and 1057 go to handleReply, and all other codes
     * go to handleOtherMessage. With no callback, every message is dropped.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 15:
                if (messageCallback != null) {
                    messageCallback.handleNotify(msg);
                }
                break;
            case 67:
            case 68:
            case 1057:
                if (messageCallback != null) {
                    messageCallback.handleReply(msg);
                }
                break;
            default:
                if (messageCallback == null) {
                    break;
                }
                messageCallback.handleOtherMessage(msg);
                break;
        }
    }
}
