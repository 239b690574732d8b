package com.huawei.android.backup.activity;

import static com.huawei.android.backup.base.activity.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.backup.remote.BackupServiceJobTest;
import app.backup.storage.StorageVolumeUtil;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.log.SdCardFileUtils;
import app.ui.util.UiUtil;

import backup.service.cloud.request.CloudRecordsTest;

import cloudserver.CloudStorageServer;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.activity.ScreenHost;
import com.huawei.android.backup.cloudservice.account.CloudAccountManager;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.cloudservice.CloudAccount;

import org.junit.After;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A record kept in the cloud is listed on the cloud records page; opening it shows its modules with
 * their counts, and restoring them downloads the record and restores it with progress, against the
 * local cloud server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowConfiguredActivityManagerNative.class, BackupServiceJobTest.SleepingClock.class})
public class CloudScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public ScreenHost host = new ScreenHost();

    private CloudStorageServer server;

    private File cloud;

    /** The phone's data when the record was made. */
    private List<String> before;

    @Before
    public void setUp() throws Exception {
        cloud = tmp.newFolder("cloud");
        server = CloudRecordsTest.startServer(cloud);
    }

    @After
    public void tearDown() {
        server.stop();
        CloudAccount.setTestAccount(null);
    }

    /**
     * Backs the phone's data up into a record in the cloud, clears the data and signs the account in.
     */
    private void putRecord() throws Exception {
        IRemoteService engine = ScreenHost.bindEngine();
        SdCardFileUtils.setContext(RuntimeEnvironment.getApplication());
        File local = tmp.newFolder("Huawei", "Backup", "backupFiles1");
        before = ScreenHost.phoneData();
        ScreenHost.backUp(engine, local, "b1", "wifiConfig", "calendar", "sms", "contact");
        ScreenHost.clearPhoneData();
        assertTrue(new File(local, "b1").renameTo(new File(cloud, "PlainBackup/b1")));
        Bundle props = new Bundle();
        props.putString("authtoken", CloudRecordsTest.TOKEN);
        props.putString("userId", "user");
        props.putString("loginUserName", "User");
        CloudAccount.setTestAccount(new CloudAccount(props));
        // The account signs in, as the cloud entry does before it opens the records.
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        new CloudAccountManager(start).requestAuthToken(start, 2);
    }

    /**
     * Puts the record in the cloud, the first time, and opens it from the cloud records page.
     *
     * @return the record's grid, once it has chosen all of the record's modules
     */
    private ActivityController<CloudRestoreGridSelectActivity> openGrid() throws Exception {
        if (before == null) {
            putRecord();
        }
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        // The pages started before are not the ones looked for here.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent toList = new Intent(start, CloudFileListActivity.class).putExtra("key_storage", 5)
            .putExtra("key_action", 114);
        CloudFileListActivity page =
            Robolectric.buildActivity(CloudFileListActivity.class, toList).setup().get();
        assertEquals(page.getString(R.string.text_Dbankrecords), page.getCustomTitle());
        ListView list = page.findViewById(R.id.list_backup_record);
        waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        assertEquals(1, list.getAdapter().getCount());
        ScreenHost.touch(list.getChildAt(0), 0, null);
        Intent restore = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CloudRestoreGridSelectActivity.class.getName(), restore.getComponent().getClassName());

        ActivityController<CloudRestoreGridSelectActivity> grid =
            Robolectric.buildActivity(CloudRestoreGridSelectActivity.class, restore).setup();
        AbsGridSelectFragment modules =
            (AbsGridSelectFragment) grid.get().getFragmentManager().getFragments().get(0);
        waitFor(() -> modules.worker.getGridModuleByName("other") != null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The grid chooses all of the record's modules once it has loaded them.
        waitFor(() -> modules.worker.getCheckedOtherNames().contains("wifiConfig"));
        return grid;
    }

    /**
     * Opens the record's grid and taps restore on it.
     *
     * @return the intent that opens the execute page
     */
    private Intent restoreIntent() throws Exception {
        CloudRestoreGridSelectActivity grid = openGrid().get();
        ScreenHost.restoreAll(grid);
        // The grid opens the execute page once the sign-in answers.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(grid).getNextStartedActivity()) != null
            && CloudExecuteActivity.class.getName().equals(started[0].getComponent().getClassName()));
        Intent toExecute = started[0];
        assertEquals(CloudExecuteActivity.class.getName(), toExecute.getComponent().getClassName());
        return toExecute;
    }

    /**
     * Waits for the page to show its result and checks that the record's data is back on the phone.
     */
    private void assertRestored(CloudExecuteActivity run) throws InterruptedException {
        View finished = run.findViewById(R.id.ll_backup_finsh);
        waitFor(() -> finished.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, finished.getVisibility());
        // The bar moved on the way: the last progress it showed is kept.
        assertTrue(run.progress > 0);
        WifiManager wifi = (WifiManager) run.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assertEquals("\"HomeNet\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertEquals(before, ScreenHost.phoneRows());
    }

    /** The texts of the dialog shown on top; none when no dialog is shown. */
    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        return dialog == null || !dialog.isShowing() ? texts
            : ScreenHost.texts(dialog.getWindow().getDecorView(), texts);
    }

    @Test
    public void cloudRecordIsListedAndRestored() throws Exception {
        ActivityController<CloudExecuteActivity> page =
            Robolectric.buildActivity(CloudExecuteActivity.class, restoreIntent());
        CloudExecuteActivity run = page.get();
        // The cloud server answers no call while the test holds it, so the download waits at its start.
        synchronized (server) {
            page.setup();
            waitFor(() -> run.getString(R.string.downloading_msg).equals(run.noticeText));
            assertEquals(run.getString(R.string.downloading_msg), run.noticeText);
        }
        // The page's answers one at a time, until it shows its result.
        List<String> notices = new ArrayList<>();
        View finished = run.findViewById(R.id.ll_backup_finsh);
        waitFor(() -> {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            while (!main.isIdle()) {
                main.runOneTask();
                notices.add(run.noticeText);
            }
            return finished.getVisibility() == View.VISIBLE;
        });
        assertTrue(notices.toString(), notices.contains(run.getString(R.string.restoring)));
        assertRestored(run);
        ScreenHost.assertRestoredRows(run);
        // The record's Wi-Fi settings file has the module's own name.
        String wifi = ScreenHost.result(run, R.string.system_settings);
        assertTrue(wifi, wifi.startsWith("1 item"));
    }

    /**
     * Opens the execute page with the cloud out of reach, as the server stops after the grid.
     *
     * @return the page, once it asks whether to download again
     */
    private CloudExecuteActivity askToDownloadAgain() throws Exception {
        Intent toExecute = restoreIntent();
        server.stop();
        CloudExecuteActivity run =
            Robolectric.buildActivity(CloudExecuteActivity.class, toExecute).setup().get();
        String again = run.getString(R.string.download_again);
        waitFor(() -> dialogTexts().contains(again));
        assertTrue(dialogTexts().contains(again));
        return run;
    }

    @Test
    public void downloadAgainOnceTheCloudIsBack() throws Exception {
        CloudExecuteActivity run = askToDownloadAgain();
        server.restart();
        ScreenHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertRestored(run);
    }

    @Test
    public void notDownloadingAgainEndsTheRun() throws Exception {
        CloudExecuteActivity run = askToDownloadAgain();
        ScreenHost.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        View finished = run.findViewById(R.id.ll_backup_finsh);
        waitFor(() -> finished.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, finished.getVisibility());
        // A restore started again, with the cloud back, runs to its end. The record is tapped again
        // once the page takes a new tap: taps on one view within 800 ms count as one.
        server.restart();
        waitFor(() -> System.currentTimeMillis() - UiUtil.lastClickTime > 800);
        assertRestored(Robolectric.buildActivity(CloudExecuteActivity.class, restoreIntent()).setup().get());
    }

    @Test
    public void recreatedGridKeepsItsChoice() throws Exception {
        ActivityController<CloudRestoreGridSelectActivity> page = openGrid();
        CloudRestoreGridSelectActivity grid = page.get();
        ScreenHost.tap(grid, grid.getString(R.string.contact));
        AbsGridSelectFragment modules =
            (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        List<String> chosen = Arrays.asList(modules.worker.getCheckedModuleNames());
        assertFalse(chosen.contains("contact"));
        // The system recreates the page from its saved state, as after a configuration change, and
        // the new page loads the record again.
        CloudRestoreGridSelectActivity again = page.recreate().get();
        AbsGridSelectFragment reloaded =
            (AbsGridSelectFragment) again.getFragmentManager().getFragments().get(0);
        waitFor(() -> chosen.equals(Arrays.asList(reloaded.worker.getCheckedModuleNames())));
        assertEquals(chosen, Arrays.asList(reloaded.worker.getCheckedModuleNames()));
    }

    @Test
    public void gridWithNoNetworkShowsTheReadError() throws Exception {
        Intent toGrid = openGrid().get().getIntent();
        // The phone loses its network, and the grid does not wait for one.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        CloudRestoreGridSelectActivity grid =
            Robolectric.buildActivity(CloudRestoreGridSelectActivity.class, toGrid).setup().get();
        String error = grid.getString(R.string.read_storage_error);
        waitFor(() -> dialogTexts().contains(error));
        assertTrue(dialogTexts().contains(error));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        Intent toExecute = restoreIntent();
        CloudExecuteActivity run;
        // The cloud server answers no call while the test holds it, so the download waits at its
        // start while the user cancels.
        synchronized (server) {
            run = Robolectric.buildActivity(CloudExecuteActivity.class, toExecute).setup().get();
            ScreenHost.tap(run.findViewById(R.id.execu_cancle_btn));
            ScreenHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        View finished = run.findViewById(R.id.ll_backup_finsh);
        waitFor(() -> finished.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, finished.getVisibility());
        assertFalse(new File(StorageVolumeUtil.getOnlineTempPath(run), "b1/wifiConfig.db").exists());
    }
}
