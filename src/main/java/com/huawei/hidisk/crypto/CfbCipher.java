/*
 * Derives AES keys and runs AES in CFB mode without padding over byte arrays. deriveKeyAndIv
 * rebuilds a root key from three built-in Base64 values by rotating and XORing them. It then
 * computes HMAC-SHA256 over the caller's salt under that root key and splits the 32-byte tag into
 * a 16-byte key and a 16-byte IV. encryptDerived and decryptDerived run that derivation and then
 * call encrypt or decrypt, and both of those wipe the key and IV arrays they are given once done.
 * Null inputs yield empty arrays; cipher failures become CipherException.
 */
package com.huawei.hidisk.crypto;

import android.util.Base64;

import app.log.BackupLog;
import com.huawei.hidisk.network.NetworkUtils;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption Algrithm, CFB mode
 */
public class CfbCipher {
    /**
     * Public and mutable. getDefaultIv fills it only while it is still null, so a value assigned
     * from outside is what the root key derivation uses.
     */
    public static String defaultIv;

    /**
     * Thrown for decoded values that are too short and for wrapped GeneralSecurityException; only
     * the message is kept, not the cause.
     */
    public static class CipherException extends Exception {
        /**
         * CipherException
         *
         * @param msg
         *            error msg
         */
        public CipherException(String msg) {
            super(msg);
        }
    }

    private static final String RATE_BACK_UPAL_IV = "IqpQ+Anx5Y1a1w49Bom+OV==";
    private static final String BACK_UPKEY = "V/KiSa52XvI4ujFQ+rDiSA==";
    private static final String KEY_GEN_ALG = "AES";
    private static final String ENCRY_ALG = "AES/CFB/NoPadding";
    private static final int KEY_BYTES = 16;

    /**
     * The lazy initialisation is not synchronised, but every thread assigns the same constant, so
     * racing callers get equal values.
     */
    public static String getDefaultIv() {
        if (defaultIv == null) {
            defaultIv = "NMfQ0a8IIxBpA6bascMDnQ==";
        }
        return defaultIv;
    }

    public static byte[] generateSalt() {
        return CryptoUtil.randomBytes(8);
    }

    /**
     * generateRootKey
     * 
     * @param saltB64
     *            RATE_BACK_UPAL_IV
     * @param keyB64
     *            BACK_UPKEY
     * @param ivB64
     *            base64 encoded default iv
     * @return RootKey
     * @throws CipherException
     *             decode failed
     */
    public static byte[] generateRootKey(String saltB64, String keyB64, String ivB64) throws CipherException {
        // Any null argument returns an empty array instead of throwing, so callers must check the
        // length of the result.
        if (saltB64 == null || keyB64 == null || ivB64 == null) {
            BackupLog.logDebug("EncryptCFB", "rootKey is null!");
            return new byte[0];
        }
        final int validateContentLen = 16;
        byte[] salt = Base64.decode(saltB64, Base64.DEFAULT);
        byte[] key = Base64.decode(keyB64, Base64.DEFAULT);
        byte[] iv = Base64.decode(ivB64, Base64.DEFAULT);
        // Each decoded value must be at least 16 bytes. The values may differ in length; xorBytes
        // then keeps the tail of the longer one, so the result is as long as the longest input.
        if (salt.length < validateContentLen || key.length < validateContentLen || iv.length < validateContentLen) {
            BackupLog.logDebug("EncryptCFB", "generateRootKey root key is invalid value");
            throw new CipherException("invalid value");
        }
        // Rotate salt left by 3, XOR with key, rotate that right by 5, then XOR with iv. The
        // rotations need at least shifts bytes, which the 16-byte minimum guarantees.
        int leftRotation = 3;
        byte[] rotatedLeft = rotateLeft(salt, leftRotation);

        byte[] xorKey = xorBytes(rotatedLeft, key);

        int rightRotation = 5;
        byte[] rotatedRight = rotateRight(xorKey, rightRotation);

        return xorBytes(rotatedRight, iv);
    }

    /**
     * rotate right
     *
     * @param array
     *            bytes to be shifted
     * @param shifts
     *            shifts
     * @return result
     */
    public static byte[] rotateRight(byte[] array, int shifts) {
        // Reading copyArray's arguments as source, start, destination, start, length: the first
        // length-shifts bytes move up by shifts and the last shifts bytes wrap to the front. For
        // example, [a,b,c,d,e] with shifts 2 gives [d,e,a,b,c]. shifts must lie in 0..length.
        byte[] res = new byte[array.length];
        NetworkUtils.copyArray(array, 0, res, shifts, array.length - shifts);
        NetworkUtils.copyArray(array, array.length - shifts, res, 0, shifts);
        return res;
    }

    /**
     * encryptDerived
     *
     * @param source
     *            str
     * @param key
     *            key
     * @return encrypted data
     * @throws CipherException
     *             decode failed
     */
    public static byte[] encryptDerived(byte[] source, byte[] key) throws CipherException {
        // The caller's key goes in as the salt parameter of deriveKeyAndIv, so it is the HMAC
        // message, not the AES key. These fresh 16-byte arrays are filled there and wiped by
        // encrypt.
        byte[] wrappedKey = new byte[KEY_BYTES];
        byte[] iv = new byte[KEY_BYTES];
        deriveKeyAndIv(key, iv, wrappedKey);
        return encrypt(source, wrappedKey, iv);
    }

