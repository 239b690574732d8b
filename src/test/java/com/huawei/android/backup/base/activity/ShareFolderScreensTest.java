package com.huawei.android.backup.base.activity;

import static com.huawei.android.backup.base.activity.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import app.backup.file2.BackupFileHelper;
import app.backup.remote.BackupServiceJobTest;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.log.StorageVolumeUtil;
import backup.model.BackupFileInfo;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.activity.peripheral.BackupToNasActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.hidisk.samba.model.SambaFile;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared-folder way from the external storage page: the scan finds the local samba server, a
 * wrong password is refused and the right one logs on, the picked share opens its backup page, and a
 * backup made there is on the share, in the page's records, and restores from its restore grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp",
        shadows = {ShadowConfiguredActivityManagerNative.class, BackupServiceJobTest.SleepingClock.class})
public class ShareFolderScreensTest {
    @Rule
    public ScreenHost host = new ScreenHost();

    private IRemoteService engine;

    @Before
    public void setUp() {
        engine = ScreenHost.bindEngine();
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = Integer.reverseBytes(0x7f000001);
        dhcpInfo.netmask = -1;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setDhcpInfo(dhcpInfo);
    }

    @Test
    public void shareIsFoundLoggedOnBackedUpAndRestored() throws Exception {
        Activity medium = Robolectric.buildActivity(OuterMediumSelectionActivity.class).setup().get();
        ListView rows = medium.findViewById(R.id.listview_outermedium);
        int last = rows.getAdapter().getCount() - 1;
        View nasRow = rows.getAdapter().getView(last, null, rows);
        nasRow.findViewById(R.id.rl_group).performClick();
        Intent add = shadowOf(medium).getNextStartedActivity();
        assertEquals(AddShareFolderActivity.class.getName(), add.getComponent().getClassName());

        AddShareFolderActivity page = Robolectric.buildActivity(AddShareFolderActivity.class, add)
                .setup().get();
        ExpandableListView list = page.findViewById(R.id.exlv_share_folder_list);
        // The server is listed as soon as it answers, but the scan goes on until its broadcast
        // gives up; its end fetches the shares again and redraws the list, which would drop a tap
        // on a share, so the user waits for it.
        View scanning = page.findViewById(R.id.pb_scan);
        waitFor(() -> scanning.getVisibility() != View.VISIBLE
                && list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());

        list.performItemClick(null, 0, 0);
        HwDialogInterface login = (HwDialogInterface) ShadowDialog.getLatestDialog();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.login_edtId)).setText("nas");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.login_edtPwd)).setText("wrong");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != login
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertTrue(ScreenHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())
                .contains(page.getString(R.string.username_or_password_error)));
        ShadowDialog.getLatestDialog().dismiss();

        // The list drops a tap that follows the last one within 800 ms.
        Thread.sleep(900);
        list.performItemClick(null, 0, 0);
        HwDialogInterface login2 = (HwDialogInterface) ShadowDialog.getLatestDialog();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.login_edtId)).setText("nas");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.login_edtPwd)).setText("nas-secret");
        login2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The log-on may fill in the shares before the page expands the server's row; the share is
        // tapped once the list shows it.
        waitFor(() -> list.getCount() > 1);
        assertEquals("backup", ((SambaFile) list.getExpandableListAdapter().getChild(0, 0)).getFileName());

        Thread.sleep(900);
        list.performItemClick(null, 1, 0);
        waitFor(() -> page.isFinishing());
        Intent nas = shadowOf(page).getNextStartedActivity();
        assertEquals(BackupToNasActivity.class.getName(), nas.getComponent().getClassName());
        ActivityController<BackupToNasActivity> nasController =
                Robolectric.buildActivity(BackupToNasActivity.class, nas).setup();
        BackupToNasActivity nasPage = nasController.get();
        // The page reads its records from the share half a second after it shows; the backup below
        // is made once it has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> !nasPage.isGettingRecords);
        nasPage.findViewById(R.id.text_backup_now).performClick();
        Intent grid = shadowOf(nasPage).getNextStartedActivityForResult().intent;
        assertEquals(GridSelectDataActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(8, grid.getIntExtra("key_storage", 0));

        // The phone's data backed up into the share, as the module grid hands it to the engine,
        // without and with a password; each record restores from the page through its grid.
        List<String> before = ScreenHost.phoneData();
        File backups = new File(StorageVolumeUtil.getCachedStoragePath(), "Huawei/Backup/backupFiles1");
        assertTrue(backups.isDirectory() || backups.mkdirs());
        for (boolean encrypted : new boolean[] {false, true}) {
            String name = "nas" + System.nanoTime();
            try {
                ScreenHost.backUp(engine, () -> encrypted ? engine.doBackupEncrypt(backups.getPath(), name,
                        ScreenHost.MODULES, true, "Secret123", "hint", 990)
                        : engine.doBackup(990, backups.getPath(), name, ScreenHost.MODULES, new Bundle()) == 0,
                        () -> true);
                assertTrue(new SmbFile("smb://127.0.0.1/backup/Huawei/Backup/backupFiles1/" + name + "/info.xml",
                        new NtlmPasswordAuthentication("", "nas", "nas-secret")).exists());
                // Back on the page after the backup, it reads its records again from the share half
                // a second after it shows.
                nasController.pause().stop().restart().start().resume();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                ListView records = nasPage.findViewById(R.id.list_backup2out_records);
                // The share may hold other records too; the new one is listed among the newest.
                waitFor(() -> rowOf(records, name) >= 0);
                ScreenHost.waitForRecords(nasPage);
                int row = rowOf(records, name);
                ScreenHost.touch(records.getChildAt(row - records.getFirstVisiblePosition()), 0, null);
                Intent restore = shadowOf(nasPage).getNextStartedActivityForResult().intent;
                assertEquals(RestoreGridSelectActivity.class.getName(), restore.getComponent().getClassName());
                assertEquals(name, restore.getStringExtra("key_file_name"));
                assertEquals(encrypted, restore.getBooleanExtra("key_is_encrypt", false));

                ScreenHost.clearPhoneData();
                RestoreGridSelectActivity restoreGrid =
                        Robolectric.buildActivity(RestoreGridSelectActivity.class, restore).setup().get();
                ScreenHost.restoreAll(restoreGrid);
                if (encrypted) {
                    HwDialogInterface ask = (HwDialogInterface) ShadowDialog.getLatestDialog();
                    ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.encryption_password))
                            .setText("Secret123");
                    ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
                ScreenHost.assertRestoredRows(ScreenHost.execute(shadowOf(restoreGrid).getNextStartedActivity()));
                assertEquals(before, ScreenHost.phoneRows());
            } finally {
                BackupFileHelper.deleteRecursive(new File(backups, name));
            }
        }
    }

    /** A television does not offer the share's page: it closes as it opens, without a crash. */
    @Test
    public void sharePageClosesOnATelevision() {
        ShadowSystemProperties.override("ro.build.characteristics", "tv");
        assertTrue(Robolectric.buildActivity(BackupToNasActivity.class).setup().get().isFinishing());
    }

    /** The row of the record list that shows the named record, or -1. */
    private static int rowOf(ListView records, String name) {
        for (int row = 0; records.getAdapter() != null && row < records.getAdapter().getCount(); row++) {
            Object record = records.getAdapter().getItem(row);
            if (record instanceof BackupFileInfo && name.equals(((BackupFileInfo) record).getFileName())) {
                return row;
            }
        }
        return -1;
    }
}
