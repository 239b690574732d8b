package com.huawei.android.backup.base.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import app.backup.autoschedule.AutoBackupServiceProtocol;
import backup.prefs.BackupPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The polling service's delayed start hands a backup to the medium only while its rules hold.
 */
@RunWith(RobolectricTestRunner.class)
public class PollingAutoBackupServiceTest {
    @Test
    public void startsBackupWhenRulesHoldAndWaitsWhenTheScreenIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(true);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        BackupPrefs config = new BackupPrefs(app, "config_info");
        config.putInt("cur_backupstoragetype", 8);
        config.putLong("last_backup_time", System.currentTimeMillis() - 2 * 86400000L);
        PollingAutoBackupService service = Robolectric.buildService(PollingAutoBackupService.class)
                .create().startCommand(0, 1).get();
        AutoBackupServiceProtocol protocol = AutoBackupServiceProtocol.getInstance();
        protocol.backupRunning = false;

        service.autoBackupHandler.sendEmptyMessage(3203);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(protocol.backupRunning);

        shadowOf(power).setIsInteractive(false);
        service.autoBackupHandler.sendEmptyMessage(3203);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(protocol.backupRunning);
    }
}
