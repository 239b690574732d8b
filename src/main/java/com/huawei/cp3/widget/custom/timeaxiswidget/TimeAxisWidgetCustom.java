package com.huawei.cp3.widget.custom.timeaxiswidget;

import android.view.View;

import com.huawei.cp3.widget.widgetinterfce.timeaxiswidget.ITimeAxisWidget;

import java.util.Calendar;

/**
 * Time axis of the plain builder: there is no axis to draw, so only the view itself is set.
 */
public class TimeAxisWidgetCustom implements ITimeAxisWidget {
    private final View view;

    public TimeAxisWidgetCustom(View view) {
        this.view = view;
    }

    @Override
    public void setAxisStyle(int style) {
    }

    @Override
    public void setCalendar(Calendar calendar) {
    }

    @Override
    public void setClickable(boolean flag) {
        if (view != null) {
            view.setClickable(flag);
        }
    }

    @Override
    public void setContent(View content) {
    }

    @Override
    public void setMode(int mode) {
    }
}
