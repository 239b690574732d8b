/*
 * Drives the backup engine through its remote interface, as a client app does, with a
 * CloudStorageServer serving a temporary folder as the cloud space. setUp starts the server, binds
 * BackupLogicService and registers a callback that queues every message and records its code. Each
 * test calls a service method and then blocks in await until a given code arrives. Records reach
 * the cloud either as a bare folder written by putRecord or as a real local backup moved under
 * PlainBackup. The tests cover listing, restore, deletion, renewal of a revoked access token,
 * retries of a refused token, and how download errors reach the client.
 */
package backup.service.cloud.request;

import static app.backup.modules.EngineHost.calendarWith;
import static app.backup.modules.EngineHost.event;
import static app.backup.modules.EngineHost.provider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.CalendarContract;

import app.backup.remote.BackupServiceJobTest;
import app.log.SdCardFileUtils;

import cloudserver.CloudStorageServer;

import com.android.providers.telephony.TelephonyProvider;
import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;
import com.huawei.android.backup.base.activity.ScreenHost;
import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Cloud records through the remote service, against the local cloud server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HwBackupServiceBaseApplication.class,
    shadows = BackupServiceJobTest.SleepingClock.class)
public class CloudRecordsTest {
    /** The test account's token, which the local cloud server accepts. */
    public static final String TOKEN = "test-account-token";

    /**
     * Each test gets a fresh temporary folder, so the cloud space and the local backups start
     * empty.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The Wi-Fi module has a network to back up. */
    @Rule
    public ScreenHost host = new ScreenHost();

    /**
     * The service's callback fills this queue and await drains it, hence a blocking queue. Each
     * entry is {what, text, data, callback}, as passed to callback.
     */
    private final BlockingQueue<Object[]> messages = new LinkedBlockingQueue<Object[]>();

    /** The codes of all messages the client heard, in order. */
    private final List<Integer> heard = new CopyOnWriteArrayList<Integer>();

    private CloudStorageServer server;

    private File cloud;

    private IRemoteService service;

    /**
     * The path under the app's cache dir that the service calls take as the online location.
     * Listed records come back as online + "/b1", and downloads land below this path.
     */
    private String online;

