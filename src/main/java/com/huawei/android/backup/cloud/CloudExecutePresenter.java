package com.huawei.android.backup.cloud;

import android.os.Message;

import app.backup.media.load.MessageRouter;

/**
 * The answers of a cloud restore. Its progress messages share codes with the sign-in results, so
 * only a sign-in (26) counts as one here.
 */
public class CloudExecutePresenter extends CloudPresenter {
    public CloudExecutePresenter(MessageRouter helper) {
        super(helper);
    }

    @Override
    protected boolean isLoginResult(Message msg) {
        return msg.what == 26;
    }

    /**
     * 18 tells that the cloud requests stopped for the user's abort, which sends no other answer
     * while the record downloads: the run ends as aborted.
     */
    @Override
    public void handleOtherMessage(Message msg) {
        if (msg.what == 18 && eventListener != null) {
            eventListener.onCancel();
        } else {
            super.handleOtherMessage(msg);
        }
    }
}
