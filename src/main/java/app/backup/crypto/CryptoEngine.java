/*
 * Wraps a CipherAlgorithm so that callers get null or false instead of exceptions when they
 * encrypt or decrypt strings and whole files. The string methods pass only the key to the cipher.
 * The file methods also pass salt and iv, and they stream from one path to another through
 * SdCardFileUtils. Each method checks its inputs and the cipher first, logs any failure through
 * BackupLog, and reports it in the return value.
 */
package app.backup.crypto;

import app.backup.file2.BackupException;
import app.log.BackupLog;
import app.log.SdCardFileUtils;
import backup.crypto.Digest;
import crypto.aes.cipher.CipherAlgorithm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CryptoEngine {

    /**
     * The cipher is public, so it can be replaced or set to null after construction; each method
     * checks it for null before use.
     */
    public CipherAlgorithm cipher;

    /**
     * CryptoEngine
     *
     * @param cipher Algorithm
     */
    public CryptoEngine(CipherAlgorithm cipher) {
        this.cipher = cipher;
    }

    /**
     * decrypt
     *
     * @param encryptedData data
     * @param key key
     * @return String
     */
    public String decrypt(String encryptedData, String key) {
        // A null cipher is treated like missing input, so an engine built from a null algorithm
        // returns null here rather than throwing.
        if (encryptedData == null || key == null || cipher == null) {
            BackupLog.logError("Encrypt", "[decrypt] source == null or key == null");
            return null;
        }

        String result;
        try {
            // The second argument is null, and CipherParams carries only the key, with salt and iv
            // left null. Any exception becomes a null result, so null means either bad input or a
            // failed decryption.
            result = cipher.decrypt(encryptedData, null,
                    new CipherAlgorithm.CipherParams(key, null, null));
        } catch (IllegalArgumentException e) {
            result = null;
            BackupLog.logError("Encrypt", "[encrypt] error.");
        } catch (Exception e) {
            result = null;
            BackupLog.logError("Encrypt", "[decrypt] error.");
        }

        return result;
    }

    /**
     * encrypt
     *
     * @param srcData data
     * @param key key
     * @return String
     */
    public String encrypt(String srcData, String key) {
        if (srcData == null || key == null || cipher == null) {
            BackupLog.logError("Encrypt", "[encrypt] source == null or key == null");
            return null;
        }

        String result;
        try {
            // Only the key is passed, with salt and iv null, as in decrypt, so a string encrypted
            // here is meant to be read back by decrypt with the same key.
            result = cipher.encrypt(srcData, new CipherAlgorithm.CipherParams(key, null, null));
        } catch (IllegalArgumentException e) {
            result = null;
            BackupLog.logError("Encrypt", "[encrypt] error.");
        } catch (Exception e) {
            result = null;
            BackupLog.logError("Encrypt", "[encrypt] error.");
        }
        return result;
    }

    public boolean decryptFile(String dbFile, String desFile, String key, String salt, String iv) {
        boolean retval = false;

        // Returns false without opening any stream when a path, the key or the cipher is null.
        // Salt and iv may be null and are passed through unchanged.
        if (dbFile == null || desFile == null || key == null || cipher == null) {
            return retval;
        }

        FileInputStream is = null;
        FileOutputStream os = null;
        boolean isFailed = false;
        try {
            is = SdCardFileUtils.getSdCardFileInputStream(dbFile);
            os = SdCardFileUtils.getSdCardFileOutputStream(desFile);
            // The destination path is passed to the cipher as well as its already opened output
            // stream.
            cipher.decryptStream(is, os, desFile, new CipherAlgorithm.CipherParams(key, salt, iv));
        } catch (BackupException e) {
            BackupLog.logError("Encrypt", "decryptFile failed, NoSuchAlgorithm");
            isFailed = true;
        } catch (Exception e) {
            BackupLog.logError("Encrypt", "decryptFile failed.");
            isFailed = true;
        } finally {
            // Closing happens in finally, so it runs after an exception too; either stream may
            // still be null when opening failed. Its boolean result is the return value unless a
            // failure was caught.
            retval = Digest.closeStreams(is, os);
        }

        // a general failure reports false even when the streams closed cleanly
        return !isFailed && retval;
    }

    public boolean encryptFile(String dbFile, String desFile, String key, String salt, String iv) {
        boolean retval = false;

        if (dbFile == null || desFile == null || key == null || cipher == null) {
            return retval;
        }

        File dbFileInstance = SdCardFileUtils.getSdCardFile(dbFile);
        // A missing or zero-length source counts as success: true is returned, and no destination
        // file is opened or written.
        if (!dbFileInstance.exists() || dbFileInstance.length() <= 0) {
            BackupLog.logInfo("Encrypt", "encryptFile: dbFileInstance is empty.");
            return true;
        }

        FileInputStream is = null;
        FileOutputStream os = null;
        boolean isFailed = false;
        try {
            is = SdCardFileUtils.getSdCardFileInputStream(dbFile);
            os = SdCardFileUtils.getSdCardFileOutputStream(desFile);
            // Unlike decryptStream, encryptStream receives no destination path, only the open
            // streams and the key, salt and iv.
            cipher.encryptStream(is, os, new CipherAlgorithm.CipherParams(key, salt, iv));
        } catch (BackupException e) {
            BackupLog.logError("Encrypt", "encryptFile failed, NoSuchAlgorithm");
            isFailed = true;
        } catch (Exception e) {
            BackupLog.logError("Encrypt", "encryptFile failed.");
            isFailed = true;
        } finally {
            retval = Digest.closeStreams(is, os);
        }

        // a general failure reports false even when the streams closed cleanly
        return !isFailed && retval;
    }
}
