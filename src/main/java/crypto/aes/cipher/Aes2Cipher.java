/*
 * Encrypts and decrypts strings and byte streams with AES in CTR mode without padding, building a
 * fresh Cipher through createCipher on every call from the key string in CipherParams. The string
 * methods UTF-8-encode the text, run a single doFinal and exchange ciphertext as uppercase hex
 * through bytesToHex and hexToBytes. The stream methods copy in 8192-byte blocks until end of
 * input or until StoreHandler reports cancellation. While decrypting a stream they feed the
 * running byte total to ProgressBroadcaster.
 */
package crypto.aes.cipher;

import app.backup.file2.BackupException;
import app.backup.file2.KeyEncoder;
import app.backup.storage.IoUtils;
import app.log.BackupLog;
import c.c.c.b.backup.store.StoreHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes2Cipher implements CipherAlgorithm {
    /**
     * {@inheritDoc}
     */
    @Override
    public String encrypt(String source, CipherParams params) throws BackupException {
        // A null argument is logged and answered with null rather than an exception, so callers
        // must check the result as well as catch BackupException.
        if (null == source || null == params) {
            BackupLog.logError("AES2", "encrypt param is invalid");
            return null;
        }

        Cipher cipher;
        try {
            cipher = createCipher(Cipher.ENCRYPT_MODE, params.getKey());
            byte[] encryptedContent;
            // With CTR and NoPadding the ciphertext is exactly as long as the UTF-8 input, so
            // "abc" gives 3 bytes and 6 hex characters.
            encryptedContent = cipher.doFinal(source.getBytes("utf-8"));
            return bytesToHex(encryptedContent);
        } catch (UnsupportedEncodingException e) {
            throw new BackupException("unsupported encoding.");
        } catch (Exception e) {
            // Any other failure, including a BackupException thrown by createCipher, is rethrown
            // with this generic message.
            throw new BackupException("encrypt failed.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String decrypt(String encrypt, String filePath, CipherParams params)
            throws BackupException {
        if (null == encrypt || null == params) {
            BackupLog.logError("AES2", "encrypt param is invalid");
            return null;
        }

        Cipher cipher;
        try {
            cipher = createCipher(Cipher.DECRYPT_MODE, params.getKey());
            // Malformed hex makes hexToBytes rethrow NumberFormatException, which reaches the
            // generic catch below and surfaces as "decrypt failed.".
            byte[] decryptedData = cipher.doFinal(hexToBytes(encrypt));

            return new String(decryptedData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new BackupException("unsupported encoding.");
        } catch (Exception e) {
            throw new BackupException("decrypt failed.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encryptStream(InputStream is, OutputStream os, CipherParams params)
            throws BackupException {
        if (is == null || os == null || params == null) {
            BackupLog.logError("AES2", "encrypt param is invalid.");
            return;
        }

        CipherOutputStream cos = null;
        try {
            cos = new CipherOutputStream(os, createCipher(Cipher.ENCRYPT_MODE, params.getKey()));
            byte[] block = new byte[8192];
            int readed;
            // Cancellation is checked after each read, so a block already read when it is seen is
            // never written, and the method then returns normally without an exception.
            while ((readed = is.read(block)) >= 0 && !StoreHandler.isCancelled()) {
                cos.write(block, 0, readed);
            }
        } catch (IOException e) {
            throw new BackupException("IOException happen.");
        } catch (Exception e) {
            throw new BackupException("encrypt failed.");
        } finally {
            // Closing the CipherOutputStream also closes os, so the caller cannot keep writing to
            // it afterwards.
            IoUtils.closeQuietly(cos);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void decryptStream(InputStream is, OutputStream os, String filePath, CipherParams params)
            throws BackupException {
        if (is == null || os == null || params == null) {
            BackupLog.logError("AES2", "decrypt param is invalid.");
            return;
        }

        CipherInputStream cis = null;
        try {
            cis = new CipherInputStream(is, createCipher(Cipher.DECRYPT_MODE, params.getKey()));
            byte[] decryptedData = new byte[8192];
            int l;
            int decryptedSize = 0;

            while ((l = cis.read(decryptedData)) >= 0 && !StoreHandler.isCancelled()) {
                os.write(decryptedData, 0, l);
                decryptedSize += l;
                // decryptedSize is the running total for this stream, not the size of the last
                // block.
                ProgressBroadcaster.reportProgress(decryptedSize, filePath);
            }
        } catch (IOException e) {
            throw new BackupException("IOException happen.");
        } catch (Exception e) {
            throw new BackupException("encrypt failed.");
        } finally {
            // This closes cis and the wrapped input stream, but os is left open for the caller.
            IoUtils.closeQuietly(cis);
        }
    }

    public final byte[] hexToBytes(String hexStr) {
        // An odd-length string is truncated, so "ABC" yields one byte and the trailing C is
        // ignored.
        byte[] bts = new byte[hexStr.length() / 2];
        Integer integer;
        String temp = hexStr;
        for (int i = 0; i < bts.length; i++) {
            try {
                // Each pair of characters is parsed as base 16 and narrowed to a signed byte, so
                // "FF" gives 255 and then -1.
                integer = Integer.valueOf(temp.substring(0, 2), 16);
                bts[i] = integer.byteValue();
                temp = temp.substring(2);
            } catch (NumberFormatException e) {
                BackupLog.logError("AES2", "temp is not Integer");
                throw e;
            }
        }
        return bts;
    }

    public final String bytesToHex(byte[] bytes) {
        if (null == bytes) {
            return "";
        }
        final String hexStr = "0123456789ABCDEF0123456789ABCDEF";
        final int r = 4;
        final int m = 0xf;
        final int n = 2 * bytes.length;
        StringBuilder hex = new StringBuilder(n);
        for (byte b : bytes) {
            // The arithmetic shift keeps the sign bits, and the mask removes them: for b = -1, (b
            // >> 4) is -1, and -1 & 15 is 15, which selects 'F'.
            hex.append(hexStr.charAt((b >> r) & m));
            // The + is evaluated before the &, so this is (32 + b) & 15, which equals b & 15
            // because 32 is a multiple of 16; for b = -1, 31 & 15 is 15.
            hex.append(hexStr.charAt(hexStr.length() + b & m));
        }
        return hex.toString();
    }

    /**
     * create cipher.
     *
     * @param mode cipher mode, e.g. Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     * @param key  the cipher key.
     * @return Cipher
     * @throws BackupException if the cipher cannot be created.
     */
    public final Cipher createCipher(int mode, String key) throws BackupException {
        try {
            byte[] seed = new KeyEncoder(key).encode();
            SecretKeySpec skeySpec = new SecretKeySpec(seed, "AES");

            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // The IV is a zero-filled array one block long (16 bytes for AES) and is built the
            // same way for both modes, so decryption needs only the same key string.
            cipher.init(mode, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            return cipher;
        } catch (NoSuchAlgorithmException e) {
            throw new BackupException("no such provider");
        } catch (Exception e) {
            throw new BackupException("create cipher failed.");
        }
    }
}
