/*
 * Wraps javax.crypto AES for hex strings and streams. `decrypt`, `encrypt` and the two stream
 * methods take a caller-supplied transformation, raw key and IV, while the GCM methods use a key
 * generated in the Android keystore. Text goes in as UTF-8 and ciphertext comes out hex-encoded
 * through HexCodec, and decryption reverses that path. The static `gcmIv` is shared state:
 * `encryptGcm` and `setGcmIv` write it, and `decryptGcm` and `getGcmIv` read it, so a GCM
 * decryption needs the IV from the matching encryption in place first. Most failures become
 * BackupException, but `encryptWithNewKey` and `decryptPasswordKey` log them and return null.
 */
package backup.crypto;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.backup.file2.BackupException;
import app.backup.storage.IoUtils;
import app.log.BackupLog;
import c.c.c.b.backup.store.StoreHandler;
import crypto.aes.cipher.ProgressBroadcaster;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHandler {

    /**
     * Holds the GCM IV last written by `encryptGcm` or `setGcmIv`, so interleaved GCM operations
     * all see whichever IV was written last.
     */
    public static byte[] gcmIv;

    /**
     * Despite its name, `clearText` is hex-encoded ciphertext: it is decoded, decrypted with the
     * given transformation, key and IV, and returned as a UTF-8 string. A null argument logs and
     * returns null, and any failure throws BackupException without the original cause.
     */
    public static String decrypt(String clearText, String algorithm, byte[] key, byte[] iv) throws BackupException {
        if (null == clearText || null == algorithm || null == key || null == iv) {
            BackupLog.logError("AESHandler", "decrypt param is null.");
            return null;
        }
        try {

            byte[] cipherBytes = HexCodec.fromHex(clearText);
            Cipher cipher = Cipher.getInstance(algorithm);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            // The key bytes are used as given, so their length selects AES-128, 192 or 256; any
            // other length fails in init and is reported as "decrypt failed."
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), ivParameterSpec);
            byte[] values = cipher.doFinal(cipherBytes);
            return new String(values, "UTF-8");

        } catch (NoSuchAlgorithmException nsae) {
            throw new BackupException("no such algorithm.");
        } catch (UnsupportedEncodingException uee) {
            throw new BackupException("unsupported encoding.");
        } catch (Exception e) {
            throw new BackupException("decrypt failed.");
        }
    }

    /**
     * Inverse of decrypt: the UTF-8 bytes are encrypted and returned as hex, so decrypt(encrypt(s,
     * a, k, iv), a, k, iv) gives back s when the same transformation, key and IV are used.
     */
    public static String encrypt(String cleartext, String algorithm, byte[] key, byte[] iv) throws BackupException {
        if (null == cleartext || null == algorithm || null == key || null == iv) {
            BackupLog.logError("AESHandler", "encrypt param is null.");
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), ivParameterSpec);
            byte[] cleartBytes = cipher.doFinal(cleartext.getBytes("UTF-8"));
            return HexCodec.toHex(cleartBytes);
        } catch (NoSuchAlgorithmException nsae) {
            throw new BackupException("no such algorithm.");
        } catch (UnsupportedEncodingException uee) {
            throw new BackupException("unsupported encoding.");
        } catch (Exception e) {
            throw new BackupException("encrypt failed.");
        }
    }

    /**
     * Decrypts hex ciphertext with the keystore entry made by `generateKey`, using the IV
     * currently in `gcmIv` and a 128-bit authentication tag. Altered data or a wrong IV makes
     * doFinal fail with "bad tag error", and keystore or key lookup problems are reported as "no
     * such algorithm."
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String decryptGcm(String cleartext) throws BackupException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded, here with a null parameter, before any entry
            // can be read from it.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("AESGCMKEY", null);
            // `gcmIv` must equal the IV produced when this ciphertext was encrypted; if that IV
            // was stored as hex, restore it with `setGcmIv` first.
            GCMParameterSpec ivSpec = new GCMParameterSpec(128, gcmIv);

            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            byte bytes[] = cipher.doFinal(HexCodec.fromHex(cleartext));
            return new String(bytes, "UTF-8");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | KeyStoreException | IOException | CertificateException | InvalidKeyException | InvalidAlgorithmParameterException | UnrecoverableKeyException e) {
            BackupLog.logError("AESHandler", "decryption error:", e.getMessage());
            throw new BackupException("no such algorithm.");
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            BackupLog.logError("AESHandler", "decryption error:", e.getMessage());
            throw new BackupException("bad tag error");
        }

    }

    /**
     * Accepts the hex form that `getGcmIv` returns, so a saved IV can be put back before calling
     * `decryptGcm`.
     */
    public static void setGcmIv(String hexIv) {
        gcmIv = HexCodec.fromHex(hexIv);
    }

    public static String getGcmIv() {
        return HexCodec.toHex(gcmIv);
    }


    /**
     * Reads plaintext through a CipherInputStream in 8192-byte chunks and writes the ciphertext to
     * `outputStream`. StoreHandler.isCancelled is checked after each read, so a cancel stops with
     * partial output and throws nothing.
     */
    public static void encryptStream(InputStream inputStream, OutputStream outputStream, String algorithm, byte[] key, byte[] iv) throws BackupException {
        if (null == inputStream || null == outputStream || null == key || null == iv) {
            BackupLog.logError("AESHandler", "encrypt param is null.");
            return;
        }
        CipherInputStream cipherInputStream = null;
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), ivParameterSpec);
            cipherInputStream = new CipherInputStream(inputStream, cipher);
            byte[] buffer = new byte[8192];
            int n;
            // The read runs before the cancel check, so the chunk that was read when cancellation
            // is seen is dropped rather than written.
            while ((n = cipherInputStream.read(buffer)) >= 0 && !StoreHandler.isCancelled()) {
                outputStream.write(buffer, 0, n);
            }
        } catch (NoSuchAlgorithmException nsae) {
            throw new BackupException("no such algorithm.");
        } catch (IOException ioe) {
            throw new BackupException("IOException happen.");
        } catch (Exception e) {
            throw new BackupException("encrypt failed.");
        } finally {
            // Closing the cipher stream also closes `inputStream`; `outputStream` stays open and
            // remains the caller's to close.
            IoUtils.closeQuietly(cipherInputStream);
        }
    }

    /**
     * Creates a new keystore key under the alias that `decryptGcm` reads, then GCM-encrypts
     * `value` with it. Any failure is logged and returns null instead of throwing.
     */
    public static String encryptWithNewKey(String value) {
        try {
            SecretKey secretKey = generateKey();
            return encryptGcm(value, secretKey);
        } catch (BackupException e) {
            BackupLog.logError("AESHandler", "createKeystore fail.");

        } catch (Exception e) {
            BackupLog.logError("AESHandler", "createKeystore fail.");
        }
        return null;
    }


    /**
     * Creates an AES key held in the keystore and limited to GCM with no padding, so it works only
     * with the transformation used by `encryptGcm` and `decryptGcm`. The returned SecretKey is a
     * handle; the key material stays in the keystore.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static SecretKey generateKey() throws BackupException {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder("AESGCMKEY",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();
            keyGenerator.init(keyGenParameterSpec);
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException nsae) {
            throw new BackupException("no such algorithm.");
        } catch (InvalidAlgorithmParameterException ape) {
            throw new BackupException("invalid algorithm parameter.");
        } catch (NoSuchProviderException pe) {
            throw new BackupException("no such provider.");
        }
    }


    /**
     * No IV is passed to init, so the provider chooses one. It is saved in `gcmIv` after doFinal
     * and must be kept (via `getGcmIv`) for `decryptGcm`. The hex output includes the GCM tag,
     * which the cipher appends after the ciphertext.
     */
    public static String encryptGcm(String clearText, SecretKey secretKey) throws BackupException {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); // transformation of the algorithm

            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encryptedBytes = cipher.doFinal(clearText.getBytes("UTF-8"));
            gcmIv = cipher.getIV();
            return HexCodec.toHex(encryptedBytes);

        } catch (NoSuchAlgorithmException nsae) {
            throw new BackupException("no such algorithm.");
        } catch (Exception ae) {
            throw new BackupException("encyption failed.");
        }
    }


    /**
     * Mirror of `encryptStream` for decryption: it takes the transformation, key and IV from
     * `encryptionParams` and reports progress under `progressTag` after each chunk is written.
     */
    public static void decryptStream(InputStream inputStream, OutputStream outputStream, String progressTag, EncryptionParams encryptionParams) throws BackupException {
        if (null == encryptionParams || null == inputStream || null == outputStream) {
            BackupLog.logError("AESHandler", "decrypt file, has null parameter");
            return;
        }

        CipherInputStream cipherInputStream = null;
        try {
            Cipher cipher = Cipher.getInstance(encryptionParams.getAlgorithm());
            IvParameterSpec ivParameterSpec = new IvParameterSpec(encryptionParams.getIv());
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encryptionParams.getKey(),
                    "AES"), ivParameterSpec);
            cipherInputStream = new CipherInputStream(inputStream, cipher);
            byte[] buffer = new byte[8192];
            int nr;
            int offset = 0;
            while ((nr = cipherInputStream.read(buffer)) >= 0 && !StoreHandler.isCancelled()) {
                outputStream.write(buffer, 0, nr);
                // `offset` is the running count of plaintext bytes written; for example, reads of
                // 8192 and then 100 bytes report 8192 and then 8292.
                offset += nr;
                ProgressBroadcaster.reportProgress(offset, progressTag);
            }
        } catch (NoSuchAlgorithmException nsae) {
            throw new BackupException("no such algorithm.");
        } catch (IOException ioe) {
            throw new BackupException("IOException happen.");
        } catch (Exception e) {
            throw new BackupException("decrypt failed.");
        } finally {
            IoUtils.closeQuietly(cipherInputStream);
        }
    }

    /**
     * Wraps `decryptGcm` for callers that want null instead of an exception; it still depends on
     * `gcmIv` already holding the matching IV.
     */
    public static String decryptPasswordKey(String encryptKey) {
        try {
            String decryptKey = decryptGcm(encryptKey);
            return decryptKey;

        } catch (BackupException e) {
            BackupLog.logError("AESHandler", "decryptPasswordKey fail.");
        }
        return null;
    }

    /**
     * Value holder passed to `decryptStream`; the arrays are stored and returned by reference.
     */
    static class EncryptionParams {
        public String algorithm;
        public byte[] key;
        public byte[] iv;

        public EncryptionParams(String algorithm, byte[] keyBytes, byte[] ivBytes) {
            this.algorithm = algorithm;
            this.key = keyBytes;
            this.iv = ivBytes;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public byte[] getIv() {
            return iv;
        }

        public byte[] getKey() {

            return key;
        }
    }
}
