/*
 * Wraps a TimeAxisWidget view behind ITimeAxisWidget and forwards each setter to it unchanged. The
 * constructor keeps the view only when it is a TimeAxisWidget. For null or any other view,
 * mTimeAxis stays null and every setter does nothing instead of throwing.
 */
package com.huawei.cp3.widget.hw.timeaxiswidget;

import android.view.View;

import com.huawei.cp3.widget.widgetinterfce.timeaxiswidget.ITimeAxisWidget;

import huawei.android.widget.TimeAxisWidget;

import java.util.Calendar;

public class TimeAxisWidgetHw implements ITimeAxisWidget {
    /**
     * Public and non-final, so outside code may replace or clear it; this is why each setter
     * checks it for null on every call.
     */
    public TimeAxisWidget mTimeAxis;

    public TimeAxisWidgetHw(final View view) {
        if (view instanceof TimeAxisWidget) {
            this.mTimeAxis = (TimeAxisWidget) view;
        }
    }

    @Override
    public void setAxisStyle(final int style) {
        if (mTimeAxis != null) {
            mTimeAxis.setAxisStyle(style);
        }
    }

    @Override
    public void setCalendar(final Calendar calendar) {
        if (mTimeAxis != null) {
            mTimeAxis.setCalendar(calendar);
        }
    }

    @Override
    public void setClickable(final boolean flag) {
        if (mTimeAxis != null) {
            mTimeAxis.setClickable(flag);
        }
    }

    @Override
    public void setContent(final View view) {
        if (mTimeAxis != null) {
            mTimeAxis.setContent(view);
        }
    }

    @Override
    public void setMode(final int mode) {
        if (mTimeAxis != null) {
            mTimeAxis.setMode(mode);
        }
    }
}
