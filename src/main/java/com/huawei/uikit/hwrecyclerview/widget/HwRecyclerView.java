/*
 * Subclasses the AndroidX RecyclerView and adds no state or logic; every constructor forwards its
 * arguments to the same-signature superclass constructor.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A recycler view in the kit's style.
 */
public class HwRecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr names a theme attribute that supplies default styling.
     */
    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
