/*
 * Tests PollingAutoBackupService and AutoBackupServiceProtocol. The first test mounts a temporary
 * memory card, sends a charging battery broadcast and saves config_info entries that name that
 * card with a last backup eight days back. It then binds a real BackupLogicService and sends
 * message 3203 to the service's handler twice: while the screen is interactive no backup starts,
 * and once the screen is off a backup runs until a record appears on the card and last_backup_time
 * is renewed. The second test checks that a NAS login result arriving after abortBackup leaves the
 * protocol without an executor.
 */
package com.huawei.android.backup.base.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.storage.DiskInfo;

import app.backup.autoschedule.AutoBackupServiceProtocol;
import app.backup.autoschedule.NasMountCallback;
import app.backup.remote.BackupServiceJobTest;
import app.backup.storage.ShadowStorageWithDisks;
import app.log.SdCardFileUtils;
import backup.prefs.BackupPrefs;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.base.activity.ScreenHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The polling service starts a backup to the memory card on its own once the rules hold, waits
 * while the screen is on and keeps the time of its success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStorageWithDisks.class, BackupServiceJobTest.SleepingClock.class})
public class PollingAutoBackupServiceTest {
    // Supplies the folder mounted as the memory card; JUnit deletes it after each test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public ScreenHost host = new ScreenHost();

    @Test
    public void backsUpToTheCardWhenRulesHoldAndWaitsWhileTheScreenIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app class hands its context to the file helpers at start.
        SdCardFileUtils.setContext(app);
        File card = tmp.newFolder("card");
        // The same fsuuid string is saved below under cur_backupsdcid, so the configured card id
        // names this mount.
        ShadowStorageWithDisks.mount(card, "CARD-" + DiskInfo.FLAG_SD, true);
        ShadowStatFs.registerStats(card, 262144, 65536, 65536);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The screen starts interactive, so the first message meets an awake screen.
        shadowOf(power).setIsInteractive(true);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Because the broadcast is sticky, a later registerReceiver call with a null receiver
        // still returns this state: charging on AC at 80 of 100.
        app.sendStickyBroadcast(battery);
        BackupPrefs config = new BackupPrefs(app, "config_info");
        config.putInt("cur_backupstoragetype", 3);
        config.putString("cur_backupsdcid", "CARD-" + DiskInfo.FLAG_SD);
        // 8 * 86400000 ms is eight days, so the last backup lies well in the past.
        config.putLong("last_backup_time", System.currentTimeMillis() - 8 * 86400000L);
        // The real engine is created and its binder is handed to the shadow, so any bindService
        // call for BackupLogicService connects to it.
        BackupLogicService engine = Robolectric.buildService(BackupLogicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BackupLogicService.class), engine.onBind(new Intent()));
        PollingAutoBackupService service = Robolectric.buildService(PollingAutoBackupService.class)
                .create().startCommand(0, 1).get();

        // With the screen interactive, this message must leave isBackuping false.
        service.autoBackupHandler.sendEmptyMessage(3203);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isBackuping.get());

        // Turning the screen off is the only change before the same message is sent again.
        shadowOf(power).setIsInteractive(false);
        service.autoBackupHandler.sendEmptyMessage(3203);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isBackuping.get());
        assertTrue(AutoBackupServiceProtocol.getInstance().backupExecutor.isBackupRunning());
        // Polls up to 300 times with 50 ms sleeps, about 15 seconds, and idles the main looper
        // each round so that callbacks posted from the backup thread are delivered.
        for (int i = 0; i < 300 && !hasRecord(card); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(hasRecord(card));
        // The success is kept, so the next automatic backup waits its interval from now on.
        ScreenHost.waitFor(() -> config.getLong("last_backup_time") > System.currentTimeMillis() - 86400000L);
        // 86400000 ms is one day, so the saved time must be newer than a day ago, while the seeded
        // value was eight days old.
        assertTrue(config.getLong("last_backup_time") > System.currentTimeMillis() - 86400000L);
    }

    @Test
    public void nasLoginEndingAfterAnAbortStartsNoBackup() {
        // A fresh protocol instance, not getInstance, keeps the first test's executor out of this
        // check.
        AutoBackupServiceProtocol protocol = new AutoBackupServiceProtocol();
        protocol.init(RuntimeEnvironment.getApplication(), null);
        // The user unlocks the phone while the login for a backup to the share still runs.
        protocol.abortBackup(1);
        // Success with code 0 arrives only after the abort; the executor must stay null, meaning
        // no backup was created.
        new NasMountCallback(protocol).onResult(true, 0);
        assertNull(protocol.backupExecutor);
    }

    /** Whether a backup record (its info.xml) lies under the folder. */
    private static boolean hasRecord(File dir) {
        // Searches depth first: listFiles gives null for a plain file, which ends that branch, and
        // the first info.xml found at any depth returns true.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if ("info.xml".equals(files[i].getName()) || hasRecord(files[i])) {
                return true;
            }
        }
        return false;
    }
}
