/*
 * Each constructor passes its arguments unchanged to android.widget.LinearLayout, so measuring and
 * layout are those of a plain LinearLayout, whether built from code or inflated from XML.
 */
package com.huawei.uikit.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A layout around an edit text that counts its characters.
 */
public class HwCounterTextLayout extends android.widget.LinearLayout {
    public HwCounterTextLayout(Context context) {
        super(context);
    }

    public HwCounterTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwCounterTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
