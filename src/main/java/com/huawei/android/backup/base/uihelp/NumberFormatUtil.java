package com.huawei.android.backup.base.uihelp;

import java.text.NumberFormat;

/**
 * Hw Number Format Util
 */
public class NumberFormatUtil {
    /**
     * Format number proxy of default number foramt
     *
     * @param number Object
     * @return String
     */
    public static String formatNumber(Object number) {
        // Uses the default locale's grouping and decimal symbols. Null gives an empty string.
        return (null != number) ? NumberFormat.getNumberInstance().format(number) : "";
    }

    /**
     * Format number with min digits
     *
     * @param number Object
     * @param minDigits int
     * @return String
     */
    public static String formatNumberWithDigits(Object number, int minDigits) {
        if (null == number) {
            return "";
        }
        NumberFormat format = NumberFormat.getNumberInstance();
        // Sets only the minimum. For example, 1.5 with minDigits 2 formats as "1.50" in a US
        // locale.
        format.setMinimumFractionDigits(minDigits);
        return format.format(number);
    }
}
