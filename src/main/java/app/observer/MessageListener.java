/*
 * Declares callbacks for start, resume, pause, stop and finish steps and for passing on Android
 * Messages, notifications and replies.
 */
package app.observer;

import android.os.Message;

public interface MessageListener {
    void onStateChanged(boolean flag);
    void handleStart();

    void handleNotify(Message message);
    void handleOtherMessage(Message message);

    void handleMessageFlagged(Message msg, boolean flag);
    void handleResume();
    void handlePause();
    void handleStop();
    void handleReply(Message msg);
    void handleFinish();
}