    /**
     * The server is started and its URL saved before the service is set up. The callback is
     * registered before any test call so that no message is lost.
     */
    @Before
    public void setUp() throws Exception {
        cloud = folder.newFolder("cloud");
        server = startServer(cloud);
        online = HwBackupServiceBaseApplication.getInstance().getCacheDir() + "/__online_temp__";
        BackupLogicService logic = Robolectric.setupService(BackupLogicService.class);
        // The binder from onBind is wrapped with Stub.asInterface, so the test calls the service
        // through its AIDL interface in-process.
        service = IRemoteService.Stub.asInterface(logic.onBind(new Intent()));
        service.registerCallback(0, 1, new IRemoteServiceCallback.Stub() {
            @Override
            public void callback(int what, int arg1, int arg2, String text, Bundle data,
                IRemoteClientCallback callback) {
                // Both the queue and the copy-on-write list accept adds from whatever thread the
                // service calls back on.
                messages.add(new Object[] {what, text, data, callback});
                heard.add(what);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts the local cloud server on the folder and points the program's setting at it.
     */
    public static CloudStorageServer startServer(File cloud) throws IOException {
        CloudStorageServer server = new CloudStorageServer(cloud, TOKEN);
        // Port 0 lets the server pick a free port; start returns that port, and it goes into the
        // URL below.
        int port = server.start(0);
        // The program reads its settings through the first application, kept in a static.
        HwBackupServiceBaseApplication.getInstance().getSharedPreferences("cloud_config", Context.MODE_PRIVATE)
            .edit().putString("cloud_server_url", "http://127.0.0.1:" + port).commit();
        return server;
    }

    /**
     * Each poll waits up to 20 seconds, and an AssertionError names the missing code when nothing
     * arrives in that time. A message with any other code is dropped for good, so a later await
     * cannot see it.
     */
    private Object[] await(int what) throws InterruptedException {
        while (true) {
            Object[] message = messages.poll(20, TimeUnit.SECONDS);
            if (message == null) {
                throw new AssertionError("no message " + what);
            }
            if ((Integer) message[0] == what) {
                return message;
            }
        }
    }

    private File putRecord(String name) throws Exception {
        // A minimal record: a folder under PlainBackup that holds only an info.xml.
        File record = new File(cloud, "PlainBackup/" + name);
        record.mkdirs();
        Files.write(new File(record, "info.xml").toPath(), "<info/>".getBytes(StandardCharsets.UTF_8));
        return record;
    }

    @Test
    public void listDownloadAndRestoreARecord() throws Exception {
        // A record the app backed up, kept in the cloud space. Calendar and messages keep their data
        // in folders of the record (Calendar, Sms and Mms).
        calendarWith(event("Review"));
        // TelephonyProvider is registered for the sms, mms and mms-sms authorities, so the backup
        // reads and the restore writes a real SMS table.
        ContentResolver resolver = provider(TelephonyProvider.class, "sms;mms;mms-sms");
        ContentValues sms = new ContentValues();
        sms.put("address", "10086");
        sms.put("body", "Balance");
        sms.put("date", 1700000000000L);
        resolver.insert(Uri.parse("content://sms/inbox"), sms);
        String[] modules = {"wifiConfig", "calendar", "sms"};
        // Every doBackup in this class is preceded by setting the application context on
        // SdCardFileUtils.
        SdCardFileUtils.setContext(RuntimeEnvironment.getApplication());
        File local = folder.newFolder("Huawei", "Backup", "backupFiles1");
        // The backup writes the record under local first; the test waits for message 4 before
        // moving local/b1.
        service.doBackup(0, local.getPath(), "b1", modules, new Bundle());
        await(4);
        // Calendar events and SMS are deleted, so the queries at the end can only find rows that
        // the restore wrote.
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        resolver.delete(Uri.parse("content://sms"), null, null);
        File record = new File(cloud, "PlainBackup/b1");
        // The rename moves the whole record folder into PlainBackup, where the server lists it.
        assertTrue(new File(local, "b1").renameTo(record));

        service.doUserAuthWithUserId(0, "user", TOKEN, "device");
        await(26);
        service.getAllBackupFileList(0, new String[] {online}, new Bundle());
        // The list Bundle is element 2 of message 1071, and AllBackupFileList holds the full paths
        // of the records.
        Bundle list = (Bundle) await(1071)[2];
        assertEquals(Collections.singletonList(online + "/b1"), list.getStringArrayList("AllBackupFileList"));

        // A restore from the online path first downloads b1 below it, checked through
        // wifiConfig.db after message 8. It then restores the modules, and after message 5 the
        // Wi-Fi network, the event and the SMS are checked.
        service.doRestore(0, online, "b1", modules, new Bundle());
        await(8);
        assertTrue(new File(online, "b1/wifiConfig.db").isFile());
        await(5);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.WIFI_SERVICE);
        // The SSID is compared with its surrounding quotes, the form that WifiManager reports.
        assertEquals("\"HomeNet\"", wifi.getConfiguredNetworks().get(0).SSID);
        try (Cursor rows = resolver.query(CalendarContract.Events.CONTENT_URI,
            new String[] {"title"}, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("Review", rows.getString(0));
        }
        try (Cursor rows = resolver.query(Uri.parse("content://sms"), new String[] {"body"}, null, null, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("Balance", rows.getString(0));
        }
    }

    @Test
    public void deleteRemovesTheRecordFromTheCloud() throws Exception {
        File record = putRecord("rec1");
        service.doUserAuthWithUserId(0, "user", TOKEN, "device");
        await(26);
        // The arrays pair each record name with a flag. The service answers with message 14, whose
        // text is the record name, and then with message 16, after which the folder must be gone.
        service.deleteBackupFiles(0, new String[] {online}, new String[] {"rec1"}, new boolean[] {true});
        assertEquals("rec1", await(14)[1]);
        await(16);
        assertFalse(record.exists());
    }

    /**
     * Backs the Wi-Fi settings up into record b1 in the cloud and signs in; then the cloud refuses
     * the access token the sign-in got, as when it expires.
     */
    private void putRecordAndExpireToken() throws Exception {
        SdCardFileUtils.setContext(RuntimeEnvironment.getApplication());
        File local = folder.newFolder("Huawei", "Backup", "backupFiles1");
        service.doBackup(0, local.getPath(), "b1", new String[] {"wifiConfig"}, new Bundle());
        await(4);
        assertTrue(new File(local, "b1").renameTo(new File(cloud, "PlainBackup/b1")));
        service.doUserAuthWithUserId(0, "user", TOKEN, "device");
        await(26);
        // Only access tokens are revoked, so the next call needs a new one. The two tests below
        // pass only if the engine gets one and repeats the request.
        server.revokeAccessTokens();
    }

    @Test
    public void expiredAccessTokenIsRenewedForTheList() throws Exception {
        putRecordAndExpireToken();
        service.getAllBackupFileList(0, new String[] {online}, new Bundle());
        Bundle list = (Bundle) await(1071)[2];
        assertEquals(Collections.singletonList(online + "/b1"), list.getStringArrayList("AllBackupFileList"));
    }

    @Test
    public void expiredAccessTokenIsRenewedForTheDownload() throws Exception {
        putRecordAndExpireToken();
        // The download after revocation must still produce wifiConfig.db.
        service.doRestore(0, online, "b1", new String[] {"wifiConfig"}, new Bundle());
        await(8);
        assertTrue(new File(online, "b1/wifiConfig.db").isFile());
    }

    @Test
    public void refusedTokenIsRetriedThenReported() throws Exception {
        service.doUserAuthWithUserId(0, "user", "unknown-token", "device");
        await(27);
        // With an unknown token each lsdir call is refused. Exactly three calls before message 27
        // show that the sign-in is tried three times in all before the refusal is reported.
        assertEquals(3, Collections.frequency(server.getCalls(), "nsp.VFS.lsdir"));
    }

    @Test
    public void downloadErrorsReachTheClientOnceAndEndTheDownload() throws Exception {
        SdCardFileUtils.setContext(RuntimeEnvironment.getApplication());
        File local = folder.newFolder("Huawei", "Backup", "backupFiles1");
        service.doBackup(0, local.getPath(), "b1", new String[] {"wifiConfig"}, new Bundle());
        await(4);
        assertTrue(new File(local, "b1").renameTo(new File(cloud, "PlainBackup/b1")));
        service.doUserAuthWithUserId(0, "user", TOKEN, "device");
        await(26);
        // The record lacks a module: the client is asked whether to download again, and says no.
        service.doRestore(0, online, "b1", new String[] {"wifiConfig", "calendar"}, new Bundle());
        ((IRemoteClientCallback) await(11)[3]).callback(1);
        // The download's folder cannot be made: the download fails outright.
        service.doRestore(0, folder.newFile() + "/__online_temp__", "b1", new String[] {"wifiConfig"},
            new Bundle());
        await(9);
        // A restore after them runs to its end.
        service.doRestore(0, online, "b1", new String[] {"wifiConfig"}, new Bundle());
        await(5);
        // Across all three restores each of the codes 133, 11 and 9 is heard exactly once, so no
        // error reaches the client twice. The last restore still reached message 5.
        assertEquals(1, Collections.frequency(heard, 133));
        assertEquals(1, Collections.frequency(heard, 11));
        assertEquals(1, Collections.frequency(heard, 9));
    }
}
