package app.log;

import android.text.TextUtils;

/**
 * Every parser returns -1 of its type for null, empty or malformed input, so a real -1 in the text
 * looks the same as a failure. A bad value is logged as the method name and the string, joined.
 */
public class NumberParseUtils {
    public static int parseInt(String str, String methodName) {
        int result = -1;
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        try {
            result = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, str);
        }
        return result;
    }

    public static long parseLong(String str, String methodName) {
        long result = -1;
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        try {
            result = Long.parseLong(str);
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, str);
        }
        return result;
    }

    public static byte parseByte(String str, String methodName) {
        byte result = (byte) -1;
        if (TextUtils.isEmpty(str)) {
            return (byte) -1;
        }
        try {
            // Byte.valueOf accepts only -128..127, so "200" fails and returns -1.
            result = Byte.valueOf(str).byteValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, str);
        }
        return result;
    }

    public static double parseDouble(String str, String methodName) {
        double result = -1.0d;
        if (TextUtils.isEmpty(str)) {
            return -1.0d;
        }
        try {
            // Double.valueOf also accepts forms such as "NaN" and "1e3", which gives 1000.0.
            result = Double.valueOf(str).doubleValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, str);
        }
        return result;
    }

    public static float parseFloat(String str, String methodName) {
        float result = -1.0f;
        if (TextUtils.isEmpty(str)) {
            return -1.0f;
        }
        try {
            result = Float.valueOf(str).floatValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, str);
        }
        return result;
    }

    public static int parseInteger(String str, String methodName) {
        int result = -1;
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        try {
            result = Integer.valueOf(str).intValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, str);
        }
        return result;
    }

    public static long parseLongValue(String str, String methodName) {
        long result = -1;
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        try {
            result = Long.valueOf(str).longValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, str);
        }
        return result;
    }

    public static short parseShort(String str, String methodName) {
        short result = (short) -1;
        if (TextUtils.isEmpty(str)) {
            return (short) -1;
        }
        try {
            // Out-of-range input such as "40000" fails and returns -1.
            result = Short.valueOf(str).shortValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, str);
        }
        return result;
    }

    /**
     * The radix applies to the digits: ("ff", 16) gives 255 and ("12", 8) gives 10.
     */
    public static int parseIntRadix(String str, int radix, String methodName, int defaultRet) {
        int result = -1;
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        try {
            result = Integer.parseInt(str, radix);
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, Integer.valueOf(defaultRet));
        }
        return result;
    }
}
