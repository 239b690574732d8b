package com.huawei.cp3.widget.widgetinterfce.timeaxiswidget;

import android.view.View;

import java.util.Calendar;

/**
 * A time axis beside a content view.
 */
public interface ITimeAxisWidget {
    void setAxisStyle(int style);

    void setCalendar(Calendar calendar);

    void setClickable(boolean flag);

    void setContent(View view);

    void setMode(int mode);
}
