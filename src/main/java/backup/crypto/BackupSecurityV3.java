/*
 * Provides password hashing, per-file check values and AES/CTR encryption for backups. The
 * hash-plus-salt strings built by `hashPassword`, `hashWithKey` and `hashWithSalt`, and checked by
 * the verify methods, are 128 characters long: a 64-character hash followed by a 64-character
 * salt. Each verify method splits the stored value at index 64 and recomputes the hash with the
 * saved salt. The cipher methods derive the AES key from the params' key and salt through
 * HashUtil.createHash and pass the work to AesHandler, so encryption and decryption agree only
 * when key, salt and IV all match. File check values are computed over the path string with a
 * password-derived key, not over the file's bytes.
 */
package backup.crypto;

import app.backup.file2.ArrayUtils;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import crypto.aes.cipher.CipherAlgorithm;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import app.backup.file2.BackupException;

public class BackupSecurityV3 implements CipherAlgorithm, HashAlgorithm {

    /**
     * Hash length
     */
    private static final int HASH_LENGTH = 64;
    /**
     * Salt length
     */
    private static final int SALT_LENGTH = HASH_LENGTH / 2;
    /**
     * This is 64 hash characters plus 64 salt characters, 128 in all; `hashPassword` expects
     * `generateSaltHex(SALT_LENGTH)` to return SALT_LENGTH * 2 characters.
     */
    private static final int HASH_SALT_LENGTH = HASH_LENGTH + SALT_LENGTH * 2;
    /**
     * CTR mode needs no padding, so the ciphertext is as long as the plaintext; the encrypt and
     * decrypt sides must use this same transformation.
     */
    private static final String AES_CRYPT_NO_PADDING = "AES/CTR/NoPadding";

    private static final String ALG_TAG = "BackupSecurityV3";

    @Override
    public String generateShortSalt() {
        // Passes 16, half the value that `generateSalt` passes.
        return Digest.generateSaltHex(HASH_LENGTH / 4);
    }

    @Override
    public String extractSalt(String hashSalt) {
        if (hashSalt == null) {
            return null;
        }
        //check the hashPwdSalt length
        if (hashSalt.length() < HASH_LENGTH || hashSalt.length() < (64 + SALT_LENGTH)) {
            return null;
        }
        return hashSalt.substring(64, 64 + SALT_LENGTH);
    }

    @Override
    public String generateSalt() {
        return Digest.generateSaltHex(SALT_LENGTH);
    }

    @Override
    public String extractHash(String hashSalt) {
        if (null == hashSalt) {
            return null;
        }
        if (hashSalt.length() < HASH_LENGTH) {
            return null;
        }
        return hashSalt.substring(0, HASH_LENGTH);
    }

    @Override
    public String hashPassword(String password) {
        String salt = Digest.generateSaltHex(SALT_LENGTH);
        if (null == salt || SALT_LENGTH * 2 != salt.length()) {
            BackupLog.logError(ALG_TAG, "Salt is null or length error.");
            return null;
        }
        String pwdHash = HashUtil.createHash(password, salt);
        if (null == pwdHash || HASH_LENGTH != pwdHash.length()) {
            BackupLog.logError(ALG_TAG, "pwdHash is null or length error.");
            return null;
        }
        //append the Hash[64 chars] and salt[64 chars]
        String result = new StringBuilder(pwdHash.length() + salt.length()).append(pwdHash).append(salt).toString();
        if (result.length() != HASH_SALT_LENGTH) {
            return null;
        }
        return result;
    }


    /**
     * Hashes `data` with a fresh salt, then applies HmacUtil.hmac to that hash and `keyHex`,
     * returning HMAC plus salt. `hashFile` passes its key as `data` and the file path as `keyHex`,
     * which is the same computation `verifyEncryptedFile` repeats.
     */
    public final String hashWithKey(String data, String keyHex) {
        String salt = Digest.generateSaltHex(SALT_LENGTH);
        if (null == salt) {
            return null;
        }
        String dataHash = HashUtil.createHash(data, salt);
        if (null == dataHash) {
            return null;
        }
        String hashHex = HmacUtil.hmac(dataHash, keyHex);
        if (null == hashHex) {
            return null;
        }
        String result = new StringBuilder(hashHex.length() + salt.length()).append(hashHex).append(salt).toString();
        // Enforces the 128-character layout, so an HMAC that is not 64 characters long gives null.
        if (result.length() != HASH_SALT_LENGTH) {
            return null;
        }
        return result;
    }

