/*
 * Converts between byte arrays and lowercase hex strings at two characters per byte; null input
 * gives null output in both directions.
 */
package backup.crypto;

import app.log.NumberParseUtils;

public class HexCodec {
    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length);
        for (byte hex : data) {
            // Masking with 255 makes a signed byte such as -1 print as "ff"; one-digit values like
            // 10 get a leading zero to make "0a".
            String item = Integer.toHexString(hex & 255);
            if (item.length() == 1) {
                sb.append("0");
            }
            sb.append(item);
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        int iter = 0;
        // An odd-length string drops its last character: "abc" gives one byte, from "ab".
        byte[] data = new byte[(hex.length() / 2)];
        while (iter < data.length) {
            String tmp = hex.substring(iter * 2, (iter * 2) + 2);
            // Each pair is parsed in base 16, with the label and index passed along; the cast
            // wraps 255 back to byte -1.
            data[iter] = (byte) NumberParseUtils.parseIntRadix(tmp, 16, "HexConvert,fromHex:", iter);
            iter++;
        }
        return data;
    }

    /**
     * Other names that callers use for toHex and fromHex.
     */
    public static String encode(byte[] data) {
        return toHex(data);
    }

    public static byte[] decode(String hex) {
        return fromHex(hex);
    }

    public static byte[] hexToBytes(String hex) {
        return fromHex(hex);
    }
}
