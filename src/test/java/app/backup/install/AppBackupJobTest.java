/*
 * Runs a full backup and restore of one app through BackupLogicService's binder, under
 * Robolectric. A fake package installer (InstallingSession) records the APK files a session writes
 * and, on commit, registers them as an installed package. A polling Recorder waits for each
 * phase's completion message. Between the phases the test removes the package and its data folder,
 * so everything checked afterwards must come from the backup. The same flow runs once with empty
 * extras and once with the carrier flag set.
 */
package app.backup.install;

import static app.backup.modules.EngineHost.backupFolder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import app.backup.file2.BackupFileHelper;
import app.backup.modules.EngineHost;
import app.log.SdCardFileUtils;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

/**
 * An installed app goes through the backup service: its APK, its split and its data folder are
 * backed up, the app is removed with its data, and the restore installs it again and puts its data
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HwBackupServiceBaseApplication.class,
    shadows = AppBackupJobTest.InstallingSession.class)
public class AppBackupJobTest {
    private static final String PKG = "com.example.notes";

    /**
     * This is a fixed absolute path on the host, not inside tmp, so tearDown deletes it after each
     * test and appComesBack clears it before writing.
     */
    private static final File DATA = new File("/data/data/" + PKG);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        BackupFileHelper.deleteRecursive(DATA);
    }

    /**
     * The system installer of this host: it keeps the files a session writes and installs them as
     * the package that the session names when it is committed.
     */
    @Implements(PackageInstaller.Session.class)
    public static class InstallingSession extends ShadowPackageInstaller.ShadowSession {
        /**
         * Every stream opened in the session is recorded in order. commit treats the first as the
         * base APK and the rest as splits, so the base must be written first.
         */
        private final List<File> files = new ArrayList<>();

        @Implementation
        @Override
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
            // Files land in the application's private "installer" folder under the name the caller
            // gives. A repeated name truncates the file and adds a second list entry.
            File file = new File(RuntimeEnvironment.getApplication().getDir("installer", 0), name);
            files.add(file);
            return new FileOutputStream(file);
        }

        /**
         * Overridden to do nothing, so the installer's sync call succeeds without further work.
         */
        @Implementation
        @Override
        protected void fsync(OutputStream out) {
        }

        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            Context context = RuntimeEnvironment.getApplication();
            // sessionId is read by reflection from the shadow's field, and the session's info
            // supplies the package name the caller set.
            int sessionId = ReflectionHelpers.getField(this, "sessionId");
            PackageInfo info = new PackageInfo();
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            info.packageName = installer.getSessionInfo(sessionId).getAppPackageName();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // files.get(0) throws if nothing was written. With exactly one file, splitSourceDirs
            // is an empty array.
            info.applicationInfo.sourceDir = files.get(0).getPath();
            info.applicationInfo.splitSourceDirs = new String[files.size() - 1];
            for (int i = 1; i < files.size(); i++) {
                info.applicationInfo.splitSourceDirs[i - 1] = files.get(i).getPath();
            }
            // Registering with the shadow package manager is what lets getApplicationInfo find the
            // app after the restore.
            shadowOf(context.getPackageManager()).installPackage(info);
            // The result carries the legacy status extra as well as EXTRA_STATUS set to
            // STATUS_SUCCESS, so the receiver gets both keys.
            Intent result = new Intent().putExtra("android.content.pm.extra.LEGACY_STATUS", 1);
            result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
            try {
                statusReceiver.sendIntent(context, 0, result, null, null);
            } catch (IntentSender.SendIntentException e) {
                // commit's signature declares no checked exceptions, so a send failure is rethrown
                // as an unchecked one.
                throw new IllegalStateException(e);
            }
        }
    }

    public static class Recorder extends EngineHost.Recorder {
        /** Waits for the message while the main thread delivers the broadcasts sent meanwhile. */
        public boolean await(int what) throws InterruptedException {
            // Polls up to 800 times with a 50 ms pause, about 40 seconds, idling the main looper
            // each round. It returns false instead of throwing if the message never arrives.
            for (int i = 0; i < 800 && !whats.contains(what); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            return whats.contains(what);
        }
    }

    private static void write(File file, String text) throws Exception {
        // Missing parent folders are created, and the test fails if they cannot be made.
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void appWithSplitAndDataComesBack() throws Exception {
        // Empty extras leave out ActionFlag, so the carrier-only steps in appComesBack are
        // skipped.
        appComesBack(new Bundle());
    }

    @Test
    public void appOnTheCarrierBranch() throws Exception {
        Bundle carrier = new Bundle();
        // appComesBack checks for this key to add the carrier folder setup and the App tar check.
        carrier.putInt("ActionFlag", 8);
        appComesBack(carrier);
    }

    private void appComesBack(Bundle extras) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SdCardFileUtils.setContext(app);
        // The installed app: a base APK, one split and its data folder.
        File base = tmp.newFile("base.apk");
        File split = tmp.newFile("split_config.arm64_v8a.apk");
        write(base, "base apk bytes");
        write(split, "split apk bytes");
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.sourceDir = base.getPath();
        info.applicationInfo.splitSourceDirs = new String[] {split.getPath()};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Cleared first so files left from an earlier run cannot satisfy the restore checks.
        BackupFileHelper.deleteRecursive(DATA);
        write(new File(DATA, "files/note.txt"), "buy milk");
        write(new File(DATA, "shared_prefs/settings.xml"), "<map><int name=\"size\" value=\"2\" /></map>");
        // Owner-only permissions let the last assertion show that the restore keeps file modes as
        // well as contents.
        Files.setPosixFilePermissions(new File(DATA, "files/note.txt").toPath(),
            PosixFilePermissions.fromString("rw-------"));

        // The service is created through Robolectric and reached through the binder that onBind
        // returns, as a client would reach it.
        BackupLogicService service = Robolectric.buildService(BackupLogicService.class).create().get();
        IRemoteService remote = IRemoteService.Stub.asInterface(service.onBind(new Intent()));
        String root = backupFolder(tmp.getRoot());
        // The carrier's installer restores data only from mounted storage, as a phone's is.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app is chosen with its data (mode 3).
        Bundle apps = new Bundle();
        apps.putInt(PKG, 3);
        // The caller's extras bundle is changed in place, and that same bundle goes to both
        // doBackup and doRestore.
        extras.putBundle("app", apps);
        if (extras.containsKey("ActionFlag")) {
            // The carrier layout writes into a data folder and an App folder beside it, both made
            // by its caller.
            assertTrue(new File(root, "b1").mkdir());
            // The App folder is made in root's parent, beside root rather than inside it.
            assertTrue(new File(new File(root).getParent(), "App").mkdir());
        }
        Recorder backup = new Recorder();
        // A fresh Recorder for each phase keeps the restore's wait from matching messages recorded
        // during the backup.
        remote.registerCallback(0, 1, backup);
        // doBackup must return 0 straight away, and completion is seen only when message 4 reaches
        // the callback.
        assertEquals(0, remote.doBackup(0, root, "b1", new String[] {PKG}, extras));
        assertTrue(backup.await(4));
        if (extras.containsKey("ActionFlag")) {
            // The carrier's record lists the app's data beside its APK.
            assertTrue(new File(new File(root).getParent(), "App/" + PKG + ".tar").isFile());
        }

        // The app and its data go away.
        shadowOf(app.getPackageManager()).removePackage(PKG);
        BackupFileHelper.deleteRecursive(DATA);
        // Package and data are both gone at this point, so anything the restore checks below can
        // only come from the backup.
        assertFalse(PmsUtil.isPackageInstalled(app, PKG));

        Recorder restore = new Recorder();
        remote.registerCallback(0, 1, restore);
        assertEquals(0, remote.doRestore(0, root, "b1", new String[] {PKG}, extras));
        assertTrue(restore.await(5));

        // getApplicationInfo throws NameNotFoundException if the restore did not install the app
        // again, which fails the test.
        ApplicationInfo restored = app.getPackageManager().getApplicationInfo(PKG, 0);
        // The restored paths point into the fake installer's folder, so a byte match with the
        // original shows the APK was copied through the backup.
        assertArrayEquals(Files.readAllBytes(base.toPath()),
            Files.readAllBytes(new File(restored.sourceDir).toPath()));
        assertEquals(1, restored.splitSourceDirs.length);
        assertEquals("split apk bytes", read(new File(restored.splitSourceDirs[0])));
        assertEquals("buy milk", read(new File(DATA, "files/note.txt")));
        assertEquals("<map><int name=\"size\" value=\"2\" /></map>",
            read(new File(DATA, "shared_prefs/settings.xml")));
        assertEquals("rw-------", PosixFilePermissions.toString(
            Files.getPosixFilePermissions(new File(DATA, "files/note.txt").toPath())));
    }
}
