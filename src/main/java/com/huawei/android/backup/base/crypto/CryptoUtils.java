/*
 * Encrypts and decrypts strings with CipherUtils, using a key that getKey rebuilds on every call
 * by joining four string pieces, two of them passed through shiftChars, and Base64-decoding the
 * result. encrypt turns text into UTF-8 bytes first, and decrypt turns the recovered bytes back
 * into UTF-8 text. Both methods catch any Exception, log it and return null.
 */
package com.huawei.android.backup.base.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.android.utils.CipherUtils;
import com.huawei.base.common.utils.LogUtil;

import java.util.Arrays;

public class CryptoUtils {
    public static String encrypt(Context context, String data) {
        String result = null;
        try {
            // toUtf8Bytes gives null for null or empty text, and that null goes straight to
            // CipherUtils.
            result = CipherUtils.encrypt(toUtf8Bytes(data), 0, getKey(), 0);
        } catch (RuntimeException e) {
            LogUtil.e("STUtils", "encrypterCbc rt error.");
        } catch (Exception e) {
            LogUtil.e("STUtils", "encrypterCbc error.");
        }
        return result;
    }

    public static String decrypt(Context context, String base64Data) {
        String value = null;
        if (base64Data != null) {
            try {
                byte[] key = getKey();
                byte[] byteData = CipherUtils.decrypt(base64Data, key, 0);
                if (byteData != null) {
                    value = new String(byteData, "UTF-8");
                    // After the String is built, the decrypted bytes are overwritten with spaces
                    // (byte 32).
                    Arrays.fill(byteData, (byte) 32);
                }
            } catch (RuntimeException e) {
                // Logging here is guarded by isLogEnabled, unlike in encrypt.
                if (LogUtil.isLogEnabled()) {
                    LogUtil.e("STUtils", "Runtime decodeCbc error");
                }
            } catch (Exception e) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.e("STUtils", "decodeCbc error");
                }
            }
        }
        return value;
    }

    private static String shiftChars(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        char[] tmp = str.toCharArray();
        char[] arr = new char[tmp.length];
        int i = 0;
        int length = tmp.length;
        int outIndex = 0;
        while (i < length) {
            char t = tmp[i];
            // Each char is raised by two code units, so 'a' becomes 'c'.
            arr[outIndex] = (char) (t + 2);
            i++;
            outIndex++;
        }
        return new String(arr);
    }

    private static byte[] toUtf8Bytes(String text) {
        byte[] textBytes = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                textBytes = text.getBytes("UTF-8");
            } catch (Exception e) {
                return new byte[0];
            }
        }
        return textBytes;
    }

    private static byte[] getKey() {
        // The joined text is decoded with Base64 flag 0 (DEFAULT), and the piece order must stay
        // as it is or a different key results.
        return Base64.decode(new StringBuffer().append(shiftChars("qe2Gj/")).append("TO+gzQ").append(shiftChars("bNHm2s")).append("oA4w==").toString(), 0);
    }
}
