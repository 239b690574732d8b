package com.huawei.uikit.tv.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * textview
 *
 */
public class HwTextView extends com.huawei.uikit.hwtextview.widget.HwTextView {
    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public HwTextView(@NonNull Context context) {
        // Constructors forward unchanged to the shared text view.
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attr Attribute set
     */
    public HwTextView(@NonNull Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attr Attribute set
     * @param defStyleAttr 默认式样
     */
    public HwTextView(@NonNull Context context, AttributeSet attr, int defStyleAttr) {
        // The default style attribute is passed through as given; no TV style is substituted.
        super(context, attr, defStyleAttr);
    }
}
