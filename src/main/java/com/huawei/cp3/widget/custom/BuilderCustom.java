package com.huawei.cp3.widget.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import widget.custom.res.WidgetStyles;

import com.huawei.cp3.widget.WidgetBuilder;
import com.huawei.cp3.widget.custom.actionbar.ActionBarExUtilCustom;
import com.huawei.cp3.widget.custom.dialog.HwDialogCustom;
import com.huawei.cp3.widget.custom.dialog.HwProgressDialogCustom;
import com.huawei.cp3.widget.custom.subtabwidget.SubTabWidgetCustom;
import com.huawei.cp3.widget.custom.timeaxiswidget.TimeAxisWidgetCustom;
import com.huawei.cp3.widget.widgetinterfce.actionbar.IActionBarExUtil;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.dialog.HwProgressDialogInterface;
import com.huawei.cp3.widget.widgetinterfce.subtabwidget.ISubTabWidget;
import com.huawei.cp3.widget.widgetinterfce.timeaxiswidget.ITimeAxisWidget;

/**
 * Class for android oldBuilder
 *
 */
public class BuilderCustom implements WidgetBuilder.IBuilder {
    static {
        // Registration happens once, when this class is initialized, so the builder is available
        // only after something loads BuilderCustom.
        WidgetBuilder.registerBuilder(new BuilderCustom());
    }

    /**
     * Get theme emui by context
     *
     * @param context The context
     */
    @Override
    public int getEmuiTheme(Context context) {
        // Library style id, returned when the context is null or the app defines no style of that
        // name.
        int theme = WidgetStyles.cp3_Theme_Emui;
        if (context == null) {
            return theme;
        }
        // getIdentifier returns 0 when nothing matches, so only a positive id from the app's own
        // package overrides the default.
        int appThemeId = context.getResources().getIdentifier("cp3_Theme_Emui", "style", context
            .getPackageName());
        if (appThemeId > 0) {
            theme = appThemeId;
        }
        return theme;
    }

    /**
     * Create the dialog
     * 
     * @param context The context
     * @return new HwDialogCustom
     */
    @Override
    public HwDialogInterface createDialog(Context context) {
        // Both dialog kinds share CustomDialogTheme.
        return new HwDialogCustom(context, WidgetStyles.CustomDialogTheme);
    }

    /**
     * Create the progress dialog
     * 
     * @param context The context
     * @return new HwProgressDialogCustom
     */
    @Override
    public HwProgressDialogInterface createProgressDialog(Context context) {
        return new HwProgressDialogCustom(context, WidgetStyles.CustomDialogTheme);
    }

    /**
     * Create the sub tab widget
     * 
     * @param style The style
     * @param activity The activity
     * @param viewPager The view pager
     * @return new SubTabWidgetCustom
     */
    @Override
    public ISubTabWidget createSubTabWidget(int style, Activity activity, ViewPager viewPager) {
        return new SubTabWidgetCustom(style, activity, viewPager);
    }

    /**
     * Create the time axis widget
     * 
     * @param view The view
     * @return new TimeAxisWidgetCustom
     */
    @Override
    public ITimeAxisWidget createTimeAxisWidget(View view) {
        return new TimeAxisWidgetCustom(view);
    }

    /**
     * Get the actionbar util
     */
    @Override
    public IActionBarExUtil getActionBarUtil() {
        // Returns the shared singleton, so every caller gets the same instance.
        return ActionBarExUtilCustom.INSTANCE;
    }
}
