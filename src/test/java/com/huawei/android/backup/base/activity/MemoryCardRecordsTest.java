package com.huawei.android.backup.base.activity;

import static app.backup.modules.EngineHost.calendarWith;
import static app.backup.modules.EngineHost.event;
import static com.huawei.android.backup.base.activity.ScreenHost.execute;
import static com.huawei.android.backup.base.activity.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.file2.BackupFileHelper;
import app.backup.remote.BackupServiceJobTest;
import app.backup.storage.StorageVolumeUtil;
import app.backup.storage.ShadowStorageWithDisks;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.timekeeper.TimeKeeper;
import app.ui.util.NumberFormatUtil;
import app.ui.util.UiUtil;
import backup.model.BackupFileInfo;

import com.huawei.KoBackup.R;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;
import com.huawei.android.common.activity.ExecuteActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.android.common.fragment.MoreFileListFragment;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A backup on the memory card is listed on the card's page; deleting it there, alone by its swipe
 * or picked with others in the full list, removes it and the media kept beside it from the card;
 * opening an encrypted one asks for its password before the restore starts.
 * A backup made from the screens, with a password, is listed there too, also after a restore.
 * On a phone's screen the page shows its newest two records and "more" whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = {ShadowStorageWithDisks.class,
        ShadowConfiguredActivityManagerNative.class, BackupServiceJobTest.SleepingClock.class})
