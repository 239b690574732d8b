package com.huawei.uikit.tv.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * 进度条
 */
public class HwProgressBar extends com.huawei.uikit.hwprogressbar.widget.HwProgressBar {
    /**
     * 构造函数
     *
     * @param context 上下文环境
     */
    public HwProgressBar(@NonNull Context context) {
        // Each constructor only forwards to the shared progress bar of the same name.
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context 上下文环境
     * @param attrs Attribute set
     */
    public HwProgressBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     *
     * @param context 上下文环境
     * @param attrs Attribute set
     * @param defStyleAttr 默认式样
     */
    public HwProgressBar(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // The default style attribute passes through unchanged; no TV-specific style is applied.
        super(context, attrs, defStyleAttr);
    }
}
