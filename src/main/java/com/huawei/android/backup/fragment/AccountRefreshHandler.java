/*
 * Receives the message sent once account info appears, refreshes the owning settings fragment's
 * account row, then shuts down that fragment's waiting executor.
 */
package com.huawei.android.backup.fragment;

import android.os.Handler;
import android.os.Message;

class AccountRefreshHandler extends Handler {
    private final CloudPrefsFragment owner;

    AccountRefreshHandler(CloudPrefsFragment fragment) {
        super();
        this.owner = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.refreshAccount();

        if (owner.executor != null) {
            owner.executor.shutdown();
        }
    }
}
