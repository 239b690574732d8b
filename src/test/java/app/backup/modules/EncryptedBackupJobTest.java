/*
 * Fills contacts, calendar, SMS, a sound recording and an installed app with a data file, then
 * backs all five up through doBackupEncrypt with a password. It checks that the backup files don't
 * hold the input in plain, and clears everything. A restore with a wrong password must bring back
 * nothing, and then one with the right password must bring every item back. The steps run in order
 * against one service and share the application's resolver and package manager, and tearDown
 * removes the app's data folder.
 */
package app.backup.modules;

import static app.backup.modules.EngineHost.backupFolder;
import static app.backup.modules.EngineHost.calendarWith;
import static app.backup.modules.EngineHost.event;
import static app.backup.modules.EngineHost.provider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import app.backup.file2.BackupFileHelper;
import app.backup.install.AppBackupJobTest;
import app.backup.install.PmsUtil;
import app.backup.storage.StorageVolumeUtil;
import app.log.SdCardFileUtils;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.TelephonyProvider;
import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;

import org.junit.After;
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

/**
 * A backup with a password through the service's binder: the files that go through the encrypting
 * store hold none of the input in plain, a wrong password restores nothing and the right one
 * brings back contacts, calendar, messages, sound recordings and an app with its data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HwBackupServiceBaseApplication.class,
    shadows = AppBackupJobTest.InstallingSession.class)
public class EncryptedBackupJobTest {
    private static final String PKG = "com.example.notes";

    /**
     * The app's data folder is at a fixed absolute path, outside the temporary folder, so it is
     * removed explicitly both before the test writes to it and in tearDown.
     */
    private static final File DATA = new File("/data/data/" + PKG);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after the test even when it fails, so a leftover note.txt can't reach the next run.
        BackupFileHelper.deleteRecursive(DATA);
    }

    private static void write(File file, String text) throws Exception {
        // The parent must already be a directory or be made by the call, so the assert fails only
        // when the folder can't be made.
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        // ISO-8859-1 maps each byte to one character, so any bytes of an encrypted archive decode
        // and contains can search them as text.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static List<String> rows(Uri uri, String column) {
        List<String> rows = new ArrayList<>();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Sorted by _id, with the cursor closed by try-with-resources; an empty table gives an
        // empty list, which the wrong-password checks compare against.
        try (Cursor cursor = resolver.query(uri, new String[] {column}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    @Test
    public void passwordKeepsTheDataAndBringsItBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SdCardFileUtils.setContext(app);
        ContentResolver resolver = provider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentValues raw = new ContentValues();
        // The raw contact has no account name, so it belongs to the phone itself.
        raw.putNull("account_name");
        long rawId = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw)
            .getLastPathSegment());
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", rawId);
        name.put("mimetype", "vnd.android.cursor.item/name");
        name.put("data1", "Li Lei");
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        calendarWith(event("Review"));
        // The telephony provider is only registered here; the SMS is inserted through the same
        // application resolver that was returned for the contacts provider.
        provider(TelephonyProvider.class, "sms;mms;mms-sms");
        ContentValues sms = new ContentValues();
        sms.put("address", "10086");
        sms.put("body", "Balance 5");
        sms.put("date", 1700000000000L);
        resolver.insert(Uri.parse("content://sms/inbox"), sms);
        StorageManager storage = app.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", tmp.newFolder("phone"), "Phone",
            UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // The memo goes under Sounds on the registered primary volume, where the sound recorder
        // module reads.
        File memo = new File(StorageVolumeUtil.getStoragePath(app, 2), "Sounds/memo.amr");
        write(memo, "memo voice");
        File apk = tmp.newFile("base.apk");
        write(apk, "base apk bytes");
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        // The package's source directory points at the temporary APK, so the app module has real
        // bytes to back up and restore.
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // Removes data left by an earlier run before the note is written, so the backup holds only
        // this test's data.
        BackupFileHelper.deleteRecursive(DATA);
        write(new File(DATA, "files/note.txt"), "buy milk");

        BackupLogicService service = Robolectric.buildService(BackupLogicService.class).create().get();
        IRemoteService remote = IRemoteService.Stub.asInterface(service.onBind(new Intent()));
        String root = backupFolder(tmp.getRoot());
        // The app is named as a module by its package name, next to the four data modules.
        String[] modules = {"contact", "calendar", "sms", "soundrecorder", PKG};
        AppBackupJobTest.Recorder backup = new AppBackupJobTest.Recorder();
        remote.registerCallback(0, 1, backup);
        // The arguments are the record "e1", the modules, the password "pass1234" and the hint;
        // the call must return true and the run is then awaited until message 4.
        assertTrue(remote.doBackupEncrypt(root, "e1", modules, true, "pass1234", "hint", 0));
        assertTrue(backup.await(4));

        // The files that go through the encrypting store hold none of the input in plain.
        File record = new File(root, "e1");
        assertFalse(read(new File(record, "Contact/contact.vcf")).contains("Li Lei"));
        // The sound recorder folder must hold exactly one archive, which must not contain "memo"
        // as plain text.
        File[] archives = new File(record, "soundrecorder").listFiles();
        assertEquals(1, archives.length);
        assertFalse(read(archives[0]).contains("memo"));
        String appData = read(new File(record, PKG + ".tar"));
        assertFalse(appData.contains("note.txt") || appData.contains("buy milk"));

        // Every item is removed before the restores, including the installed package and its data
        // folder, so whatever is found afterwards came from the backup.
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        resolver.delete(Uri.parse("content://sms"), null, null);
        assertTrue(memo.delete());
        shadowOf(app.getPackageManager()).removePackage(PKG);
        BackupFileHelper.deleteRecursive(DATA);

        AppBackupJobTest.Recorder wrong = new AppBackupJobTest.Recorder();
        remote.registerCallback(0, 1, wrong);
        // With the wrong password the call still returns true; the test then waits for message 43
        // and checks that all five items are still absent.
        assertTrue(remote.doRestoreDecrypt(root, "e1", modules, true, "wrong", 0, null));
        assertTrue(wrong.await(43));
        assertEquals(List.of(), rows(ContactsContract.Data.CONTENT_URI, "data1"));
        assertEquals(List.of(), rows(CalendarContract.Events.CONTENT_URI, "title"));
        assertEquals(List.of(), rows(Uri.parse("content://sms"), "body"));
        assertFalse(memo.exists() || PmsUtil.isPackageInstalled(app, PKG) || DATA.exists());

        AppBackupJobTest.Recorder right = new AppBackupJobTest.Recorder();
        remote.registerCallback(0, 1, right);
        // The same record restored with the right password must end with message 5 and bring back
        // every item.
        assertTrue(remote.doRestoreDecrypt(root, "e1", modules, true, "pass1234", 0, null));
        assertTrue(right.await(5));
        assertEquals(List.of("Li Lei"), rows(ContactsContract.Data.CONTENT_URI, "data1"));
        assertEquals(List.of("Review"), rows(CalendarContract.Events.CONTENT_URI, "title"));
        assertEquals(List.of("Balance 5"), rows(Uri.parse("content://sms"), "body"));
        assertEquals("memo voice", read(memo));
        // The restored package is looked up again, and its source APK must hold the original
        // bytes.
        ApplicationInfo restored = app.getPackageManager().getApplicationInfo(PKG, 0);
        assertEquals("base apk bytes", read(new File(restored.sourceDir)));
        assertEquals("buy milk", read(new File(DATA, "files/note.txt")));
    }
}
