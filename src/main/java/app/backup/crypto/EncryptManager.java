/*
 * Holds the encryption state for one backup or restore in static fields and turns it into cipher
 * engines and wrapped store handlers. Callers first fill that state with setBackupEncryptInfo or
 * setRestoreDecryptInfo. These record an encrypt mode and map it through mapEncryptMode to a
 * handler type, and reset returns the state to no encryption. createStoreHandler then reads that
 * type and the password to wrap the data and vfile handlers; for types 3 and 4 it also writes
 * encryptKey and encryptIv, which the getters expose afterwards. The password derivation and
 * checking methods work only on their arguments and leave the shared state alone.
 */
package app.backup.crypto;

import app.backup.file2.BackupException;
import app.backup.file2.KeyEncoder;
import app.log.BackupLog;
import backup.crypto.AesHandler;
import backup.crypto.BackupSecurityV3;
import backup.crypto.HashUtil;
import backup.crypto.HexCodec;
import c.c.c.b.backup.store.StoreHandler;
import crypto.aes.cipher.Aes2Cipher;
import crypto.aes.cipher.AesCipher;

import com.huawei.android.backup.service.utils.BackupConstant;

public class EncryptManager {
    /**
     * The handler type that mapEncryptMode derives from encryptMode: 0 to 4, or -1 for an unknown
     * mode. createStoreHandler switches on it.
     */
    public static int encryptType;

    public static String password;

    /**
     * Written by createStoreHandler for handler types 3 and 4 and left unchanged by the other
     * types, so it may still hold a value from an earlier run.
     */
    public static String encryptKey;

    public static String encryptIv;

    public static String backupKey;

    public static String vfileKey;

    public static String dataKey;

    /**
     * 0 means off. Backup sets 3 whenever it encrypts. Restore takes the caller's mode unless the
     * backup version forces 2.
     */
    public static int encryptMode;

    public static String salt;

    public static String extraInfo;

    /**
     * reset
     */
    public static void reset() {
        // Mode 0 maps to handler type 0, so later data and vfile handlers come back unwrapped.
        // Only the mode, type and password are cleared; the keys, salt and extra info keep their
        // last values.
        encryptMode = 0;
        encryptType = mapEncryptMode(encryptMode, false);
        password = null;
    }

    /**
     * createEngine
     *
     * @param encType encryptMode
     * @return CryptoEngine
     */
    public static CryptoEngine createEngine(int encType) {
        CryptoEngine engine;
        // Engine numbers match encrypt modes 1 to 3, and each picks a different cipher class. Any
        // other value, including 0, gives null, so callers must check before use.
        switch (encType) {
            case 1:
                engine = new CryptoEngine(new AesCipher());
                break;
            case 2:
                engine = new CryptoEngine(new Aes2Cipher());
                break;
            case 3:
                engine = new CryptoEngine(new BackupSecurityV3());
                break;
            default:
                engine = null;
                break;
        }
        return engine;
    }

    /**
     * buildEncryptPassword
     *
     * @param userInputPassword userInputPassword
     * @param deviceId deviceId
     * @return String
     */
    public static String buildEncryptPassword(String userInputPassword, String deviceId) {
        // deviceId must have at least 32 characters, and only its first 32 go into the hash as the
        // second argument.
        if (userInputPassword == null || deviceId == null || deviceId.length() < 32) {
            BackupLog.logError("EncryptManager", "buildEncryptPassword: param is invalid");
            return null;
        }

        return HashUtil.createHash(userInputPassword, deviceId.substring(0, 32));
    }

    /**
     * createStoreHandler
     *
     * @param classType classType
     * @param deviceId deviceId
     * @return StoreHandler
     */
    public static StoreHandler createStoreHandler(String classType, String deviceId) {
        if (classType == null) {
            return null;
        }

        // The raw handler is created before the class check, so a classType with no registered
        // class yields null even when no wrapping would be needed.
        StoreHandler handler = createRawStoreHandler(classType);
        if (handler == null) {
            return null;
        }

        // Only the data and vfile handlers are wrapped; any other class that was found is returned
        // as created.
        if (!("storHandlerForData".equals(classType)
                || "storHandlerForVFile".equals(classType))) {
            return handler;
        }

        // Types 1 and 3 wrap for encryption, and types 2 and 4 wrap for decryption. Type 3 fills
        // encryptKey and encryptIv from generateSalt and generateShortSalt, while type 4 extracts
        // them from the deviceId argument. Type 0 keeps the handler unwrapped, and -1 or any other
        // value yields null.
        switch (encryptType) {
            case 1:
                handler = new StoreHandlerEncrypt(handler, password, null, null);
                break;
            case 2:
                handler = new StoreHandlerDecrypt(handler, password, null,  null);
                break;
            case 3:
                encryptKey = new BackupSecurityV3().generateSalt();
                encryptIv = new BackupSecurityV3().generateShortSalt();
                handler = new StoreHandlerEncrypt(handler, password,  encryptKey,  encryptIv);
                break;
            case 4:
                encryptKey = new BackupSecurityV3().extractHash(deviceId);
                encryptIv = new BackupSecurityV3().extractSalt(deviceId);
                handler = new StoreHandlerDecrypt(handler, password, encryptKey, encryptIv);
                break;
            case 0:
                break;
            default:
                BackupLog.logError("EncryptManager", "[createStoreHandler] unsupported encryptMode.");
                handler = null;
                break;
        }

        return handler;
    }

