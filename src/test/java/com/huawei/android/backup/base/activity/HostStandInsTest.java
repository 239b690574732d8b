package com.huawei.android.backup.base.activity;

import static app.backup.modules.EngineHost.backupFolder;
import static app.backup.modules.EngineHost.calendarWith;
import static app.backup.modules.EngineHost.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import app.backup.modules.EngineHost;
import app.backup.remote.BackupServiceJobTest;
import app.backup.storage.ShadowStorageWithDisks;
import app.common.ui.ShadowConfiguredActivityManagerNative;
import backup.prefs.BackupPrefs;

import com.android.providers.media.MediaProvider;
import com.huawei.KoBackup.InitializeActivity;
import com.huawei.KoBackup.R;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.base.activity.peripheral.BackupToSdActivity;
import com.huawei.android.backup.base.schedule.AutoBackupStaticReciver;
import com.huawei.android.common.activity.GridSelectDataActivity;
import com.huawei.android.common.activity.MediaSelectDataActivity;
import com.huawei.android.common.fragment.AbsGridSelectFragment;
import com.huawei.android.os.storage.DiskInfoEx;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;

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
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * Jobs that rest on the host's stand-ins doing what a phone does: a restore of two events brings
 * back two, with and without a password; a mounted USB drive leads on to the automatic backup, a
 * memory card does not, a backup mate asks in its own window; the module grid counts the photos and
 * documents on the storage, and a backup from the screens takes them; a pulled drive closes the
 * media pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStorageWithDisks.class, ShadowConfiguredActivityManagerNative.class,
        BackupServiceJobTest.SleepingClock.class})
