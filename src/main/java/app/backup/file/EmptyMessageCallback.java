package app.backup.file;

import android.os.Message;

import app.observer.MessageListener;

/**
 * MessageListener whose callbacks all do nothing and ignore their arguments. It fills a slot that
 * requires a listener when no reaction is wanted. Subclasses can override just the callbacks they
 * need.
 */
public class EmptyMessageCallback implements MessageListener {
    @Override // app.observer.MessageListener
    public void handleStart() {
    }

    @Override // app.observer.MessageListener
    public void handleOtherMessage(Message message) {
    }

    @Override // app.observer.MessageListener
    public void handleMessageFlagged(Message message, boolean isCheckDate) {
    }

    @Override // app.observer.MessageListener
    public void onStateChanged(boolean isStarted) {
    }

    @Override // app.observer.MessageListener
    public void handleStop() {
    }

    @Override // app.observer.MessageListener
    public void handleReply(Message message) {
    }

    @Override // app.observer.MessageListener
    public void handleResume() {
    }

    @Override // app.observer.MessageListener
    public void handleNotify(Message message) {
    }

    @Override // app.observer.MessageListener
    public void handlePause() {
    }

    @Override // app.observer.MessageListener
    public void handleFinish() {
    }
}
