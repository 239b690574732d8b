/*
 * Computes SHA-256 digests of strings and files and renders them as lowercase hex, two characters
 * per byte. The string form returns null on failure, while the file form returns an empty string,
 * so how a caller detects failure depends on which method it calls.
 */
package app.backup.crypto;

import app.backup.storage.IoUtils;
import app.log.BackupLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha256Util {
    public static String toHex(byte[] bt) {
        // Masking with 0xFF turns negative bytes into 0 to 255, and single-digit values get a
        // leading zero. For example, byte -1 gives "ff" and byte 10 gives "0a". A null array
        // throws on its length.
        StringBuilder stringBuilder = new StringBuilder(bt.length * 2);
        for (byte b : bt) {
            String tmp = Integer.toHexString(b & 0xFF);
            if (tmp.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(tmp);
        }
        return stringBuilder.toString();
    }

    /**
     * sha256
     *
     * @param text text
     * @return String
     */
    public static String sha256(String text) {
        if (text == null) {
            BackupLog.logError("Sha256", "encrypt:data is null");
            return null;
        }

        byte[] data;
        try {
            // The UTF-8 bytes are hashed, and the 32-byte digest becomes a 64-character hex
            // string, which verifyPassword compares by exact equality.
            data = text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            BackupLog.logError("Sha256", "UnsupportedEncodingException, encrypt error!");
            return null;
        }

        String encryptedData;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(data);
            encryptedData = toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            encryptedData = null;
            BackupLog.logError("Sha256", "NoSuchAlgorithmException, encrypt ERROR!");
        }

        return encryptedData;
    }

    /**
     * Computes the SHA-256 digest of a file
     *
     * @param file file to hash
     * @return String
     */
    public static String fileSha256(File file) {
        // A null file yields an empty string rather than null, the same value returned after a
        // lookup or read failure.
        if (file == null) {
            return "";
        }

        FileInputStream fis = null;
        MessageDigest messagedigest = null;

        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            messagedigest = MessageDigest.getInstance("SHA-256");
            // Reads 1024-byte chunks and feeds only the bytes actually read into the digest until
            // the end of the stream.
            while ((length = fis.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, length);
            }
        } catch (FileNotFoundException e) {
            BackupLog.logError("Sha256", "FileNotFound error!");
        } catch (NoSuchAlgorithmException e) {
            BackupLog.logError("Sha256", "NoSuchAlgorithm error!");
        } catch (IOException e) {
            // An IO error during reading discards the partial digest, so no hash of a truncated
            // read is returned.
            messagedigest = null;
            BackupLog.logError("Sha256", "io error!");
        } finally {
            // Closing happens in finally, so the stream is closed whether reading ends normally or
            // through an exception.
            IoUtils.closeQuietly(fis);
        }

        // An empty but readable file still reaches here with a digest, giving the hash of zero
        // bytes rather than an empty string.
        if (messagedigest != null) {
            return toHex(messagedigest.digest());
        }
        return "";
    }
}