    @Override
    public boolean verifyPassword(String password, String hashSalt) {
        if (null == password || null == hashSalt) {
            return false;
        }
        if (hashSalt.length() != HASH_SALT_LENGTH) {
            return false;
        }
        String savedHash = hashSalt.substring(0, HASH_LENGTH);
        String salt = hashSalt.substring(HASH_LENGTH, HASH_SALT_LENGTH);
        String hash = HashUtil.createHash(password, salt);
        return hash != null && Digest.constantTimeEquals(HexCodec.fromHex(savedHash), HexCodec.fromHex(hash));
    }

    /**
     * Recomputes what `hashWithKey` produced: the password is hashed with the stored salt, that
     * hash is combined with the path through HmacUtil.hmac, and the result is compared with the
     * stored hash. The file itself is never read.
     */
    public final boolean verifyEncryptedFile(String checkPwd, String checkInfo, String path) {
        if (checkInfo == null || checkInfo.length() != HASH_SALT_LENGTH) {
            BackupLog.logError("BackupSecurityV3", "validateEncryptFile: checkInfo is empty.");
            return false;
        }

        String hash = checkInfo.substring(0, HASH_LENGTH);
        String salt = checkInfo.substring(HASH_LENGTH, HASH_SALT_LENGTH);

        String macKey = HashUtil.createHash(checkPwd, salt);
        if (macKey == null) {
            BackupLog.logError("BackupSecurityV3", "validateEncryptFile: hmacKey is empty.");
            return false;
        }

        String myHash = HmacUtil.hmac(macKey, path);
        return myHash != null && Digest.constantTimeEquals(HexCodec.fromHex(hash), HexCodec.fromHex(myHash));
    }

    @Override
    public boolean verifyFile(String checkPwd, String checkInfo, String filePath, boolean isEncrypted) {

        if (checkPwd == null || checkInfo == null || filePath == null) {
            return false;
        }

        if (isEncrypted) {
            return verifyEncryptedFile(checkPwd, checkInfo, filePath);
        } else {
            return verifyClearTextFile(checkPwd, checkInfo, filePath);
        }
    }

    @Override
    public String hashFile(String key, String filePath, boolean isEncrypted) {
        if (ArrayUtils.isAnyEmpty(key, filePath)) {
            return null;
        }
        File file = SdCardFileUtils.getSdCardFile(filePath);
        if (!file.exists() || !file.isFile()) {
            BackupLog.logError("BackupSecurityV3", "file not exist.");
            return null;
        }
        if (isEncrypted) {
            return hashWithKey(key, filePath);
        } else {
            return hashWithSalt(key, filePath);
        }
    }

    @Override
    public String deriveKey() {
        StringBuffer buffer1 = new StringBuffer(HASH_LENGTH)
                .append("0000000000000000")
                .append("0000000000000000")
                .append("0000000000000000")
                .append("0000000000000000");
        byte[] key1 = HexCodec.fromHex(buffer1.toString());

        StringBuffer buffer2 = new StringBuffer(HASH_LENGTH)
                .append("0000000000000000")
                .append("0000000000000000")
                .append("0000000000000000")
                .append("0000000000000000");
        byte[] key2 = HexCodec.fromHex(buffer2.toString());

        StringBuffer buffer3 = new StringBuffer(HASH_LENGTH)
                .append("0000000000000000")
                .append("0000000000000000")
                .append("0000000000000000")
                .append("0000000000000000");
        byte[] key3 = HexCodec.fromHex(buffer3.toString());
        // Each buffer must decode to exactly 32 bytes, because the loops below index bytes 0 to
        // 31.
        if (isInvalidKey(key1)) {
            return null;
        }
        if (isInvalidKey(key2)) {
            return null;
        }
        if (isInvalidKey(key3)) {
            return null;
        }

        for (int n = 0; n < 32; ++n) {
            // The shift works on a byte, so the top bit is lost: 0x81 << 1 is 0x102, which the
            // cast turns into 0x02.
            key1[n] = (byte) (key1[n] << 1);
        }

        for (int n = 0; n < 32; ++n) {
            key1[n] = (byte) (key1[n] ^ key2[n]);
        }
        byte[] derivedKeyBytes = Digest.sha256(key1);
        if (null == derivedKeyBytes) {
            return null;
        }
        for (int n = 0; n < 32; ++n) {
            // Java bytes are signed, so >> keeps the sign bit: 0x80 (-128) becomes 0xC0 (-64),
            // while 0x40 becomes 0x20.
            derivedKeyBytes[n] = (byte) (derivedKeyBytes[n] >> 1);
        }

        for (int n = 0; n < 32; ++n) {
            derivedKeyBytes[n] = (byte) (derivedKeyBytes[n] ^ key3[n]);
        }

        byte[] finalKey = Digest.sha256(derivedKeyBytes);
        if (null == finalKey) {
            return null;
        }
        return HexCodec.toHex(finalKey);
    }

