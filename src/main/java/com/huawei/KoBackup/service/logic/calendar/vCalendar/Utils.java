package com.huawei.KoBackup.service.logic.calendar.vCalendar;

import android.os.Environment;
import android.text.format.Time;

import com.huawei.KoBackup.service.utils.LogUtil;

import java.io.File;
import java.util.TimeZone;

public class Utils {
    private static final String LOG_TAG = "Utils";

    private static final String TAG = "VCalUtils";

    /**
     * 每月之前的天数
     */
    private static final int[] DAYS_IN_YEAR_PRECEDING_MONTH =
            {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};


    /**
     * 根据开始时间和持续时间计算结束时间
     *
     * @param start 开始时间
     * @param duration 持续时间
     * @return  dtend 结束时间, 解析失败时返回开始时间
     */
    public static long getDtendFromDuration(final long start, final String duration) {
        // If the duration can't be parsed, the end equals the start, giving a zero-length event.
        long dtend = start;
        Duration du = new Duration();
        try {
            du.parse(duration);
            dtend = du.addTo(start);
        } catch (DateException e) {
            LogUtil.e("Utils", "error parsing duration DateException");
        }
        return dtend;
    }

    /**
     * 将时区偏移转换为Android中可认识的时区ID，如：Asia/Tokyo.
     *
     * @param offset
     *            时区偏移
     * @return TimeZone ID
     */
    public static String getTzIdFromOffset(final int offset) {
        // The first matching ID is taken. When no known zone matches, the device zone is used.
        String[] ids = TimeZone.getAvailableIDs(offset);
        if (ids.length == 0) {
            LogUtil.e(LOG_TAG, "No timezone matches offset");
            return TimeZone.getDefault().getID();
        }
        return ids[0];
    }

    /**
     * 从vCalendar中的时区字符串中解析出相应的时区偏移量(毫秒)．
     *
     * @param tzString
     *            The raw tzString, like: GMT+09:00
     */
    public static int getOffsetFromTzValue(final String tzString) {
        // Accepts "GMT+09:00", "+0900" or "+9:00". G, M and T are skipped. The first two digits
        // give the hour and the next two the minutes; later digits are ignored. "GMT+09:30" gives
        // 9*3600000 + 30*60000 = 34200000 ms. Any other character, a space included, returns 0.
        int curHour = 0;
        int curMinute = 0;
        int curOffset = -1;
        // curSign is '+' or '-', used to adjust the offset accordingly
        char curSign = '+';

        int digitPosition = 0;
        int minuteDigitPosition = 0;
        int digitOfOffset = -1;

        final int strLen = tzString.length();
        for (int i = 0; i < strLen; i++) {
            char ch = tzString.charAt(i);
            switch (ch) {
            case 'G':
            case 'M':
            case 'T':
                break;

            case '-':
            case '+':
                curSign = ch;
                break;

            case ':':
                // The colon jumps straight to the minute digits, so a single hour digit also
                // works.
                digitPosition = 2;
                break;

            default: {
                // must be digit
                if (ch >= '0' && ch <= '9') {
                    if (digitPosition < 2) {
                        if (digitPosition == 0) {
                            curHour = ch - '0';
                        } else {
                            digitOfOffset = ch - '0';
                        }
                        digitPosition++;
                    } else {
                        if (minuteDigitPosition < 2) {
                            if (minuteDigitPosition == 0) {
                                curMinute = ch - '0';
                            } else {
                                curOffset = ch - '0';
                            }
                            minuteDigitPosition++;
                        }
                    }
                } else {
                    LogUtil.e(LOG_TAG, "Invalid char in tz");
                    return 0;
                }
                break;
            }
            }
        }
        if (digitOfOffset != -1) {
            curHour = (curHour * 10 + digitOfOffset);
        }
        if (curOffset != -1) {
            curMinute = (curMinute * 10 + curOffset);
        }
        if ('+' == curSign) {
            return ((curHour * 60 * 60 * 1000) + (curMinute * 60 * 1000));
        } else {
            return ((curHour * 60 * 60 * 1000) + (curMinute * 60 * 1000)) * -1;
        }
    }

    /**
     * 判断是否是本地时间
     *
     * @param time
     * @return
     */
    public static boolean isLocalTime(final String time) {
        // Null counts as not local. A trailing Z marks UTC.
        return !(time == null || time.trim().endsWith("Z"));
    }

    /**
     * 转换时区
     *
     * @param time
     *            时间
     * @param from
     *            1
     * @param to
     *            2
     * @return TIME IN MILLIS.
     */
    public static long changeTimezone(final String time, final String from, final String to) {
        // Time.parse overrides "from" with UTC when the string ends in Z. switchTimezone keeps the
        // instant, so the millis reflect how the string was parsed.
        Time fromTime = new Time(from);
        fromTime.parse(time);
        fromTime.switchTimezone(to);
        return fromTime.toMillis(false);
    }

    public static long changeTimezone(final long time, final String from, final String to) {
        Time fromTime = new Time(from);
        fromTime.set(time);
        fromTime.switchTimezone(to);
        return fromTime.toMillis(false);
    }

