/*
 * Encrypts token strings to hex text and decrypts them back using AES through AesStringCipher.
 * Both directions use the key from getKey, which joins four string parts (two passed through
 * shiftChars) and Base64-decodes the result. Each public method catches every exception, logs a
 * fixed message and returns null instead of throwing.
 */
package com.huawei.android.backup.base.token;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.android.crypto.AesStringCipher;
import com.huawei.archive.tar.LogUtil;

import java.util.Arrays;

public class ServiceTokenUtils {
    /**
     * encrypt the tokenStr
     */
    public static String encrypt(Context context, String tokenStr) {
        // Stays null if encryption throws, so callers get null rather than an exception.
        String encodeTokenStr = null;
        try {
            encodeTokenStr = AesStringCipher.encryptToHex(toUtf8Bytes(tokenStr), 0, getKey(), 0);
        } catch (RuntimeException rte) {
            LogUtil.logError("ServiceTokenUtils", "encrypterCbc rt error.");
        } catch (Exception e) {
            LogUtil.logError("ServiceTokenUtils", "encrypterCbc error.");
        }
        return encodeTokenStr;
    }
    /**
     * decrypt encodeTokenStr.
     */
    public static String decrypt(Context context, String encodeTokenStr) {
        String decodeTokenStr = null;
        // A null input skips decryption entirely and yields null.
        if (encodeTokenStr != null) {
            try {
                byte[] tokenBytes = AesStringCipher.decryptFromHex(encodeTokenStr, getKey(), 0);
                if (tokenBytes != null) {
                    decodeTokenStr = new String(tokenBytes, "UTF-8");
                    // Overwrites the plain token bytes with spaces once the String has been built,
                    // so the array no longer holds them.
                    Arrays.fill(tokenBytes, (byte) 0x20);
                }
            } catch (RuntimeException rte) {
                if (LogUtil.isErrorEnabled()) {
                    LogUtil.logError("ServiceTokenUtils", "Runtime decodeCbc error");
                }
            } catch (Exception e) {
                if (LogUtil.isErrorEnabled()) {
                    LogUtil.logError("ServiceTokenUtils", "decodeCbc error");
                }
            }
        }
        return decodeTokenStr;
    }
    /**
     * Adds 2 to each char code, so 'a' becomes 'c'; null or empty input returns an empty string.
     */
    private static String shiftChars(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        char[] dataArray = data.toCharArray();
        char[] result = new char[dataArray.length];
        int i = 0;
        for (char ch : dataArray) {
            result[i++] = (char) (ch + 2);
        }
        return new String(result);
    }

    /**
     * Returns null for null or empty input, and an empty array if encoding throws.
     */
    private static byte[] toUtf8Bytes(String str) {
        byte[] resultBytes = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                resultBytes = str.getBytes("UTF-8");
            } catch (Exception e) {
                resultBytes = new byte[0];
            }
        }
        return resultBytes;
    }

    /**
     * The parts must be joined in this order; changing any part changes the key, and tokens
     * encrypted earlier then fail to decrypt.
     */
    private static byte[] getKey() {
        StringBuffer sb = new StringBuffer();
        // Only the first and third parts are stored shifted
        String firstPart = shiftChars("qe2Gj/");
        String secondPart = "TO+gzQ";
        String thirdPart = shiftChars("bNHm2s");
        String lastPart = "oA4w==";
        sb.append(firstPart).append(secondPart).append(thirdPart).append(lastPart);
        String resultDecrypt = sb.toString();
        // Malformed Base64 throws IllegalArgumentException, which both callers catch as a
        // RuntimeException.
        return Base64.decode(resultDecrypt, Base64.DEFAULT);
    }
}
