package backup.crypto;

import app.log.BackupLog;
import app.log.SdCardFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 with a key given in hex; results are hex, 64 characters.
 */
public final class HmacUtil {
    private static final String ALGORITHM = "HmacSHA256";

    private HmacUtil() {
    }

    /**
     * The HMAC of the bytes; null on a bad key.
     */
    public static String hmac(String keyHex, byte[] data) {
        Mac mac = newMac(keyHex);
        if (mac == null || data == null) {
            return null;
        }
        return HexCodec.toHex(mac.doFinal(data));
    }

    /**
     * The HMAC of the content of the file at filePath; null when it can't be read.
     */
    public static String hmac(String keyHex, String filePath) {
        Mac mac = newMac(keyHex);
        if (mac == null || filePath == null) {
            return null;
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = SdCardFileUtils.getSdCardFileInputStream(filePath)) {
            if (in == null) {
                return null;
            }
            int read;
            while ((read = in.read(buffer)) != -1) {
                mac.update(buffer, 0, read);
            }
        } catch (IOException e) {
            BackupLog.logError("HmacUtil", "hmac: read file fail");
            return null;
        }
        return HexCodec.toHex(mac.doFinal());
    }

    private static Mac newMac(String keyHex) {
        byte[] key = HexCodec.fromHex(keyHex);
        if (key == null || key.length == 0) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key, ALGORITHM));
            return mac;
        } catch (GeneralSecurityException e) {
            BackupLog.logError("HmacUtil", "newMac: init fail");
            return null;
        }
    }
}