    /**
     * 取得时间参数
     *
     * @param time
     *            时间
     * @return boolean
     */
    public static boolean isTimeParamMissing(final String time) {
        return (-1 == time.indexOf('T'));
    }

    /**
     * 拼接时间参数
     */
    public static String appendTimeParameter(String time) {
        // This forces midnight UTC. Because of the Z, the timezone passed to getTimeInMillis is
        // ignored for date-only values.
        return time + "T000000Z";
    }

    /**
     * 获取日期中的毫秒数
     *
     * @param datetime
     *            时间
     * @param timezone
     *            时区
     * @return long
     */
    public static long getTimeInMillis(final String datetime, final String timezone) {
        String date = datetime;
        if (isTimeParamMissing(date)) {
            date = appendTimeParameter(date);
        }
        Time time = new Time(timezone);
        time.parse(date);
        return time.toMillis(false);
    }

    /**
     * 取得持续的时间
     *
     * @param start
     *            开始
     * @param end
     *            结束
     * @return String
     */
    public static String getDuration(final long start, final long end) {
        StringBuilder d = new StringBuilder();
        d.append("P");
        // Whole seconds only; for example, 90 minutes gives "P5400S". Sub-second parts are
        // truncated, and end before start gives a negative count.
        d.append((end - start) / 1000);
        d.append("S");
        return d.toString();
    }

    /**
     * 删除临时的Ics文件
     *
     * @param filePath
     *            临时文件路径
     */
    public static void deleteTempIcsFile(final String filePath) {
        String sdState = android.os.Environment.getExternalStorageState();
        // Nothing is deleted or logged unless external storage is mounted.
        if (android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
            File myFile = new File(filePath);
            if (!myFile.delete()) {
                LogUtil.e(TAG, "deleteTempIcsFile fail!");
            }
        }
    }

    /**
     * 判断字符串是否为空
     *
     * @param value
     *            要判断的值
     * @return boolean
     */
    public static boolean isEmpty(final String value) {
        return (value == null) || (value.length() == 0);
    }

    /**
     * 取年月和日的天数
     *
     * @param year
     *            年
     * @param month
     *            月
     * @param day
     *            日
     * @return int
     */
    public static int yearDay(final int year, final int month, final int day) {
        // month is 0-based (0..11) and day 1-based. For example, 2024, month 2, day 1 gives 59 + 1
        // + 1 = 61.
        int day1 = DAYS_IN_YEAR_PRECEDING_MONTH[month] + day;
        if (month >= 2 && isLeapYear(year)) {
            return day1 + 1;
        }
        return day1;
    }

    /**
     * 是否闰年
     *
     * @param year
     *            年
     * @return boolean TURE 为闰年
     */
    public static boolean isLeapYear(final int year) {
        // Gregorian rule: 1900 is not a leap year, 2000 is.
        return (((year) % 4 == 0) && ((year) % 100 != 0 || (year) % 400 == 0));
    }

    /**
     * isDtstartInConsistent()
     *
     * @param time 时间
     * @param timezone 时区
     * @return boolean
     */
    public static boolean isDtstartInConsistent(final String time, final String timezone) {
        // Both parse the same UTC string. True when that instant falls on different days of the
        // month in the given zone and in the device zone.
        Time timeFromReceiverTZ = new Time("UTC");
        timeFromReceiverTZ.parse(time);
        timeFromReceiverTZ.switchTimezone(timezone);
        Time timeFromUtcTZ = new Time("UTC");
        timeFromUtcTZ.parse(time);
        timeFromUtcTZ.switchTimezone(Time.getCurrentTimezone());
        return timeFromReceiverTZ.monthDay != timeFromUtcTZ.monthDay;
    }

    /**
     * 获得发送者时区信息
     *
     * @param value
     *            发送者时区字串
     * @return TimeZone ID
     */
    public static String getSenderTimezone(final String value) {
        return Utils.getTzIdFromOffset(Utils.getOffsetFromTzValue(value));
    }

    /**
     * get the timezone label like +0800
     *
     * @param timezone
     * @return timezone label
     */
    public static String getTimezoneLabel(final String timezone) {
        // format is: +/-hhmm, like: +0800 -0500 +0000 ...
        String strTimezone = "";
        // The raw offset excludes daylight saving. An unknown ID resolves to GMT and gives
        // "+0000".
        int offset = TimeZone.getTimeZone(timezone).getRawOffset();

        if (offset < 0) {
            strTimezone += "-";
            offset = -offset;
        } else {
            strTimezone += "+";
        }

        // For example, 19800000 ms gives 5 hours and 30 minutes, which becomes "+0530". -18000000
        // becomes "-0500".
        final int quotienttemp = offset / 3600000;
        final int remaindertemp = offset % 3600000 / 60000;
        String strquotientTemp = String.valueOf(quotienttemp);
        String strRemainderTemp = String.valueOf(remaindertemp);

        // step 1 get the hours part of offset time
        if (quotienttemp < 10) {
            strquotientTemp = "0" + strquotientTemp;
        }
        strTimezone += strquotientTemp;

        // step 2 get the minutes part of offset time.
        if (remaindertemp < 10) {
            strRemainderTemp = "0" + strRemainderTemp;
        }
        strTimezone += strRemainderTemp;

        return strTimezone;
    }
}
