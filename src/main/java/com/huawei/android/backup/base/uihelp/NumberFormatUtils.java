/*
 * Formats any non-null value with the default locale's number format, adding grouping separators;
 * null gives an empty string.
 */
package com.huawei.android.backup.base.uihelp;

import java.text.NumberFormat;

public class NumberFormatUtils {
    public static String formatNumber(Object value) {
        String result = "";
        if (value != null) {
            NumberFormat nf = NumberFormat.getNumberInstance();
            result = nf.format(value);
        }
        return result;
    }
}
