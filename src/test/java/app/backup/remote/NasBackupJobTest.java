/*
 * Backs up the Wi-Fi module onto a samba share and restores it. The samba task logs on to the
 * local device and mounts its first share folder, and the service is given that mount path.
 * doBackup then writes into a folder under it. The test checks info.xml over SMB, looks for the
 * backup in getAllBackupFileList's result and expects one configured network after doRestore. The
 * backup folder gets a per-run name and is deleted in finally.
 */
package app.backup.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import app.backup.file2.BackupFileHelper;
import app.log.SdCardFileUtils;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.activity.ScreenHost;
import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;
import com.huawei.hidisk.samba.model.SambaDevice;
import com.huawei.hidisk.samba.model.SambaFile;
import com.huawei.hidisk.samba.task.SambaCmdTaskImpl;
import com.huawei.hidisk.samba.task.SambaCmdTaskImplTest;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * A backup made into the mounted shared folder of the local samba server is on the share and
 * restores from there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HwBackupServiceBaseApplication.class,
    shadows = BackupServiceJobTest.SleepingClock.class)
public class NasBackupJobTest {
    /** The Wi-Fi module has a network to back up. */
    @Rule
    public ScreenHost host = new ScreenHost();

    @Test
    public void backupOnTheShareIsListedAndRestores() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SdCardFileUtils.setContext(context);
        SambaCmdTaskImpl task = new SambaCmdTaskImpl();
        SambaCmdTaskImplTest.Recorder results = new SambaCmdTaskImplTest.Recorder();
        // initTask must return 0 before logOn and doMount. Each of those reports its result to the
        // recorder, read back in order by next().
        assertEquals(0, task.initTask(results, context));
        SambaDevice device = SambaCmdTaskImplTest.localDevice(SambaCmdTaskImplTest.PASSWORD);
        task.logOn(results, device, false);
        assertEquals(0, results.next());
        task.doMount(results, device.getShareFolders().get(0));
        // The mount result is a SambaFile whose mounted path is a local folder backed by the
        // share.
        String mountPath = ((SambaFile) results.next()).getMountedPath();

        String name = "nas" + System.nanoTime();
        File root = new File(mountPath, "Huawei/Backup/backupFiles1");
        try {
            BackupLogicService service = Robolectric.buildService(BackupLogicService.class).create().get();
            IRemoteService remote = IRemoteService.Stub.asInterface(service.onBind(new Intent()));
            BackupServiceJobTest.Recorder recorder = new BackupServiceJobTest.Recorder();
            assertEquals(0, remote.registerCallback(0, 1, recorder));
            remote.setShareFolderCurMountPath(mountPath);
            // isDirectory is checked first because mkdirs returns false for a folder that already
            // exists.
            assertTrue(root.isDirectory() || root.mkdirs());

            assertEquals(0, remote.doBackup(0, root.getPath(), name, new String[] {"wifiConfig"}, new Bundle()));
            assertNotNull(recorder.await(4));
            // Checked over SMB rather than through the mount path, so the file must have reached
            // the server; the share named backup is the one mounted.
            SmbFile onShare = new SmbFile("smb://127.0.0.1/backup/Huawei/Backup/backupFiles1/" + name
                + "/info.xml", new NtlmPasswordAuthentication("", SambaCmdTaskImplTest.USER,
                SambaCmdTaskImplTest.PASSWORD));
            assertTrue(onShare.exists());
            assertEquals(0, remote.getAllBackupFileList(0, new String[] {root.getPath()}, new Bundle()));
            // Element 4 of what the recorder holds for code 1071 is the bundle with the list.
            Bundle list = (Bundle) recorder.await(1071)[4];
            assertTrue(list.getStringArrayList("AllBackupFileList").contains(new File(root, name).getPath()));

            assertEquals(0, remote.doRestore(0, root.getPath(), name, new String[] {"wifiConfig"}, new Bundle()));
            assertNotNull(recorder.await(5));
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            assertEquals(1, wifi.getConfiguredNetworks().size());
        } finally {
            // Deleted through the mount path, so the share is left without this run's backup.
            BackupFileHelper.deleteRecursive(new File(root, name));
        }
    }
}