public class MemoryCardRecordsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public ScreenHost host = new ScreenHost();

    private File card;

    private IRemoteService engine;

    private ActivityController<RestoreGridSelectActivity> gridPage;

    @Before
    public void setUp() throws IOException {
        card = tmp.newFolder("card");
        ShadowStorageWithDisks.mount(card, "CARD-1", true);
        engine = ScreenHost.bindEngine();
    }

    /**
     * Opens the card's only record in the restore grid, as a tap on it in the record list does, and
     * restores all of it there.
     */
    private RestoreGridSelectActivity openAndRestore(boolean encrypted) throws Exception {
        RestoreGridSelectActivity grid = openGrid(encrypted);
        ScreenHost.restoreAll(grid);
        return grid;
    }

    private RestoreGridSelectActivity openGrid(boolean encrypted) throws Exception {
        BackupToSdActivity page = cardPage();
        ListView records = page.findViewById(R.id.list_backup2out_records);
        ScreenHost.touch(records.getChildAt(0), 0, null);
        Intent restore = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(RestoreGridSelectActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals(encrypted, restore.getBooleanExtra("key_is_encrypt", false));
        page.finish();
        gridPage = Robolectric.buildActivity(RestoreGridSelectActivity.class, restore).setup();
        return gridPage.get();
    }

    /**
     * Opens the card's page once it shows the card's records, which it reads as it shows and again
     * half a second later.
     */
    private BackupToSdActivity cardPage() throws InterruptedException {
        BackupToSdActivity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ScreenHost.waitForRecords(page);
        return page;
    }

    /** Uncovers the Delete of the list's first row by a swipe across the row, and taps it. */
    private static void swipeAndDelete(ListView records) {
        View row = records.getChildAt(0);
        ScreenHost.touch(row, -row.getWidth() / 2, null);
        ScreenHost.touch(row.findViewById(R.id.delete_view), 0, null);
    }

    @Test
    public void recordIsDeletedFromTheRestorePage() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        ScreenHost.backUp(engine, backups, "b1", "wifiConfig");
        RestoreGridSelectActivity grid = openGrid(false);
        ScreenHost.tap(grid.findViewById(R.id.btn_next));
        ((HwDialogInterface) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitFor(() -> !new File(backups, "b1").exists());
        assertFalse(new File(backups, "b1").exists());
    }

    @Test
    public void closedRestoreGridLeavesTheLockoutTimer() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        ScreenHost.backUp(engine, backups, "b1", "wifiConfig");
        RestoreGridSelectActivity grid = openGrid(false);
        grid.onBackPressed();
        gridPage.pause().stop().destroy();
        // The shared timer no longer holds the closed screen, so there is nothing to take out.
        TimeKeeper keeper = TimeKeeper.getInstance(grid.getApplicationContext(), "com.huawei.KoBackup", 0);
        assertThrows(IllegalStateException.class, () -> keeper.observers.unregisterObserver(grid));
    }

    @Test
    public void backupWithAPasswordFromTheScreensIsListed() throws Exception {
        calendarWith(event("Review"));
        assertTrue(backUpWithAPasswordAndOpenTheNewest(1).getBooleanExtra("key_is_encrypt", false));
    }

    @Test
    public void backupWithAPasswordAfterARestoreIsListedAsEncrypted() throws Exception {
        backedUpPhoneData();
        ScreenHost.assertRestoredRows(execute(shadowOf(openAndRestore(false)).getNextStartedActivity()));
        // The app goes on in the same process: the next backup keeps to its password.
        Intent restore = backUpWithAPasswordAndOpenTheNewest(2);
        assertTrue(restore.getBooleanExtra("key_is_encrypt", false));
        assertTrue(restore.getStringExtra("key_save_path").endsWith("backupFiles1"));
    }

    /** Backs the phone's data up into the record r1 on the card and clears the phone; r1's folder. */
    private File backedUpPhoneData() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        ScreenHost.phoneData();
        ScreenHost.backUp(engine, backups, "r1", ScreenHost.MODULES);
        ScreenHost.clearPhoneData();
        return backups;
    }

    /**
     * Backs the picked modules up from the card's page with a new password, then opens the newest
     * of the listed records.
     *
     * @return the restore grid's intent that the tap on it starts
     */
    private Intent backUpWithAPasswordAndOpenTheNewest(int listed) throws Exception {
        ShadowStatFs.registerStats(card, 262144, 65536, 65536);
        BackupToSdActivity start = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        ScreenHost.tap(start.findViewById(R.id.text_backup_now));
        GridSelectDataActivity grid = Robolectric.buildActivity(GridSelectDataActivity.class,
                shadowOf(start).getNextStartedActivityForResult().intent).setup().get();
        AbsGridSelectFragment modules =
                (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        waitFor(modules::isWorkerReady);
        // The modules that hold data come checked: the calendar, and the Wi-Fi network under "other".
        assertTrue(modules.worker.getGridModuleByName("calendar").isChecked());
        assertTrue(modules.worker.getGridModuleByName("other").isChecked());

        ScreenHost.tap(grid.findViewById(R.id.btn_complete));
        host.encrypt(grid, shadowOf(grid).getNextStartedActivityForResult().intent, "my hint");
        ScreenHost.executeNext(grid);

        BackupToSdActivity page = cardPage();
        ListView records = page.findViewById(R.id.list_backup2out_records);
        assertEquals(listed, records.getAdapter().getCount() - records.getFooterViewsCount());
        ScreenHost.touch(records.getChildAt(0), 0, null);
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    @Test
    public void recordOfAUserWithAPasswordIsListedAndDeletedWhereItIsWritten() throws Exception {
        // Once a password is set, the user's salt names the folder that the backups go to.
        BackupFileHelper.setUserSuffix("0123456789abcdef0123456789abcdef");
        try {
            File backups = new File(StorageVolumeUtil.getBackupFiles1Dir(RuntimeEnvironment.getApplication(), 3, false));
            assertTrue(backups.mkdirs());
            ScreenHost.backUp(engine, () -> engine.doBackupEncrypt(backups.getPath(), "e1",
                    new String[] {"wifiConfig"}, true, "Secret123", "hint", 990), () -> true);
            // One backup leaves one record, beside the copy of its info.xml that is kept apart.
            assertEquals(Collections.singletonList(new File(backups, "e1/info.xml").toPath()), infoFiles());

            BackupToSdActivity page = cardPage();
            ListView records = page.findViewById(R.id.list_backup2out_records);
            assertEquals(1, records.getAdapter().getCount() - records.getFooterViewsCount());
            ScreenHost.touch(records.getChildAt(0), 0, null);
            Intent restore = shadowOf(page).getNextStartedActivityForResult().intent;
            assertEquals(backups.getPath(), restore.getStringExtra("key_save_path"));
            swipeAndDelete(records);
            ((HwDialogInterface) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                    .performClick();
            waitFor(() -> !new File(backups, "e1").exists());
            assertEquals(Collections.emptyList(), infoFiles());
        } finally {
            BackupFileHelper.setUserSuffix(null);
        }
    }

    /** The info.xml files of the records on the card, without the copies kept apart from them. */
    private List<Path> infoFiles() throws IOException {
        try (Stream<Path> files = Files.walk(card.toPath())) {
            return files.filter(file -> file.endsWith("info.xml") && !file.toString().contains("/check/"))
                    .collect(Collectors.toList());
        }
    }

    @Test
    public void recordIsListedAndDeletedWithTheMedia() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        ScreenHost.backUp(engine, backups, "b1", "wifiConfig");
        File photo = backedUpPhoto();

        BackupToSdActivity page = cardPage();
        ListView records = page.findViewById(R.id.list_backup2out_records);
        assertEquals(1, records.getAdapter().getCount() - records.getFooterViewsCount());
        TextView detail = records.getChildAt(0).findViewById(R.id.file_detail);
        assertTrue(detail.getText().toString(), detail.getText().length() > 0);

        swipeAndDelete(records);
        HwDialogInterface confirm = (HwDialogInterface) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(backups, "b1").exists() && !photo.exists());
        assertFalse(new File(backups, "b1").exists());
        assertFalse(photo.exists());
    }

    /** A photo that a backup to the card keeps beside its records. */
    private File backedUpPhoto() throws IOException {
        File photo = new File(card, "Huawei/Backup/media/photo/a.jpg");
        assertTrue(photo.getParentFile().isDirectory() || photo.getParentFile().mkdirs());
        assertTrue(photo.createNewFile());
        return photo;
    }

    @Test
    public void recordsPickedTogetherInTheFullListAreDeletedWithTheMedia() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        // An encrypted record (its row holds the lock icon) and two more, copied onto the card as
        // they are.
        ScreenHost.backUp(engine, () -> engine.doBackupEncrypt(backups.getPath(), "b1",
                new String[] {"wifiConfig"}, true, "Secret123", "hint", 990),
                () -> new File(backups, "b1/info.xml").isFile());
        for (String copy : new String[] {"b2", "b3"}) {
            Path from = new File(backups, "b1").toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, new File(backups, copy).toPath().resolve(from.relativize(file)));
                }
            }
        }
        File photo = backedUpPhoto();

        BackupToSdActivity page = cardPage();
        ListView records = page.findViewById(R.id.list_backup2out_records);
        // The page lists the newest two and offers all of them under "more".
        assertEquals(2, records.getAdapter().getCount() - records.getFooterViewsCount());
        assertEquals(View.VISIBLE, page.moreRecordsLayout.getVisibility());
        // The second row and "more" are laid out whole within the page's visible area.
        View second = records.getChildAt(1 - records.getFirstVisiblePosition());
        assertOnScreen(second);
        assertOnScreen(page.moreRecordsLayout);
        ScreenHost.touch(second, 0, null);
        Intent restore = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(RestoreGridSelectActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals(((BackupFileInfo) records.getItemAtPosition(1)).getFileName(),
                restore.getStringExtra("key_file_name"));
        ScreenHost.tap(page.moreRecordsLayout);
        shadowOf(Looper.getMainLooper()).idle();
        MoreFileListFragment all = page.moreFileFragment;
        assertEquals(3, all.listView.getAdapter().getCount());
        // A long press picks a record and starts the multiple choice, in which each record shows
        // as a row with its date, details and check box; a tap checks a second one, "all" the rest.
        ScreenHost.touch(all.listView.getChildAt(0), 0, () -> all.multiCheckLayout.isShown());
        assertEquals(3, all.listView.getChildCount());
        for (int row = 0; row < 3; row++) {
            for (int id : new int[] {R.id.filename_title, R.id.file_detail, R.id.file_right_checkbox}) {
                assertOnScreen(all.listView.getChildAt(row).findViewById(id));
            }
        }
        ScreenHost.touch(all.listView.getChildAt(1), 0, null);
        for (int row = 0; row < 3; row++) {
            assertEquals(row < 2, ((CheckBox) all.listView.getChildAt(row)
                    .findViewById(R.id.file_right_checkbox)).isChecked());
        }
        // "All" drops a tap that follows the last tap the page counted (on the record) within 300 ms.
        waitFor(() -> System.currentTimeMillis() - UiUtil.lastClickTime > 300);
        ScreenHost.tap(all.getView().findViewById(R.id.all_select_button));
        ScreenHost.tap(all.getView().findViewById(R.id.all_delete_button));
        ScreenHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> backups.list().length == 0 && !photo.exists());
        assertEquals(0, backups.list().length);
        assertFalse(photo.exists());
    }

    /** Asserts that the view is laid out whole within the visible area of its window. */
    private static void assertOnScreen(View view) {
        Rect shown = new Rect();
        assertTrue(view != null && view.isShown() && view.getGlobalVisibleRect(shown));
        assertEquals(view.getHeight(), shown.height());
    }

    @Test
    public void recordIsRestoredFromTheGrid() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        List<String> before = ScreenHost.phoneData();
        ScreenHost.backUp(engine, () -> engine.doBackup(990, backups.getPath(), "r1", ScreenHost.MODULES, new Bundle()) == 0,
                () -> new File(backups, "r1/info.xml").isFile());
        ScreenHost.clearPhoneData();

        RestoreGridSelectActivity grid = openAndRestore(false);
        ScreenHost.assertRestoredRows(execute(shadowOf(grid).getNextStartedActivity()));
        assertEquals(before, ScreenHost.phoneRows());
    }

    @Test
    public void recordWhoseContactFailsToRestoreShowsItFailedAndTheRunGoesOn() throws Exception {
        File backups = backedUpPhoneData();
        // The first contact of the record gets a line that no vCard reader can read.
        Path contacts = new File(backups, "r1/Contact/contact.vcf").toPath();
        Files.write(contacts, new String(Files.readAllBytes(contacts), StandardCharsets.UTF_8)
                .replaceFirst("BEGIN:VCARD", "BEGIN:VCARD\ndamaged").getBytes(StandardCharsets.UTF_8));

        RestoreGridSelectActivity grid = openAndRestore(false);
        ExecuteActivity run = execute(shadowOf(grid).getNextStartedActivity());
        assertEquals(run.getString(R.string.completed_msg) + " 1  ", ScreenHost.result(run, R.string.contact));
        for (int title : new int[] {R.string.sms, R.string.calendar}) {
            assertTrue(ScreenHost.result(run, title), ScreenHost.result(run, title).startsWith("2 items"));
        }
    }

    @Test
    public void encryptedRecordIsRestoredWithItsPassword() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        List<String> before = ScreenHost.phoneData();
        ScreenHost.backUp(engine, () -> engine.doBackupEncrypt(backups.getPath(), "e1", ScreenHost.MODULES, true,
                "Secret123", "hint", 990), () -> true);
        ScreenHost.clearPhoneData();

        RestoreGridSelectActivity grid = openAndRestore(true);
        HwDialogInterface ask = (HwDialogInterface) ShadowDialog.getLatestDialog();
        EditText password = ShadowDialog.getLatestDialog().findViewById(R.id.encryption_password);
        password.setText("Wrong1234");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ask.isShowing());
        // A wrong password counts against the lockout, and the dialog says how many tries are left.
        TimeKeeper keeper = TimeKeeper.getInstance(grid.getApplicationContext(), "com.huawei.KoBackup", 0);
        int left = keeper.getRemainingChances();
        assertEquals(grid.getResources().getQuantityString(R.plurals.pwd_error, left,
                NumberFormatUtil.formatNumber(left)), String.valueOf(password.getError()));
        password.setText("Secret123");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertTrue(keeper.getRemainingChances() > left);
        ScreenHost.assertRestoredRows(execute(shadowOf(grid).getNextStartedActivity()));
        assertEquals(before, ScreenHost.phoneRows());
    }
}
