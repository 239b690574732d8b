/*
 * Stand-in for the framework extension's system properties reader: reads the platform's
 * system properties.
 */
package com.huawei.android.os;

import android.os.SystemProperties;

/**
 * Reads system properties.
 */
public class SystemPropertiesEx {
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
