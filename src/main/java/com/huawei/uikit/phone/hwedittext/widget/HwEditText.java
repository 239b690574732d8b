/*
 * Phone variant of HwEditText that adds no behaviour and passes each constructor's arguments
 * straight to the base HwEditText in the hwedittext widget package.
 */
package com.huawei.uikit.phone.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

public class HwEditText extends com.huawei.uikit.hwedittext.widget.HwEditText {
    public HwEditText(@NonNull Context context) {
        super(context);
    }

    public HwEditText(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwEditText(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
