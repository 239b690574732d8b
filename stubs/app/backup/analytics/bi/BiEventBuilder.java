/*
 * Stand-in for the analytics SDK's instance builder. Analytics are not collected here, so the
 * settings go nowhere.
 */
package app.backup.analytics.bi;

import android.content.Context;

/**
 * Settings of the analytics instance.
 */
public class BiEventBuilder {
    public BiEventBuilder(Context context) {
    }

    public void put(int slot, String url) {
    }

    public void setCacheEnabled(boolean enabled) {
    }

    public void setUploadEnabled(boolean enabled) {
    }

    public void setEncryptEnabled(boolean enabled) {
    }

    public void send() {
    }
}
