/*
 * Small helpers over the Java crypto APIs: a hex SHA-256 digest of a string, random bytes from
 * SecureRandom, and an HMAC-SHA256 tag. Failure to obtain an algorithm is logged and reported as a
 * null result rather than thrown.
 */
package com.huawei.hidisk.crypto;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.log.BackupLog;

public class CryptoUtil {
    /** "Encrypt" */
    private static final  String TAG = "Encrypt";

    /**
     * sha256Hex
     *
     * @param source
     *            source
     * @return sha256Hex
     */
    public static String sha256Hex(String source) {
        // Returns null when SHA-256 is unavailable, and a null source throws NullPointerException.
        // Bytes come from the platform default charset, so non-ASCII input can hash differently
        // under different charsets.
        String sha = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            digest.update(source.getBytes(Charset.defaultCharset()));
            // BigInteger drops leading zero digits, so a digest whose first byte is 0x0F yields 63
            // hex characters, not 64.
            sha = new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            BackupLog.logError(TAG, "NoSuchAlgorithmException");
        }
        return sha;
    }

    public static byte[] randomBytes(int bytes) {
        // A new SecureRandom is made on each call; a negative count throws
        // NegativeArraySizeException.
        SecureRandom random = new SecureRandom();
        byte[] array = new byte[bytes];
        random.nextBytes(array);
        return array;
    }

    /**
     * key is the HMAC key and data the message. Returns null when the Mac cannot be obtained or
     * initialised.
     */
    public static byte[] hmacSha256(byte[] data, byte[] key) {
        // The key spec is built before the try, so a null or empty key throws
        // IllegalArgumentException instead of returning null.
        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
        Mac mac = null;
        byte[] signResult = null;
        try {
            mac = Mac.getInstance("HMAC/SHA256");
            mac.init(signingKey);
            signResult = mac.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            BackupLog.logError(TAG, "sha fails for" + e.getLocalizedMessage());
        }

        return signResult;
    }
}
