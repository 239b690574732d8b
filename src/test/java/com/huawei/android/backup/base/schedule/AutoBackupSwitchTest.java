/*
 * Mounts a temporary folder as a memory card, binds the engine, sets the encryption preference and
 * opens the card's backup page. A tap on the auto backup switch starts the module grid for a
 * result. The test then completes and confirms the grid and hands its result to the page by hand.
 * Last, it checks the package manager and the services the application started.
 */
package com.huawei.android.backup.base.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;

import app.backup.storage.ShadowStorageWithDisks;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import backup.prefs.BackupPrefs;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.base.activity.ScreenHost;
import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Turning auto backup on from the memory card's page, once its modules are chosen, enables the
 * auto backup receiver and starts the polling service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStorageWithDisks.class, ShadowConfiguredActivityManagerNative.class})
public class AutoBackupSwitchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void switchOnTheCardPageEnablesTheReceiverAndStartsThePolling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File card = tmp.newFolder("card");
        ShadowStorageWithDisks.mount(card, "CARD-1", true);
        // In Robolectric's 4096-byte blocks the card has 262144 blocks, 65536 of them free and
        // available.
        ShadowStatFs.registerStats(card, 262144, 65536, 65536);
        ScreenHost.bindEngine();
        // A password was set before, so the grid does not ask for one.
        new BackupPrefs(app, "config_info").putBoolean("encrypt_enable", true);
        BackupToSdActivity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();

        View autoSwitch = page.findViewById(R.id.switch_auto_backup);
        // A tap: the touch tells the page that the user, not the code, turns the switch.
        autoSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        autoSwitch.performClick();
        Intent toGrid = shadowOf(page).getNextStartedActivityForResult().intent;
        // The intent that starts the grid must mark it as opened for auto backup.
        assertTrue(toGrid.getBooleanExtra("key_autobackup", false));
        GridSelectDataActivity grid = Robolectric.buildActivity(GridSelectDataActivity.class, toGrid).setup().get();
        AbsGridSelectFragment modules = (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        ScreenHost.waitFor(modules::isWorkerReady);
        grid.findViewById(R.id.btn_complete).performClick();
        ((HwDialogInterface) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Results do not travel between activities built separately under Robolectric, so the
        // grid's result code and intent reach the page only through this call, and the checks
        // below follow it.
        shadowOf(page).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        // The static receiver must report the enabled state through the package manager after the
        // result has been handled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, AutoBackupStaticReciver.class)));
        List<String> started = new ArrayList<>();
        // Drains the shadow's queue of started services, oldest first, until it returns null. The
        // polling service may sit among others, so the whole list is searched and printed on
        // failure.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null;
                service = shadowOf(app).getNextStartedService()) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(PollingAutoBackupService.class.getName()));
    }
}
