package com.huawei.android.backup.base.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.provider.Settings;

import com.huawei.android.backup.base.activity.HwMateAlertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Plugging in a backup mate leads to the mate alert.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void mateAttachOpensTheAlert() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        attached.putExtra(UsbManager.EXTRA_DEVICE, mate());

        new BackupMateStaticReciver().onReceive(app, attached);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HwMateAlertActivity.class.getName(), started.getComponent().getClassName());
    }
}
