package backup.crypto;

import app.log.BackupLog;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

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
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
        generator.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password), salt, iterations);
        // Bytes are converted to bits, so 32 becomes 256.
        int keyBits = keyLength * 8;
        // Any other result type yields an empty array, which createHashHex turns into "" rather
        // than null.
        if (generator.generateDerivedParameters(keyBits) instanceof KeyParameter) {
            return ((KeyParameter) generator.generateDerivedParameters(keyBits)).getKey();
        }
        return new byte[0];
    }

    /**
     * The salted hash of a password: hash and hashPasswordCompat use the plain count,
     * hashPassword the strong one.
     */
    public static String hash(String password, String salt) {
        return createHash(password, salt);
    }

    public static String hashPassword(String password, String salt) {
        return password == null || salt == null ? null : createStrongHash(password, salt);
    }

    public static String hashPasswordCompat(String password, String salt) {
        return createHash(password, salt);
    }
}
