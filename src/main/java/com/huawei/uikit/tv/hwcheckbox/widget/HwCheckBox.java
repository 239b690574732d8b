/*
 * Places the shared check box under the TV widget package; each constructor passes its arguments
 * straight to the matching superclass constructor and adds no behavior of its own.
 */
package com.huawei.uikit.tv.hwcheckbox.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * {@link HwCheckBox} is equal to {@link com.huawei.uikit.hwcheckbox.widget.HwCheckBox}.
 */
public class HwCheckBox extends com.huawei.uikit.hwcheckbox.widget.HwCheckBox {
    public HwCheckBox(Context context) {
        super(context);
    }

    public HwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
