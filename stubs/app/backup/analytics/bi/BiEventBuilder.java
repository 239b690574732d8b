/*
 * Stand-in for the analytics SDK, which no registry serves: sets up the event sender.
 */
package app.backup.analytics.bi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the sender's settings (collector URLs by slot, cache, upload and encryption flags) and
 * hands them to BiEventSender.
 */
public class BiEventBuilder {
    private final Map<Integer, String> urls = new HashMap<>();

    private boolean uploadEnabled = true;

    public BiEventBuilder(Context context) {
    }

    public BiEventBuilder put(int slot, String url) {
        urls.put(slot, url);
        return this;
    }

    public BiEventBuilder setCacheEnabled(boolean enabled) {
        return this;
    }

    public BiEventBuilder setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
        return this;
    }

    public BiEventBuilder setEncryptEnabled(boolean enabled) {
        return this;
    }

    /**
     * Applies the settings to BiEventSender.
     */
    public void send() {
        BiEventSender.configure(urls.get(0), uploadEnabled);
    }
}
