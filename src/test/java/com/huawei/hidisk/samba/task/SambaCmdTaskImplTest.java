package com.huawei.hidisk.samba.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The scan of the shared-folder commands, which finds the samba server that .ci/samba-setup starts
 * on this machine, and a mount with a password that holds a comma; the helpers serve the other
 * shared-folder tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SambaCmdTaskImplTest {
    /**
     * Account name that localDevice sets on each device; the comma test replaces it with nas2.
     */
    public static final String USER = "nas";

    /**
     * Password that other tests pass to localDevice; the comma test passes its own instead.
     */
    public static final String PASSWORD = "nas-secret";

    /**
     * JUnit creates a new test instance per method, so each test gets a fresh task and an empty
     * queue.
     */
    private final SambaCmdTaskImpl task = new SambaCmdTaskImpl();

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        pointWifiAtThisMachine(context);
        assertEquals(0, task.initTask(recorder, context));
    }

    /**
     * The Wi-Fi lease that the scan sweeps: this machine alone.
     */
    static void pointWifiAtThisMachine(Context context) {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = Integer.reverseBytes(0x7f000001);
        dhcpInfo.netmask = -1;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
    }

    @Test
    public void scanFindsTheLocalServer() throws Exception {
        task.doScanTask(recorder, true);
        // The first queued result must be the found device, and the scan-end marker must follow
        // it.
        SambaDevice found = (SambaDevice) recorder.next();
        assertEquals("127.0.0.1", found.getIp());
        assertEquals("scan end", recorder.next());
    }

    @Test
    public void passwordWithACommaMountsTheShare() throws Exception {
        SambaDevice device = localDevice("nas,secret");
        device.setUserName("nas2");
        task.logOn(recorder, device, false);
        // The queued value is the status from onLogOnResult, which must be 0 for this login.
        assertEquals(0, recorder.next());
        // Mounts the device's first share folder; a SambaFile result means success, whereas a
        // failure would queue the error code instead.
        task.doMount(recorder, device.getShareFolders().get(0));
        Object mounted = recorder.next();
        assertTrue(String.valueOf(mounted), mounted instanceof SambaFile);
    }

    public static SambaDevice localDevice(String password) {
        // Name and IP are both the loopback address, and the domain is empty.
        SambaDevice device = new SambaDevice("127.0.0.1");
        device.setIp("127.0.0.1");
        device.setDomain("");
        device.setUserName(USER);
        device.setPwd(password);
        return device;
    }

    /**
     * Queues the results that the tests wait for.
     */
    public static class Recorder implements TaskDealCallback {
        private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

        public Object next() throws InterruptedException {
            // poll returns null once 60 seconds pass with nothing queued, which fails the
            // assertion with the message no result.
            Object result = results.poll(60, TimeUnit.SECONDS);
            assertNotNull("no result", result);
            return result;
        }

        @Override
        public void onScanResult(boolean isDone, int errorCode) {
            // A fixed string is queued whatever the flags are, so tests can only tell that the
            // scan ended.
            results.add("scan end");
        }

        @Override
        public void onServerFound(SambaDevice device, int errorCode) {
            results.add(device);
        }

        @Override
        public void onServerFound(List<SambaDevice> devices, int errorCode) {
            results.addAll(devices);
        }

        @Override
        public void onLogOnResult(int errorCode, boolean isAuthorized, boolean isAccessDenied,
                int status, SambaDevice device) {
            // Only the status is queued; the error code, the flags and the device are dropped.
            results.add(status);
        }

        @Override
        public void onGetSharesResult(boolean isSuccess, int errorCode, SambaDevice device) {
            results.add(errorCode);
        }

        @Override
        public void onMountResult(int errorCode, SambaFile file, String serverKey, String serverName,
                boolean isRememberPwd) {
            // On failure the error code is queued instead, cast to Object so both branches of the
            // conditional share one type.
            results.add(file == null ? (Object) errorCode : file);
        }

        @Override
        public <T> void onUnMountResult(int errorCode, ArrayList<T> devices) {
            results.add("unmounted " + errorCode);
        }

        @Override
        public void onStoreInfo(int errorCode, SambaDevice device) {
            results.add(errorCode);
        }

        @Override
        public void onDelInfo(int errorCode, String serverKey) {
            results.add(errorCode);
        }
    }
}
