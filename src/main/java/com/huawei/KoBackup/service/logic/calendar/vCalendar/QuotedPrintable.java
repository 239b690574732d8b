package com.huawei.KoBackup.service.logic.calendar.vCalendar;

import com.huawei.KoBackup.service.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 *  The class realizes the quoted printable encoding and decoding.
 *
 */
public class QuotedPrintable {
    // 一行最多67个字符
    private static final int ONE_LINE_MAX_LENGTH = 67;

    // 默认为utf-8
    private static final String CHARSET_UTF8 = "UTF-8";

    private static final byte ESCAPE_CHAR = '=';

    private static final String TAG = "QuotedPrintable";
    // out put is encoded is one bytes to three bytes
    // 所以 + 3
    private static final int ENCODED_ONE_BYTE_LENGTH = 3;

    /**
     * <br>功能简述:This method is used  to encode bytes in Quoted-printable encoding</br>
     * <br>功能详细描述:This method appends the quoted-printable form of a string
     * to the given prefix, inserting soft line breaks.</br>
     *
     * @param otherAttributes prefix written unencoded before the encoded value
     * @param getString value to encode
     */
    public static final String encodeQuotedPrintable(String otherAttributes, String getString) {
        StringBuilder sb = new StringBuilder();

        sb.append(otherAttributes);
        // The counter starts at the prefix length minus one. A line is broken once it reaches 67.
        int bytesCount = otherAttributes.length() - 1;

        byte[] bytes = null;
        try {
            // Every byte is escaped, printable ASCII included, so each input byte costs exactly
            // three characters.
            bytes = getString.getBytes(CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, "encoding Error.");
            // On failure the prefix is dropped too and an empty string is returned.
            return "";
        }
        // Each input byte is encoded as 3 characters.
        for (byte oneByte : bytes) {
            // 十六进制按照两位大写计算
            sb.append(String.format("=%02X", oneByte));
            bytesCount += ENCODED_ONE_BYTE_LENGTH;
            if (bytesCount >= ONE_LINE_MAX_LENGTH) {
                // 软回车
                sb.append("=\r\n");
                bytesCount = 0;
            }
        }
        return sb.toString();
    }

    /**
     * <br>功能简述:This method is used to decode the Quoted-printable encoding</br>
     * <br>功能详细描述:This method is used to decode Quoted-printable encoding
     * Decode a string which was supposed to be in quoted-printable format.</br>
     *
     * @param source
     * @return return a byte[] array that contains the decoded value of input, or null if it is malformed
     */
    public static final byte[] decodeQuotedPrintable(final byte[] source) {
        if (null == source) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // 解码之后只会比源短不会比源长
            int index = 0;
            while (index < source.length) {
                // Bytes are signed here. out.write keeps only the low 8 bits, so non-escaped bytes
                // above 0x7F pass through unchanged.
                int ch = source[index];
                // = 是转义字符
                if (ch == ESCAPE_CHAR) {
                    // =\r\n 表示软回车
                    if ('\r' == (char) source[index + 1]
                            && '\n' == (char) source[index + 2]) {
                        // 跳过\r\n
                        index += 2;
                    } else {
                        index++;
                        // Character.digit accepts either case and returns -1 for a non-hex
                        // character.
                        int i = Character.digit((char) source[index], 16);
                        index++;
                        int j = Character.digit((char) source[index], 16);

                        if (-1 == i || -1 == j) {
                            return null;
                        }

                        // 十六进制位移到对应位置得到完整字节
                        char c = (char) ((i << 4) + j);
                        out.write(c);
                    }
                } else {
                    out.write(ch);
                }
                index++;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.e(TAG, "wrong decoding.");
            return null;
        }
        return out.toByteArray();
    }

    /**
     * <br>功能简述: 解码成字符串方法</br>
     * <br>功能详细描述:解码成字符串方法</br>
     * <br>注意: 默认utf-8</br>
     *
     * @param byteArray
     * @param charSet
     */
    public static String decodeQuotedPrintable(byte[] byteArray, String charSet) {
        String value = null;
        if (null == byteArray) {
            return null;
        }
        byte[] temp = decodeQuotedPrintable(byteArray);
        if (null == temp) {
            return null;
        }

        try {
            value = new String(temp, charSet);
        } catch (UnsupportedEncodingException e) {
            // Only for SoftBank: SHIFT_JIS is tried first and returned directly. Otherwise it
            // falls back to UTF-8.
            if (Constants.OPERATOR_SOFTBANK) {
                try {
                    return new String(temp, "SHIFT_JIS");
                } catch (UnsupportedEncodingException ex) {
                    LogUtil.e(TAG, "Charset SHIFT_JIS is not supported!");
                }
            }
            try {

                // If the format of the charset is incorrect still use UTF-8
                value = new String(temp, "utf-8");
            } catch (UnsupportedEncodingException exception) {
                LogUtil.e(TAG, "Charset UTF-8 is not supported!");
            }
        }
        return value;
    }
}
