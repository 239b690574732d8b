/*
 * Encrypts and decrypts byte buffers with AES in CBC mode with PKCS5 padding, using a 16-byte key
 * built from the caller's key. encrypt and decrypt both go through procCbc128Aes with a mode flag.
 * Encryption draws a fresh IV through fillRandom and getSecureRandom and puts it in front of the
 * ciphertext. Decryption reads the IV back from the first 16 bytes, so encrypt's output is what
 * decrypt expects under the same key.
 */
package app.util;

import app.log.BackupLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Aes128Cbc {

    /**
     * Keys longer than this are cut to 16 bytes; shorter keys are padded with zero bytes.
     */
    private static final int AES_KEY_SIZE = 16;

    /**
     * The IV length matches the AES block size and is also the length of the prefix added by
     * encryption and skipped by decryption.
     */
    private static final int AES_RANDOM_SIZE = 16;

    public static byte[] decrypt(byte cipherbuf[], int cipherbufLen, byte key[], int keyLen)
        throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        // Input must start with the 16-byte IV that encrypt put in front.
        return procCbc128Aes(cipherbuf, cipherbufLen, key, keyLen, 1);
    }

    public static byte[] encrypt(byte cipherbuf[], int cipherbufLen, byte key[], int keyLen)
        throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        return procCbc128Aes(cipherbuf, cipherbufLen, key, keyLen, 0);
    }

    /**
     * opt_mode 0 encrypts and prepends a random IV; any other value decrypts,
     * taking the IV from the first 16 bytes of the input.
     */
    public static byte[] procCbc128Aes(byte cipherbuf[], int cipherbufLen, byte key[], int keyLen, int opt_mode)
        throws BadPaddingException, IllegalBlockSizeException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        int cipherbufLenTmp = cipherbufLen;
        int keyLenTmp = keyLen;

        // A null buffer or key gives an empty array instead of an exception.
        if (cipherbuf == null || key == null) {
            return new byte[0];
        }

        // A non-positive or too large length means the whole buffer is used; for example, length 0
        // on a 48-byte buffer processes all 48 bytes.
        if (cipherbufLenTmp <= 0 || cipherbufLenTmp > cipherbuf.length) {
            cipherbufLenTmp = cipherbuf.length;
        }

        if (keyLenTmp <= 0 || keyLenTmp > key.length) {
            keyLenTmp = key.length;
        }

        if (keyLenTmp > AES_KEY_SIZE) {
            keyLenTmp = AES_KEY_SIZE;
        }

        byte[] aeskey = new byte[AES_KEY_SIZE];
        for (int i = 0; i < AES_KEY_SIZE; i++) {
            aeskey[i] = 0;
        }

        // A 10-byte key gives 10 key bytes followed by 6 zeros, and a 32-byte key uses only its
        // first 16 bytes.
        for (int i = 0; i < keyLenTmp; i++) {
            aeskey[i] = key[i];
        }

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] iv = new byte[AES_RANDOM_SIZE];
        int mode;

        int offset;
        if (opt_mode == 0) {
            Aes128Cbc.fillRandom(iv);
            mode = Cipher.ENCRYPT_MODE;
            offset = 0;
        } else {
            mode = Cipher.DECRYPT_MODE;
            for (int i = 0; i < AES_RANDOM_SIZE && i < cipherbuf.length; i++) {
                iv[i] = cipherbuf[i];
            }
            // The offset makes doFinal skip the IV and read only the ciphertext after it.
            offset = AES_RANDOM_SIZE;
        }

        IvParameterSpec ips = new IvParameterSpec(iv);

        try {
            cipher.init(mode, new SecretKeySpec(aeskey, 0, AES_KEY_SIZE, "AES"), ips);
        } catch (InvalidAlgorithmParameterException e) {
            BackupLog.logError("Aes128Cbc", "InvalidAlgorithmParameterException");
        }

        // For decryption of a 48-byte buffer this passes 32 ciphertext bytes starting at index 16.
        byte[] encrypt = cipher.doFinal(cipherbuf, offset, cipherbufLenTmp - offset);
        if (opt_mode == 0) {
            // Output is the IV followed by the ciphertext; for example, 20 plaintext bytes pad to
            // 32, giving 48 bytes in total.
            byte[] withIv = Arrays.copyOf(iv, iv.length + encrypt.length);
            System.arraycopy(encrypt, 0, withIv, iv.length, encrypt.length);
            encrypt = withIv;
        }
        return encrypt;
    }

    public static void fillRandom(byte inputBuf[]) {
        SecureRandom srand = Aes128Cbc.getSecureRandom();
        srand.nextBytes(inputBuf);
    }

    public static SecureRandom getSecureRandom() {
        SecureRandom random = null;
        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("Aes128Cbc", "NoSuchAlgorithmException");
            }
        }
        // Falls back to the default SecureRandom when the named generator is not available.
        if (random == null) {
            random = new SecureRandom();
        }
        random.nextInt();
        return random;
    }

}
