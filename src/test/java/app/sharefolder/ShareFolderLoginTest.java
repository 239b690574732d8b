/*
 * Logs on to the local samba device through ShareFolderUtil twice, first with a wrong password and
 * then with the right one. Each listener result is collected in a list that awaitResult drains.
 * After the right log-on, the test writes a file into the cached storage path and checks that the
 * same file exists over SMB on the share named backup.
 */
package app.sharefolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.log.StorageVolumeUtil;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.task.SambaCmdTaskImplTest;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The log-on of the NAS backup screen: a wrong password is refused, the right one logs on and
 * mounts the saved folder, whose mount path then reaches the share's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HwBackupBaseApplication.class)
public class ShareFolderLoginTest {
    private final List<Integer> results = new ArrayList<>();

    /**
     * Failures are stored negated so one list tells them apart: code 517 with isSuccess false
     * becomes -517.
     */
    private final ShareFolderUtil.ScanResultListener listener = (isSuccess, resultCode) ->
        results.add(isSuccess ? resultCode : -resultCode);

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneMountsTheSavedFolder() throws Exception {
        ShareFolderUtil.getPrefs().putString("fileName", "backup");
        ShareFolderUtil.deviceLogin(listener, SambaCmdTaskImplTest.localDevice("wrong"));
        assertEquals(-517, awaitResult());

        SambaDevice device = SambaCmdTaskImplTest.localDevice(SambaCmdTaskImplTest.PASSWORD);
        ShareFolderUtil.deviceLogin(listener, device);
        assertEquals(273, awaitResult());
        assertTrue(ShareFolderUtil.getCurrentDevice().isConnected());
        // After the log-on this path is the mount of the saved folder.
        String mountPath = StorageVolumeUtil.getCachedStoragePath();
        String name = "login-check-" + System.nanoTime();
        Files.write(new File(mountPath, name).toPath(), new byte[] {7});
        try {
            assertTrue(new SmbFile("smb://127.0.0.1/backup/" + name, new NtlmPasswordAuthentication(
                "", SambaCmdTaskImplTest.USER, SambaCmdTaskImplTest.PASSWORD)).exists());
        } finally {
            Files.delete(new File(mountPath, name).toPath());
        }
    }

    private int awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // Each round sleeps 20 ms and idles the main looper so results posted there get delivered,
        // and it stops after 60 seconds.
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one result is expected per log-on, and removing it leaves the list empty for the
        // next call.
        assertEquals(1, results.size());
        return results.remove(0);
    }
}
