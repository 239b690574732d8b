package com.huawei.android.backup.base.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.provider.Settings;

import app.common.ui.ShadowConfiguredActivityManagerNative;
import backup.prefs.BackupPrefs;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.activity.BackupEncryptActivity;
import com.huawei.android.backup.base.activity.HwMateAlertActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * Plugging in a backup mate leads to the mate alert, and its one-key choice to the backup of the
 * mate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConfiguredActivityManagerNative.class)
public class BackupMateStaticReciverTest {
    private static UsbDevice mate() {
        IUsbSerialReader serial = new IUsbSerialReader.Default() {
            @Override
            public String getSerial(String packageName) {
                return "MATE0001";
            }
        };
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 4817, 15168, 0, 0, 0, "maker", "mate", "1.0",
                new UsbConfiguration[0], "MATE0001", false, false, false, false, false).build(serial);
    }

    @Test
    public void mateAttachOpensTheAlertWhoseOneKeyChoiceLeadsToTheBackup() {
        Application app = RuntimeEnvironment.getApplication();
        // The app class keeps the first application of the process; each test has its own.
        HwBackupBaseApplication.instance = (HwBackupBaseApplication) app;
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        new BackupPrefs(app, "config_info").putBoolean("show_agreement_dialog", false);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        attached.putExtra(UsbManager.EXTRA_DEVICE, mate());

        new BackupMateStaticReciver().onReceive(app, attached);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(HwMateAlertActivity.class.getName(), alert.getComponent().getClassName());

        ActivityController<HwMateAlertActivity> controller =
                Robolectric.buildActivity(HwMateAlertActivity.class, alert).setup();
        HwMateAlertActivity activity = controller.get();
        ((HwDialogCustom) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent encrypt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BackupEncryptActivity.class.getName(), encrypt.getComponent().getClassName());

        shadowOf(activity).receiveResult(encrypt, 21, null);
        Intent backup = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridSelectDataActivity.class.getName(), backup.getComponent().getClassName());
        assertEquals(4, backup.getIntExtra("key_storage", 0));
    }
}