    /**
     * Makes a fresh salt and passes it with the hex-decoded `keyHex` to HmacUtil.hmac, then passes
     * that result with `data` to hmac again, returning the second result plus the salt.
     * `verifyClearTextFile` repeats these steps with `checkPwd`, so the key given to `hashFile`
     * must be hex here.
     */
    public final String hashWithSalt(String keyHex, String data) {
        String salt = Digest.generateSaltHex(SALT_LENGTH);
        if (null == salt) {
            return null;
        }
        String saltHex = HmacUtil.hmac(salt, HexCodec.fromHex(keyHex));
        if (null == saltHex) {
            return null;
        }
        String cp = HmacUtil.hmac(saltHex, data);
        if (null == cp) {
            return null;
        }
        String result = new StringBuilder(cp.length() + salt.length()).append(cp).append(salt).toString();
        if (result.length() != HASH_SALT_LENGTH) {
            return null;
        }
        return result;
    }

    public final boolean isInvalidKey(byte[] key) {
        // Returns true for null and for any length other than 32.
        if (key == null || key.length != 32) {
            return true;
        }
        return false;
    }

    public final boolean verifyClearTextFile(String checkPwd, String checkInfo, String path) {
        if (checkInfo == null || checkInfo.length() != HASH_SALT_LENGTH) {
            BackupLog.logError("BackupSecurityV3", "validateClearTextFile: checkInfo is empty.");
            return false;
        }

        String hash = checkInfo.substring(0, HASH_LENGTH);
        String salt = checkInfo.substring(HASH_LENGTH, HASH_SALT_LENGTH);

        // Here `checkPwd` is hex-decoded, whereas `verifyEncryptedFile` passes it as a string to
        // createHash.
        String encryptedKey = HmacUtil.hmac(salt, HexCodec.fromHex(checkPwd));
        if (encryptedKey == null) {
            BackupLog.logError("BackupSecurityV3", "validateClearTextFile: hmacKey is empty.");
            return false;
        }

        String myHash = HmacUtil.hmac(encryptedKey, path);
        return myHash != null && Digest.constantTimeEquals(HexCodec.fromHex(hash), HexCodec.fromHex(myHash));
    }

    @Override
    public String encrypt(String clearText, CipherParams params) throws BackupException {
        if (params == null || clearText == null) {
            BackupLog.logError("BackupSecurityV3", "encrypt string encryptionParam or clearText is null.");
            return null;
        }
        String key = params.getKey();
        String salt = params.getSalt();
        String pwdSalt = HashUtil.createHash(key, salt);

        return AesHandler.encrypt(clearText, AES_CRYPT_NO_PADDING, HexCodec.fromHex(pwdSalt),
                HexCodec.fromHex(params.getIv()));
    }

    @Override
    public String decrypt(String encryptedKey, String hashPwdSalt, CipherParams params) throws BackupException {
        if (params == null || encryptedKey == null) {
            BackupLog.logError("BackupSecurityV3", "decrypt string encryptionParam or clearText is null.");
            return null;
        }

        String pwdSalt = HashUtil.createHash(params.getKey(), params.getSalt());
        return AesHandler.decrypt(encryptedKey, AES_CRYPT_NO_PADDING, HexCodec.fromHex(pwdSalt), HexCodec.fromHex(params.getIv()));
    }

    @Override
    public void decryptStream(InputStream inputStream, OutputStream outputStream, String progressTag, CipherParams params) throws BackupException {
        if (params == null || inputStream == null || outputStream == null) {
            BackupLog.logError("BackupSecurityV3", "decrypt file encryptionParam is null.");
            return;
        }
        String pwdSalt = HashUtil.createHash(params.getKey(), params.getSalt());
        AesHandler.EncryptionParams encryPara = new AesHandler.EncryptionParams(AES_CRYPT_NO_PADDING, HexCodec.fromHex(pwdSalt),
                HexCodec.fromHex(params.getIv()));
        AesHandler.decryptStream(inputStream, outputStream, progressTag, encryPara);
    }

    @Override
    public void encryptStream(InputStream inputStream, OutputStream outputStream, CipherParams params) throws BackupException {
        if (params == null || inputStream == null || outputStream == null) {
            BackupLog.logError("BackupSecurityV3", "encrypt file param is null.");
            return;
        }
        String key = params.getKey();
        String salt = params.getSalt();
        String pwdSalt = HashUtil.createHash(key, salt);

        AesHandler.encryptStream(inputStream, outputStream, AES_CRYPT_NO_PADDING, HexCodec.fromHex(pwdSalt),
                HexCodec.fromHex(params.getIv()));
    }
}
