/*
 * A LinearLayout that adds nothing of its own: each of its three constructors passes its arguments
 * unchanged to the matching LinearLayout constructor.
 */
package com.huawei.uikit.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A layout around an edit text with an icon.
 */
public class HwIconTextLayout extends android.widget.LinearLayout {
    public HwIconTextLayout(Context context) {
        super(context);
    }

    public HwIconTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwIconTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
