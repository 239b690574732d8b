/*
 * Checks that a backup in the phone's primary storage is reachable from the main page's menu and
 * shows up as the only record. A temporary folder is registered as the mounted primary volume, and
 * the bound engine writes record b1 into it before any screen opens. The main page then finds the
 * record, its rebuilt menu starts the record list, and the test reads that list.
 */
package com.huawei.android.backup.base.activity;

import static com.huawei.android.backup.base.activity.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.remote.BackupServiceJobTest;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import backup.prefs.BackupPrefs;

import com.huawei.KoBackup.InitializeActivity;
import com.huawei.KoBackup.R;
import com.huawei.android.backup.backupRemoteService.IRemoteService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * A backup in the phone's own storage makes the main page's menu offer the internal records, and
 * that entry lists the record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowConfiguredActivityManagerNative.class, BackupServiceJobTest.SleepingClock.class})
public class InternalRecordsTest {
    // JUnit deletes this folder and everything the engine wrote into it after each test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public ScreenHost host = new ScreenHost();

    @Test
    public void menuEntryListsTheRecordsInThePhone() throws Exception {
        File phone = tmp.newFolder("phone");
        // The folder becomes the mounted primary volume, so the app's storage lookups take it for
        // the phone's own storage.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", phone, "Phone", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED)
                        .setIsPrimary(true).build());
        IRemoteService engine = ScreenHost.bindEngine();
        File backups = new File(phone, "Huawei/Backup/backupFiles1");
        // The fresh temporary folder holds no such path, so mkdirs must return true.
        assertTrue(backups.mkdirs());
        ScreenHost.backUp(engine, backups, "b1", "wifiConfig");

        ShadowSystemProperties.override("ro.product.locale.region", "CN");
        // Both settings are stored before setupActivity, which creates, starts and resumes the
        // page at once.
        new BackupPrefs(RuntimeEnvironment.getApplication(), "config_info").putBoolean("show_agreement_dialog", false);
        InitializeActivity main = Robolectric.setupActivity(InitializeActivity.class);
        // The page scans the phone's storage for records when it shows; the menu, built again
        // after that, offers them.
        waitFor(main::hasRestoreInfo);
        main.invalidateOptionsMenu();
        // The options menu may not be built yet right after invalidation, so this waits for
        // Robolectric's shadow to hold one.
        waitFor(() -> shadowOf(main).getOptionsMenu() != null);
        MenuItem entry = shadowOf(main).getOptionsMenu().findItem(R.id.menu_inner_restore);
        main.onOptionsItemSelected(entry);
        // Robolectric records the intent that the menu entry starts instead of launching the
        // activity.
        Intent records = shadowOf(main).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), records.getComponent().getClassName());

        // The records page is built from the recorded intent, so it gets the same extras the menu
        // entry set.
        FileListActivity page = Robolectric.buildActivity(FileListActivity.class, records).setup().get();
        ListView list = page.findViewById(R.id.list_backup_record);
        // The adapter can be set before the records are read, so the test waits until it is
        // non-empty.
        waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        assertEquals(1, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate a fresh row to read.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.file_detail);
        assertTrue(name.getText().toString(), name.getText().length() > 0);
    }
}
