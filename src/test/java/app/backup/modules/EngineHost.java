package app.backup.modules;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;
import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * What the tests of backups through the engine share: the phone's providers with their data, a
 * backup folder with free space, and a recorder of the engine's messages.
 */
public final class EngineHost {
    private EngineHost() {
    }

    /** Records what each message of the engine is. */
    public static class Recorder extends IRemoteServiceCallback.Stub {
        protected final List<Integer> whats = new CopyOnWriteArrayList<>();

        @Override
        public void callback(int what, int arg1, int arg2, String text, Bundle data,
            IRemoteClientCallback client) {
            whats.add(what);
        }

        /** Waits up to the seconds for a message of that kind; whether it came. */
        public boolean await(int what, long seconds) throws InterruptedException {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
            while (System.nanoTime() < end) {
                if (whats.contains(what)) {
                    return true;
                }
                Thread.sleep(50);
            }
            return false;
        }
    }

    /** Registers the provider under the authority, as the phone holds it. */
    public static ContentResolver provider(Class<? extends ContentProvider> type, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        Robolectric.buildContentProvider(type).create(info);
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** An hour-long event of the phone's own calendar, under the title. */
    public static ContentValues event(String title) {
        ContentValues event = new ContentValues();
        event.put("calendar_id", 1);
        event.put("title", title);
        event.put("dtstart", 1700000000000L);
        event.put("dtend", 1700003600000L);
        event.put("eventTimezone", "UTC");
        event.put("organizer", "Phone");
        return event;
    }

    /**
     * Registers the calendar provider, holding the phone's own calendar, and puts the event in it.
     *
     * @return the event's address
     */
    public static Uri calendarWith(ContentValues event) {
        ContentResolver resolver = provider(CalendarProvider.class, "com.android.calendar");
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "Phone");
        calendar.put("account_type", "com.android.huawei.phone");
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        return resolver.insert(CalendarContract.Events.CONTENT_URI, event);
    }

    /**
     * Makes the backup folder under the root; its volume and the data volume report free space, as
     * a phone's do.
     *
     * @return the folder's path
     */
    public static String backupFolder(File root) {
        String folder = new File(root, "Huawei/Backup/backupFiles1").getPath();
        assertTrue(new File(folder).mkdirs());
        ShadowStatFs.registerStats(folder, 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats("/data", 1 << 20, 1 << 20, 1 << 20);
        return folder;
    }
}
