/*
 * Reads the device's locale region system property by reflection and tests it for China.
 */
package app.backup.file2;

import app.log.BackupLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 地区信息判断
 */
public class RegionHelper {
    /**
     * 获取地区信息
     *
     */
    public static String getLocaleRegion() {
        String region;
        try {
            // The Ex property class is tried first; on any reflective failure, the plain
            // properties class is tried with the same key and an empty default.
            Class<?> propertiesExClass = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            Method propertiesExGet = propertiesExClass.getMethod("get", String.class, String.class);
            region = (String) propertiesExGet.invoke(null, "ro.product.locale.region", "");
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InvocationTargetException e) {
            BackupLog.logInfo("VersionJudgment", "get region except1");
            try {
                Class<?> propertiesClass = Class.forName("com.huawei.android.os.SystemProperties");
                Method propertiesGet = propertiesClass.getMethod("get", String.class, String.class);
                region = (String) propertiesGet.invoke(null, "ro.product.locale.region", "");
            } catch (ClassNotFoundException | NoSuchMethodException
                    | IllegalAccessException | InvocationTargetException e2) {
                BackupLog.logInfo("VersionJudgment", "get region except2");
                // Both lookups failed, so an empty region is returned and isChinaRegion is false.
                return "";
            }
        }
        return region;
    }

    /**
     * 判断地区信息中国地区
     *
     */
    public static boolean isChinaRegion() {
        // Case-insensitive, so "cn" also matches.
        return "CN".equalsIgnoreCase(getLocaleRegion());
    }
}
