/*
 * Gives the display width and height in pixels from the context's resource display metrics.
 */
package com.huawei.cp3.widget.custom.dialog;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read from the context's display metrics.
 */
final class Screen {
    /**
     * The private constructor keeps this a static helper only.
     */
    private Screen() {
    }

    static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
