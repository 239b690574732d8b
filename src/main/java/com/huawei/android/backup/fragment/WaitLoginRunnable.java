/*
 * Background task that loops until the settings fragment's account row has account info, then
 * sends message 1 to that fragment's handler.
 */
package com.huawei.android.backup.fragment;

class WaitLoginRunnable implements Runnable {
    private final CloudPrefsFragment owner;

    WaitLoginRunnable(CloudPrefsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        // busy-wait until the account info is available
        while (!owner.accountPreference.hasAccountInfo()) {
        }

        owner.loginHandler.sendEmptyMessage(1);
    }
}
