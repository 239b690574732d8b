/*
 * Computes MD5 digests as uppercase hex strings, for a file's contents or a string's UTF-8 bytes.
 * File hashing goes through one lazily created shared instance whose MessageDigest carries state:
 * updateDigestFromFile feeds it and getFileMd5 then reads it out. String hashing uses a fresh
 * MessageDigest on each call, so it shares no state with file hashing. Errors are printed and
 * swallowed, not thrown.
 */
package com.huawei.android.selfupdate.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static Md5Util instance = null;
    /**
     * Stays null if the MD5 algorithm is unavailable; the constructor only prints the exception.
     */
    private MessageDigest digest = null;

    public Md5Util() {
        try {
            this.digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use; every file hash after that reuses this one instance and its digest.
     */
    private static Md5Util getInstance() {
        if (instance == null) {
            instance = new Md5Util();
        }
        return instance;
    }

    public static String getFileMd5(String fileName) {
        Md5Util calculator = getInstance();
        String md5String = null;
        if (fileName == null) {
            return null;
        }
        // Must run before digest(); read errors are swallowed, so the hash covers whatever bytes
        // were read, possibly none.
        calculator.updateDigestFromFile(fileName);
        byte[] hash = calculator.digest.digest();
        calculator.digest.reset();
        md5String = toHexString(hash, 0, hash.length);
        SelfUpdateLogger.debug("HwSelfUpdate", "file=" + fileName + ", MD5=" + md5String);
        return md5String;
    }

    public static String getStringMd5(String value) {
        String md5String = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if (value == null) {
                return null;
            }
            // A string is hashed as UTF-8. A null value returns null, and an unsupported encoding
            // leaves the result null.
            byte[] bytes = digest.digest(value.getBytes("UTF-8"));
            digest.reset();
            md5String = toHexString(bytes, 0, bytes.length);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return md5String;
    }

    /**
     * Streams the file in 4096-byte chunks into the shared digest, and closes the stream in
     * finally even after a read error.
     */
    private void updateDigestFromFile(String filename) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(filename);
            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 at end of file, so the loop stops on any result that is not
            // positive.
            while ((bytesRead = is.read(buffer)) > 0) {
                this.digest.update(buffer, 0, bytesRead);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes two hex digits per byte, high nibble first. For byte 0xA3 (-93), the byte is
     * sign-extended to 0xFFFFFFA3, so >>>4 gives 0x0FFFFFFA, and masking with 15 gives 10 for 'A'.
     * Then b & 15 gives 3, so the output is "A3". Without the mask, a negative byte would index
     * past the table.
     */
    private static String toHexString(byte[] byteArray, int offset, int len) {
        char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuilder md5String = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            byte b = byteArray[i];
            md5String.append(hexDigits[(b >>> 4) & 15]);
            md5String.append(hexDigits[b & 15]);
        }
        return md5String.toString();
    }
}
