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
            Class<?> forName = Class.forName("com.huawei.android.os.SystemPropertiesEx");
            Method method = forName.getMethod("get", String.class, String.class);
            region = (String) method.invoke(null, "ro.product.locale.region", "");
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InvocationTargetException e) {
            BackupLog.logInfo("VersionJudgment", "get region except1");
            try {
                Class<?> forName1 = Class.forName("com.huawei.android.os.SystemProperties");
                Method method1 = forName1.getMethod("get", String.class, String.class);
                region = (String) method1.invoke(null, "ro.product.locale.region", "");
            } catch (ClassNotFoundException | NoSuchMethodException
                    | IllegalAccessException | InvocationTargetException e2) {
                BackupLog.logInfo("VersionJudgment", "get region except2");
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
        // The comparison ignores case, and an empty region is never a match.
        return "CN".equalsIgnoreCase(getLocaleRegion());
    }
}
