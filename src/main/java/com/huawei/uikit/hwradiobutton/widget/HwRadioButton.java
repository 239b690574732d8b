/*
 * Subclasses the platform radio button without adding behavior; each constructor hands its
 * arguments unchanged to the matching superclass constructor.
 */
package com.huawei.uikit.hwradiobutton.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A radio button in the kit's style.
 */
public class HwRadioButton extends android.widget.RadioButton {
    public HwRadioButton(Context context) {
        super(context);
    }

    /**
     * The layout inflater calls this form, passing the XML tag's attributes.
     */
    public HwRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
