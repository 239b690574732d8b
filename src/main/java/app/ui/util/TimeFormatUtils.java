/*
 * Formats dates and clock times for display and compares times of day, reading the system
 * 12/24-hour setting for clock output. formatTime builds an H:MM string and, in 12-hour mode,
 * wraps it in an AM or PM string resource.
 */
package app.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import app.resource.drawable.StringIds2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间相关格式化接口
 *
 */
public class TimeFormatUtils {
    /**
     * 格式化日期
     *
     * @param date 需要格式化的日期
     * @param dateFormat 日期格式
     * @return 返回格式化后的日期字符串
     */
    public static String formatDate(Date date, SimpleDateFormat dateFormat) {
        if (date == null) {
            return "";
        }

        // A null format falls back to year-month-day with Locale.ROOT, so the digits don't depend
        // on the user's locale.
        SimpleDateFormat format = dateFormat;
        if (format == null) {
            format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        }
        return format.format(date);
    }

    /**
     * 判断enableDate时间是否在currentDate时间之前
     *
     * @param enableDate 时间1
     * @param currentDate 时间2
     * @return 返回enableDate时间是否在currentDate时间之前
     */
    public static boolean isBefore(Calendar enableDate, Calendar currentDate) {
        if (enableDate == null || currentDate == null) {
            return false;
        }

        // Only hour and minute are compared, and date and seconds are ignored; 9:30 against 10:00
        // gives true, while 10:00 against 10:00 gives false.
        int enableHour = enableDate.get(Calendar.HOUR_OF_DAY);
        int currentHour = currentDate.get(Calendar.HOUR_OF_DAY);

        if ((enableHour < currentHour)
            || (enableHour == currentHour && enableDate.get(Calendar.MINUTE) < currentDate.get(Calendar.MINUTE))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 格式化日历时间
     *
     * @param context 用于根据系统时间制式来转化时间
     * @param time 需要格式化的时间
     * @return 返回格式化后的时间字符串
     */
    public static String formatTime(Context context, Calendar time) {
        if (time == null || context == null) {
            return "";
        }
        int hours = time.get(Calendar.HOUR_OF_DAY);
        int minutes = time.get(Calendar.MINUTE);
        int displayHours = hours;
        int amPmId = StringIds2.backup_time_am;

        // 12-hour conversion: 0:05 shows as 12:05 AM, 12:30 as 12:30 PM and 13:07 as 1:07 PM.
        if (!is24HourFormat(context.getApplicationContext())) {
            if (hours == 12) {
                amPmId = StringIds2.backup_time_pm;
            }
            if (hours > 12) {
                displayHours = hours - 12;
                amPmId = StringIds2.backup_time_pm;
            }

            if (displayHours == 0) {
                displayHours = 12;
            }
        }

        String formatted = String.format(Locale.ROOT, "%d:%02d", displayHours, minutes);
        // The setting is read again here; in 12-hour mode the AM or PM resource receives the time
        // string as its format argument.
        if (is24HourFormat(context.getApplicationContext())) {
            return formatted;
        } else {
            return context.getString(amPmId, formatted);
        }
    }

    public static boolean is24HourFormat(Context context) {
        // A null context counts as 24-hour.
        if (context == null) {
            return true;
        }

        // Only an explicit "24" counts as 24-hour; an unset value reads as null, which means
        // 12-hour.
        ContentResolver resolver = context.getContentResolver();
        String timeFormat = android.provider.Settings.System.getString(resolver, Settings.System.TIME_12_24);
        return "24".equals(timeFormat);
    }
}
