/*
 * Encrypts and decrypts service tokens through AesHexCipher, keeping the ciphertext as a hex
 * string. Both directions build the key afresh with getKey on each call and convert between text
 * and UTF-8 bytes. They return null instead of throwing when anything fails.
 */
package app.security.token;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.util.AesHexCipher;
import app.log.BackupLog;

import java.util.Arrays;

/**
 * Encrypts and decrypts service tokens.
 *
 */
public class TokenCrypto {
    /**
     * Decrypt Token
     *
     * @param context context
     * @param token   token
     * @return new token
     */
    public static String decryptToken(Context context, String token) {
        // A null token returns null without touching the cipher, and a decryption that yields null
        // bytes also returns null.
        if (token == null) {
            return null;
        }
        String ret = null;
        try {
            byte[] bytes = AesHexCipher.decryptFromHex(token, getKey(), 0);
            if (bytes != null) {
                // The String copies the bytes, so the array can be overwritten afterward without
                // changing ret.
                ret = new String(bytes, "UTF-8");
                Arrays.fill(bytes, (byte) 32); // overwrite the decrypted bytes with spaces
            }
        } catch (RuntimeException e) {
            // Runtime and checked failures are logged separately, and only when error logging is
            // on; both leave ret as null.
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("ServiceTokenUtils", "Runtime decodeCbc error");
            }
        } catch (Exception e) {
            if (BackupLog.isErrorEnabled()) {
                BackupLog.logError("ServiceTokenUtils", "decodeCbc error");
            }
        }

        return ret;
    }

    /**
     * Encrypt Token
     *
     * @param context context
     * @param token   token
     * @return new token
     */
    public static String encryptToken(Context context, String token) {
        String encryptedToken = null;
        try {
            // toBytes gives null for a null or empty token, and that value goes to the cipher as
            // is; any exception raised there is caught below and yields null.
            byte[] content = toBytes(token);
            encryptedToken = AesHexCipher.encryptToHex(content, 0, getKey(), 0);
        } catch (RuntimeException e) {
            BackupLog.logError("ServiceTokenUtils", "encrypterCbc rt error.");
        } catch (Exception e) {
            BackupLog.logError("ServiceTokenUtils", "encrypterCbc error.");
        }
        return encryptedToken;
    }

    /**
     * Returns null for null or empty input, UTF-8 bytes otherwise, and an empty array if encoding
     * fails, so callers see both null and empty results.
     */
    public static byte[] toBytes(String str) {
        byte[] sBytes = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                sBytes = str.getBytes("UTF-8");
            } catch (Exception e) {
                sBytes = new byte[0];
            }
        }
        return sBytes;
    }

    /**
     * Adds 2 to every char code, so "ab" becomes "cd"; null or empty input gives an empty string,
     * and codes near the top of the char range wrap around on the cast.
     */
    public static String shiftChars(final String from) {
        if (TextUtils.isEmpty(from)) {
            return "";
        }

        char[] fromAC = from.toCharArray();
        char[] toAC = new char[fromAC.length];
        int i = 0;
        int delta = 2;
        for (char c : fromAC) {
            toAC[i++] = (char) (c + delta);
        }
        return new String(toAC);
    }

    /**
     * The first and third fragments go through shiftChars before the joined text is
     * Base64-decoded, and each call decodes a new array, so changing one caller's copy does not
     * affect the next call.
     */
    public static byte[] getKey() {
        // the key is assembled from shifted and plain Base64 fragments
        StringBuffer keyStr = new StringBuffer();
        String key1 = "qe2Gj/";
        keyStr.append(shiftChars(key1));
        keyStr.append("TO+gzQ");
        keyStr.append(shiftChars("bNHm2s"));
        keyStr.append("oA4w==");
        return Base64.decode(keyStr.toString(), Base64.DEFAULT);
    }
}
