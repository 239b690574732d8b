/*
 * Drives an encrypted media backup and restore through the backup service's binder under
 * Robolectric. Four files on a primary volume in a temporary folder are listed in the media cache,
 * and doBackup with a password-sealed key must leave an encrypted copy of each under the backup's
 * media folder. After the originals are deleted, doRestore with keys derived from the same
 * password, salt and IV must bring back their text. A second test raises the abort flag inside a
 * stream copy's read.
 */
package app.backup.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import app.backup.crypto.EncryptManager;
import app.backup.media.MediaCacheHelper;
import app.backup.media.MediaFileManager;
import app.backup.storage.StorageVolumeUtil;
import app.log.SdCardFileUtils;
import backup.crypto.AesHandler;
import backup.crypto.Digest;
import backup.crypto.HashUtil;
import backup.crypto.HexCodec;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;
import com.huawei.android.backup.service.logic.BackupObject;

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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A photo, a document, a video and a song go through the service's binder into a password backup
 * and come back, with the keys the backup and restore screens hand over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HwBackupServiceBaseApplication.class)
public class MediaBackupJobTest {
    /**
     * Holds the phone volume and the scratch file, and JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Module names, the screens' file name keys and a file of each type. */
    private static final String[] MODULES = {"photo", "doc", "video", "audio"};

    /**
     * Index i of this array, MODULES, FILES and COPIES describes the same module, so the four must
     * keep the same order and length.
     */
    private static final String[] NAME_KEYS = {"key_pic_file_name", "key_doc_file_name",
        "key_video_file_name", "key_audio_file_name"};

    private static final String[] FILES = {"DCIM/Camera/a.jpg", "Documents/plan.pdf", "Movies/clip.mp4",
        "Music/song.m4a"};

    /** Where each file's encrypted copy lands below the backup's media folder. */
    private static final String[] COPIES = {"photo/DCIM/Camera/a.jpg", "doc/Documents/plan.pdf",
        "movies/Movies/clip.mp4", "audios/Music/song.m4a"};

    @Test
    public void mediaComesBackFromAPasswordBackup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SdCardFileUtils.setContext(app);
        // The phone's own storage, with free space.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
            new StorageVolumeBuilder("primary", tmp.newFolder("phone"), "Phone", UserHandle.SYSTEM,
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // Location 2 is also sent as key_media_backup_location and key_media_restore_location, so
        // the test and the service resolve the same folder.
        String storage = StorageVolumeUtil.getStoragePath(app, 2);
        // Registers 1,048,576 (1 << 20) blocks as total, free and available for that path, so a
        // free-space query on the shadowed file system finds room.
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 20, 1 << 20);

        BackupLogicService service = Robolectric.buildService(BackupLogicService.class).create().get();
        IRemoteService remote = IRemoteService.Stub.asInterface(service.onBind(new Intent()));
        BackupServiceJobTest.Recorder recorder = new BackupServiceJobTest.Recorder();
        assertEquals(0, remote.registerCallback(0, 1, recorder));