    /**
     * verifyPassword
     *
     * @param userPassword userPassword
     * @param encryptPassword encryptPassword
     * @param encMode encryptMode
     * @param backupVersion backupVersion
     * @return boolean
     */
    public static boolean verifyPassword(String userPassword, String encryptPassword,
                                         int encMode, int backupVersion) {
        if (userPassword == null || encryptPassword == null) {
            return false;
        }

        boolean result = false;
        // The version check overrides encMode. For example, encMode 3 with backupVersion 7001000
        // is checked as mode 2, a plain SHA-256 comparison.
        int algorithmFlag = encMode;
        // backup version 7001000 is always checked with encrypt mode 2
        if (7001000 == backupVersion) {
            algorithmFlag = 2;
        }

        switch (algorithmFlag) {
            case 1:
                // Mode 1 turns the user password into a hex key through KeyEncoder and decrypts
                // the stored value with it. It accepts only when the plaintext equals the user
                // password itself.
                CryptoEngine aesEnc = EncryptManager.createEngine(algorithmFlag);
                if (aesEnc == null) {
                    break;
                }

                KeyEncoder keyEncoder = new KeyEncoder(userPassword);
                String presetPassword = aesEnc.decrypt(encryptPassword, HexCodec.toHex(keyEncoder.encode()));
                if (presetPassword != null && presetPassword.equals(userPassword)) {
                    result = true;
                }
                break;
            case 2:
                // Mode 2 accepts when the lowercase hex SHA-256 of the password's UTF-8 bytes
                // matches the stored string exactly; the comparison is case-sensitive.
                String e2Password = Sha256Util.sha256(userPassword);
                if (e2Password != null && e2Password.equals(encryptPassword)) {
                    result = true;
                }
                break;
            case 3:
                result = new BackupSecurityV3().verifyPassword(userPassword, encryptPassword);
                break;
            // Mode 0 and unknown modes leave result false.
            default:
                break;
        }

        return result;
    }

    public static StoreHandler createRawStoreHandler(String classType) {
        // Looks up the fully qualified class name for classType in a shared map and instantiates
        // it reflectively through its no-argument constructor. Only a missing class or an access
        // or instantiation failure is turned into null here.
        String pathName = BackupConstant.STORE_HANDLER_CLASS_NAMES.get(classType);

        Class<?> handlerClass;
        try {
            handlerClass = Class.forName(pathName);
        } catch (ClassNotFoundException e) {
            BackupLog.logError("EncryptManager", "createRawStoreHandler ClassNotFoundException.");
            return null;
        }

        Object handler;
        try {
            handler = handlerClass.newInstance();
        } catch (IllegalAccessException e) {
            BackupLog.logError("EncryptManager", "createRawStoreHandler IllegalAccessException.");
            return null;
        } catch (InstantiationException e) {
            BackupLog.logError("EncryptManager", "createRawStoreHandler InstantiationException.");
            return null;
        }

        return (StoreHandler) handler;
    }

