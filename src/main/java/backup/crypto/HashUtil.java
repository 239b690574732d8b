/*
 * Hashes passwords with PBKDF2 over HMAC-SHA256. The salt arrives as a hex string and is decoded
 * to bytes, a 32-byte key is derived with 5000 or 10000 iterations, and the key is returned as 64
 * hex characters. createHash and createStrongHash differ in iteration count and in the null check,
 * and both go through createHashHex to deriveKey.
 */
package backup.crypto;

import app.log.BackupLog;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class HashUtil {
    private static final int ITERATION_TIME = 5000;
    private static final int ITERATION_TIME_STRONG = 10000;

    public static String createHash(String password, String salt) {
        if (password != null && salt != null) {
            // The hex salt is decoded first, so "a1b2" becomes two salt bytes.
            return createHashHex(password.toCharArray(), HexCodec.fromHex(salt), ITERATION_TIME);
        }
        BackupLog.logError("Pbkdf2Hash", "[createHash] parameter is null.");
        return null;
    }

    public static String createStrongHash(String password, String salt) {
        return createHashHex(password.toCharArray(), HexCodec.fromHex(salt), ITERATION_TIME_STRONG);
    }

    public static String createHashHex(char[] password, byte[] salt, int iterations) {
        if (password == null || salt == null) {
            BackupLog.logError("Pbkdf2Hash", "[createHash] parameter is null.");
            return null;
        }
        // 32 bytes here becomes 256 bits inside deriveKey.
        byte[] dk = deriveKey(password, salt, iterations, 32);
        return dk != null ? HexCodec.toHex(dk) : null;
    }

    // PBKDF2 key derivation with HMAC-SHA256; keyLength is in bytes.
    public static byte[] deriveKey(char[] password, byte[] salt, int iterations, int keyLength) {
        // PBEKeySpec takes its key length in bits, so keyLength 32 gives 256.
        int keyBits = keyLength * 8;
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            return factory.generateSecret(new PBEKeySpec(password, salt, iterations, keyBits)).getEncoded();
        } catch (GeneralSecurityException e) {
            // An empty array makes createHashHex return "" rather than null.
            return new byte[0];
        }
    }
}
