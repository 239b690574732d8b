/*
 * Static helpers with no shared state: random bytes and hex salts from SecureRandom, SHA-256
 * digests, a byte-array comparison whose loop never stops at the first mismatch, and a helper that
 * closes an input and output file stream pair while recording whether any step failed.
 */
package backup.crypto;

import app.log.BackupLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Digest {
    public static byte[] generateRandomBytes(int length) {
        byte[] byteRandom = new byte[length];
        SecureRandom random;
        try {
            // SHA1PRNG is tried first; if no provider has it, the default SecureRandom is used
            // instead.
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            random = new SecureRandom();
        }
        // Feeds length bytes from generateSeed into the generator before nextBytes fills the
        // result.
        random.setSeed(random.generateSeed(length));
        random.nextBytes(byteRandom);
        return byteRandom;
    }

    public static String generateSaltHex(int length) {
        // Lengths under 8 are refused with null instead of a short salt; a length of 8 yields 16
        // hex characters.
        if (length >= 8) {
            return HexCodec.toHex(generateRandomBytes(length));
        }
        BackupLog.logInfo("SecurityUtil", "Salt length is not enough.");
        return null;
    }

    public static boolean constantTimeEquals(byte[] a, byte[] b) {
        if (a == null || b == null) {
            return false;
        }
        // Starting diff from the XOR of the lengths makes arrays of different length unequal even
        // when one is a prefix of the other, e.g. lengths 3 and 4 give diff 7.
        int diff = a.length ^ b.length;
        // Runs over the shorter length and ORs every byte difference without breaking early; any
        // nonzero difference keeps diff nonzero.
        for (int i = 0; i < a.length && i < b.length; i++) {
            diff |= a[i] ^ b[i];
        }
        if (diff == 0) {
            return true;
        }
        return false;
    }

    public static byte[] sha256(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            // Null when SHA-256 is unavailable, so callers of sha256 and digest must handle null.
            return null;
        }
    }

    // Closes the input stream, then syncs and closes the output stream; true only if every step succeeded.
    public static boolean closeStreams(FileInputStream fileInputStream, FileOutputStream fileOutputStream) {
        boolean closed = true;
        try {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        } catch (IOException e) {
            BackupLog.logError("SecurityUtil", "closeStream error.");
            closed = false;
        } finally {
            // Handled in finally, so the output stream is synced and closed even when closing the
            // input stream throws.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.getFD().sync();
                } catch (IOException e) {
                    BackupLog.logError("SecurityUtil", "closeStream error.");
                    closed = false;
                } finally {
                    try {
                        // Nested finally makes close run even when sync fails.
                        fileOutputStream.close();
                    } catch (IOException e) {
                        BackupLog.logError("SecurityUtil", "closeStream error.");
                        closed = false;
                    }
                }
            } else {
                // A null output stream counts as failure, while a null input stream does not.
                BackupLog.logError("SecurityUtil", "closeStream fileOutputStream is null.");
                closed = false;
            }
        }
        return closed;
    }

    /**
     * Other names that callers use: random hex of length bytes, SHA-256, and the constant-time
     * comparison.
     */
    public static String randomHex(int length) {
        return generateSaltHex(length);
    }

    public static byte[] digest(byte[] data) {
        return sha256(data);
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        return constantTimeEquals(a, b);
    }
}
