/*
 * Formats a value with the default locale's number format; null gives an empty string.
 */
package app.ui.util;

import java.text.NumberFormat;

public class NumberFormatUtil {
    public static String formatNumber(Object num) {
        if (num == null) {
            return "";
        }
        return NumberFormat.getNumberInstance().format(num);
    }
}
