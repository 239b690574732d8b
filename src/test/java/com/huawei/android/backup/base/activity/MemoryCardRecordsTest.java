package com.huawei.android.backup.base.activity;

import static app.backup.modules.EngineHost.calendarWith;
import static app.backup.modules.EngineHost.event;
import static app.backup.modules.EngineHost.provider;
import static com.huawei.android.backup.base.activity.ScreenHost.execute;
import static com.huawei.android.backup.base.activity.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.remote.BackupServiceJobTest;
import app.backup.storage.ShadowStorageWithDisks;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.timekeeper.TimeKeeper;
import app.ui.util.NumberFormatUtil;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.TelephonyProvider;
import com.huawei.KoBackup.R;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * A backup on the memory card is listed on the card's page; deleting it there, alone by its swipe
 * or picked with others in the full list, removes it and the media kept beside it from the card;
 * opening an encrypted one asks for its password before the restore starts.
 * A backup made from the screens, with a password, is listed there too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStorageWithDisks.class, ShadowConfiguredActivityManagerNative.class,
        BackupServiceJobTest.SleepingClock.class})
public class MemoryCardRecordsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public ScreenHost host = new ScreenHost();

    private File card;

    private IRemoteService engine;

    @Before
    public void setUp() throws IOException {
        card = tmp.newFolder("card");
        ShadowStorageWithDisks.mount(card, "CARD-1", true);
        engine = ScreenHost.bindEngine();
    }

    private static final String[] MODULES = {"calendar", "sms", "contact"};

    /**
     * Puts two events, two messages and two contacts on the phone.
     *
     * @return their rows, to compare after a restore
     */
    private static List<String> phoneData() throws Exception {
        calendarWith(event("Review"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(CalendarContract.Events.CONTENT_URI, event("Lunch"));
        provider(TelephonyProvider.class, "sms;mms;mms-sms");
        provider(ContactsProvider.class, ContactsContract.AUTHORITY);
        for (String name : new String[] {"Li Lei", "Han Meimei"}) {
            ContentValues sms = new ContentValues();
            sms.put("address", "10086");
            sms.put("body", "Hello " + name);
            sms.put("date", 1700000000000L + name.length());
            resolver.insert(Uri.parse("content://sms/inbox"), sms);
            ContentValues data = new ContentValues();
            data.put("raw_contact_id", ContentUris.parseId(
                    resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues())));
            data.put("mimetype", "vnd.android.cursor.item/name");
            data.put("data1", name);
            resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        }
        return phoneRows(resolver);
    }

    private static List<String> phoneRows(ContentResolver resolver) {
        List<String> rows = new ArrayList<>();
        Object[][] tables = {{CalendarContract.Events.CONTENT_URI, "title"}, {Uri.parse("content://sms"), "body"},
            {ContactsContract.Data.CONTENT_URI, "data1"}};
        for (Object[] table : tables) {
            try (Cursor cursor = resolver.query((Uri) table[0], new String[] {(String) table[1]}, null, null,
                    table[1] + "")) {
                while (cursor.moveToNext()) {
                    rows.add(cursor.getString(0));
                }
            }
        }
        return rows;
    }

    /**
     * Opens the card's only record in the restore grid, as a tap on it in the record list does,
     * checks that the grid counts the two entries of each module and enables its restore button,
     * and taps the button.
     */
    private RestoreGridSelectActivity openAndRestore(boolean encrypted) throws Exception {
        BackupToSdActivity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        ListView records = page.findViewById(R.id.list_backup2out_records);
        waitFor(() -> records.getAdapter() != null);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        Intent restore = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(RestoreGridSelectActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals(encrypted, restore.getBooleanExtra("key_is_encrypt", false));
        page.finish();

        RestoreGridSelectActivity grid = Robolectric.buildActivity(RestoreGridSelectActivity.class, restore)
                .setup().get();
        AbsGridSelectFragment modules =
                (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        View button = grid.findViewById(R.id.btn_execute);
        waitFor(() -> button.isEnabled() && Stream.of(MODULES).allMatch(name ->
                modules.worker.getGridModuleByName(name).getTotalNum() == 2));
        for (String name : MODULES) {
            assertEquals(name, 2, modules.worker.getGridModuleByName(name).getTotalNum());
        }
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(button.isEnabled() && button.isShown());
        button.performClick();
        return grid;
    }

    @Test
    public void backupWithAPasswordFromTheScreensIsListed() throws Exception {
        calendarWith(event("Review"));
        ShadowStatFs.registerStats(card, 262144, 65536, 65536);
        BackupToSdActivity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        page.findViewById(R.id.text_backup_now).performClick();
        GridSelectDataActivity grid = Robolectric.buildActivity(GridSelectDataActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        AbsGridSelectFragment modules =
                (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        waitFor(modules::isWorkerReady);
        // The modules that hold data come checked: the calendar, and the Wi-Fi network under "other".
        assertTrue(modules.worker.getGridModuleByName("calendar").isChecked());
        assertTrue(modules.worker.getGridModuleByName("other").isChecked());

        grid.findViewById(R.id.btn_complete).performClick();
        host.encrypt(grid, shadowOf(grid).getNextStartedActivityForResult().intent, "my hint");
        ScreenHost.executeNext(grid);

        page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        ListView records = page.findViewById(R.id.list_backup2out_records);
        waitFor(() -> records.getAdapter() != null);
        assertEquals(1, records.getAdapter().getCount() - records.getFooterViewsCount());
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        Intent restore = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(restore.getBooleanExtra("key_is_encrypt", false));
    }

    @Test
    public void recordIsListedAndDeletedWithTheMedia() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        ScreenHost.backUp(engine, backups, "b1", "wifiConfig");
        File photo = backedUpPhoto();

        BackupToSdActivity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        ListView records = page.findViewById(R.id.list_backup2out_records);
        waitFor(() -> records.getAdapter() != null);
        assertEquals(1, records.getAdapter().getCount() - records.getFooterViewsCount());
        TextView detail = records.getAdapter().getView(0, null, records).findViewById(R.id.file_detail);
        assertTrue(detail.getText().toString(), detail.getText().length() > 0);

        records.getAdapter().getView(0, null, records).findViewById(R.id.delete_view).performClick();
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
        ScreenHost.backUp(engine, backups, "b1", "wifiConfig");
        // Two more records, copied onto the card as they are.
        for (String copy : new String[] {"b2", "b3"}) {
            Path from = new File(backups, "b1").toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, new File(backups, copy).toPath().resolve(from.relativize(file)));
                }
            }
        }
        File photo = backedUpPhoto();

        BackupToSdActivity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        ListView records = page.findViewById(R.id.list_backup2out_records);
        // The page lists the newest two and offers all of them under "more".
        waitFor(() -> records.getAdapter() != null
                && records.getAdapter().getCount() - records.getFooterViewsCount() == 2);
        assertEquals(View.VISIBLE, page.moreRecordsLayout.getVisibility());
        page.moreRecordsLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MoreFileListFragment all = page.moreFileFragment;
        assertEquals(3, all.listView.getAdapter().getCount());
        // A long press picks a record and starts the multiple choice; "all" picks the others.
        all.listView.getOnItemLongClickListener().onItemLongClick(all.listView, null, 0, 0);
        all.getView().findViewById(R.id.all_select_button).performClick();
        all.getView().findViewById(R.id.all_delete_button).performClick();
        ((HwDialogInterface) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        waitFor(() -> backups.list().length == 0 && !photo.exists());
        assertEquals(0, backups.list().length);
        assertFalse(photo.exists());
    }

    @Test
    public void recordIsRestoredFromTheGrid() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        List<String> before = phoneData();
        ScreenHost.backUp(engine, () -> engine.doBackup(990, backups.getPath(), "r1", MODULES, new Bundle()) == 0,
                () -> new File(backups, "r1/info.xml").isFile());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        clear(resolver);

        RestoreGridSelectActivity grid = openAndRestore(false);
        execute(shadowOf(grid).getNextStartedActivity());
        assertEquals(before, phoneRows(resolver));
    }

    private static void clear(ContentResolver resolver) {
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        resolver.delete(Uri.parse("content://sms"), null, null);
        resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        assertEquals(new ArrayList<>(), phoneRows(resolver));
    }

    @Test
    public void encryptedRecordIsRestoredWithItsPassword() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        List<String> before = phoneData();
        ScreenHost.backUp(engine, () -> engine.doBackupEncrypt(backups.getPath(), "e1", MODULES, true,
                "Secret123", "hint", 990), () -> true);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        clear(resolver);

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
        execute(shadowOf(grid).getNextStartedActivity());
        assertEquals(before, phoneRows(resolver));
    }
}
