/*
 * Checks the gates of the polling auto backup service one at a time, starting from a state in
 * which every gate passes: screen off, battery at 90 percent and charging on AC, storage type 8,
 * and a last backup 25 hours back. Each test changes one input, through preferences, a sticky
 * battery broadcast or the power manager shadow. It then reads the verdict again from the same
 * service instance, without rebuilding it.
 */
package com.huawei.android.backup.base.schedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import backup.prefs.BackupPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * When the polling service may start an automatic backup: interval since the last one, battery and
 * charging, screen, and the daily window.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupRulesTest {
    private static final long HOUR = 3600000L;

    private Application app;

    private BackupPrefs config;

    private PollingAutoBackupService service;

    /**
     * Sent sticky, so a later registration for battery changes returns the latest intent. Each
     * call replaces the previous one, and a scale of 100 makes the level a percentage.
     */
    private void battery(int status, int plugged, int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(intent);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 90);
        config = new BackupPrefs(app, "config_info");
        config.putInt("cur_backupstoragetype", 8);
        config.putLong("last_backup_time", System.currentTimeMillis() - 25 * HOUR);
        service = Robolectric.buildService(PollingAutoBackupService.class).create().get();
    }

    @Test
    public void intervalSinceLastBackup() {
        // A gap of 25 hours since the last backup passes, a gap of 2 hours does not, and with no
        // record of a last backup at all the backup is refused.
        assertTrue(service.isCanBackup(8));
        config.putLong("last_backup_time", System.currentTimeMillis() - 2 * HOUR);
        assertFalse(service.isCanBackup(8));
        config.remove("last_backup_time");
        assertFalse(service.isCanBackup(8));
    }

    @Test
    public void chargingBatteryAndScreen() {
        // With the screen off, each of these is refused: 50 percent while charging, 90 percent
        // while discharging, and charging over USB. A full battery on AC passes, until the screen
        // turns on.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC, 50);
        assertFalse(service.isCanBackup(8));
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0, 90);
        assertFalse(service.isCanBackup(8));
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 90);
        assertFalse(service.isCanBackup(8));
        battery(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC, 100);
        assertTrue(service.isCanBackup(8));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        assertFalse(service.isCanBackup(8));
    }

    @Test
    public void dailyWindow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours wrap with modulo 24. At 10 the first window is 9 to 11 and holds the current hour,
        // and judgeTime is expected to be false. The second window, 12 to 13, lies ahead, and
        // judgeTime is expected to be true. At 23 the first window runs from 22 to 0.
        config.putInt("autobackup_start_hour", (hour + 23) % 24);
        config.putInt("autobackup_end_hour", (hour + 1) % 24);
        assertFalse(service.judgeTime());
        config.putInt("autobackup_start_hour", (hour + 2) % 24);
        config.putInt("autobackup_end_hour", (hour + 3) % 24);
        assertTrue(service.judgeTime());
    }
}
