/*
 * Drives the backup mate's page over a temporary folder that the storage shadow mounts as a USB
 * partner disk, with the engine bound in-process. Each test starts the page and waits until it
 * runs. It moves between pages by taking the intent the page started for a result, building the
 * next page from it, and handing that page's result back by hand. One test recreates the module
 * grid through a configuration change and counts the grid receivers still registered. The other
 * turns auto backup on, passes through the time dialog and the time page, and reads the page's
 * summary.
 */
package com.huawei.android.backup.base.activity.peripheral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.storage.DiskInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.backup.storage.ShadowStorageWithDisks;
import app.backup.ui.activity.GridBackReceiver;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.resource.drawable.IdRes;
import backup.prefs.BackupPrefs;

import com.huawei.android.backup.base.activity.MateTimeSetActivity;
import com.huawei.android.backup.base.activity.ScreenHost;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.android.os.storage.DiskInfoEx;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * On the backup mate's page, once auto backup is on, the backup time is set through its dialog and
 * the time page, and the page then describes the chosen window. A grid built anew when the phone
 * turns leaves only the new grid listening to the mate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStorageWithDisks.class, ShadowConfiguredActivityManagerNative.class})
public class MateBackupTimeTest {
    // A fresh folder for each test, removed afterwards, serves as the mate's disk.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void turnedGridIsTheOnlyOneListeningToTheMate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File mate = tmp.newFolder("mate");
        ShadowStorageWithDisks.mount(mate, "MATE-1", DiskInfo.FLAG_USB | DiskInfoEx.FLAG_USB_PARTNER);
        // Robolectric counts these in blocks of 4096 bytes: 262144 blocks in all, 65536 of them
        // free and available, so a quarter of the disk is free.
        ShadowStatFs.registerStats(mate, 262144, 65536, 65536);
        ScreenHost.bindEngine();
        BackupToMateActivity page = Robolectric.buildActivity(BackupToMateActivity.class, new Intent()
                .putExtra("outside_device_type", 4).putExtra("key_is_backup_mate_type", true))
                .setup().get();
        // The page is driven only once its isRunning flag is set, which may happen after setup
        // returns.
        ScreenHost.waitFor(() -> page.isRunning);
        ScreenHost.tap(page.findViewById(IdRes.text_backup_now));
        Intent toGrid = shadowOf(page).getNextStartedActivityForResult().intent;
        ActivityController<GridSelectDataActivity> grid =
                Robolectric.buildActivity(GridSelectDataActivity.class, toGrid).setup();
        AbsGridSelectFragment modules =
                (AbsGridSelectFragment) grid.get().getFragmentManager().getFragments().get(0);
        // Waits until the module fragment's worker is ready, so the rotation hits a grid that has
        // finished starting.
        ScreenHost.waitFor(modules::isWorkerReady);

        // The phone turns, and the system destroys the grid and builds it anew.
        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric's controller recreates the activity for the changed orientation unless the
        // activity handles the change itself, and the controller then holds the new grid.
        grid.configurationChange(turned);
        // Of the receivers for the mate action, exactly one may be a GridBackReceiver; two would
        // mean the destroyed grid still listens.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("com.huawei.backup.mate")).stream()
                .filter(GridBackReceiver.class::isInstance).count());
    }

    @Test
    public void backupTimeSetOnTheTimePageIsDescribedOnTheMatePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File mate = tmp.newFolder("mate");
        ShadowStorageWithDisks.mount(mate, "MATE-1", DiskInfo.FLAG_USB | DiskInfoEx.FLAG_USB_PARTNER);
        ShadowStatFs.registerStats(mate, 262144, 65536, 65536);
        ScreenHost.bindEngine();
        // A password and the choice for media were set before, so the grid asks for neither.
        new BackupPrefs(app, "config_info").putBoolean("encrypt_enable", true);
        new BackupPrefs(app, "config_info").putBoolean("is_setted_mate_encrypt_media", true);
        BackupToMateActivity page = Robolectric.buildActivity(BackupToMateActivity.class, new Intent()
                .putExtra("outside_device_type", 4).putExtra("key_is_backup_mate_type", true))
                .setup().get();
        ScreenHost.waitFor(() -> page.isRunning);

        // Auto backup is turned on with a tap: the touch tells the page that the user turns it.
        View autoSwitch = page.findViewById(IdRes.switch_auto_backup);
        autoSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        autoSwitch.performClick();
        // The switch starts the module grid for a result, and the time row is checked only after
        // that result comes back.
        Intent toGrid = shadowOf(page).getNextStartedActivityForResult().intent;
        GridSelectDataActivity grid =
                Robolectric.buildActivity(GridSelectDataActivity.class, toGrid).setup().get();
        AbsGridSelectFragment modules =
                (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        ScreenHost.waitFor(modules::isWorkerReady);
        // Completing the grid opens a confirmation dialog, and its positive button is pressed
        // before the grid's result is read.
        grid.findViewById(IdRes.btn_complete).performClick();
        ((HwDialogInterface) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Robolectric does not carry results between activities built separately, so the grid's
        // code and data reach the page only through this call.
        shadowOf(page).receiveResult(toGrid, shadowOf(grid).getResultCode(),
                shadowOf(grid).getResultIntent());

        View timeRow = page.findViewById(IdRes.layout_autoback_time_list);
        // The test expects the time row to show once the grid's result has reached the page.
        assertTrue(timeRow.isShown());
        timeRow.performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        TextView description = times.findViewById(IdRes.tv_backup_time_userdefined_list);
        // The description must hold the 75% figure, and its full text is the failure message.
        assertTrue(description.getText().toString(), description.getText().toString().contains("75%"));
        times.findViewById(IdRes.ll_scheduled).performClick();
        Intent toTimes = shadowOf(page).getNextStartedActivityForResult().intent;
        MateTimeSetActivity timePage =
                Robolectric.buildActivity(MateTimeSetActivity.class, toTimes).setup().get();
        timePage.findViewById(IdRes.ll_autoback_time_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 1:30 before its positive button is pressed, so only the start time
        // changes on the time page.
        picker.updateTime(1, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back closes the time page. Its result, read afterwards, is handed to the page, and the
        // dialog that follows is accepted.
        timePage.onBackPressed();
        shadowOf(page).receiveResult(toTimes, shadowOf(timePage).getResultCode(),
                shadowOf(timePage).getResultIntent());
        ((HwDialogInterface) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();

        // The start comes from the picker. The 7:00 AM end was left untouched on the time page.
        assertEquals("Daily, 1:30 AM to 7:00 AM",
                ((TextView) page.findViewById(IdRes.tv_autobackup_time_explain)).getText().toString());
    }
}
