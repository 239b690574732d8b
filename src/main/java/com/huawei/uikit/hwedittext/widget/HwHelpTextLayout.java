/*
 * Each constructor passes its arguments unchanged to android.widget.LinearLayout, so measuring and
 * layout are those of a plain LinearLayout, built from code or inflated from XML.
 */
package com.huawei.uikit.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A layout around an edit text with a help line.
 */
public class HwHelpTextLayout extends android.widget.LinearLayout {
    public HwHelpTextLayout(Context context) {
        super(context);
    }

    public HwHelpTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwHelpTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
