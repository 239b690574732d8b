/*
 * Runs the backup service through its binder, the way the screens call it, mostly with the Wi-Fi
 * module. setUp writes a one-network system Wi-Fi store, and start binds a new service, registers
 * a Recorder and makes the backup folder. Most tests then call the service and wait on the
 * Recorder for a numbered message, reading the bundle or text that came with it. Tests cover
 * backup with listing, summaries and deletion, a carrier-layout summary, a password, abort, and a
 * move that can't place its files. SleepingClock replaces SystemClock.sleep so that polling
 * modules give real time to threads that work on their own.
 */
package app.backup.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;

import app.backup.control.BackupCommandHandler;
import app.backup.control.HapBranchController;
import app.log.SdCardFileUtils;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The backup service's job through its binder, as the screens call it, with the Wi-Fi module:
 * the networks of the system's Wi-Fi store go into a backup folder and come back into the Wi-Fi
 * manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HwBackupServiceBaseApplication.class,
    shadows = BackupServiceJobTest.SleepingClock.class)
public class BackupServiceJobTest {
    /** The system's Wi-Fi store, which the package manager's backup session copies out. */
    private static final File WIFI_STORE = new File("/data/misc/wifi/WifiConfigStore.xml");

    /**
     * The modules poll the package manager's session with SystemClock.sleep; this clock sleeps
     * for real, so the session's own thread gets the time to copy.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class SleepingClock extends ShadowPausedSystemClock {
        /**
         * The real sleep lets other threads run; the paused clock is then advanced by the same
         * amount, so waits measured on SystemClock still end.
         */
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // The interrupt flag is set again, so a caller that checks it still sees the
                // interruption.
                Thread.currentThread().interrupt();
            }
            ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records each message the service sends: what, arg1, arg2, text and data.
     */
    static class Recorder extends IRemoteServiceCallback.Stub {
        /**
         * Each entry is {what, arg1, arg2, text, data}; the list can take messages from the
         * binder's thread while the test iterates over it.
         */
        final List<Object[]> messages = new CopyOnWriteArrayList<>();

        @Override
        public void callback(int what, int arg1, int arg2, String text, Bundle data,
            IRemoteClientCallback client) {
            messages.add(new Object[] {what, arg1, arg2, text, data});
        }

        /**
         * Waits for the first message of that kind and returns its data bundle; null when none
         * came.
         */
        Object[] await(int what) throws InterruptedException {
            // Waits at most 40 seconds and checks every 50 ms, scanning from the first message
            // received.
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(40);
            while (System.nanoTime() < end) {
                for (Object[] m : messages) {
                    if ((int) m[0] == what) {
                        // Returns the whole message array, so callers take index 4 for the data
                        // bundle or index 3 for the text.
                        return m;
                    }
                }
                Thread.sleep(50);
            }
            return null;
        }

        /**
         * Does not wait: it reports only what has arrived so far.
         */
        boolean has(int what) {
            for (Object[] m : messages) {
                if ((int) m[0] == what) {
                    return true;
                }
            }
            return false;
        }
    }

    @Before
    public void setUp() throws IOException {
        // The app class hands its context to the file helpers at start.
        SdCardFileUtils.setContext(RuntimeEnvironment.getApplication());
        // The device's Wi-Fi store holds one network. It is written whole and left in place, so
        // that runs side by side see the same file.
        byte[] store = ("<WifiConfigStoreData><NetworkList><Network><WifiConfiguration>"
            + "<string name=\"SSID\">&quot;HomeNet&quot;</string>"
            + "<string name=\"PreSharedKey\">&quot;secret123&quot;</string>"
            + "<byte-array name=\"AllowedKeyMgmt\" num=\"1\">02</byte-array>"
            + "</WifiConfiguration></Network></NetworkList></WifiConfigStoreData>").getBytes(StandardCharsets.UTF_8);
        // The store is rewritten only when it is missing or differs, so an identical file already
        // in place is left untouched.
        if (!WIFI_STORE.isFile() || !Arrays.equals(store, Files.readAllBytes(WIFI_STORE.toPath()))) {
            assertTrue(WIFI_STORE.getParentFile().isDirectory() || WIFI_STORE.getParentFile().mkdirs());
            // The temporary file is made in the store's own folder, so the move below can be
            // atomic and a reader sees either the old file or the whole new one.
            File part = File.createTempFile("wifi", ".xml", WIFI_STORE.getParentFile());
            Files.write(part.toPath(), store);
            Files.move(part.toPath(), WIFI_STORE.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        }
    }

    /**
     * Builds and creates a new service and wraps its binder as the client interface.
     */
    private IRemoteService bind() {
        BackupLogicService service = Robolectric.buildService(BackupLogicService.class).create().get();
        return IRemoteService.Stub.asInterface(service.onBind(new Intent()));
    }

    /**
     * Set by start; the tests that use the service call it first.
     */
    private IRemoteService remote;

    private Recorder recorder;

    private String root;

    private WifiManager wifi;

    private void start() throws Exception {
        remote = bind();
        recorder = new Recorder();
        // Registration must return 0 before any call whose messages this recorder has to see.
        assertEquals(0, remote.registerCallback(0, 1, recorder));
        root = new File(tmp.getRoot(), "Huawei/Backup/backupFiles1").getPath();
        assertTrue(new File(root).mkdirs());
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void backupListRestore() throws Exception {
        start();
        Bundle grid = new Bundle();
        // ActionFlag 0 selects the branch whose reply names "systemmodule" in getbackupmoduleinfo.
        grid.putInt("ActionFlag", 0);
        assertEquals(0, remote.getBackupModuleInfo(0, new String[] {"wifiConfig"}, grid));
        // Message 1061 carries one bundle per module; the store holds one network, so wifiConfig
        // has a ModuleCount of 1.
        Bundle counts = (Bundle) recorder.await(1061)[4];
        assertEquals("systemmodule", counts.getString("getbackupmoduleinfo"));
        assertEquals(1, counts.getBundle("wifiConfig").getInt("ModuleCount"));
        assertEquals(0, remote.doBackup(0, root, "b1", new String[] {"wifiConfig"}, new Bundle()));
        assertNotNull(recorder.await(4));
        String backup = new File(root, "b1").getPath();
        assertTrue(new File(backup, "info.xml").isFile());
        assertTrue(new File(backup, "wifiConfig.db").isFile());

        // The root must list exactly the one record just made, under its full path.
        assertEquals(0, remote.getAllBackupFileList(0, new String[] {root}, new Bundle()));
        Bundle list = (Bundle) recorder.await(1071)[4];
        assertEquals(Collections.singletonList(backup), list.getStringArrayList("AllBackupFileList"));
        assertEquals(0, remote.getBackupFileSummary(0, new String[] {backup}, new Bundle()));
        assertNotNull(((Bundle) recorder.await(1072)[4]).getBundle(backup));
        Bundle encrypt = new Bundle();
        encrypt.putBoolean("key_is_encrypt", false);
        // key_is_encrypt false asks for the plain record's modules, which come back with message
        // 33.
        assertEquals(0, remote.getRestoreModulesInfo(0, root, "b1", encrypt));
        Bundle modules = (Bundle) recorder.await(33)[4];
        assertEquals(1, modules.getBundle("wifiConfig").getInt("ModuleCount"));

        assertEquals(0, remote.doRestore(0, root, "b1", new String[] {"wifiConfig"}, new Bundle()));
        assertNotNull(recorder.await(5));
        // After the restore the manager must hold exactly one network, with the SSID quoted as it
        // is in the store.
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"HomeNet\"", networks.get(0).SSID);

        // Deletes record "b1" under the root with its flag set to true; message 16 must carry "b1"
        // as its text, and after 18 the folder must be gone.
        assertEquals(0, remote.deleteBackupFiles(0, new String[] {root}, new String[] {"b1"}, new boolean[] {true}));
        assertEquals("b1", recorder.await(16)[3]);
        assertNotNull(recorder.await(18));
        assertFalse(new File(backup).exists());
    }

    @Test
    public void carrierRecordSummaryCountsEveryEventFile() throws Exception {
        start();
        // A carrier-layout record whose calendar folder holds two event files and an iCalendar
        // export, which is not one of the record's files.
        File calendar = new File(tmp.getRoot(), "backup/c1/Calendar");
        assertTrue(calendar.mkdirs());
        // Each file holds the same one-event calendar, so only the file names decide what is
        // counted.
        byte[] event = "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nSUMMARY:Meet\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n"
            .getBytes(StandardCharsets.UTF_8);
        for (String name : new String[] {"a.vcs", "b.vcs", "c.ics"}) {
            Files.write(new File(calendar, name).toPath(), event);
        }
        // The record is backup/c1, the calendar folder's parent, which is not under the root that
        // start made.
        String record = calendar.getParent();
        assertEquals(0, remote.getBackupFileSummary(0, new String[] {record}, new Bundle()));
        Bundle summary = ((Bundle) recorder.await(1072)[4]).getBundle(record);
        // a.vcs and b.vcs are counted and c.ics is not, so the count is "2".
        assertEquals("2", summary.getBundle("BackupFileModuleInfo").getString("calendar"));
    }

    @Test
    public void encryptedBackupNeedsItsPassword() throws Exception {
        start();
        String[] modules = {"wifiConfig"};
        assertTrue(remote.doBackupEncrypt(root, "e1", modules, true, "pass1234", "hint", 0));
        assertNotNull(recorder.await(4));
        byte[] data = Files.readAllBytes(new File(root, "e1/wifiConfig.db").toPath());
        // Read as ISO-8859-1, so that any bytes decode; the network's name must not appear in
        // them.
        assertFalse(new String(data, StandardCharsets.ISO_8859_1).contains("HomeNet"));

        assertTrue(remote.doRestoreDecrypt(root, "e1", modules, true, "wrong", 0, null));
        assertNotNull(recorder.await(43));
        // After a wrong password the manager still has no networks.
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        // Clears the messages of the wrong-password run, so the check for 43 below sees only this
        // restore.
        recorder.messages.clear();
        assertTrue(remote.doRestoreDecrypt(root, "e1", modules, true, "pass1234", 0, null));
        assertNotNull(recorder.await(5));
        assertFalse(recorder.has(43));
        assertEquals("\"HomeNet\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void failedMoveKeepsTheBackedUpFiles() throws Exception {
        // Runs without start(): the controller is called directly, with no service.
        File temp = tmp.newFolder("temp");
        File data = new File(temp, "Contact/contact.vcf");
        assertTrue(data.getParentFile().mkdirs());
        Files.write(data.toPath(), "BEGIN:VCARD".getBytes(StandardCharsets.UTF_8));
        // A plain file where the module's folder goes: neither rename nor copy can place the data.
        File dest = tmp.newFolder("dest", "b1");
        // Contact exists as a plain file, so the module's folder can't be made under b1.
        assertTrue(new File(dest, "Contact").createNewFile());
        // The command names dest's parent as the root and "b1" as the record; makeBackupFiles
        // moves what is in temp there.
        new HapBranchController().makeBackupFiles(new BackupCommandHandler.BackupCommand(
            RuntimeEnvironment.getApplication(), dest.getParent(), "b1", null, null), temp, 1);
        // The backed-up file must still be in temp after the failed move, not deleted.
        assertTrue(data.isFile());
    }

    @Test
    public void abortStopsABackup() throws Exception {
        start();
        // With nothing running, abort returns -5.
        assertEquals(-5, remote.abortDoing(0));
        assertEquals(0, remote.doBackup(0, root, "a1", new String[] {"wifiConfig"}, new Bundle()));
        // Abort right after the backup starts returns 0; the backup then has to end with 1055,
        // with no 4 received by then and no a1 folder left.
        assertEquals(0, remote.abortDoing(0));
        assertNotNull(recorder.await(1055));
        assertFalse(recorder.has(4));
        assertFalse(new File(root, "a1").exists());
        // Once the abort has ended the run, the grid's count runs again.
        assertEquals(0, remote.getBackupModuleInfo(0, new String[] {"wifiConfig"}, new Bundle()));
        assertEquals(1, ((Bundle) recorder.await(1061)[4]).getBundle("wifiConfig").getInt("ModuleCount"));
    }
}
