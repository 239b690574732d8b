package com.huawei.uikit.tv.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * HwHelpTextLayout
 *
 */
public class HwHelpTextLayout extends com.huawei.uikit.hwedittext.widget.HwHelpTextLayout {
    /**
     * Create a HwHelpTextLayout
     *
     * @param context use to create HwHelpTextLayout
     */
    public HwHelpTextLayout(@NonNull Context context) {
        // Delegates with null attributes so code-created instances take the same path as the
        // two-argument constructor.
        this(context, null);
    }

    /**
     * Create a HwHelpTextLayout
     *
     * @param context use to create HwHelpTextLayout
     * @param attrs attributes
     */
    public HwHelpTextLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Attributes may be null; they are forwarded unchanged to the base layout.
        super(context, attrs);
    }

    /**
     * Create a HwHelpTextLayout
     *
     * @param context use to create HwHelpTextLayout
     * @param attrs attributes
     * @param defStyleAttr defStyleAttr
     */
    public HwHelpTextLayout(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr) {
        // Adds nothing beyond the base class; the style attribute is passed through as given.
        super(context, attrs, defStyleAttr);
    }
}
