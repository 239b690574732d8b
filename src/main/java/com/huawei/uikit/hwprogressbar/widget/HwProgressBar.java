/*
 * A ProgressBar that adds nothing of its own: each of its three constructors hands its arguments
 * unchanged to the matching ProgressBar constructor.
 */
package com.huawei.uikit.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A progress bar in the kit's style.
 */
public class HwProgressBar extends android.widget.ProgressBar {
    public HwProgressBar(Context context) {
        super(context);
    }

    public HwProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
