/*
 * Drives the backup service through its binder for one data module at a time. Each test fills a
 * provider or the phone's storage, then calls roundTrip, which backs the module up into a new
 * folder, runs the test's clear step and restores the module. The test then compares what the
 * provider or the files hold with what it read before. rows turns a query into one string per row,
 * with the columns joined by '|' in _id order, so before and after lists compare with a plain
 * equals. Contacts and messages run twice, once with an empty Bundle and once with the ActionFlag
 * bundle from carrier().
 */
package app.backup.modules;

import static app.backup.modules.EngineHost.backupFolder;
import static app.backup.modules.EngineHost.calendarWith;
import static app.backup.modules.EngineHost.event;
import static app.backup.modules.EngineHost.provider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Telephony;

import app.backup.storage.StorageVolumeUtil;
import app.log.SdCardFileUtils;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.TelephonyProvider;
import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Each data type through the backup service: rows put into its provider are backed up, cleared,
 * restored and read back equal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HwBackupServiceBaseApplication.class)
public class DataModulesTest {
    /**
     * Each test gets a new temporary directory, removed afterwards, so backup folders and phone
     * storage from one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The folder that holds the backup folder. */
    private File backupRoot;

    @Before
    public void setUp() {
        // The app class hands its context to the file helpers at start.
        SdCardFileUtils.setContext(RuntimeEnvironment.getApplication());
        // backupRoot defaults to the temporary root; the full-database test points it elsewhere
        // before it calls roundTrip, which reads the field when it runs.
        backupRoot = tmp.getRoot();
    }

    /** The phone's own storage, where the recorder keeps its folder. */
    private File phoneStorage() throws Exception {
        // Registers a mounted primary volume backed by a temporary "phone" folder, so the storage
        // lookup below has a volume to return.
        StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", tmp.newFolder("phone"), "Phone",
            UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // The path returned for 2 is where the recorder modules back up from and restore to: the
        // tests write under it before the backup and read the same files back after the restore.
        return new File(StorageVolumeUtil.getStoragePath(RuntimeEnvironment.getApplication(), 2));
    }

    /** Backs the module up into a new folder, runs clear, restores it; the restore's messages. */
    private EngineHost.Recorder roundTrip(String module, Runnable clear) throws Exception {
        // An empty Bundle has no ActionFlag, so the default branch runs and no data folder is made
        // in advance.
        return roundTrip(module, new Bundle(), clear);
    }

    private EngineHost.Recorder roundTrip(String module, Bundle extras, Runnable clear) throws Exception {
        // A new service is built and bound on each call, so no state of an earlier run carries
        // over into this one.
        BackupLogicService service = Robolectric.buildService(BackupLogicService.class).create().get();
        IRemoteService remote = IRemoteService.Stub.asInterface(service.onBind(new Intent()));
        EngineHost.Recorder backup = new EngineHost.Recorder();
        // The backup recorder is registered before doBackup so that no message of the backup is
        // missed.
        remote.registerCallback(0, 1, backup);
        // backupFolder asserts that mkdirs succeeds, so a second roundTrip under the same
        // backupRoot would fail there; each test makes only one.
        String root = backupFolder(backupRoot);
        if (extras.containsKey("ActionFlag")) {
            // The carrier layout writes into a data folder that its caller has made.
            assertTrue(new File(root, "b1").mkdir());
        }
        // The backup must be accepted with 0; only the one module is named, into the record "b1".
        assertEquals(0, remote.doBackup(0, root, "b1", new String[] {module}, extras));
        // Fails the test unless message 4 arrives within 40 seconds; clear must not run while the
        // backup still reads the data.
        assertTrue(backup.await(4, 40));
        clear.run();
        EngineHost.Recorder restore = new EngineHost.Recorder();
        // A second recorder holds only the restore's messages, so a check such as the 13 of the
        // full-database test can't be met by a backup message.
        remote.registerCallback(0, 1, restore);
        assertEquals(0, remote.doRestore(0, root, "b1", new String[] {module}, extras));
        // Fails the test unless message 5 arrives within 40 seconds, so the caller's reads see the
        // restored data.
        assertTrue(restore.await(5, 40));
        return restore;
    }

    /** The carrier layout's branch, which reaches contacts and messages. */
    private static Bundle carrier() {
        Bundle extras = new Bundle();
        // Only the key's presence matters to roundTrip, which then makes the b1 data folder; the
        // value 8 is what the service reads.
        extras.putInt("ActionFlag", 8);
        return extras;
    }

