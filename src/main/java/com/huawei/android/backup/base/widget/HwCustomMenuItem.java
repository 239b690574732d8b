/*
 * Vertical menu item that shows an icon above a single-line, end-ellipsized title. The constructor
 * first reads XML attributes into fields, then initView builds both child views from those fields.
 * The setters update the existing child views, so they rely on initView having run, which every
 * constructor does. Enabled state is pushed to both children so that state-dependent drawables and
 * colors follow it.
 */
package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.backup.base.HwBackupBaseApplication;
import com.huawei.android.backup.base.StyleResources;

public class HwCustomMenuItem extends LinearLayout {
    private ImageView icon;
    private Drawable iconDrawable;
    private TextView title;
    private ColorStateList titleColor;
    private String titleText;
    private int topMargin;

    public HwCustomMenuItem(Context context) {
        this(context, null);
    }

    public HwCustomMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwCustomMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Attributes are read only when an AttributeSet is given; otherwise every field keeps
            // its default (null or 0) until a setter is called.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.styleable.HwMenu);
            if (a != null) {
                // HwMenu_space becomes the title's top margin, the gap below the icon, and
                // defaults to 0 pixels.
                this.topMargin = a.getDimensionPixelSize(StyleResources.styleable.HwMenu_space, 0);
                this.iconDrawable = a.getDrawable(StyleResources.styleable.HwMenu_icon);
                this.titleColor = a.getColorStateList(StyleResources.styleable.HwMenu_titleColor);
                this.titleText = a.getString(StyleResources.styleable.HwMenu_titleText);
                a.recycle();
            }
        }
        initView(context);
    }

    private void initView(Context context) {
        // Orientation 1 is LinearLayout.VERTICAL and gravity 17 is Gravity.CENTER, so the icon and
        // title are stacked and centered.
        setOrientation(1);
        setGravity(17);
        this.icon = new ImageView(context);
        if (this.iconDrawable != null) {
            // The icon is set as the background rather than the image content; the setters below
            // use the same call, so the icon is drawn the same way however it is set.
            this.icon.setBackgroundDrawable(this.iconDrawable);
        }
        this.icon.setClickable(false);
        // -2 is LayoutParams.WRAP_CONTENT for both width and height.
        addView(this.icon, new LayoutParams(-2, -2));
        this.title = new TextView(context);
        this.title.setClickable(false);
        this.title.setText(this.titleText);
        if (this.titleColor != null) {
            this.title.setTextColor(this.titleColor);
        }
        this.title.setSingleLine(true);
        this.title.setEllipsize(TextUtils.TruncateAt.END);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the title is 12 dp, fixed regardless of any
        // style.
        this.title.setTextSize(1, 12.0f);
        LayoutParams params = new LayoutParams(-2, -2);
        params.topMargin = this.topMargin;
        addView(this.title, params);
    }

    /**
     * The children are enabled or disabled along with the container, so their state lists switch
     * to the matching look.
     */
    public void setItemEnabled(boolean enabled) {
        setEnabled(enabled);
        this.icon.setEnabled(enabled);
        this.title.setEnabled(enabled);
    }

    public void setIconDrawable(Drawable drawable) {
        this.icon.setBackgroundDrawable(drawable);
    }

    public void setIconResource(int resId) {
        // Resources come from the application instance rather than this view's context.
        this.icon.setBackgroundDrawable(HwBackupBaseApplication.getInstance().getResources().getDrawable(resId));
    }

    public void setTitleText(String text) {
        // titleText is updated together with the displayed text so the field matches what is
        // shown.
        this.titleText = text;
        this.title.setText(this.titleText);
    }

    public void setTitleResource(int resId) {
        this.titleText = HwBackupBaseApplication.getInstance().getString(resId);
        this.title.setText(this.titleText);
    }

    public void setTitleColor(ColorStateList color) {
        this.titleColor = color;
        this.title.setTextColor(this.titleColor);
    }
}
