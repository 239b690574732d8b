/*
 * Provides three stateless crypto helpers: a SHA-256 hex digest of a string, a byte array filled
 * from SecureRandom, and an HMAC of bytes under a given key. Failures are logged through BackupLog
 * and returned to the caller as null rather than thrown.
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

/**
 * SHA-256、HMAC与随机数工具
 *
 */
public class CryptoUtils {
    public static String sha256Hex(String str) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.reset();
            messageDigest.update(str.getBytes(Charset.defaultCharset()));
            // Signum 1 makes BigInteger read the 32-byte digest as unsigned, and %064x pads with
            // leading zeros, so a digest starting with zero bytes still yields exactly 64 hex
            // characters.
            result = String.format("%064x", new BigInteger(1, messageDigest.digest()));
        } catch (NoSuchAlgorithmException exception) {
            BackupLog.warn("Encrypt", "NoSuchAlgorithmException");
        }
        return result;
    }

    static byte[] randomBytes(int length) {
        SecureRandom random = new SecureRandom();
        byte[] key = new byte[length];
        // A zero length gives an empty array.
        random.nextBytes(key);
        return key;
    }

    static byte[] hmacSha256(byte[] data, byte[] key) {
        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
        Mac mac;
        byte[] hmacData;
        try {
            mac = Mac.getInstance("HMAC/SHA256");
            mac.init(signingKey);
            hmacData = mac.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException exception) {
            BackupLog.warn("Encrypt", "sha fails for" + exception.getLocalizedMessage());
            hmacData = null;
        }
        return hmacData;
    }
}
