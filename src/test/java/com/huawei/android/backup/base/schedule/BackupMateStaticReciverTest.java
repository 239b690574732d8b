/*
 * Feeds USB attach intents that carry a built mate device to BackupMateStaticReciver, then checks
 * the shared config_info preferences and the activities that get started. The first test runs the
 * whole path: the attach starts the alert, a mount broadcast records the volume's fsuuid, and the
 * alert's positive button leads to the encrypt screen. The ScreenHost rule answers that screen,
 * and the complete button on the data grid then writes a backup record under the mounted folder.
 * The second test checks that saving the mate's salted serial depends on the accepted agreement
 * version matching the version bundled in the application metadata.
 */
package com.huawei.android.backup.base.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;

import app.backup.remote.BackupServiceJobTest;
import app.backup.storage.ShadowStorageWithDisks;
import app.backup.storage.StorageVolumeUtil;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import backup.prefs.BackupPrefs;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.base.activity.BackupEncryptActivity;
import com.huawei.android.backup.base.activity.HwMateAlertActivity;
import com.huawei.android.backup.base.activity.ScreenHost;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.android.os.storage.DiskInfoEx;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;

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
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.Collections;

/**
 * Plugging in a backup mate leads to the mate alert, and its one-key choice, once the mate's volume
 * is mounted, to a backup written on the mate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStorageWithDisks.class, ShadowConfiguredActivityManagerNative.class,
        BackupServiceJobTest.SleepingClock.class})
public class BackupMateStaticReciverTest {
    // Supplies the folder that the first test mounts as the mate's volume; JUnit deletes it after
    // each test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Rule through which the first test answers the encrypt screen; its static helpers bind the
    // engine, wait on conditions and run queued steps.
    @Rule
    public ScreenHost host = new ScreenHost();

    // The builder and the serial reader both give MATE0001, so the device reports one serial
    // whichever way it is read; the second test attaches this same device three times.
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
    public void mateAttachOpensTheAlertWhoseOneKeyChoiceBacksUpToTheMate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // The app's own process is listed as IMPORTANCE_CACHED, so the activity manager reports
        // the app as not in the foreground when the receiver runs.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        ScreenHost.bindEngine();
        // The flag lives in the same config_info store that the test later reads for the mate's
        // fsuuid.
        new BackupPrefs(app, "config_info").putBoolean("show_agreement_dialog", false);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        attached.putExtra(UsbManager.EXTRA_DEVICE, mate());

        // onReceive is called directly with the application context, which is why the alert shows
        // up as the next started activity on the application's shadow.
        new BackupMateStaticReciver().onReceive(app, attached);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(HwMateAlertActivity.class.getName(), alert.getComponent().getClassName());

        // The mate's volume mounts after the attach.
        File mateFolder = tmp.newFolder("mate");
        // The disk flags OR FLAG_USB with the partner flag; after the mount broadcast, this
        // volume's fsuuid MATE-1 must appear under cur_hwmate_fsuuid.
        ShadowStorageWithDisks.mount(mateFolder, "MATE-1", DiskInfo.FLAG_USB | DiskInfoEx.FLAG_USB_PARTNER);
        // Reports 262144 blocks for the folder, 65536 of them free and 65536 available, so space
        // checks on the mate find room.
        ShadowStatFs.registerStats(mateFolder, 262144, 65536, 65536);
        // The volume is looked up after mounting, so the broadcast carries the StorageVolume that
        // the storage manager now reports for the folder.
        StorageVolume volume = app.getSystemService(StorageManager.class).getStorageVolume(mateFolder);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(mateFolder))
                .putExtra(StorageVolume.EXTRA_STORAGE_VOLUME, volume));
        // Receivers registered for ACTION_MEDIA_MOUNTED run only when the main looper idles, so
        // the preference is read after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MATE-1", new BackupPrefs(app, "config_info").getString("cur_hwmate_fsuuid"));

        // The alert is built from the exact intent that the receiver started, so it sees the same
        // extras.
        HwMateAlertActivity activity = Robolectric.buildActivity(HwMateAlertActivity.class, alert).setup().get();
        ((HwDialogCustom) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent encrypt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BackupEncryptActivity.class.getName(), encrypt.getComponent().getClassName());
        // The rule answers the encrypt screen's request; only after that does the alert start the
        // grid screen.
        host.encrypt(activity, encrypt, null);
        Intent backup = shadowOf(activity).getNextStartedActivity();
        assertEquals(GridSelectDataActivity.class.getName(), backup.getComponent().getClassName());
        // Storage code 4 travels in key_storage and is the same code later passed to
        // getBackupFiles1Dir to find the records.
        assertEquals(4, backup.getIntExtra("key_storage", 0));

        GridSelectDataActivity grid = Robolectric.buildActivity(GridSelectDataActivity.class, backup)
                .setup().get();
        AbsGridSelectFragment modules =
                (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        // The test polls isWorkerReady before clicking complete, so the click does not race the
        // fragment's worker.
        ScreenHost.waitFor(modules::isWorkerReady);
        grid.findViewById(R.id.btn_complete).performClick();
        // Lets the grid run its next queued step so the backup finishes before the directory is
        // listed.
        ScreenHost.executeNext(grid);
        String backups = StorageVolumeUtil.getBackupFiles1Dir(app, 4, false);
        // The backup directory must lie under the mounted mate folder, not under some other
        // medium.
        assertTrue(backups, backups.startsWith(mateFolder.getPath() + "/Huawei/Backup"));
        File[] records = new File(backups).listFiles();
        // Exactly one record folder holding info.xml shows that a single backup was written.
        assertEquals(1, records.length);
        assertTrue(new File(records[0], "info.xml").isFile());
    }

    @Test
    public void mateStorageIsReportedOnceTheBundledAgreementIsAcceptedAndKeptOnTheNextAttach() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        Bundle metaData = new Bundle();
        metaData.putInt("agreement_version", 2);
        // The metadata is set on the package manager's own package info, so the app reads
        // agreement_version 2 from its ApplicationInfo.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        BackupPrefs prefs = new BackupPrefs(app, "config_info");
        prefs.putBoolean("show_agreement_dialog", false);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        attached.putExtra(UsbManager.EXTRA_DEVICE, mate());

        // The app bundles agreement 2 while the user accepted only 1, so nothing is reported.
        new BackupMateStaticReciver().onReceive(app, attached);
        // A null value under the salted-serial key means nothing was saved for this attach.
        assertNull(prefs.getString("huawei_backup_storage_psi_sn", null));

        // The user accepts agreement 2; the first attach after that reports the mate.
        prefs.putInt("agreement_version", 2);
        new BackupMateStaticReciver().onReceive(app, attached);
        String reported = prefs.getString("huawei_backup_storage_psi_sn", null);
        assertNotNull(reported);
        // The same mate attached again is known: its salted serial stays saved.
        new BackupMateStaticReciver().onReceive(app, attached);
        // Checking equality, not just non-null, shows the third attach did not replace the saved
        // value with a newly salted one.
        assertEquals(reported, prefs.getString("huawei_backup_storage_psi_sn", null));
    }
}
