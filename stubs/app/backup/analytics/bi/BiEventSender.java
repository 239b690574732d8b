/*
 * Stand-in for the analytics SDK's event sender. Analytics are not collected here: events are
 * dropped.
 */
package app.backup.analytics.bi;

import java.util.LinkedHashMap;

/**
 * Sends analytics events.
 */
public class BiEventSender {
    public static void send(String eventId, LinkedHashMap<String, String> data) {
    }

    public static void flush() {
    }
}
