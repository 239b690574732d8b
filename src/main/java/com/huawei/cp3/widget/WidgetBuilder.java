package com.huawei.cp3.widget;

import android.os.SystemProperties;

/**
 * Entry point of the widget layer. The version checks read the system's UI API level.
 */
public final class WidgetBuilder {
    private static final int API_LEVEL = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);

    private static final int LEVEL_30 = 7;

    private static final int LEVEL_305 = 8;

    private static final int LEVEL_40 = 9;

    private static final int LEVEL_50 = 11;

    private WidgetBuilder() {
    }

    public static boolean isEmui30() {
        return API_LEVEL >= LEVEL_30 && API_LEVEL < LEVEL_305;
    }

    public static boolean isEmui305() {
        return API_LEVEL == LEVEL_305;
    }

    public static boolean isEmui40() {
        return API_LEVEL >= LEVEL_40 && API_LEVEL < LEVEL_50;
    }

    public static boolean isEmui50() {
        return API_LEVEL >= LEVEL_50;
    }
}
