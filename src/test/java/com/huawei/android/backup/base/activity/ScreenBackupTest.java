/*
 * Drives the backup screens end to end under Robolectric, with a temporary folder mounted as the
 * memory card and the engine service bound in setUp. Each test goes from a backup page through the
 * module grid (grid), the password pages (start, which uses the host rule's encrypt) and the
 * execute page, whose list shows a result per module. The full test also reads the written record
 * back from its info store, then asks the engine directly for an auto backup and checks that the
 * record list shows both. The other two tests replace the calendar provider after the grid has
 * counted it, so the run meets a refusal or a blocked read inside the calendar module. grid must
 * run before start, and start before any button on the execute page is tapped.
 */
package com.huawei.android.backup.base.activity;

import static app.backup.modules.EngineHost.calendarWith;
import static app.backup.modules.EngineHost.event;
import static app.backup.modules.EngineHost.provider;
import static com.huawei.android.backup.base.activity.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.backup.file2.BackupFileHelper;
import app.backup.remote.BackupServiceJobTest;
import app.backup.storage.ShadowStorageWithDisks;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import backup.prefs.BackupPrefs;
import c.c.c.b.backup.store.StoreHandler;

import com.android.providers.calendar.CalendarProvider;
import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.TelephonyProvider;
import com.huawei.KoBackup.InitializeActivity;
import com.huawei.KoBackup.R;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;
import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;
import com.huawei.android.common.activity.ExecuteActivity;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.fragment.AbsGridSelectFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A backup to the memory card from the app's start, with contacts, messages, calendar events,
 * sound recordings and an installed app on the phone; a module that fails ends the run; Cancel and
 * its stop on the execute page end the run as canceled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStorageWithDisks.class, ShadowConfiguredActivityManagerNative.class,
        BackupServiceJobTest.SleepingClock.class})
public class ScreenBackupTest {
    // Holds the card and phone folders, which are removed after each test.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Before each test, writes a Wi-Fi store if the host has none; after it, removes that store
    // and the key store provider that encrypt adds.
    @Rule
    public ScreenHost host = new ScreenHost();

    // Backups land here, under Huawei/Backup/<model>__<salt>/backupFiles1.
    private File card;

    // The engine's remote interface from bindEngine, used to start a backup without the screens.
    private IRemoteService engine;