        // The backup screen seals a fresh key for each backup with the password's hash.
        String password = "pass1234";
        String salt = Digest.randomHex(16);
        String iv = Digest.randomHex(16);
        String key = Digest.randomHex(16);
        // The fresh key is sealed with AES/GCM under the bytes of the password's salted hash and
        // the random IV, and the restore side must open exactly this.
        String sealed = AesHandler.encrypt(key, "AES/GCM/NoPadding",
            HexCodec.fromHex(HashUtil.createHash(password, salt)), HexCodec.fromHex(iv));
        Bundle encrypt = new Bundle();
        encrypt.putString("key_word", key);
        encrypt.putString("key_word_prompt", "hint");
        encrypt.putString("key_perbackupkey", sealed);
        // Salt and IV travel as one string in that order, and the restore side passes the same
        // concatenation to EncryptManager.
        encrypt.putString("key_perbackupkey_salt", salt + iv);
        Bundle extras = new Bundle();
        extras.putBundle("key_encrypt", encrypt);
        extras.putInt("key_media_backup_location", 2);
        for (int i = 0; i < MODULES.length; i++) {
            File file = new File(storage, FILES[i]);
            assertTrue(file.getParentFile().mkdirs());
            // The plain marker text is what the encrypted copy must not contain and what the
            // restore must bring back.
            Files.write(file.toPath(), ("data of " + FILES[i]).getBytes(StandardCharsets.UTF_8));
            // The grid lists each chosen file as path;name;type;state.
            extras.putString(NAME_KEYS[i], MODULES[i]);
            MediaCacheHelper.writeMediaFileSet(app, MODULES[i],
                new String[] {file.getPath() + ";" + file.getName() + ";" + file.getName() + ";4"});
        }
        // The backup root sits in a folder named after the salt, but the encrypted copies land in
        // that folder's media subfolder, not under the root.
        String root = storage + "/Huawei/Backup__" + salt + "/backupFiles1";
        String name = "2024-01-02_03-04-05-678";
        assertEquals(0, remote.doBackup(0, root, name, MODULES, extras));
        assertNotNull(recorder.await(4));
        String[] saved = new String[MODULES.length];
        for (int i = 0; i < MODULES.length; i++) {
            File copy = new File(storage, "Huawei/Backup__" + salt + "/media/" + name + "/" + COPIES[i]);
            assertTrue(copy.getPath(), copy.isFile());
            // ISO-8859-1 maps every byte to one character, so arbitrary ciphertext decodes without
            // loss and the ASCII marker search stays exact.
            String stored = new String(Files.readAllBytes(copy.toPath()), StandardCharsets.ISO_8859_1);
            assertFalse(stored.contains("data of"));
            // Deleting the originals makes the later content check prove that the restore wrote
            // them.
            assertTrue(new File(storage, FILES[i]).delete());
            saved[i] = copy.getPath();
        }

        // The restore screen opens the sealed key with the password and hands on both hashes.
        Bundle decrypt = new Bundle();
        decrypt.putString("key_word", EncryptManager.checkPerBackupKey(password, salt + iv, sealed));
        decrypt.putString("key_word_for_media", EncryptManager.buildDecryptPassword(password, salt + iv));
        decrypt.putString("key_word_for_media_more",
            EncryptManager.buildEncryptPassword(password, salt + iv));
        Bundle restore = new Bundle();
        restore.putBundle("key_encrypt", decrypt);
        restore.putInt("key_media_restore_location", 2);
        for (int i = 0; i < MODULES.length; i++) {
            restore.putString(NAME_KEYS[i], MODULES[i]);
            // For restore the cache lists only the encrypted copy's path, not the
            // path;name;type;state form the backup used.
            MediaCacheHelper.writeMediaFileSet(app, MODULES[i], new String[] {saved[i]});
        }
        assertEquals(0, remote.doRestore(0, root, name, MODULES, restore));
        assertNotNull(recorder.await(5));
        // Besides the wait for code 5, the run fails if code 43 was recorded at any point.
        assertFalse(recorder.has(43));
        for (String file : FILES) {
            assertEquals("data of " + file,
                new String(Files.readAllBytes(new File(storage, file).toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void abortDuringTheLastChunkIsNoCompleteCopy() throws Exception {
        SdCardFileUtils.setContext(RuntimeEnvironment.getApplication());
        // The user stops the backup while the file's last chunk is being read.
        ByteArrayInputStream song = new ByteArrayInputStream(new byte[10]) {
            @Override
            public int read(byte[] buf) {
                int read = super.read(buf, 0, buf.length);
                if (read > 0) {
                    BackupObject.setAbort();
                }
                return read;
            }
        };
        try {
            assertEquals(0, new MediaFileManager().copyStreamToFile(song, tmp.newFile("song.tmp")));
        } finally {
            // Cleared in finally so the abort flag cannot leak into later tests, even when the
            // assertion fails.
            BackupObject.clearAbort();
        }
    }
}
