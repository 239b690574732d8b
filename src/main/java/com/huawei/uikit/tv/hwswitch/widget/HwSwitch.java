/*
 * A switch whose constructors all lead to the three-argument form, which lets the parent build the
 * view and then sets thumb and track drawables on it. Those drawables are read from the layout
 * attributes, the given style attribute and a fallback style.
 */
package com.huawei.uikit.tv.hwswitch.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.huawei.uikit.tv.hwswitch.R;

/**
 * Tv switch
 *
 */
public class HwSwitch extends com.huawei.uikit.hwswitch.widget.HwSwitch {
    /**
     * 样式：无
     */
    public static final int STYLE_NONE = 0;

    /**
     * 样式：单
     */
    public static final int STYLE_SINGLE = 1;

    /**
     * 样式：双
     */
    public static final int STYLE_DUAL = 2;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public HwSwitch(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文 context
     * @param attrs Attribute信息
     */
    public HwSwitch(@NonNull Context context, AttributeSet attrs) {
        // Falls back to the hwSwitchStyle theme attribute when the caller gives no style.
        this(context, attrs, R.attr.hwSwitchStyle);
    }

    /**
     * 构造函数
     *
     * @param context 上下文 context
     * @param attrs Attribute信息
     * @param resId 资源ID
     */
    public HwSwitch(@NonNull Context context, AttributeSet attrs, int resId) {
        super(context, attrs, resId);
        // Runs after super, so its drawables replace any the parent has set.
        init(context, attrs, resId);
    }

    private void init(Context context, AttributeSet attrs, int resId) {
        int[] attributes = {android.R.attr.thumb, android.R.attr.track};
        TypedArray tArray = context
            .obtainStyledAttributes(attrs, attributes, resId, R.style.Widget_Emui_HwSwitch);
        // Goes on only when both thumb and track have values (count 2); if only one is set,
        // neither is applied. STYLE_NONE and STYLE_SINGLE serve here as indices 0 and 1 of
        // attributes.
        if (tArray.getIndexCount() == STYLE_DUAL) {
            Drawable thumb = tArray.getDrawable(STYLE_NONE);
            Drawable track = tArray.getDrawable(STYLE_SINGLE);
            if (thumb != null) {
                setThumbDrawable(thumb);
            }
            if (track != null) {
                setTrackDrawable(track);
            }
        }
        tArray.recycle();
    }
}
