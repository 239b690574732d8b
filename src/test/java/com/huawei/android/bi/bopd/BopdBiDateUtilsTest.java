package com.huawei.android.bi.bopd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;

import app.backup.storage.StorageVolumeUtil;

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

    private static String waitForText(File file, String part) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String text = "";
        while (System.currentTimeMillis() < end) {
            if (file.isFile()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.contains(part)) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        return text;
    }

    @Test
    public void recordsShareTheFileUntilTheModeIsEnteredAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSdCardStorage storage = Shadow.extract(app.getSystemService(StorageManager.class));
        storage.insert(tmp.newFolder("phone"), 0);
        storage.insert(tmp.newFolder("card"), DiskInfo.FLAG_SD);
        File log = new File(StorageVolumeUtil.getBoPDLogPath(app, 3));

        BopdBiDateUtils.writeBopdDataByThread(app, 3, EnterBoPDBIData.generateSelf());
        assertTrue(waitForText(log, "enterBoPDBIData").contains("bopd_backup_mode"));
        BopdBiDateUtils.writeBopdDataByThread(app, 3, new StartBopdBackupBiData());
        String both = waitForText(log, "startBoPDBackupBIData");
        assertTrue(both, both.contains("enterBoPDBIData"));

        assertTrue(BopdBiDateUtils.writeBopdData(app, 3, EnterBoPDBIData.generateSelf()));
        assertFalse(waitForText(log, "enterBoPDBIData").contains("startBoPDBackupBIData"));
    }
}
