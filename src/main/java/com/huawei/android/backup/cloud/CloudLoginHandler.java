/*
 * Splits a cloud screen's events into two paths. CloudPresenter hands this class the results it
 * counts as sign-ins, and handleLoginMessage passes each one to a subclass callback. Every
 * MessageListener call is forwarded unchanged to the wrapped target listener.
 */
package com.huawei.android.backup.cloud;

import android.os.Message;

import app.observer.MessageListener;

/**
 * Takes the cloud sign-in results of a cloud screen (26 signed in, 27 refused, 17 other error) and
 * passes every other event on to the screen's own listener.
 */
public abstract class CloudLoginHandler implements MessageListener {
    /**
     * Set once in the constructor. It must not be null, since each forwarding method calls it
     * directly.
     */
    private final MessageListener targetHandler;

    public CloudLoginHandler(MessageListener targetHandler) {
        this.targetHandler = targetHandler;
    }

    public MessageListener getTargetHandler() {
        return targetHandler;
    }

    /**
     * @param msg a sign-in result
     */
    public void handleLoginMessage(Message msg) {
        // 26 means signed in and 27 means refused. Any other code, 17 included, goes to
        // onOtherError.
        if (msg.what == 26) {
            onLoginSuccess();
        } else if (msg.what == 27) {
            onLoginFail(msg);
        } else {
            onOtherError(msg);
        }
    }

    /**
     * Not reached from handleLoginMessage, which only calls onLoginSuccess, onLoginFail and
     * onOtherError.
     */
    public abstract void onUserIllegal();

    public abstract void onLoginRequired(Message msg);

    public abstract void onLoginError(Message msg);

    public abstract void onOtherError(Message msg);

    public abstract void onLoginSuccess();

    public abstract void onLoginFail(Message msg);

    /**
     * Has an empty default, so a subclass overrides it only if it reacts to sign-out.
     */
    public void onLogout() {
    }

    @Override
    public void onStateChanged(boolean flag) {
        targetHandler.onStateChanged(flag);
    }

    @Override
    public void handleStart() {
        targetHandler.handleStart();
    }

    @Override
    public void handleNotify(Message message) {
        targetHandler.handleNotify(message);
    }

    @Override
    public void handleOtherMessage(Message message) {
        targetHandler.handleOtherMessage(message);
    }

    @Override
    public void handleMessageFlagged(Message msg, boolean flag) {
        targetHandler.handleMessageFlagged(msg, flag);
    }

    @Override
    public void handleResume() {
        targetHandler.handleResume();
    }

    @Override
    public void handlePause() {
        targetHandler.handlePause();
    }

    @Override
    public void handleStop() {
        targetHandler.handleStop();
    }

    @Override
    public void handleReply(Message msg) {
        targetHandler.handleReply(msg);
    }

    @Override
    public void handleFinish() {
        targetHandler.handleFinish();
    }
}
