package com.huawei.uikit.tv.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * HwCounterTextLayout
 *
 */

public class HwCounterTextLayout extends com.huawei.uikit.hwedittext.widget.HwCounterTextLayout {
    /**
     * Create a HwCounterTextLayout
     *
     * @param context use to create HwCounterTextLayout
     */
    public HwCounterTextLayout(@NonNull Context context) {
        // Adds no behaviour of its own; every constructor forwards its arguments unchanged to the
        // base layout.
        super(context);
    }

    /**
     * Create a HwCounterTextLayout
     *
     * @param context use to create HwCounterTextLayout
     * @param attrs attributes
     */
    public HwCounterTextLayout(@NonNull Context context, AttributeSet attrs) {
        // Passes the attributes straight through; any styling comes from the base class.
        super(context, attrs);
    }

    /**
     * Create a HwCounterTextLayout
     *
     * @param context use to create HwCounterTextLayout
     * @param attrs attributes
     * @param defStyleAttr defStyleAttr
     */
    public HwCounterTextLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // The default style attribute is forwarded as given, with no fallback substituted.
        super(context, attrs, defStyleAttr);
    }
}
