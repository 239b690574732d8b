/*
 * Formats dates and times of day for display. isTimeBefore compares two calendars by hour and
 * minute only. formatTime renders an h:mm string, converting it to 12-hour form and wrapping it in
 * an am or pm string resource unless the system 12/24 setting is exactly "24". Both formatTime
 * branches ask is24HourFormat, which reads that setting each time it is called.
 */
package com.huawei.android.backup.base.uihelp;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.backup.base.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Hw Time Format Util
 */
public class TimeFormatUtil {
    /**
     * proxy of normal date format
     *
     * @param date date
     * @param dateFormat SimpleDateFormat
     * @return String
     */
    public static String formatDate(Date date, SimpleDateFormat dateFormat) {
        SimpleDateFormat innerDateFormat = dateFormat;
        if (null == dateFormat) {
            // A null format falls back to a year-month-day pattern in the US locale, so the digits
            // do not depend on the device locale.
            innerDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
        return innerDateFormat.format(date);
    }

    /**
     * Judge whether timeOne is before timeTwo
     *
     * @param timeOne Calendar
     * @param timeTwo Calendar
     * @return boolean
     */
    public static boolean isTimeBefore(Calendar timeOne, Calendar timeTwo) {
        if (timeOne == null || timeTwo == null) {
            return false;
        }
        // Dates and seconds are ignored, and equal hour and minute gives false. For example, 09:30
        // before 09:45 is true, and 10:00 before 09:59 is false.
        return (timeOne.get(Calendar.HOUR_OF_DAY) < timeTwo.get(Calendar.HOUR_OF_DAY))
                || ((timeOne.get(Calendar.HOUR_OF_DAY) == timeTwo.get(Calendar.HOUR_OF_DAY))
                        && (timeOne.get(Calendar.MINUTE) < timeTwo.get(Calendar.MINUTE)));
    }

    /**
     * Format Android style time
     *
     * @param context Context
     * @param calendar Calendar
     * @return String
     */
    public static String formatTime(Context context, Calendar calendar) {
        String timeString = "";
        // A null calendar or context yields an empty string rather than an exception.
        if (null == calendar || null == context) {
            return timeString;
        }
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int ampmStringId = ResourceIds.StringIds2.backup_time_am;
        if (!is24HourFormat(context.getApplicationContext())) {
            // Noon stays 12 pm, hours 13 to 23 drop by 12 and become pm, and midnight becomes 12
            // am. For example, 15:07 gives "3:07" with the pm resource, and 00:05 gives "12:05"
            // with the am resource.
            if (12 == hour) {
                ampmStringId = ResourceIds.StringIds2.backup_time_pm;
            } else if (hour > 12) {
                hour = hour - 12;
                ampmStringId = ResourceIds.StringIds2.backup_time_pm;
            }
            if (0 == hour) {
                hour = 12;
            }
        }
        // Minutes are zero-padded to two digits, while hours are not, so 9:05 stays "9:05".
        timeString = String.format("%d:%02d", hour, minute);
        if (!is24HourFormat(context.getApplicationContext())) {
            // The am and pm resources are format strings that take the time text as their
            // argument.
            timeString = context.getString(ampmStringId, timeString);
        }
        return timeString;
    }

    /**
     * The proxy of 24-hour time system
     *
     * @param context Context
     * @return boolean
     */
    public static boolean is24HourFormat(Context context) {
        boolean is24Hour = true;
        if (null != context) {
            String strTimeFormat = Settings.System.getString(context.getContentResolver(), "time_12_24");
            // A missing setting, or any value other than "24", means 12-hour format; only a null
            // context defaults to 24-hour.
            is24Hour = (null != strTimeFormat) && (strTimeFormat.equals("24"));
        }
        return is24Hour;
    }
}
