/*
 * Converts strings to primitive numbers without letting NumberFormatException escape. Null or
 * empty input returns -1 (or -1.0) at once. Text the parser rejects is logged through BackupLog
 * with the method name and value, and the method then returns the same -1. A string that parses to
 * -1 therefore gives the same result as a failure.
 */
package app.log;

import android.text.TextUtils;

public class NumberParseUtils {
    /**
     * Integer.parseInt takes an optional sign and decimal digits only. " 7" with a space, or
     * "2147483648" past Integer.MAX_VALUE, fails and returns -1.
     */
    public static int parseInt(String value, String methodName) {
        int result = -1;
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            // The varargs logError joins with no separator: methodName "readAge" and value "x1"
            // log "[ParseNumberUtils]: readAgex1".
            BackupLog.logError("ParseNumberUtils", methodName, value);
        }
        return result;
    }

    public static long parseLong(String value, String methodName) {
        long result = -1;
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, value);
        }
        return result;
    }

    /**
     * Byte.valueOf accepts -128 to 127 only, so "200" throws and returns -1.
     */
    public static byte parseByte(String value, String methodName) {
        byte result = (byte) -1;
        if (TextUtils.isEmpty(value)) {
            return (byte) -1;
        }
        try {
            result = Byte.valueOf(value).byteValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, value);
        }
        return result;
    }

    /**
     * Double.valueOf accepts exponents and "NaN", so "1e3" gives 1000.0 and "NaN" returns NaN
     * rather than -1.
     */
    public static double parseDouble(String value, String methodName) {
        double result = -1.0d;
        if (TextUtils.isEmpty(value)) {
            return -1.0d;
        }
        try {
            result = Double.valueOf(value).doubleValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, value);
        }
        return result;
    }

    public static float parseFloat(String value, String methodName) {
        float result = -1.0f;
        if (TextUtils.isEmpty(value)) {
            return -1.0f;
        }
        try {
            result = Float.valueOf(value).floatValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, value);
        }
        return result;
    }

    /**
     * Gives the same result as parseInt, because Integer.valueOf parses by the same rules.
     */
    public static int parseInteger(String value, String methodName) {
        int result = -1;
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            result = Integer.valueOf(value).intValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, value);
        }
        return result;
    }

    public static long parseLongValue(String value, String methodName) {
        long result = -1;
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            result = Long.valueOf(value).longValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, value);
        }
        return result;
    }

    /**
     * Short range is -32768 to 32767, so "40000" returns -1.
     */
    public static short parseShort(String value, String methodName) {
        short result = (short) -1;
        if (TextUtils.isEmpty(value)) {
            return (short) -1;
        }
        try {
            result = Short.valueOf(value).shortValue();
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, value);
        }
        return result;
    }

    /**
     * Example: "ff" with radix 16 gives 255. A radix outside 2 to 36 also throws
     * NumberFormatException. defaultRet appears only in the log text after methodName; every
     * failure returns -1, as empty input does.
     */
    public static int parseIntRadix(String value, int radix, String methodName, int defaultRet) {
        int result = -1;
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            result = Integer.parseInt(value, radix);
        } catch (NumberFormatException nfe) {
            BackupLog.logError("ParseNumberUtils", methodName, Integer.valueOf(defaultRet));
        }
        return result;
    }
}
