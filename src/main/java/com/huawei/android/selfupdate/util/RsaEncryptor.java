/*
 * Encrypts a string's UTF-8 bytes with RsaCipher and returns the encoded ciphertext prefixed with
 * "RSA:". It returns an empty string for empty input or any failure.
 */
package com.huawei.android.selfupdate.util;

import android.text.TextUtils;

import com.huawei.android.selfupdate.crypto.CipherTextEncoder;
import com.huawei.android.selfupdate.crypto.RsaCipher;

public class RsaEncryptor {
    public static String encrypt2(String plain) {
        SelfUpdateLogger.info("HwSelfUpdate", "encrypt");
        RsaCipher rsaCipher = new RsaCipher(null);
        if (rsaCipher == null || TextUtils.isEmpty(plain)) {
            SelfUpdateLogger.debug("HwSelfUpdate", "encrypt leave with error");
            return "";
        }
        try {
            // Any exception from encoding, encryption or CipherTextEncoder is logged and falls
            // through to the empty-string return.
            String result = "RSA:" + CipherTextEncoder.encode(rsaCipher.encrypt(plain.getBytes("UTF-8")));
            SelfUpdateLogger.debug("HwSelfUpdate", "encrypt result is " + result);
            return result;
        } catch (Exception e) {
            SelfUpdateLogger.error("HwSelfUpdate", "encrypt() Exception=" + e.getMessage(), e);
        }
        SelfUpdateLogger.debug("HwSelfUpdate", "encrypt leave with error");
        return "";
    }
}
