/*
 * Converts between byte arrays and hex strings. bytesToHex writes two uppercase digits per byte,
 * and hexToBytes reverses this, accepting either case. hexToBytes returns an empty array for null,
 * odd-length or non-hex input, so hexToBytes(bytesToHex(b, 0)) returns the bytes of any non-null
 * b.
 */
package app.util;

import java.util.Locale;

/**
 * 字节或字节数组与16进制字符串之间的转换
 *
 */
public class HexUtils {

    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 字节数组
     * @param count 转换的字节数，非正或超出长度时转换全部
     * @return 字节数组的16进制字符串表示.
     */
    public static String bytesToHex(final byte[] bytes, int count) {
        StringBuffer sb = new StringBuffer();
        // Null input gives null here, whereas hexToBytes gives an empty array for null.
        if (bytes == null) {
            return null;
        }
        int cnt = count;
        if (cnt <= 0 || cnt > bytes.length) {
            cnt = bytes.length;
        }
        for (int i = 0; i < cnt; i++) {
            //转换为正数
            int num = bytes[i] & 0xff;
            String hex = Integer.toHexString(num);
            // toHexString drops the leading zero, so 0x0A becomes "a", then "0a", and is appended
            // as "0A".
            if (1 == hex.length()) {
                hex = "0" + hex;
            }
            sb.append(hex.toUpperCase(Locale.getDefault()));
        }
        return sb.toString();
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hex 16进制字符串
     * @return 将16进制字符串转换成字节数组.
     */
    public static byte[] hexToBytes(final String hex) {
        if (hex == null) {
            return new byte[0];
        }
        int len = hex.length();
        // hex encoding pairs left-hand hex digits with right-hand hex digits, so this
        // must be an even length
        if (len % 2 != 0) {
            return new byte[0];
        }
        String strTmp = hex.toUpperCase(Locale.getDefault());
        // all characters must be 0-9 or A-F
        for (int i = 0; i < len; i++) {
            char digit = strTmp.charAt(i);
            // The check runs on the uppercased copy, so lowercase a-f passes.
            if ((digit < '0' || digit > '9') && (digit < 'A' || digit > 'F')) {
                return new byte[0];
            }
        }
        int byteLen = len / 2;
        byte[] byteVal = new byte[byteLen];
        byte tempInt[] = new byte[2];
        for (int i = 0, j = 0; i < byteLen; i++) {
            tempInt[0] = (byte) strTmp.charAt(j++);
            tempInt[1] = (byte) strTmp.charAt(j++);
            for (int k = 0; k < 2; k++) {
                // Letters 'A' to 'F' (0x41 to 0x46) minus 0x37 give 10 to 15, and digits minus
                // 0x30 give 0 to 9.
                if (0x41 <= tempInt[k] && tempInt[k] <= 0x46) {
                    tempInt[k] -= 0x37;
                } else {
                    tempInt[k] -= 0x30;
                }
            }
            // For example, "3F" gives 3 and 15, combined as 3 << 4 | 15 = 63.
            byteVal[i] = (byte) ((tempInt[0] << 4) | tempInt[1]);
        }
        return byteVal;
    }

}
