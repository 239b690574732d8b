package app.backup.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;

import app.log.SdCardFileUtils;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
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
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private boolean wroteStore;

    /**
     * Records each message the service sends.
     */
    static class Recorder extends IRemoteServiceCallback.Stub {
        final List<int[]> messages = new CopyOnWriteArrayList<>();

        @Override
        public void callback(int what, int arg1, int arg2, String text, Bundle data,
            IRemoteClientCallback client) {
            messages.add(new int[] {what, arg1, arg2});
        }

        boolean await(int what) throws InterruptedException {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(40);
            while (System.nanoTime() < end) {
                for (int[] m : messages) {
                    if (m[0] == what) {
                        return true;
                    }
                }
                Thread.sleep(50);
            }
            return false;
        }
    }

    @Before
    public void setUp() throws IOException {
        // The app class hands its context to the file helpers at start.
        SdCardFileUtils.setContext(RuntimeEnvironment.getApplication());
        if (!WIFI_STORE.exists()) {
            assertTrue(WIFI_STORE.getParentFile().isDirectory() || WIFI_STORE.getParentFile().mkdirs());
            Files.write(WIFI_STORE.toPath(), ("<WifiConfigStoreData><NetworkList><Network><WifiConfiguration>"
                + "<string name=\"SSID\">&quot;HomeNet&quot;</string>"
                + "<string name=\"PreSharedKey\">&quot;secret123&quot;</string>"
                + "<byte-array name=\"AllowedKeyMgmt\" num=\"1\">02</byte-array>"
                + "</WifiConfiguration></Network></NetworkList></WifiConfigStoreData>").getBytes(StandardCharsets.UTF_8));
            wroteStore = true;
        }
    }

    @After
    public void tearDown() {
        if (wroteStore) {
            assertTrue(WIFI_STORE.delete());
        }
    }

    private IRemoteService bind() {
        BackupLogicService service = Robolectric.buildService(BackupLogicService.class).create().get();
        return IRemoteService.Stub.asInterface(service.onBind(new Intent()));
    }

    @Test
    public void backupThenRestore() throws Exception {
        IRemoteService remote = bind();
        Recorder recorder = new Recorder();
        assertEquals(0, remote.registerCallback(0, 1, recorder));
        String root = new File(tmp.getRoot(), "Huawei/Backup/backupFiles1").getPath();
        assertTrue(new File(root).mkdirs());
        assertEquals(0, remote.doBackup(0, root, "b1", new String[] {"wifiConfig"}, new Bundle()));
        assertTrue(recorder.await(4));
        assertTrue(new File(root, "b1/info.xml").isFile());
        assertTrue(new File(root, "b1/wifiConfig.db").isFile());

        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        recorder.messages.clear();
        assertEquals(0, remote.doRestore(0, root, "b1", new String[] {"wifiConfig"}, new Bundle()));
        assertTrue(recorder.await(5));
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"HomeNet\"", networks.get(0).SSID);
    }
}
