package backup.crypto;

import app.log.BackupLog;

import d.a.b.a.g;

public class HashUtil {
    private static final int ITERATION_TIME = 5000;
    /**
     * createStrongHash uses this count, which is double the count used by createHash.
     */
    private static final int ITERATION_TIME_STRONG = 10000;

    public static String createHash(String password, String salt) {
        if (password != null && salt != null) {
            // The salt arrives as hex and is decoded to bytes before derivation.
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
        // A 32-byte key becomes a 64-character hex string.
        byte[] dk = deriveKey(password, salt, iterations, 32);
        return dk != null ? HexCodec.toHex(dk) : null;
    }

    // PBKDF2 key derivation; keyLength is in bytes.
    public static byte[] deriveKey(char[] password, byte[] salt, int iterations, int keyLength) {
        d.a.b.b.a_2 generator = new d.a.b.b.a_2(new g());
        generator.a(d.a.b.f.a(password), salt, iterations);
        // Bytes are converted to bits, so 32 becomes 256.
        int keyBits = keyLength * 8;
        // Any other result type yields an empty array, which createHashHex turns into "" rather
        // than null.
        if (generator.b(keyBits) instanceof d.a.b.d.b_2) {
            return ((d.a.b.d.b_2) generator.b(keyBits)).a();
        }
        return new byte[0];
    }
}
