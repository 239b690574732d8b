/*
 * Arranges the visible children of this LinearLayout in one horizontal row centred on the screen
 * width. Item width and gap come from two static tables keyed by how many children are visible.
 * onMeasure lets LinearLayout measure first, then measures each visible child again at the table
 * width. onLayout reads the gap, places the first visible child at the centring offset and steps
 * right by width plus gap for each later child. Children whose visibility is GONE are skipped in
 * every pass and take no space.
 */
package com.huawei.android.backup.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

public class HwMenuLayout extends LinearLayout {
    private static HashMap columnsByCount = new HashMap();
    private static HashMap widthByCount = new HashMap();
    /**
     * Display density, read once in the constructor and used to turn the dp values in the tables
     * into pixels.
     */
    private float density;
    /**
     * Gap in pixels between items, recomputed on each layout pass.
     */
    private float itemSpacing;
    /**
     * Left offset of the first visible child, reset to zero and recomputed on each layout pass.
     */
    private float startOffset;

    // Values in dp keyed by the number of visible items: gap between items and item width
    static {
        columnsByCount.put(Integer.valueOf(1), Integer.valueOf(0));
        columnsByCount.put(Integer.valueOf(2), Integer.valueOf(2));
        columnsByCount.put(Integer.valueOf(3), Integer.valueOf(2));
        columnsByCount.put(Integer.valueOf(4), Integer.valueOf(2));
        columnsByCount.put(Integer.valueOf(5), Integer.valueOf(2));
        widthByCount.put(Integer.valueOf(1), Integer.valueOf(262));
        widthByCount.put(Integer.valueOf(2), Integer.valueOf(106));
        widthByCount.put(Integer.valueOf(3), Integer.valueOf(86));
        widthByCount.put(Integer.valueOf(4), Integer.valueOf(58));
        widthByCount.put(Integer.valueOf(5), Integer.valueOf(58));
    }

    private void initDensity(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public HwMenuLayout(Context context) {
        this(context, null);
    }

    public HwMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDensity(context);
    }

    // Left offset that centers the row of items on the screen
    private float computeStartOffset(int visibleCount, int width) {
        // Uses the display width from DisplayMetrics, not this layout's own width, and treats
        // every visible item as having the given width. Example: screen 1080, 3 items of 258 px
        // and a gap of 6 px give (1080 - 774 - 12) / 2 = 147.
        return (getContext().getResources().getDisplayMetrics().widthPixels - visibleCount * width - (visibleCount - 1) * this.itemSpacing) / 2.0f;
    }

    private void layoutChild(View child, int l, int t, int width, int height) {
        child.layout(l, t, l + width, t + height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        int visibleCount = countVisibleChildren();
        // Only 1 to 5 visible children have table entries, so the count is clamped to that range
        // before the lookup. Example: 3 items at density 3 give 86 * 3 + 0.5, which
        // truncates to 258 px.
        int tableCount = Math.min(Math.max(visibleCount, 1), 5);
        int itemWidth = (int) ((((float) ((Integer) widthByCount.get(Integer.valueOf(tableCount))).intValue()) * this.density) + 0.5f);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Every visible item gets the same width
                // while the height spec passes through.
                child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }

    private int countVisibleChildren() {
        int result = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                result++;
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childTop;
        int paddingTop = this.mPaddingTop;
        // Height left between the top and bottom padding, used to centre each child vertically.
        int gridCellHeight = (b - t) - paddingTop - this.mPaddingBottom;
        int childCount = getChildCount();
        int visibleCount = countVisibleChildren();
        int tableCount = Math.min(Math.max(visibleCount, 1), 5);
        this.itemSpacing = this.density * ((float) ((Integer) columnsByCount.get(Integer.valueOf(tableCount))).intValue());
        int paddingLeft = this.mPaddingLeft;
        this.startOffset = 0.0f;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (!(child == null || child.getVisibility() == View.GONE)) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // The offset is derived from the measured width of the first visible child.
                if (this.startOffset == 0.0f) {
                    this.startOffset = computeStartOffset(visibleCount, childWidth);
                }
                // Centres each child vertically; a 120 px child in a 150 px cell sits 15 px below
                // the top padding.
                childTop = paddingTop + ((gridCellHeight - childHeight) / 2);
                // While the cursor still equals the left padding, as it does for the first visible
                // child, the centring offset is added to it.
                if (paddingLeft == this.mPaddingLeft) {
                    paddingLeft = (int) (((float) paddingLeft) + this.startOffset);
                }
                layoutChild(child, paddingLeft, childTop, childWidth, childHeight);
                // Continuing the example, the items start at 147, 411 and 675 px, and the last
                // ends at 933, which leaves 147 px on the right.
                paddingLeft = (int) (((float) paddingLeft) + (((float) childWidth) + this.itemSpacing));
            }
        }
    }
}
