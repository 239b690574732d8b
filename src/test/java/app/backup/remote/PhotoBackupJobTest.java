package app.backup.remote;

import static org.junit.Assert.assertArrayEquals;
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
import app.backup.storage.StorageVolumeUtil;
import app.log.SdCardFileUtils;
import backup.crypto.AesHandler;
import backup.crypto.Digest;
import backup.crypto.HashUtil;
import backup.crypto.HexCodec;

import com.huawei.KoBackup.service.logic.BackupLogicService;
import com.huawei.android.backup.backupRemoteService.IRemoteService;
import com.huawei.android.backup.common.application.HwBackupServiceBaseApplication;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A photo goes through the service's binder into a password backup and comes back, with the keys
 * the backup and restore screens hand over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = HwBackupServiceBaseApplication.class)
public class PhotoBackupJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void photoComesBackFromAPasswordBackup() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SdCardFileUtils.setContext(app);
        // The phone's own storage, with free space.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
            new StorageVolumeBuilder("primary", tmp.newFolder("phone"), "Phone", UserHandle.SYSTEM,
                Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        String storage = StorageVolumeUtil.getStoragePath(app, 2);
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 20, 1 << 20);
        File photo = new File(storage, "DCIM/Camera/a.jpg");
        assertTrue(photo.getParentFile().mkdirs());
        byte[] jpeg = "jpeg data of a photo".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), jpeg);

        BackupLogicService service = Robolectric.buildService(BackupLogicService.class).create().get();
        IRemoteService remote = IRemoteService.Stub.asInterface(service.onBind(new Intent()));
        BackupServiceJobTest.Recorder recorder = new BackupServiceJobTest.Recorder();
        assertEquals(0, remote.registerCallback(0, 1, recorder));

        // The backup screen seals a fresh key for each backup with the password's hash.
        String password = "pass1234";
        String salt = Digest.randomHex(16);
        String iv = Digest.randomHex(16);
        String key = Digest.randomHex(16);
        String sealed = AesHandler.encrypt(key, "AES/GCM/NoPadding",
            HexCodec.fromHex(HashUtil.createHash(password, salt)), HexCodec.fromHex(iv));
        Bundle encrypt = new Bundle();
        encrypt.putString("key_word", key);
        encrypt.putString("key_word_prompt", "hint");
        encrypt.putString("key_perbackupkey", sealed);
        encrypt.putString("key_perbackupkey_salt", salt + iv);
        Bundle extras = new Bundle();
        extras.putBundle("key_encrypt", encrypt);
        extras.putString("key_pic_file_name", "photo");
        extras.putInt("key_media_backup_location", 2);
        // The grid lists each chosen photo as path;name;type;state.
        MediaCacheHelper.writeMediaFileSet(app, "photo", new String[] {photo.getPath() + ";a.jpg;a.jpg;4"});
        String root = storage + "/Huawei/Backup__" + salt + "/backupFiles1";
        String name = "2024-01-02_03-04-05-678";
        assertEquals(0, remote.doBackup(0, root, name, new String[] {"photo"}, extras));
        assertNotNull(recorder.await(4));
        File saved = new File(storage,
            "Huawei/Backup__" + salt + "/media/" + name + "/photo/DCIM/Camera/a.jpg");
        assertTrue(saved.isFile());
        String stored = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(stored.contains("jpeg"));
        assertTrue(photo.delete());

        // The restore screen opens the sealed key with the password and hands on both hashes.
        Bundle decrypt = new Bundle();
        decrypt.putString("key_word", EncryptManager.checkPerBackupKey(password, salt + iv, sealed));
        decrypt.putString("key_word_for_media", EncryptManager.buildDecryptPassword(password, salt + iv));
        decrypt.putString("key_word_for_media_more",
            EncryptManager.buildEncryptPassword(password, salt + iv));
        Bundle restore = new Bundle();
        restore.putBundle("key_encrypt", decrypt);
        restore.putString("key_pic_file_name", "photo");
        restore.putInt("key_media_restore_location", 2);
        MediaCacheHelper.writeMediaFileSet(app, "photo", new String[] {saved.getPath()});
        assertEquals(0, remote.doRestore(0, root, name, new String[] {"photo"}, restore));
        assertNotNull(recorder.await(5));
        assertFalse(recorder.has(43));
        assertArrayEquals(jpeg, Files.readAllBytes(photo.toPath()));
    }
}
