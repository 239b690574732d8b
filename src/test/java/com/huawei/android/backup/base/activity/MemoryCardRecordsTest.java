package com.huawei.android.backup.base.activity;

import static com.huawei.android.backup.base.activity.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.remote.BackupServiceJobTest;
import app.backup.storage.ShadowStorageWithDisks;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import app.host.keystore.HostKeyStoreProvider;
import app.timekeeper.TimeKeeper;
import app.ui.util.NumberFormatUtil;

import com.android.providers.calendar.CalendarProvider;
import com.huawei.KoBackup.R;
import com.huawei.android.backup.backupRemoteService.IRemoteClientCallback;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.backupRemoteService.IRemoteServiceCallback;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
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

    /** A calendar with one event, as the phone's calendar provider holds it. */
    private static ContentResolver calendarWithAnEvent() {
        android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
        info.authority = "com.android.calendar";
        Robolectric.buildContentProvider(CalendarProvider.class).create(info);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "Phone");
        calendar.put("account_type", "com.android.huawei.phone");
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        ContentValues event = new ContentValues();
        event.put("calendar_id", 1);
        event.put("title", "Review");
        event.put("dtstart", 1700000000000L);
        event.put("dtend", 1700003600000L);
        event.put("eventTimezone", "UTC");
        event.put("organizer", "Phone");
        resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        return resolver;
    }

    private static int events(ContentResolver resolver) {
        try (android.database.Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI,
                new String[] {"title"}, "title = 'Review'", null, null)) {
            return cursor.getCount();
        }
    }

    /** Runs the execute page that the intent opens until it shows its result. */
    private static void execute(Intent intent) throws InterruptedException {
        assertEquals(ExecuteActivity.class.getName(), intent.getComponent().getClassName());
        ExecuteActivity run = Robolectric.buildActivity(ExecuteActivity.class, intent).setup().get();
        View finished = run.findViewById(R.id.ll_backup_finsh);
        waitFor(() -> finished.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, finished.getVisibility());
    }

    @Test
    public void backupWithAPasswordFromTheScreensIsListed() throws Exception {
        calendarWithAnEvent();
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
        Intent toPassword = shadowOf(grid).getNextStartedActivityForResult().intent;
        Activity password = Robolectric.buildActivity(BackupEncryptActivity.class, toPassword).setup().get();
        ((EditText) password.findViewById(R.id.encryption_password)).setText("Secret123");
        ((EditText) password.findViewById(R.id.encryption_re_password)).setText("Secret123");
        Security.addProvider(new HostKeyStoreProvider());
        try {
            password.findViewById(R.id.layout_right).performClick();
            Intent toHint = shadowOf(password).getNextStartedActivityForResult().intent;
            Activity hint = Robolectric.buildActivity(BackupEncryptHintActivity.class, toHint).setup().get();
            ((EditText) hint.findViewById(R.id.encryption_password_prompt)).setText("my hint");
            hint.findViewById(R.id.hint_complete_button).performClick();
            shadowOf(password).receiveResult(toHint, shadowOf(hint).getResultCode(),
                    shadowOf(hint).getResultIntent());
            shadowOf(grid).receiveResult(toPassword, shadowOf(password).getResultCode(), null);
            Intent[] toExecute = new Intent[1];
            waitFor(() -> {
                Intent next = shadowOf(grid).getNextStartedActivity();
                if (next != null
                        && ExecuteActivity.class.getName().equals(next.getComponent().getClassName())) {
                    toExecute[0] = next;
                }
                return toExecute[0] != null;
            });
            execute(toExecute[0]);
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }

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
    public void encryptedRecordIsRestoredWithItsPassword() throws Exception {
        File backups = new File(card, "Huawei/Backup/backupFiles1");
        assertTrue(backups.mkdirs());
        boolean[] done = new boolean[1];
        IRemoteServiceCallback backupDone = new IRemoteServiceCallback.Stub() {
            @Override
            public void callback(int what, int arg1, int arg2, String text, Bundle data,
                    IRemoteClientCallback client) {
                done[0] |= what == 4;
            }
        };
        engine.registerCallback(990, 1, backupDone);
        ContentResolver calendar = calendarWithAnEvent();
        assertTrue(engine.doBackupEncrypt(backups.getPath(), "e1", new String[] {"wifiConfig", "calendar"},
                true, "Secret123", "hint", 990));
        waitFor(() -> done[0]);
        engine.unregisterCallback(990, backupDone);
        engine.releaseCurrentBindingAppID();
        calendar.delete(CalendarContract.Events.CONTENT_URI, null, null);
        assertEquals(0, events(calendar));

        BackupToSdActivity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        ListView records = page.findViewById(R.id.list_backup2out_records);
        waitFor(() -> records.getAdapter() != null);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        Intent restore = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(RestoreGridSelectActivity.class.getName(), restore.getComponent().getClassName());
        assertTrue(restore.getBooleanExtra("key_is_encrypt", false));
        page.finish();

        RestoreGridSelectActivity grid = Robolectric.buildActivity(RestoreGridSelectActivity.class, restore)
                .setup().get();
        AbsGridSelectFragment modules =
                (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        // The record's modules come checked once the grid has read them; Wi-Fi is under "other".
        waitFor(() -> modules.worker.getGridModuleByName("other") != null
                && modules.worker.getGridModuleByName("other").isChecked());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        grid.findViewById(R.id.btn_execute).performClick();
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
        assertEquals(1, events(calendar));
    }
}
