/*
 * Stand-in for the framework extension's immersion style helper: reads the primary colour from
 * the context's theme.
 */
package com.huawei.android.immersion;

import android.content.Context;
import android.content.res.TypedArray;

public final class ImmersionStyle {
    private ImmersionStyle() {
    }

    /**
     * Returns the theme's android:colorPrimary, or 0 when the theme sets none.
     */
    public static int getPrimaryColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[] {android.R.attr.colorPrimary});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
