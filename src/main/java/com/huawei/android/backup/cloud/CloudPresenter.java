package com.huawei.android.backup.cloud;

import android.os.Message;

import app.backup.media.load.OperationHolder;
import app.backup.media.load.ResponseService;
import app.observer.MessageListener;
import app.observer.StateListener;

/**
 * The service answers of a cloud screen: sign-in results go to the screen's CloudLoginHandler, all
 * other answers to the screen's own answer handler.
 */
public class CloudPresenter extends ResponseService {
    private final ResponseService helper;

    public CloudPresenter(ResponseService helper) {
        this.helper = helper;
    }

    @Override
    public void reset() {
        super.reset();
        helper.reset();
    }

    @Override
    public void setRunning(boolean isEnabled) {
        super.setRunning(isEnabled);
        helper.setRunning(isEnabled);
    }

    @Override
    public void setConfig(OperationHolder holder) {
        super.setConfig(holder);
        helper.setConfig(holder);
    }

    @Override
    public void addListener(MessageListener callback) {
        super.addListener(callback);
        helper.addListener(callback);
    }

    @Override
    public void setTimeLeft(StateListener listener) {
        super.setTimeLeft(listener);
        helper.setTimeLeft(listener);
    }

    /**
     * @param msg an answer of the service
     * @return whether it is a sign-in result: 26 signed in, 27 refused, 17 other error
     */
    protected boolean isLoginResult(Message msg) {
        return msg.what == 26 || msg.what == 27 || msg.what == 17;
    }

    @Override
    public void handleOtherMessage(Message msg) {
        if (isLoginResult(msg) && messageCallback instanceof CloudLoginHandler) {
            ((CloudLoginHandler) messageCallback).handleLoginMessage(msg);
        } else {
            helper.handleOtherMessage(msg);
        }
    }
}
