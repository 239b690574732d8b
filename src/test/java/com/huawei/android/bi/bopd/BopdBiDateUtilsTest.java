package com.huawei.android.bi.bopd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;

import app.backup.storage.StorageVolumeUtil;
import app.log.SdCardFileUtils;

import com.huawei.android.backup.base.activity.ShadowSdCardStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The emergency backup's event records go into one file on the chosen medium: each record keeps
 * its slot, and entering the mode again starts the file afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdCardStorage.class)
public class BopdBiDateUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void recordsShareTheFileUntilTheModeIsEnteredAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app class hands its context to the file helpers at start.
        SdCardFileUtils.setContext(app);
        ShadowSdCardStorage storage = Shadow.extract(app.getSystemService(StorageManager.class));
        storage.insert(tmp.newFolder("phone"), 0);
        storage.insert(tmp.newFolder("card"), DiskInfo.FLAG_SD);
        File log = new File(StorageVolumeUtil.getBoPDLogPath(app, 3));

        assertTrue(BopdBiDateUtils.writeBopdData(app, 3, EnterBoPDBIData.generateSelf()));
        assertTrue(read(log).contains("bopd_backup_mode"));
        assertTrue(BopdBiDateUtils.writeBopdData(app, 3, new StartBopdBackupBiData()));
        String both = read(log);
        assertTrue(both, both.contains("enterBoPDBIData") && both.contains("startBoPDBackupBIData"));

        assertTrue(BopdBiDateUtils.writeBopdData(app, 3, EnterBoPDBIData.generateSelf()));
        assertFalse(read(log).contains("startBoPDBackupBIData"));
    }
}
