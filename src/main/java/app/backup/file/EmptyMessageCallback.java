/*
 * Implements MessageListener with every callback empty, for places that need a listener but want
 * no reaction to start, stop, pause, resume, finish, state changes or messages.
 */
package app.backup.file;

import android.os.Message;

import app.observer.MessageListener;

public class EmptyMessageCallback implements MessageListener {
    @Override
    public void handleStart() {
    }

    @Override
    public void handleOtherMessage(Message message) {
    }

    @Override
    public void handleMessageFlagged(Message message, boolean isCheckDate) {
    }

    @Override
    public void onStateChanged(boolean isStarted) {
    }

    @Override
    public void handleStop() {
    }

    @Override
    public void handleReply(Message message) {
    }

    @Override
    public void handleResume() {
    }

    @Override
    public void handleNotify(Message message) {
    }

    @Override
    public void handlePause() {
    }

    @Override
    public void handleFinish() {
    }
}