    /** A calendar the app may not read: the phone refuses each query. */
    public static class RefusedCalendar extends CalendarProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query throws, so the calendar module's read fails once this provider replaces
            // the real one.
            throw new SecurityException("calendar permission denied");
        }
    }

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        ShadowStorageWithDisks.mount(card, "CARD-1", true);
        // Gives the card 262144 blocks, 65536 of them free and available, so space checks on it
        // see room to write.
        ShadowStatFs.registerStats(card, 262144, 65536, 65536);
        // One event here; the full test inserts a second, so the grid counts the calendar as 2.
        calendarWith(event("Review"));
        // Bound before any page starts, so the pages find the engine running and can bind it.
        engine = ScreenHost.bindEngine();
    }

    /** The module grid that the card page's "back up now" opens, once it has counted the modules. */
    private static AbsGridSelectFragment grid(Activity page) throws InterruptedException {
        // Fails here, not later, if the page has not enabled the button.
        assertTrue(page.findViewById(R.id.text_backup_now).isEnabled());
        page.findViewById(R.id.text_backup_now).performClick();
        // The grid is the activity that the page started for a result.
        GridSelectDataActivity grid = Robolectric.buildActivity(GridSelectDataActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        AbsGridSelectFragment modules = (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        // Module counts come from the grid's worker on another thread; reading them before it is
        // ready would test nothing.
        waitFor(modules::isWorkerReady);
        return modules;
    }

    /** Starts a backup of the grid's picked modules with a password; the execute page that runs it. */
    private ExecuteActivity start(AbsGridSelectFragment modules) throws InterruptedException {
        Activity grid = modules.getActivity();
        // Complete opens the password page for a result; encrypt fills it in with an empty hint
        // and hands both results back to the grid, which then starts the execute page.
        grid.findViewById(R.id.btn_complete).performClick();
        host.encrypt(grid, shadowOf(grid).getNextStartedActivityForResult().intent, null);
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] run = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the first non-null one is
        // kept.
        waitFor(() -> (run[0] = shadowOf(grid).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ExecuteActivity.class, run[0]).setup().get();
    }

    /** Backs the grid's picked modules up with a password; the execute page once it shows its result. */
    private ExecuteActivity backUp(AbsGridSelectFragment modules) throws InterruptedException {
        ExecuteActivity execute = start(modules);
        // waitFor returns after 30 seconds even when the condition is false, so the next assertion
        // is what fails a run that never finishes.
        waitFor(() -> execute.findViewById(R.id.ll_backup_finsh).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, execute.findViewById(R.id.ll_backup_finsh).getVisibility());
        return execute;
    }

    /** A calendar whose reads wait until the test opens it: a backup stays in its module. */
    public static class HeldCalendar extends CalendarProvider {
        /**
         * Static, because the provider instance is created by provider() and not by the test; it
         * must be set before the provider is registered.
         */
        static CountDownLatch open;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // Waits at most 30 seconds, then reads anyway, so a stop that never comes cannot
                // hang the test.
                open.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    @Test
    public void backupFromTheStartHoldsEachModule() throws Exception {
        // With setUp's event, the calendar now holds 2.
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI,
                event("Lunch"));
        provider(ContactsProvider.class, ContactsContract.AUTHORITY);
        for (String name : new String[] {"Li Lei", "Han Meimei"}) {
            ContentValues data = new ContentValues();
            // Each name row is tied to a fresh raw contact through the id at the end of the
            // inserted URI, which gives 2 contacts.
            data.put("raw_contact_id", RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
            data.put("mimetype", "vnd.android.cursor.item/name");
            data.put("data1", name);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, data);
        }
        provider(TelephonyProvider.class, "sms;mms;mms-sms");
        for (String body : new String[] {"Hi", "See you"}) {
            ContentValues sms = new ContentValues();
            sms.put("address", "10086");
            sms.put("body", body);
            sms.put("date", 1700000000000L);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        }
        File phone = tmp.newFolder("phone");
        // A primary volume is needed so the recorder module has a phone folder in which to find
        // Sounds.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", phone, "Phone", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED)
                        .setIsPrimary(true).build());
        assertTrue(new File(phone, "Sounds").mkdirs());
        // Two recordings give the recorder module a total of 2.
        Files.write(new File(phone, "Sounds/a.m4a").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(phone, "Sounds/b.m4a").toPath(), new byte[] {4, 5});
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.notes";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // One installed package gives the app module a total of 1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);

        Activity main = Robolectric.setupActivity(InitializeActivity.class);
        main.findViewById(R.id.agree_button).performClick();
        // Runs the work that the agreement posted before the main page is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ScreenHost.tap(main, main.getString(R.string.external_storage_title));
        Activity medium = Robolectric.buildActivity(OuterMediumSelectionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ScreenHost.tap(medium, medium.getString(R.string.medium_type_sdcard));
        // The card page is built from the intent that the medium page started when the card was
        // chosen.
        Activity page = Robolectric.buildActivity(BackupToSdActivity.class, shadowOf(medium).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AbsGridSelectFragment modules = grid(page);
        // Each module is counted; those with data come picked, the apps are left to the user.
        for (String module : new String[] {"contact", "sms", "calendar", "recorder", "app"}) {
            // For example, "app" expects 1 and not picked, and "sms" expects 2 and picked.
            assertEquals(module, "app".equals(module) ? 1 : 2, modules.worker.getGridModuleByName(module).getTotalNum());
            assertEquals(module, !"app".equals(module), modules.worker.getGridModuleByName(module).isChecked());
        }

        ExecuteActivity execute = backUp(modules);
        for (int title : new int[] {R.string.contact, R.string.sms, R.string.calendar, R.string.record}) {
            // The app module is not picked, so only these four modules are checked.
            assertTrue(ScreenHost.result(execute, title), ScreenHost.result(execute, title).startsWith("2 items"));
        }
        // The password set on the way names the user's folder after its salt, where the record
        // list looks from the next start on too.
        String salt = new BackupPrefs(RuntimeEnvironment.getApplication(), "config_info")
                .getString("encrypt_salt");
        File backups = new File(card, "Huawei/Backup/" + Build.MODEL + "__" + salt + "/backupFiles1");
        // The first entry is taken; at this point the screen backup is the only record.
        String record = backups.list()[0];
        StoreHandler info = BackupFileHelper.openExistingBackup(new File(backups, record).getPath(), "info",
                "storHandlerForInfo");
        Map<String, Integer> held = new HashMap<>();
        // Maps each module name to its stored record total; the recorder is stored as
        // "soundrecorder".
        for (BackupFileModuleInfo module : BackupObject.readModuleInfoAll(info)) {
            held.put(module.getName(), module.getRecordTotal());
        }
        // Closed before the engine writes another record into the same folder.
        info.close();
        assertEquals(Integer.valueOf(2), held.get("contact"));
        assertEquals(Integer.valueOf(2), held.get("calendar"));
        assertEquals(Integer.valueOf(2), held.get("soundrecorder"));

        // An auto backup, as the schedule asks the engine for it, is listed beside it as one.
        Bundle auto = new Bundle();
        auto.putBoolean("key_media_backup_isautobackup", true);
        // Returns once the engine has reported done and auto/info.xml exists; only the calendar
        // goes into the record named "auto".
        ScreenHost.backUp(engine, () -> engine.doBackup(990, backups.getPath(), "auto", new String[] {"calendar"},
                auto) == 0, () -> new File(backups, "auto/info.xml").isFile());
        Activity listed = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        ListView records = listed.findViewById(R.id.list_backup2out_records);
        // More than one entry means both the screen record and the auto record are listed.
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() > 1);
        List<String> details = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            details.add(((TextView) records.getAdapter().getView(i, null, records).findViewById(R.id.file_detail))
                    .getText().toString());
        }
        // Exactly one of the two details ends with the auto-backup label.
        assertEquals(details.toString(), 1, details.stream().filter(d -> d.endsWith(listed.getString(R.string.auto_backup)))
                .count());
        assertTrue(details.toString(), details.stream().allMatch(d -> d.contains(listed.getString(R.string.current_device))));
    }

    @Test
    public void aFailingModuleEndsTheRun() throws Exception {
        Activity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        AbsGridSelectFragment modules = grid(page);
        // The calendar is picked by default, so the run reaches it.
        assertTrue(modules.worker.getGridModuleByName("calendar").isChecked());
        // The calendar is refused to the app once the grid has counted it.
        provider(RefusedCalendar.class, "com.android.calendar");

        ExecuteActivity execute = backUp(modules);
        // A refused module shows the unfinished text instead of an item count.
        assertEquals(execute.getString(R.string.unfinish_text), ScreenHost.result(execute, R.string.calendar));
    }

    @Test
    public void cancelAndStopEndTheRunAsCanceled() throws Exception {
        Activity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        AbsGridSelectFragment modules = grid(page);
        // The run stays in the calendar's module until the stop is confirmed.
        HeldCalendar.open = new CountDownLatch(1);
        provider(HeldCalendar.class, "com.android.calendar");

        // start rather than backUp, because the finish layout appears only after the stop.
        ExecuteActivity execute = start(modules);
        ScreenHost.tap(execute.findViewById(R.id.execu_cancle_btn));
        // Confirms the stop in the dialog that Cancel opened.
        ScreenHost.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Releases the held read so the engine can leave the calendar module and report the
        // cancel.
        HeldCalendar.open.countDown();
        waitFor(() -> execute.findViewById(R.id.ll_backup_finsh).getVisibility() == View.VISIBLE);
        assertEquals(execute.getString(R.string.canceled_msg),
                ((TextView) execute.findViewById(R.id.tv_backup_finsh)).getText().toString());
        // Dismissing the result closes the execute page.
        ScreenHost.tap(execute.findViewById(R.id.execu_know_btn));
        assertTrue(execute.isFinishing());
    }
}