    // Handler types: 0 none, 1 encrypt, 2 decrypt, 3 encrypt with key and iv, 4 decrypt with key and iv
    public static int mapEncryptMode(int encryptMode, boolean isBackup) {
        int type = -1;
        // Modes 1 and 2 share handler types: both map to 1 on backup and 2 on restore. Mode 3 maps
        // to 3 or 4, 0 stays 0, and any other mode leaves -1, which createStoreHandler turns into
        // a null handler.
        switch (encryptMode) {
            case 1:
                type = isBackup ? 1 : 2;
                break;
            case 2:
                type = isBackup ? 1 : 2;
                break;
            case 3:
                type = isBackup ? 3 : 4;
                break;
            case 0:
                type = 0;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * buildDecryptPassword
     *
     * @param userInputPassword userInputPassword
     * @param deviceId deviceId
     * @return String
     */
    public static String buildDecryptPassword(String userInputPassword, String deviceId) {
        // Uses the same argument checks and 32-character deviceId prefix as buildEncryptPassword,
        // but hashes with createStrongHash.
        if (userInputPassword == null || deviceId == null || deviceId.length() < 32) {
            BackupLog.logError("EncryptManager", "buildEncryptPassword: param is invalid");
            return null;
        }

        return HashUtil.createStrongHash(userInputPassword, deviceId.substring(0, 32));
    }

    /**
     * checkPerBackupKey
     *
     * @param password password
     * @param backupSecurityV3Key backupSecurityV3Key
     * @param backupKey encryptPerBackupKey
     * @return String
     */
    public static String checkPerBackupKey(String password, String backupSecurityV3Key,
            String backupKey) {
        // backupSecurityV3Key needs at least 64 characters. Indices 0 to 31 become the hash salt,
        // and indices 32 to 63 are hex that decodes to the 16-byte iv. Anything after 64 is
        // ignored.
        if (password == null || backupKey == null || backupSecurityV3Key == null
                || backupSecurityV3Key.length() < 64) {
            BackupLog.logError("EncryptManager", "checkPerBackupKey: param is invalid");
            return null;
        }

        // These locals shadow the static encryptKey and encryptIv, so this method does not change
        // the shared state.
        String encryptKey = backupSecurityV3Key.substring(0, 32);
        String encryptIv = backupSecurityV3Key.substring(32, 64);

        String perBackupPassword = null;
        try {
            // The first attempt uses a key derived with createHash. Any exception leaves
            // perBackupPassword null, which triggers the second attempt.
            byte[] rawKey = HexCodec.fromHex(HashUtil.createHash(password, encryptKey));
            byte[] temIv = HexCodec.fromHex(encryptIv);
            perBackupPassword = AesHandler.decrypt(backupKey,
                    "AES/GCM/NoPadding", rawKey, temIv);
        } catch (BackupException e) {
            BackupLog.logError("EncryptManager", "checkPerBackupKey: BadPaddingException");
        } catch (Exception e) {
            BackupLog.logError("EncryptManager", "checkPerBackupKey: Exception");
        }

        // Falls back to a key derived with createStrongHash, so a backup key wrapped under either
        // derivation can be unwrapped. Null after both attempts means neither key decrypted
        // backupKey.
        if (perBackupPassword == null) {
            try {
                byte[] rawKey = HexCodec.fromHex(HashUtil.createStrongHash(password, encryptKey));
                byte[] temIv = HexCodec.fromHex(encryptIv);
                perBackupPassword = AesHandler.decrypt(backupKey,
                        "AES/GCM/NoPadding", rawKey, temIv);
            } catch (BackupException e) {
                BackupLog.logError("EncryptManager", "checkPerBackupKey: bad padding");
            } catch (Exception e) {
                BackupLog.logError("EncryptManager", "checkPerBackupKey error");
            }
        }

        return perBackupPassword;
    }

    /**
     * checkPasswordEncrypt
     *
     * @param password password
     * @param userInputPassword userInputPassword
     * @param backupSecurityV3Key backupSecurityV3Key
     * @param backupKey backupKey
     * @return String
     */
    public static String checkPasswordEncrypt(String password, String userInputPassword,
            String backupSecurityV3Key, String backupKey) {
        if (password == null || backupKey == null || backupSecurityV3Key == null
                || backupSecurityV3Key.length() < 64) {
            BackupLog.logError("EncryptManager", "checkPasswordEncrypt: param is invalid");
            return null;
        }

        // Only the iv half of backupSecurityV3Key is used. Both attempts decode an already derived
        // hex key directly instead of hashing a password.
        String encryptIv = backupSecurityV3Key.substring(32, 64);

        String perBackupPassword;
        try {
            // userInputPassword is not part of the null check. If decoding or decryption with it
            // fails for any reason, the second attempt uses password instead.
            perBackupPassword = AesHandler.decrypt(backupKey,
                    "AES/GCM/NoPadding", HexCodec.fromHex(userInputPassword),
                    HexCodec.fromHex(encryptIv));
        } catch (BackupException e) {
            BackupLog.logError("EncryptManager", "checkPerBackupKey: BadPaddingException");
            perBackupPassword = null;
        } catch (Exception e) {
            perBackupPassword = null;
            BackupLog.logError("EncryptManager", "checkPerBackupKey: Exception");
        }

        if (perBackupPassword == null) {
            try {
                perBackupPassword = AesHandler.decrypt(backupKey,
                        "AES/GCM/NoPadding",
                        HexCodec.fromHex(password), HexCodec.fromHex(encryptIv));
            } catch (BackupException e) {
                perBackupPassword = null;
                BackupLog.logError("EncryptManager", "checkPerBackupKey: BadPaddingException");
            } catch (Exception e) {
                perBackupPassword = null;
                BackupLog.logError("EncryptManager", "checkPerBackupKey: Exception");
            }
        }

        return perBackupPassword;
    }

    /**
     * setBackupEncryptInfo
     *
     * @param isEncrypt isEncrypt
     * @param password password
     * @param backupKey backupKey
     * @param salt salt
     * @param extraInfo extraInfo
     * @return boolean
     */
    public static boolean setBackupEncryptInfo(boolean isEncrypt, String password,
                                               String backupKey, String salt, String extraInfo) {
        // A null password is rejected only when encryption is requested; when isEncrypt is false,
        // the password is stored as given, even if it is null.
        if (isEncrypt && (password == null)) {
            BackupLog.logError("EncryptManager", "[setBackupEncryptInfo] password is null");
            return false;
        }

        // Encrypting always uses mode 3, so encryptType becomes 3 and createStoreHandler will then
        // fill encryptKey and encryptIv; otherwise mode and type are both 0.
        EncryptManager.encryptMode = isEncrypt ? 3 : 0;
        EncryptManager.encryptType = mapEncryptMode(EncryptManager.encryptMode, true);
        EncryptManager.password = password;
        EncryptManager.backupKey = backupKey;
        EncryptManager.extraInfo = extraInfo;
        EncryptManager.salt = salt;
        return true;
    }

    /**
     * setBackupEncryptInfo
     *
     * @param isEncrypt isEncrypt
     * @param password password
     * @param backupKey backupKey
     * @return boolean
     */
    public static boolean setBackupEncryptInfo(boolean isEncrypt, String password,
                                               String backupKey) {
        if (isEncrypt && (password == null)) {
            BackupLog.logError("EncryptManager", "[setBackupEncryptInfo] password is null");
            return false;
        }

        // This overload leaves salt and extraInfo as an earlier call set them.
        EncryptManager.encryptMode = isEncrypt ? 3 : 0;
        EncryptManager.encryptType = mapEncryptMode(EncryptManager.encryptMode, true);
        EncryptManager.password = password;
        EncryptManager.backupKey = backupKey;
        return true;
    }

    /**
     * setRestoreDecryptInfo
     *
     * @param encryptMode encryptMode
     * @param password password
     * @param dataKey dataKey
     * @param vfileKey vfileKey
     * @param restoreBackupVersion restoreBackupVersion
     * @return boolean
     */
    public static boolean setRestoreDecryptInfo(int encryptMode, String password, String dataKey,
                                                String vfileKey, int restoreBackupVersion) {
        int tempEncryptMode = encryptMode;
        // backup version 7001000 is always restored with encrypt mode 2
        if (7001000 == restoreBackupVersion) {
            // For example, encryptMode 0 with version 7001000 becomes mode 2, so a null password
            // is then rejected even though the caller asked for no encryption.
            tempEncryptMode = 2;
        }

        if (isEncryptEnabled(tempEncryptMode) && password == null) {
            BackupLog.logError("EncryptManager", "[setRestoreDecryptInfo] password is null");
            return false;
        }

        EncryptManager.encryptMode = tempEncryptMode;
        // Restore maps with isBackup false, which gives handler type 0, 2 or 4, so
        // createStoreHandler builds decrypting wrappers. Mode 3 leads to type 4, which extracts
        // the key and iv from the deviceId passed there.
        EncryptManager.encryptType = mapEncryptMode(EncryptManager.encryptMode, false);
        EncryptManager.password = password;
        EncryptManager.dataKey = dataKey;
        EncryptManager.vfileKey = vfileKey;
        return true;
    }

    public static boolean isEncryptEnabled(int encryptMode) {
        // Any nonzero mode counts as enabled, unknown ones included.
        return encryptMode != 0;
    }

    public static int getEncryptMode() {
        return encryptMode;
    }

    public static String getSalt() {
        return salt;
    }

    public static String getExtraInfo() {
        return extraInfo;
    }

    public static String getBackupKey() {
        return backupKey;
    }

    public static String getPassword() {
        return password;
    }

    public static String getVfileKey() {
        return vfileKey;
    }

    public static String getDataKey() {
        return dataKey;
    }

    public static String getEncryptKey() {
        return encryptKey;
    }

    public static String getEncryptIv() {
        return encryptIv;
    }
}
