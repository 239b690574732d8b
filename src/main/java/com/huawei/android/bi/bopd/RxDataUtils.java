/*
 * Static helpers used by RxFileUtils. byte2FitSize turns a byte count into a three-decimal string
 * in B, KB, MB or GB, using the binary thresholds defined in RxFileUtils. The two emptiness checks
 * cover strings and general containers.
 */
package com.huawei.android.bi.bopd;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class RxDataUtils {
    /**
     * Example: 1536 is at least KB (1024) but below MB, so it prints 1536 / 1024 as "1.500KB". The
     * decimal separator follows the default locale, so it may be a comma. Negative input returns a
     * message string rather than a size.
     */
    public static String byte2FitSize(long size) {
        String format;
        if (size < 0) {
            return "shouldn't be less than zero!";
        }
        Object[] objArr;
        if (size < RxFileUtils.KB) {
            objArr = new Object[1];
            objArr[0] = Double.valueOf((double) size);
            format = String.format(Locale.getDefault(), "%.3fB", objArr);
        } else if (size < RxFileUtils.MB) {
            objArr = new Object[1];
            objArr[0] = Double.valueOf(((double) size) / 1024.0d);
            format = String.format(Locale.getDefault(), "%.3fKB", objArr);
        } else if (size < RxFileUtils.GB) {
            objArr = new Object[1];
            objArr[0] = Double.valueOf(((double) size) / 1048576.0d);
            format = String.format(Locale.getDefault(), "%.3fMB", objArr);
        } else {
            objArr = new Object[1];
            // GB is the largest unit, so very large sizes still print in GB; for example, 2^40
            // bytes gives "1024.000GB".
            objArr[0] = Double.valueOf(((double) size) / 1.073741824E9d);
            format = String.format(Locale.getDefault(), "%.3fGB", objArr);
        }
        return format;
    }

    public static boolean isNullString(String str) {
        // Treats the literal text "null" the same as a null or zero-length string; whitespace-only
        // text counts as non-empty.
        return str == null || str.length() == 0 || "".equals(str) || "null".equals(str);
    }

    /**
     * Checks go by runtime type: only null, a zero-length String, an empty array, an empty
     * Collection or Map, or an empty sparse array count as empty. Any other object, including a
     * non-container, returns false.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if ((object instanceof String) && object.toString().length() == 0) {
            return true;
        }
        if (object.getClass().isArray() && Array.getLength(object) == 0) {
            return true;
        }
        if ((object instanceof Collection) && ((Collection) object).isEmpty()) {
            return true;
        }
        if ((object instanceof Map) && ((Map) object).isEmpty()) {
            return true;
        }
        if ((object instanceof SparseArray) && ((SparseArray) object).size() == 0) {
            return true;
        }
        if ((object instanceof SparseBooleanArray) && ((SparseBooleanArray) object).size() == 0) {
            return true;
        }
        if ((object instanceof SparseIntArray) && ((SparseIntArray) object).size() == 0) {
            return true;
        }
        // SparseLongArray exists only from API 18, so the version test comes first and
        // short-circuits the instanceof check on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && (object instanceof SparseLongArray) && ((SparseLongArray) object).size() == 0) {
            return true;
        }
        return false;
    }
}
