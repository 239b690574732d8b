/*
 * Static checks about the device and user: a system-property check, an incompatibility message
 * with the running Android version filled in, whether the process runs as a non-primary user, and
 * whether a content provider reports child mode. The methods stand alone and share no state.
 */
package com.huawei.android.backup.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import app.resource.drawable.StringIds2;
import app.log.BackupLog;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DeviceChecker {
    /**
     * Description:check if in optb device
     */
    public static boolean isOptbDevice() {
        // The empty default makes an unset property compare unequal, so the method returns false.
        return SystemProperties.get("ro.config.hw_optb", "")
            .equals("156");
    }

    /**
     * Keeps the first major.minor match: "8.1.0" gives "8.1", while a string with no dot such as
     * "9" is returned unchanged.
     */
    private static String extractVersion(String version) {
        Matcher matcher = Pattern.compile("[0-9]+\\.[0-9]+").matcher(version);

        if (matcher.find()) {
            version = matcher.group();
        }

        return version;
    }

    public static String getIncompatibleMessage(Resources res) {

        String message = res.getString(StringIds2.app_incompatible_with_system);
        String version = "Android " + extractVersion(Build.VERSION.RELEASE);

        // Only the literal placeholder "Android x.x" is replaced, and a message without it is
        // returned as is. Example: release "10.0.1" turns the placeholder into "Android 10.0".
        if (message.indexOf("Android x.x") > -1) {
            message = message.replace("Android x.x", version);
        }

        return message;
    }

    /**
     * Description: whether the current user is a secondary user
     */
    public static boolean isSecondaryUser(Context context) {
        // True only when UserHandle.myUserId(), called by reflection, returns a value above 0.
        // User 0 and any reflection failure give false, and a failure is logged.
        boolean isSecondUser = false;

        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuffer sb = new StringBuffer();
        sb.append(telManager.getDeviceId());

        try {// get user id
            Class<?> clazz = Class.forName("android.os.UserHandle");
            Method mUserId = clazz.getMethod("myUserId");
            int userId = ((Integer) mUserId.invoke(clazz)).intValue();

            if (userId > 0) {
                isSecondUser = true;
            }
        } catch (Exception e) {
            BackupLog.logError("UIBaseUtils", "getUserIdFailed");
        }

        return isSecondUser;
    }

    public static boolean isChildMode(Context context) {
        boolean isChildMode = false;
        String authority = "com.huawei.parentcontrol";
        String path = "childmode_status";
        Uri childModeUri = Uri.parse("content://" + authority + "/" + path);
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver()
                .query(childModeUri, null, null, null, null);
            // Scans the rows and stops at the first non-zero value; a null cursor or no rows give
            // false. A query error, including a missing value column that makes getInt throw, is
            // logged and also gives false. The cursor is closed in finally on every path.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    isChildMode = cursor
                        .getInt(cursor.getColumnIndex("value")) != 0;
                    if (isChildMode) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            BackupLog.logError("UIBaseUtils", "isStudentModel:query value fail");
            isChildMode = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isChildMode;
    }
}
