/*
 * Provides an ImageButton whose constructors build it on a theme-wrapped context, so the style
 * attribute and the fallback image-button theme apply before the superclass reads attributes. Both
 * shorter constructors delegate to the three-argument one.
 */
package com.huawei.uikit.hwimagebutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import app.imagebutton.resource.ImageButtonAttrs;
import app.imagebutton.resource.ImageButtonStyles;
import app.ui.kit.theme.util.ThemeOverlayUtils;

/**
 * This class provides the capacity to display image button
 *
 */
public class HwImageButton extends ImageButton {
    public HwImageButton(@NonNull Context context) {
        this(context, null);
    }

    public HwImageButton(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, ImageButtonAttrs.hwImageButtonStyle);
    }

    public HwImageButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(createThemedContext(context, defStyleAttr), attrs, defStyleAttr);
    }

    /**
     * Static because it runs inside the super(...) argument, before the instance exists.
     */
    public static Context createThemedContext(Context context, int style) {
        return ThemeOverlayUtils.wrapContext(context, style, ImageButtonStyles.Theme_Emui_HwImageButton);
    }
}
