/*
 * Builds a menu entry as an icon stacked above a one-line text label inside a LinearLayout. The
 * constructor reads the icon, icon margin, text colour and title from the HwMenu styled
 * attributes. initViews then creates both child views from those values. The setters later replace
 * the icon or title, and setTitle and setTitleRes keep the stored title in step with the label.
 */
package com.huawei.KoBackup.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.KoBackup.base.KoBackupBaseApplication;
import com.huawei.KoBackup.base.R2;

public class HwCustomMenuItem extends LinearLayout {
    private ImageView icon;
    private int iconMargin;
    private Drawable iconSrc;
    private TextView label;
    private ColorStateList textColor;
    private String title;

    public HwCustomMenuItem(Context context) {
        this(context, null);
    }

    public HwCustomMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwCustomMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R2.styleable.HwMenu);
            // Indexes 0, 1, 2 and 4 of the HwMenu styleable are read; an attribute missing from
            // the XML leaves iconSrc, textColor or title null and iconMargin 0.
            if (a != null) {
                this.iconMargin = a.getDimensionPixelSize(1, 0);
                this.iconSrc = a.getDrawable(0);
                this.textColor = a.getColorStateList(2);
                this.title = a.getString(4);
                a.recycle();
            }
        }
        initViews(context);
    }

    private void initViews(Context ctx) {
        setOrientation(1);
        setGravity(17);
        this.icon = new ImageView(ctx);
        // Without an XML icon the ImageView stays empty until setIconRes is called.
        if (this.iconSrc != null) {
            this.icon.setBackgroundDrawable(this.iconSrc);
        }
        this.icon.setClickable(false);
        addView(this.icon, new LayoutParams(-2, -2));
        this.label = new TextView(ctx);
        this.label.setClickable(false);
        this.label.setText(this.title);
        if (this.textColor != null) {
            this.label.setTextColor(this.textColor);
        }
        this.label.setSingleLine(true);
        this.label.setEllipsize(TextUtils.TruncateAt.END);
        this.label.setTextSize(1, 12.0f);
        LayoutParams labelParam = new LayoutParams(-2, -2);
        // The icon margin becomes the label's top margin, so it sets the gap between icon and
        // text.
        labelParam.topMargin = this.iconMargin;
        addView(this.label, labelParam);
    }

    /**
     * Enabled state is passed to both children so that state-list colours on the label or icon
     * follow the item.
     */
    public void setItemEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
        this.icon.setEnabled(isEnabled);
        this.label.setEnabled(isEnabled);
    }

    public void setIconRes(int id) {
        // The drawable is loaded through the application instance's resources, not through this
        // view's context.
        this.icon.setBackgroundDrawable(KoBackupBaseApplication.getInstance().getResources().getDrawable(id));
    }

    public void setTitle(String title) {
        this.title = title;
        this.label.setText(title);
    }

    public void setTitleRes(int id) {
        this.title = KoBackupBaseApplication.getInstance().getString(id);
        this.label.setText(this.title);
    }
}