public class HostStandInsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public ScreenHost host = new ScreenHost();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts a job of the engine and waits for its message of that kind. */
    private static void run(IRemoteService engine, int done, Callable<Boolean> start) throws Exception {
        EngineHost.Recorder recorder = new EngineHost.Recorder();
        engine.registerCallback(0, 1, recorder);
        assertTrue(start.call());
        assertTrue(recorder.await(done, 40));
    }

    private int events() {
        try (Cursor cursor = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null,
                null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void twoEventsComeBackAsTwoWithAndWithoutAPassword() throws Exception {
        calendarWith(event("Review"));
        ContentResolver resolver = app.getContentResolver();
        resolver.insert(CalendarContract.Events.CONTENT_URI, event("Lunch"));
        IRemoteService engine = ScreenHost.bindEngine();
        String root = backupFolder(tmp.getRoot());
        String[] calendar = {"calendar"};
        run(engine, 4, () -> engine.doBackup(0, root, "b1", calendar, new Bundle()) == 0);
        run(engine, 4, () -> engine.doBackupEncrypt(root, "e1", calendar, true, "Secret123", "hint", 0));

        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        run(engine, 5, () -> engine.doRestore(0, root, "b1", calendar, new Bundle()) == 0);
        assertEquals(2, events());
        resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
        run(engine, 5, () -> engine.doRestoreDecrypt(root, "e1", calendar, true, "Secret123", 0, null));
        assertEquals(2, events());
    }

    /**
     * Mounts a removable disk with the flags, hands its mount to the auto backup receiver and
     * returns the page that the receiver opens, or null.
     */
    private String pageOpenedOnMount(String uuid, int diskFlags) throws Exception {
        File folder = tmp.newFolder(uuid);
        ShadowStorageWithDisks.mount(folder, uuid, diskFlags);
        StorageVolume volume = app.getSystemService(StorageManager.class).getStorageVolume(folder);
        new AutoBackupStaticReciver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.fromFile(folder)).putExtra(StorageVolume.EXTRA_STORAGE_VOLUME, volume));
        Intent page = shadowOf(app).getNextStartedActivity();
        return page == null ? null : page.getComponent().getClassName();
    }

    @Test
    public void usbDriveLeadsToTheAutoBackupAndAMemoryCardDoesNot() throws Exception {
        // The chosen target is a USB drive; a new user is led through the agreement first.
        new BackupPrefs(app, "config_info").putInt("cur_backupstoragetype", 4);
        assertEquals(InitializeActivity.class.getName(), pageOpenedOnMount("USB-1", DiskInfo.FLAG_USB));
        assertNull(pageOpenedOnMount("CARD-1", DiskInfo.FLAG_SD));
        // Once the agreement is accepted there, the waiting backup goes on to the encryption tips.
        assertTrue(pagesOpenedOnAgreeing().contains(EncryptTipsDialogActivity.class.getName()));
    }

    @Test
    public void aBackupMateLeavesItsQuestionsToItsOwnWindow() throws Exception {
        BackupPrefs config = new BackupPrefs(app, "config_info");
        config.putInt("cur_backupstoragetype", 4);
        config.putBoolean("cur_storytype_isbackupmate", true);
        assertNull(pageOpenedOnMount("MATE-1", DiskInfo.FLAG_USB | DiskInfoEx.FLAG_USB_PARTNER));
        // The start page that the user opens then shows no encryption tips for the mate's backup.
        assertFalse(pagesOpenedOnAgreeing().contains(EncryptTipsDialogActivity.class.getName()));
    }

    /**
     * Accepts the agreement on the start page, as a new user does, and returns the pages opened
     * as the start page closes.
     */
    private List<String> pagesOpenedOnAgreeing() {
        ScreenHost.bindEngine();
        Activity start = Robolectric.setupActivity(InitializeActivity.class);
        start.findViewById(R.id.agree_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        List<String> pages = new ArrayList<>();
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                next = shadowOf(app).getNextStartedActivity()) {
            pages.add(next.getComponent() == null ? null : next.getComponent().getClassName());
        }
        return pages;
    }

    @Test
    public void aDrivePulledWhileMediaAreChosenClosesEachMediaPage() throws Exception {
        // The photos of a card backup, as the grid and then the album list open their pages.
        Intent photos = new Intent().putExtra("key_module_type", 503).putExtra("key_action", 113)
                .putExtra("key_storage", 3);
        for (Class<? extends Activity> kind : List.of(MediaSelectDataActivity.class,
                BackupMediaSelectDataActivity.class)) {
            Activity media = Robolectric.buildActivity(kind, photos).setup().get();
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(tmp.newFolder())));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog asked = ShadowDialog.getLatestDialog();
            assertTrue(ScreenHost.texts(asked.getWindow().getDecorView(), new ArrayList<>())
                    .contains(media.getString(R.string.outside_storage_changed)));
            ((HwDialogInterface) asked).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(kind.getName(), media.isFinishing());
        }
    }

    @Test
    public void gridCountsThePhotosAndDocumentsAndABackupTakesThem() throws Exception {
        File phone = tmp.newFolder("phone");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", phone, "Phone", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).setIsPrimary(true)
                .build());
        // The files on the phone, as its media scanner hands them to the media provider.
        ContentResolver media = EngineHost.provider(MediaProvider.class, MediaStore.AUTHORITY);
        for (String name : new String[] {"DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Documents/plan.pdf"}) {
            File file = new File(phone, name);
            assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
            Files.write(file.toPath(), name.getBytes());
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            media.insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), row);
        }
        File card = tmp.newFolder("card");
        ShadowStorageWithDisks.mount(card, "CARD-1", true);
        ShadowStatFs.registerStats(card, 262144, 65536, 65536);
        ShadowStatFs.registerStats(phone, 262144, 65536, 65536);
        ScreenHost.bindEngine();

        BackupToSdActivity page = Robolectric.buildActivity(BackupToSdActivity.class,
                new Intent().putExtra("outside_device_type", 3)).setup().get();
        page.findViewById(R.id.text_backup_now).performClick();
        GridSelectDataActivity grid = Robolectric.buildActivity(GridSelectDataActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        AbsGridSelectFragment modules =
                (AbsGridSelectFragment) grid.getFragmentManager().getFragments().get(0);
        ScreenHost.waitFor(modules::isWorkerReady);
        assertEquals(2, modules.worker.getGridModuleByName("photo").getTotalNum());
        assertEquals(1, modules.worker.getGridModuleByName("doc").getTotalNum());
        assertTrue(modules.worker.getGridModuleByName("photo").isChecked());
        assertTrue(modules.worker.getGridModuleByName("doc").isChecked());

        grid.findViewById(R.id.btn_complete).performClick();
        host.encrypt(grid, shadowOf(grid).getNextStartedActivityForResult().intent, null);
        ScreenHost.executeNext(grid);
        // The copies land in the record's media folder on the card.
        List<String> files = new ArrayList<>();
        try (Stream<Path> paths = Files.walk(card.toPath())) {
            paths.forEach(path -> files.add(path.getFileName().toString()));
        }
        assertTrue(files.toString(), files.containsAll(List.of("a.jpg", "b.jpg", "plan.pdf")));
    }
}
