package com.huawei.uikit.tv.hwedittext.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * HwIconTextLayout
 *
 */

public class HwIconTextLayout extends com.huawei.uikit.hwedittext.widget.HwIconTextLayout {
    /**
     * Create a HwIconTextLayout.
     *
     * @param context use to create HwIconTextLayout
     */
    public HwIconTextLayout(@NonNull Context context) {
        // Delegates with null attributes so code-created instances take the same path as the
        // two-argument constructor.
        this(context, null);
    }

    /**
     * Create a HwIconTextLayout
     *
     * @param context use to create HwIconTextLayout
     * @param attrs attributes
     */
    public HwIconTextLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Attributes may be null; they are forwarded unchanged to the base layout.
        super(context, attrs);
    }

    /**
     * Create a HwIconTextLayout
     *
     * @param context use to create HwIconTextLayout
     * @param attrs attributes
     * @param defStyleAttr defStyleAttr
     */
    public HwIconTextLayout(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr) {
        // Adds nothing beyond the base class; the style attribute is passed through as given.
        super(context, attrs, defStyleAttr);
    }
}
