package com.huawei.KoBackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.backup.storage.ShadowStorageWithDisks;
import app.ui.util.BackupFlags;
import backup.prefs.BackupPrefs;

import com.huawei.android.backup.base.activity.HwMateAlertActivity;
import com.huawei.android.backup.base.activity.EncryptTipsDialogActivity;
import com.huawei.android.backup.base.activity.peripheral.BackupToMateActivity;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {StartScreens.HostActivityManager.class, ShadowStorageWithDisks.class})
public class MateProbeTest {
    @Test
    public void agreementFirst() {
        StartScreens.prepareHost();
        Application app = RuntimeEnvironment.getApplication();
        HwMateAlertActivity alert = Robolectric.buildActivity(HwMateAlertActivity.class,
                new Intent(app, HwMateAlertActivity.class)).setup().get();
        Intent init = shadowOf(alert).getNextStartedActivityForResult().intent;
        System.out.println("PROBE init " + init);
        Activity initialize = Robolectric.buildActivity(InitializeActivity.class, init).setup().get();
        initialize.findViewById(R.id.agree_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("PROBE next " + next);
        while (next != null) {
            next = shadowOf(app).getNextStartedActivity();
            System.out.println("PROBE next " + next);
        }
        System.out.println("PROBE result " + shadowOf(initialize).getResultCode() + " " + shadowOf(initialize).getResultIntent());
    }

    @Test
    public void defineBackup() {
        StartScreens.prepareHost();
        Application app = RuntimeEnvironment.getApplication();
        new BackupPrefs(app, "config_info").putBoolean("show_agreement_dialog", false);
        HwMateAlertActivity alert = Robolectric.buildActivity(HwMateAlertActivity.class,
                new Intent(app, HwMateAlertActivity.class)).setup().get();
        ((HwDialogCustom) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent next = shadowOf(alert).getNextStartedActivity();
        System.out.println("PROBE define " + next + " " + next.getExtras());
        BackupToMateActivity mate = Robolectric.buildActivity(BackupToMateActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("PROBE mate up " + mate.isFinishing());
    }

    @Test
    public void cancelShowsTips() {
        StartScreens.prepareHost();
        Application app = RuntimeEnvironment.getApplication();
        new BackupPrefs(app, "config_info").putBoolean("show_agreement_dialog", false);
        BackupFlags.setBackupDirectory("type_one_key_backup");
        HwMateAlertActivity alert = Robolectric.buildActivity(HwMateAlertActivity.class,
                new Intent(app, HwMateAlertActivity.class)).setup().get();
        ((HwDialogCustom) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("PROBE tips " + next);
        EncryptTipsDialogActivity tips = Robolectric.buildActivity(EncryptTipsDialogActivity.class, next).setup().get();
        ((HwDialogCustom) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("PROBE tips next " + shadowOf(app).getNextStartedActivity());
    }
}
