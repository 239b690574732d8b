/*
 * Draws a thin vertical timeline line on a ListView, starting just below the last item row.
 * initResources loads the row height, axis offset and divider drawable once. onLayout sets the
 * drawable's bounds from those values, and onDraw paints it only when the list has items, every
 * item has a child view and the theme is not dark.
 */
package com.huawei.KoBackup.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.huawei.KoBackup.base.R2;
import com.huawei.KoBackup.base.util.StorageUtils;
import com.huawei.cp3.widget.ThemeUtil;

public class HwAxisListView extends ListView {
    private int axisOffset;
    private Drawable divider;
    private int dividerIntrinsicWidth;
    private int dividerWidth;
    private boolean isRtl;
    private int itemHeight;

    public HwAxisListView(Context context) {
        super(context);
        initResources();
    }

    public HwAxisListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public HwAxisListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    private boolean shouldDrawDivider() {
        return true;
    }

    private void initResources() {
        // Every row is taken to have this height, because onLayout puts the line's top at this
        // value times the item count.
        this.itemHeight = (int) this.mContext.getResources().getDimension(R2.dimen.double_line_height);
        this.axisOffset = (int) getResources().getDimension(R2.dimen.time_axis_offset);
        this.dividerWidth = 1;
        this.isRtl = StorageUtils.isRtl();
        this.divider = this.mContext.getResources().getDrawable(R2.drawable.list_divider_holo_light);
        this.dividerIntrinsicWidth = this.divider.getIntrinsicWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getCount() > 0 && shouldDrawDivider()) {
            int left;
            int right;
            // The axis line sits below the last item, mirrored for right-to-left layouts
            if (this.isRtl) {
                // Example: a list 1080 wide with axis offset 48 and a divider 1 wide gives right =
                // 1080 - 48 + 1 - 1 = 1032 and left = 1031; in left-to-right layouts the strip
                // runs from 48 to 49.
                right = (((r - l) - this.axisOffset) + this.dividerIntrinsicWidth) - 1;
                left = right - this.dividerWidth;
            } else {
                left = this.axisOffset;
                right = left + this.dividerWidth;
            }
            int top = this.itemHeight * getCount();
            this.divider.setBounds(left, top, right, top + getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped in dark theme, for an empty list, and when there are more items than child
        // views, which happens once the rows no longer all fit on screen.
        if ((this.mContext != null && ThemeUtil.isDarkTheme()) || getCount() > getChildCount() || getCount() <= 0) {
            return;
        }
        if (this.divider != null) {
            this.divider.draw(canvas);
        }
    }
}