    /**
     * encrypt
     *
     * @param source
     *            source
     * @param key
     *            key
     * @param iv
     *            iv
     * @return encrypted data
     * @throws CipherException
     *             CipherException
     */
    public static byte[] encrypt(byte[] source, byte[] key, byte[] iv) throws CipherException {
        // Nulls give an empty array, not an exception.
        if (source == null || key == null || iv == null) {
            BackupLog.logDebug("EncryptCFB", "encrypt Key null");
            return new byte[0];
        }
        Cipher cipher = null;
        try {
            // A 16-byte key selects AES-128. CFB with NoPadding produces output of the same length
            // as source, so any input length is accepted.
            SecretKeySpec skeySpec = new SecretKeySpec(key, KEY_GEN_ALG);
            cipher = Cipher.getInstance(ENCRY_ALG);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(source);
        } catch (GeneralSecurityException e) {
            throw new CipherException("encrypt fail");
        } finally {
            // The finally block zeroes the caller's key and iv even on failure, so those arrays
            // cannot be reused for a second call.
            Arrays.fill(key, (byte) 0x00);
            Arrays.fill(iv, (byte) 0x00);
        }
    }

    /**
     * rotate left
     *
     * @param array
     *            bytes to be shifted
     * @param shifts
     *            shifts
     * @return result
     */
    public static byte[] rotateLeft(byte[] array, int shifts) {
        byte[] res = new byte[array.length];
        NetworkUtils.copyArray(array, shifts, res, 0, array.length - shifts);
        NetworkUtils.copyArray(array, 0, res, array.length - shifts, shifts);
        return res;
    }

    /**
     * decryptDerived
     *
     * @param encrycipher
     *            encrypted data
     * @param key
     *            key
     * @return decrypt data
     * @throws CipherException
     *             decode failed
     */
    public static byte[] decryptDerived(byte[] encrycipher, byte[] key) throws CipherException {
        // Yields the same key and IV as encryptDerived for the same key bytes, because the
        // derivation depends only on key and the root key built from the constants and defaultIv.
        byte[] wrappedKey = new byte[KEY_BYTES];
        byte[] iv = new byte[KEY_BYTES];
        deriveKeyAndIv(key, iv, wrappedKey);
        return decrypt(encrycipher, wrappedKey, iv);
    }

    /**
     * decrypt
     *
     * @param encrycipher
     *            encrypted data
     * @param key
     *            key
     * @param iv
     *            iv
     * @return decrypt data
     * @throws CipherException
     *             decode failed
     */
    public static byte[] decrypt(byte[] encrycipher, byte[] key, byte[] iv) throws CipherException {
        if (encrycipher == null || key == null || iv == null) {
            BackupLog.logDebug("EncryptCFB", "decrypt Key is null");
            return new byte[0];
        }
        SecretKeySpec skeySpec = new SecretKeySpec(key, KEY_GEN_ALG);
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(ENCRY_ALG);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            return cipher.doFinal(encrycipher);
        } catch (GeneralSecurityException e) {
            throw new CipherException("decrypt fail");
        } finally {
            // Same wiping as in encrypt: the caller's arrays are zeroed whether or not decryption
            // succeeds.
            Arrays.fill(key, (byte) 0x00);
            Arrays.fill(iv, (byte) 0x00);
        }
    }

    /** HMAC */
    public static void deriveKeyAndIv(byte[] salt, byte[] iv, byte[] keyBytes) throws CipherException {
        // The root key is recomputed on each call and zeroed at the end rather than kept.
        final byte[] rootKey = generateRootKey(RATE_BACK_UPAL_IV, BACK_UPKEY, getDefaultIv());
        // salt is the HMAC message and rootKey the HMAC key. Bytes 0..15 of the 32-byte SHA-256
        // tag become the AES key and bytes 16..31 the IV, so keyBytes and iv must each hold at
        // least 16 bytes.
        byte[] derived = CryptoUtil.hmacSha256(salt, rootKey);
        NetworkUtils.copyArray(derived, 0, keyBytes, 0, KEY_BYTES);
        NetworkUtils.copyArray(derived, KEY_BYTES, iv, 0, KEY_BYTES);
        Arrays.fill(rootKey, (byte) 0x00);
    }

    /**
     * XOR
     *
     * @param left
     *            bytes left
     * @param right
     *            bytes right
     * @return xor data
     */
    public static byte[] xorBytes(byte[] left, byte[] right) {
        // Example: a 4-byte left and a 2-byte right give common 2 and a 4-byte result, whose first
        // 2 bytes are XORed and last 2 copied from left. With equal lengths, the else branch
        // copies zero bytes.
        int common = left.length < right.length ? left.length : right.length;
        byte[] xored = new byte[left.length > right.length ? left.length : right.length];
        for (int i = 0; i < common; i++) {
            xored[i] = (byte) (left[i] ^ right[i]);
        }

        if (common < left.length) {
            NetworkUtils.copyArray(left, common, xored, common, left.length - common);
        } else {
            NetworkUtils.copyArray(right, common, xored, common, right.length - common);
        }

        return xored;
    }
}
