/*
 * Builds a vertical, centered menu entry that shows an icon above a single-line title. The
 * three-argument constructor reads the space, icon, title color and title text from the HwMenu
 * styleable attributes into fields. initView then creates the two child views from those fields,
 * so the attributes must be read first. The public setters later change the child views directly,
 * and a null value leaves the current display as it is.
 */
package com.huawei.android.backup.base.uihelp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.ResourceIds;

public class HwCustomMenuItem extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private Drawable icon;
    private String titleText;
    private ColorStateList titleColor;
    private int topMargin;

    public HwCustomMenuItem(Context context) {
        this(context, null);
    }

    public HwCustomMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwCustomMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without attributes, the fields keep their defaults: no icon, null title text, the
        // default text color and a spacing of zero.
        if (attrs != null && context != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    ResourceIds.StyleableAttrs.HwMenu);
            if (typedArray != null) {
                // The space attribute, in pixels, later becomes the title's top margin, which is
                // the gap between the icon and the title.
                topMargin = typedArray.getDimensionPixelSize(
                        ResourceIds.StyleableAttrs.HwMenu_space, 0);
                icon = typedArray.getDrawable(ResourceIds.StyleableAttrs.HwMenu_icon);
                titleColor = typedArray
                        .getColorStateList(ResourceIds.StyleableAttrs.HwMenu_titleColor);
                titleText = typedArray.getString(ResourceIds.StyleableAttrs.HwMenu_titleText);
                // Recycled only after every attribute has been read from it.
                typedArray.recycle();
            }
        }
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        if (icon != null) {
            // The icon is set as the image view's background rather than its image content.
            iconView.setBackgroundDrawable(icon);
        }
        // Both children are made non-clickable so they do not take clicks meant for the whole
        // item.
        iconView.setClickable(false);
        iconView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(iconView);
        titleView = new TextView(context);
        titleView.setClickable(false);
        titleView.setText(titleText);
        if (titleColor != null) {
            titleView.setTextColor(titleColor);
        }
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The size uses dip units, so it is not scaled by the user's font-size setting.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = topMargin;
        addView(titleView, titleParams);
    }

    public void setIcon(Drawable icon) {
        if (icon != null) {
            iconView.setBackgroundDrawable(icon);
        }
    }

    public void setTitleText(int titleResId) {
        // The string is looked up through the application instance, not through this view's
        // context.
        titleText = HwBackupBaseApplication.getInstance().getString(titleResId);
        if (titleText != null) {
            titleView.setText(titleText);
        }
    }

    public void setTitleColor(ColorStateList titleColor) {
        // The field stores even a null value, but the title view then keeps whatever color it
        // already had.
        this.titleColor = titleColor;
        if (titleColor != null) {
            titleView.setTextColor(titleColor);
        }
    }
}
