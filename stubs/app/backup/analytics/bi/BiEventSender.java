/*
 * Stand-in for the analytics SDK, which no registry serves. Events are kept in memory and flush
 * logs and drops them; nothing is uploaded.
 */
package app.backup.analytics.bi;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Queues analytics events until the next flush.
 */
public final class BiEventSender {
    private static final String TAG = "BiEventSender";

    private static final List<String> PENDING = new ArrayList<>();

    private static String collectorUrl;

    private BiEventSender() {
    }

    static synchronized void configure(String url, boolean uploadEnabled) {
        collectorUrl = url;
    }

    /**
     * Queues one event.
     *
     * @param eventId the event id
     * @param values the event's values
     */
    public static synchronized void send(String eventId, LinkedHashMap<String, String> values) {
        PENDING.add(eventId + " " + values);
    }

    /**
     * Empties the queue, logging each event.
     */
    public static synchronized void flush() {
        for (String event : PENDING) {
            Log.i(TAG, "event to " + collectorUrl + ": " + event);
        }
        PENDING.clear();
    }
}
