/*
 * Checks three things the backup engine depends on: the password check string, file encryption
 * with a key and IV, and info.xml written through StoreHandlerInfo and read back through
 * BackupObject. setUp gives SdCardFileUtils the Robolectric application before each test. Each
 * test works only inside its own temporary folder.
 */
package app.backup.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import app.log.SdCardFileUtils;
import backup.crypto.BackupSecurityV3;
import backup.info.EncryptInfo;
import c.c.c.b.backup.store.StoreHandlerInfo;

import com.huawei.android.backup.service.logic.BackupObject;
import com.huawei.android.backup.service.model.BackupFileModuleInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The rules the engine rests on: the password check kept in info.xml, the encryption of a
 * module's file, and info.xml written and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class EngineRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        SdCardFileUtils.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordCheckAcceptsOnlyThePassword() {
        // The check that would be stored is not the password text itself.
        String check = new BackupSecurityV3().hashPassword("pass1234");
        assertNotEquals("pass1234", check);
        // The same 3 and 1 arguments go to every call. Only the exact password passes, a
        // one-character change fails, and null returns false rather than throwing.
        assertTrue(EncryptManager.verifyPassword("pass1234", check, 3, 1));
        assertFalse(EncryptManager.verifyPassword("pass1235", check, 3, 1));
        assertFalse(EncryptManager.verifyPassword(null, check, 3, 1));
    }

    @Test
    public void encryptedFileComesBackOnlyWithItsKey() throws Exception {
        BackupSecurityV3 security = new BackupSecurityV3();
        // A fresh key and a shorter IV come from BackupSecurityV3 as strings, and encryption and
        // decryption must both be given the same pair.
        String key = security.generateSalt();
        String iv = security.generateShortSalt();
        File plain = tmp.newFile("plain.db");
        // The plaintext holds a recognisable network name so that the sealed file can be searched
        // for it.
        byte[] data = "network HomeNet, key secret123".getBytes(StandardCharsets.UTF_8);
        Files.write(plain.toPath(), data);
        File sealed = new File(tmp.getRoot(), "sealed.db");
        File opened = new File(tmp.getRoot(), "opened.db");
        File wrong = new File(tmp.getRoot(), "wrong.db");
        CryptoEngine engine = EncryptManager.createEngine(3);

        assertTrue(engine.encryptFile(plain.getPath(), sealed.getPath(), "pass1234", key, iv));
        // ISO-8859-1 maps each byte to one char, so any plaintext run of "HomeNet" left in the
        // sealed bytes would show up in this search.
        assertFalse(new String(Files.readAllBytes(sealed.toPath()), StandardCharsets.ISO_8859_1).contains("HomeNet"));
        assertTrue(engine.decryptFile(sealed.getPath(), opened.getPath(), "pass1234", key, iv));
        assertArrayEquals(data, Files.readAllBytes(opened.toPath()));
        // The return value goes unchecked, but wrong.db must exist for readAllBytes below, so
        // decryptFile has to write some output even when the password is wrong.
        engine.decryptFile(sealed.getPath(), wrong.getPath(), "pass1235", key, iv);
        assertFalse(java.util.Arrays.equals(data, Files.readAllBytes(wrong.toPath())));
    }

    @Test
    public void infoXmlKeepsHeaderModulesAndPasswordCheck() {
        String path = new File(tmp.getRoot(), "info.xml").getPath();
        StoreHandlerInfo info = new StoreHandlerInfo();
        // The path does not exist yet, so open has to succeed on a new file.
        assertTrue(info.open(path));
        // The date is set statically before writeHeaderInfo runs. The read-back only checks that a
        // header comes back, not its value.
        BackupObject.setBackupDate(1234L);
        BackupObject.writeHeaderInfo(info);
        // Of the two numbers given to the module info, the test expects 2 back from getRecordTotal
        // below.
        info.insertRecord(BackupObject.TABLE_MODULE_INFO, new BackupFileModuleInfo("wifiConfig", 8, 2).toContentValues());
        ContentValues encrypt = new ContentValues();
        encrypt.put("encrypt_type", 3);
        encrypt.put("passwdCheckString", "check");
        info.insertRecord(BackupObject.TABLE_ENCRYPT_INFO, encrypt);
        // The file is closed before a second StoreHandlerInfo opens the same path, so the
        // read-back goes through the file rather than the first handle.
        info.close();

        StoreHandlerInfo read = new StoreHandlerInfo();
        assertTrue(read.open(path));
        assertNotNull(BackupObject.readHeaderInfo(read));
        BackupFileModuleInfo[] modules = BackupObject.readModuleInfoAll(read);
        // Exactly one module comes back, the one inserted above, with its name and total intact.
        assertEquals(1, modules.length);
        assertEquals("wifiConfig", modules[0].getName());
        assertEquals(2, modules[0].getRecordTotal());
        // Both keys of the encrypt row, encrypt_type and passwdCheckString, come back through
        // EncryptInfo's getters.
        EncryptInfo attrs = BackupObject.readEncryptInfo(read);
        assertEquals(3, attrs.getEncryptType());
        assertEquals("check", attrs.getPasswordCheck());
    }
}
