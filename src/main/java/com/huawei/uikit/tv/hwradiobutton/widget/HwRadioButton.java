package com.huawei.uikit.tv.hwradiobutton.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * <p>TV variant of the common HwRadioButton. </p>
 */
public class HwRadioButton extends com.huawei.uikit.hwradiobutton.widget.HwRadioButton {
    /**
     * <p>The constructor method. </p>
     *
     * @param context context
     */
    public HwRadioButton(Context context) {
        // Each constructor forwards its arguments unchanged to the common HwRadioButton. This
        // subclass adds no state or behavior of its own.
        super(context);
    }

    /**
     * <p>The constructor method. </p>
     *
     * @param context context
     * @param attrs   attribute set received from XML
     */
    public HwRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * <p>The constructor method. </p>
     *
     * @param context      context
     * @param attrs        attribute set received from XML
     * @param defStyleAttr style attribute
     */
    public HwRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
