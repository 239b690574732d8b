package com.huawei.cp3.widget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.huawei.cp3.widget.widgetinterfce.actionbar.IActionBarExUtil;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.subtabwidget.ISubTabWidget;
import com.huawei.cp3.widget.widgetinterfce.timeaxiswidget.ITimeAxisWidget;

import android.view.View;

/**
 * Entry point of the widget layer. A builder registers itself here when its class is loaded; the
 * static methods hand the work to that builder. The version checks read the system's UI API level.
 */
public final class WidgetBuilder {
    private static final String TAG = "WidgetBuilder";

    private static final String CUSTOM_BUILDER = "com.huawei.cp3.widget.custom.BuilderCustom";

    private static final int API_LEVEL = SystemProperties.getInt("ro.build.hw_emui_api_level", 0);

    private static final int LEVEL_30 = 7;

    private static final int LEVEL_305 = 8;

    private static final int LEVEL_40 = 9;

    private static final int LEVEL_50 = 11;

    private static IBuilder builder;

    static {
        try {
            // Loading the class runs its static block, which registers it.
            Class.forName(CUSTOM_BUILDER);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "no widget builder found");
        }
    }

    private WidgetBuilder() {
    }

    /**
     * The widget factory a builder provides.
     */
    public interface IBuilder {
        int getEmuiTheme(Context context);

        HwDialogInterface createDialog(Context context);

        HwProgressDialogInterface createProgressDialog(Context context);

        ISubTabWidget createSubTabWidget(int style, Activity activity, ViewPager viewPager);

        ITimeAxisWidget createTimeAxisWidget(View view);

        IActionBarExUtil getActionBarUtil();
    }

    /**
     * Sets the builder that the static methods use.
     *
     * @param newBuilder the builder
     */
    public static void registerBuilder(IBuilder newBuilder) {
        builder = newBuilder;
    }

    public static HwDialogInterface createDialog(Context context) {
        return builder.createDialog(context);
    }

    public static HwProgressDialogInterface createProgressDialog(Context context) {
        return builder.createProgressDialog(context);
    }

    public static ISubTabWidget createSubTabWidget(int style, Activity activity, ViewPager viewPager) {
        return builder.createSubTabWidget(style, activity, viewPager);
    }

    public static IActionBarExUtil getActionBarUtil() {
        return builder.getActionBarUtil();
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
