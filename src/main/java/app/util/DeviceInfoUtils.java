package app.util;

import android.os.Build;

import java.text.NumberFormat;

/**
 * To get infos of device
 *
 */
public abstract class DeviceInfoUtils {
    /**
     * Get Build.MODEL
     *
     * @return Build.MODEL
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns true if the version of Android system is Android P or later.
     *
     * @return Boolean
     */
    public static boolean isAndroidPOrLater() {
        // API 28 is Android P. A release string of exactly "P" is also accepted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || "P".equals(Build.VERSION.RELEASE);
    }

    /**
     * format number
     *
     * @param o Number  to format
     * @return format string
     */
    public static String formatNumber(Object o) {
        if (o == null) {
            return "";
        }
        // Grouping and separators follow the default locale, e.g. 1234567 becomes "1,234,567" in
        // English.
        return NumberFormat.getNumberInstance().format(o);
    }

    /**
     * format int to percent string <p>
     *
     * @param value int to format
     * @return format String
     */
    public static String formatPercent(int value) {
        int result = 0;
        // Values outside 0..100 are shown as 0%. For example, 45 becomes 45 / 100 = 0.45,
        // formatted as "45%".
        if (value <= 100 && value >= 0) {
            result = value;
        }
        return NumberFormat.getPercentInstance().format((double) result / 100);
    }
}