    private static List<String> rows(ContentResolver resolver, Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // Sorting by _id lines the rows up before and after, provided the restore inserts them in
        // the order they were backed up; the cursor is closed by try-with-resources.
        try (Cursor cursor = resolver.query(uri, columns, null, null, "_id")) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    // Each column is followed by '|', so a single column of 15 gives "15|", which
                    // is the form the reminder check expects.
                    row.append(cursor.getString(i)).append('|');
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void calendar() throws Exception {
        // The event has an alarm and a description, so more than the title has to survive the
        // round trip.
        ContentValues event = event("Review \u4f1a\u8bae");
        event.put("description", "room 2");
        event.put("hasAlarm", 1);
        Uri eventUri = calendarWith(event);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues reminder = new ContentValues();
        // The reminder is tied to the event through the id taken from the last segment of the
        // event's address.
        reminder.put("event_id", Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put("minutes", 15);
        reminder.put("method", CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        // _id and calendar_id are left out, so the compared rows do not depend on the ids the
        // restore gives.
        String[] columns = {"title", "description", "dtstart", "dtend", "eventTimezone", "hasAlarm"};
        List<String> before = rows(resolver, CalendarContract.Events.CONTENT_URI, columns);

        // Only events are cleared; the reminder check afterwards wants exactly one row, so the
        // restore must leave a single reminder of 15 minutes.
        roundTrip("calendar", () -> resolver.delete(CalendarContract.Events.CONTENT_URI, null, null));

        assertEquals(before, rows(resolver, CalendarContract.Events.CONTENT_URI, columns));
        assertEquals(List.of("15|"), rows(resolver, CalendarContract.Reminders.CONTENT_URI, "minutes"));
    }

    @Test
    public void contacts() throws Exception {
        contactsComeBack(new Bundle());
    }

    @Test
    public void contactsOnTheCarrierBranch() throws Exception {
        contactsComeBack(carrier());
    }

    private void contactsComeBack(Bundle branch) throws Exception {
        // The contacts provider is registered fresh under its authority, and the resolver returned
        // is the application's own.
        ContentResolver resolver = provider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        addContact(ops, "Li Lei", "+86 138 0000", "li@example.com");
        // The second contact has no email, so the batch makes five data rows: three for the first
        // contact and two for the second.
        addContact(ops, "\u97e9\u6885\u6885", "10086", null);
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        String[] columns = {"raw_contact_id", "mimetype", "data1", "data2"};
        List<String> before = rows(resolver, ContactsContract.Data.CONTENT_URI, columns);

        // Deleting raw contacts is the clear step; the data rows read afterwards are only those
        // the restore wrote.
        roundTrip("contact", branch,
            () -> resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null));

        List<String> after = rows(resolver, ContactsContract.Data.CONTENT_URI, columns);
        assertEquals(before.size(), after.size());
        // The restored contacts get new ids; their rows are the same.
        for (int i = 0; i < before.size(); i++) {
            String row = before.get(i);
            // Everything up to the first '|' is the raw contact id, so a row
            // "5|mimetype|value|type|" is compared as "|mimetype|value|type|".
            assertEquals(row.substring(row.indexOf('|')), after.get(i).substring(after.get(i).indexOf('|')));
        }
    }

    /** The contacts provider of a phone whose database is full. */
    public static class FullContactsProvider extends ContactsProvider {
        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
            throw new SQLiteFullException();
        }
    }

    @Test
    public void contactsRefusedByAFullDatabaseAreAFailure() throws Exception {
        ContentResolver resolver = provider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        addContact(ops, "Li Lei", "+86 138 0000", null);
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        // A restore from the PC suite's folder, which reports a module that fails with 13.
        backupRoot = new File(tmp.getRoot(), "HuaweiCloud/Hisuite");

        // The clear step deletes nothing: it registers FullContactsProvider under the contacts
        // authority, so the restore's writes reach the failing provider.
        EngineHost.Recorder restore = roundTrip("contact",
            () -> provider(FullContactsProvider.class, ContactsContract.AUTHORITY));

        // Only the presence of 13 is checked; roundTrip has already waited for 5, so the restore
        // has ended.
        assertTrue(restore.whats.contains(13));
    }

    @Test
    public void messagesAndMultimediaMessages() throws Exception {
        messagesComeBack(new Bundle());
    }

    @Test
    public void messagesOnTheCarrierBranch() throws Exception {
        messagesComeBack(carrier());
    }

    private void messagesComeBack(Bundle branch) throws Exception {
        // One TelephonyProvider is registered under all three authorities, which are separated by
        // ';'.
        ContentResolver resolver = provider(TelephonyProvider.class, "sms;mms;mms-sms");
        // SMS dates are in milliseconds; each message gets a different date, so the rows stay
        // distinct.
        resolver.insert(Uri.parse("content://sms/inbox"), sms("10086", "Balance: 5 \u5143", 1700000000000L));
        resolver.insert(Uri.parse("content://sms/sent"), sms("+86138000", "See you at 8", 1700000100000L));
        // A message sent to a group, whose thread has two recipients.
        ContentValues group = sms("10010", "To all", 1700000150000L);
        // The thread id comes from the set of both addresses, so this sent message belongs to a
        // two-recipient thread.
        group.put("thread_id", Telephony.Threads.getOrCreateThreadId(RuntimeEnvironment.getApplication(),
            Set.of("10010", "10086")));
        resolver.insert(Uri.parse("content://sms/sent"), group);
        ContentValues mms = new ContentValues();
        mms.put("m_type", 132);
        mms.put("sub", "Photo");
        // The MMS date is given as 1700000200, and the check after the restore expects that exact
        // value back.
        mms.put("date", 1700000200L);
        // The returned address is the new message's own; its addr and part sub-paths take the
        // sender and the text part.
        Uri message = resolver.insert(Uri.parse("content://mms/inbox"), mms);
        ContentValues from = new ContentValues();
        from.put("address", "10010");
        from.put("type", 137);
        resolver.insert(Uri.withAppendedPath(message, "addr"), from);
        ContentValues text = new ContentValues();
        text.put("ct", "text/plain");
        text.put("text", "Hello \u5f69\u4fe1");
        resolver.insert(Uri.withAppendedPath(message, "part"), text);
        String[] columns = {"address", "body", "type", "date"};
        List<String> before = rows(resolver, Uri.parse("content://sms"), columns);

        roundTrip("sms", branch, () -> {
            // SMS, MMS and MMS parts are deleted one after another, so nothing restored can be
            // confused with a row that was left behind.
            resolver.delete(Uri.parse("content://sms"), null, null);
            resolver.delete(Uri.parse("content://mms"), null, null);
            resolver.delete(Uri.parse("content://mms/part"), null, null);
        });

        assertEquals(before, rows(resolver, Uri.parse("content://sms"), columns));
        // The message went into the inbox, so msg_box must come back as 1 together with its
        // subject and date.
        assertEquals(List.of("Photo|1|1700000200|"),
            rows(resolver, Uri.parse("content://mms"), "sub", "msg_box", "date"));
        assertEquals(List.of("text/plain|Hello \u5f69\u4fe1|"),
            rows(resolver, Uri.parse("content://mms/part"), "ct", "text"));
    }

    @Test
    public void soundRecordings() throws Exception {
        File sounds = new File(phoneStorage(), "Sounds");
        assertTrue(new File(sounds, "Notes").mkdirs());
        // One file lies in a subfolder and one at the top, so the restore has to keep relative
        // paths as well as file contents.
        Files.write(new File(sounds, "Notes/talk.m4a").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(sounds, "memo.amr").toPath(), "memo".getBytes(StandardCharsets.UTF_8));

        EngineHost.Recorder restore = roundTrip("soundrecorder", () -> {
            assertTrue(new File(sounds, "Notes/talk.m4a").delete());
            assertTrue(new File(sounds, "memo.amr").delete());
        });
        // Each file restored is one step of the restore's progress (1).
        assertEquals(2, java.util.Collections.frequency(restore.whats, 1));

        // The bytes are compared through Arrays.toString, so a mismatch shows as readable numbers.
        assertEquals("[1, 2, 3]", java.util.Arrays.toString(Files.readAllBytes(new File(sounds, "Notes/talk.m4a").toPath())));
        assertEquals("memo", new String(Files.readAllBytes(new File(sounds, "memo.amr").toPath()), StandardCharsets.UTF_8));
        // The archives are extracted and removed.
        assertEquals(2, sounds.list().length);
    }

    @Test
    public void callRecordings() throws Exception {
        File calls = new File(phoneStorage(), "Sounds/CallRecord");
        assertTrue(calls.mkdirs());
        Files.write(new File(calls, "call.amr").toPath(), new byte[] {4, 5, 6});

        // Only the file is deleted; CallRecord stays, and after the restore it must also hold
        // .nomedia.
        roundTrip("callRecorder", () -> assertTrue(new File(calls, "call.amr").delete()));

        assertEquals("[4, 5, 6]",
            java.util.Arrays.toString(Files.readAllBytes(new File(calls, "call.amr").toPath())));
        // The restored folder is kept out of the media scan.
        assertTrue(new File(calls, ".nomedia").isFile());
    }

    private static ContentValues sms(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        // read is set to 1 on every message, so the restore must carry over the same value for the
        // rows to compare equal.
        values.put("read", 1);
        return values;
    }

    private static void addContact(ArrayList<ContentProviderOperation> ops, String name, String phone,
        String email) {
        // The raw contact's insert takes the next index, and its data rows refer back to it. For
        // example, the first contact with email adds four operations, so the second contact's raw
        // contact is at index 4.
        int index = ops.size();
        // A null account name and type make the raw contact a local one on the phone.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue("account_name", null).withValue("account_type", null).build());
        ops.add(data(index, "vnd.android.cursor.item/name").withValue("data1", name).build());
        ops.add(data(index, "vnd.android.cursor.item/phone_v2").withValue("data1", phone)
            .withValue("data2", "2").build());
        if (email != null) {
            ops.add(data(index, "vnd.android.cursor.item/email_v2").withValue("data1", email)
                .withValue("data2", "1").build());
        }
    }

    private static ContentProviderOperation.Builder data(int rawIndex, String mimetype) {
        // raw_contact_id is filled from the result of the operation at rawIndex when the batch
        // runs, so the data rows attach to the contact inserted in the same batch.
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference("raw_contact_id", rawIndex).withValue("mimetype", mimetype);
    }
}
