package com.huawei.android.backup.service.logic.calendar;

import android.net.Uri;
import android.provider.CalendarContract;

import java.util.HashMap;

/**
 * The calendar provider's tables that the calendar module reads and writes.
 */
public final class CalendarConfigTable {
    private CalendarConfigTable() {
    }

    /**
     * The tables of the calendar provider of Android 4 and later.
     */
    public static final class CalendarVersionEight {
        private CalendarVersionEight() {
        }

        /**
         * Events: the columns a restored event is compared on, with their types (1 text, 3 long).
         */
        public static final class Events {
            public static final Uri URI = CalendarContract.Events.CONTENT_URI;

            public static final HashMap<String, Integer> EVENT_FIELDS = new HashMap<>();

            private static final String[] KEYWORDS = {"title", "dtstart", "dtend", "eventLocation", "description"};

            static {
                EVENT_FIELDS.put("title", 1);
                EVENT_FIELDS.put("dtstart", 3);
                EVENT_FIELDS.put("dtend", 3);
                EVENT_FIELDS.put("eventLocation", 1);
                EVENT_FIELDS.put("description", 1);
            }

            private Events() {
            }

            /**
             * The columns that tell an event already on the device; a new array each call.
             */
            public static String[] getKeywords() {
                return KEYWORDS.clone();
            }
        }

        /**
         * Reminders of the events.
         */
        public static final class Reminds {
            public static final Uri URI = CalendarContract.Reminders.CONTENT_URI;

            private Reminds() {
            }
        }
    }
}
