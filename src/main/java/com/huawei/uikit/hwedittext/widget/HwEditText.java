/*
 * Subclasses the platform EditText without adding behavior; each constructor passes its arguments
 * unchanged to the matching superclass constructor.
 */
package com.huawei.uikit.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An edit text in the kit's style.
 */
public class HwEditText extends android.widget.EditText {
    public HwEditText(Context context) {
        super(context);
    }

    public HwEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Per Android convention, defStyleAttr is a theme attribute holding default styles; zero
     * applies none.
     */
    public HwEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
