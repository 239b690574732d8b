package backup.crypto;

import app.log.BackupLog;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 of a text, given as hex.
 */
public final class HmacUtil {
    private static final String ALGORITHM = "HmacSHA256";

    private HmacUtil() {
    }

    /**
     * The HMAC of data under the key written as hex; null when either is null or not hex.
     */
    public static String hmac(String keyHex, String data) {
        if (keyHex == null || data == null) {
            return null;
        }
        return hmac(data, HexCodec.fromHex(keyHex));
    }

    /**
     * The HMAC of data under key; null on a missing or empty key.
     */
    public static String hmac(String data, byte[] key) {
        if (data == null || key == null || key.length == 0) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key, ALGORITHM));
            return HexCodec.toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            BackupLog.logError("HmacUtil", "hmac failed.");
            return null;
        }
    }
}
